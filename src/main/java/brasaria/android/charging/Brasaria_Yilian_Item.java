package brasaria.android.charging;

import java.util.HashMap;

public class Brasaria_Yilian_Item {
	
	private HashMap<String, String> Item = new HashMap<String, String>();
	
	public void Set_Yilian_Item(String key, String value){
		Item.put(key, value);
	}
	
	public String Get_YILIAN_URL(){
		return Item.get("YILIAN_URL");
	}
	
	public String Get_YILIAN_SWITCH(){
		return Item.get("YILIAN_SWITCH");
	}
}
