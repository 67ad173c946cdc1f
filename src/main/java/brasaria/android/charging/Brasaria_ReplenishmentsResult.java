package brasaria.android.charging;

public interface Brasaria_ReplenishmentsResult {
	
	void ReplenishmentsInfo(String[][] info);
}
