/*
 * Runs a full-screen billing flow as an activity. onCreate copies the caller's extras into fields
 * and Brasaria_Statics, records device, SIM and network state, and shows the main tip dialog.
 * After that, broadcasts carrying one action drive each step, with their "action" extra choosing
 * what happens: fetching the billing protocol, switching between the card, mobile, list, Yilian
 * and Alipay dialogs, starting a Brasaria_ManagerThread for a charge or query, or showing a result
 * dialog through Brasaria_Statics.SetDialog. The isCanGoCharging flag decides whether late
 * UI-switch and failure broadcasts are acted on. A CLOSE_ACTIVITY broadcast returns the result
 * code and pb id to the caller and finishes.
 */
package brasaria.android.charging;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.File;

import tools.android.installapk.DK_InstallApk;
import tools.android.logs.Logs;
import tools.android.secret.DK_CreateSecret;

public class Brasaria_ChargingActivity extends Activity {
	/**
	 * Screen size in pixels, taken from the application display metrics in onCreate; static, so
	 * other classes read it without a reference to this activity.
	 */
	public static int Screen_w;
	public static int Screen_h;
	/**
	 * Filled only when the launching intent has extras; otherwise they stay null, and string
	 * concatenation puts the text "null" into the protocol query for them.
	 */
	private String PdId,PbId,CdId,Gssid,Gud;
	private ProgressDialog mProgressDialog;
	/**
	 * Set when a protocol, bank, Huafubao or Alipay request starts. It is cleared only by
	 * cancelling the progress dialog, and while false, late results such as GETPROTOCOL_FAIL and
	 * GO_BANK_UI are ignored.
	 */
	private boolean isCanGoCharging;
	/**
	 * Result sent back to the caller; stays 0 unless a CLOSE_ACTIVITY broadcast carries
	 * "charging_res".
	 */
	private int ResCode = 0;
	/**
	 * CloseDialog closes every one of these that is showing and sets it to null before a new
	 * screen is opened.
	 */
	private Brasaria_ShowDialog Main_Dialog;
	private Brasaria_ShowDialog Card_Dialog;
	private Brasaria_ShowDialog Mobile_Dialog;
	private Brasaria_ShowDialog List_Dialog;
	private Brasaria_ShowDialog Yilian_Dialog;
	private Brasaria_ShowDialog Alipay_Dialog;
	/**
	 * Base of the protocol request; START_GETPROTOCOL appends the query parameters to it.
	 */
	private static final String URL = "http://billing.example:8080/Billingcentre/jsp/billing.jsp";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, the statics keep whatever values an earlier launch left in them.
		if(bundle != null)
		{
			PdId = bundle.getString("pdid");
			PbId = bundle.getString("pbid");
			CdId = bundle.getString("cdid");
			Gssid = bundle.getString("gssid");
			Gud = bundle.getString("gud");
			Brasaria_Statics.PbName = bundle.getString("pbname");
			Brasaria_Statics.GzoneId = bundle.getString("gzoneid");
			Brasaria_Statics.PdId = PdId;
			Brasaria_Statics.PbId = PbId;
			Brasaria_Statics.CdId = CdId;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Uses the application context's metrics, so the size reflects the display rather than
		// this window's fullscreen layout.
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		Screen_w = dm.widthPixels;
		Screen_h = dm.heightPixels;
		// Registered before any dialog can send a broadcast, and paired with unregisterReceiver in
		// onDestroy.
		RegisterBroadcast();
		Brasaria_Statics.ListenPhoneState_Network(this);
		// Reset on each launch so this payment session starts from index 0.
		Brasaria_Statics.HttpPay_Index = 0;
		// Treated as a tablet only when both checks agree.
		Brasaria_Statics.isTabletDevice = Brasaria_Statics.isTabletDevice_1(this) && Brasaria_Statics.isTabletDevice_2(this);
		Logs.i("info", "isTabletDevice == " + Brasaria_Statics.isTabletDevice);
		Brasaria_Statics.SimType = Brasaria_Statics.getSimType(this);
		Logs.i("info", "SimType == " + Brasaria_Statics.SimType);
		Brasaria_Statics.PhoneInfo = Brasaria_Statics.getPhoneInfo(this);
		Brasaria_Statics.NetState = Brasaria_Statics.GetNetState(this);
		Logs.i("info", "NetState == " + Brasaria_Statics.NetState);
		// A new session key is made for each creation; START_GETPROTOCOL sends it to the server
		// DES-encrypted as the dk parameter.
		Brasaria_Statics.SecretKey = Brasaria_Statics.CreateSecretKey();
		Main_Dialog = new Brasaria_ShowDialog(this, false, null);
		// Layouts are looked up by name at runtime through Brasaria_GetResId rather than through a
		// compiled R reference.
		Main_Dialog.showDialog(Brasaria_GetResId.GetId(this, "brasaria_charging_tip", "layout"), 0, 0, Brasaria_ShowDialog.UI_Main, Brasaria_ShowDialog.AnimType_Show);
	}
	@Override
	protected void onDestroy() {
		Logs.i("info", "Brasaria_ChargingActivity is destroyed");
		Logs.i("info", ":::::::::::::::::::::::::::::::::::::::::::");
		// Must match the registration in RegisterBroadcast, since the receiver lives only as long
		// as this activity.
		unregisterReceiver(mBroadcastReceiver);
		Brasaria_Statics.UnListenPhoneState_Network();
		if(mProgressDialog != null)
		{
			mProgressDialog = null;
		}
		// Closes any dialog still open and then calls the Clean helpers, because static state in
		// those classes outlives this activity.
		CloseDialog();
		Brasaria_Statics.CleanBitmap();
		Brasaria_ShowDialog.Clean();
		Brasaria_Resolve_Protocol.Clean();
		System.gc();
		super.onDestroy();
	}
	/**
	 * Run on a new thread from the CLOSE_ACTIVITY branch. It returns RESULT_OK with ResCode and
	 * the static PbId, then finishes, which triggers onDestroy.
	 */
	private Runnable saveset = new Runnable() {
		@Override
		public void run() {
			Intent intentres = new Intent();
			intentres.putExtra("charging_res", ResCode);
			intentres.putExtra("pbid", Brasaria_Statics.PbId);
			Brasaria_ChargingActivity.this.setResult(Activity.RESULT_OK, intentres);
			Brasaria_ChargingActivity.this.finish();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, returning true, and shows a confirm-cancel dialog with id 3
		// instead of closing. Every other key goes to the default handling.
		boolean flag = false;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			flag = true;
			Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", "确定取消支付？", "是", "否", 3);
			Logs.i("info", "Brasaria_ChargingActivity is onKeyDown   code == back");
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * A new dialog is built only when none is showing. For example, if GO_MOBILE_CHARGING arrives
	 * while the cancelable "preparing" dialog from START_GETPROTOCOL is still up, that dialog
	 * stays, keeping its message and its cancelability.
	 */
	private void StartProgress(String title,String info,boolean cancelable)
	{
		if(mProgressDialog == null || !mProgressDialog.isShowing())
		{
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(info);
			mProgressDialog.setIndeterminate(true);
			if(cancelable)
			{
				mProgressDialog.setCancelable(true);
				// Cancelling clears isCanGoCharging, so results of the abandoned request no longer
				// switch screens unless their broadcast sets "getextra".
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						arg0.dismiss();
						isCanGoCharging = false;
						Logs.i("info", "mProgressDialog is onCancel");
					}
				});
			}
			else
			{
				// Used while a charge is in progress; only StopProgress can close it.
				mProgressDialog.setCancelable(false);
			}
			mProgressDialog.show();
		}
	}
	/**
	 * Does nothing when no dialog exists or none is showing, so every branch can call it without
	 * checking first.
	 */
	private void StopProgress()
	{
		if(mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}
	private void RegisterBroadcast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
		// From API 33 the receiver is registered as not exported, so only broadcasts sent from
		// within the app reach it; older releases use the two-argument form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(mBroadcastReceiver, filter);
		}
	}
	/**
	 * Runs on the main thread and handles one step per broadcast, chosen by the "action" string
	 * extra. The last SetDialog argument is an id that tells the dialogs apart for
	 * Brasaria_Statics.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("brasaria.android.action.SEND_CHARGING_ACTIVITY"))
			{
				String action = intent.getStringExtra("action");
				if(action.equals("brasaria.android.action.OPEN_NETWORK_SET"))
				{
					Intent settingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// NEW_TASK opens the system wireless settings screen in its own task.
					startActivity(settingsIntent);
				}
				else if(action.equals("brasaria.android.action.CLOSE_ACTIVITY"))
				{
					Logs.i("info", "Brasaria_ChargingActivity is finish");
					// Read before starting the thread so that saveset sends this value.
					ResCode = intent.getIntExtra("charging_res", 0);
					Logs.i("info", "ResCode == " + ResCode);
					new Thread(saveset).start();
				}
				else if(action.equals("brasaria.android.action.GETPROTOCOL_FAIL"))
				{
					// Ignored once the user has cancelled the preparing dialog.
					if(isCanGoCharging)
					{
						StopProgress();
						Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", "获取协议失败，请稍后重试！", "返回", null, 4);
					}
				}
				else if(action.equals("brasaria.android.action.CHARGING_SUCCESS"))
				{
					StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", "支付成功！", "确定", null, 5);
				}
				else if(action.equals("brasaria.android.action.CHARGING_FAIL"))
				{
					StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", "支付失败，请稍后重试！", "返回", null, 6);
				}
				else if(action.equals("brasaria.android.action.SMS_SEND_FAIL"))
				{
					StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", "支付过程中有短信未发送成功，您可以返回后重试，发送成功的短信将不会被重复发送！", "返回", null, 6);
				}
				else if(action.equals("brasaria.android.action.CARD_FAIL"))
				{
					StopProgress();
					// The error text comes from the broadcast's "carderr" extra and is shown as
					// is.
					String tip = intent.getStringExtra("carderr");
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", tip, "确定", null, 8);
				}
				else if(action.equals("brasaria.android.action.SETCMWAPAPN_FAIL"))
				{
					StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "网络错误！", "请您手动开启移动网络并将APN接入点设置成WAP！", "设置", "取消", 1);
				}
				else if(action.equals("brasaria.android.action.SETCMNETAPN_FAIL"))
				{
					StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "网络错误！", "请您手动开启移动网络并将APN接入点设置成NET！", "设置", "取消", 1);
				}
				else if(action.equals("brasaria.android.action.SETNET_FAIL"))
				{
					StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "网络错误！", "移动网络不存在！请开启WIFI或开启移动网络数据访问功能！", "设置", "取消", 1);
				}
				else if(action.equals("brasaria.android.action.START_GETPROTOCOL"))
				{
					StartProgress("", "准备中，请稍等...", true);
					String chargtype = intent.getStringExtra("chargtype");
					// A missing or empty chargtype falls back to the value stored for the user.
					if(chargtype == null || chargtype.equals(""))
					{
						chargtype = Brasaria_Statics.Read_User_Chargtype(Brasaria_ChargingActivity.this);
					}
					String cdid;
					// Prefers the cd id passed in at launch, and asks GetChId only when none was
					// given.
					if(Brasaria_Statics.CdId != null)
					{
						cdid = Brasaria_Statics.CdId;
					}
					else
					{
						cdid = Brasaria_Statics.GetChId(Brasaria_ChargingActivity.this);
					}
					// The session key is sent to the billing server DES-encrypted
					String dk = DK_CreateSecret.EncryptByDESFromStringKey(Brasaria_Statics.SecretKey, "<des-key>");
					// Values are appended without encoding. For example, pd=A1 and pb=B2 produce
					// "?pd=A1&pb=B2&cd=...", ending with "&csv=yilian_alipay".
					String Charging_key = URL + "?pd=" + PdId + "&pb=" + PbId + "&cd=" + cdid + 
							"&chargtype=" + chargtype + "&gs=" + Gssid + "&gu=" + Gud +
							"&dk=" + dk + "&csv=yilian_alipay";
					Logs.i("info", "charging_key == " + Charging_key);
					// Set before the request thread starts, so a result that comes back quickly is
					// still accepted.
					isCanGoCharging = true;
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
					manager.StartManagerThread_GetProtocol(Brasaria_ManagerThread.Action_GetProtocol, Charging_key);
				}else if(action.equals("brasaria.android.action.SIM_UNENABLE"))
				{
					StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "SIM卡错误！", "您手机中无SIM卡，或者您处于飞行模式，请检查！", "确定", null, 6);
				}
				else if(action.equals("brasaria.android.action.GO_CARD_CHARGING_UI"))
				{
					// "getextra" lets the sender force the screen switch even after the user
					// cancelled the preparing dialog.
					boolean canget = intent.getBooleanExtra("getextra", false);
					int animtype = intent.getIntExtra("animtype", Brasaria_ShowDialog.AnimType_Show);
					Logs.i("info", "canget == " + canget);
					Logs.i("info", "isCanGoCharging == " + isCanGoCharging);
					if(isCanGoCharging || canget)
					{
						Logs.i("info", "go to card UI");
						StopProgress();
						// The current screen is closed first so only the new one is shown; the
						// same order is used by the mobile, Yilian, Alipay and list branches.
						CloseDialog();
						Card_Dialog = new Brasaria_ShowDialog(Brasaria_ChargingActivity.this, false, null);
						Card_Dialog.showDialog(Brasaria_GetResId.GetId(Brasaria_ChargingActivity.this, "brasaria_charging_card", "layout"), 0, 0, Brasaria_ShowDialog.UI_Card, animtype);
					}
				}
				else if(action.equals("brasaria.android.action.GO_MOBILE_CHARGING_UI"))
				{
					boolean canget = intent.getBooleanExtra("getextra", false);
					int animtype = intent.getIntExtra("animtype", Brasaria_ShowDialog.AnimType_Show);
					Logs.i("info", "canget == " + canget);
					Logs.i("info", "isCanGoCharging == " + isCanGoCharging);
					if(isCanGoCharging || canget)
					{
						Logs.i("info", "go to mobile UI");
						StopProgress();
						CloseDialog();
						Mobile_Dialog = new Brasaria_ShowDialog(Brasaria_ChargingActivity.this, false, null);
						Mobile_Dialog.showDialog(Brasaria_GetResId.GetId(Brasaria_ChargingActivity.this, "brasaria_charging_mobile", "layout"), 0, 0, Brasaria_ShowDialog.UI_Mobile, animtype);
					}
				}
				else if(action.equals("brasaria.android.action.GO_YILIAN_CHARGING_UI"))
				{
					boolean canget = intent.getBooleanExtra("getextra", false);
					int animtype = intent.getIntExtra("animtype", Brasaria_ShowDialog.AnimType_Show);
					Logs.i("info", "canget == " + canget);
					Logs.i("info", "isCanGoCharging == " + isCanGoCharging);
					if(isCanGoCharging || canget)
					{
						Logs.i("info", "go to yilian UI");
						StopProgress();
						CloseDialog();
						Yilian_Dialog = new Brasaria_ShowDialog(Brasaria_ChargingActivity.this, false, null);
						Yilian_Dialog.showDialog(Brasaria_GetResId.GetId(Brasaria_ChargingActivity.this, "brasaria_charging_bank", "layout"), 0, 0, Brasaria_ShowDialog.UI_Yilian, animtype);
					}
				}
				else if(action.equals("brasaria.android.action.GO_ALIPAY_CHARGING_UI"))
				{
					boolean canget = intent.getBooleanExtra("getextra", false);
					int animtype = intent.getIntExtra("animtype", Brasaria_ShowDialog.AnimType_Show);
					Logs.i("info", "canget == " + canget);
					Logs.i("info", "isCanGoCharging == " + isCanGoCharging);
					if(isCanGoCharging || canget)
					{
						// Alipay needs a network connection. Without one, the same network-error
						// dialog as SETNET_FAIL is shown and the current screen stays.
						if(Brasaria_Statics.IsNetWorkEnable(context))
						{
							Logs.i("info", "go to alipay UI");
							StopProgress();
							CloseDialog();
							// Uses the Alipay URL taken from the parsed protocol, which
							// START_GETPROTOCOL must have fetched beforehand.
							String url = Brasaria_Resolve_Protocol.mAlipay_Item.Get_ALIPAY_URL();
							Alipay_Dialog = new Brasaria_ShowDialog(Brasaria_ChargingActivity.this, url, false, null);
							Alipay_Dialog.showDialog(Brasaria_GetResId.GetId(Brasaria_ChargingActivity.this, "brasaria_charging_alipay", "layout"), 0, 0, Brasaria_ShowDialog.UI_Alipay, animtype);
						}
						else
						{
							Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "网络错误！", "移动网络不存在！请开启WIFI或开启移动网络数据访问功能！", "设置", "取消", 1);
						}
					}
				}
				else if(action.equals("brasaria.android.action.GO_LIST_UI"))
				{
					boolean canget = intent.getBooleanExtra("getextra", false);
					Logs.i("info", "canget == " + canget);
					Logs.i("info", "isCanGoCharging == " + isCanGoCharging);
					int animtype = intent.getIntExtra("animtype", Brasaria_ShowDialog.AnimType_Show);
					if(isCanGoCharging || canget)
					{
						Logs.i("info", "go to list UI");
						StopProgress();
						CloseDialog();
						List_Dialog = new Brasaria_ShowDialog(Brasaria_ChargingActivity.this, false, null);
						List_Dialog.showDialog(Brasaria_GetResId.GetId(Brasaria_ChargingActivity.this, "brasaria_charging_list", "layout"), 0, 0, Brasaria_ShowDialog.UI_List, animtype);
					}
				}
				else if(action.equals("brasaria.android.action.GO_MOBILE_CHARGING"))
				{
					// "index" picks the item to charge and defaults to 0.
					int index = intent.getIntExtra("index", 0);
					StartProgress("", "计费进行中，请稍等...", false);
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
					manager.StartManagerThread_ChargingByMobile(Brasaria_ManagerThread.Action_MobileCharging, index);
				}
				else if(action.equals("brasaria.android.action.GO_CARD_CHARGING"))
				{
					// The progress dialog is shown before validation. Empty input stops it again,
					// shows dialog 6 and starts no thread.
					StartProgress("", "计费进行中，时间稍长请等待...", false);
					int index = intent.getIntExtra("index", 0);
					Logs.i("info", "index == " + index);
					String cardnumber = intent.getStringExtra("cardnumber");
					Logs.i("info", "cardnumber == " + cardnumber);
					String cardpassword = intent.getStringExtra("cardpassword");
					if(cardnumber == null || cardnumber.equals("") || cardpassword == null || cardpassword.equals(""))
					{
						Logs.i("info", "cardnumber or cardpassword is null");
						StopProgress();
						Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", "请输入正确的卡号和密码！", "确定", null, 6);
						return;
					}
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
					manager.StartManagerThread_ChargingByCard(Brasaria_ManagerThread.Action_CardCharging, cardnumber, cardpassword, index);
				}
				else if(action.equals("brasaria.android.action.GO_YILIAN_CHARGING"))
				{
					StartProgress("", "下订单中，请稍等...", false);
					String info = intent.getStringExtra("info");
					// Both "info" and "dk" come from the broadcast and are passed on unchanged.
					String dk = intent.getStringExtra("dk");
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
					manager.StartManagerThread_ChargingByYilian(Brasaria_ManagerThread.Action_YilianCharging, info, dk);
				}
				else if(action.equals("brasaria.android.action.GO_BANK_CHARGING"))
				{
					StartProgress("", "下订单中，请稍等...", true);
					// Bank and Huafubao both go through StartManagerThread_ChargingByBank with an
					// empty argument and differ only in the action constant. Setting the flag lets
					// the matching GO_*_UI broadcast through.
					isCanGoCharging = true;
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
					manager.StartManagerThread_ChargingByBank(Brasaria_ManagerThread.Action_BankCharging, "");
				}
				else if(action.equals("brasaria.android.action.GO_HUAFUBAO_CHARGING"))
				{
					StartProgress("", "计费进行中，请稍等...", true);
					isCanGoCharging = true;
					new Brasaria_ManagerThread(Brasaria_ChargingActivity.this).StartManagerThread_ChargingByBank(Brasaria_ManagerThread.Action_HuafubaoCharging, "");
				}
				else if(action.equals("brasaria.android.action.GO_BANK_UI"))
				{
					if(isCanGoCharging)
					{
						StopProgress();
						String trade_no = intent.getStringExtra("trade_no");
						// The pay type comes from the parsed protocol's bank item, and the trade
						// number from the broadcast.
						Brasaria_Statics.StartBankUI(Brasaria_ChargingActivity.this, Brasaria_ChargingActivity.this, Brasaria_Resolve_Protocol.mBank_Item.Get_BANK_PAYTYPE(), trade_no);
					}
				}
				else if(action.equals("brasaria.android.action.GO_HUAFUBAO_UI"))
				{
					if(isCanGoCharging)
					{
						// When Get_Huafubao_Pack returns true, only the progress dialog is closed
						// here.
						if(Brasaria_Statics.Get_Huafubao_Pack(Brasaria_ChargingActivity.this))
						{
							StopProgress();
							String merid = intent.getStringExtra("merid");
							String goodsid = intent.getStringExtra("goodsid");
						}
						else
						{
							DK_InstallApk install = new DK_InstallApk(Brasaria_ChargingActivity.this);
							// Returns the written file or null; null leads to the SD card error
							// dialog with id 11.
							File apk = install.WriteAPKToSDCard("huafubao.apk");
							StopProgress();
							if(apk != null)
							{
								install.InstallApkForTip(apk);
							}
							else
							{
								Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", "安装安全支付插件失败，请检查SD卡是否存在！", "确定", null, 11);
							}
						}
					}
				}
				else if(action.equals("brasaria.android.action.GET_UMPAY_FAIL"))
				{
					StopProgress();
					String tip = intent.getStringExtra("banktip");
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", tip, "确定", null, 10);
				}
				else if(action.equals("brasaria.android.action.TRY_AGAIN"))
				{
					StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", "计费失败并已经成功获取新的计费代码，点击确定您可以继续重试！", "确定", null, 9);
				}
				else if(action.equals("brasaria.android.action.CARD_EXIT"))
				{
					StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", "计费失败，点击确定退出计费界面且稍后可以重试！", "确定", null, 3);
				}
				else if(action.equals("brasaria.android.action.CLOSE_LOADING"))
				{
					StopProgress();
				}
				else if(action.equals("brasaria.android.action.ORDER_YILIAN_SUCCESS"))
				{
					StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", "下单成功，请继续游戏，您将在1分钟内接收到银联020-96585号码来电，请您按照语音提示操作！如您确认填写的银行验证信息正确，在未接到电话前请不要随便退出游戏并保持网络畅通，以免造成您的损失！", "确定", null, 15);
					// Reads the stored "record_synquery" value, with the given default, and uses
					// it with the static SSID, PbId and USERID to start polling the Yilian order.
					String synquery = Brasaria_Statics.GetData(context, "record_synquery", "ourpalm^-^%2012%");
					Logs.i("info", "synquery == " + synquery);
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
					manager.StartManagerThread_QueryYilian(Brasaria_ManagerThread.Action_YilianQuery, synquery, Brasaria_Statics.SSID, Brasaria_Statics.PbId, Brasaria_Statics.USERID);
				}
				else if(action.equals("brasaria.android.action.ORDER_YILIAN_FAIL"))
				{
					StopProgress();
					String tip = intent.getStringExtra("yiliantip");
					// Falls back to a generic order-failed message when the broadcast has no
					// "yiliantip".
					if(tip == null)
					{
						tip = "下单失败！请检查输入的信息！";
					}
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！", tip, "确定", null, 16);
				}
				else if(action.equals("brasaria.android.action.QUERY_ALIPAY_RESULT"))
				{
					// Non-cancelable wait while the Alipay result is queried; the flag is set so
					// the follow-up broadcast is accepted.
					StartProgress("", "请稍等...", false);
					isCanGoCharging = true;
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
					manager.StartManagerThread_QueryAlipay(Brasaria_ManagerThread.Action_AlipayQuery);
				}
			}
		}
	};
	/**
	 * Only dialogs that are showing are closed and set to null; a dialog that exists but is hidden
	 * keeps its reference.
	 */
	private void CloseDialog()
	{
		if(Main_Dialog != null && Main_Dialog.isShowing())
		{
			Main_Dialog.closeDialog();
			Main_Dialog = null;
		}
		if(Card_Dialog != null && Card_Dialog.isShowing())
		{
			Card_Dialog.closeDialog();
			Card_Dialog = null;
		}
		if(Mobile_Dialog != null && Mobile_Dialog.isShowing())
		{
			Mobile_Dialog.closeDialog();
			Mobile_Dialog = null;
		}
		if(List_Dialog != null && List_Dialog.isShowing())
		{
			List_Dialog.closeDialog();
			List_Dialog = null;
		}
		if(Yilian_Dialog != null && Yilian_Dialog.isShowing())
		{
			Yilian_Dialog.closeDialog();
			Yilian_Dialog = null;
		}
		if(Alipay_Dialog != null && Alipay_Dialog.isShowing())
		{
			Alipay_Dialog.closeDialog();
			Alipay_Dialog = null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result of request 888. With result code 88888, "resultCode" maps "0000" to
		// "1", "1002" to "-1" and "1001" to "0", each sent through
		// StartManagerThread_ChargingByBank with action 8. Any other string there does nothing,
		// and any other result code sends "-1".
		if(888 == requestCode)
		{
			if(resultCode == 88888)
			{
				String res = data.getStringExtra("resultCode");
				Logs.i("info", "res == " + res);
				if(res.equals("0000"))
				{
					StartProgress("", "请稍等...", false);
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
					manager.StartManagerThread_ChargingByBank(8, "1");
				}
				else if(res.equals("1002"))
				{
					StartProgress("", "请稍等...", false);
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
					manager.StartManagerThread_ChargingByBank(8, "-1");
				}
				else if(res.equals("1001"))
				{
					StartProgress("", "请稍等...", false);
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
					manager.StartManagerThread_ChargingByBank(8, "0");
				}
			}
			else
			{
				StartProgress("", "请稍等...", false);
				Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
				manager.StartManagerThread_ChargingByBank(8, "-1");
			}
		}
		// The base class is called after the branch, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
