package brasaria.android.charging;

import java.util.HashMap;

public class Brasaria_Card_Item {
	
	private HashMap<String, String> Item = new HashMap<String, String>();
	
	public void Set_Card_Item(String key, String value){
		Item.put(key, value);
	}
	
	public String Get_CARD_NAME(){
		return Item.get("CARD_NAME");
	}
	
	public String Get_CARD_PRICE(){
		return Item.get("CARD_PRICE");
	}
	
	public String Get_CARD_URL(){
		return Item.get("CARD_URL");
	}
	
	public String Get_CARD_KEY(){
		return Item.get("CARD_KEY");
	}
	
	public String Get_CARD_BILLING_ID(){
		return Item.get("CARD_BILLING_ID");
	}
}
