package brasaria.android.charging;

import java.util.HashMap;

public class Brasaria_Alipay_Item {
	
	private HashMap<String, String> Item = new HashMap<String, String>();
	
	public void Set_Alipay_Item(String key, String value){
		Item.put(key, value);
	}
	
	public String Get_ALIPAY_URL(){
		return Item.get("ALIPAY_URL");
	}
}
