/*
 * Moves one thrown stone each frame and resolves what it touches. It starts in gravity-driven
 * flight, and a kind-2 bar can switch it to a swaying upward float. draw runs logic before
 * painting, so each draw call advances the stone once. On a hit it reads the shared Main.bar,
 * Main.enemy and Main.sheep lists, damages the target, appends a splash to Main.effect and queues
 * a sound; isDead only flags the stone.
 */
package reo.com;

import android.graphics.Canvas;
import android.graphics.RectF;

public class Stone {
	float x, y, w, h, degree, speed;
	float speedx, speedy;
	int shakeDegree;
	RectF body = new RectF();
	boolean isDead, canHitEnemy, isFly;

	int delay = 0;

	float lastx, lasty;

	/**
	 * degree is measured from straight up: speedx = speed·sin and speedy = speed·cos, and logic
	 * subtracts speedy from y, so degree 90 with spd 10 and scale 1 gives speedx 10, speedy about
	 * 0; shakeDegree can start negative, since nextInt() % 360 spans -359..359.
	 */
	Stone(float x, float y, float degree, float spd) {
		shakeDegree = Main.rdm.nextInt() % 360;
		this.x = x;
		this.y = y;
		this.degree = degree;
		speed = Main.scale * spd;
		speedx = (float) (speed * Math.sin(Math.toRadians(degree)));
		speedy = (float) (speed * Math.cos(Math.toRadians(degree)));
		w = Main.stone_img.getWidth() * 2 / 3;
		h = Main.stone_img.getHeight() * 2 / 3;
	}

	private void logic() {
		float sway;
		if (isFly) {
			if (speedy < -5)
				speedy = -5;
			if (y < -200)
				isDead = true;
			shakeDegree = (int) MyMath.getDegree180(shakeDegree + 15);
			sway = (float) (Main.scale * Math.sin(Math.toRadians(shakeDegree)));
			// While floating, the per-frame gravity term is added instead of subtracted, so upward
			// speed grows after the clamp to -5 above.
			speedy += Main.scale * 20 * Main.FlashTime / 1000;

			x += sway;
			y -= speedy;
		} else {
			speedy -= Main.scale * 20 * Main.FlashTime / 1000;

			lastx = x;
			lasty = y;

			x += speedx;
			y -= speedy;
			degree = (float) MyMath.getDegree(lastx, lasty, x, y);
		}

		if (y > Main.groundY) {
			// Steps x back along the velocity to where the path crossed groundY: with speedx 4,
			// falling speedy -8 and a 2 px overshoot, x changes by 4·2/-8 = -1.
			x += speedx * (y - Main.groundY) / speedy;
			y = Main.groundY;
			isDead = true;
			newEffect(x, y);
			Main.addSoundEffect(Main.stoneSound[Main.getRdmInt(3, 4)]);

		} else if (x < 0 || x > Main.Width) {
			isDead = true;
		} else {
			// After a bar contact, bar checks pause for 3 frames so the same bar does not reflect
			// the stone again; a floating stone ignores the pause.
			if (delay > 0 && !isFly) {
				delay--;
			} else {
				for (int i = 0; i < Main.bar.size(); i++) {
					Bar b = (Bar) Main.bar.elementAt(i);
					if (b.canTouch && MyMath.isCollided(x, y, b.px, b.py)) {
						canHitEnemy = true;
						delay = 3;
						// kind 0 bounces the stone, 1 breaks it, 2 makes it float upwards
						switch (b.kind) {
						case 0:

							// Keeps 80% of the speed and mirrors the heading about the bar angle,
							// 2·b.degree − degree: with a bar at 0, heading 30 becomes -30 before
							// MyMath.getDegree180 wraps it.
							speed = (float) (0.8 * Math.sqrt(speedx * speedx + speedy * speedy));
							degree = (float) MyMath.getDegree180(-degree + 2 * b.degree);
							speedx = (float) (speed * Math.sin(Math.toRadians(degree)));
							speedy = (float) (speed * Math.cos(Math.toRadians(degree)));
							Main.addSoundEffect(Main.stoneSound[Main.getRdmInt(3, 4)]);

							break;

						case 1:
							isDead = true;
							newEffect(x, y);
							Main.addSoundEffect(Main.stoneSound[Main.getRdmInt(3, 4)]);

							break;

						case 2:
							if (!isFly)
								Main.addSoundEffect(Main.stoneSound[5]);

							isFly = true;
							break;
						default:
							break;
						}
					}
				}
			}

			// Enemies are hurt only by a stone that has touched a bar; sheep are checked every
			// frame, and the first hit ends the frame's logic.
			if (canHitEnemy) {
				for (int i = Main.enemy.size() - 1; i >= 0; i--) {
					Enemy e = (Enemy) Main.enemy.elementAt(i);
					if (e.canBeAttack && e.isHit(this)) {
						isDead = true;
						newEffect(x, y);
						Main.addSoundEffect(Main.stoneSound[Main.getRdmInt(3, 4)]);
						e.getDamage(40);
						return;
					}
				}
			}

			for (int i = Main.sheep.size() - 1; i >= 0; i--) {
				Sheep s = (Sheep) Main.sheep.elementAt(i);
				if (s.isHit(this)) {
					isDead = true;
					newEffect(x, y);
					Main.addSoundEffect(Main.stoneSound[Main.getRdmInt(3, 4)]);
					s.getDamage(40);
					return;
				}
			}
		}
	}

	void newEffect(float x, float y) {
		Main.effect.addElement(new Effect(x, y, 0));
	}

	void draw(Canvas canvas) {
		logic();
		// body follows the moved position, even on the frame the stone dies.
		body.set(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
		canvas.drawBitmap(Main.stone_img, x - Main.stone_img.getWidth() / 2, y
				- Main.stone_img.getHeight() / 2, Main.paint);
		if (isFly) {
			canvas.drawBitmap(Main.pao_img3, x - Main.pao_img3.getWidth() / 2, y
					- Main.pao_img3.getHeight() / 2, Main.paint);
		}
	}
}
