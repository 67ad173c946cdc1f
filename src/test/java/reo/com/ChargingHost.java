package reo.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import brasaria.android.charging.Brasaria_ChargingActivity;

/** The host's part for the charging screen: the activity started for 334455, its result, the SMS and dialogs. */
public final class ChargingHost {
	public static ActivityController<Brasaria_ChargingActivity> controller;

	/** Builds Brasaria_ChargingActivity from the intent that `from` started for request 334455. */
	public static Brasaria_ChargingActivity open(Activity from) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		if (started == null || started.requestCode != 334455)
			throw new AssertionError("no charging activity was started for 334455");
		controller = Robolectric.buildActivity(Brasaria_ChargingActivity.class, started.intent).setup();
		return controller.get();
	}

	/** Hands the finished charging activity's result back to `from` (onActivityResult 334455). */
	public static void handBack(Activity from) {
		ShadowActivity charging = shadowOf(controller.get());
		if (!controller.get().isFinishing())
			throw new AssertionError("the charging activity has not finished");
		shadowOf(from).receiveResult(new Intent(from, Brasaria_ChargingActivity.class),
				charging.getResultCode(), charging.getResultIntent());
		GameHost.idle();
	}

	/** Runs the main looper until done says so, or ms pass. */
	public static boolean until(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			GameHost.run(20);
		return done.getAsBoolean();
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a shown dialog whose message holds text. */
	public static AlertDialog dialogWith(String text, long ms) {
		until(() -> dialog() != null && dialog().isShowing()
				&& String.valueOf(shadowOf(dialog()).getMessage()).contains(text), ms);
		AlertDialog d = dialog();
		if (d == null || !String.valueOf(shadowOf(d).getMessage()).contains(text))
			throw new AssertionError("no dialog with \"" + text + "\", last: " + (d == null ? null : shadowOf(d).getMessage()));
		return d;
	}

	public static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		GameHost.idle();
	}

	/** Answers the last SMS's sent-intent as the radio would. */
	public static void answerSms(int resultCode) throws Exception {
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(RuntimeEnvironment.getApplication(), resultCode, null);
		GameHost.idle();
	}
}
