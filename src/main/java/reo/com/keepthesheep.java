/*
 * Hosts the game's Main view as the activity content, forwarding lifecycle events and the menu and
 * back keys to it. pay starts a purchase through the charging library. Success arrives through
 * Charging_Result or onActivityResult, and either one hands the bought item id to Main.giveUser.
 * The static app field exposes the running instance.
 */
package reo.com;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import brasaria.android.charging.Brasaria_ChargingResult;
import brasaria.android.charging.Brasaria_StartChargingActivity;

public class keepthesheep extends Activity implements Brasaria_ChargingResult{

	static keepthesheep app;
	Main m;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate");

		//显示游戏主界面
		m = new Main(this);
		setContentView(m);
		app = this;
	}

	/**
	 * Pause, stop and destroy all call m.pause, while onResume only clears the static Main.pause
	 * flag and onRestart calls m.reStart.
	 */
	protected void onPause() {
		System.out.println("onPause");
		m.pause();
		super.onPause();
	}

	protected void onRestart() {
		m.reStart();
		System.out.println("onRestart");
		super.onRestart();
	}

	protected void onResume() {
		Main.pause = false;
		System.out.println("onResume");
		super.onResume();

	}

	protected void onStart() {
		System.out.println("onStart");
		super.onStart();
	}

	protected void onStop() {
		m.pause();
		System.out.println("onStop");
		super.onStop();
	}

	/**
	 * True while the lock screen restricts input.
	 */
	boolean isKeyGuard() {
		KeyguardManager mKeyGuardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		return mKeyGuardManager.inKeyguardRestrictedInputMode();
	}

	protected void onDestroy() {
		System.out.println("onDestroy");

		m.pause();
		super.onDestroy();
	}

	public void finish() {
		System.out.println("finish");
		super.finish();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("key:" + keyCode);
		boolean handled=true;
		// Menu and back go to Main and are reported handled, bypassing the default key handling;
		// other keys fall through to super.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			m.keyMenu();
		else if (keyCode == KeyEvent.KEYCODE_BACK)
			m.keyBack();
		else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}
	
	public void onBackPressed(){
		super.onBackPressed();
	}
	

	//yilian
	
	void pay(String gameId,String itemId,String cpId,String itemName,String payNum,String userId,String area) {
		// Passes the caller's ids together with the current time in milliseconds and a fixed "1".
		Brasaria_StartChargingActivity start = new Brasaria_StartChargingActivity(this,this, gameId, itemId, cpId, 
				itemName,System.currentTimeMillis()+"", userId, "1");
	    start.Start_Brasaria_ChargingActivity(this);
	}
	
	// 10000=支付成功	10001=支付失败	10002=支付结果未知
	public void Charging_Result(String chargtype, String state,String pbid, String ssid, String pdid) {
		//结果判定,玩家状态即时更改。

		if(chargtype.equals("CHARG_YILIAN"))
		{
			// Only this charge type is handled; on 10000 a recognised item id is granted and any
			// other id is ignored.
			if(state.equals("10000"))
			{
				Log.i("info","Charging_Result 支付成功");
				Log.i("info","Charging_Result pbid == "+pbid);
				if (pbid.equals("ZQSRBXZ0101")) {
					m.giveUser("ZQSRBXZ0101");
				}else if (pbid.equals("ZQSRBXZ0102")) {
					m.giveUser("ZQSRBXZ0102");
				}else if (pbid.equals("ZQSRBXZ0103")) {
					m.giveUser("ZQSRBXZ0103");
				}else if(pbid.equals("ZQSRBXZ0104")){
					m.giveUser("ZQSRBXZ0104");
				}else if(pbid.equals("ZQSRBXZ0105")){
					m.giveUser("ZQSRBXZ0105");
				}else if(pbid.equals("ZQSRBXZ0106")){
					m.giveUser("ZQSRBXZ0106");
				}else if(pbid.equals("ZQSRBXZ0107")){
					m.giveUser("ZQSRBXZ0107");
				}
			}
			else if(state.equals("10001"))
			{
				Log.i("info","Charging_Result 支付失败");
			}
			else if(state.equals("10002"))
			{
				Log.i("info","Charging_Result 支付结果未知，用户可以通过补单功能查询结果");
			}
			// Reported back to the library for every state in this branch, including unrecognised
			// codes.
			Brasaria_StartChargingActivity.UpdateYiLianRes(this,ssid,state,pdid);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("info","requestCode == "+requestCode);
		
		// Result of the charging activity with request code 334455; a missing charging_res extra
		// reads as 0 and grants nothing.
		if(requestCode==334455){
			//charging_res == 10000 计费成功，charging_res == 10001 计费失败
			int result = data.getIntExtra("charging_res", 0);  
			String pbid = data.getStringExtra("pbid");
	    	if(result==10000)
	    	{
	    		Log.i("info","计费成功");
	    		
	    		// Same grant rule as Charging_Result: only the seven listed ids reach giveUser,
	    		// each passed unchanged.
	    		if (pbid.equals("ZQSRBXZ0101")) {
					m.giveUser("ZQSRBXZ0101");
				}else if (pbid.equals("ZQSRBXZ0102")) {
					m.giveUser("ZQSRBXZ0102");
				}else if (pbid.equals("ZQSRBXZ0103")) {
					m.giveUser("ZQSRBXZ0103");
				}else if(pbid.equals("ZQSRBXZ0104")){
					m.giveUser("ZQSRBXZ0104");
				}else if(pbid.equals("ZQSRBXZ0105")){
					m.giveUser("ZQSRBXZ0105");
				}else if(pbid.equals("ZQSRBXZ0106")){
					m.giveUser("ZQSRBXZ0106");
				}else if(pbid.equals("ZQSRBXZ0107")){
					m.giveUser("ZQSRBXZ0107");
				}
	    	}
	    	else if(result==10001)
	    	{
	    		Log.i("info","计费失败");
	    	}
		}
	}
}
