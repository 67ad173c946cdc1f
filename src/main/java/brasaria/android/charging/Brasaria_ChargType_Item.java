package brasaria.android.charging;

public class Brasaria_ChargType_Item {
	
	private String ChargType_Name;
	private String ChargType_Id;
	
	public void Set_ChargType_Name(String name){
		ChargType_Name = name;
	}
	
	public void Set_ChargType_Id(String id){
		ChargType_Id = id;
	}
	
	public String Get_ChargType_Name(){
		return ChargType_Name;
	}
	
	public String Get_ChargType_Id(){
		return ChargType_Id;
	}
}
