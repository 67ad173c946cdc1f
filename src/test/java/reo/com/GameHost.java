package reo.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.BillingStandIn;

/** Runs keepthesheep as the host would: the billing stand-in, wifi, sounds, a surface, and Main's own loop. */
public final class GameHost {
	public static ActivityController<keepthesheep> controller;
	public static keepthesheep game;

	public static keepthesheep start() {
		BillingStandIn.start();
		// a day long: Robolectric doubles a looping player's pending events at each completion
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
		network(ConnectivityManager.TYPE_WIFI, null);
		Main.STATE = Main.s_COVER;
		controller = Robolectric.buildActivity(keepthesheep.class).setup();
		game = controller.get();
		idle();
		holder().fireCreated();
		return game;
	}

	public static void network(int type, String apn) {
		Context ctx = RuntimeEnvironment.getApplication();
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(ni).setExtraInfo(apn);
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
	}

	public static BitmapSurfaceHolder holder() {
		return ((ShadowBitmapSurfaceView) Shadow.extract(game.m)).holder;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the game's thread draw for ms, running the main looper meanwhile. */
	public static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	public static boolean waitFor(int state, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (Main.STATE != state && System.currentTimeMillis() < end)
			run(20);
		return Main.STATE == state;
	}

	/** Waits for Main's loop to draw n more frames. */
	public static void frames(int n) {
		int f = holder().frames + n;
		if (!ChargingHost.until(() -> holder().frames >= f, 20000))
			throw new AssertionError("the game stopped drawing");
	}

	/** A tap at (x, y): down, then up a few frames later, as a finger gives it. */
	public static void tap(float x, float y) {
		while (game.m.TouchDelay > 0)
			run(20);
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(4 * Main.FlashTime);
		touch(MotionEvent.ACTION_UP, x, y);
		run(4 * Main.FlashTime);
	}

	public static void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		game.m.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	public static void end() {
		if (game != null) {
			holder().fireDestroyed();
			run(3 * Main.FlashTime);
			controller.pause().stop().destroy();
			game = null;
		}
		BillingStandIn.stop();
	}
}
