/*
 * Gives a caller an entry point into charging. It can open Brasaria_ChargingActivity with the
 * order parameters, list the stored order records for the product, and resolve earlier unfinished
 * orders. GetReplenishments loads failed orders from Brasaria_DB_SSID and starts
 * get_Replenishments on a new thread. That thread queries each order's result through the query
 * and success URLs saved by Brasaria_Resolve_Protocol, updates the order rows, reports the paid
 * ones, and passes them to the callback. mResult is static, so whichever object started charging
 * last owns the result callback.
 */
package brasaria.android.charging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import brasaria.android.https.Brasaria_Go_Cmwap;

import tools.android.logs.Logs;

public class Brasaria_StartChargingActivity {
	
	private Context mContext;
	private Activity mActivity;
	private String CdId;
	private String PdId;
	private String PbId;
	private String PbName;
	private String Gssid;
	private String Gud;
	private String GzoneId;
	
	public static Brasaria_ChargingResult mResult;
	
	private Brasaria_ReplenishmentsResult Res;
	private Brasaria_DB_SSID db_ssid;
	private String[][] ssid_info_fail;
	private String[][] ssid_info_ok;
	
	/**
	 * 初始化构造方法
	 * @param context Application context
	 * @param cdid 渠道id
	 * @param pdid 计费平台产品id
	 * @param gzoneid 游戏分区id
	 */
	public Brasaria_StartChargingActivity(Context context,  String cdid, String pdid, String gzoneid){
		// An empty cdid becomes null. The replenishment thread then falls back to
		// Brasaria_Statics.GetChId.
		this.mContext = context;
		if("".equals(cdid)){
			this.CdId = null;
		}else{
			this.CdId = cdid;
		}
		this.PdId = pdid;
		
		// A null or empty zone id defaults to "1".
		if(gzoneid==null||"".equals(gzoneid)){
			this.GzoneId = "1";
		}else{
			this.GzoneId = gzoneid;
		}
	}
	
	/**
	 * 初始化构造方法
	 * @param act Activity
	 * @param context Application context
	 * @param pdid 计费平台产品id
	 * @param pbid 游戏计费id
	 * @param cdid 渠道id
	 * @param pbname 游戏计费名称
	 * @param gssid 订单号
	 * @param gud userid
	 * @param gzoneid 游戏分区id
	 */
	public Brasaria_StartChargingActivity(Activity act, Context context, String pdid, String pbid, String cdid, String pbname, String gssid, String gud, String gzoneid){
		// This is the only constructor that sets mActivity, which Start_Brasaria_ChargingActivity
		// needs in order to launch.
		this.mActivity = act;
		this.mContext = context;
		this.PdId = pdid;
		this.PbId = pbid;
		if("".equals(cdid)){
			this.CdId = null;
		}else{
			this.CdId = cdid;
		}
		this.PbName = pbname;
		this.Gssid = gssid;
		this.Gud = gud;
		
		if(gzoneid==null||"".equals(gzoneid)){
			this.GzoneId = "1";
		}else{
			this.GzoneId = gzoneid;
		}
	}
	
	/**
	 * 调用选择支付方式界面
	 * @param result 充值结果回调类
	 */
	public void Start_Brasaria_ChargingActivity(Brasaria_ChargingResult result){
		// The parameters travel to the activity as Bundle extras. Its outcome comes back to
		// mActivity with request code 334455.
		mResult = result;
		Bundle bundle = new Bundle();
		bundle.putString("pdid", this.PdId);
		bundle.putString("pbid", this.PbId);
		bundle.putString("cdid", this.CdId);
		bundle.putString("pbname", this.PbName);
		bundle.putString("gssid", this.Gssid);
		bundle.putString("gud", this.Gud);
		bundle.putString("gzoneid", this.GzoneId);
		Intent intent = new Intent(this.mContext, Brasaria_ChargingActivity.class);
		intent.putExtras(bundle);
		this.mActivity.startActivityForResult(intent, 334455);
	}
	
	/**
	 * 查询本产品的订单记录
	 * @return 订单记录
	 */
	public String[][] Query_SSID_INFO(){
		return new Brasaria_DB_SSID().GetSSIDAll(this.mContext, this.PdId);
	} 
	
	/**
	 * 开始未完成补发
	 * @param res 补发结果回调类
	 */
	public void GetReplenishments(Brasaria_ReplenishmentsResult res){
		// If the database lookup throws, ssid_info_fail keeps its previous value, which is null on
		// a first call. In that case the callback receives null right away on the calling thread;
		// otherwise it is called later from the worker thread.
		this.Res = res;
		try{
			db_ssid = new Brasaria_DB_SSID();
			ssid_info_fail = db_ssid.GetSSIDFail(mContext, "支付失败", "下单成功",PdId, GzoneId);
		}catch(Exception e){
			Logs.i("info", "GetReplenishments e == "+e );
		}
		if(ssid_info_fail!=null){
			Thread t = new Thread(get_Replenishments);
			t.start();
		}else{
			Res.ReplenishmentsInfo(null);
		}
	}
	
	private Runnable get_Replenishments = new Runnable() {
		// 请求补发线程
		@Override
		public void run() {
			// Each failed row is read by column: 1 is the order id, 4 the pbid, 5 the price, 7 the
			// billing type and 8 the zone id.
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
			ssid_info_ok = null;
			try{
				if(ssid_info_fail!=null){
					String synqueryurl = Brasaria_Statics.GetData(mContext, "record_synquery", "ourpalm^-^%2012%");
					Logs.i("info", "synqueryurl == "+synqueryurl);
					String synok = Brasaria_Statics.GetData(mContext, "record_synok", "ourpalm^-^%2012%");
					Logs.i("info", "synok == "+synok);
					String cdid = null;
					if(CdId!=null){
						cdid = CdId;
					}else{
						cdid = Brasaria_Statics.GetChId(mContext);
					}
					Brasaria_Go_Cmwap go_cmwap = new Brasaria_Go_Cmwap(null);
					if (Brasaria_Statics.IsNetWorkEnable(mContext)) {
						// The Brasaria_Go_Cmwap address is set only when the device is not on
						// Wi-Fi and not on CMNET. When the network is off, it is set only if
						// enabling mobile data succeeds.
						if (!Brasaria_Statics.IsWifiNet&&!Brasaria_Statics.IsCMNET(mContext)) {
							Logs.i("info","go connect is cmwap");
							go_cmwap = new Brasaria_Go_Cmwap("10.0.0.172");
						}
					} else {
						if (Brasaria_Statics.SetMobileNetEnable(mContext)) {
							if (!Brasaria_Statics.IsCMNET(mContext)) {
								Logs.i("info","go connect is cmwap");
								go_cmwap = new Brasaria_Go_Cmwap("10.0.0.172");
							}
						}
					}
					for(int i=0; i<ssid_info_fail.length;i++){
						HashMap<String, String> map = new HashMap<String, String>();
						String queryurl = synqueryurl+ssid_info_fail[i][1]+"&ud="+Brasaria_Statics.GetUserId(mContext)+"&billingtype="+ssid_info_fail[i][7];
						String queryres = go_cmwap.Query_Charging_result(queryurl, cdid);
						Logs.i("info", "queryres == "+queryres);
						// A reply of "1" marks the order paid and collects it for reporting. A
						// reply of "2" stores a final failure text. Any other reply leaves the row
						// unchanged, so a later call queries it again.
						if(queryres.equals("1")){
							db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid", ssid_info_fail[i][1], "支付成功", "9", PdId);
							map.put("db_ssid", ssid_info_fail[i][1]);
							map.put("db_pbid", ssid_info_fail[i][4]);
							map.put("db_price", ssid_info_fail[i][5]);
							map.put("db_zoneid", ssid_info_fail[i][8]);
							list.add(map);
						}else if(queryres.equals("2")){
							db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid", ssid_info_fail[i][1], "支付失败(Query End)", "9", PdId);
						}
					}
					int ssid_ok = list.size();
					if(ssid_ok>0){
						// Each reported row holds {ssid, pbid, price, zoneid}. ssid_info_ok stays
						// null when no order succeeded, so the callback then receives null.
						ssid_info_ok = new String[ssid_ok][4];
						for(int y=0; y<ssid_ok;y++){
							String[] string_rep = new String[4];
							HashMap<String, String> item = list.get(y);
							string_rep[0] = item.get("db_ssid");
							string_rep[1] = item.get("db_pbid");
							string_rep[2] = item.get("db_price");
							string_rep[3] = item.get("db_zoneid");
							ssid_info_ok[y] = string_rep;
							String url = synok+"&ssid="+string_rep[0]+"&billingtype=9&ud="+Brasaria_Statics.GetUserId(mContext);
							go_cmwap.Send_Result(url, null, cdid);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				Logs.i("info", "query ssid is fail");
			}
			
			// This runs even after an exception, so the caller always gets a callback.
			Res.ReplenishmentsInfo(ssid_info_ok);
		}
	};	
	
	/**
	 * 宜联充值结束后调用，更新数据库中订单状态
	 * @param context Application context
	 * @param yilian_ssid 订单号
	 * @param res 状态码 (10000：成功/10001：失败)
	 */
	public static void UpdateYiLianRes(Context context, String yilian_ssid, String res, String pdid){
		// "10000" stores the success text and "10001" stores a failure text marked as the Yilian
		// end. Any other code stores the plain failure text. Every case writes billing type "10".
		String res_text = "支付失败";
		if(res.equals("10000")){
			res_text = "支付成功";
		}else if(res.equals("10001")){
			res_text = "支付失败(YILIAN_END)";
		}else if(res.equals("10002")){
			res_text = "支付失败";
		}
		Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
		db_ssid.UpdateAllSSID_PAYRES(context, "db_ssid", yilian_ssid, res_text, "10", pdid);
	}
}
