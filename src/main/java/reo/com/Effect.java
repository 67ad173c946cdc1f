/*
 * Runs short-lived visual effects, each of which owns its own sprite and decides when it ends by
 * setting isDead. The kind number picks one branch in the constructor, in logic and in draw. Kind
 * 2 is a projectile that homes in on and damages an Enemy, kind 1 follows a Sheep's x, and kind 3
 * tracks a target enemy's frozenTime. Each draw call first runs logic, so drawing once per frame
 * both advances and renders the effect; after isDead is set nothing more is drawn.
 */
package reo.com;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Effect {// 游戏特效

	float x, y, speedx, speedy, speed;
	double degree;
	SpriteA spr;
	Sheep targetSheep;
	Enemy targetEnemy;
	int timer = 0;// 计时器
	int kind;
	/**
	 * Set by logic; once true, draw stops both drawing and advancing frames.
	 */
	boolean isDead;

	Effect(float x, float y, int kind) {
		this.x = x;
		this.y = y;
		this.kind = kind;
		spr = new SpriteA();
		spr.setAnimation(Main.effect_anm[kind]);
		spr.setCycle(false);
		switch (kind) {
		case 2:
			// Base speed 20 multiplied by Main.scale; the starting heading is random between 45 and
			// 90 degrees.
			speed = 20 * Main.scale;
			degree = 45 + 45 * Main.rdm.nextFloat();
			break;
		}
	}

	Effect(float x, float y, int kind, Enemy target) {
		this(x, y, kind);
		targetEnemy = target;
	}

	Effect(float x, float y, int kind, Sheep target) {
		this(x, y, kind);
		targetSheep = target;
	}

	void logic() {
		switch (kind) {
		case 0:
			if (spr.isActionOver())
				isDead = true;
			break;
		case 1:
			if (targetSheep != null)
				x = targetSheep.x;
			if (spr.isActionOver())
				isDead = true;
			break;
		case 2:// 投射物
			if (spr.getActionID() == 0) {
				timer++;
				if (targetEnemy != null && !targetEnemy.isDead) {
					// Turns the heading toward the target's body centre, and the timer + 5
					// argument grows each frame the projectile flies.
					double zhuanjiao = MyMath.getTurnDegree(x, y, degree,
							targetEnemy.body.centerX(),
							targetEnemy.body.centerY(),
							timer + 5);
					degree = MyMath.getDegree180(degree + zhuanjiao);
				}
				// Degree 0 moves straight up and 90 moves right, since y is subtracted. At speed
				// 20 and degree 90, x rises 20 per frame.
				speedx = speed * (float) Math.sin(Math.toRadians(degree));
				speedy = speed * (float) Math.cos(Math.toRadians(degree));
				x += speedx;
				y -= speedy;
				if (targetEnemy != null) {
					// On a hit, switching to action 1 stops further movement and damage, because
					// the next call takes the else branch until that animation ends.
					if (targetEnemy.body.contains((int) x, (int) y)) {
						spr.setAction(1);
						spr.setCycle(false);
						targetEnemy.getDamage(50);

						Main.addSoundEffect(Main.magicSound[3]);
					}
				}
				// Kills the projectile once it is more than 100 pixels past any screen edge.
				if (x < -100 || x > Main.Width + 100 || y < -100
						|| y > Main.Height + 100)
					isDead = true;
			} else if (spr.isActionOver())
				isDead = true;
			break;
		case 3:// 冻住
			// Assumes targetEnemy is non-null for kind 3.
			if (targetEnemy.frozenTime > 0) {
				if (spr.getActionID() == 0 && spr.isActionOver()) {
					spr.setAction(1);
				}
			} else {
				// Starts action 2 once, then ends the effect when that non-cycling animation
				// finishes.
				if(spr.getActionID()!=2){spr.setAction(2);spr.setCycle(false);}
				else{
					if(spr.isActionOver()){
						isDead=true;
					}
				}
			}
			break;
		}
	}

	void draw(Canvas c) {
		logic();
		if (!isDead) {
			// Copies the shared paint so that changing the alpha leaves Main.paint unchanged.
			Paint paint = new Paint();
			paint.set(Main.paint);
			int alph = 0;
			switch (kind) {
			case 0:
				// Fades out over the action. With 10 pages, page 0 gives 255 and page 5 gives 127.
				alph = (spr.getActionPageNum() - spr.getActionPage()) * 255
						/ spr.getActionPageNum();
				paint.setAlpha(alph);
				spr.draw(c, paint, x, y, false, false);
				break;
			case 1:
				spr.draw(c, paint, x, y, false, false);
				break;
			case 2:
				if (spr.getActionID() == 1) {
					alph = (spr.getActionPageNum() - spr.getActionPage()) * 255
							/ spr.getActionPageNum();
					paint.setAlpha(alph);
				}
				spr.draw(c, paint, x, y, (float) degree);// 投射
				break;
			case 3:
				alph = 128 + 50;
				paint.setAlpha(alph);
				spr.draw(c, paint, x, y, false, false);
				break;
			}
			spr.nextFrame();
		}
	}

}
