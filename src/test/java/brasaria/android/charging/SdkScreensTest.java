package brasaria.android.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import reo.com.ChargingHost;
import reo.com.GameHost;
import stubs.BillingStandIn;

/** The charging screen's dialogs and each SDK screen, run in a real Brasaria_ChargingActivity. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
	/** Opens the charging activity as the game does (wifi active): Start_Brasaria_ChargingActivity from a host activity. */
	static Brasaria_ChargingActivity open() {
		// Reports an active wifi connection so the SDK sees a network.
		GameHost.network(ConnectivityManager.TYPE_WIFI, null);
		// A bare host activity stands in for the game and receives the charging result.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new Brasaria_StartChargingActivity(host, host, "YOUR_GAME_ID", "ZQSRBXZ0102", null, "2000金币",
				String.valueOf(System.currentTimeMillis()), "user", "1").Start_Brasaria_ChargingActivity(null);
		// Returns the charging activity the host started, driven through ChargingHost.controller.
		return ChargingHost.open(host);
	}

	@Before
	public void begin() {
		ChargingHost.controller = null; // another test's activity
	}

	@After
	public void end() {
		// Skips an activity that dialogButtonsActByType already destroyed itself.
		if (ChargingHost.controller != null && !ChargingHost.controller.get().isDestroyed())
			ChargingHost.controller.destroy();
		BillingStandIn.stop();
	}

	/**
	 * type selects what the buttons do. The returned dialog is the latest one shown.
	 */
	static AlertDialog alert(Activity a, String title, String message, String positive, String negative, int type) {
		Brasaria_Statics.SetDialog(a, title, message, positive, negative, type);
		return ChargingHost.dialog();
	}

	/**
	 * Result contract: RESULT_OK with "charging_res" and the "pbid" extra. A missing code reads as
	 * 0 and fails the check.
	 */
	static void closesWith(Activity a, int res) {
		assertTrue("the charging activity did not finish", ChargingHost.until(a::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(res, shadowOf(a).getResultIntent().getIntExtra("charging_res", 0));
		assertEquals("ZQSRBXZ0102", shadowOf(a).getResultIntent().getStringExtra("pbid"));
	}

	@Test
	public void dialogButtonsActByType() {
		Brasaria_ChargingActivity a = open();
		// Type 6 is a tip, and its positive button only dismisses.
		AlertDialog d = alert(a, "付费提示！", "支付失败，请稍后重试！", "返回", null, 6);
		ChargingHost.click(d, DialogInterface.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		// A 300 ms wait that ends without finishing proves the screen stays open.
		assertFalse("a tip closed the screen", ChargingHost.until(a::isFinishing, 300));

		// Type 1's positive button opens the wireless settings.
		d = alert(a, "网络错误！", "移动网络不存在！请开启WIFI或开启移动网络数据访问功能！", "设置", "取消", 1);
		ChargingHost.click(d, DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertNotNull("设置 opened nothing", settings);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());

		// back key: "确定取消支付？" (type 3); 否 stays, 是 closes with 10001
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d = ChargingHost.dialogWith("确定取消支付？", 1000);
		ChargingHost.click(d, DialogInterface.BUTTON_NEGATIVE);
		// Fails if the dialog is still shown or the activity finishes within 300 ms.
		assertFalse(d.isShowing() || ChargingHost.until(a::isFinishing, 300));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ChargingHost.click(ChargingHost.dialogWith("确定取消支付？", 1000), DialogInterface.BUTTON_POSITIVE);
		closesWith(a, 10001);
		// The first activity is destroyed so that controller can hold the second one.
		ChargingHost.controller.destroy();

		Brasaria_ChargingActivity b = open();
		// Type 5's positive button closes the screen with 10000.
		ChargingHost.click(alert(b, "付费提示！", "支付成功！", "确定", null, 5), DialogInterface.BUTTON_POSITIVE);
		closesWith(b, 10000);
	}

	/**
	 * SDK screens are dialogs, so the latest dialog is the current screen.
	 */
	static Dialog screen() {
		return ShadowDialog.getLatestDialog();
	}

	static View view(Dialog d, String name) {
		// Ids are resolved by name at runtime. isShown also requires every ancestor to be visible.
		View v = d.findViewById(Brasaria_GetResId.GetId(d.getContext(), name, "id"));
		assertNotNull(name + " missing", v);
		assertTrue(name + " not shown", v.isShown());
		return v;
	}

	/** Waits for the screen whose layout holds the view `name`. */
	static Dialog waitScreen(String name) {
		// The id is resolved from the current dialog's context before the wait starts.
		int id = Brasaria_GetResId.GetId(screen().getContext(), name, "id");
		assertTrue("no screen with " + name + ", last dialog " + screen(), ChargingHost.until(
				() -> screen() instanceof Brasaria_ShowDialog && screen().isShowing() && screen().findViewById(id) != null, 20000));
		return screen();
	}

	/** Clicks the list row of charge type `type` and waits for the screen holding `name`. */
	static Dialog row(String type, String name) {
		// Type rows sit at even indexes with one other child between neighbours, so 6 types give
		// 11 children.
		Dialog list = waitScreen("brasaria_list_container");
		Brasaria_ChargType_Item[] types = Brasaria_Resolve_Protocol.mChargType_Item;
		LinearLayout rows = (LinearLayout) view(list, "brasaria_list_container");
		for (int i = 0; i < types.length; i++)
			if (types[i].Get_ChargType_Id().equals(type))
				rows.getChildAt(2 * i).performClick();
		// Runs work posted by the click before the next screen is awaited.
		GameHost.idle();
		return waitScreen(name);
	}

	static void back(Dialog d, String name) {
		view(d, name).performClick();
		GameHost.idle();
	}

	@Test
	public void screensOpen() {
		BillingStandIn.start();
		Brasaria_ChargingActivity a = open();
		Dialog tip = screen();
		view(tip, "brasaria_tip_textView_charging_tip");
		view(tip, "brasaria_tip_button_no");
		// Yes on the tip leads to the type list.
		view(tip, "brasaria_tip_button_yes").performClick();
		GameHost.idle();

		Dialog list = waitScreen("brasaria_list_container");
		assertFalse(tip.isShowing());
		LinearLayout rows = (LinearLayout) view(list, "brasaria_list_container");
		StringBuilder names = new StringBuilder();
		assertEquals(2 * 6 - 1, rows.getChildCount());
		for (int i = 0; i < 6; i++)
			names.append(((TextView) rows.getChildAt(2 * i).findViewById(Brasaria_GetResId.GetId(a, "brasaria_uilist_text_chargname", "id")))
					.getText()).append(' ');
		assertEquals("话费支付 充值卡支付 网银支付 话付宝支付 银行卡语音支付 支付宝支付 ", names.toString());
		assertTrue(((TextView) view(list, "brasaria_textView_list_pb_name")).getText().toString().endsWith("2000金币"));
		assertTrue(((TextView) view(list, "brasaria_textView_list_pb_price")).getText().toString().endsWith("2元"));
		view(list, "list_Gallery_image");
		view(list, "brasaria_list_checkBox");
		view(list, "brasaria_list_button_exit");
		// Reaching the list records exactly one order for this SSID, still unpaid.
		String[][] orders = new Brasaria_DB_SSID().GetSSIDAll(a, "YOUR_GAME_ID");
		assertEquals(1, orders.length);
		assertEquals(Brasaria_Statics.SSID + "|未支付", orders[0][1] + "|" + orders[0][6]);

		Dialog mobile = row("1", "brasaria_textView_mobile_tip");
		assertTrue(((TextView) view(mobile, "brasaria_textView_mobile_tip")).getText().toString().contains("2元购买\"2000金币\""));
		// The protocol offers one mobile item, so the spinner has one entry.
		assertEquals(1, ((Spinner) view(mobile, "spinner_mobile")).getCount());
		view(mobile, "mobile_Gallery_image");
		view(mobile, "brasaria_mobile_button_confirm");
		view(mobile, "brasaria_mobile_button_exit");
		back(mobile, "brasaria_mobile_button_back");

		Dialog card = row("2", "spinner_card");
		// One entry for each of the protocol's three cards.
		assertEquals(3, ((Spinner) view(card, "spinner_card")).getCount());
		view(card, "brasaria_textView_card_tip");
		view(card, "brasaria_card_edittext_cardnumber");
		view(card, "brasaria_card_edittext_cardpassword");
		view(card, "brasaria_card_button_confirm");
		back(card, "brasaria_card_button_back");

		Dialog bank = row("7", "brasaria_charging_bank_edittext_cardid");
		for (String v : new String[] {"brasaria_charging_bank_title", "brasaria_charging_bank_linearlayout_cardtype",
				"brasaria_charging_bank_checkbox1", "brasaria_charging_bank_checkbox2", "brasaria_charging_bank_edittext_username",
				"brasaria_charging_bank_edittext_idnumber", "brasaria_charging_bank_edittext_phone",
				"brasaria_charging_bank_spinner_sheng", "brasaria_charging_bank_spinner_shi", "brasaria_charging_bank_button_confirm"})
			view(bank, v);
		// The province spinner has one entry per element of Brasaria_Statics.yiji.
		assertEquals(Brasaria_Statics.yiji.length, ((Spinner) view(bank, "brasaria_charging_bank_spinner_sheng")).getCount());
		back(bank, "brasaria_charging_bank_button_back");

		Dialog alipay = row("8", "brasaria_charging_webview_alipay");
		WebView web = (WebView) view(alipay, "brasaria_charging_webview_alipay");
		// The Alipay screen loads the protocol's Alipay address as given.
		assertEquals(Brasaria_Resolve_Protocol.mAlipay_Item.Get_ALIPAY_URL(), shadowOf(web).getLastLoadedUrl());
		orders = new Brasaria_DB_SSID().GetSSIDAll(a, "YOUR_GAME_ID");
		// Opening Alipay alone changes the order's result and sets its billing type to 11.
		assertEquals("下单成功|11", orders[0][6] + "|" + orders[0][7]);
	}
}
