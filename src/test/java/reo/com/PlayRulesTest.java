package reo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules under play: stones against bars, sheep and enemies; magic; coins; win, lose and stars. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
	Canvas c;

	static Animation anim(String name) {
		Animation a = new Animation();
		a.read2(name, Main.ct);
		return a;
	}

	/** Main's statics as the loading screen sets them, on an 800x480 screen, without the game's thread. */
	@Before
	public void setUp() {
		Main.ct = RuntimeEnvironment.getApplication();
		Main.Width = 800;
		Main.Height = 480;
		Main.scale = 1;
		Main.groundY = Main.Height - 93;
		Main.herox = 100;
		Main.heroy = Main.groundY;
		Main.paint = new Paint();
		Main.isSoundEffectOpen = false;
		Main.rdm = new Random(5);
		Main.magicLevel = new int[6];
		Main.GOLD = 0;
		Main.stone_img = Main.loadi("stone_img");
		Main.bar_img = Main.loadi("bar_img");
		Main.pao_img1 = Main.loadi("pao_img1");
		Main.pao_img2 = Main.loadi("pao_img2");
		Main.pao_img3 = Main.loadi("pao_img3");
		Main.sheep_anm = anim("sheep");
		Main.sheep2_anm = anim("sheep2");
		Main.enemy_anm = new Animation[7];
		for (int i = 0; i < 7; i++)
			Main.enemy_anm[i] = anim("enemy" + i);
		for (Vector v : new Vector[] { Main.stone, Main.sheep, Main.enemy, Main.bar, Main.coin, Main.magic, Main.effect })
			v.clear();
		c = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
	}

	/** Draws (and so moves) the stone until it is gone or n frames have passed. */
	Stone fall(Stone s, int n) {
		for (int i = 0; i < n && !s.isDead; i++)
			s.draw(c);
		return s;
	}

	@Test
	public void stonesAgainstBarsSheepAndEnemies() {
		// a plain bar sends a stone back, mirrored about its line, at 0.8 of the speed
		Bar slope = new Bar(300, 250, 45, 0);
		Main.bar.add(slope);
		Stone s = new Stone(342, 150, 180, 10);
		float v = 0;
		for (int i = 0; i < 10 && !s.canHitEnemy; i++) {
			v = -s.speedy + 20 * Main.FlashTime / 1000f;
			s.draw(c);
		}
		assertTrue("no bounce", s.canHitEnemy);
		assertEquals(-90, s.degree, 0.01);
		assertEquals(0.8 * v, s.speed, 0.01);
		assertTrue(s.speedx < 0);

		// a kind 1 bar breaks it there; a kind 2 bar makes it float up
		Main.bar.clear();
		Main.bar.add(new Bar(300, 250, 90, 1));
		s = fall(new Stone(360, 200, 180, 2), 30);
		assertTrue(s.isDead);
		assertTrue(s.y < 270);
		Main.bar.clear();
		Main.bar.add(new Bar(300, 250, 90, 2));
		s = fall(new Stone(360, 200, 180, 2), 10);
		assertTrue(s.isFly);
		float y = s.y;
		fall(s, 10);
		assertTrue(s.y < y);

		// not bounced, a stone passes enemies and hurts the first sheep it meets by 40
		Main.bar.clear();
		Enemy e = new Enemy(0, 360, 300, 0);
		e.body.set(345, 240, 375, 290);
		Main.enemy.add(e);
		Sheep sh = new Sheep(360, 0);
		sh.body.set(330, Main.groundY - 50, 390, Main.groundY);
		Main.sheep.add(sh);
		s = fall(new Stone(360, 200, 180, 2), 30);
		assertTrue(s.isDead);
		assertTrue(s.y < Main.groundY);
		assertEquals(40, e.life);
		assertEquals(60, sh.life);
		assertEquals(1, sh.hitCount);

		// the dead drop coins, one a frame: 5, or 20 from kinds 3 and 6
		e.getDamage(Data.enemyLife[0]);
		assertEquals(e.DEAD, e.action);
		for (int i = 0; i < 30; i++)
			e.draw(c);
		assertEquals(5, Main.coin.size());
		Enemy boss = new Enemy(6, 200, 290, 1);
		boss.getDamage(Data.enemyLife[6]);
		for (int i = 0; i < 30; i++)
			boss.draw(c);
		assertEquals(25, Main.coin.size());
		// an enemy on guard takes no harm
		Enemy guard = new Enemy(2, 600, 290, 2);
		guard.isDefence = true;
		guard.getDamage(40);
		assertEquals(Data.enemyLife[2], guard.life);
	}

	@Test
	public void magicAndCoins() {
		// heal: 20 a level, never past full life
		Sheep a = new Sheep(300, 0), b = new Sheep(400, 0);
		a.life = 50;
		b.life = 90;
		Main.sheep.add(a);
		Main.sheep.add(b);
		new Magic(0, 2).logic();
		assertEquals(90, a.life);
		assertEquals(100, b.life);

		// freeze: (level + 1) s on every enemy but kinds 3 and 6 and the dying; a hit thaws
		Enemy walker = new Enemy(0, 200, 290, 0), archer = new Enemy(3, 600, 290, 1), dying = new Enemy(1, 300, 192, 2);
		dying.getDamage(Data.enemyLife[1]);
		Main.enemy.add(walker);
		Main.enemy.add(archer);
		Main.enemy.add(dying);
		new Magic(2, 3).logic();
		assertEquals(4000, walker.frozenTime);
		assertEquals(0, archer.frozenTime);
		assertEquals(0, dying.frozenTime);
		walker.getDamage(10);
		assertEquals(0, walker.frozenTime);

		// bolts: one per level, every third frame
		Main.effect.clear();
		Magic bolts = new Magic(1, 3);
		int frames = 0;
		while (!bolts.isDead && frames < 20) {
			bolts.logic();
			frames++;
		}
		assertEquals(7, frames);
		assertEquals(3, Main.effect.size());

		// a coin lies 5 s on the ground, then is gone without gold; a touched one adds 2
		Coin left = new Coin(400, 380, 0, 0);
		for (int i = 0; i < 100 && !left.isDead; i++)
			left.move();
		assertTrue(left.onGround);
		assertTrue(left.isDead);
		assertEquals(0, Main.GOLD);
		Coin taken = new Coin(400, 380, 0, 0);
		taken.move();
		taken.move();
		taken.touched();
		for (int i = 0; i < 20 && !taken.isDead; i++)
			taken.move();
		assertEquals(2, Main.GOLD);
		// magic 5 collects grounded coins by itself
		Main.magicLevel[5] = 1;
		Coin auto = new Coin(400, 380, 0, 0);
		for (int i = 0; i < 20 && !auto.isDead; i++)
			auto.move();
		assertTrue(auto.isTouched);
		assertEquals(4, Main.GOLD);
	}

	@Test
	public void oneShotAnimationsEnd() {
		// an attack plays once, then the enemy stands through its cooldown
		Enemy e = new Enemy(0, 360, 290, 0);
		e.atkColdTime = 0;
		int i = 0;
		while (e.action != e.ATTACK && i++ < 50)
			e.draw(c);
		assertEquals(e.ATTACK, e.action);
		while (e.action == e.ATTACK && i++ < 200)
			e.draw(c);
		assertEquals(e.STAND, e.action);
		assertTrue(e.atkColdTime > 0);
		// an effect is gone once its animation has played
		Main.effect_anm[0] = anim("effect0");
		Effect splash = new Effect(300, 300, 0);
		for (int k = 0; k < 100 && !splash.isDead; k++)
			splash.draw(c);
		assertTrue(splash.isDead);
	}

	@Test
	public void outlinedText() {
		// an opaque border colour outlines the text in that colour
		List<String> drawn = new ArrayList<>();
		Canvas rec = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add((int) x + "," + (int) y + " " + Integer.toHexString(paint.getColor()));
			}
		};
		TextUtil.width = 800;
		TextUtil.height = 480;
		Paint p = new Paint();
		p.setColor(Color.BLUE);
		TextUtil.renderText(rec, p, "Keep the sheep", 300, 100, Color.WHITE, Color.BLACK, 20);
		assertEquals(List.of("301,100 ff000000", "299,100 ff000000", "300,101 ff000000", "300,99 ff000000",
				"300,100 ffffffff"), drawn);
	}

	@Test
	public void musicPlaysAgainAfterStop() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
		MySound_bg bg = new MySound_bg(Main.ct, R.raw.bgsound_main_menu);
		((ShadowMediaPlayer) Shadow.extract(bg.mp)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device
		bg.play(true);
		bg.stop();
		assertFalse(bg.isPlay());
		bg.play(true);
		assertTrue("stopped music does not start again", bg.isPlay());
		bg.release();
	}

	static void flock(int n, int kind, int hits) {
		Main.sheep.clear();
		for (int i = 0; i < n; i++) {
			Sheep s = new Sheep(100 * i, kind);
			s.hitCount = i == 0 ? hits : 0;
			Main.sheep.add(s);
		}
	}

	@Test
	public void winLoseStarsAndUnlock() {
		Main m = new Main(Main.ct);
		// guard levels: won when Data.enemy's last one has come and gone; stars by sheep left
		Main.level = 2;
		flock(5, 0, 0);
		m.enemyCount = Data.enemy[2].length - 1;
		m.logic();
		assertFalse(m.isWin);
		m.enemyCount++;
		m.logic();
		assertTrue(m.isWin && m.towin);
		assertEquals(3, m.starNum);
		assertEquals(3, m.levelStar[2]);
		assertTrue(m.levelUnlock[3]);
		assertFalse(m.levelUnlock[4]);
		int[][] starsBySheep = { { 4, 2 }, { 3, 2 }, { 2, 1 }, { 1, 1 } };
		for (int[] t : starsBySheep) {
			m.isWin = false;
			flock(t[0], 0, 0);
			m.win();
			assertEquals(t[1], m.starNum);
		}
		assertEquals(3, m.levelStar[2]); // the best result stays
		m.lose(); // after a win, no loss
		assertFalse(m.isLose);

		// no sheep left: lost, and a win after that counts for nothing
		m.isWin = false;
		Main.sheep.clear();
		m.enemyCount = 0;
		m.logic();
		assertTrue(m.isLose && m.tolose);
		Main.level = 3;
		m.win();
		assertFalse(m.isWin);
		assertFalse(m.levelUnlock[4]);

		// escort levels: won once every sheep is past the right edge; stars by hits taken
		m.isLose = false;
		Main.level = 5; // the first escort level
		flock(2, 1, 0);
		for (Object o : Main.sheep)
			((Sheep) o).body.set(Main.Width, 0, Main.Width + 60, 10);
		((Sheep) Main.sheep.get(1)).body.offsetTo(Main.Width - 61, 0);
		m.logic();
		assertFalse(m.isWin);
		((Sheep) Main.sheep.get(1)).body.offsetTo(Main.Width, 0);
		m.logic();
		assertTrue(m.isWin);
		assertEquals(3, m.starNum);
		int[][] starsByHits = { { 3, 3 }, { 4, 2 }, { 9, 2 }, { 10, 1 } };
		for (int[] t : starsByHits) {
			m.isWin = false;
			flock(2, 1, t[0]);
			m.win();
			assertEquals(t[1], m.starNum);
		}

		// the last level has none after it to unlock
		m.isWin = false;
		Main.level = m.levelUnlock.length - 1;
		m.win();
		assertTrue(m.isWin);
	}
}
