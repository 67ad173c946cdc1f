package brasaria.android.charging;

import java.util.HashMap;

public class Brasaria_SMS_Item {
	
	private HashMap<String, String> Item = new HashMap<String, String>();
	
	public void Set_SMS_Item(String key, String value){
		Item.put(key, value);
	}
	
	public String Get_SMS_SPC(){
		return Item.get("SMS_SPC");
	}
	
	public String Get_SMS_MSG(){
		return Item.get("SMS_MSG");
	}
	
	public String Get_SMS_NUM(){
		return Item.get("SMS_NUM");
	}
	
	public String Get_SMS_SYNOK(){
		return Item.get("SMS_SYNOK");
	}
	
	public String Get_SMS_BILLING_ID(){
		return Item.get("SMS_BILLING_ID");
	}
}
