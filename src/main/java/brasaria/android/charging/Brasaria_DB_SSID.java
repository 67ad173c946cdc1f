package brasaria.android.charging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class Brasaria_DB_SSID {
	
	// time, ssid, pdid, cdid, pbid, price, pay result, billing type, zone id
	public static final String[] db_field = {"db_time", "db_ssid", "db_pdid", "db_cdid", "db_pbid", "db_price", "db_payres", "db_billingtype", "db_zoneid"};
	
	private SQLiteDatabase Open(Context context){
		SQLiteDatabase db = context.openOrCreateDatabase("brasaria_ssid.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS db_ssid (" + TextUtils.join(" TEXT, ", db_field) + " TEXT)");
		return db;
	}
	
	public void AddAllSSID(Context context, String[] ssid_info){
		ContentValues values = new ContentValues();
		for(int i=0;i<db_field.length;i++){
			values.put(db_field[i], ssid_info[i]);
		}
		SQLiteDatabase db = Open(context);
		db.insert("db_ssid", null, values);
		db.close();
	}
	
	public void UpdateAllSSID_PAYRES(Context context, String table, String ssid, String payres, String billingtype, String pdid){
		ContentValues values = new ContentValues();
		values.put("db_payres", payres);
		values.put("db_billingtype", billingtype);
		SQLiteDatabase db = Open(context);
		db.update(table, values, "db_ssid=? AND db_pdid=?", new String[]{ssid, pdid});
		db.close();
	}
	
	public String[][] GetSSIDAll(Context context, String pdid){
		return Query(context, "db_pdid=?", new String[]{pdid});
	}
	
	public String[][] GetSSIDFail(Context context, String res1, String res2, String pdid, String zoneid){
		String[][] rows = Query(context, "(db_payres=? OR db_payres=?) AND db_pdid=? AND db_zoneid=?", new String[]{res1, res2, pdid, zoneid});
		return rows.length > 0 ? rows : null;
	}
	
	private String[][] Query(Context context, String where, String[] args){
		SQLiteDatabase db = Open(context);
		Cursor c = db.query("db_ssid", db_field, where, args, null, null, "rowid");
		String[][] rows = new String[c.getCount()][db_field.length];
		for(int i=0;c.moveToNext();i++){
			for(int j=0;j<db_field.length;j++){
				rows[i][j] = c.getString(j);
			}
		}
		c.close();
		db.close();
		return rows;
	}
}
