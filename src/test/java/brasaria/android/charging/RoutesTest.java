package brasaria.android.charging;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static reo.com.PurchaseSteps.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import reo.com.ChargingHost;
import reo.com.GameHost;
import reo.com.Main;
import stubs.BillingStandIn;
import tools.android.secret.DK_CreateSecret;

/** The SDK's card, Yilian, Alipay, UMPay and Huafubao routes against the billing stand-in, from the game's call to the result. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
	static final int YES = DialogInterface.BUTTON_POSITIVE;
	Brasaria_ChargingActivity charging;

	@Before
	public void reset() {
		ChargingHost.controller = null;
		Brasaria_Resolve_Protocol.Clean();
		Brasaria_ShowDialog.Clean();
	}

	@After
	public void end() throws Exception {
		// the SDK's threads still waiting (a card poll, the Yilian query) are woken and let end
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (int i = 0; i < 20 && t.isAlive() && t.getThreadGroup() != null
					&& t.getThreadGroup().getName().equals("brasaria_ManagerThread"); i++) {
				t.interrupt();
				t.join(1000);
			}
		reo.com.PurchaseSteps.end();
	}

	// Card: from keepthesheep through the list's card row: a paid card closes with 10000, handed back the game gives 2000 gold
	@Test
	public void cardFromTheGame() throws Exception {
		Activity game = GameHost.start();
		assertTrue("main menu", GameHost.waitFor(Main.s_MAIN_MENU, 60000));
		int gold = gold();
		pay(game, (Brasaria_ChargingResult) game);
		choose("2");
		Spinner cards = (Spinner) view("spinner_card");
		assertEquals("移动充值卡(2元)", cards.getItemAtPosition(0));
		assertEquals("电信充值卡(2元)", cards.getItemAtPosition(2));
		BillingStandIn.paid = true;
		card("1234567890123456", "12345678");
		answer("支付成功！", YES);
		assertEquals(10000, closed());
		ChargingHost.handBack(game);
		assertEquals(gold + 2000, gold());
		assertRow("支付成功", "7");
	}

	// Card rules: empty input; the server's 1001/1002/1004 answers are tips and the user stays to retry; any other answer
	// polls SYNQUERY for 30 s, then "计费失败…" closes with 10001
	@Test
	public void cardAnswersAndPollingLimit() throws Exception {
		BillingStandIn.types = "2";
		pay(host(), null);
		card("", "");
		answer("请输入正确的卡号和密码！", YES);
		card("123", "12345678");
		answer("支付失败，卡号验证错误！", YES);
		card("1234567890", "1");
		answer("支付失败，密码验证错误 ！", YES);
		card("1234567890", "123456");
		answer("支付失败，账号或密码验证失败！(请检查此卡是否已被使用)", YES);
		assertRow("支付失败(验证失败)", "7");
		assertFalse(charging.isFinishing());
		// a price the server can't match: neither paid nor refused (1003)
		Brasaria_Statics.PRICE = DK_CreateSecret.EncryptByDESFromStringKey("3", Brasaria_Statics.SecretKey);
		card("1234567890", "123456");
		GameHost.run(25000);
		assertTrue("still polling after 25 s", progress() != null && progress().isShowing());
		ChargingHost.click(ChargingHost.dialogWith("计费失败，点击确定退出计费界面且稍后可以重试！", 25000), YES);
		assertEquals(10001, closed());
		assertRow("支付失败", "7");
	}

	// Yilian from keepthesheep: the form's checks, the order, the success dialog closes; the query (3 minutes later) reports
	// unpaid through Charging_Result, which keepthesheep records (UpdateYiLianRes) giving nothing; the form is refilled
	@Test
	public void yilianFromTheGame() throws Exception {
		Activity game = GameHost.start();
		assertTrue("main menu", GameHost.waitFor(Main.s_MAIN_MENU, 60000));
		int gold = gold();
		BillingStandIn.types = "7";
		pay(game, (Brasaria_ChargingResult) game);
		assertEquals(View.VISIBLE, view("brasaria_charging_bank_linearlayout_cardtype").getVisibility());
		type("brasaria_charging_bank_edittext_cardid", "6222021234567890123");
		type("brasaria_charging_bank_edittext_username", "张三");
		type("brasaria_charging_bank_edittext_phone", "13800138000");
		type("brasaria_charging_bank_edittext_idnumber", "11010519491231002X");
		click("brasaria_charging_bank_button_confirm");
		answer("请选择银行卡的类型！", YES);
		click("brasaria_charging_bank_checkbox1");
		type("brasaria_charging_bank_edittext_idnumber", "110105194912310021");
		click("brasaria_charging_bank_button_confirm");
		answer("请输入正确的个人信息！", YES);
		type("brasaria_charging_bank_edittext_idnumber", "11010519491231002X");
		type("brasaria_charging_bank_edittext_phone", "12800138000");
		click("brasaria_charging_bank_button_confirm");
		answer("请输入正确的个人信息！", YES);
		type("brasaria_charging_bank_edittext_phone", "13800138000");
		((Spinner) view("brasaria_charging_bank_spinner_sheng")).setSelection(2);
		GameHost.run(200);
		((Spinner) view("brasaria_charging_bank_spinner_shi")).setSelection(1);
		GameHost.run(200);
		click("brasaria_charging_bank_button_confirm");
		answer("下单成功，请继续游戏", YES);
		assertEquals(10002, closed());
		ChargingHost.handBack(game);
		assertRow("下单成功", "10");
		// wake the query from its 3-minute wait
		Thread query = waiting("Query_Yilian_result_1");
		query.interrupt();
		query.join(20000);
		assertRow("支付失败(YILIAN_END)", "10");
		assertEquals(gold, gold());
		pay(game, (Brasaria_ChargingResult) game);
		assertEquals("6222021234567890123", text("brasaria_charging_bank_edittext_cardid"));
		assertEquals("张三", text("brasaria_charging_bank_edittext_username"));
		assertEquals("11010519491231002X", text("brasaria_charging_bank_edittext_idnumber"));
		assertEquals("13800138000", text("brasaria_charging_bank_edittext_phone"));
		assertTrue(((CheckBox) view("brasaria_charging_bank_checkbox1")).isChecked());
		assertEquals("河北", ((Spinner) view("brasaria_charging_bank_spinner_sheng")).getSelectedItem());
		assertEquals("唐山", ((Spinner) view("brasaria_charging_bank_spinner_shi")).getSelectedItem());
	}

	// Alipay: back queries the result (unpaid, several types: back to the list); after a paid page the page's alipay.onClick()
	// queries it and closes with 10000; Alipay the only type: an unpaid query closes with 10001
	@Test
	public void alipay() throws Exception {
		Activity a = host();
		pay(a, null);
		choose("8");
		back();
		view("brasaria_list_container");
		assertRow("支付失败(ALIPAY_END)", "11");
		choose("8");
		WebView web = (WebView) view("brasaria_charging_webview_alipay");
		BillingStandIn.paid = true;
		// the paid page redirects to its isSuccess=1 address, as the stand-in's page does
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl() + "&isSuccess=1");
		Object page = shadowOf(web).getJavascriptInterface("alipay");
		Method onClick = page.getClass().getMethod("onClick");
		// what WebView exposes to the page since API 17 (the manifest targets 34)
		assertTrue("onClick is a @JavascriptInterface", onClick.isAnnotationPresent(JavascriptInterface.class));
		onClick.invoke(page);
		answer("支付成功！", YES);
		assertEquals(10000, closed());
		assertRow("支付成功", "11");
		BillingStandIn.paid = false;
		BillingStandIn.types = "8";
		pay(a, null);
		back();
		assertEquals(10001, closed());
		assertRow("支付失败(ALIPAY_END)", "11");
	}

	// UMPay: token/trade_no from BANK_URL start the UMPay screen (888); its answers go to SYNOK with bs and end in a tip, or
	// (paid) success with 10000
	@Test
	public void onlineBank() throws Exception {
		pay(host(), null);
		String[][] answers = {{"1001", "支付取消！"}, {"1002", "支付失败，请稍后重试！"}, {"0000", "支付异常！"}};
		for (String[] a : answers) {
			shadowOf(charging).receiveResult(umpay(), 88888, new Intent().putExtra("resultCode", a[0]));
			answer(a[1], YES);
		}
		assertRow("支付失败", "8");
		Intent umpay = umpay();
		assertEquals("1", umpay.getStringExtra("payType"));
		assertEquals("T" + Brasaria_Statics.SSID, umpay.getStringExtra("tradeNo"));
		BillingStandIn.paid = true;
		shadowOf(charging).receiveResult(umpay, 88888, new Intent().putExtra("resultCode", "0000"));
		answer("支付成功！", YES);
		assertEquals(10000, closed());
		assertRow("支付成功", "8");
	}

	// Huafubao: merid/goodsid from HUAFUBAO_URL; no plugin: the prompt hands the bundled apk to the package installer; plugin
	// installed: no prompt; the apk can't be written: the failure tip
	@Test
	public void huafubao() throws Exception {
		pay(host(), null);
		choose("6");
		answer("支付需要安装安全支付插件，是否现在安装？", YES);
		Intent install = shadowOf(charging).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertArrayEquals(charging.getAssets().open("huafubao.apk").readAllBytes(), Files.readAllBytes(apk.toPath()));
		while (shadowOf(charging).getNextStartedActivity() != null);
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.umpay.huafubao";
		shadowOf(charging.getPackageManager()).installPackage(plugin);
		choose("6");
		// the progress ends and no prompt follows it
		assertTrue("progress ends", ChargingHost.until(() -> progress() != null && !progress().isShowing(), 15000));
		assertNull(shadowOf(charging).getNextStartedActivity());
		shadowOf(charging.getPackageManager()).removePackage("com.umpay.huafubao");
		assertTrue(apk.delete() && apk.mkdir());
		choose("6");
		answer("安装安全支付插件失败，请检查SD卡是否存在！", YES);
		assertNull(shadowOf(charging).getNextStartedActivity());
	}

	// ---- steps

	/** The game's call into the SDK for 2000 gold as keepthesheep.pay makes it, then the tip's yes. */
	void pay(Activity from, Brasaria_ChargingResult result) {
		sdk(from, "ZQSRBXZ0102").Start_Brasaria_ChargingActivity(result);
		charging = ChargingHost.open(from);
		click("brasaria_tip_button_yes");
	}

	void card(String number, String password) {
		type("brasaria_card_edittext_cardnumber", number);
		type("brasaria_card_edittext_cardpassword", password);
		click("brasaria_card_button_confirm");
	}

	/** The back key on the Alipay screen. */
	void back() {
		view("brasaria_charging_webview_alipay");
		Dialog d = null;
		for (Dialog s : ShadowDialog.getShownDialogs())
			d = s instanceof Brasaria_ShowDialog && s.isShowing() ? s : d;
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameHost.idle();
	}

	/** The list's bank row, then the UMPay screen it starts for request 888. */
	Intent umpay() {
		choose("3");
		assertTrue("UMPay started", ChargingHost.until(() -> shadowOf(charging).peekNextStartedActivityForResult() != null, T));
		ShadowActivity.IntentForResult started = shadowOf(charging).getNextStartedActivityForResult();
		assertEquals(888, started.requestCode);
		assertEquals("com.umpay.action.PAY", started.intent.getAction());
		return started.intent;
	}

	String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	void type(String name, String text) {
		((EditText) view(name)).setText(text);
	}

	ProgressDialog progress() {
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof ProgressDialog ? (ProgressDialog) d : null;
	}

	/** This order's local row comes to payres and billingtype. */
	void assertRow(String payres, String billingtype) {
		String ssid = Brasaria_Statics.SSID;
		String[] want = {payres, billingtype}, row = new String[2];
		ChargingHost.until(() -> {
			for (String[] r : new Brasaria_DB_SSID().GetSSIDAll(charging, PD))
				if (r[1].equals(ssid)) {
					row[0] = r[6];
					row[1] = r[7];
				}
			return Arrays.equals(want, row);
		}, T);
		assertArrayEquals("order " + ssid, want, row);
	}

	/** The SDK's thread sleeping in method. */
	static Thread waiting(String method) {
		long end = System.currentTimeMillis() + T;
		while (System.currentTimeMillis() < end) {
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
				for (StackTraceElement s : e.getValue())
					if (s.getMethodName().equals(method) && e.getKey().getState() == Thread.State.TIMED_WAITING)
						return e.getKey();
			GameHost.run(50);
		}
		throw new AssertionError("no thread waits in " + method);
	}

	static int gold() throws Exception {
		Field f = Main.class.getDeclaredField("GOLD");
		f.setAccessible(true);
		return f.getInt(null);
	}
}
