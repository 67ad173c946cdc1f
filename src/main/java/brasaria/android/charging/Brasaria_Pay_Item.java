package brasaria.android.charging;

import java.util.HashMap;

public class Brasaria_Pay_Item {
	
	private HashMap<String, String> Item = new HashMap<String, String>();
	
	public void Set_Pay_Item(String key, String value){
		Item.put(key, value);
	}
	
	public String Get_PAY_URL(){
		return Item.get("PAY_URL");
	}
	
	public String Get_PAY_REF(){
		return Item.get("PAY_REF");
	}
	
	public String Get_PAY_UAS(){
		return Item.get("PAY_UAS");
	}
	
	public String Get_PAY_KEY(){
		return Item.get("PAY_KEY");
	}
	
	public String Get_PAY_TYPE(){
		return Item.get("PAY_TYPE");
	}
	
	public String Get_PAY_WTIME(){
		return Item.get("PAY_WTIME");
	}
	
	public String Get_PAY_LEN(){
		return Item.get("PAY_LEN");
	}
	
	public String Get_PAY_DTIME(){
		return Item.get("PAY_DTIME");
	}
	
	public String Get_PAY_BILLING_ID(){
		return Item.get("PAY_BILLING_ID");
	}
	
	public Brasaria_Pay_Item Get_Brasaria_Key_Item(){
		return this;
	}
}
