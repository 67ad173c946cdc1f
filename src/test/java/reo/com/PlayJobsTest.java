package reo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Play, the pause menu, learn magic: keepthesheep on Main's own thread, touched at the game's own rects. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
	static final long FT = Main.FlashTime;

	@After
	public void end() {
		Main.ENEMY_UPDATE_TIME = 5000;
		GameHost.end();
	}

	/** The start to the main menu, with the statics these jobs read set afresh. */
	static Main start() {
		GameHost.start();
		to(Main.s_MAIN_MENU);
		Main.GOLD = 0;
		Main.magicLevel = new int[] { 1, 2, 2, 2, 2, 0 };
		Main.help0 = false;
		Main.isBgMusicOpen = Main.isSoundEffectOpen = true;
		Main.rdm = new Random(7);
		return GameHost.game.m;
	}

	/** Main menu → level select → play. */
	static void play(Main m) {
		tapIn(m.mainMenuRect[0]);
		to(Main.s_SEL_LEVEL);
		tapIn(m.selLevelMenuRect[1]);
		to(Main.s_INGAME);
	}

	static void to(int state) {
		assertTrue("expected state " + state + ", at " + Main.STATE, GameHost.waitFor(state, 60000));
	}

	static void tapIn(RectF r) {
		tap(r.centerX(), r.centerY());
	}

	/** A finger down at (x, y), then up two frames later. */
	static void tap(float x, float y) {
		drag(x, y, x, y);
	}

	/** Runs r while Main's loop holds still (Main.pause stops its drawing). */
	static void onGame(Runnable r) {
		Main.pause = true;
		int f = -1;
		for (int i = 0; i < 20 && f != GameHost.holder().frames; i++) {
			f = GameHost.holder().frames;
			GameHost.run(5 * FT);
		}
		try {
			r.run();
		} finally {
			Main.pause = false;
		}
	}

	/** A finger put down at (x1, y1), moved to (x2, y2) and lifted, a few frames apart. */
	static void drag(float x1, float y1, float x2, float y2) {
		assertTrue(ChargingHost.until(() -> GameHost.game.m.TouchDelay == 0, 20000));
		GameHost.touch(MotionEvent.ACTION_DOWN, x1, y1);
		GameHost.frames(2);
		GameHost.touch(MotionEvent.ACTION_MOVE, x2, y2);
		GameHost.frames(2);
		GameHost.touch(MotionEvent.ACTION_UP, x2, y2);
		GameHost.frames(2);
	}

	static Bar bar(int kind, float x) {
		for (Object o : Main.bar.toArray())
			if (((Bar) o).kind == kind && ((Bar) o).x1 == x)
				return (Bar) o;
		return null;
	}

	static int[] lives(Object[] flock) {
		int[] l = new int[flock.length];
		for (int i = 0; i < l.length; i++)
			l[i] = ((Sheep) flock[i]).life;
		return l;
	}

	static void cooling(Main m, int i) {
		long t = m.magicColdTime[i];
		assertTrue("magic " + i + " cooldown " + t, t > 0 && t <= Data.magicColdTime[i]);
	}

	static void backKey() {
		GameHost.game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static DataInputStream saved(String file) throws Exception {
		return new DataInputStream(RuntimeEnvironment.getApplication().openFileInput(file));
	}

	@Test
	public void playLevelOneToWin() throws Exception {
		Main m = start();
		Main.help0 = true;
		play(m);
		assertEquals(0, Main.level);
		tap(Main.Width / 2, 440 * Main.scale); // the first play shows the help; its OK
		assertFalse(Main.help0);

		// enemies come in Data.enemy's order, walk in and throw stones
		assertTrue("no enemy came", ChargingHost.until(() -> Main.enemy.size() > 0, 15000));
		Enemy e = (Enemy) Main.enemy.get(0);
		assertEquals(Data.enemy[0][0], e.kind);
		assertEquals(1, m.enemyCount);
		Main.ENEMY_UPDATE_TIME = Long.MAX_VALUE; // no more till the win below
		assertTrue("the enemy threw no stone", ChargingHost.until(() -> Main.stone.size() > 0, 40000));

		// freeze, then its cooldown: a second touch casts nothing
		tapIn(m.magicIconRect[3]);
		assertTrue(e.frozenTime > 0);
		cooling(m, 3);
		long cold = m.magicColdTime[3];
		tapIn(m.magicIconRect[3]);
		assertTrue(m.magicColdTime[3] < cold);

		// a bar dragged under it: a stone falling on the bar bounces up into it and kills it (40 against 40)
		float len = Main.bar_img.getHeight(), x = e.body.centerX() - len / 2, y = e.body.bottom - 20 * Main.scale;
		drag(x, y, x + len, y);
		Bar b = bar(0, x);
		assertNotNull("no bar", b);
		assertEquals(90, b.degree, 1);
		Stone s = new Stone(x + len / 2, b.py[0] - 50 * Main.scale, 180, 2);
		onGame(() -> Main.stone.add(s));
		assertTrue("no bounce", ChargingHost.until(() -> s.canHitEnemy, 10000));
		assertTrue("the stone missed", ChargingHost.until(() -> e.action == e.DEAD, 10000));

		// its coins fall and a touch takes them into GOLD
		Coin[] c = new Coin[1];
		assertTrue("no coin on the ground", ChargingHost.until(() -> {
			for (Object o : Main.coin.toArray())
				if (((Coin) o).onGround)
					c[0] = (Coin) o;
			return c[0] != null;
		}, 15000));
		Object[] coins = Main.coin.toArray();
		tap(c[0].x, c[0].y - 8 * Main.scale);
		int taken = 0;
		for (Object o : coins)
			if (((Coin) o).isTouched)
				taken++;
		assertTrue(taken > 0);
		assertTrue(ChargingHost.until(() -> c[0].isDead, 15000));
		GameHost.frames(3);
		assertEquals(2 * taken, Main.GOLD);

		// the next one; bolts kill it once it stands (50 against 40)
		Main.ENEMY_UPDATE_TIME = 0;
		assertTrue("no second enemy", ChargingHost.until(() -> m.enemyCount == 2, 20000));
		Main.ENEMY_UPDATE_TIME = Long.MAX_VALUE;
		Enemy e2 = null;
		for (Object o : Main.enemy.toArray())
			if (o != e)
				e2 = (Enemy) o;
		assertEquals(Data.enemy[0][1], e2.kind);
		Enemy next = e2;
		assertTrue(ChargingHost.until(() -> next.canAtk, 20000));
		tapIn(m.magicIconRect[2]);
		cooling(m, 2);
		assertTrue("the bolts missed", ChargingHost.until(() -> next.action == next.DEAD, 15000));

		// a stone hurts a sheep by 40; heal (level 1) gives each sheep back 20
		Object[] flock = Main.sheep.toArray();
		int[] life = lives(flock), hit = { -1 };
		Sheep sh = (Sheep) flock[0];
		onGame(() -> Main.stone.add(new Stone(sh.x, sh.y - 45 * Main.scale, 180, 1)));
		assertTrue("no sheep was hit", ChargingHost.until(() -> {
			int[] now = lives(flock);
			for (int i = 0; i < now.length; i++)
				if (now[i] == life[i] - 40)
					hit[0] = i;
			return hit[0] >= 0;
		}, 10000));
		tapIn(m.magicIconRect[0]);
		assertEquals(life[hit[0]] - 20, ((Sheep) flock[hit[0]]).life);
		cooling(m, 0);

		// the two special bars: the icon marks the next bar, the drag lays it
		tapIn(m.magicIconRect[1]);
		assertEquals(1, m.nextBar);
		cooling(m, 1);
		x = 400 * Main.scale;
		drag(x, 150 * Main.scale, x + len, 150 * Main.scale);
		assertNotNull(bar(1, x));
		assertEquals(0, m.nextBar);
		tapIn(m.magicIconRect[1]);
		assertEquals(0, m.nextBar);
		tapIn(m.magicIconRect[4]);
		assertEquals(2, m.nextBar);
		cooling(m, 4);
		drag(x, 100 * Main.scale, x + len, 100 * Main.scale);
		assertNotNull(bar(2, x));

		// battle buttons: music and effects on/off
		tapIn(m.battleMenuRect[1]);
		assertFalse(Main.isBgMusicOpen);
		assertFalse(Main.bgsound_battle.isPlay());
		tapIn(m.battleMenuRect[1]);
		assertTrue(Main.isBgMusicOpen);
		assertTrue(Main.bgsound_battle.isPlay());
		tapIn(m.battleMenuRect[2]);
		assertFalse(Main.isSoundEffectOpen);
		tapIn(m.battleMenuRect[2]);
		assertTrue(Main.isSoundEffectOpen);

		// the rest of Data.enemy[0] comes and falls: won, stars, level 2 unlocked, saved
		Main.ENEMY_UPDATE_TIME = 0;
		long end = System.currentTimeMillis() + 60000;
		while (!m.isWin && System.currentTimeMillis() < end) {
			onGame(() -> {
				for (Object o : Main.enemy)
					((Enemy) o).getDamage(1000);
			});
			GameHost.frames(5);
		}
		to(Main.s_WIN);
		assertEquals(Data.enemy[0].length, m.enemyCount);
		int n = Main.sheep.size();
		assertEquals(n == 5 ? 3 : n >= 3 ? 2 : 1, m.starNum);
		assertEquals(m.starNum, m.levelStar[0]);
		assertTrue(m.levelUnlock[1]);
		DataInputStream in = saved("save");
		in.skipBytes(4 + 4 + 6 * 4);
		assertTrue(in.readBoolean());
		assertEquals(m.starNum, in.readInt());
		assertTrue(in.readBoolean());
		assertEquals(Main.GOLD, saved("savePay").readInt());
		tapIn(m.winRect[0]);
		to(Main.s_SEL_LEVEL);
	}

	static void allSheepDie() {
		onGame(() -> {
			for (Object o : Main.sheep)
				((Sheep) o).getDamage(100);
		});
		to(Main.s_LOSE);
	}

	@Test
	public void levelLostRetryAndMainMenu() {
		Main m = start();
		m.levelUnlock[1] = true;
		Main.magicLevel[1] = 0;
		play(m);
		assertEquals(1, Main.level);
		// a magic not learnt does not cast
		tapIn(m.magicIconRect[1]);
		assertEquals(0, m.nextBar);
		assertEquals(0, m.magicColdTime[1]);

		allSheepDie();
		assertFalse(m.levelUnlock[2]);
		assertEquals(0, m.levelStar[1]);
		// retry: back to the level select on the lost level, and play starts it afresh
		tapIn(m.loseRect[0]);
		to(Main.s_SEL_LEVEL);
		assertEquals(1, m.selLevel);
		tapIn(m.selLevelMenuRect[1]);
		to(Main.s_INGAME);
		assertEquals(1, Main.level);
		assertEquals(5, Main.sheep.size());
		assertFalse(m.isLose);
		allSheepDie();
		tapIn(m.loseRect[1]);
		to(Main.s_MAIN_MENU);
	}

	@Test
	public void pauseMenu() {
		Main m = start();
		play(m);
		backKey();
		to(Main.s_SYSTEM_MENU);
		tapIn(m.systemMenuRect[0]);
		to(Main.s_INGAME);
		tapIn(m.battleMenuRect[0]);
		to(Main.s_SYSTEM_MENU);
		tapIn(m.systemMenuRect[1]);
		to(Main.s_SOUND_OPTION);
		tapIn(m.soundOptionRect[5]);
		to(Main.s_SYSTEM_MENU);
		tapIn(m.systemMenuRect[2]);
		to(Main.s_HELP);
		tap(Main.Width / 2, 440 * Main.scale);
		to(Main.s_SYSTEM_MENU);
		tapIn(m.systemMenuRect[0]);
		to(Main.s_INGAME);

		// the activity paused in play: drawing stops, music off; resumed: the pause menu over the same level
		Object sheep = Main.sheep.get(0);
		GameHost.controller.pause();
		assertEquals(Main.s_PAUSE, Main.STATE);
		assertFalse(Main.isBgMusicOpen);
		GameHost.run(5 * FT);
		int f = GameHost.holder().frames;
		GameHost.run(5 * FT);
		assertEquals(f, GameHost.holder().frames);
		GameHost.controller.resume();
		to(Main.s_SYSTEM_MENU);
		assertTrue(Main.isBgMusicOpen);
		tapIn(m.systemMenuRect[0]);
		to(Main.s_INGAME);
		assertSame(sheep, Main.sheep.get(0));

		backKey();
		to(Main.s_SYSTEM_MENU);
		tapIn(m.systemMenuRect[3]);
		to(Main.s_MAIN_MENU);
		// stopped and restarted on a menu: back where it was
		GameHost.controller.pause().stop();
		assertEquals(Main.s_PAUSE, Main.STATE);
		GameHost.controller.restart().resume();
		assertEquals(Main.s_MAIN_MENU, Main.STATE);
		GameHost.run(5 * FT);
		assertEquals(Main.s_MAIN_MENU, Main.STATE);
		// the surface destroyed and made again at once: the old thread has ended before the new one starts
		Thread old = m.th;
		GameHost.holder().fireDestroyed();
		assertFalse("two threads would draw the game", old.isAlive());
		GameHost.holder().fireCreated();
		GameHost.frames(3);
		assertEquals(Main.s_MAIN_MENU, Main.STATE);
	}

	/** The learn-magic row's upgrade button, off the icon part of the row. */
	static void upgrade(Main m, int i) {
		tap((m.learnMagicIconRect1[i].right + m.learnMagicIconRect2[i].right) / 2,
				m.learnMagicIconRect2[i].centerY());
	}

	@Test
	public void learnMagic() {
		Main m = start();
		Main.magicLevel = new int[] { 1, 0, 0, 0, 0, 0 };
		int gold = Data.learnMagicNeed[0][1] + Data.learnMagicNeed[0][2] + Data.learnMagicNeed[0][3] + 50;
		Main.GOLD = gold;
		tapIn(m.mainMenuRect[0]);
		to(Main.s_SEL_LEVEL);
		tapIn(m.selLevelMenuRect[2]);
		to(Main.s_LEARN_MAGIC);
		assertEquals(0, m.learnMagicSel);

		// magic 0 up to the top level, each step costing Data.learnMagicNeed
		for (int lv = 1; lv < 4; lv++) {
			upgrade(m, 0);
			gold -= Data.learnMagicNeed[0][lv];
			assertEquals(lv + 1, Main.magicLevel[0]);
			assertEquals(gold, Main.GOLD);
		}
		upgrade(m, 0); // no level 5
		assertEquals(4, Main.magicLevel[0]);
		assertEquals(50, Main.GOLD);
		upgrade(m, 2); // not the selected row
		assertEquals(0, Main.magicLevel[2]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// select magic 1: 100 needed, 50 held → the buy-gold dialog; cancelled, nothing changes
		RectF icon = m.learnMagicIconRect1[1];
		tap((icon.left + m.learnMagicIconRect2[1].left) / 2, icon.centerY());
		assertEquals(1, m.learnMagicSel);
		upgrade(m, 1);
		assertTrue(ChargingHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertTrue(String.valueOf(shadowOf(d).getMessage()).contains("金币不足"));
		assertEquals("2元2000金币", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("4元5000金币", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameHost.idle();
		assertFalse(d.isShowing());
		assertNull(shadowOf(GameHost.game).getNextStartedActivityForResult());
		assertEquals(0, Main.magicLevel[1]);
		assertEquals(50, Main.GOLD);

		// the on-screen back saves the upgrades and the gold left, as the back key does
		tapIn(m.learnMagicMenuRect[0]);
		to(Main.s_SEL_LEVEL);
		Main.magicLevel[0] = 0;
		Main.GOLD = 0;
		m.load();
		m.loadPay();
		assertEquals(4, Main.magicLevel[0]);
		assertEquals(50, Main.GOLD);
	}
}
