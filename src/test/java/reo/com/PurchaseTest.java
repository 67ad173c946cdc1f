package reo.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reo.com.PurchaseSteps.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.DataInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import brasaria.android.charging.Brasaria_ChargingActivity;
import brasaria.android.charging.Brasaria_Resolve_Protocol;
import brasaria.android.charging.Brasaria_StartChargingActivity;
import brasaria.android.charging.Brasaria_Statics;
import stubs.BillingStandIn;
import tools.android.gallery3d.DK_Gallery3D;

/** Buying from the game, and the SDK's public calls and phone-bill route. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Short names for the charging activity's result code and an alert's positive button.
	 */
	static final int OK = Activity.RESULT_OK, YES = DialogInterface.BUTTON_POSITIVE;

	@After
	public void end() throws Exception {
		PurchaseSteps.end();
	}

	/**
	 * Gold and magic levels are static, so they are reset before each start. Waits up to 60 s,
	 * longer than T, because the game has to load before it shows the main menu.
	 */
	static keepthesheep game() {
		Main.GOLD = 0;
		Main.magicLevel = new int[6];
		keepthesheep g = GameHost.start();
		assertTrue("no main menu", GameHost.waitFor(Main.s_MAIN_MENU, 60000));
		return g;
	}

	/**
	 * Taps the centre of a menu rectangle, then waits up to T (15000 ms) for Main.STATE to reach
	 * the given screen.
	 */
	static void tap(RectF r, int state) {
		GameHost.tap(r.centerX(), r.centerY());
		assertTrue("screen " + state + " not reached, at " + Main.STATE, GameHost.waitFor(state, T));
	}

	// the order's row as Query_SSID_INFO gives it
	static String[] row(Activity a, String ssid) {
		// Query_SSID_INFO needs no product, so a null pbid is enough here. Column 1 of each row is
		// the order's SSID; the test fails if no row matches.
		for (String[] r : sdk(a, null).Query_SSID_INFO())
			if (r[1].equals(ssid))
				return r;
		throw new AssertionError("order " + ssid + " not in Query_SSID_INFO");
	}

	/** The game's buy buttons through the SDK; the item comes only with a paid (10000) result. */
	@Test
	public void gameBuysThroughTheSdk() throws Exception {
		keepthesheep game = game();
		// Marks index 10 unlocked, so the final tap can start level 10 once pay[0] is set.
		game.m.levelUnlock[10] = true;
		tap(game.m.mainMenuRect[0], Main.s_SEL_LEVEL);
		tap(game.m.selLevelMenuRect[2], Main.s_LEARN_MAGIC);

		// pay(1) the whole way: tip, order, list, phone bill by SMS, 支付成功, 10000, gold given and saved
		tap(game.m.learnMagicIconRect2[0], Main.s_LEARN_MAGIC);
		// Gold is 0, so the magic can't be bought and the shortfall alert appears; YES goes on to
		// the SDK.
		answer("金币不足", YES);
		// The game must be put in the background before the SDK screens are driven, as on a
		// device.
		cover(game);
		click("brasaria_tip_button_yes");
		choose("1");
		String ssid = Brasaria_Statics.SSID;
		click("brasaria_mobile_button_confirm");
		// The phone-bill route sends two SMS here, and both are reported sent.
		sms(OK, OK);
		answer("支付成功", YES);
		assertEquals(10000, closed());
		// No gold yet: the reward comes only when the game gets its activity result back.
		assertEquals(0, Main.GOLD);
		uncover(game);
		assertEquals(2000, Main.GOLD);
		// savePay holds the gold as an int followed by three booleans; only the second is set
		// after this purchase.
		try (DataInputStream in = new DataInputStream(game.openFileInput("savePay"))) {
			assertEquals(2000, in.readInt());
			assertArrayEquals(new boolean[] {false, true, false}, new boolean[] {in.readBoolean(), in.readBoolean(), in.readBoolean()});
		}
		assertEquals("0", BillingStandIn.orders.get(ssid).get("synok"));
		String[] r = row(game, ssid);
		// Columns 4 to 7 of the stored row: the product, the charge type, the status text and one
		// more field.
		assertEquals("ZQSRBXZ0102|2|支付成功|1", r[4] + "|" + r[5] + "|" + r[6] + "|" + r[7]);

		// pay(2): 5000 gold for ZQSRBXZ0103
		Main.GOLD = 0; // spent
		tap(game.m.learnMagicIconRect2[0], Main.s_LEARN_MAGIC);
		// NEUTRAL picks the other offer. The SDK screens are skipped and the result is handed
		// straight back.
		answer("金币不足", DialogInterface.BUTTON_NEUTRAL);
		result(game, started(game, "ZQSRBXZ0103"), 10000);
		assertEquals(5000, Main.GOLD);

		// pay(0): level 11; cancelled in the SDK (10001) nothing, paid (10000) it unlocks and plays
		tap(game.m.learnMagicMenuRect[0], Main.s_SEL_LEVEL);
		tap(game.m.selLevelMenuRect[1], Main.s_SEL_LEVEL);
		answer("4元激活全部关卡", YES);
		// The started charging activity's intent names the product being bought.
		Intent unlock = cover(game).getIntent();
		assertEquals("ZQSRBXZ0101", unlock.getStringExtra("pbid"));
		click("brasaria_tip_button_no");
		assertEquals(10001, closed());
		uncover(game);
		// A 10001 (cancelled) result leaves the flag unset. A 10000 result for the same intent
		// sets it.
		assertFalse(game.m.pay[0]);
		result(game, unlock, 10000);
		assertTrue(game.m.pay[0]);
		tap(game.m.selLevelMenuRect[1], Main.s_INGAME);
		assertEquals(10, Main.level);
	}

	// the charging screen opens over the game: the game goes to the background and its surface is destroyed
	static Brasaria_ChargingActivity cover(keepthesheep game) {
		// Follows the lifecycle order of an activity covering another: pause, start the new one,
		// stop, lose the surface. Destroying the surface must also end the game thread.
		GameHost.controller.pause();
		Brasaria_ChargingActivity c = ChargingHost.open(game);
		GameHost.controller.stop();
		GameHost.holder().fireDestroyed();
		assertFalse("the game thread still runs", game.m.th.isAlive());
		return c;
	}

	// the charging screen has finished: the game comes back, gets its result, and a new surface
	static void uncover(keepthesheep game) {
		// The result is handed back before resume, as Android delivers onActivityResult before
		// onResume. The new surface comes last.
		GameHost.controller.restart();
		ChargingHost.handBack(game);
		GameHost.controller.resume();
		GameHost.holder().fireCreated();
	}

	// the intent the game started for 334455, for pbid
	static Intent started(keepthesheep game, String pbid) {
		// 334455 is the request code the game uses to start the charging activity.
		ShadowActivity.IntentForResult i = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(334455, i.requestCode);
		assertEquals(pbid, i.intent.getStringExtra("pbid"));
		return i.intent;
	}

	// the charging screen's result for it, handed back
	static void result(keepthesheep game, Intent started, int res) {
		// Builds the result the charging activity would return: RESULT_OK with charging_res and
		// the same pbid. idle lets the game handle it.
		shadowOf(game).receiveResult(started, OK, new Intent().putExtra("charging_res", res).putExtra("pbid", started.getStringExtra("pbid")));
		GameHost.idle();
	}

	/** The back key on the tip asks "确定取消支付？": 否 stays, 是 closes with 10001. */
	@Test
	public void tipBackKeyAsksFirst() {
		open(host(), "ZQSRBXZ0102");
		Dialog tip = screen("brasaria_tip_button_yes");
		// One ACTION_DOWN back key, sent to the tip dialog itself.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tip.dispatchKeyEvent(back);
		answer("确定取消支付？", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(tip.isShowing());
		assertFalse(ChargingHost.controller.get().isFinishing());
		tip.dispatchKeyEvent(back);
		answer("确定取消支付？", YES);
		assertEquals(10001, closed());
	}

	/** The order fetched, its gallery images, stored (Query_SSID_INFO); "remember" sends the next order straight to that type. */
	@Test
	public void listRemembersTheChoice() {
		BillingStandIn.types = "1,2";
		Activity a = host();
		open(a, "ZQSRBXZ0103");
		click("brasaria_tip_button_yes");
		assertEquals(2, ((DK_Gallery3D) view("list_Gallery_image")).getAdapter().getCount());
		String[] r = row(a, Brasaria_Statics.SSID);
		assertEquals(PD + "|ZQSRBXZ0103|4|未支付|1", r[2] + "|" + r[4] + "|" + r[5] + "|" + r[6] + "|" + r[8]);
		((CheckBox) view("brasaria_list_checkBox")).setChecked(true);
		choose("2");
		assertEquals("2", Brasaria_Statics.Read_User_Chargtype(a));
		cancel("brasaria_card_button_exit");
		assertEquals(10001, closed());

		open(a, "ZQSRBXZ0103");
		click("brasaria_tip_button_yes");
		// The next order skips the list and opens the card screen directly. Only one type is
		// offered, and no back button leads to a list.
		screen("spinner_card");
		assertEquals(1, Brasaria_Resolve_Protocol.mChargType_Item.length);
		assertFalse(view("brasaria_card_button_back").isShown());
	}

	/** An unknown product and an unreachable billing server → "获取协议失败" (10001); no network → the network dialog, 设置 opens settings. */
	@Test
	public void orderFailures() {
		Activity a = host();
		open(a, "ZQSRBXZ0199");
		click("brasaria_tip_button_yes");
		answer("获取协议失败", YES);
		assertEquals(10001, closed());

		Context app = a.getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, and both mobile and wifi report DISCONNECTED.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					true, NetworkInfo.State.DISCONNECTED));
		Brasaria_ChargingActivity c = open(a, "ZQSRBXZ0102");
		click("brasaria_tip_button_yes");
		answer("移动网络不存在", YES);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(c).getNextStartedActivity().getAction());
		// This route is closed by hand, without checking a result.
		c.finish();
		ChargingHost.controller.pause().stop().destroy();

		GameHost.network(ConnectivityManager.TYPE_WIFI, null);
		int port = BillingStandIn.port;
		BillingStandIn.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			open(a, "ZQSRBXZ0102");
			click("brasaria_tip_button_yes");
			answer("获取协议失败", YES);
			assertEquals(10001, closed());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** An SMS that fails to send → the SMS_SEND_FAIL tip; a retry sends only the unsent rest, then 支付成功 (10000). */
	@Test
	public void failedSmsTipThenOnlyTheRestIsSent() throws Exception {
		// With one charge type, confirm is clicked straight after the tip, with no list choice.
		BillingStandIn.types = "1";
		Activity a = host();
		open(a, "ZQSRBXZ0102");
		click("brasaria_tip_button_yes");
		click("brasaria_mobile_button_confirm");
		String ssid = Brasaria_Statics.SSID;
		// Both SMS go to 10660000 with the text "product#SSID".
		String msg = "10660000 ZQSRBXZ0102#" + ssid;
		// The first SMS fails and the second is sent; the SDK then shows the unsent tip.
		assertEquals(List.of(msg, msg), sms(SmsManager.RESULT_ERROR_GENERIC_FAILURE, OK));
		answer("有短信未发送成功", YES);
		assertEquals("0", BillingStandIn.orders.get(ssid).get("synok"));
		assertEquals("未支付", row(a, ssid)[6]);
		click("brasaria_mobile_button_confirm");
		// The retry sends one SMS, not two.
		assertEquals(List.of(msg), sms(OK));
		answer("支付成功", YES);
		assertEquals(10000, closed());
		assertEquals("支付成功", row(a, ssid)[6]);
	}

	/** WAP billing through the CMWAP gateway: unpaid → SYNERR gives new codes (TRY_AGAIN), paid → the confirm link is followed. */
	@Test
	public void wapBillingThroughTheGateway() throws Exception {
		BillingStandIn.types = "1";
		Activity a = host();
		// A mobile network with APN cmwap makes the SDK go through the WAP gateway.
		GameHost.network(ConnectivityManager.TYPE_MOBILE, "cmwap");
		open(a, "ZQSRBXZ0102");
		click("brasaria_tip_button_yes");
		Spinner options = (Spinner) view("spinner_mobile"); // waits for the order
		Map<String, String> o = BillingStandIn.orders.get(Brasaria_Statics.SSID);
		assertEquals("the order did not come through the WAP gateway", "true", o.get("wap"));
		assertEquals(Brasaria_Resolve_Protocol.mMobile_Item.length, options.getCount());
		assertTrue(((TextView) view("brasaria_textView_mobile_tip")).getText().toString().contains("短信+WAP计费代码"));
		click("brasaria_mobile_button_confirm");
		sms(OK, OK);
		answer("已经成功获取新的计费代码", YES);
		assertEquals("1", o.get("synerr"));
		assertEquals("W1", Brasaria_Resolve_Protocol.mMobile_Item[0].PAY_Item[0].Get_PAY_BILLING_ID());
		BillingStandIn.paid = true;
		click("brasaria_mobile_button_confirm");
		sms(OK, OK);
		answer("支付成功", YES);
		assertEquals(10000, closed());
		assertEquals("WAP billing was not confirmed", "1", o.get("synok"));
	}

	/**
	 * Creates an order, cancels at the list and returns its SSID, so there are stored rows to work
	 * on.
	 */
	static String order(Activity a, String pb) {
		open(a, pb);
		click("brasaria_tip_button_yes");
		screen("brasaria_list_container");
		String ssid = Brasaria_Statics.SSID;
		cancel("brasaria_list_button_exit");
		assertEquals(10001, closed());
		return ssid;
	}

	/**
	 * GetReplenishments answers through a callback, so a latch waits up to T for it.
	 */
	static String[][] replenish(Brasaria_StartChargingActivity s) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AtomicReference<String[][]> got = new AtomicReference<>();
		s.GetReplenishments(info -> {
			got.set(info);
			done.countDown();
		});
		assertTrue("ReplenishmentsInfo never called", done.await(T, TimeUnit.MILLISECONDS));
		return got.get();
	}

	/** UpdateYiLianRes records results; GetReplenishments re-queries "支付失败" orders, reports and syncs the paid ones. */
	@Test
	public void replenishmentsRequeryFailedOrders() throws Exception {
		Activity a = host();
		String s1 = order(a, "ZQSRBXZ0101"), s2 = order(a, "ZQSRBXZ0103");
		Brasaria_StartChargingActivity sdk = sdk(a, "ZQSRBXZ0101");
		assertEquals(2, sdk.Query_SSID_INFO().length);
		Brasaria_StartChargingActivity.UpdateYiLianRes(a, s1, "10002", PD);
		Brasaria_StartChargingActivity.UpdateYiLianRes(a, s2, "10001", PD);
		// 10002 marks the order failed with a count of 10; 10001 marks it ended, and later queries
		// pass it over.
		assertEquals("支付失败|10", row(a, s1)[6] + "|" + row(a, s1)[7]);
		assertEquals("支付失败(YILIAN_END)", row(a, s2)[6]);

		assertNull(replenish(sdk));
		// One re-query of an unpaid order brings nothing back and lowers its count to 9.
		assertEquals("支付失败(Query End)|9", row(a, s1)[6] + "|" + row(a, s1)[7]);

		Brasaria_StartChargingActivity.UpdateYiLianRes(a, s2, "10002", PD);
		BillingStandIn.paid = true;
		String[][] got = replenish(sdk);
		assertEquals(1, got.length);
		assertArrayEquals(new String[] {s2, "ZQSRBXZ0103", "4", "1"}, got[0]);
		assertEquals("支付成功", row(a, s2)[6]);
		assertEquals("支付失败(Query End)", row(a, s1)[6]);
		assertEquals("9", BillingStandIn.orders.get(s2).get("synok"));
		assertNull(BillingStandIn.orders.get(s1).get("synok"));
		assertNull(replenish(sdk));
		// an order queried again and still unpaid: nothing to hand on, not the last run's orders
		BillingStandIn.paid = false;
		Brasaria_StartChargingActivity.UpdateYiLianRes(a, order(a, "ZQSRBXZ0102"), "10002", PD);
		assertNull("the last run's orders were handed on again", replenish(sdk));
	}
}
