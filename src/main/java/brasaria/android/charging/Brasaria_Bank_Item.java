package brasaria.android.charging;

import java.util.HashMap;

public class Brasaria_Bank_Item {
	
	private HashMap<String, String> Item = new HashMap<String, String>();
	
	public void Set_Bank_Item(String key, String value){
		Item.put(key, value);
	}
	
	public String Get_BANK_URL(){
		return Item.get("BANK_URL");
	}
	
	public String Get_BANK_BILLING_ID(){
		return Item.get("BANK_BILLING_ID");
	}
	
	public String Get_BANK_PAYTYPE(){
		return Item.get("BANK_PAYTYPE");
	}
}
