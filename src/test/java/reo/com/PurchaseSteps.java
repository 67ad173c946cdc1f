package reo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import brasaria.android.charging.Brasaria_ChargType_Item;
import brasaria.android.charging.Brasaria_ChargingActivity;
import brasaria.android.charging.Brasaria_Resolve_Protocol;
import brasaria.android.charging.Brasaria_StartChargingActivity;
import stubs.BillingStandIn;

/** Purchase steps shared by the purchase tests: an SDK order from a host activity, its screens, SMS answers, the close. */
public final class PurchaseSteps {
	public static final String PD = "YOUR_GAME_ID";
	public static final long T = 15000;

	/** A plain host activity with the stand-in running and wifi active. */
	public static Activity host() {
		BillingStandIn.start();
		GameHost.network(ConnectivityManager.TYPE_WIFI, null);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The SDK's public entry for `pbid`, as keepthesheep.pay builds it. */
	public static Brasaria_StartChargingActivity sdk(Activity a, String pbid) {
		return new Brasaria_StartChargingActivity(a, a, PD, pbid, null, pbid, String.valueOf(System.currentTimeMillis()), "user", "1");
	}

	/** Start_Brasaria_ChargingActivity from `a`, then the charging activity it started. */
	public static Brasaria_ChargingActivity open(Activity a, String pbid) {
		sdk(a, pbid).Start_Brasaria_ChargingActivity((type, state, pb, ssid, pd) -> {});
		return ChargingHost.open(a);
	}

	static int id(String name) {
		Context c = RuntimeEnvironment.getApplication();
		return c.getResources().getIdentifier(name, "id", c.getPackageName());
	}

	/** The shown SDK screen holding the view `name`, or null. */
	public static Dialog shown(String name) {
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--)
			if (ds.get(i).isShowing() && ds.get(i).findViewById(id(name)) != null)
				return ds.get(i);
		return null;
	}

	public static boolean until(BooleanSupplier done, long ms) {
		return ChargingHost.until(done, ms);
	}

	/** Waits for the shown screen holding the view `name`. */
	public static Dialog screen(String name) {
		if (!until(() -> shown(name) != null, T))
			fail("no screen with " + name + ", last dialog: " + ShadowDialog.getLatestDialog());
		return shown(name);
	}

	public static View view(String name) {
		return screen(name).findViewById(id(name));
	}

	public static void click(String name) {
		view(name).performClick();
		GameHost.idle();
	}

	/** Clicks the list row of charge type `type` (CHARG_TYPE id). */
	public static void choose(String type) {
		LinearLayout rows = (LinearLayout) view("brasaria_list_container");
		Brasaria_ChargType_Item[] types = Brasaria_Resolve_Protocol.mChargType_Item;
		for (int i = 0; i < types.length; i++)
			if (types[i].Get_ChargType_Id().equals(type)) {
				rows.getChildAt(2 * i).performClick();
				GameHost.idle();
				return;
			}
		fail("no list row for type " + type);
	}

	/** Answers each SMS the SDK sends, in turn, with the radio's result codes given (Activity.RESULT_OK = sent); returns "number text" of each. */
	public static List<String> sms(int... codes) throws Exception {
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		List<String> sent = new ArrayList<>();
		for (int i = 0; i < codes.length; i++) {
			if (!until(() -> radio.getLastSentTextMessageParams() != null, T))
				fail("SMS " + (i + 1) + " of " + codes.length + " was never sent");
			ShadowSmsManager.TextSmsParams p = radio.getLastSentTextMessageParams();
			radio.clearLastSentTextMessageParams();
			sent.add(p.getDestinationAddress() + " " + p.getText());
			p.getSentIntent().send(RuntimeEnvironment.getApplication(), codes[i], null);
			GameHost.idle();
		}
		return sent;
	}

	/** Clicks `which` on the shown alert whose message holds `text`. */
	public static void answer(String text, int which) {
		BooleanSupplier shown = () -> ChargingHost.dialog() != null && ChargingHost.dialog().isShowing() && message().contains(text);
		if (!until(shown, T))
			fail("no dialog with \"" + text + "\", last: " + (ChargingHost.dialog() == null ? null : message()));
		ChargingHost.click(ChargingHost.dialog(), which);
	}

	static String message() {
		return String.valueOf(shadowOf(ChargingHost.dialog()).getMessage());
	}

	/** Cancels from the current screen: 确定取消支付？ → 是. */
	public static void cancel(String exitButton) {
		click(exitButton);
		answer("确定取消支付？", DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits for the charging activity to finish, checks it, destroys it as the system does and returns charging_res. */
	public static int closed() {
		Brasaria_ChargingActivity a = ChargingHost.controller.get();
		assertTrue("the charging activity did not finish", until(a::isFinishing, T));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ChargingHost.controller.pause().stop().destroy();
		return shadowOf(a).getResultIntent().getIntExtra("charging_res", 0);
	}

	/** Ends a purchase test: destroys a charging activity left open, ends the game and stops the stand-in. */
	public static void end() throws Exception {
		ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (p != null) { // an SMS left unanswered: the radio fails it, so the SDK's sender stops waiting
			p.getSentIntent().send(RuntimeEnvironment.getApplication(), SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
			GameHost.idle();
		}
		if (ChargingHost.controller != null && !ChargingHost.controller.get().isDestroyed())
			ChargingHost.controller.destroy();
		ChargingHost.controller = null;
		GameHost.end();
	}
}
