package brasaria.android.charging;

import java.util.HashMap;

public class Brasaria_Huafubao_Item {
	
	private HashMap<String, String> Item = new HashMap<String, String>();
	
	public void Set_Huafubao_Item(String key, String value){
		Item.put(key, value);
	}
	
	public String Get_HUAFUBAO_URL(){
		return Item.get("HUAFUBAO_URL");
	}
}
