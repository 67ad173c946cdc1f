/*
 * A sheep that moves along the ground, takes damage, and plays a one-shot beaten or dead animation
 * through its SpriteA. draw is the per-frame entry: it counts down the hit-sound timer and runs
 * logic for kind 0 or logic2 for other kinds. It then draws the health bar, red tint and sprite,
 * and rebuilds the body box that isHit tests. Once DEAD is set no other action replaces it, and
 * isDead becomes true when that animation ends.
 */
package reo.com;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

public class Sheep {
	boolean isDead;
	SpriteA spr;
	float x,y,w,h;
	int life,maxLife,action;
	boolean faceToLeft;
	/**
	 * These codes are passed to SpriteA as action IDs; the switches in logic and logic2 use the
	 * same numbers as literals.
	 */
	int STAND=0;
	int MOVE=1;
	int BEATEN=2;
	int DEAD=3;
	float speed;
	long changeActionTimer;
	RectF body=new RectF();
	int hitCount;
	/**
	 * Draw calls left before another hit may play a sound; each sound sets it to 10.
	 */
	int soundTimer=0;
	int kind;
	Sheep(int x,int kind){
		this.x=x;
		y=Main.groundY;
		this.kind=kind;
		// Kind 0 moves 2 to 4 times scale per update; other kinds move 0.3 to 0.6 times scale.
		if(kind==0)
			speed=(Main.rdm.nextFloat()*2+2)*Main.scale;
		else
			speed=(Main.rdm.nextFloat()*0.3f+0.3f)*Main.scale;
		maxLife=100;
		life=maxLife;
		w=60*Main.scale;
		h=50*Main.scale;
		// nextInt can be negative, so % 1000 yields -999 to 999, and the first timer lies between
		// 1 and 1999.
		changeActionTimer=Main.rdm.nextInt()%1000+1000;
		spr=new SpriteA();
		if(kind==0)
			spr.setAnimation(Main.sheep_anm);
		else
			spr.setAnimation(Main.sheep2_anm);
		setAction(MOVE);
	}
	/**
	 * DEAD is final. SpriteA.setAction turns cycling back on, so setCycle(false) must come after
	 * it for BEATEN and DEAD to play once and report isActionOver.
	 */
	private void setAction(int action){
		if(this.action==DEAD) return;
		this.action=action;
		spr.setAction(action);
		if(action==DEAD||action==BEATEN)
			spr.setCycle(false);
	}
	private void logic(){
		switch(action){
		case 1://move
			// Kind 0 turns around at one fifth and four fifths of the screen width.
			x=x+(faceToLeft?-speed:speed);
			if(x<Main.Width/5)
				faceToLeft=false;
			else if(x>Main.Width*4/5)
				faceToLeft=true;				
			break;
		case 2://beaten
			if(spr.isActionOver())
				if(life>0) setAction(MOVE);
				else setAction(DEAD);
			break;
		case 3://dead
			if(spr.isActionOver())
				isDead=true;
			// A dead sheep skips the timer, so it neither changes action nor bleats.
			return;
		}
		// When the timer runs out, the sheep picks a random facing and moves about nine times in
		// ten, otherwise it stands. The new timer is 3001 to 6999.
		if(changeActionTimer<=0){
			faceToLeft=Main.rdm.nextBoolean();
			if(Math.abs(Main.rdm.nextInt())%10<9)
				setAction(MOVE);
			else
				setAction(STAND);
			changeActionTimer=Main.rdm.nextInt()%2000+5000;
			speed=(Main.rdm.nextFloat()*2+2)*Main.scale;
			if(Main.getRdmInt(0, 5)==0)
				Main.addSoundEffect(Main.sheepSound[Main.getRdmInt(4, 9)]);
		}else changeActionTimer-=Main.FlashTime;
	}
	/**
	 * Like logic, but it neither turns at the screen edges nor rolls a new facing, so these sheep
	 * keep their direction.
	 */
	void logic2(){
		switch(action){
		case 1://move
			x=x+(faceToLeft?-speed:speed);
			break;
		case 2://beaten
			if(spr.isActionOver())
				if(life>0) setAction(MOVE);
				else setAction(DEAD);
			break;
		case 3://dead
			if(spr.isActionOver())
				isDead=true;
			return;
		}
		if(changeActionTimer<=0){
			if(Math.abs(Main.rdm.nextInt())%10<9)
				setAction(MOVE);
			else
				setAction(STAND);
			changeActionTimer=Main.rdm.nextInt()%2000+5000;
			// After the first roll, other kinds move at 0.5 to 1.0 times scale instead of 0.3 to
			// 0.6.
			speed=(Main.rdm.nextFloat()*0.5f+0.5f)*Main.scale;
			if(Main.getRdmInt(0, 5)==0)
				Main.addSoundEffect(Main.sheepSound[Main.getRdmInt(4, 9)]);
		}else changeActionTimer-=Main.FlashTime;
	}
	boolean isHit(Stone s){
		return MyMath.isCollided(body, s.body);
	}
	void getDamage(int damage){
		// The hurt sound and hitCount advance at most once per 10 draw calls, and only while life
		// is not negative; the damage itself is applied on every call.
		if(life>=0&&soundTimer<=0){
			Main.addSoundEffect(Main.sheepSound[Main.getRdmInt(0, 3)]);
			soundTimer=10;
			hitCount++;
		}
		life-=damage;
		// Each hit restarts BEATEN from its first page, because SpriteA.setAction(int) always
		// restarts the action.
		if(life>0)
			setAction(BEATEN);
		else setAction(DEAD);
	}
	void getHeal(int heal){
		life+=heal;
		if(life>maxLife)
			life=maxLife;
	}
	public void draw(Canvas c){
		if(soundTimer>0)
			soundTimer--;
		// Movement is driven by draw, so it advances once per drawn frame.
		if(kind==0)
			logic();
		else logic2();
		if(!isDead){
			Paint paint=new Paint();
			paint.set(Main.paint);
			// The bar shows only for a damaged sheep that is still alive.
			if(life!=maxLife&&life>0){
				RectF rect1=new RectF(x-25*Main.scale,y-70*Main.scale,x+25*Main.scale,y-62*Main.scale);
				// life*46/maxLife is integer division: life 50 of 100 gives a bar 23 times scale
				// wide.
				RectF rect2=new RectF(x-23*Main.scale,y-68*Main.scale,x-23*Main.scale+life*46/maxLife*Main.scale,y-64*Main.scale);
				paint.setColor(Color.WHITE);
				c.drawRect(rect1, paint);
				paint.setColor(0xFF38B700);
				c.drawRect(rect2, paint);
			}
			if(action==BEATEN){
				ColorMatrix cm = new ColorMatrix();
		        cm.set(new float[] { 1, 0, 0, 0, 200, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0});
		        paint.setColorFilter(new ColorMatrixColorFilter(cm));
			}

			float x1,y1,x2,left,right;
			// Kind 0's box is w by h, centred on x, with its bottom on y.
			if(kind==0)
				body.set(x-w/2,y-h,x+w/2,y);
			else{
				// The box reaches 120 times scale behind the facing direction and 20 ahead. min and
				// max keep left below right, as isCollided needs.
				x1=(faceToLeft?-1:1)*-120*Main.scale;
				y1=-60*Main.scale;
				x2=(faceToLeft?-1:1)*20*Main.scale;
				left=Math.min(x+x1, x+x2);
				right=Math.max(x+x1, x+x2);
				body.set(left,y+y1,right,y);
			}
			// isHit tests the box from the last draw, not the current x.
			spr.draw(c,paint,x, y,faceToLeft,false);
			spr.nextFrame();
		}
	}
}
