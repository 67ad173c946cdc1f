/*
 * Parses a charging protocol reply of "key: value" lines into static fields that other classes
 * read after the call. Resolve_Protocol loads the text into Properties and reads each value
 * through getString. It stores top-level values here or in Brasaria_Statics, and persists some of
 * them. It then builds the indexed mobile and card item arrays and the single bank, Yilian, Alipay
 * and Huafubao items, and finally splits IMG into IMG_URL. Clean nulls the item fields and
 * IMG_Bitmap between sessions; the text fields and IMG_URL are left as they are.
 */
package brasaria.android.charging;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.Vector;

import tools.android.logs.Logs;

public class Brasaria_Resolve_Protocol {
	
	public static String Status_Text;     //status
	public static String CUE_Text;        //CUE
	public static String IMG_Text;        //IMG
	public static String CHARG_TYPE_Text; //CHARG_TYPE
	public static byte[][] IMG_Bitmap;
	
	/**
	 * Filled by Split_IMG_URL from IMG_Text; it keeps its previous value when a reply has no IMG.
	 */
	public static String[] IMG_URL ;
	public static Brasaria_ChargType_Item []mChargType_Item ;
	public static Brasaria_Mobile_Item []mMobile_Item ;
	public static Brasaria_Card_Item []mCard_Item ;
	public static Brasaria_Bank_Item mBank_Item ;
	public static Brasaria_Yilian_Item mYilian_Item ;
	public static Brasaria_Alipay_Item mAlipay_Item ;
	public static Brasaria_Huafubao_Item mHuafubao_Item ;
	
	/**
	 * Suffix counters for indexed keys such as CARD_CUE_0 and CARD_CUE_1. Resolve_Protocol resets
	 * both to zero at its start, so they carry no state between calls.
	 */
	private static int ChargType_index = 0;
	private static int Item_index = 0;
	
	/**
	 * Each key list gets an "_n" suffix in the indexed sections (mobile, SMS, pay, card) and is
	 * read bare in the single-item sections (bank, Yilian, Alipay, Huafubao).
	 */
	private static String[] Mobile_Key = {"MOBILE_CUE", "MOBILE_TITLE"}; 
	private static String[] SMS_Key = {"SMS_SPC", "SMS_MSG", "SMS_CUE", "SMS_IMG", "SMS_NUM", "SMS_SYNOK", "SMS_BILLING_ID"}; 
	private static String[] Pay_Key = {"PAY_CUE", "PAY_IMG", "PAY_URL", "PAY_REF", "PAY_UAS", "PAY_KEY", "PAY_SYNOK", "PAY_SYNERR", "PAY_SYNUN", "PAY_TYPE", "PAY_LEN", "PAY_DTIME", "PAY_WTIME", "PAY_BILLING_ID"}; 
	private static String[] Card_Key = {"CARD_CUE", "CARD_NAME", "CARD_PRICE", "CARD_NUMBER_NAME", "CARD_PASSWORD_NAME", "CARD_URL", "CARD_SYNOK", "CARD_SYNERR", "CARD_BILLING_ID", "CARD_KEY"}; 
	private static String[] Bank_Key = {"BANK_CUE", "BANK_PRICE", "BANK_URL", "BANK_SYNOK", "BANK_SYNERR", "BANK_BILLING_ID", "BANK_PAYTYPE"}; 
	private static String[] Alipay_Key = {"ALIPAY_CUE", "ALIPAY_PRICE", "ALIPAY_URL", "ALIPAY_SYNOK", "ALIPAY_SYNERR", "ALIPAY_BILLING_ID"}; 
	private static String[] Yilian_Key = {"YILIAN_CUE", "YILIAN_PRICE", "YILIAN_URL", "YILIAN_SYNOK", "YILIAN_SYNERR", "YILIAN_BILLING_ID", "YILIAN_SWITCH"}; 
	private static String[] Huafubao_Key = {"HUAFUBAO_CUE", "HUAFUBAO_PRICE", "HUAFUBAO_URL", "HUAFUBAO_SYNOK", "HUAFUBAO_SYNERR", "HUAFUBAO_BILLING_ID"}; 
	
	public static void Resolve_Protocol(String protocol_text, Context context){
		
		Logs.i("msg", "*************************************************************************");
		ChargType_index = 0;
		Item_index = 0;
		Vector<Object> mMobile = new Vector<Object>(); 
		Vector<Object> mItem = new Vector<Object>(); 
		
		Properties props = new Properties();
		try {
			// Properties accepts ':' as a key separator, so a line such as "CUE: text" becomes key
			// CUE with value "text". A load failure is only printed, and parsing continues with
			// whatever keys were read.
			props.load(new ByteArrayInputStream(protocol_text.getBytes()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Status_Text = getString(props, "status");
		Logs.i("msg", "status: "+Status_Text);
		
		CUE_Text = getString(props, "CUE");
		Logs.i("msg", "CUE: "+CUE_Text);
		
		String PbName_Text = getString(props, "PBNAME");
		if(PbName_Text!=null){
			Brasaria_Statics.PbName = PbName_Text;
			Logs.i("msg", "PBNAME: "+PbName_Text);
		}
		
		// Unlike PBNAME, these assignments overwrite the shared values with null when the key is
		// absent.
		Brasaria_Statics.PRICE = getString(props, "PRICE");
		Logs.i("msg", "PRICE: "+Brasaria_Statics.PRICE);
		
		Brasaria_Statics.SSID = getString(props, "SSID");
		Logs.i("msg", "SSID: "+Brasaria_Statics.SSID);
		
		IMG_Text = getString(props, "IMG");
		Logs.i("msg", "IMG: "+IMG_Text);
		
		Brasaria_Statics.USERID = getString(props, "USERID");
		Logs.i("msg", "USERID: "+Brasaria_Statics.USERID);
		if(Brasaria_Statics.USERID!=null){
			if(isNumeric(Brasaria_Statics.USERID)){
				Brasaria_Statics.SaveUserId(context, Brasaria_Statics.USERID);
			}
		}
		
		CHARG_TYPE_Text = getString(props, "CHARG_TYPE");
		Logs.i("msg", "CHARG_TYPE: "+CHARG_TYPE_Text);
		// Each "|"-separated entry must look like name(id). For "A(1)|B(2)", this builds two
		// items: name "A" with id "1", and name "B" with id "2".
		if(CHARG_TYPE_Text!=null && !CHARG_TYPE_Text.equals("")){
			String[] charg_item = CHARG_TYPE_Text.split("\\|");
			mChargType_Item = new Brasaria_ChargType_Item[charg_item.length];
			for(int i=0;i<charg_item.length;i++){
				Brasaria_ChargType_Item item = new Brasaria_ChargType_Item();
				String name = charg_item[i].substring(0, charg_item[i].indexOf("("));
				String id = charg_item[i].substring(charg_item[i].indexOf("(")+1, charg_item[i].indexOf(")"));
				item.Set_ChargType_Name(name);
				item.Set_ChargType_Id(id);
				mChargType_Item[i] = item;
			}
		}
		
		Brasaria_Statics.SYNOK = getString(props, "SYNOK");
		Logs.i("msg", "SYNOK: "+Brasaria_Statics.SYNOK);
		if(Brasaria_Statics.SYNOK!=null){
			Brasaria_Statics.SaveData(context, "record_synok", Brasaria_Statics.SYNOK, "ourpalm^-^%2012%");
		}
		
		Brasaria_Statics.SYNERR = getString(props, "SYNERR");
		Logs.i("msg", "SYNERR: "+Brasaria_Statics.SYNERR);
		if(Brasaria_Statics.SYNERR!=null){
			Brasaria_Statics.SaveData(context, "record_synerr", Brasaria_Statics.SYNERR, "ourpalm^-^%2012%");
		}
		
		Brasaria_Statics.SYNQUERY = getString(props, "SYNQUERY");
		Logs.i("msg", "SYNQUERY: "+Brasaria_Statics.SYNQUERY);
		if(Brasaria_Statics.SYNQUERY!=null){
			// Keeps the URL up to and including "&ssid=" (6 characters). For "q?a=1&ssid=77", it
			// saves "q?a=1&ssid=". The replenishment thread in Brasaria_StartChargingActivity
			// appends an order id directly to this saved prefix.
			String savequery = Brasaria_Statics.SYNQUERY.substring(0, Brasaria_Statics.SYNQUERY.indexOf("&ssid=")+6);
			Logs.i("info", "savequery == "+savequery);
			Brasaria_Statics.SaveData(context, "record_synquery", savequery, "ourpalm^-^%2012%");
		}
		
		int i;
		// Entries are detected in the raw text by the exact "KEY_n: " form, with a colon and one
		// space, and counting starts at 0. A gap ends the scan: with MOBILE_CUE_0 and MOBILE_CUE_2
		// present, only entry 0 is read.
		while(protocol_text.indexOf("MOBILE_CUE_"+ChargType_index+": ") > -1){
			Brasaria_Mobile_Item m_item = new Brasaria_Mobile_Item();
			for(i=0;i<Mobile_Key.length;i++){
				String m_value = getString(props, Mobile_Key[i]+"_"+ChargType_index);
				m_item.Set_Mobile_Item(Mobile_Key[i], m_value);
				Logs.i("msg", Mobile_Key[i]+": "+m_value);
			}
			
			//SMS
			while(protocol_text.indexOf("SMS_SPC_"+Item_index+": ") > -1){
				// Item_index goes back to zero after the SMS scan and again after the pay scan.
				// Because of this, every mobile entry scans the same SMS_*_n and PAY_*_n keys from
				// 0 and gets its own item objects built from them.
				Brasaria_SMS_Item item = new Brasaria_SMS_Item();
				for(i=0;i<SMS_Key.length;i++){
					String value = getString(props, SMS_Key[i]+"_"+Item_index);
					item.Set_SMS_Item(SMS_Key[i], value);
					Logs.i("msg", SMS_Key[i]+": "+value);
				}
				mItem.add(item);
				Item_index++;
				Logs.i("info", "Item_index == "+Item_index);
			}
			// mItem is shared by the SMS, pay and card sections, so it must be cleared after each
			// copy. When nothing was found, the array on m_item is not assigned.
			if(mItem.size()>0){
				m_item.SMS_Item = new Brasaria_SMS_Item[mItem.size()];
				mItem.copyInto(m_item.SMS_Item);
				mItem.clear();
			}
			Item_index = 0;
			
			//PAY
			while(protocol_text.indexOf("PAY_CUE_"+Item_index+": ") > -1){
				Brasaria_Pay_Item item = new Brasaria_Pay_Item();
				for(i=0;i<Pay_Key.length;i++){
					String value = getString(props, Pay_Key[i]+"_"+Item_index);
					item.Set_Pay_Item(Pay_Key[i], value);
					Logs.i("msg", Pay_Key[i]+": "+value);
				}
				mItem.add(item);
				Item_index++;
				Logs.i("info", "Item_index == "+Item_index);
			}
			if(mItem.size()>0){
				m_item.PAY_Item = new Brasaria_Pay_Item[mItem.size()];
				mItem.copyInto(m_item.PAY_Item);
				mItem.clear();
			}
			Item_index = 0;
			mMobile.add(m_item);
			ChargType_index++;
			Logs.i("info", "ChargType_index == "+ChargType_index);
		}
		// With no mobile entries, mMobile_Item is not replaced and keeps whatever an earlier call
		// or Clean left in it; the same holds for mCard_Item and mChargType_Item.
		if(mMobile.size()>0){
			mMobile_Item = new Brasaria_Mobile_Item[mMobile.size()];
			mMobile.copyInto(mMobile_Item);
			mMobile.clear();
		}
		
		//CARD
		ChargType_index = 0;
		// Uses the same contiguous "CARD_CUE_n: " scan as the mobile section, with ChargType_index
		// restarted at 0.
		while(protocol_text.indexOf("CARD_CUE_"+ChargType_index+": ") > -1){
			Brasaria_Card_Item c_item = new Brasaria_Card_Item();
			for(i=0;i<Card_Key.length;i++){
				String value = getString(props, Card_Key[i]+"_"+ChargType_index);
				c_item.Set_Card_Item(Card_Key[i], value);
				Logs.i("msg", Card_Key[i]+": "+value);
			}
			mItem.add(c_item);
			ChargType_index++;
			Logs.i("info", "ChargType_index == "+ChargType_index);
		
		}
		if(mItem.size()>0){
			mCard_Item = new Brasaria_Card_Item[mItem.size()];
			mItem.copyInto(mCard_Item);
			mItem.clear();
		}
		
		//BANK
		ChargType_index = 0;
		// A single-item section is created when its CUE key appears anywhere in the text. Its
		// fields that are absent come back as null from getString.
		if(protocol_text.indexOf("BANK_CUE") > -1){
			mBank_Item = new Brasaria_Bank_Item();
			for(i=0;i<Bank_Key.length;i++){
				String value = getString(props, Bank_Key[i]);
				mBank_Item.Set_Bank_Item(Bank_Key[i], value);
				Logs.i("msg", Bank_Key[i]+": "+value);
			}
		}
		
		//YILIAN
		if(protocol_text.indexOf("YILIAN_CUE") > -1){
			mYilian_Item = new Brasaria_Yilian_Item();
			for(i=0;i<Yilian_Key.length;i++){
				String value = getString(props, Yilian_Key[i]);
				mYilian_Item.Set_Yilian_Item(Yilian_Key[i], value);
				Logs.i("msg", Yilian_Key[i]+": "+value);
			}
		}
		
		//ALIPAY
		if(protocol_text.indexOf("ALIPAY_CUE") > -1){
			mAlipay_Item = new Brasaria_Alipay_Item();
			for(i=0;i<Alipay_Key.length;i++){
				String value = getString(props, Alipay_Key[i]);
				mAlipay_Item.Set_Alipay_Item(Alipay_Key[i], value);
				Logs.i("msg", Alipay_Key[i]+": "+value);
			}
		}
		
		//HUAFUBAO
		if(protocol_text.indexOf("HUAFUBAO_CUE") > -1){
			mHuafubao_Item = new Brasaria_Huafubao_Item();
			for(i=0;i<Huafubao_Key.length;i++){
				String value = getString(props, Huafubao_Key[i]);
				mHuafubao_Item.Set_Huafubao_Item(Huafubao_Key[i], value);
				Logs.i("msg", Huafubao_Key[i]+": "+value);
			}
		}
		
		Logs.i("msg", "*********************************************************************************");
		
		//拆分图片地址
		Split_IMG_URL();
		
	}
	
	private static void Split_IMG_URL(){
		// For "a|b", this produces {"a", "b"}.
		if(IMG_Text != null){
			IMG_URL = IMG_Text.split("\\|");
		}
	}
	
	private static boolean isNumeric(String str) { 
		// "\\d*" also matches an empty string, so the trim-length check is what rejects "" and
		// blank input. " 12" fails because the space is not a digit.
		if(str.trim().length()>0 && str.matches("\\d*")){ 
			return true; 
		} 
		return false; 
   } 
        
	private static String getString(Properties props, String key) {
		String string = props.getProperty(key);
		if(string!=null){
			try {
				// Properties.load(InputStream) decodes bytes as ISO-8859-1. Re-encoding the value
				// to those bytes and decoding them as UTF-8 recovers multi-byte UTF-8 text, such
				// as Chinese values.
				string = new String(string.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return string;
	}
	
	/**
	 * Only the item structures and IMG_Bitmap are reset here. The status, CUE, IMG, CHARG_TYPE
	 * texts, IMG_URL and the values in Brasaria_Statics remain until the next parse.
	 */
	public static void Clean(){
		if(IMG_Bitmap!=null){
			IMG_Bitmap = null;
		}
		
		if(mChargType_Item!=null){
			mChargType_Item = null;
		}
		
		if(mMobile_Item!=null){
			mMobile_Item = null;
		}
		
		if(mCard_Item!=null){
			mCard_Item= null;
		}
		
		if(mBank_Item != null){
			mBank_Item = null;
		}
		
		if(mYilian_Item != null){
			mYilian_Item = null;
		}
		
		if(mHuafubao_Item != null){
			mHuafubao_Item = null;
		}
		
		if(mAlipay_Item != null){
			mAlipay_Item = null;
		}
	}
}
