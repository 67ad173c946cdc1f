package brasaria.android.charging;

import java.util.HashMap;

public class Brasaria_Mobile_Item {
	
	public Brasaria_SMS_Item[] SMS_Item;
	public Brasaria_Pay_Item[] PAY_Item;
	
	private HashMap<String, String> Item = new HashMap<String, String>();
	
	public void Set_Mobile_Item(String key, String value){
		Item.put(key, value);
	}
	
	public String Get_MOBILE_CUE(){
		return Item.get("MOBILE_CUE");
	}
}
