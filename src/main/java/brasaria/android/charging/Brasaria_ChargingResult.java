package brasaria.android.charging;

public interface Brasaria_ChargingResult {
	
	void Charging_Result(String chargtype, String state, String pbid, String ssid, String pdid);
}
