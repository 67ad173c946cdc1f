/*
 * Drives keepthesheep through GameHost, tapping at the game's own rects and then checking Main's
 * static and instance state. One test covers loading, the main menu entries, the back key, the
 * quit dialog and new game; one covers level select with its pages and paid level; one covers
 * sound options and how progress and settings outlive a restart. reset puts the statics to a known
 * baseline before each test, and end tears the game down after it. The tap helpers wait for drawn
 * frames, so the game has acted before anything is asserted.
 */
package reo.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/** Loading, the main menu, level select, sound options, saves and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	/** Main's Bitmap fields that no code ever assigns. */
	static final List<String> NEVER_LOADED = Arrays.asList("src", "coin_img", "fxzlogo", "mmlogo", "sheep_img",
			"hero_img", "enemy_img", "effect_img");
	/**
	 * The Main of the current start, set by startToMenu and replaced when a test restarts the
	 * game.
	 */
	Main m;

	@Before
	public void reset() {
		// Main's statics outlive a test, so each test starts with both helps on, sound and music
		// on, full volume, no magic, no gold and level 0.
		Main.help0 = Main.help1 = true;
		Main.isBgMusicOpen = Main.isSoundEffectOpen = true;
		Main.musicVol = 1;
		Main.magicLevel = new int[6];
		Main.GOLD = 0;
		Main.level = 0;
	}

	@After
	public void end() {
		GameHost.end();
	}

	void startToMenu() {
		m = GameHost.start().m;
		// Loading may take up to 60 s before the main menu shows.
		assertTrue("main menu not reached", GameHost.waitFor(Main.s_MAIN_MENU, 60000));
	}

	void tap(float x, float y) {
		GameHost.tap(x, y);
		// Two more drawn frames after the tap let the game react before the caller asserts.
		GameHost.frames(2);
	}

	void tapTo(RectF r, int state) {
		tap(r.centerX(), r.centerY());
		// The state can change a few frames after the tap, so this polls for up to 10 s.
		assertTrue("expected state " + state + ", is " + Main.STATE, GameHost.waitFor(state, 10000));
	}

	void back(int state) {
		// Only a key-down event goes to the activity; no key-up follows.
		GameHost.game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("back: expected state " + state + ", is " + Main.STATE, GameHost.waitFor(state, 10000));
	}

	/** The OK button of help (and of the first-play help), as drawHelp builds it. */
	static RectF helpOk() {
		// A box 100*scale wide, centred, running from 400*scale down to the bottom: with scale 1
		// and Width 800 it spans x 350 to 450.
		return new RectF(Main.Width / 2 - Main.scale * 50, 400 * Main.scale, Main.Width / 2 + Main.scale * 50, Main.Height);
	}

	static AlertDialog newDialog(AlertDialog before) {
		// Waiting for a dialog other than before keeps the last, already dismissed dialog from
		// being taken; with null, any shown dialog will do.
		assertTrue("no dialog shown", ChargingHost.until(() -> ChargingHost.dialog() != null
				&& ChargingHost.dialog() != before && ChargingHost.dialog().isShowing(), 10000));
		return ChargingHost.dialog();
	}

	static String message(AlertDialog d) {
		// String.valueOf turns a missing message into "null" instead of throwing.
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** The raw resource a SoundPool id was loaded from (0 if none). */
	static int soundRes(int id) throws Exception {
		// Robolectric keeps the id-to-resource map in a private field, so it is read by
		// reflection.
		Field f = ShadowSoundPool.class.getDeclaredField("idToRes");
		f.setAccessible(true);
		// SparseIntArray.get gives 0 for an id that was never loaded.
		return ((SparseIntArray) f.get(Shadow.extract(Main.soundEffect.sp))).get(id);
	}

	static void checkAnimation(String name, Animation a) throws Exception {
		assertNotNull(name, a);
		// acts is private to Animation.
		Field acts = Animation.class.getDeclaredField("acts");
		acts.setAccessible(true);
		assertTrue(name + " has no modules", a.modNum > 0);
		assertTrue(name + " has no actions", ((short[][]) acts.get(a)).length > 0);
		// Every module needs its own image, so the image count must equal modNum.
		assertEquals(a.modNum, a.use_img.length);
		for (Bitmap b : a.use_img)
			assertNotNull(name + " module image", b);
	}

	/** Loading fills everything, then the main menu with its music; each menu entry and its way back. */
	@Test
	public void loadingThenMainMenuEntriesAndBackKeys() throws Exception {
		for (Field f : Main.class.getDeclaredFields()) // what an earlier test loaded must be loaded again
			if (Modifier.isStatic(f.getModifiers()) && (f.getType() == Bitmap.class || f.getType() == Animation.class
					|| f.getType() == MySound_bg.class || f.getType() == MySound_effect.class)) {
				f.setAccessible(true);
				// Clearing only the static fields of these four types forces startToMenu to load
				// them again.
				f.set(null, null);
			}
		// The array fields are outside the loop above: enemy_anm is cleared and effect_anm gets
		// four empty slots, which loading must fill.
		Main.enemy_anm = null;
		Main.effect_anm = new Animation[4];
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output is captured so that any "ERR:" line printed while loading shows up in
		// the check below; it is restored in the finally block even if the start fails.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			startToMenu();
		} finally {
			System.setOut(out);
		}
		assertFalse("loadi returned null: " + log, log.toString("UTF-8").contains("ERR:"));
		assertNotNull("the loading screen was not drawn", m.loadSpr);
		// f.get(m) reads both static and instance fields, since the instance is ignored for
		// statics.
		for (Field f : Main.class.getDeclaredFields()) {
			if (NEVER_LOADED.contains(f.getName()))
				continue;
			f.setAccessible(true);
			Object v = f.get(m);
			if (f.getType() == Bitmap.class)
				assertNotNull(f.getName(), v);
			else if (f.getType() == Bitmap[].class)
				for (Bitmap b : (Bitmap[]) v)
					assertNotNull(f.getName(), b);
			else if (f.getType() == Animation.class)
				checkAnimation(f.getName(), (Animation) v);
			else if (f.getType() == Animation[].class)
				for (Animation a : (Animation[]) v)
					checkAnimation(f.getName(), a);
		}
		// The sound id groups are merged into one list; bloodSound and coinSound are single ids,
		// so they are wrapped in an array.
		List<int[]> groups = new ArrayList<>(Arrays.asList(Main.enemySound));
		groups.addAll(Arrays.asList(Main.stoneSound, Main.sheepSound, Main.magicSound, Main.menuSound,
				new int[] { Main.bloodSound, Main.coinSound }));
		// An id with no resource yields 0, and getResourceEntryName then throws instead of
		// returning a name.
		for (int[] g : groups)
			for (int id : g)
				assertTrue("sound " + id + " has no raw resource", GameHost.game.getResources()
						.getResourceEntryName(soundRes(id)).startsWith("sound_"));
		for (MySound_bg s : new MySound_bg[] { Main.bgsound_main_menu, Main.bgsound_magic_menu, Main.bgsound_battle })
			assertNotNull("background music not loaded", s.mp);
		// The current music must be the main menu's own object, not just a playing one.
		assertTrue("main menu music not playing", Main.bgSound == Main.bgsound_main_menu && Main.bgSound.isPlay());

		// start and back; the back key on level select
		tapTo(m.mainMenuRect[0], Main.s_SEL_LEVEL);
		// The first level-select menu button leads back to the main menu.
		tapTo(m.selLevelMenuRect[0], Main.s_MAIN_MENU);
		tapTo(m.mainMenuRect[0], Main.s_SEL_LEVEL);
		back(Main.s_MAIN_MENU);
		// help: its OK, and the back key
		tapTo(m.mainMenuRect[2], Main.s_HELP);
		tapTo(helpOk(), Main.s_MAIN_MENU);
		tapTo(m.mainMenuRect[2], Main.s_HELP);
		back(Main.s_MAIN_MENU);
		// about: its OK, and the back key
		tapTo(m.mainMenuRect[5], Main.s_ABOUT);
		// About's OK is tapped at a point rather than a rect, so the state is awaited separately.
		tap(Main.Width / 2, 400 * Main.scale);
		assertTrue(GameHost.waitFor(Main.s_MAIN_MENU, 10000));
		tapTo(m.mainMenuRect[5], Main.s_ABOUT);
		back(Main.s_MAIN_MENU);
		// sound options; the back key returns and saves
		tapTo(m.mainMenuRect[3], Main.s_SOUND_OPTION);
		back(Main.s_MAIN_MENU);
		// Leaving sound options writes the "save" file into the app's files directory.
		assertTrue("back from sound options did not save", GameHost.game.getFileStreamPath("save").exists());

		// quit: the back key asks; 否 stays
		back(Main.s_MAIN_MENU);
		// On the main menu the back key keeps the state and only opens the dialog, so no state
		// change is awaited.
		AlertDialog ask = newDialog(null);
		assertEquals("确定退出游戏吗？", message(ask));
		ChargingHost.click(ask, DialogInterface.BUTTON_NEGATIVE);
		// A few frames let the dismissal take effect before the checks.
		GameHost.frames(3);
		assertFalse(ask.isShowing());
		assertEquals(Main.s_MAIN_MENU, Main.STATE);
		// the quit button asks; 是 exits with 0 (caught by a security manager set only around the click)
		tap(m.mainMenuRect[4].centerX(), m.mainMenuRect[4].centerY());
		// Passing the old dialog makes sure the new one is awaited.
		AlertDialog quit = newDialog(ask);
		assertEquals("确定退出游戏吗？", message(quit));
		// A one-element array lets the anonymous manager record the status.
		int[] exit = { -1 };
		SecurityManager sm = new SecurityManager() {
			// Allowing every permission also lets setSecurityManager(null) below pass.
			@Override public void checkPermission(Permission p) {}
			@Override public void checkPermission(Permission p, Object context) {}
			@Override public void checkExit(int status) {
				exit[0] = status;
				// Turning exit into an exception keeps the test JVM alive.
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(sm);
		try {
			// The click may end in the SecurityException thrown by checkExit.
			ChargingHost.click(quit, DialogInterface.BUTTON_POSITIVE);
		} catch (SecurityException e) {
			// System.exit was called
		} finally {
			System.setSecurityManager(null);
		}
		// The status stays -1 if exit was never called.
		assertEquals("是 did not exit with 0", 0, exit[0]);

		// new game: the back key does nothing there; cancel keeps progress; confirm clears it and plays level 1
		m.levelUnlock[3] = true;
		// Seeded progress shows that cancel keeps it and confirm clears it.
		m.levelStar[0] = 2;
		Main.magicLevel[2] = 3;
		Main.level = 5;
		tapTo(m.mainMenuRect[1], Main.s_ASK_NEWGAME);
		GameHost.game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameHost.frames(3);
		assertEquals(Main.s_ASK_NEWGAME, Main.STATE);
		// Cancel sits near the bottom right; confirm, below, sits near the bottom left.
		tap(Main.Width - 50 * Main.scale, Main.Height - 40 * Main.scale);
		assertTrue(GameHost.waitFor(Main.s_MAIN_MENU, 10000));
		assertTrue(m.levelUnlock[3]);
		assertEquals(3, Main.magicLevel[2]);
		tapTo(m.mainMenuRect[1], Main.s_ASK_NEWGAME);
		tap(50 * Main.scale, Main.Height - 40 * Main.scale);
		assertTrue(GameHost.waitFor(Main.s_INGAME, 10000));
		assertEquals(0, Main.level);
		boolean[] unlocked = new boolean[30];
		unlocked[0] = true;
		// After confirming, only the first of 30 levels is unlocked.
		assertArrayEquals(unlocked, m.levelUnlock);
		assertArrayEquals(new int[30], m.levelStar);
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0 }, Main.magicLevel);
		assertTrue("level 1 starts with its help", Main.help0);
		assertEquals(5, Main.sheep.size());
	}

	/** Level select pages, locked and unlocked levels, the paid level 11, learn magic, play. */
	@Test
	public void levelSelect() throws Exception {
		startToMenu();
		// Thirteen levels unlocked, so index 12 is the last one.
		for (int i = 0; i <= 12; i++)
			m.levelUnlock[i] = true;
		tapTo(m.mainMenuRect[0], Main.s_SEL_LEVEL);
		// Pages hold ten levels each: index = 10 * page + icon, so index 12 is on page 1 at icon
		// 2, and icon 0 there is index 10.
		assertEquals("the last unlocked level is selected", 12, m.selLevel);
		assertEquals(1, m.selLevelPage);
		RectF[] menu = m.selLevelMenuRect, icon = m.selLevelIconRect;

		// level 11 unpaid: selecting it is fine, playing it asks to unlock (by its icon and by the play button)
		tap(icon[0].centerX(), icon[0].centerY());
		assertEquals(10, m.selLevel);
		// A second tap on the selected icon plays it; index 10 is unpaid while pay[0] is false, so
		// a dialog appears instead.
		tap(icon[0].centerX(), icon[0].centerY());
		AlertDialog ask = newDialog(null);
		assertTrue(message(ask), message(ask).contains("激活全部关卡"));
		assertEquals(Main.s_SEL_LEVEL, Main.STATE);
		ChargingHost.click(ask, DialogInterface.BUTTON_NEGATIVE);
		tap(menu[1].centerX(), menu[1].centerY());
		AlertDialog ask2 = newDialog(ask);
		assertTrue(message(ask2), message(ask2).contains("激活全部关卡"));
		ChargingHost.click(ask2, DialogInterface.BUTTON_NEGATIVE);
		GameHost.frames(3);
		assertEquals(Main.s_SEL_LEVEL, Main.STATE);
		// Declining both dialogs leaves the purchase flag unset.
		assertFalse(m.pay[0]);

		// learn magic and back (the back key saves)
		tapTo(menu[2], Main.s_LEARN_MAGIC);
		back(Main.s_SEL_LEVEL);
		// Backing out of learn magic writes "savePay".
		assertTrue(GameHost.game.getFileStreamPath("savePay").exists());

		// three pages; a locked level does nothing
		tap(menu[3].centerX(), menu[3].centerY());
		assertEquals(2, m.selLevelPage);
		tap(menu[3].centerX(), menu[3].centerY());
		// Next page stops at page 2.
		assertEquals("there are three pages", 2, m.selLevelPage);
		tap(icon[5].centerX(), icon[5].centerY()); // level 26, locked
		assertEquals(10, m.selLevel);
		assertEquals(Main.s_SEL_LEVEL, Main.STATE);
		// Previous page goes 2 to 1 to 0 and then stays at 0.
		for (int page : new int[] { 1, 0, 0 }) {
			tap(menu[4].centerX(), menu[4].centerY());
			assertEquals(page, m.selLevelPage);
		}
		// level 1 (same place as the selected level 11, one page up): a first tap selects it, a second plays it
		tap(icon[0].centerX(), icon[0].centerY());
		assertEquals(0, m.selLevel);
		assertEquals(Main.s_SEL_LEVEL, Main.STATE);
		// The latest dialog is still the one from before, so none was opened.
		assertTrue("no unlock dialog for level 1", ChargingHost.dialog() == ask2);
		tapTo(icon[0], Main.s_INGAME);
		assertEquals(0, Main.level);
		// The back key during play opens the system menu.
		back(Main.s_SYSTEM_MENU);
	}

	/** Sound options (slider, music, effects, OK saves); progress and settings survive a restart. */
	@Test
	public void soundOptionsAndProgressSurviveRestart() throws Exception {
		startToMenu();
		tapTo(m.mainMenuRect[3], Main.s_SOUND_OPTION);
		RectF[] r = m.soundOptionRect;
		// The slider knob image is w wide and centred on the slider rect, so left is where the
		// volume scale starts.
		float w = m.vol2_img.getWidth(), left = r[0].centerX() - w / 2, y = r[0].centerY();
		ShadowSoundPool pool = Shadow.extract(Main.soundEffect.sp);
		// Clearing the played list here means only the slider's sounds count below.
		pool.clearPlayed();
		while (m.TouchDelay > 0)
			GameHost.run(20);
		// Pairs of x and expected volume: with w 200, x = left + 50 is a quarter of the way, so
		// 0.25. The ends use the rect edges inset by 2.
		float[][] drag = { { r[0].left + 2, 0 }, { left + w / 4, 0.25f }, { r[0].right - 2, 1 }, { left + w * 3 / 4, 0.75f } };
		for (int i = 0; i < drag.length; i++) {
			// The first point puts the finger down and the rest move it, so the volume follows the
			// finger before it lifts.
			GameHost.touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, drag[i][0], y);
			GameHost.frames(2);
			assertEquals("volume at x=" + drag[i][0], drag[i][1], Main.musicVol, 0.02f);
			assertEquals("music volume", drag[i][1], shadowOf(Main.bgSound.mp).getLeftVolume(), 0.02f);
		}
		GameHost.touch(MotionEvent.ACTION_UP, drag[3][0], y);
		GameHost.frames(2);
		// The click sound is checked once the finger lifts at 0.75.
		assertTrue("effects on: the slider clicks", pool.wasResourcePlayed(soundRes(Main.menuSound[0])));

		tap(r[2].centerX(), r[2].centerY());
		assertFalse(Main.isBgMusicOpen);
		assertFalse(Main.bgsound_main_menu.isPlay());
		tap(r[1].centerX(), r[1].centerY());
		assertTrue(Main.isBgMusicOpen);
		assertTrue(Main.bgsound_main_menu.isPlay());
		// The taps leave music off and then effects off.
		tap(r[2].centerX(), r[2].centerY());
		tap(r[4].centerX(), r[4].centerY());
		assertFalse(Main.isSoundEffectOpen);
		tap(r[3].centerX(), r[3].centerY());
		assertTrue(Main.isSoundEffectOpen);
		tap(r[4].centerX(), r[4].centerY());
		// Clearing again limits the next check to OK's own sound.
		pool.clearPlayed();
		tapTo(r[5], Main.s_MAIN_MENU);
		assertFalse("effects off: OK plays nothing", pool.wasResourcePlayed(soundRes(Main.menuSound[4])));

		// progress: gold, a purchase, a magic level, then level 1 won through the game's own win
		Main.GOLD = 1234;
		m.pay[0] = true;
		Main.magicLevel[2] = 3;
		tapTo(m.mainMenuRect[0], Main.s_SEL_LEVEL);
		tapTo(m.selLevelIconRect[0], Main.s_INGAME);
		// Level 1's whole enemy count is marked as already used before play starts.
		m.enemyCount = Data.enemy[0].length; // every enemy of level 1 came and went
		// Tapping the help's OK starts play.
		tap(helpOk().centerX(), helpOk().centerY());
		assertTrue("level 1 not won", GameHost.waitFor(Main.s_WIN, 20000));
		assertEquals(3, m.starNum);
		// The first Main is kept to show that the restart builds a new one.
		Main first = m;
		GameHost.end();

		// Resetting the statics first means the values checked below must come from the saved
		// files.
		reset();
		startToMenu();
		assertNotSame(first, m);
		assertEquals(0.75f, Main.musicVol, 0.02f);
		assertFalse(Main.isBgMusicOpen);
		assertFalse("music off is kept", Main.bgsound_main_menu.isPlay());
		assertFalse(Main.isSoundEffectOpen);
		assertFalse("help was seen", Main.help0);
		assertEquals(1234, Main.GOLD);
		assertTrue(m.pay[0]);
		assertEquals(3, Main.magicLevel[2]);
		assertEquals(3, m.levelStar[0]);
		assertTrue(m.levelUnlock[1]);
		assertFalse(m.levelUnlock[2]);
		tapTo(m.mainMenuRect[0], Main.s_SEL_LEVEL);
		// The highest unlocked level, index 1, is selected on entry.
		assertEquals("level 2 is unlocked and selected", 1, m.selLevel);
	}
}
