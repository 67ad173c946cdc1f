/*
 * Runs a sheep-defense game on a SurfaceView. A drawing thread started in surfaceCreated calls
 * draw roughly every FlashTime milliseconds; draw locks the canvas and dispatches on the static
 * STATE to one screen method. Touch callbacks only record flags and coordinates, and each screen
 * method consumes them through isTouch, isTouchDown and isPointUp, so input is acted on inside the
 * frame loop. Much state is static and shared with the entity classes: the stone, sheep, enemy,
 * bar, coin, magic and effect vectors, the canvas, scale and the tai platform table. Resources
 * load one step per frame in res while STATE is s_COVER, and progress and purchases persist in two
 * private files.
 */
package reo.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * SurfaceHolder.Callback starts and stops the drawing thread with the surface, and Runnable
 * supplies that thread's loop in run.
 */
public class Main extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	
	private static final int ASK_QUIT = 0;
	private static final int ASK_PAY = 1;
	private static final int ASK_LEVEL_UNLOCK = 2;
	/**
	 * The drawing thread does not show dialogs itself; askQuit and askPay post one of the three
	 * message codes here. A no-argument Handler binds to the looper of the thread that constructs
	 * Main, and each case builds an AlertDialog on keepthesheep.app.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) { // 处理消息
			switch (msg.what) {
			case ASK_QUIT:
				new AlertDialog.Builder(keepthesheep.app)
						.setTitle("退出游戏")
						.setMessage("确定退出游戏吗？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										// Confirming ends the whole process at once through
										// System.exit.
										System.exit(0);
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {

									}
								}).show();
				break;
			// Each of the two purchase buttons passes an index into the item arrays in pay; index
			// 1 and 2 correspond to the ids for which giveUser adds 2000 or 5000 gold.
			case ASK_PAY:
				new AlertDialog.Builder(keepthesheep.app)
						.setMessage("金币不足，您可以通过购买来获得更多金币。强大的魔法让您轻松度过难关！")
						.setPositiveButton("2元2000金币",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										pay(1);
									}
								})
						.setNeutralButton("4元5000金币",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										pay(2);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										
									}
								}).show();
				break;
			// Index 0 names the unlock item; giveUser sets pay[0] for it, and drawSelLevel checks
			// that flag before starting level index 10.
			case ASK_LEVEL_UNLOCK:
				new AlertDialog.Builder(keepthesheep.app)
				.setMessage("对抗兽人，拯救小羊！4元激活全部关卡 更多精彩尽在兽人别嚣张")
				.setPositiveButton("4元激活",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int whichButton) {
								pay(0);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int whichButton) {
								
							}
						}).show();
	break;
			}
		}

	};
	/**
	 * Screen states held in STATE; ingame switches on them once per frame, and any value without a
	 * case there leaves only the black clear from draw.
	 */
	public static final int s_INGAME = 0;
	public static final int s_MAIN_MENU = 1;
	public static final int s_SEL_LEVEL = 2;
	public static final int s_SEL_WEAPON = 3;
	public static final int s_START_ANM = 4;
	public static final int s_COVER = 5;
	public static final int s_SOUND_OPTION = 6;
	public static final int s_HELP = 7;
	public static final int s_ABOUT = 8;
	public static final int s_ASK_QUIT = 9;
	public static final int s_SYSTEM_MENU = 10;
	public static final int s_ASK_MAIN_MENU = 11;
	public static final int s_SHOW_SCORE = 12;
	public static final int s_LEARN_MAGIC = 13;
	public static final int s_WIN = 14;
	public static final int s_LOSE = 15;
	public static final int s_ASK_NEWGAME = 16;
	public static final int s_PAUSE = 17;
	/**
	 * Stars earned on the last win, 1 to 3, set in win and drawn by drawWin.
	 */
	int starNum;
	/**
	 * Latch so the press sound plays once per press instead of every frame the finger stays down;
	 * each menu clears it on release.
	 */
	boolean msound;
	public static int Width;
	public static int Height;

	public static Context ct;
	static Paint paint;
	SurfaceHolder sfh;
	Thread th;
	private Object object;
	boolean onTouch;
	/**
	 * Written by the UI thread in surfaceDestroyed and read by the drawing thread after each
	 * frame, hence volatile.
	 */
	volatile boolean isDraw;
	Bitmap src;
	static Canvas canvas;
	public static RectF fullScreenRect;
	static String packageName = "reo.com";

	int barKind = 0;
	static Vector stone = new Vector(); // 石头向量
	static Vector sheep = new Vector(); // 羊向量
	static Vector enemy = new Vector(); // 敌人向量
	static Vector bar = new Vector(); // 石头条向量
	static Vector coin = new Vector(); // 金币向量
	static Vector magic = new Vector(); // 魔法向量
	static Vector effect = new Vector(); // 特殊效果向量

	/**
	 * While true, run skips draw entirely, so no frame is rendered until reStart clears it.
	 */
	static boolean pause = false;
	static MySound_effect soundEffect;
	static MySound_bg bgSound, bgsound_main_menu, bgsound_magic_menu,
			bgsound_battle;

	static int[] magicSound = new int[5]; // 魔法音效列表
	static int[] sheepSound = new int[10]; // 羊音效列表
	static int[] menuSound = new int[7];
	static int[] stoneSound = new int[6];
	static int[][] enemySound = new int[7][2];
	static int bloodSound;
	static int coinSound;

	/**
	 * Remaining shake frames; -1 means idle, and setShake only arms it from idle, so a running
	 * shake is never extended.
	 */
	static int shake = -1;
	static float musicVol = 1;
	static boolean isBgMusicOpen = true;
	static boolean isSoundEffectOpen = true;
	static boolean help0 = true;
	static boolean help1 = true;

	/**
	 * Starts at s_COVER so the first frames run the step-by-step loader in res.
	 */
	public static int STATE = s_COVER;
	/**
	 * Screen to go back to; help, sound options and the back key return here.
	 */
	int last_state;


	/**
	 * Changing screen drops any pending press and release so the tap that caused the switch cannot
	 * also trigger something on the new screen, then blocks input for 10 frames. Setting the
	 * current state again does nothing, including no delay.
	 */
	void setState(int state) {
		if (STATE != state) {
			isTouchEvent = false;
			isUpEvent = false;
			last_state = STATE;
			STATE = state;
			setTouchDelay(10);
		}
	}

	/**
	 * All layout is designed for a 480-pixel-tall screen; scale = Height / 480, so a
	 * 720-pixel-tall surface gives 1.5.
	 */
	static float scale; // 图片缩放率
	/**
	 * Frame period in milliseconds; also the amount subtracted per frame from cooldowns and spawn
	 * timers, so those timers count frames times 60 ms.
	 */
	public static Long FlashTime = 60L; // 刷新时间
	Bitmap tai_img1, tai_img2, bg; // 平台
	static Bitmap stone_img;
	Bitmap sel_level_pageup_img, sel_level_pagedown_img,
			sel_level_quan_img, sel_level_zi1_img, sel_level_zi2_img,
			sel_level_zi3_img, sel_level_zi4_img, sel_level_zi5_img,
			sel_level_zi6_img, sel_level_bg_img, sel_level_bg2_img,
			sel_level_lock_img, sel_level_num_img;
	Bitmap sel_level_icon1_img, sel_level_icon2_img, sel_level_icon3_img;


	static float groundY; // 平台高度
	static float herox, heroy; // 英雄座标
	static Bitmap bar_img, bar_img2;
	static Bitmap pao_img1, pao_img2, pao_img3; // 炮台
	Bitmap main_menu_bg1_img, main_menu_bg2_img, main_menu_logo_img,
	main_menu_bar1_img, main_menu_bar2_img,about_pai;
	Bitmap[] main_menu_zi0 = new Bitmap[5], main_menu_zi1 = new Bitmap[5];
	Bitmap menubg;

	Animation hero_anm; // 英雄动画
	Bitmap[] hero_img; // 英雄帧图片
	SpriteA hero_spr; // 英雄
	static Animation sheep_anm, sheep2_anm; // 羊动画
	static Animation[] enemy_anm; // 敌人动画
	static Animation coin_anm; // 金币动画
	static Random rdm = new Random(); // 随机数
	SpriteA loadSpr;

	Bitmap[] effect_img = new Bitmap[4]; // 特殊效果帧图片
	static Animation[] effect_anm = new Animation[4]; // 特殊效果动画

	Bitmap[] magicicon_img = new Bitmap[6]; // 魔法图标
	Bitmap[] magicicon2_img = new Bitmap[6]; //魔法图标2
	Bitmap magicicon_img_lock, magicicon_img_bg;
	static int[] magicLevel = new int[6];
	Bitmap battle_ui_menu1_img, battle_ui_menu2_img, battle_ui_soundopen1_img,
	battle_ui_soundopen2_img, battle_ui_soundclose1_img,
	battle_ui_soundclose2_img, battle_ui_effectopen1_img,
	battle_ui_effectopen2_img, battle_ui_effectclose1_img,
	battle_ui_effectclose2_img;

	static int GOLD = 0;
	/**
	 * Spawn points of the four platforms as {x, y}; x lies a tenth of the width off the left or
	 * right edge so enemies walk in from outside.
	 */
	static float[][] tai;
	/**
	 * Per-platform occupancy; pickTai only hands a free platform to ground enemies.
	 */
	static boolean[] isEnemyStand = new boolean[4];

	static int level = 0;

	static boolean isTouch0, isTouch1, judgedTouch0, judgedTouch1;
	float PointPlayerX, PointPlayerY;
	Bitmap coin_img, fxzlogo, mmlogo, sheep_img;
	Bitmap[] enemy_img;

	/**
	 * Must run once the view has a size, because getWidth and getHeight are 0 before layout.
	 * Surfaces shorter than 320 pixels are treated as 320 by 240. Example at 800 by 480: scale 1,
	 * groundY 387, herox 100, platform heights 290 and 192.
	 */
	void onCreate() {
		Width = getWidth();
		Height = getHeight();
		if (Height < 320) {
			Width = 320;
			Height = 240;
		}
		fullScreenRect = new RectF(0, 0, Width, Height);
		scale = Height / (float) 480;
		groundY = Height - 93 * scale;
		herox = Width / 8;
		heroy = groundY;
		tai = new float[][] { { -Width / 10, 290 * scale },
				{ Width * 11 / 10, 290 * scale }, { -Width / 10, 192 * scale },
				{ Width * 11 / 10, 192 * scale } };
	}

	/**
	 * Start (p1) and end (p2) of the bar currently being dragged in battle.
	 */
	float p1x, p1y, p2x, p2y;
	double bar_degree;
	public static float[][] TouchPoint = new float[2][8];

	// -------------------界面相关--------------------

	void drawLoad(int timer) {
		paint.setColor(0xff282828);
		canvas.drawRect(fullScreenRect, paint);
		// Created lazily because sheep2_anm exists only after res step 1; ingame calls this only
		// once that animation is set.
		if (loadSpr == null) {
			loadSpr = new SpriteA();
			loadSpr.setAnimation(sheep2_anm);
			loadSpr.setAction(1);
		}
		float x = Width / 4 + Width * timer / 100f;
		loadSpr.draw(canvas, paint, x, Height * 3 / 4, false, false);
		loadSpr.nextFrame();
		Rect r = new Rect();
		paint.getTextBounds("正在读取中", 0, "正在读取中".length(), r);
		paint.setColor(0xffffffff);
		canvas.drawText("正在读取中", Width / 2 - r.width() / 2, Height * 5 / 6, paint);
	}



	Bitmap help_img, about_img;

	Bitmap learn_magic_bg1_img, learn_magic_bg2_img, learn_magic_shengji1_img,
	learn_magic_shengji2_img, learn_magic_nogold1_img,
	learn_magic_nogold2_img, learn_magic_num_img, learn_magic_num2_img,
	learn_magic_coin_img, learn_magic_coin2_img, learn_magic_gang_img,
	learn_magic_fanhui1_img, learn_magic_fanhui2_img,
	learn_magic_manji_img;
	Bitmap[] learn_magic_str = new Bitmap[6];
	RectF[] learnMagicIconRect1 = new RectF[6], learnMagicIconRect2 = new RectF[6],
	learnMagicMenuRect = new RectF[6];
	int learnMagicSel = 0;

	/**
	 * Renders the magic upgrade screen and handles its input in the same pass: a press picks a row
	 * and plays a sound, a release either returns to level select or buys one level of the
	 * selected magic. Rows, costs and buttons are then drawn from magicLevel and GOLD.
	 */
	void drawLearnMagic() {
		Paint paint = new Paint(Main.paint);
		paint.setColor(0xff464646);
		canvas.drawRect(0, 0, Width, Height, paint);
		canvas.drawBitmap(menubg, Width / 2 - menubg.getWidth() / 2, 0, paint);
		canvas.drawBitmap(learn_magic_bg1_img, Width / 2 - 310 * scale, 16 * scale,
				paint);
		canvas.drawBitmap(learn_magic_bg2_img, Width / 2 + 48 * scale, 16 * scale,
				paint);
		canvas.drawBitmap(learn_magic_coin2_img, Width / 2 + 80 * scale
				- learn_magic_coin2_img.getWidth() / 2, learnMagicMenuRect[0]
				.centerY()
				- learn_magic_coin2_img.getHeight() / 2, paint);
		numToImg(canvas, learn_magic_num2_img, GOLD, Width / 2 + 150 * scale,
				learnMagicMenuRect[0].centerY() + 5 * scale, 2);
		// Magic levels run 0 to 4; the cost of the next level is indexed by the current level, and
		// entries for maxed magic stay 0.
		int needGold[] = new int[6];
		for (int i = 0; i < 6; i++) {
			if (magicLevel[i] < 4)
				needGold[i] = Data.learnMagicNeed[i][magicLevel[i]];
		}

		int touchMenu = -1;
		int touchIcon;
		int touchLearn = -1;
		// While the finger is down, hits are tested against the current finger position so the
		// pressed row and button highlight follow it.
		if (isTouchDown(fullScreenRect)) {
			touchMenu = touchRect(getTouchDownPointX(), getTouchDownPointY(),
					learnMagicMenuRect);
			touchLearn = touchRect(getTouchDownPointX(), getTouchDownPointY(),
					learnMagicIconRect2);
			touchIcon = touchRect(getTouchDownPointX(), getTouchDownPointY(),
					learnMagicIconRect1);
			// Selecting a row happens on press, not on release.
			if (touchIcon != -1)
				learnMagicSel = touchIcon;
			if (!msound && (touchMenu != -1 || touchLearn != -1 || touchIcon != -1)) {
				addSoundEffect(menuSound[0]);
				msound = true;
			}
		}
		if(isPointUp(fullScreenRect)) {
			msound = false;
			touchMenu = touchRect(movePointX, movePointY,
					learnMagicMenuRect);
			switch(touchMenu) {
			case 0:
				setState(s_SEL_LEVEL);
				// Preselects the highest unlocked level and opens its page, e.g. highest unlocked
				// 13 gives page 1; the slide-out offsets of the side buttons are reset.
				for(int i=0;i<levelUnlock.length;i++) {
					if(levelUnlock[i])
						selLevel = i;
				}
				selLevelPage = selLevel/10;
				selLevelMenuOffset = new int[3];
				addSoundEffect(menuSound[4]);
				// Both files are written on leaving, so upgrades and spent gold persist even
				// without a later win or loss.
				save();
				savePay();
				break;
			}
			// An upgrade only fires when the release lands on the button of the already selected
			// row; too little gold posts the purchase dialog instead of buying.
			if(touchMenu == -1) {
				touchLearn= touchRect(movePointX, movePointY,
						learnMagicIconRect2);
				if (touchLearn == learnMagicSel && magicLevel[learnMagicSel]<4) {
					if(GOLD >= needGold[learnMagicSel]) {
						magicLevel[learnMagicSel]++;
						GOLD -= needGold[learnMagicSel];
					} else
						askPay(1);
					addSoundEffect(menuSound[2]);
				}
			}
		}
		if (learnMagicSel != -1)
			canvas.drawBitmap(learn_magic_str[learnMagicSel], Width / 2 + 75
					* scale, 65 * scale, paint);
		if(touchMenu == 0)
			canvas.drawBitmap(learn_magic_fanhui2_img, learnMagicMenuRect[0]
							.centerX()
							- learn_magic_fanhui2_img.getWidth() / 2,
					learnMagicMenuRect[0].centerY()
							- learn_magic_fanhui2_img.getHeight() / 2, paint);
		else
			canvas.drawBitmap(learn_magic_fanhui1_img, learnMagicMenuRect[0]
							.centerX()
							- learn_magic_fanhui1_img.getWidth() / 2,
					learnMagicMenuRect[0].centerY()
							- learn_magic_fanhui1_img.getHeight() / 2, paint);
		// Each row shows icon, current level over 4, the cost with a coin or the maxed label, and
		// an upgrade or no-gold button in pressed or normal form.
		for (int i = 0; i < 6; i++) {
			float ix = learnMagicIconRect1[i].left + magicicon_img_bg.getWidth() / 2;
			float iy = learnMagicIconRect1[i].centerY();
			float ix2 = learnMagicIconRect2[i].centerX()
					- learn_magic_shengji1_img.getWidth() / 2;
			float iy2 = iy - learn_magic_shengji1_img.getHeight() / 2;
			if (learnMagicSel == i) {
				paint.setColor(0x44ffffff);
				canvas.drawRect(learnMagicIconRect1[i], paint);
				paint.setColor(0xffffffff);
					}
			canvas.drawBitmap(magicicon_img_bg, ix
					- magicicon_img_bg.getWidth() / 2, iy
					- magicicon_img_bg.getHeight() / 2, paint);
			if (learnMagicSel == i) {
				canvas.drawBitmap(magicicon_img[i], ix
						- magicicon_img[i].getWidth() / 2, iy
						- magicicon_img[i].getHeight() / 2, paint);
			} else
				canvas.drawBitmap(magicicon2_img[i], ix
						- magicicon2_img[i].getWidth() / 2, iy
						- magicicon2_img[i].getHeight() / 2, paint);
			
			// The level readout sits 53 scaled pixels right of the icon, with the digits 15 pixels
			// either side of the slash, and the cost 35 pixels further on.
			ix += 53*scale;
			numToImg(canvas, learn_magic_num_img, magicLevel[i],
					ix - 15 * scale, iy, 2);
			canvas.drawBitmap(learn_magic_gang_img, ix
					- learn_magic_gang_img.getWidth() / 2, iy
					- learn_magic_gang_img.getHeight() / 2, paint);
			numToImg(canvas, learn_magic_num_img, 4, ix + 15 * scale, iy, 2);
			
			ix += 35*scale;
			if (magicLevel[i] < 4) {
				numToImg(canvas, learn_magic_num_img, needGold[i], ix+60*scale,
						iy, 2);
				canvas.drawBitmap(learn_magic_coin_img, ix, iy
						- learn_magic_coin_img.getHeight() / 2, paint);
			} else {
				canvas.drawBitmap(learn_magic_manji_img, ix, iy
						- learn_magic_manji_img.getHeight() / 2, paint);
			}
			if (magicLevel[i] < 4) {
				if (GOLD >= needGold[i]) {
					if (touchLearn == i) {
						canvas.drawBitmap(learn_magic_shengji2_img, ix2, iy2,
								paint);
							} else {
						canvas.drawBitmap(learn_magic_shengji1_img, ix2, iy2,
								paint);
							}
				} else {
					if (touchLearn == i) {
						canvas.drawBitmap(learn_magic_nogold2_img, ix2, iy2,
								paint);
							} else {
						canvas.drawBitmap(learn_magic_nogold1_img, ix2, iy2,
								paint);
							}
				}
			}
		}
	}

	int touchLearnMagicMenu(float x, float y) {
		return -1;
	}

	RectF[] systemMenuRect = new RectF[4], winRect = new RectF[1],
	soundOptionRect = new RectF[6], loseRect = new RectF[2];
	Bitmap[] sysmenu_menuzi0, sysmenu_menuzi1;

	/**
	 * Draws the in-battle pause menu over the background. setColor with 0x000000 gives alpha 0,
	 * then setAlpha(127) makes it half-transparent black; alpha goes back to 255 because the
	 * static paint is shared by all drawing.
	 */
	void drawSystemMenu() {
		paint.setColor(0x000000);
		paint.setAlpha(127);
		canvas.drawRect(fullScreenRect, paint);
		paint.setAlpha(255);
		int touch = touchRect(getTouchDownPointX(), getTouchDownPointY(),
				systemMenuRect);
		for (int i = 0; i < 4; i++) {
			if (touch == i) {
				canvas.drawBitmap(main_menu_bar2_img,
						systemMenuRect[i].centerX()
								- main_menu_bar2_img.getWidth() / 2,
								systemMenuRect[i].centerY()
										- main_menu_bar2_img.getHeight() * 5 / 11,
										paint);
				canvas.drawBitmap(sysmenu_menuzi1[i],
						systemMenuRect[i].centerX()
								- sysmenu_menuzi1[i].getWidth() / 2,
								systemMenuRect[i].centerY()
										- sysmenu_menuzi1[i].getHeight() / 2, paint);
			} else {
				canvas.drawBitmap(main_menu_bar1_img,
						systemMenuRect[i].centerX()
								- main_menu_bar1_img.getWidth() / 2,
								systemMenuRect[i].centerY()
										- main_menu_bar1_img.getHeight() * 5 / 11,
										paint);
				canvas.drawBitmap(sysmenu_menuzi0[i],
						systemMenuRect[i].centerX()
								- sysmenu_menuzi0[i].getWidth() / 2,
								systemMenuRect[i].centerY()
										- sysmenu_menuzi0[i].getHeight() / 2, paint);
			}
		}
		// Release actions: 0 resumes the battle with all entity vectors as they were, 1 opens
		// sound options, 2 help, 3 the main menu.
		if(isPointUp(fullScreenRect)) {
			switch(touchRect(movePointX, movePointY, systemMenuRect)) {
			case 0:setState(s_INGAME);break;
			case 1:setState(s_SOUND_OPTION);break;
			case 2:setState(s_HELP);break;
			case 3:setState(s_MAIN_MENU);break;
			}
		}
	}

	/**
	 * The volume fraction comes from the finger's x along the bar image, clamped to 0 and 1.
	 * Example: bar 200 pixels wide centred at 200, so its left edge is 100; a touch at x 150 gives
	 * (150 - 100) / 200 = 0.25.
	 */
	void drawSoundOption() {
		Paint paint = new Paint(Main.paint);
		paint.setColor(0xff464646);
		canvas.drawRect(0, 0, Width, Height, paint);
		canvas.drawBitmap(menubg, Width / 2 - menubg.getWidth() / 2, 0, paint);
		MyDraw.drawImage(canvas, paint, learn_magic_bg1_img, Width / 2,
				Height / 2, 90);
		canvas.drawBitmap(sound_yinliang_img, Width / 2 - 175 * scale,
				soundOptionRect[0].centerY() - sound_yinliang_img.getHeight()
				/ 2, paint);
		canvas.drawBitmap(sound_yinyue_img, Width / 2 - 175 * scale,
				soundOptionRect[1].centerY() - sound_yinyue_img.getHeight()
				/ 2, paint);
		canvas.drawBitmap(sound_yinxiao_img, Width / 2 - 175 * scale,
				soundOptionRect[3].centerY() - sound_yinxiao_img.getHeight()
				/ 2, paint);

		// 音量条
		paint.setColor(0xffe6c270);
		canvas.drawRect(soundOptionRect[0], paint);
		canvas.drawBitmap(vol_img, soundOptionRect[0].centerX()
				- vol_img.getWidth() / 2, soundOptionRect[0].centerY()
				- vol_img.getHeight() / 2, paint);
		// REPLACE clipping limits the filled bar image to its left musicVol fraction; the next
		// clip restores the full screen so later drawing is not cut off.
		canvas.clipRect(soundOptionRect[0].centerX() - vol2_img.getWidth() / 2,
				soundOptionRect[0].centerY() - vol2_img.getHeight() / 2,
				soundOptionRect[0].centerX() - vol2_img.getWidth() / 2
				+ vol2_img.getWidth() * musicVol,
				soundOptionRect[0].centerY() + vol2_img.getHeight() / 2,
				Region.Op.REPLACE);
		canvas.drawBitmap(vol2_img, soundOptionRect[0].centerX()
				- vol2_img.getWidth() / 2, soundOptionRect[0].centerY()
				- vol2_img.getHeight() / 2, paint);
		canvas.clipRect(fullScreenRect, Region.Op.REPLACE);
		int touch = touchRect(getTouchDownPointX(), getTouchDownPointY(),
				soundOptionRect);
		// Volume updates continuously while the finger is held on the bar, applied to both music
		// and effects.
		if (touch == 0) {
			if (getTouchDownPointX() <= soundOptionRect[0].centerX()
					- vol2_img.getWidth() / 2) {
				musicVol = 0;
			} else if (getTouchDownPointX() >= soundOptionRect[0].centerX()
					+ vol2_img.getWidth() / 2) {
				musicVol = 1;
			} else {
				musicVol = (getTouchDownPointX() - (soundOptionRect[0]
						.centerX() - vol2_img.getWidth() / 2))
						/ vol2_img.getWidth();
			}
			bgSound.setVolume(musicVol);
			soundEffect.setVol(musicVol);
		}
		if (touch == 5) {
			canvas.drawBitmap(win_queding2_img, soundOptionRect[5].centerX()
					- win_queding2_img.getWidth() / 2, soundOptionRect[5]
							.centerY() - win_queding2_img.getHeight() / 2, paint);
		} else {
			canvas.drawBitmap(win_queding_img, soundOptionRect[5].centerX()
					- win_queding_img.getWidth() / 2, soundOptionRect[5]
							.centerY() - win_queding_img.getHeight() / 2, paint);
		}
		Bitmap b1, b2;
		if (isBgMusicOpen) {
			b1 = sound_open2_img;
			b2 = sound_close1_img;
		} else {
			b1 = sound_open1_img;
			b2 = sound_close2_img;
		}
		canvas.drawBitmap(b1, soundOptionRect[1].centerX() - b1.getWidth() / 2,
				soundOptionRect[1].centerY() - b1.getHeight() / 2, paint);
		canvas.drawBitmap(b2, soundOptionRect[2].centerX() - b2.getWidth() / 2,
				soundOptionRect[2].centerY() - b2.getHeight() / 2, paint);
		Bitmap b3, b4;
		if (isSoundEffectOpen) {
			b3 = sound_open2_img;
			b4 = sound_close1_img;
		} else {
			b3 = sound_open1_img;
			b4 = sound_close2_img;
		}
		canvas.drawBitmap(b3, soundOptionRect[3].centerX() - b3.getWidth() / 2,
				soundOptionRect[3].centerY() - b3.getHeight() / 2, paint);
		canvas.drawBitmap(b4, soundOptionRect[4].centerX() - b4.getWidth() / 2,
				soundOptionRect[4].centerY() - b4.getHeight() / 2, paint);
		// Option 5 assigns STATE directly rather than calling setState, so it returns to the
		// previous screen without the touch delay, and saves the settings.
		if (isPointUp(fullScreenRect)) {
			switch (touchRect(movePointX, movePointY, soundOptionRect)) {
			case 0:addSoundEffect(menuSound[0]);break;
			case 1:
				isBgMusicOpen = true;
				setBgMusic(isBgMusicOpen);
				break;
			case 2:
				isBgMusicOpen = false;
				setBgMusic(isBgMusicOpen);
				break;
			case 3:
				isSoundEffectOpen = true;
				setEffectMusic(isSoundEffectOpen);
				break;
			case 4:
				isSoundEffectOpen = false;
				setEffectMusic(isSoundEffectOpen);
				break;
			case 5:
				STATE = last_state;
				addSoundEffect(menuSound[4]);
				save();
				break;
			}
		}
	}

	Bitmap win_img, lose_img, winbg_img, win_queding_img, win_queding2_img,
	lose_restart_img, lose_restart2_img, lose_quit_img, lose_quit2_img;



	/**
	 * Result screen after a win: three stars at 50-pixel spacing lit up to starNum, the gold
	 * total, and a confirm button that returns to level select.
	 */
	void drawWin() {
		paint.setColor(0x000000);
		paint.setAlpha(127);
		canvas.drawRect(fullScreenRect, paint);
		paint.setAlpha(255);
		canvas.drawBitmap(winbg_img, Width / 2 - winbg_img.getWidth() / 2,
				Height / 2 - winbg_img.getHeight() / 2, paint);
		canvas.drawBitmap(win_img, Width / 2 - win_img.getWidth() / 2, 155 * scale
				- win_img.getHeight() / 2, paint);
		float[] starx = { Width / 2 - scale * 50, Width / 2, Width / 2 + scale * 50 };
		for (int i = 0; i < 3; i++) {
			if (starNum > i) {
				MyDraw.drawImage(canvas, paint, star1_img, starx[i], scale * 210,
						0.7f, true);
					} else {
						MyDraw.drawImage(canvas, paint, star2_img, starx[i], scale * 210,
								0.7f, true);
					}
		}
		canvas.drawBitmap(learn_magic_coin2_img, Width / 2 - scale * 50
				- learn_magic_coin2_img.getWidth() / 2, 240 * scale, paint);
		numToImg(canvas, learn_magic_num2_img, GOLD, Width / 2, 270 * scale, 0);

		int touch = touchRect(getTouchDownPointX(), getTouchDownPointY(), winRect);
		if (touch == 0) {
			canvas.drawBitmap(win_queding2_img, winRect[0].centerX()
					- win_queding2_img.getWidth() / 2, winRect[0].centerY()
					- win_queding2_img.getHeight() / 2, paint);
		} else
			canvas.drawBitmap(win_queding_img, winRect[0].centerX()
					- win_queding_img.getWidth() / 2, winRect[0].centerY()
					- win_queding_img.getHeight() / 2, paint);
		if(isPointUp(fullScreenRect)) {
			switch(touchRect(movePointX, movePointY, winRect)) {
			case 0:setState(s_SEL_LEVEL);break;
			}
		}
	}

	/**
	 * Result screen after a loss; restart goes to level select and quit to the main menu.
	 */
	void drawLose() {
		paint.setColor(0x000000);
		paint.setAlpha(127);
		canvas.drawRect(fullScreenRect, paint);
		paint.setAlpha(255);
		canvas.drawBitmap(winbg_img, Width / 2 - winbg_img.getWidth() / 2,
				Height / 2 - winbg_img.getHeight() / 2, paint);
		canvas.drawBitmap(lose_img, Width / 2 - lose_img.getWidth() / 2, 165 * scale
				- lose_img.getHeight() / 2, paint);
		canvas.drawBitmap(learn_magic_coin2_img, Width / 2 - 50 * scale
				- learn_magic_coin2_img.getWidth() / 2, 210 * scale, paint);
		numToImg(canvas, learn_magic_num2_img, GOLD, Width / 2, 240 * scale, 0);

		int touch = touchRect(getTouchDownPointX(), getTouchDownPointY(), loseRect);
		if (touch == 0) {
			canvas.drawBitmap(lose_restart2_img, loseRect[0].centerX()
					- lose_restart2_img.getWidth() / 2, loseRect[0].centerY()
					- lose_restart2_img.getHeight() / 2, paint);
		} else
			canvas.drawBitmap(lose_restart_img, loseRect[0].centerX()
					- lose_restart_img.getWidth() / 2, loseRect[0].centerY()
					- lose_restart_img.getHeight() / 2, paint);
		if (touch == 1) {
			canvas.drawBitmap(lose_quit2_img, loseRect[1].centerX()
					- lose_quit2_img.getWidth() / 2, loseRect[1].centerY()
					- lose_quit2_img.getHeight() / 2, paint);
		} else
			canvas.drawBitmap(lose_quit_img, loseRect[1].centerX()
					- lose_quit_img.getWidth() / 2, loseRect[1].centerY()
					- lose_quit_img.getHeight() / 2, paint);
		if(isPointUp(fullScreenRect)) {
			switch(touchRect(movePointX, movePointY, loseRect)) {
			case 0:setState(s_SEL_LEVEL);break;
			case 1:setState(s_MAIN_MENU);break;
			}
		}
	}



	RectF[] mainMenuRect = new RectF[6];

	/**
	 * Draws the main menu and handles it. Indices from touchMainMenu: 0 level select, 1 new game
	 * prompt, 2 help, 3 sound options, 4 quit dialog, 5 about.
	 */
	void drawMainMenu() {
			canvas.drawBitmap(main_menu_bg1_img, Width / 2
					- main_menu_bg1_img.getWidth() / 2, Height / 2
					- main_menu_bg1_img.getHeight() / 2, paint);
			canvas.drawBitmap(main_menu_bg2_img, Width / 2
					- main_menu_bg2_img.getWidth() / 2, Height * 2 / 3
					- main_menu_bg2_img.getHeight() / 2, paint);
		canvas.drawBitmap(main_menu_logo_img, Width / 2
				- main_menu_logo_img.getWidth() / 2, Height / 4
				- main_menu_logo_img.getHeight() / 3, paint);
		int touchMenu = -1;
		if (isTouchDown(fullScreenRect)) {
			touchMenu = touchMainMenu(getTouchDownPointX(),
					getTouchDownPointY());
			// The quit button (4) is excluded from both the press and release sounds.
			if (!msound && touchMenu != -1 && touchMenu != 4){
				msound = true;
				addSoundEffect(menuSound[0]);
			}
		}
		if(isPointUp(fullScreenRect)) {
			msound = false;
			touchMenu = touchMainMenu(movePointX,movePointY);
			if(touchMenu != -1 && touchMenu != 4)
				addSoundEffect(menuSound[1]);
			switch(touchMenu) {
			// Opens level select on the highest unlocked level's page, the same preselection as
			// leaving the magic screen.
			case 0:setState(s_SEL_LEVEL);
			for(int i=0;i<levelUnlock.length;i++) {
				if(levelUnlock[i])
					selLevel = i;
			}
			selLevelPage = selLevel/10;
			selLevelMenuOffset = new int[3];
			break;
			case 1:setState(s_ASK_NEWGAME);break;
			case 2:setState(s_HELP);break;
			case 3:setState(s_SOUND_OPTION);break;
			case 4:
				askQuit();
				break;
			case 5:setState(s_ABOUT);break;
			}
		}
		// Only the first four entries are bars with text; entry 4 uses a mirrored level-select tab
		// and entry 5 the about plaque.
		for (int i = 0; i < 4; i++) {
			if (touchMenu == i) {
				canvas.drawBitmap(main_menu_bar2_img,
						mainMenuRect[i].centerX()
								- main_menu_bar2_img.getWidth() / 2,
								mainMenuRect[i].centerY()
										- main_menu_bar2_img.getHeight() * 5 / 11,
										paint);
				canvas.drawBitmap(main_menu_zi1[i],
						mainMenuRect[i].centerX()
								- main_menu_zi1[i].getWidth() / 2,
								mainMenuRect[i].centerY()
										- main_menu_zi1[i].getHeight() / 2, paint);
			} else {
				canvas.drawBitmap(main_menu_bar1_img,
						mainMenuRect[i].centerX()
								- main_menu_bar1_img.getWidth() / 2,
								mainMenuRect[i].centerY()
										- main_menu_bar1_img.getHeight() * 5 / 11,
										paint);
				canvas.drawBitmap(main_menu_zi0[i],
						mainMenuRect[i].centerX()
								- main_menu_zi0[i].getWidth() / 2,
								mainMenuRect[i].centerY()
										- main_menu_zi0[i].getHeight() / 2, paint);
			}
		}
		// A pressed quit tab or about plaque is drawn shifted by 5 or 10 scaled pixels as press
		// feedback.
		if(touchMenu == 4) {
			MyDraw.drawRegion(canvas, paint, sel_level_bg2_img, MyDraw.TRANS_MIRROR, mainMenuRect[4].centerX() - sel_level_bg2_img.getWidth()/2 - 5*scale, mainMenuRect[4].centerY() - sel_level_bg2_img.getHeight()/2, 0);
			canvas.drawBitmap(main_menu_zi1[4],
					mainMenuRect[4].centerX()
							- main_menu_zi1[4].getWidth() / 2 - 5*scale,
							mainMenuRect[4].centerY()
									- main_menu_zi1[4].getHeight() / 2, paint);
		} else {
			MyDraw.drawRegion(canvas, paint, sel_level_bg2_img, MyDraw.TRANS_MIRROR, mainMenuRect[4].centerX() - sel_level_bg2_img.getWidth()/2, mainMenuRect[4].centerY() - sel_level_bg2_img.getHeight()/2, 0);
			canvas.drawBitmap(main_menu_zi0[4],
					mainMenuRect[4].centerX()
							- main_menu_zi0[4].getWidth() / 2,
							mainMenuRect[4].centerY()
									- main_menu_zi0[4].getHeight() / 2, paint);
		}  if(touchMenu == 5) {
			canvas.drawBitmap(about_pai,
					mainMenuRect[5].left-5*scale,
					mainMenuRect[5].top-10*scale, paint);
		} else {
			canvas.drawBitmap(about_pai,
					mainMenuRect[5].left,
					mainMenuRect[5].top, paint);
		}
	}

	/**
	 * Returns the first rectangle containing the point, skipping entries not yet built by res, or
	 * -1.
	 */
	int touchMainMenu(float x, float y) {
		for (int i = 0; i < mainMenuRect.length; i++) {
			if (mainMenuRect[i] != null && mainMenuRect[i].contains(x, y))
				return i;
		}
		return -1;
	}

	/**
	 * Help page reached from menus; confirming clears help0 too, so battle does not show its
	 * first-play help again, and returns to the screen that opened it.
	 */
	void drawHelp() {
		canvas.drawBitmap(help_img, Width / 2 - help_img.getWidth() / 2,
				Height / 2 - help_img.getHeight() / 2, paint);
		RectF rect = new RectF(Width / 2 - scale * 50, 400 * scale, Width / 2 + scale
				* 50, Height);
		if (isTouchDown(rect)) {
			canvas.drawBitmap(win_queding2_img,
					rect.centerX() - win_queding2_img.getWidth() / 2,
					rect.centerY() - win_queding2_img.getHeight() / 2, paint);
		} else
			canvas.drawBitmap(win_queding_img, rect.centerX()
					- win_queding_img.getWidth() / 2, rect.centerY()
					- win_queding_img.getHeight() / 2, paint);
		if(isPointUp(rect)) {
			help0 = false;
			setState(last_state);
		}
	}


	void drawAbout() {
		canvas.drawBitmap(menubg, Width / 2 - menubg.getWidth() / 2, 0, paint);
		canvas.drawBitmap(sel_level_bg_img, Width / 2 - sel_level_bg_img.getWidth() / 2,
				Height / 2 - sel_level_bg_img.getHeight() / 2, paint);
		canvas.drawBitmap(about_img, Width / 2 - about_img.getWidth() / 2,
				Height / 2 - about_img.getHeight() / 2, paint);
		RectF rect = new RectF(Width / 2 - scale * 50, 370 * scale, Width / 2 + scale
				* 50, 430 * scale);
		if (isTouchDown(rect)) {
			canvas.drawBitmap(win_queding2_img,
					rect.centerX() - win_queding2_img.getWidth() / 2,
					rect.centerY() - win_queding2_img.getHeight() / 2, paint);
		} else
			canvas.drawBitmap(win_queding_img, rect.centerX()
					- win_queding_img.getWidth() / 2, rect.centerY()
					- win_queding_img.getHeight() / 2, paint);
		if(isPointUp(rect)) {
			setState(s_MAIN_MENU);
		}
	}

	/**
	 * First-play help shown in place of the battle while help0 is true; it only clears the flag,
	 * so the battle starts on the next frame without a state change.
	 */
	void drawHelp0() {
		canvas.drawBitmap(help_img, Width / 2 - help_img.getWidth() / 2,
				Height / 2 - help_img.getHeight() / 2, paint);
		RectF rect = new RectF(Width / 2 - scale * 50, 400 * scale, Width / 2 + scale
				* 50, Height);
		if (isTouchDown(rect)) {
			canvas.drawBitmap(win_queding2_img,
					rect.centerX() - win_queding2_img.getWidth() / 2,
					rect.centerY() - win_queding2_img.getHeight() / 2, paint);
		} else
			canvas.drawBitmap(win_queding_img, rect.centerX()
					- win_queding_img.getWidth() / 2, rect.centerY()
					- win_queding_img.getHeight() / 2, paint);
		if(isPointUp(rect)) {
			help0 = false;
		}
	}

	/**
	 * ---------------------游戏中-------------------------
	 */

	void drawIngame() {
		if (help0) {
			drawHelp0();
			return;
		}
		logic();
		updateEnemy();
		updateMagic();
		// 绘图
		drawBG();
		drawEnemy();
		drawSheep();
		drawHero();
		drawCoin();
		drawStone();
		drawBar();
		drawEffect();
		drawBattleUI();
	}



	/**
	 * Icons 0, 2 and 3 cast magic kinds 0, 1 and 2 at once; icons 1 and 4 instead set the kind of
	 * the next bar. Locked or cooling icons do nothing, but the index is still returned so logic
	 * treats the press as on the UI and starts no drag.
	 */
	int touchMagic(float x, float y) {
		for (int i = 0; i < 5; i++) {
			if (magicIconRect[i].contains(x, y)) {
				if (magicLevel[i] != 0 && magicColdTime[i] <= 0) {
					addSoundEffect(menuSound[1]);
					switch (i) {
					case 0:
						magic.addElement(new Magic(0, magicLevel[i]));
						setHeroAttack();
						break;
					case 1:
						nextBar = 1;
						break;
					case 2:
						magic.addElement(new Magic(1, magicLevel[i]));
						setHeroAttack();
						break;
					case 3:
						magic.addElement(new Magic(2, magicLevel[i]));
						setHeroAttack();
						break;
					case 4:
						nextBar = 2;
						break;
					}
					magicColdTime[i] = Data.magicColdTime[i];
				}
				return i;
			}
		}
		return -1;
	}

	/**
	 * Every coin under the point is marked touched, not just the top one; null means none, which
	 * logic uses to decide whether a drag may start.
	 */
	Coin[] touchCoin(float x, float y) {
		Vector r = new Vector();
		for (int i = 0; i < coin.size(); i++) {
			Coin c = (Coin) coin.elementAt(i);
			if (c.isTouched(x, y)) {
				r.add(c);
			}
		}
		if (r.size() == 0) {
			return null;
		}
		Coin[] rtn = new Coin[r.size()];
		for (int i = 0; i < r.size(); i++) {
			rtn[i] = (Coin) r.elementAt(i);
			rtn[i].touched();
		}
		return rtn;
	}

	/**
	 * Remaining cooldown per magic icon in milliseconds, reset from Data.magicColdTime on cast.
	 */
	long[] magicColdTime = new long[5];

	RectF[] battleMenuRect = new RectF[3], magicIconRect = new RectF[5];
	int battleMenu = -1;

	int touchBattleMenu(float x, float y) {
		for (int i = 0; i < battleMenuRect.length; i++) {
			if (battleMenuRect[i].contains(x, y))
				return i;
		}
		return -1;
	}

	/**
	 * Draws the three corner buttons, the five magic icons in locked, cooling or ready form, and
	 * the gold counter.
	 */
	void drawBattleUI() {
		// 左下菜单
		if (battleMenu == 0) {
			canvas.drawBitmap(battle_ui_menu2_img, battleMenuRect[0].left,
					battleMenuRect[0].top, paint);
		} else
			canvas.drawBitmap(battle_ui_menu1_img, battleMenuRect[0].left,
					battleMenuRect[0].top, paint);
		// 背景音乐开关
		if (battleMenu == 1) {
			canvas.drawBitmap(isBgMusicOpen ? battle_ui_soundopen2_img
					: battle_ui_soundclose2_img, battleMenuRect[1].left,
					battleMenuRect[1].top, paint);
		} else
			canvas.drawBitmap(isBgMusicOpen ? battle_ui_soundopen1_img
					: battle_ui_soundclose1_img, battleMenuRect[1].left,
					battleMenuRect[1].top, paint);
		// 音效开关
		if (battleMenu == 2) {
			canvas.drawBitmap(isSoundEffectOpen ? battle_ui_effectopen2_img
					: battle_ui_effectclose2_img, battleMenuRect[2].left,
					battleMenuRect[2].top, paint);
		} else
			canvas.drawBitmap(isSoundEffectOpen ? battle_ui_effectopen1_img
					: battle_ui_effectclose1_img, battleMenuRect[2].left,
					battleMenuRect[2].top, paint);

		for (int i = 0; i < 5; i++) {
			int r;
			float iconx = magicIconRect[i].centerX(), icony = magicIconRect[i]
					.centerY();
			canvas.drawBitmap(magicicon_img_bg, iconx
					- magicicon_img_bg.getWidth() / 2, icony
					- magicicon_img_bg.getHeight() / 2, paint);

			if (magicLevel[i] == 0) {
				r = magicicon_img_lock.getWidth();
				canvas.drawBitmap(magicicon_img_lock, iconx - r / 2, icony - r
						/ 2, paint);
			} else if (magicColdTime[i] > 0) {
				r = magicicon2_img[i].getWidth();
				canvas.drawBitmap(magicicon2_img[i], iconx - r / 2, icony - r/ 2, paint);
				Paint p = new Paint(paint);

				p.setStyle(Paint.Style.FILL);
				p.setColor(0x88444444);
				RectF rect = new RectF(iconx - r / 2, icony - r / 2, r / 2
						+ iconx, r / 2 + icony);
				// Dark pie over the unready part of the icon. Example with cooldown 5000 and 2500
				// left: start = 360 - 180 - 90 = 90, sweep = 360 - 90 - 90 = 180, half the icon.
				// Full cooldown gives start -90 and sweep 360; zero gives sweep 0.
				float startAngle = 360
						- 360 * magicColdTime[i] / Data.magicColdTime[i] - 90;
				float sweepAngle = 360 - startAngle - 90;
				canvas.drawArc(rect, startAngle, sweepAngle, true, p);
				// Cooldowns advance here during drawing, so they only run while the battle UI is
				// drawn.
				magicColdTime[i] -= FlashTime;
			} else {
				r = magicicon_img[i].getWidth();
				canvas.drawBitmap(magicicon_img[i], iconx - r / 2, icony - r / 2, paint);
			}
		}
		canvas.drawBitmap(learn_magic_coin2_img, 160
				* scale
				- learn_magic_coin2_img.getWidth() / 2, Height
				- learn_magic_coin2_img.getHeight(), paint);
		numToImg(canvas, learn_magic_num2_img, GOLD,
				160 * scale + 25 * scale, Height
						- learn_magic_coin2_img.getHeight() / 2, 0);
	}

	/**
	 * Kind of the next bar placed; 0 is the normal bar, and a magic icon sets 1 or 2 for one bar
	 * only.
	 */
	int nextBar = 0;
	boolean touched;

	/**
	 * Per-frame battle input and end-of-level checks. A new press starts a drag unless it hits a
	 * magic icon, coin or corner button; while held the drag end follows the finger, capped at one
	 * bar length; on release a long enough drag becomes a bar.
	 */
	void logic() {
		double dragLength = Math.sqrt((p1x - p2x) * (p1x - p2x) + (p1y - p2y)
				* (p1y - p2y));

		// -------------触屏事件---------------
		// 按下事件
		if (isTouch(0, 0, Width, Height)) {
			boolean onMagic = false, onCoin = false, onMenu = false;
			p1x = touchPointX;
			p1y = touchPointY;

			if (touchMagic(p1x, p1y) != -1)
				onMagic = true;
			if (touchCoin(p1x, p1y) != null)
				onCoin = true;
			if (touchBattleMenu(getTouchPointX(), getTouchPointY()) != -1)
				onMenu = true;
			// p2 starts one pixel right of p1 so the preview never has zero length before the
			// finger moves.
			if (!onMagic && !onCoin && !onMenu) {
				p2x = p1x + 1;
				p2y = p1y;
				touched = true;
			}
		}
		// 算角度按下
		battleMenu = -1;
		if (isTouchDown(fullScreenRect)) {
			p2x = getTouchDownPointX();
			p2y = getTouchDownPointY();
			battleMenu = touchRect(p2x, p2y, battleMenuRect);
			bar_degree = MyMath.getDegree(p1x, p1y, p2x, p2y);
			dragLength = Math.sqrt((p1x - p2x) * (p1x - p2x) + (p1y - p2y)
					* (p1y - p2y));
			// Longer drags are cut to the bar image height along the same angle; x uses sine and y
			// minus cosine, so 0 degrees points up the screen.
			if (dragLength > bar_img.getHeight()) {
				p2x = (float) (p1x + bar_img.getHeight()
						* Math.sin(Math.toRadians(bar_degree)));
				p2y = (float) (p1y - bar_img.getHeight()
						* Math.cos(Math.toRadians(bar_degree)));
			}
		}
		// 放手事件
		if (isPointUp(fullScreenRect)) {
			// A corner button acts only when press and release are on the same button, so sliding
			// off cancels it.
			int downMenu = touchRect(p1x, p1y, battleMenuRect);
			battleMenu = touchRect(movePointX, movePointY, battleMenuRect);
			if (downMenu == battleMenu) {
				switch (battleMenu) {
				case 0:
					setState(s_SYSTEM_MENU);
					break;
				case 1:
					isBgMusicOpen = !isBgMusicOpen;
					setBgMusic(isBgMusicOpen);
					break;
				case 2:
					isSoundEffectOpen = !isSoundEffectOpen;
					setEffectMusic(isSoundEffectOpen);
					break;
				}
			}
			// Example with a 90-pixel bar image: the drag must be longer than 60 pixels to place a
			// bar.
			if (touched && dragLength > bar_img.getHeight() * 2 / 3) {
				bar.addElement(new Bar(p1x, p1y, bar_degree, nextBar));
				nextBar = 0;
				// 棍子最多只有3根，多的将加速时间
				int count = 0;
				for (int i = 0; i < bar.size(); i++) {
					Bar b = (Bar) bar.elementAt(i);
					if (b.kind == 0) {
						count++;
					}
				}
				if (count > 3) { // 加速时间
					for (int i = 0; i < bar.size(); i++) {
						Bar b = (Bar) bar.elementAt(i);
						if (b.kind == 0 && b.timer < b.lifeTime - 300) {
							b.timer = b.lifeTime - 300;
							break;
						}
					}
				}
				setHeroAttack();
			}
			touched= false;
		}
		// Levels whose index mod 10 is 5 to 9 are escort levels, e.g. 7 or 15; they are won once
		// every sheep's left edge is past the right side of the screen.
		if(level%10>=5) { //护送关卡胜利条件
			int arrived=0;
			for(int i=0;i<sheep.size();i++) {
				if(((Sheep)sheep.elementAt(i)).body.left>=Width)
					arrived++;
			}
			if(arrived==sheep.size())
				win();
		}
		// Running out of sheep loses; spawning all of this level's enemies and clearing them wins.
		if(sheep.size() == 0 )
			lose();
		if(enemyCount >= Data.enemy[level].length && enemy.size() == 0)
			win();
	}
	boolean towin = false,tolose = false;
	/**
	 * Fade to the win screen. winTimer rises 5 per frame; at 150 the end sound plays and music
	 * pauses; above 150 black alpha climbs as (winTimer - 150) * 255 / 100, e.g. 155 gives 12 and
	 * 200 gives 127. Once past 200 all end flags reset and STATE becomes s_WIN.
	 */
	void toWin() {
		if(towin) {
			winTimer += 5;
			paint.setColor(0x000000);
			if(winTimer == 150) {
				addSoundEffect(menuSound[5]);
				bgSound.pause();
			}
			if(winTimer>150)
				paint.setAlpha((winTimer-150)*255/100);
			canvas.drawRect(fullScreenRect, paint);
			if(winTimer>200) {
				isWin = false;
				isLose = false;
				towin = false;
				tolose = false;
				setState(s_WIN);
				setTouchDelay(10);
				winTimer = 0;
			}
		}
	}
	/**
	 * Same fade timing as toWin, ending on the lose screen; both share winTimer.
	 */
	void toLose() {
		if(tolose) {
			winTimer += 5;
			paint.setColor(0x000000);
			if(winTimer == 150) {
				addSoundEffect(menuSound[5]);
				bgSound.pause();
			}
			if(winTimer>150)
				paint.setAlpha((winTimer-150)*255/100);
			canvas.drawRect(fullScreenRect, paint);
			if(winTimer>200) {
				isWin = false;
				isLose = false;
				towin = false;
				tolose = false;
				setState(s_LOSE);
				setTouchDelay(10);
				winTimer = 0;
			}
		}
	}
	boolean isWin = false, isLose = false;
	int winTimer = 0;

	/**
	 * Only the first of win or lose in a level takes effect. Escort levels rate by total hits on
	 * sheep: at most 3 gives three stars, under 10 two, else one. Other levels rate by surviving
	 * sheep: 5 gives three, 3 or 4 two, otherwise one.
	 */
	void win() {
		if(isLose || isWin)
			return;
		starNum = 1;
		if (level % 10 >= 5) {
			int hitCount = 0;
			for (int i = 0; i < sheep.size(); i++) {
				hitCount += ((Sheep) sheep.elementAt(i)).hitCount;
			}
			if (hitCount <= 3)
				starNum = 3;
			else if (hitCount < 10)
				starNum = 2;
			else
				starNum = 1;
		} else {
			switch (sheep.size()) {
			case 5:
				starNum = 3;
				break;
			case 3:
			case 4:
				starNum = 2;
				break;
			case 1:
			case 2:
				starNum = 1;
				break;
			default:
				starNum = 1;
			}
		}
		isWin = true;
		towin = true;
		// Unlocks the next level unless this is the last of the 30; a replay only raises the
		// stored star count, never lowers it.
		if (level < levelUnlock.length-1)
			levelUnlock[level + 1] = true;
		if (starNum > levelStar[level])
			levelStar[level] = starNum;
		save();
		savePay();
	}

	/**
	 * Marks the loss and starts the fade; progress is saved as it stands.
	 */
	void lose() {
		if(isLose || isWin) 
			return;
		isLose = true;
		tolose = true;
		save();
		savePay();
	}

	/**
	 * Dead entries are removed before logic runs, and i is stepped back so the element shifted
	 * into the freed slot is not skipped.
	 */
	void updateMagic() {
		for (int i = 0; i < magic.size(); i++) {
			Magic m = (Magic) magic.elementAt(i);
			if (m.isDead) {
				magic.removeElement(m);
				i--;
				continue;
			}
			m.logic();
		}
	}

	/**
	 * The drag preview is three parallel red lines for a 3-pixel-wide stroke; placed bars are then
	 * drawn, dead ones removed with the same index step-back.
	 */
	void drawBar() {
		if (touched) {
			paint.setColor(Color.RED);
			canvas.drawLine(p1x, p1y, p2x, p2y, paint);
			canvas.drawLine(p1x - 1, p1y, p2x - 1, p2y, paint);
			canvas.drawLine(p1x + 1, p1y, p2x + 1, p2y, paint);
		}
		for (int i = 0; i < bar.size(); i++) {
			Bar b = (Bar) bar.elementAt(i);
			if (b.isDead) {
				bar.removeElement(b);
				i--;
				continue;
			}
			b.draw(canvas);
		}
	}

	void drawCoin() {
		for (int i = 0; i < coin.size(); i++) {
			Coin c = (Coin) coin.elementAt(i);
			if (c.isDead) {
				coin.removeElement(c);
				i--;
				continue;
			}
			c.draw(canvas);
		}
	}

	void drawEffect() {
		for (int i = 0; i < effect.size(); i++) {
			Effect e = (Effect) effect.elementAt(i);
			if (e.isDead) {
				effect.removeElement(e);
				i--;
				continue;
			}
			e.draw(canvas);
		}
	}

	void drawStone() {
		for (int i = 0; i < stone.size(); i++) {
			Stone s = (Stone) stone.elementAt(i);
			if (s.isDead) {
				stone.removeElement(s);
				i--;
				continue;
			}
			s.draw(canvas);
		}
	}

	void drawBG() {
		canvas.drawBitmap(bg, Width / 2 - bg.getWidth() / 2, Height
				- bg.getHeight(), paint);
		MyDraw.drawRegion(canvas, paint, tai_img1, MyDraw.TRANS_MIRROR, 0, groundY
				- tai_img1.getHeight(), 0);
		if (Data.taiNum[level] >= 2)
			MyDraw.drawRegion(canvas, paint, tai_img1, MyDraw.TRANS_NONE, Width
					- tai_img1.getWidth(), groundY - tai_img1.getHeight(), 0);
		if (Data.taiNum[level] >= 3)
			MyDraw.drawRegion(canvas, paint, tai_img2, MyDraw.TRANS_MIRROR, 0, tai[0][1]
					- tai_img2.getHeight(), 0);
		if (Data.taiNum[level] >= 4)
			MyDraw.drawRegion(canvas, paint, tai_img2, MyDraw.TRANS_NONE, Width
					- tai_img2.getWidth(), tai[0][1] - tai_img2.getHeight(), 0);
	}

	/**
	 * Ground kinds (below 3) get a random free platform among the first taiNum, or -1 when all are
	 * taken. Example: n 3 with occupancy {false, true, false} gives slots {0, 2} and picks one.
	 * Kinds 3 and 6 take any of the n platforms, occupied or not; other kinds get 4, the value
	 * newEnemy treats as an air spawn. The unsigned shift keeps the random value non-negative for
	 * %.
	 */
	static int pickTai(int kind) {
		int n = Data.taiNum[level];
		if (kind < 3) {// 地面怪
			int[] slots = new int[n];
			int count = 0;
			for (int i = 0; i < n; i++) {
				if (!isEnemyStand[i]) {
					slots[count] = i;
					count++;
				}
			}
			int rt = -1;
			if (count > 0) {
				rt = slots[(rdm.nextInt() >>> 1) % count];
			}
			return rt;
		} else if (kind == 3||kind==6) // 弓箭手
			return (rdm.nextInt() >>> 1) % n;
		else {
			return 4;
		}
	}

	static long ENEMY_UPDATE_TIME = 5000;

	/**
	 * The timer gains FlashTime per frame until it reaches ENEMY_UPDATE_TIME, then the next kind
	 * in the list spawns. If no platform is free the timer is not reset, so the spawn is retried
	 * every frame. newLevel starts the timer at 4000, so the first enemy comes after about 1000
	 * ms.
	 */
	void updateEnemy(int[] enemy_group) {
		if (enemyUpdateTimer < ENEMY_UPDATE_TIME) {
			enemyUpdateTimer += FlashTime;
		} else if (enemyCount < enemy_group.length) {
			if (newEnemy(enemy_group[enemyCount])) {
				enemyCount += 1;
				enemyUpdateTimer = 0;
			}
		}
	}

	void updateEnemy() {
		updateEnemy(Data.enemy[level]);
		sortEnemy();
	}

	/**
	 * Does nothing while effects are switched off, so callers need no check.
	 */
	static void addSoundEffect(int soundID) {
		if (isSoundEffectOpen)
			soundEffect.play(soundID, 0);
	}

	int[] levelStar = new int[30];



	int[] selLevelMenuOffset = new int[3];
	int selLevel = 0, selLevelPage = 0;
	/**
	 * Its length of 30 defines the level count and the number of records save and load handle.
	 */
	boolean[] levelUnlock = new boolean[30]; // 关卡数量

		/**
		 * Resets every battle vector, timer and flag. level / 5 % 2 picks the mode: indices 0 to
		 * 4, 10 to 14 and 20 to 24 get five free sheep; the others are escort levels with level /
		 * 10 + 2 sheep, e.g. level 17 gets 3.
		 */
		void newLevel() {
			isWin = false;
			isLose = false;
			towin = false;
			tolose = false;
			stone.removeAllElements();
			sheep.removeAllElements();
			enemy.removeAllElements();
			bar.removeAllElements();
			coin.removeAllElements();
			magic.removeAllElements();
			effect.removeAllElements();
			nextBar = 0;
			isEnemyStand = new boolean[4];
			magicColdTime = new long[5];
			enemyUpdateTimer = 4000;
			enemyCount = 0;
			if (level / 5 % 2 == 0) {
				newSheep(5);
			} else {
				newSheep2(level / 10 + 2);
				System.out.println(level / 10 + 2);
			}
		}

	/**
	 * Platforms 0 to 3 spawn at their stored point; 4 spawns at y 0 with x random in the middle
	 * half of the screen. Returns false when pickTai found no place, which keeps the spawn
	 * pending.
	 */
	boolean newEnemy(int kind) {
		boolean b = false;
		int s = pickTai(kind);
		if (s != -1) {
			if (s < 4)
				newEnemy(kind, tai[s][0], tai[s][1], s);
			else
				newEnemy(kind, Width / 4 + rdm.nextFloat() * Width / 2, 0, s);
			b = true;
		}
		return b;
	}

	long enemyUpdateTimer = 0;
	int enemyCount = 0;

	/**
	 * Sets drawing order: ground enemies on the upper platforms first, then the lower ones, then
	 * kinds 4 and 5; in each ground group the first archer (kind 3 or 6) is moved to the front and
	 * the loop ends by setting i past the end. The static enemy field is replaced by a new Vector,
	 * not reordered in place.
	 */
	static void sortEnemy() {
		Vector tai1 = new Vector();
		Vector tai2 = new Vector();
		Vector fly = new Vector();
		for (int i = 0; i < enemy.size(); i++) {
			Enemy temp = (Enemy) enemy.elementAt(i);
			if (temp.kind != 4 && temp.kind != 5) {
				if (temp.y > tai[2][1] + 2)
					tai1.addElement(temp);
				else
					tai2.addElement(temp);
			} else {
				fly.addElement(temp);
			}
		}
		for(int i=0;i<tai1.size();i++) {
			Enemy temp = (Enemy)tai1.elementAt(i);
			if(temp.kind == 3 || temp.kind == 6) {
				tai1.removeElement(temp);
				tai1.insertElementAt(temp,0);
				i = tai1.size();
			}
		}
		for(int i=0;i<tai2.size();i++) {
			Enemy temp = (Enemy)tai2.elementAt(i);
			if(temp.kind == 3 || temp.kind == 6) {
				tai2.removeElement(temp);
				tai2.insertElementAt(temp,0);
				i = tai2.size();
			}
		}
		Vector result = new Vector();
		for (int i = 0; i < tai2.size(); i++) {
			result.addElement(tai2.elementAt(i));
		}
		for (int i = 0; i < tai1.size(); i++) {
			result.addElement(tai1.elementAt(i));
		}
		for (int i = 0; i < fly.size(); i++) {
			result.addElement(fly.elementAt(i));
		}
		enemy = result;
	}

	void newEnemy(int kind, float x, float y, int tai) {
		enemy.add(new Enemy(kind, x, y, tai));
		sortEnemy();
	}

	void drawEnemy() {
		for (int i = 0; i < enemy.size(); i++) {
			Enemy t = (Enemy) enemy.elementAt(i);
			if (t.isDead) {
				enemy.removeElement(t);
				i--;
				continue;
			}
			t.draw(canvas);
		}
	}

	/**
	 * A one-shot attack animation falls back to the looping action 0 when it finishes.
	 */
	void drawHero() {
		hero_spr.draw(canvas, paint, herox, heroy, false, false);
		hero_spr.nextFrame();
		if (hero_spr.isActionOver()) {
			hero_spr.setAction(0);
			hero_spr.setCycle(true);
		}
	}

	void setHeroAttack() {
		hero_spr.setAction(1);
		hero_spr.setCycle(false);
	}

	/**
	 * Sheep start near the centre: (nextInt % Width) / 3 lies strictly between -Width/3 and
	 * Width/3, so at Width 800 x runs from about 134 to 666.
	 */
	void newSheep(int n) {
			sheep.removeAllElements();
			for (int i = 0; i < n; i++) {
				Sheep t = new Sheep(Width / 2 + rdm.nextInt() % Width / 3, 0);
				t.faceToLeft = rdm.nextBoolean();
				sheep.add(t);
			}
	}

	/**
	 * Escort sheep start in a line going off the left edge, a quarter width apart; at Width 800:
	 * 133, -67, -267 and so on.
	 */
	void newSheep2(int n) {
			sheep.removeAllElements();
			for (int i = 0; i < n; i++) {
				Sheep t = new Sheep(Width / 6 - Width*i/4, 1);
				t.faceToLeft = false;
				sheep.add(t);
			}
	}

	/**
	 * Losing any escort sheep (kind 1) loses the level; ordinary sheep are just removed.
	 */
	void drawSheep() {
		for (int i = 0; i < sheep.size(); i++) {
			Sheep t = (Sheep) sheep.elementAt(i);
			if (t.isDead) {
				if(t.kind==1)
					lose();
				sheep.removeElement(t);
				i--;
				continue;
			}
			t.draw(canvas);
		}
	}

	long coverTimer = 0;
	int loadTimer = 0;

	Bitmap vol_img, vol2_img, sound_open1_img, sound_open2_img,
	sound_close1_img, sound_close2_img, sound_yinliang_img,
	sound_yinyue_img, sound_yinxiao_img;
	RectF[] selLevelMenuRect = new RectF[6], selLevelIconRect = new RectF[10];
	Bitmap star1_img, star2_img, finger_img;

	/**
	 * Record layout: four booleans, the volume float, six magic levels, then 30 pairs of unlock
	 * flag and stars, 182 bytes in all. load reads in this exact order, so both must change
	 * together.
	 */
	public void save() {
		try {
			String filename = "save";
			FileOutputStream fos = ct.openFileOutput(filename,Context.MODE_PRIVATE);
			if (fos != null) {
				DataOutputStream dos = new DataOutputStream(fos);
				dos.writeBoolean(help0);
				dos.writeBoolean(help1);
				dos.writeBoolean(isBgMusicOpen);
				dos.writeBoolean(isSoundEffectOpen);
				dos.writeFloat(musicVol);
				for (int i = 0; i < 6; i++)
					dos.writeInt(magicLevel[i]);
				for (int i = 0; i < levelUnlock.length; i++) {
					dos.writeBoolean(levelUnlock[i]);
					dos.writeInt(levelStar[i]);
				}
				dos.close();
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing file throws FileNotFoundException, an IOException, so defaults stay; a short file
	 * stops at the first field it lacks, keeping those already read. Either way level 0 is
	 * unlocked and the first magic is at least level 1.
	 */
	public void load() {
		try {
			String filename = "save";
			DataInputStream dis;
			FileInputStream fis = ct.openFileInput(filename);

			if (fis != null) {
				dis = new DataInputStream(fis);
				help0 = dis.readBoolean();
				help1 = dis.readBoolean();
				isBgMusicOpen = dis.readBoolean();
				isSoundEffectOpen = dis.readBoolean();
				musicVol = dis.readFloat();
				for (int i = 0; i < 6; i++)
					magicLevel[i] = dis.readInt();
				for (int i = 0; i < levelUnlock.length; i++) {
					levelUnlock[i] = dis.readBoolean();
					levelStar[i] = dis.readInt();
				}
				dis.close();
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		levelUnlock[0] = true;
		if(magicLevel[0] == 0)
			magicLevel[0] = 1;
	}

	/**
	 * Each call runs the step numbered by loadTimer and then increments it, so step 0 does nothing
	 * and steps 1 to 12 run on successive frames. Order matters: step 1 makes the loading
	 * animation available, step 2 loads the save before step 9 reads magicLevel, step 3 creates
	 * soundEffect for step 4, and step 10 loads sel_level_bg2_img used in step 11. Later calls
	 * only count up; ingame leaves the cover once the count passes 50.
	 */
	int res() {
		switch (loadTimer++) {

		case 1:
			sheep2_anm = new Animation();
			sheep2_anm.read2("sheep2", ct);
			break;
		case 2:
			load();
			loadPay();
			break;
		case 3:
			soundEffect = new MySound_effect(20, ct);
			for (int i = 0; i < stoneSound.length; i++) {
				// Names are built by concatenation, e.g. enemy 2, sound 0 becomes sound_enemy20.
				stoneSound[i] = soundEffect.load(getRawResId("sound_stone" + i));
			}
			for (int i = 0; i < 10; i++) {
				sheepSound[i] = soundEffect.load(getRawResId("sound_sheep" + i));
			}

			for (int i = 0; i < enemySound.length; i++) {
				enemySound[i][0] = soundEffect.load(getRawResId("sound_enemy"
						+ i + "0"));
				enemySound[i][1] = soundEffect.load(getRawResId("sound_enemy"
						+ i + "1"));
			}
			break;
		case 4:
			for (int i = 0; i < magicSound.length; i++) {
				magicSound[i] = soundEffect.load(getRawResId("sound_magic" + i));
			}
			for (int i = 0; i < menuSound.length; i++) {
				menuSound[i] = soundEffect.load(getRawResId("sound_menu" + i));
			}
			bloodSound = soundEffect.load(getRawResId("sound_blood"));
			coinSound = soundEffect.load(getRawResId("sound_coin"));
			bgsound_main_menu = new MySound_bg(ct, R.raw.bgsound_main_menu);
			bgsound_magic_menu = new MySound_bg(ct, R.raw.bgsound_magic_menu);
			bgsound_battle = new MySound_bg(ct, R.raw.bgsound_battle);
			bgSound = bgsound_main_menu;
			break;
		case 5:// 菜单列表
			menubg = loadi("menubg");
			sysmenu_menuzi0 = new Bitmap[4];
			sysmenu_menuzi1 = new Bitmap[4];
			sysmenu_menuzi0[0] = loadi("sysmenu_fanhui");
			sysmenu_menuzi1[0] = loadi("sysmenu_fanhui2");
			sysmenu_menuzi0[1] = loadi("main_menu_zi03");
			sysmenu_menuzi1[1] = loadi("main_menu_zi13");
			sysmenu_menuzi0[2] = loadi("main_menu_zi02");
			sysmenu_menuzi1[2] = loadi("main_menu_zi12");
			sysmenu_menuzi0[3] = loadi("sysmenu_zhucaidan");
			sysmenu_menuzi1[3] = loadi("sysmenu_zhucaidan2");
			// Four rows of 70 scaled pixels centred vertically: at Height 480 and scale 1, starty
			// is 100 and the rows span 100 to 380.
			float ww = 280 * scale;
			float h = 70 * scale;
			float starty = Height / 2 - 4 * h / 2;
			systemMenuRect[0] = new RectF(Width / 2 - ww / 2, starty, Width
					/ 2 + ww / 2, starty + h);
			systemMenuRect[1] = new RectF(Width / 2 - ww / 2, starty + h, Width
					/ 2 + ww / 2, 2 * h + starty);
			systemMenuRect[2] = new RectF(Width / 2 - ww / 2, 2 * h + starty,
					Width / 2 + ww / 2, 3 * h + starty);
			systemMenuRect[3] = new RectF(Width / 2 - ww / 2, 3 * h + starty,
					Width / 2 + ww / 2, 4 * h + starty);
			break;
		case 6:
			sound_yinliang_img = loadi("sound_yinliang_img");
			sound_yinyue_img = loadi("sound_yinyue_img");
			sound_yinxiao_img = loadi("sound_yinxiao_img");
			sound_open1_img = loadi("sound_open1_img");
			sound_open2_img = loadi("sound_open2_img");
			sound_close1_img = loadi("sound_close1_img");
			sound_close2_img = loadi("sound_close2_img");
			vol_img = loadi("vol_img");
			vol2_img = loadi("vol2_img");
			// Index 0 is the volume bar, 1 and 2 music on and off, 3 and 4 effects on and off, 5
			// the confirm button.
			soundOptionRect[0] = new RectF(Width / 2 - 75 * scale, 115 * scale,
					Width / 2 + 155 * scale, 165 * scale);
			soundOptionRect[1] = new RectF(Width / 2 - 65 * scale, 190 * scale,
					Width / 2, 260 * scale);
			soundOptionRect[2] = new RectF(Width / 2 + 70 * scale, 190 * scale,
					Width / 2 + 135 * scale, 260 * scale);
			soundOptionRect[3] = new RectF(Width / 2 - 65 * scale, 260 * scale,
					Width / 2, 330 * scale);
			soundOptionRect[4] = new RectF(Width / 2 + 70 * scale, 260 * scale,
					Width / 2 + 135 * scale, 330 * scale);
			soundOptionRect[5] = new RectF(Width / 2 - 50 * scale, 340 * scale,
					Width / 2 + 50 * scale, 400 * scale);
			break;
		case 7:
			help_img = loadi("help_img");
			about_img = loadi("about_img");
			win_img = loadi("win_img");
			winbg_img = loadi("winbg_img");
			win_queding_img = loadi("win_queding_img");
			win_queding2_img = loadi("win_queding2_img");
			winRect[0] = new RectF(Width / 2 - win_queding_img.getWidth() / 2,
					320 * scale, Width / 2 + win_queding_img.getWidth() / 2,
					380 * scale);
			lose_img = loadi("lose_img");
			lose_restart_img = loadi("lose_restart_img");
			lose_restart2_img = loadi("lose_restart2_img");
			lose_quit_img = loadi("lose_quit_img");
			lose_quit2_img = loadi("lose_quit2_img");
			loseRect[0] = new RectF(Width / 2
					- lose_restart_img.getWidth() / 2, 270 * scale, Width / 2
					+ lose_restart_img.getWidth() / 2, 325 * scale);
			loseRect[1] = new RectF(Width / 2 - lose_quit_img.getWidth() / 2,
					325 * scale, Width / 2 + lose_quit_img.getWidth() / 2,
					380 * scale);
			break;
		case 8:
			hero_anm = new Animation();
			hero_anm.read2("hero", ct);
			hero_spr = new SpriteA();
			hero_spr.setAnimation(hero_anm);

			sheep_anm = new Animation();
			sheep_anm.read2("sheep", ct);

			// 导入敌人动画
			enemy_anm = new Animation[7];
			for (int i = 0; i < enemy_anm.length; i++) {
				enemy_anm[i] = new Animation();
				enemy_anm[i].read2("enemy" + i, ct);
			}
			// 金币
			coin_anm = new Animation();
			coin_anm.read2("coin", ct);
			// 导入粒子
			for (int i = 0; i < 4; i++) {
				effect_anm[i] = new Animation();
				effect_anm[i].read2("effect" + i, ct);
			}
			break;
		case 9:
			bg = loadi("bg");
			tai_img1 = loadi("tai_img1");
			tai_img2 = loadi("tai_img2");
			stone_img = loadi("stone_img");
			bar_img = loadi("bar_img");
			bar_img2 = loadi("bar_img2");
			pao_img1 = loadi("pao_img1");
			pao_img2 = loadi("pao_img2");
			pao_img3 = loadi("pao_img3");
			for (int i = 0; i < 6; i++) {
				magicicon_img[i] = loadi("magicicon_img" + i);
				magicicon2_img[i] = loadi("magicicon2_img" + i);
			}
			magicicon_img_lock = loadi("magicicon_img_lock");
			magicicon_img_bg = loadi("magicicon_img_bg");

			battle_ui_menu1_img = loadi("battle_ui_menu1_img");
			battle_ui_menu2_img = loadi("battle_ui_menu2_img");
			battle_ui_soundopen1_img = loadi("battle_ui_soundopen1_img");
			battle_ui_soundopen2_img = loadi("battle_ui_soundopen2_img");
			battle_ui_soundclose1_img = loadi("battle_ui_soundclose1_img");
			battle_ui_soundclose2_img = loadi("battle_ui_soundclose2_img");
			battle_ui_effectopen1_img = loadi("battle_ui_effectopen1_img");
			battle_ui_effectopen2_img = loadi("battle_ui_effectopen2_img");
			battle_ui_effectclose1_img = loadi("battle_ui_effectclose1_img");
			battle_ui_effectclose2_img = loadi("battle_ui_effectclose2_img");
			// Button 0 sits bottom-left, button 1 bottom-right, button 2 just left of button 1.
			battleMenuRect[0] = new RectF(0, Height - battle_ui_menu1_img
					.getHeight(), battle_ui_menu2_img.getWidth(), Height);
			battleMenuRect[1] = new RectF(Width
					- battle_ui_soundopen1_img.getWidth(), Height
					- battle_ui_soundopen1_img.getHeight(), Width,
					Height);
			battleMenuRect[2] = new RectF(Width
					- battle_ui_soundopen1_img.getWidth() * 2, Height
					- battle_ui_soundopen1_img.getHeight(), Width
					- battle_ui_soundopen1_img.getWidth(),
					Height);
			float iconbgw;
			// Icons are spaced 5/4 of the background width starting 2.5 spacings left of centre.
			// Example with an 80-pixel background at Width 800: spacing 100, left edges 150 to
			// 550, so the row spans 150 to 630.
			for (int i = 0; i < 5; i++) {
				iconbgw = magicicon_img_bg.getWidth() * 5 / 4;
				float left = Width / 2 - iconbgw * 5 / 2 + i * iconbgw;
				float top = magicicon_img_bg.getHeight() / 5;
				float right = left + magicicon_img_bg.getWidth();
				float bottom = top + magicicon_img_bg.getHeight();
				magicIconRect[i] = new RectF(left, top, right, bottom);
			}
			if(magicLevel[0] == 0)
				magicLevel[0] = 1;
			break;
		case 10:
			sel_level_num_img = loadi("sel_level_num_img");
			sel_level_bg2_img = loadi("sel_level_bg2_img");
			sel_level_bg_img = loadi("sel_level_bg_img");
			sel_level_icon1_img = loadi("sel_level_icon1_img");
			sel_level_icon2_img = loadi("sel_level_icon2_img");
			sel_level_icon3_img = loadi("sel_level_icon3_img");
			sel_level_lock_img = loadi("sel_level_lock_img");

			sel_level_zi1_img = loadi("sel_level_zi1_img");
			sel_level_zi2_img = loadi("sel_level_zi2_img");
			sel_level_zi3_img = loadi("sel_level_zi3_img");
			sel_level_zi4_img = loadi("sel_level_zi4_img");
			sel_level_zi5_img = loadi("sel_level_zi5_img");
			sel_level_zi6_img = loadi("sel_level_zi6_img");

			sel_level_pageup_img = loadi("sel_level_pageup_img");
			sel_level_pagedown_img = loadi("sel_level_pagedown_img");
			sel_level_quan_img = loadi("sel_level_quan_img");
			star1_img = loadi("star1_img");
			star2_img = loadi("star2_img");
			finger_img = loadi("finger_img");
			float bgw = 436 * scale;
			float bgh = 408 * scale;
			float bg2w = 166 * scale;
			float bg2h = 112 * scale;
			// Index 0 is back on the left; on the right 1 starts the level and 2 opens magic; 3
			// and 4 are next and previous page at the bottom corners of the panel. Index 5 stays
			// null and the hit tests skip it.
			selLevelMenuRect[0] = new RectF(Width / 2 - bgw / 2 - bg2w * 2 / 3,
					Height / 2, Width / 2 - bgw / 2, Height / 2 + bg2h);
			selLevelMenuRect[1] = new RectF(Width / 2 + bgw / 2, Height / 2,
					Width / 2 + bgw / 2 + bg2w * 2 / 3, Height / 2 + bg2h);
			selLevelMenuRect[2] = new RectF(Width / 2 + bgw / 2, Height / 2
					- bg2h, Width / 2 + bgw / 2 + bg2w * 2 / 3, Height / 2);
			selLevelMenuRect[3] = new RectF(Width / 2 + bgw / 2
					- sel_level_pagedown_img.getWidth() * 3 / 2, Height / 2
					+ bgh / 2 - 90 * scale, Width / 2 + bgw / 2, Height / 2
					+ bgh / 2);
			selLevelMenuRect[4] = new RectF(Width / 2 - bgw / 2, Height / 2
					+ bgh / 2 - 90 * scale, Width / 2 - bgw / 2
					+ sel_level_pageup_img.getWidth() * 3 / 2, Height / 2 + bgh
					/ 2);

			break;
		case 11:
			// A 5 by 2 grid; columns are 5/4 of an icon wide and rows twice an icon high.
			float iconw = sel_level_icon1_img.getWidth() * 5 / 4;
			float iconh = sel_level_icon1_img.getHeight() * 2;
			float iconstartx = Width / 2 - iconw * 5 / 2
					+ sel_level_icon1_img.getWidth() / 8;
			float iconstarty = Height / 2 - iconh + sel_level_icon1_img.getHeight() / 2;
			for (int i = 0; i < 10; i++) {
				int a = i % 5, b = i / 5;
				selLevelIconRect[i] = new RectF(a * iconw
						+ iconstartx, b * iconh + iconstarty, a * iconw
						+ iconstartx + sel_level_icon1_img.getWidth(),
						b * iconh + iconstarty
								+ sel_level_icon1_img.getHeight());
			}
			// 主菜单
			main_menu_logo_img = loadi("main_menu_logo_img");
			main_menu_bg1_img = loadi("main_menu_bg1_img");
			main_menu_bg2_img = loadi("main_menu_bg2_img");
			main_menu_bar1_img = loadi("main_menu_bar1_img");
			main_menu_bar2_img = loadi("main_menu_bar2_img");
			about_pai = loadi("about_pai");
			
			// Four 60-pixel rows below the logo; the last row's hit area is stretched to the
			// bottom of the screen, then the quit tab (4) and about plaque (5) sit along the
			// bottom.
			float mmiconh = 60*scale;
			float mmw = 300*scale;
			float mmx = Width / 2 - mmw / 2;
			float mmStartY = Height / 4 + main_menu_logo_img.getHeight() * 2
					/ 3;
			for (int i = 0; i < 5; i++) {
				main_menu_zi0[i] = loadi("main_menu_zi0" + i);
				main_menu_zi1[i] = loadi("main_menu_zi1" + i);
			}
			for (int i = 0; i < 4; i++) {
				mainMenuRect[i] = new RectF(mmx, mmStartY + i * mmiconh, mmx
						+ mmw, mmStartY + (i + 1) * mmiconh);
			}
			mainMenuRect[3].bottom = Height;
			mainMenuRect[4] = new RectF(Width - 100 * scale, Height
					- sel_level_bg2_img.getHeight(), Width, Height);
			mainMenuRect[5] = new RectF(Width / 2 - 260 * scale, Height - 90 * scale,
					Width / 2 - 160 * scale, Height);
			break;
		case 12:
			// 魔法相关
			learn_magic_bg1_img = loadi("learn_magic_bg1_img");
			learn_magic_bg2_img = loadi("learn_magic_bg2_img");
			learn_magic_shengji1_img = loadi("learn_magic_shengji1_img");
			learn_magic_shengji2_img = loadi("learn_magic_shengji2_img");
			learn_magic_nogold1_img = loadi("learn_magic_nogold1_img");
			learn_magic_nogold2_img = loadi("learn_magic_nogold2_img");
			learn_magic_fanhui1_img = loadi("learn_magic_fanhui1_img");
			learn_magic_fanhui2_img = loadi("learn_magic_fanhui2_img");
			learn_magic_num_img = loadi("learn_magic_num_img");
			learn_magic_num2_img = loadi("learn_magic_num2_img");
			learn_magic_coin_img = loadi("learn_magic_coin_img");
			learn_magic_coin2_img = loadi("learn_magic_coin2_img");
			learn_magic_gang_img = loadi("learn_magic_gang_img");
			learn_magic_manji_img = loadi("learn_magic_manji_img");
			for(int i=0;i<6;i++) {
				learn_magic_str[i] = loadi("learn_magic_str"+i);
			}
			// The return button is centred at (Width/2 + 255, 400) scaled; six rows split the
			// height between 50-pixel margins, e.g. at Height 480 and scale 1 each row is 380 / 6,
			// about 63 pixels.
			float lmx = Width/2 + 255*scale;
			float lmy = 400*scale;
			float lmw = learn_magic_fanhui1_img.getWidth();
			float lmh = learn_magic_fanhui1_img.getHeight();
			learnMagicMenuRect[0] = new RectF(lmx-lmw/2,lmy-lmh/2,lmx+lmw/2,lmy+lmh/2);
			lmy = 50*scale;
			lmh = (Height - 2*lmy)/6;
			lmx = Width/2 - 270 * scale;
			for(int i=0;i<6;i++) {
				learnMagicIconRect1[i] = new RectF(lmx,i*lmh+lmy,Width/2,i*lmh+lmy+lmh);
				learnMagicIconRect2[i] = new RectF(Width/2-80*scale,i*lmh+lmy,Width/2+30*scale,i*lmh+lmy+lmh);
			}
			break;
		}
		return loadTimer;
	}

	/**
	 * Looks up a drawable by name in this package; an unknown name is logged and null comes back
	 * to the caller.
	 */
	static Bitmap loadi(String name) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = true;
		Bitmap bitmap = BitmapFactory.decodeResource(ct.getResources(), ct
				.getResources().getIdentifier(name, "drawable",
						Main.packageName), opt);
		if (bitmap == null)
			System.out.println("ERR:" + name + " is null");
		return bitmap;
	}
	int getRawResId(String path) {
		System.out.println("sound : "+path);
		return ct.getResources().getIdentifier(path, "raw", Main.packageName);
	}

	/**
	 * Example with density 1.5 and 18: (18.5 * 1.5) + 0.5 = 28.25.
	 */
	public static float px2pxByHVGA(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (pxValue + 0.5f) * scale + 0.5f;
	}

	/**
	 * Each pass draws one frame unless paused, then yields in a loop until FlashTime ms have
	 * passed since the frame began; the >= 0 test ends the wait if the clock goes backwards.
	 * isDraw is checked after each frame, so surfaceDestroyed's join returns within about one
	 * frame.
	 */
	@Override
	public void run() {
		while (true) {
			Thread.yield();
			m_lCurrentTime = System.currentTimeMillis();
			if (!pause)
				draw();
			do {
				Thread.yield();
			} while ((System.currentTimeMillis() - m_lCurrentTime) < FlashTime
					&& (System.currentTimeMillis() - m_lCurrentTime) >= 0);

			if (!isDraw) {
				break;
			}
		}
	}

	/**
	 * Only arms a shake from idle, so calls during a shake do not extend it.
	 */
	public static void setShake(int n) {
		if (shake == -1)
			shake = n;
	}

	/**
	 * Each armed frame translates the canvas by a random offset between -9 and 9 on each axis; at
	 * 0 it draws untranslated once and drops back to -1.
	 */
	public static void shake() {
		if (shake >= 0) {
			if (shake == 0) {
				canvas.translate(0, 0);
				shake -= 1;
			} else {
				shake -= 1;
				canvas.translate(rdm.nextInt() % 10, rdm.nextInt() % 10);
			}
		}
	}

	long m_lCurrentTime;
	public static int tttt = 0;

	/**
	 * Locks, clips and clears the surface, counts down the touch delay, shakes, then renders the
	 * current state. Exceptions are printed so one bad frame does not end the thread; finally
	 * posts only if a canvas was obtained.
	 */
	private void draw() {

		try {
			canvas = sfh.lockCanvas();
			canvas.clipRect(0, 0, Width, Height);
			canvas.drawColor(Color.BLACK);
			if (TouchDelay > 0)
				TouchDelay--;
			shake();
			ingame();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				sfh.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Undoes pause: restores the music switch and the state recorded in pause.
	 */
	public void reStart() {
		pause = false;
		setBgMusic(last_music_state);
		STATE = last_pause_state;
	}

	/**
	 * The shared paint is reset to white each frame because screens change its color and alpha.
	 */
	private void ingame() {
		if (pause) {
			reStart();
		}
		paint.setColor(0xffffffff);
		switch (STATE) {
		// coverTimer records when the cover was first shown; loading advances one res step per
		// frame, and after step 50 the main menu starts with the saved sound switches applied.
		case s_COVER:
			if (coverTimer == 0)
				coverTimer = System.currentTimeMillis();
			res();
			if (sheep2_anm != null)
				drawLoad(loadTimer);
			if (loadTimer > 50) {
				setState(s_MAIN_MENU);
				setBgMusic(isBgMusicOpen);
				setEffectMusic(isSoundEffectOpen);
			}
			break;
		case s_LEARN_MAGIC:
			// Passing the track selects it only when it differs from the current one, so this
			// per-frame call is cheap.
			setBgMusic(bgsound_magic_menu);
			drawLearnMagic();
			break;
		case s_MAIN_MENU:
			setBgMusic(bgsound_main_menu);
			drawMainMenu();
			break;
		case s_SOUND_OPTION:

			drawSoundOption();
			break;
		// Fades are drawn after the battle so they cover it.
		case s_INGAME:
			setBgMusic(bgsound_battle);
			drawIngame();
			toWin();
			toLose();
			break;
		case s_WIN:
			drawBG();
			drawWin();
			break;
		case s_LOSE:
			drawBG();
			drawLose();
			break;
		case s_SYSTEM_MENU:
			drawBG();
			drawSystemMenu();
			break;
		case s_SEL_LEVEL:
			setBgMusic(bgsound_main_menu);
			drawSelLevel();
			break;
		case s_HELP:
			drawHelp();
			break;
		case s_ABOUT:
			drawAbout();
			break;
		// Waits here until pause is cleared and keepthesheep.app.isKeyGuard reports false, then
		// resumes.
		case s_PAUSE:
			if(!pause && !keepthesheep.app.isKeyGuard())
				reStart();
			break;
		// New game prompt drawn as text; the bottom-left 100 by 80 scaled corner confirms, the
		// bottom-right cancels. Confirming resets help, levels, stars and magic in memory and
		// starts level 0; GOLD and the purchase flags stay.
		case s_ASK_NEWGAME:
			paint.setColor(0xffffffff);
			Rect r = new Rect();
			String str = "开始新游戏将清空之前存档";
			paint.getTextBounds(str, 0, str.length(), r);
			canvas.drawText(str, Width / 2 - r.width() / 2, Height / 3, paint);
			str = "确定开始新游戏？";
			paint.getTextBounds(str, 0, str.length(), r);
			canvas.drawText(str, Width / 2 - r.width() / 2, Height / 3
					+ r.height() * 4 / 3, paint);
			canvas.drawText("确定", 10 * scale, Height - 40 * scale, paint);
			str = "取消";
			paint.getTextBounds(str, 0, str.length(), r);
			canvas.drawText(str, Width - 10 * scale - r.width(), Height - 40 * scale,
					paint);
			if (isPointUp(0, Height - 80 * scale, 100 * scale, Height)) {
				help0 = true;
				level = 0;
				newLevel();
				magicLevel = new int[6];
				magicLevel[0] = 1;
				levelStar = new int[30];
				levelUnlock = new boolean[30];
				levelUnlock[0] = true;
				setState(s_INGAME);
			}
			if (isPointUp(Width - 100 * scale, Height - 80 * scale, Width,
					Height)) {
				setState(s_MAIN_MENU);
			}
			break;

		}
	}

	/**
	 * Sets up the shared paint with the bundled font and text size and registers for surface
	 * callbacks; drawing waits for surfaceCreated.
	 */
	public Main(Context context) {
		super(context);
		ct = context;
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"fonts/font.TTF");// 加载字体
		paint = new Paint();
		sfh = this.getHolder();
		sfh.addCallback(this);
		paint.setAntiAlias(true);
		paint.setTypeface(font);
		// Text size is given in 320-pixel-wide units and scaled by display density through
		// px2pxByHVGA.
		paint.setTextSize(px2pxByHVGA(context, 18));
		paint.setColor(0xFFFFFFFF);
		this.setKeepScreenOn(true);

	}

	public void keyMenu() {
		System.out.println(STATE);
	}

	/**
	 * SurfaceHolder.Callback监听事件*
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * onCreate runs here because the view size is known by now; a new drawing thread starts on
	 * every creation.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("Main:surfaceCreated");
		onCreate();

		isDraw = true;
		object = new Object();
		setFocusableInTouchMode(true);
		th = new Thread(this);
		th.start();
	}

	/**
	 * Stops the loop and waits for the thread, so no frame touches a surface that is gone.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");
		isDraw = false;
		try {
			th.join(); // the next surface gets the only drawing thread
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Shared hit test: first non-null rectangle containing the point, or -1; -1 from the touch
	 * getters normally hits nothing.
	 */
	int touchRect(float x, float y, RectF[] rect) {
		for (int i = 0; i < rect.length; i++) {
			if (rect[i] != null && rect[i].contains(x, y))
				return i;
		}
		return -1;
	}

	/**
	 * img is a strip of ten equal cells for digits 0 to 9. Each digit clips one cell and draws the
	 * whole strip shifted so the right cell lands there. d 0 places digits rightward from x, d 1
	 * ends them at x, d 2 centres them on x, other values act like 0. Example 305 with d 0: n is
	 * 3, and the last digit 5 goes into the cell at x + 2w by drawing the strip at x - 3w.
	 * Negative numbers are drawn as their absolute value; 0 draws one digit.
	 */
	public static void numToImg(Canvas canvas, Bitmap img, int num, float x,
			float y, int d) {

		// save and restore undo the REPLACE clips so later drawing is not confined to the last
		// digit.
		canvas.save();
		float w = img.getWidth() / 10f, h = img.getHeight();
		y -= h / 2;
		int n = 0;
		if (num < 0)
			num = -num;
		int tempnum = num;
		do {
			n++;
		} while ((tempnum /= 10) > 0);
		if (d >= 0 && d <= 2) {
			if (d <= 1)
				if (d == 0) {
					for (int i = n; i > 0; i--) {
						canvas.clipRect(x + (i - 1) * w, y, x + i * w, y + h,
								Region.Op.REPLACE);
						canvas.drawBitmap(img, (i - 1 - num % 10) * w + x, y,
								paint);
						num = num / 10;
					}
				} else if (d == 1) {
					for (int i = n; i > 0; i--) {
						canvas.clipRect(x - (n - i + 1) * w, y,
								x - (n - i + 1) * w + w, y + h,
								Region.Op.REPLACE);
						canvas.drawBitmap(img,
								(i - 1 - num % 10) * w + x - n * w, y, paint);
						num /= 10;
					}
				}
			if (d == 2) {
				for (int i = n; i > 0; i--) {
					canvas.clipRect((i - 1) * w + x - n * w / 2, y, (i - 1) * w
							+ x - n * w / 2 + w, y + h, Region.Op.REPLACE);
					canvas.drawBitmap(img, (i - 1 - num % 10) * w + x - n * w
							/ 2, y, paint);
					num /= 10;
				}
			}
		} else {
			for (int i = n; i > 0; i--) {
				canvas.clipRect(x + (i - 1) * w, y, x + i * w, y + h,
						Region.Op.REPLACE);
				canvas.drawBitmap(img, (i - 1 - num % 10) * w + x, y, paint);
				num /= 10;
			}
		}
		canvas.restore();
	}

	/**
	 * A battle is remembered as its system menu so resuming never drops straight into action; the
	 * current state and music switch are kept for reStart before muting.
	 */
	void pause() {
		if (!pause) {
			pause = true;
			if(STATE == s_INGAME)
				STATE = s_SYSTEM_MENU;
			last_pause_state = STATE;
			STATE = s_PAUSE;
			last_music_state = isBgMusicOpen;
			setBgMusic(false);
			soundEffect.pauseAll();
		}
	}

	static boolean last_music_state;
	int last_pause_state = 0;
	float TouchX = -1, TouchY = -1, plx = -1, ply = -1, pltx = -1, plty = -1;
	boolean isTouchEvent = false, isMoveEvent = false, isUpEvent = false;
	/**
	 * Frames left during which onTouchEvent ignores input; draw lowers it by one per frame, so 10
	 * frames at 60 ms is about 600 ms.
	 */
	int TouchDelay = 0;

	/**
	 * Inclusive random integer from a to b, e.g. 2 and 5 give 2, 3, 4 or 5; when b is not above a
	 * the result is 0.
	 */
	static int getRdmInt(int a, int b) {
		int c = b - a;
		return c <= 0 ? 0 : (rdm.nextInt() >>> 1) % (c + 1) + a;
	}

	/**
	 * help1Timer cycles 0 to 3 to blink the magic button; selLevelTimer drives the pulsing of the
	 * selected level icon.
	 */
	int help1Timer = 0, selLevelTimer = 0;

	/**
	 * Level select: side buttons slide out by 5 scaled pixels per frame, up to 20, while pressed
	 * and slide back otherwise. A release handles buttons first; otherwise a tap on an unlocked
	 * icon selects it and a second tap on the selected one starts it.
	 */
	void drawSelLevel() {
		System.out.println("level=" + selLevel);
		Paint paint = new Paint(Main.paint);
		paint.setColor(0xff464646);
		canvas.drawRect(0, 0, Width, Height, paint);
		canvas.drawBitmap(menubg, Width / 2 - menubg.getWidth() / 2, 0, paint);
		int touchMenu = -1;
		int touchIcon;
		if (isTouchDown(fullScreenRect)) {
			float x = getTouchDownPointX(), y = getTouchDownPointY();
			touchMenu = isTouchSelLevelMenu(x, y);
			if (touchMenu == -1) {
				touchIcon = isTouchSelLevelIcon(x, y);
				if (touchIcon != -1 && !msound) {
					msound = true;
					addSoundEffect(menuSound[0]);
				}
				for (int i = 0; i < 3; i++) {
					if (selLevelMenuOffset[i] > 0)
						selLevelMenuOffset[i] -= 5;
				}
			} else {
				// No press sound for the page buttons that would do nothing: previous on page 0,
				// next on page 2.
				if (!msound && (selLevelPage > 0 || touchMenu != 4)
						&& (selLevelPage < 2 || touchMenu != 3)){
					msound = true;
					addSoundEffect(menuSound[0]);
				}
				for (int i = 0; i < 3; i++) {
					if (i == touchMenu) {
						if (selLevelMenuOffset[i] < 20)
							selLevelMenuOffset[i] += 5;
					} else if (selLevelMenuOffset[i] > 0)
						selLevelMenuOffset[i] -= 5;
				}
			}
		} else {
			for (int i = 0; i < 3; i++) {
				if (selLevelMenuOffset[i] > 0)
					selLevelMenuOffset[i] -= 5;
			}
		}
		if (isPointUp(fullScreenRect)) {
			msound = false;
		    float x = movePointX, y = movePointY;
			touchMenu = isTouchSelLevelMenu(x, y);
			if(touchMenu != -1) {
				switch(touchMenu) {
				case 0:setState(s_MAIN_MENU);
					addSoundEffect(menuSound[4]);
					break;
				// Level index 10, shown as 11, starts only when pay[0] is set; otherwise the
				// unlock dialog is posted.
				case 1:if(selLevel==10) { //付费关卡处理
					if (pay[0]){
					level = selLevel;
					newLevel();
					setState(Main.s_INGAME);
					addSoundEffect(menuSound[3]);
					}else {
						askPay(0);
					}
					}else {
					level = selLevel;
					newLevel();
					setState(Main.s_INGAME);
					addSoundEffect(menuSound[3]);
					}break;
				case 2:
					setState(Main.s_LEARN_MAGIC);
					addSoundEffect(menuSound[1]);
					if(help1 && GOLD >= 100) {
						help1 = false;
					}
					break;
				case 3:
					if (selLevelPage != 2) {
						selLevelPage++;
						addSoundEffect(menuSound[4]);
					}
					break;
				case 4:
					if (selLevelPage != 0) {
						selLevelPage--;
						addSoundEffect(menuSound[4]);
					}
					break;
				}
			} else {
				touchIcon = isTouchSelLevelIcon(x, y);
				if(touchIcon != -1) {
					// Locked icons ignore taps; the level index is page * 10 + icon, so page 2
					// icon 3 is index 23.
					if(selLevelPage * 10 + touchIcon == selLevel&&levelUnlock[selLevelPage * 10 + touchIcon]) {
						if(selLevel==10) { //付费关卡处理
						if (pay[0]){
						level = selLevel;
						newLevel();
						setState(Main.s_INGAME);
						addSoundEffect(menuSound[3]);
						}else {
							askPay(0);
						}}else {
						level = selLevel;
						newLevel();
						setState(Main.s_INGAME);
						addSoundEffect(menuSound[3]);
						}
					} else if(levelUnlock[selLevelPage * 10 + touchIcon]) {
						selLevel = selLevelPage * 10 + touchIcon;
						addSoundEffect(menuSound[1]);
					}
				}
			}
		}
		if (touchMenu == 0) {
			MyDraw.drawRegion(canvas, paint, sel_level_bg2_img, MyDraw.TRANS_MIRROR,
					selLevelMenuRect[0].centerX() - sel_level_bg2_img.getWidth()
							/ 2 - selLevelMenuOffset[0] * scale, selLevelMenuRect[0]
									.centerY()
							- sel_level_bg2_img.getHeight() / 2 + 5 * scale, 0);

			canvas.drawBitmap(sel_level_zi4_img, selLevelMenuRect[0].centerX()
					- sel_level_zi4_img.getWidth() / 2 - selLevelMenuOffset[0] * scale,
					selLevelMenuRect[0].centerY()
							- sel_level_zi4_img.getHeight() / 2 + 5 * scale,
							paint);
		} else {
			MyDraw.drawRegion(canvas, paint, sel_level_bg2_img, MyDraw.TRANS_MIRROR,
					selLevelMenuRect[0].centerX() - sel_level_bg2_img.getWidth()
							/ 2 - selLevelMenuOffset[0] * scale, selLevelMenuRect[0]
									.centerY()
									- sel_level_bg2_img.getHeight() / 2, 0);
			canvas.drawBitmap(sel_level_zi3_img, selLevelMenuRect[0].centerX()
					- sel_level_zi3_img.getWidth() / 2 - selLevelMenuOffset[0] * scale,
					selLevelMenuRect[0].centerY()
							- sel_level_zi3_img.getHeight() / 2, paint);
		}
		if (touchMenu == 1) {
			canvas.drawBitmap(sel_level_bg2_img, selLevelMenuRect[1].centerX()
					- sel_level_bg2_img.getWidth() / 2 + selLevelMenuOffset[1] * scale,
					selLevelMenuRect[1].centerY()
							- sel_level_bg2_img.getHeight() / 2 + 5 * scale,
							paint);
			canvas.drawBitmap(sel_level_zi2_img, selLevelMenuRect[1].centerX()
					- sel_level_zi2_img.getWidth() / 2 + selLevelMenuOffset[1] * scale,
					selLevelMenuRect[1].centerY()
							- sel_level_zi2_img.getHeight() / 2 + 5 * scale,
							paint);
		} else {
			canvas.drawBitmap(sel_level_bg2_img, selLevelMenuRect[1].centerX()
					- sel_level_bg2_img.getWidth() / 2 + selLevelMenuOffset[1] * scale,
					selLevelMenuRect[1].centerY()
							- sel_level_bg2_img.getHeight() / 2, paint);
			canvas.drawBitmap(sel_level_zi1_img, selLevelMenuRect[1].centerX()
					- sel_level_zi1_img.getWidth() / 2 + selLevelMenuOffset[1] * scale,
					selLevelMenuRect[1].centerY()
							- sel_level_zi1_img.getHeight() / 2, paint);
		}
		if (touchMenu == 2) {
			canvas.drawBitmap(sel_level_bg2_img, selLevelMenuRect[2].centerX()
					- sel_level_bg2_img.getWidth() * 2 / 3
					+ selLevelMenuOffset[2] * scale, selLevelMenuRect[2].centerY()
							- sel_level_bg2_img.getHeight() / 2 + 5 * scale, paint);
			canvas.drawBitmap(sel_level_zi6_img, selLevelMenuRect[2].centerX()
					- sel_level_zi6_img.getWidth() * 2 / 3
					+ selLevelMenuOffset[2] * scale, selLevelMenuRect[2].centerY()
							- sel_level_zi6_img.getHeight() / 2 + 5 * scale, paint);
		} else {
			canvas.drawBitmap(sel_level_bg2_img, selLevelMenuRect[2].centerX()
					- sel_level_bg2_img.getWidth() * 2 / 3
					+ selLevelMenuOffset[2] * scale, selLevelMenuRect[2].centerY()
							- sel_level_bg2_img.getHeight() / 2, paint);
			// Blinks a hint on the magic button while help1 is set and GOLD is at least 300: the
			// timer cycles 0 to 3, so the alternate image shows two frames out of four. Entering
			// the magic screen with 100 gold or more clears help1.
			if (help1 && GOLD >= 300&&help1Timer%4<2)
				canvas.drawBitmap(sel_level_zi6_img, selLevelMenuRect[2]
						.centerX()
						- sel_level_zi5_img.getWidth() * 2 / 3
						+ selLevelMenuOffset[2] * scale, selLevelMenuRect[2].centerY()
						- sel_level_zi5_img.getHeight() / 2, paint);
			else
				canvas.drawBitmap(sel_level_zi5_img, selLevelMenuRect[2]
						.centerX()
						- sel_level_zi5_img.getWidth() * 2 / 3
						+ selLevelMenuOffset[2] * scale, selLevelMenuRect[2].centerY()
						- sel_level_zi5_img.getHeight() / 2, paint);
			help1Timer++;
			if(help1Timer == 4)
				help1Timer = 0;
		}
		canvas.drawBitmap(sel_level_bg_img, Width / 2
				- sel_level_bg_img.getWidth() / 2, Height / 2
				- sel_level_bg_img.getHeight() / 2, paint);
		if (selLevelPage != 2) {
			if(touchMenu==3)
				canvas.drawBitmap(sel_level_quan_img, selLevelMenuRect[3]
						.centerX()
						- sel_level_quan_img.getWidth() / 2,selLevelMenuRect[3].centerY()
						- sel_level_quan_img.getHeight() / 2, paint);
			canvas.drawBitmap(sel_level_pagedown_img, selLevelMenuRect[3]
					.centerX()
					- sel_level_pagedown_img.getWidth() / 2,
					selLevelMenuRect[3].centerY()
							- sel_level_pagedown_img.getHeight() / 2, paint);
		}
		if (selLevelPage != 0) {
			if(touchMenu==4)
				canvas.drawBitmap(sel_level_quan_img, selLevelMenuRect[4]
						.centerX()
						- sel_level_quan_img.getWidth() / 2,selLevelMenuRect[4].centerY()
						- sel_level_quan_img.getHeight() / 2, paint);
			canvas.drawBitmap(sel_level_pageup_img, selLevelMenuRect[4]
					.centerX()
					- sel_level_pageup_img.getWidth() / 2, selLevelMenuRect[4]
							.centerY()
							- sel_level_pageup_img.getHeight() / 2, paint);
		}

		// The current page's ten levels; page 2 reaches index 29, the last.
		for (int i = 0; i < 10; i++) {
			float x = selLevelIconRect[i].centerX(), y = selLevelIconRect[i]
					.centerY();
			drawSelLevelIcon(x, y, i + selLevelPage * 10, levelUnlock[selLevelPage * 10 + i], levelStar[selLevelPage * 10 + i],selLevelPage * 10 + i == selLevel);
		}
		canvas.drawBitmap(learn_magic_coin2_img, Width
				/ 2 - learn_magic_coin2_img.getWidth() - 10 * scale, Height
				- learn_magic_coin2_img.getHeight() * 2, paint);
		numToImg(canvas, learn_magic_num2_img, GOLD, Width / 2 + 40 * scale,
				Height - learn_magic_coin2_img.getHeight() * 3 / 2, 2);
	}

	/**
	 * The selected unlocked icon pulses: the timer runs -5 to 5 and the scale goes 1.10 to 1.15
	 * and back. Other icons show open or locked; stars appear only under unlocked ones.
	 */
	void drawSelLevelIcon(float x, float y, int level, boolean isUnlock,
			int starNum,boolean isSel) {
			if(isSel&&isUnlock) {
				selLevelTimer++;
				if(selLevelTimer>5)
					selLevelTimer = -5;
				MyDraw.drawImage(canvas, paint, sel_level_icon2_img, x, y, 1.1f + (float)Math.abs(selLevelTimer*0.01), true);
				numToImg(canvas, sel_level_num_img, level + 1, x, y, 2);
			} else {
		float w = sel_level_icon1_img.getWidth();
		float h = sel_level_icon1_img.getHeight();
		if (isUnlock) {
			canvas.drawBitmap(sel_level_icon3_img, x - w / 2, y - h / 2, paint);
			numToImg(canvas, sel_level_num_img, level + 1, x, y, 2);
		} else {
				canvas.drawBitmap(sel_level_icon1_img, x - w / 2, y - h / 2,
						paint);
					canvas.drawBitmap(sel_level_lock_img, x - sel_level_lock_img.getWidth() / 2, y - sel_level_lock_img.getHeight() / 2, paint);
			}}
		if(isUnlock) {
		float[] starX = { x - 20 * scale, x, 20 * scale + x };
		for (int i = 0; i < 3; i++) {
			if (starNum > i) {
				MyDraw.drawImage(canvas, paint, star1_img, starX[i], 45 * scale + y,
						0.3f, true);
					} else
						MyDraw.drawImage(canvas, paint, star2_img, starX[i], 45 * scale + y,
								0.3f, true);
					}}
	}

	int isTouchSelLevelMenu(float x, float y) {
		for (int i = 0; i < selLevelMenuRect.length; i++) {
			if (selLevelMenuRect[i] != null && selLevelMenuRect[i].contains(x, y))
				return i;
		}
		return -1;
	}

	int isTouchSelLevelIcon(float x, float y) {
		for (int i = 0; i < selLevelIconRect.length; i++) {
			if (selLevelIconRect[i] != null
					&& selLevelIconRect[i].contains(x, y))
				return i;
		}
		return -1;
	}

	/**
	 * Switching track pauses the old one first, then plays or pauses the new one according to the
	 * music switch, so a switched-off player changes track silently.
	 */
	public void setBgMusic(MySound_bg sound) {
		if (bgSound != sound) {
			bgSound.pause();
			bgSound = sound;
			setBgMusic(isBgMusicOpen);
		}
	}

	/**
	 * The parameter shadows the static field, hence Main.isBgMusicOpen for the stored switch.
	 */
	public void setBgMusic(boolean isBgMusicOpen) {
		if (isBgMusicOpen) {
			Main.isBgMusicOpen = true;
			if (bgSound != null) {
				bgSound.play(true);
			}
		} else {
			Main.isBgMusicOpen = false;
			if (bgSound != null) {
				bgSound.pause(); // 暂停
			}
		}
	}

	/**
	 * Turning effects off also stops any effect already playing.
	 */
	public void setEffectMusic(boolean isSoundEffectOpen) {
		Main.isSoundEffectOpen = isSoundEffectOpen;
		if(!isSoundEffectOpen)
			soundEffect.stopAll();
	}

	// ----------------------监听-----------------------
	boolean isTouch_dalog(RectF rect) { // 比较点坐标
		boolean b = false;
		if (isTouchEvent) {
			if (rect.contains(touchPointX, touchPointY)) {
				isTouchEvent = false;
				b = true;
			}
		}
		return b;
	}

	/**
	 * Consumes the press on a hit, so only the first caller in a frame sees a given press inside
	 * its rectangle.
	 */
	boolean isTouch(RectF rect) { // 比较点坐标
		boolean b = false;
		if (isTouchEvent) {
			if (rect.contains(touchPointX, touchPointY)) {
				isTouchEvent = false;
				b = true;
			}
		}
		return b;
	}

	boolean isTouch(float x, float y, float x2, float y2) {
		boolean b = false;
		if (isTouchEvent) {
			RectF rect = new RectF(x, y, x2, y2);
			if (rect.contains(touchPointX, touchPointY)) {
				isTouchEvent = false;
				b = true;
			}
		}
		return b;
	}

	/**
	 * Does not consume anything; true on every frame while a finger is down with either its press
	 * point or current point inside.
	 */
	boolean isTouchDown(RectF rect) { // 比较点坐标
		if (isTouchEvent || isMoveEvent) {
			if (rect.contains(touchPointX, touchPointY)
					|| rect.contains(movePointX, movePointY))
				return true;
		}
		return false;
	}

	/**
	 * Current finger position while down, the press point if no move is recorded, else -1.
	 */
	float getTouchDownPointX() {
		if(isMoveEvent)
		return movePointX;
		if(isTouchEvent)
			return touchPointX;
		return -1;
	}

	float getTouchDownPointY() {
		if(isMoveEvent)
		return movePointY;
		if(isTouchEvent)
			return touchPointY;
		return -1;
	}
	/**
	 * The press point, only while the press is still unconsumed.
	 */
	float getTouchPointX() {
		if(isTouchEvent)
			return touchPointX;
		return -1;
	}
	float getTouchPointY() {
		if(isTouchEvent)
			return touchPointY;
		return -1;
	}

	boolean isMove(RectF rect) { // 比较点坐标
		return isTouchDown(rect);
	}

	/**
	 * Consumes the release only when it lies inside the rectangle; otherwise the release stays
	 * pending for another check, until setState or the next press clears it.
	 */
	boolean isPointUp(RectF rect) { // 比较点坐标
		boolean b = false;
		if (isUpEvent && rect.contains(movePointX, movePointY)) {
			isUpEvent = false;
			b = true;
		}
		return b;
	}

	boolean isPointUp(float x, float y, float x2, float y2) {
		boolean b = false;
		if (isUpEvent) {
			RectF rect = new RectF(x, y, x2, y2);

			if (rect.contains(movePointX, movePointY)) {
				isUpEvent = false;
				b = true;
			}
		}
		return b;
	}

	float touchPointX, touchPointY, movePointX, movePointY;

	/**
	 * Runs on the UI thread and only stores flags and coordinates for the drawing thread. The mask
	 * drops the pointer index, so multi-touch pointer events match no case. Returning true keeps
	 * the gesture's later events coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		{
			if (TouchDelay == 0) {
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					isTouchEvent = true;
					isMoveEvent = true;
					isUpEvent = false;
					touchPointX = event.getX();
					touchPointY = event.getY();
					movePointX = event.getX();
					movePointY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					isUpEvent = true;
					isMoveEvent = false;
					isTouchEvent = false;
					movePointX = event.getX();
					movePointY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					isMoveEvent = true;
					movePointX = event.getX();
					movePointY = event.getY();
					break;
				}
			}
		}

		return true;
	}

	/**
	 * Zero or negative values are ignored, so this can lengthen a delay but never cancel one.
	 */
	public void setTouchDelay(int TouchDelay) {
		if (TouchDelay > 0)
			this.TouchDelay = TouchDelay;
	}

	int askTimer = 0;

	/**
	 * A delivery time of 0 is already past, so the handler runs the dialog as soon as its thread
	 * is free.
	 */
	void askQuit() {
		askTimer = 0;
		mHandler.sendEmptyMessageAtTime(ASK_QUIT, 0);
	}

	// 0：关卡激活，1：金币购买
	void askPay(int kind) {
		// Kinds other than 0 and 1 post nothing.
		if(kind==0) {
			mHandler.sendEmptyMessageAtTime(ASK_LEVEL_UNLOCK, 0);
		}
		else
		if(kind==1) {
			mHandler.sendEmptyMessageAtTime(ASK_PAY, 0);
		}
	}

	/**
	 * Back key per screen: battle opens the system menu, magic returns to level select with a
	 * save, help and sound options go back to the previous screen, and the main menu asks to quit.
	 */
	public void keyBack() {
		switch (STATE) {
		case s_INGAME:
			setState(s_SYSTEM_MENU);
			break;
		case s_LEARN_MAGIC:
			setState(s_SEL_LEVEL);
			save();
			savePay();
			break;
		case s_SEL_LEVEL:
			setState(s_MAIN_MENU);
			break;
		case s_HELP:
			setState(last_state);
			break;
		case s_ABOUT:
			setState(s_MAIN_MENU);
			break;
		case s_MAIN_MENU:
			askQuit();
			break;
		case s_SOUND_OPTION:
			setState(last_state);
			save();
			break;
		}
	}

	/**
	 * id 0 to 2 indexes the parallel id and name arrays; the current time string serves as an
	 * order identifier passed to keepthesheep.app.pay.
	 */
	void pay(int id) {
		String[] itemId = {"ZQSRBXZ0101", "ZQSRBXZ0102","ZQSRBXZ0103"};
		String[] itemName = {"关卡激活", "2000金币","5000金币"};
		String itemId1 = itemId[id];
		String itemName1 = itemName[id];
		keepthesheep.app.pay(gameId, itemId1, cpId, itemName1,
				System.currentTimeMillis() + "", userId, "1");
	}
	/**
	 * Credits an item by id and saves both files; an unknown id changes nothing but still saves.
	 */
	void giveUser(String itemId) {
		if(itemId.equals("ZQSRBXZ0101")) {
			pay[0] = true;
		}else if(itemId.equals("ZQSRBXZ0102")) {
			pay[1] = true;
			GOLD+=2000;
		} else if(itemId.equals("ZQSRBXZ0103")) {
			pay[2] = true;
			GOLD+=5000;
		}
		save();
		savePay();
	}
	String gameId = "YOUR_GAME_ID";
	String cpId = null;
	String userId="user";

	/**
	 * One flag per item in pay order; index 0 gates level 10 in drawSelLevel.
	 */
	boolean[] pay = new boolean[3];
	
	/**
	 * Layout: GOLD as an int, then the three purchase flags, 7 bytes; loadPay reads the same
	 * order.
	 */
	public void savePay() {
		try {
			String filename = "savePay";
			FileOutputStream fos = ct.openFileOutput(filename,Context.MODE_PRIVATE);
			if (fos != null) {
				DataOutputStream dos = new DataOutputStream(fos);
				dos.writeInt(GOLD);
				for(int i=0;i<pay.length;i++)
						dos.writeBoolean(pay[i]);
				dos.close();
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A missing or short file leaves the remaining fields at their values, as in load, and the
	 * same minimum defaults are applied again.
	 */
	public void loadPay() {
		try {
			String filename = "savePay";
			DataInputStream dis;
			FileInputStream fis = ct.openFileInput(filename);
			if (fis != null) {
				dis = new DataInputStream(fis);
				GOLD = dis.readInt();
				for(int i=0;i<pay.length;i++)
					pay[i] = dis.readBoolean();
				dis.close();
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		levelUnlock[0] = true;
		if(magicLevel[0] == 0)
			magicLevel[0] = 1;
	}
}
