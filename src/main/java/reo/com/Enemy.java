/*
 * Runs one enemy as a frame-stepped state machine over the STAND, MOVE, ATTACK, BEATEN, DEAD and
 * SPECIAL actions, with one behaviour routine per kind. draw() is the per-frame entry point: it
 * ticks soundTimer, runs logic(), rebuilds the hit box, draws the sprite and then advances it.
 * logic() sends each frame to the routine for this kind unless the enemy is frozen. The routines
 * add stones to Main.stone and coins to Main.coin, and change action through setAction(), which
 * keeps the sprite animation in step with the action. getDamage() and isHit() apply hits from
 * outside, and isDead becomes true once the death animation has finished.
 */
package reo.com;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

public class Enemy{
	int kind;
	boolean isDead;
	SpriteA spr;
	/**
	 * x and y are the anchor point; p1 and p2 are the scaled corner offsets of the body box from
	 * it.
	 */
	float x, y, p1x, p1y, p2x, p2y;
	/**
	 * Holds one of the constants below; the sprite plays the same index, or index+6 in bloodMod.
	 */
	int action;
	final int STAND    = 0;
	final int MOVE     = 1;
	final int ATTACK   = 2;
	final int BEATEN   = 3;
	final int DEAD     = 4;
	final int SPECIAL  = 5;
	/**
	 * While true, getDamage ignores hits; only logic2 sets it.
	 */
	boolean isDefence;
	/**
	 * Set for kind 1 after its first survived hit; it shifts animations by 6, adds a second stone
	 * and shortens the cooldown.
	 */
	boolean bloodMod;
	/**
	 * Kinds 3 and 6 wait waitTime after an attack before their SPECIAL relocation.
	 */
	boolean isWait;
	float speedx, speedy;
	int maxLife, life;
	boolean faceToLeft;
	long atkColdTime;   //攻击后，再次攻击的冷却时间。
	/**
	 * While positive, the kind routine is skipped and the sprite holds its frame; any getDamage
	 * call clears it.
	 */
	long frozenTime;
	long defenceTime;
	long waitTime;
	/**
	 * Latches true once x enters the attack band; only logic6 clears it again.
	 */
	boolean canAtk;
	/**
	 * Platform index into Main.tai and Main.isEnemyStand.
	 */
	int tai;
	/**
	 * Coins already dropped while dead, capped at 5 or 20 by newCoin.
	 */
	int coinCount;
	/**
	 * Hit box in screen coordinates, rebuilt on every draw.
	 */
	RectF body = new RectF();  
	float shakex;
	/**
	 * Frames left before another hurt sound may play.
	 */
	int soundTimer = 0;
	/**
	 * False holds the current sprite frame (the kind 2 shield pose).
	 */
	boolean advanceFrame = true;
	boolean canBeAttack = true;
	int shakeDegree;

	Enemy(int kind, float x, float y, int tai){
		// nextInt()%360 lies in -359..359, so instances start their sway at different phases.
		shakeDegree = Main.rdm.nextInt()%360;
		this.x      = x;
		this.y      = y;
		this.kind   = kind;
		this.tai = tai;
		// Kinds 0-2 mark their platform as occupied; logic() clears the mark after death.
		if(kind < 3) Main.isEnemyStand[tai] = true;
		if(x < Main.Width / 2) faceToLeft = false;
		else faceToLeft = true;
		spr = new SpriteA();
		spr.setAnimation(Main.enemy_anm[kind]);
		init();
	}
	
	private void init(){
		// Body offsets are multiplied by scale. draw() mirrors them when facing left.
		p1x = Data.enemyBody[kind][0] * Main.scale;
		p1y = Data.enemyBody[kind][1] * Main.scale;
		p2x = Data.enemyBody[kind][2] * Main.scale;
		p2y = Data.enemyBody[kind][3] * Main.scale;
		switch(kind){
			case 0:
			case 1:
			case 2:
			case 3:
			case 6:
				// Ground kinds walk toward the centre at 3*scale per frame, e.g. -4.5 for scale
				// 1.5 when facing left.
				speedx = 3 * Main.scale * (faceToLeft ? -1 : 1);
				speedy = 0;
				break;
			case 4:
			case 5:
				// nextInt()%4 lies in -3..3, so speedx falls in (-3,3) and speedy in [1,2); the
				// 4000 cooldown delays the first attack.
				speedx = Main.rdm.nextFloat() * (Main.rdm.nextInt() % 4);
				speedy = Main.rdm.nextFloat() + 1;
				atkColdTime = 4000;
				break;
		}
		maxLife = Data.enemyLife[kind];
		life    = maxLife;
	}

	private void logic(){
		// Facing is recomputed from the screen side before each routine runs; logic6 may override
		// it for the current frame only.
		if(x > Main.Width / 2) faceToLeft = true;
		else faceToLeft = false;

		// Only the kind routine is skipped while frozen; the death handling below still runs.
		if(frozenTime > 0){
			frozenTime -= Main.FlashTime;
		}
		else{
			switch(kind){
				case 0:
					logic0();
					break;
				case 1:
					logic1();
					break;
				case 2:
					logic2();
					break;
				case 3:
					logic3();
					break;
				case 4:
					logic4();
					break;
				case 5:
					logic5();
					break;
				case 6:
					logic6();
					break;
			}
		}
		// Drops one coin per frame until the cap, and sets isDead only after the non-looping death
		// animation ends.
		if(action == DEAD){
			newCoin();
			if(spr.isActionOver()){
				isDead = true;
				if(kind < 3) Main.isEnemyStand[tai] = false;
			}
		}
	}

	private void newStone(boolean faceToLeft){
		// Kind 3 drops five stones from the top edge at x in [W/4, 3W/4), heading 166..194 because
		// nextInt()%15 lies in -14..14, with no sound.
		if(kind == 3){
			for(int i = 0; i < 5; i++){
				Stone s = new Stone((Main.rdm.nextInt() >>> 1) % (Main.Width/2)+Main.Width/4, 0, Main.rdm.nextInt() % 15 + 180, Main.rdm.nextFloat() * 3 + 7);
				Main.stone.addElement(s);
			}
			return;
		}
		float d, speed;
		// Kind 3 has already returned, so this branch covers kinds 4 and 5: angle 105..135 at
		// speed 7..10, against 30..60 at 10..17 for the others; facing left negates the angle and
		// mirrors the attack point.
		if(kind >= 3 && kind != 6){
			d = Main.rdm.nextFloat() * 30 + 105;
			speed = Main.rdm.nextFloat() * 3 + 7;
		}
		else{
			d = Main.rdm.nextFloat() * 30 + 30;
			speed = Main.rdm.nextFloat() * 7 + 10;
		}
		if(faceToLeft) d = -d;
		Stone s = new Stone(x + Data.enemyAtkPoint[kind][0] * Main.scale * (faceToLeft ? -1 : 1), y + Data.enemyAtkPoint[kind][1] * Main.scale, d, speed);
		Main.stone.addElement(s);
		Main.addSoundEffect(Main.stoneSound[Main.getRdmInt(0, 2)]);
	}
	
	boolean isHit(Stone s){
		return MyMath.isCollided(body, s.body);
	}

	/**
	 * Any call clears the freeze, even a blocked one. While isDefence is set, life and action are
	 * left unchanged. The hurt sound plays at most once per 10 frames, and the death sound only on
	 * the first entry to DEAD.
	 */
	void getDamage(int damage){
		frozenTime = 0;
		if(!isDefence){
			life -= damage;
			if(life > 0){
				if(soundTimer <= 0){
					Main.addSoundEffect(Main.enemySound[kind][0]);
					soundTimer = 10;
				}
				setAction(BEATEN);
			}
			else{
				if(action != DEAD){
					Main.addSoundEffect(Main.enemySound[kind][1]);
				}
				setAction(DEAD);
			}
		}
	}
	
	private void setAction(int action){
		// DEAD is terminal: later calls are ignored, so a hit on a dying enemy cannot restart
		// another animation.
		if(this.action == DEAD) return;
		this.action = action;
		if(bloodMod)  spr.setAction(action + 6, true);
		else          spr.setAction(action, true);
		// Only standing and walking loop; the other actions play once, so isActionOver() can become true.
		if(action != STAND && action != MOVE) spr.setCycle(false);
	}

	void move(){
		x += speedx;
		y += speedy;
	}
	
	/**
	 * Kinds 3 and 6 drop up to 20 coins and the others 5, each jittered by -4..4 and raised
	 * 30*scale above the anchor.
	 */
	void newCoin(){
		switch(kind){
		case 3:
		case 6:
			if(coinCount < 20){
				coinCount++;
				Main.coin.addElement(new Coin(x + Main.rdm.nextInt()%5, y - 30 * Main.scale + Main.rdm.nextInt()%5, Main.rdm.nextFloat() * 3 + 3, Main.rdm.nextInt() % 45));
			}
			break;
		default:
			if(coinCount < 5){
				coinCount++;
				Main.coin.addElement(new Coin(x + Main.rdm.nextInt()%5, y - 30 * Main.scale + Main.rdm.nextInt()%5, Main.rdm.nextFloat() * 3 + 3, Main.rdm.nextInt() % 45));
			}
			break;
		}
	}
	
	void logic0(){
		// For W=800 the band is x in 134..666. Until x enters it, STAND switches straight to MOVE;
		// afterwards STAND counts the cooldown down and attacks when it reaches zero.
		if(x > Main.Width/6 && x < Main.Width * 5 / 6){
			canAtk = true;//可以攻击模式开启yeay，只有当canAtk为true时才能使用攻击动作。
		}
		switch(action){
			case STAND:
				if(canAtk){
					if(atkColdTime > 0) atkColdTime -= Main.FlashTime;
					else    setAction(ATTACK);
				}
				else setAction(MOVE);
				break;
			case MOVE:
				if(canAtk){
					setAction(STAND);
					break;
				}
				move();
				break;
			case ATTACK:
				// The stone leaves on sprite page 6; the cooldown is set only when the animation
				// finishes.
				if(spr.getActionPage() == 6){
					newStone(faceToLeft);
				}
				if(spr.isActionOver()){
					setAction(STAND);
					atkColdTime = getAtkTime();
				}
				break;
			case BEATEN:
				if(spr.isActionOver()){
					if(life > 0){
						setAction(STAND);
					}
					else{
						setAction(DEAD);
					}
				}
				break;
		}
	}
	
	void logic1(){
		if(x > Main.Width/6 && x < Main.Width * 5 / 6){
			canAtk = true;//可以攻击模式开启yeay，只有当canAtk为true时才能使用攻击动作。
		}
		switch(action){
			case STAND:
				if(canAtk){
					if(atkColdTime > 0) atkColdTime -= Main.FlashTime;
					else    setAction(ATTACK);
				}
				else setAction(MOVE);
				break;
			case MOVE:
				if(canAtk){
					setAction(STAND);
					break;
				}
				move();
				break;
			case ATTACK:
				if(spr.getActionPage() == 7){
					newStone(faceToLeft);
				}
				// The second stone is thrown only in bloodMod, on page 14.
				if(bloodMod && spr.getActionPage() == 14){
					newStone(faceToLeft);
				}
				if(spr.isActionOver()){
					setAction(STAND);
					atkColdTime = getAtkTime();
				}
				break;
			case BEATEN:
				if(bloodMod){
					if(spr.isActionOver()){
						if(life > 0){
							setAction(STAND);
						}
						else{
							setAction(DEAD);
						}
					}
					break;
				}
				if(spr.isActionOver()){
					if(life > 0){
						// SPECIAL is set while bloodMod is still false, so the transformation
						// plays the unshifted animation 5.
						setAction(SPECIAL);
						Main.addSoundEffect(Main.bloodSound);
					}
					else{
						setAction(DEAD);
					}
				}
				break;
			case SPECIAL:
				bloodMod = true;
				if(spr.isActionOver()){
					setAction(STAND);
				}
				break;
		}
	}

	void logic2(){
		if(x > Main.Width/6 && x < Main.Width * 5 / 6){
			canAtk = true;//可以攻击模式开启yeay，只有当canAtk为true时才能使用攻击动作。
		}
		// Reset every frame, so the shield holds only during frames spent in SPECIAL.
		isDefence = false;
		switch(action){
			case STAND:
				if(canAtk){
					if(atkColdTime > 0) atkColdTime -= Main.FlashTime;
					else    setAction(ATTACK);
				}
				else setAction(MOVE);
				break;
			case MOVE:
				if(canAtk){
					setAction(STAND);
					break;
				}
				move();
				break;
			case ATTACK:
				if(spr.getActionPage() == 6){
					newStone(faceToLeft);
				}
				if(spr.isActionOver()){
					// After each attack there is an even chance of raising the shield for 2000.
					if(Main.rdm.nextBoolean()){
						setAction(SPECIAL);
						defenceTime = 2000;
					}
					else{
						setAction(STAND);
					}
					atkColdTime = getAtkTime();
				}
				break;
			case BEATEN:
				if(spr.isActionOver()){
					if(life > 0){
						setAction(STAND);
					}
					else{
						setAction(DEAD);
					}
				}
				break;
			case SPECIAL:
				isDefence = true;
				defenceTime -= Main.FlashTime;
				if(atkColdTime > 0)
					atkColdTime -= Main.FlashTime;
				if(defenceTime <= 0){
					advanceFrame = true;
					isDefence = false;
					if(spr.isActionOver()){
						setAction(STAND);
					}
					break;
				}
				// Past page 4 the frame is held until defenceTime runs out; then frames resume and
				// STAND follows once the animation ends.
				if(spr.getActionPage() > 4){
					advanceFrame = false;
				}
				break;
		}
	}
	
	void logic3(){
		// Kinds 3 and 6 use the wider band W/8..7W/8.
		if(x > Main.Width/8 && x < Main.Width * 7 / 8){
			canAtk = true;//可以攻击模式开启yeay，只有当canAtk为true时才能使用攻击动作。
		}
		canBeAttack = true;
		switch(action){
			case STAND:
				if(canAtk){
					if(isWait){
						waitTime -= Main.FlashTime;
						if(waitTime <= 0){
							setAction(SPECIAL);
							isWait = false;
						}
						break;
					}
					if(atkColdTime > 0) atkColdTime -= Main.FlashTime;
					else    setAction(ATTACK);
				}
				else setAction(MOVE);
				break;
			case MOVE:
				if(canAtk){
					setAction(STAND);
					break;
				}
				move();
				break;
			case ATTACK:
				if(spr.getActionPage() == 12){
					newStone(faceToLeft);
				}
				if(spr.isActionOver()){
					setAction(STAND);
					atkColdTime = getAtkTime();
					// Waits 500..999 before the SPECIAL relocation starts.
					isWait = true;
					waitTime = (Main.rdm.nextInt() >>> 1) % 500 + 500;
				}
				break;
			case BEATEN:
				if(spr.isActionOver()){
					if(life > 0){
						setAction(STAND);
					}
					else{
						setAction(DEAD);
					}
				}
				break;
			case SPECIAL:
				canBeAttack = false;
				if(spr.getActionPage() == 8){
					//换到另一个台子上
					int s = Main.pickTai(kind);
					// Loops until pickTai gives a platform other than the current one. Platforms 0
					// and 2 sit at W/8, and 1 and 3 at 7W/8.
					while(tai == s)
						s = Main.pickTai(kind);
					// y comes from the platform row, while x is fixed by column instead of taken
					// from Main.tai[s][0].
					tai = s;
					switch(tai){
						case 0:
						case 2:
							x = Main.Width / 8;
							break;
						case 1:
						case 3:
							x = Main.Width * 7 / 8;
							break;
					}
					y = Main.tai[s][1];
				}
				if(spr.isActionOver()){
					setAction(STAND);
					canBeAttack = true;
				}
				break;
		}
	}
	
	void logic4(){
		// The phase steps 15 degrees per frame, so x sways by up to ±scale.
		shakeDegree = (int)MyMath.getDegree180(shakeDegree + 15);
		shakex = (float) (Main.scale * Math.sin(Math.toRadians(shakeDegree)));
		x += shakex; //让他晃一晃...

		switch(action){
			case STAND:
			case MOVE:
				// Nudges of 1..3 per frame keep the flyer inside W/6..5W/6 and H/6..H/2.
				if(x < Main.Width / 6) x += Main.rdm.nextFloat() * 2 + 1;
				if(x > Main.Width * 5 / 6) x -= Main.rdm.nextFloat() * 2 + 1;
				if(y > Main.Height / 2) y -= Main.rdm.nextFloat() * 2 + 1;
				if(y < Main.Height / 6) y += Main.rdm.nextFloat() * 2 + 1;
				// The flyer drifts with its current velocity during the cooldown and attacks when
				// it expires.
				if(atkColdTime > 0){
					atkColdTime -= Main.FlashTime;
					move();
					break;
				}
				else{
					setAction(ATTACK);
				}
				break;
			case ATTACK:
				if(spr.getActionPage() == 5){
					newStone(faceToLeft);
					newStone(faceToLeft);
				}
				if(spr.isActionOver()){
					setAction(MOVE);
					atkColdTime = getAtkTime();
					// New drift velocity: speedx in (-3,3), speedy in (-2,2).
					float spd = Main.rdm.nextFloat() * 3;
					speedx = spd * (Main.rdm.nextBoolean() ? 1 : -1);
					speedy = Main.rdm.nextFloat() * 2 * (Main.rdm.nextBoolean() ? 1 : -1);
				}
				break;
			case BEATEN:
				if(spr.isActionOver()){
					if(life > 0){
						setAction(MOVE);
					}
					else{
						setAction(DEAD);
					}
				}
				break;
			case DEAD:
				// From page 5 of the death animation the flyer falls with speedy growing by 3 per
				// frame; from 0 it drops 3, 6, 9, which is 18 after three frames.
				if(spr.getActionPage() >= 5){
					speedy += 3;
					y += speedy;
				}
				break;
		}
	}

	//跟上个一样，只是一次只扔一个。
	void logic5(){
		shakeDegree = (int)MyMath.getDegree180(shakeDegree + 15);
		shakex = (float) (Main.scale * Math.sin(Math.toRadians(shakeDegree)));
		x += shakex; //让他晃一晃...

		switch(action){
			case STAND:
			case MOVE:
				if(x < Main.Width / 6) x += Main.rdm.nextFloat() * 2 + 1;
				if(x > Main.Width * 5 / 6) x -= Main.rdm.nextFloat() * 2 + 1;
				if(y > Main.Height / 2) y -= Main.rdm.nextFloat() * 2 + 1;
				if(y < Main.Height / 6) y += Main.rdm.nextFloat() * 2 + 1;
				if(atkColdTime > 0){
					atkColdTime -= Main.FlashTime;
					move();
					break;
				}
				else{
					setAction(ATTACK);
				}
				break;
			case ATTACK:
				if(spr.getActionPage() == 5){
					newStone(faceToLeft);
				}
				if(spr.isActionOver()){
					setAction(MOVE);
					// The kind 5 cooldown of 1000..1999 is shorter than the 2000..2999 of kind 4.
					atkColdTime = getAtkTime();
					float spd = Main.rdm.nextFloat() * 3;
					speedx = spd * (Main.rdm.nextBoolean() ? 1 : -1);
					speedy = Main.rdm.nextFloat() * 2 * (Main.rdm.nextBoolean() ? 1 : -1);
				}
				break;
			case BEATEN:
				if(spr.isActionOver()){
					if(life > 0){
						setAction(MOVE);
					}
					else{
						setAction(DEAD);
					}
				}
				break;
			case DEAD:
				if(spr.getActionPage() >= 5){
					speedy += 3;
					y += speedy;
				}
				break;
		}
	}
	
	void logic6(){
		if(x > Main.Width/8 && x < Main.Width * 7 / 8){
			canAtk = true;//可以攻击模式开启yeay，只有当canAtk为true时才能使用攻击动作。
		}
		canBeAttack = true;
		switch(action){
			case STAND:
				if(canAtk){
					if(isWait){
						waitTime -= Main.FlashTime;
						if(waitTime <= 0){
							setAction(SPECIAL);
							isWait = false;
						}
						break;
					}
					if(atkColdTime > 0) atkColdTime -= Main.FlashTime;
					else    setAction(ATTACK);
				}
				else setAction(MOVE);
				break;
			case MOVE:
				if(canAtk){
					setAction(STAND);
					break;
				}
				move();
				break;
			case ATTACK:
				if(spr.getActionPage() == 10){
					// Each kind 6 call adds one stone and one sound, so five of each are added.
					for(int i = 0; i < 5; i++) //一次扔5个。
					newStone(faceToLeft);
				}
				if(spr.isActionOver()){
					setAction(STAND);
					atkColdTime = getAtkTime();
					isWait = true;
					// Waits 2000..2999 before dashing off-screen.
					waitTime = (Main.rdm.nextInt() >>> 1) % 1000 + 2000;
				}
				break;
			case BEATEN:
				if(spr.isActionOver()){
					if(life > 0){
						setAction(STAND);
					}
					else{
						setAction(DEAD);
					}
				}
				break;
			//左右冲出屏幕后，换到另一个台子上重新出现。
			case SPECIAL:
				canBeAttack = false;
				// Dashes at 5*scale toward the nearer side edge.
				if(x < Main.Width / 2){
					faceToLeft = true;
					speedx = Main.scale * -5;
					move();
				}
				else{
					faceToLeft = false;
					speedx = Main.scale * 5;
					move();
				}
				// Past the W/8 margin the enemy moves to another platform at Main.tai[s] with
				// speedx pointing inward. Clearing canAtk makes STAND switch to MOVE, so it walks
				// back into the band.
				if(x < -Main.Width/8 || x > Main.Width * 9 / 8){
					int s = Main.pickTai(kind);
					while(s == tai)
						s = Main.pickTai(kind);
					tai = s;
					x = Main.tai[s][0];
					y = Main.tai[s][1];
					if(x < Main.Width / 2){
						speedx = Main.scale * 5;
					}
					else{
						speedx = Main.scale * -5;
					}
					canAtk = false;
					canBeAttack = true;
					setAction(STAND);
				}
				break;
		}
	}

	/**
	 * (nextInt()>>>1) is non-negative, so each range runs from base to base+span-1: kind 0 gives
	 * 2000..3999 and bloodMod kind 1 gives 1000..1999. Any other kind returns 0.
	 */
	long getAtkTime(){
		long t = 0;
		switch(kind){
			case 0: 
				t = (Main.rdm.nextInt() >>> 1) % 2000 + 2000;
				break;
			case 1:
				if(bloodMod){
					t = (Main.rdm.nextInt() >>> 1) % 1000 + 1000;
					break;
				}
				t = (Main.rdm.nextInt() >>> 1) % 2000 + 2000;
				break;
			case 2:
				t = (Main.rdm.nextInt() >>> 1) % 2000 + 2000;
				break;
			case 3:
				t = (Main.rdm.nextInt() >>> 1) % 1000 + 3000;
				break;
			case 4:
				t = (Main.rdm.nextInt() >>> 1) % 1000 + 2000;
				break;
			case 5:
				t = (Main.rdm.nextInt() >>> 1) % 1000 + 1000;
				break;
			case 6:
				t = (Main.rdm.nextInt() >>> 1) % 2000 + 2000;
				break;
		}
		return t;
	}
	
	void draw(Canvas c){
		if(soundTimer > 0) soundTimer--;
		// Logic runs first so that the hit box and the sprite use this frame's position and
		// action.
		logic();
		if(!isDead){
			if(faceToLeft){
				// Facing left mirrors the offsets: with p1x=10 and p2x=30 at x=100, the box spans
				// 70..90 instead of 110..130.
				body.set(x - p2x, y + p1y, x - p1x, y + p2y);
			}
			else{
				body.set(x + p1x, y + p1y, x + p2x, y + p2y);
			}
			Paint paint = new Paint();
			// The copy keeps the tint and alpha set below off the shared Main.paint.
			paint.set(Main.paint);
		    if(action == BEATEN){
		    	ColorMatrix cm = new ColorMatrix();
		    	// Adds 200 to the red channel, which tints a beaten enemy red.
		    	cm.set(new float[]{1,0,0,0,200,
		    						0,1,0,0,0,
		    						0,0,1,0,0,
		    						0,0,0,1,0,});
		    	paint.setColorFilter(new ColorMatrixColorFilter(cm));
		    }
			if(kind == 3 && action == SPECIAL){
				int alph = 255;
				if(spr.getActionPage() > 4){
					// Fades the kind 3 relocation: page 5 gives 204, page 8 (the jump) 51, page 9
					// 0 and page 12 153.
					alph = Math.abs((5 - (spr.getActionPage() - 4)))*255/5;
					if(alph > 255) alph = 255;
				}
				paint.setAlpha(alph);
			}
			spr.draw(c, paint, x, y, faceToLeft, false);
			// The frame is held while frozen or while advanceFrame is false.
			if(frozenTime <= 0 && advanceFrame) spr.nextFrame();
		}
	}
}
