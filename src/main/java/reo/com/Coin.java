/*
 * A coin launched at a speed and angle falls under gravity to Main.groundY, then lies there for up
 * to 5 seconds, fading over the last 500. Once touched, either by a tap checked with isTouched or
 * automatically when magicLevel[5] is above 0, it flies to (160*scale, Height-5*scale), adds gold
 * and dies. draw moves it, rebuilds the hitbox, then draws and advances the sprite.
 */
package reo.com;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Coin
{
boolean isDead,onGround;
float x,y,speedx,speedy;
boolean isTouched;
int timer;
SpriteA spr;
Rect body=new Rect();

Coin(float x,float y,float speed, float degree)
{
	this.x=x;this.y=y;
	// The angle is measured from straight up, and y drops by speedy each move, so a positive
	// speedy moves the coin upward.
	this.speedx=(float) (speed*Math.sin(Math.toRadians(degree)));
	this.speedy=(float) (speed*Math.cos(Math.toRadians(degree)));
	spr=new SpriteA();
	spr.setAnimation(Main.coin_anm);
	Main.addSoundEffect(Main.coinSound);
}

void move()
{
	if(!isTouched)
	{
		if(onGround)
		{
			this.timer+=Main.FlashTime;
			if(this.timer>5000){isDead=true;return;}
			if(Main.magicLevel[5]>0)touched();//能自动收集
		}//落地了
		else
		{
			// With a 50 ms tick, speedy loses 2*scale per tick.
			this.speedy-=40*Main.scale*Main.FlashTime/1000;
			this.x+=speedx;
			this.y-=speedy;
			
			if(y>Main.groundY)
			{
				y=Main.groundY;
				this.onGround=true;
				this.speedx=0;this.speedy=0;
			}
		}
	}
	else
	{
		this.x+=speedx;
		this.y-=speedy;
		timer=0;
		if(y>=Main.Height-5*Main.scale)
		{this.x=160*Main.scale;this.y=Main.Height-5*Main.scale;isDead=true;addGold();Main.addSoundEffect(Main.coinSound);}
	}
	// Walls at 1/20 and 19/20 of the width turn the horizontal speed back inward.
	if(x<Main.Width/20){x=Main.Width/20;speedx=Math.abs(speedx);}
	if(x>Main.Width*19/20){x=Main.Width*19/20;speedx=-1*Math.abs(speedx);}
}

boolean isTouched(float x, float y)
{
	if(!this.isTouched&&this.onGround&&body.contains((int)x,(int)y))
	{
		return true;
	}
	return false;
}

void touched()
{
	this.isTouched=true;
	// These speeds bring a coin from the ground to the target point in ten moves.
	speedx=(160*Main.scale-this.x)/10;
	speedy=-(Main.Height-5*Main.scale-Main.groundY)/10;
}

void addGold(){
	int add=0;
	if(Main.magicLevel[5]>1){
		// The shift drops the sign bit, giving 1..10, and the bonus comes when the roll is below
		// the level, so level 3 adds one gold 20% of the time.
		int random=(Main.rdm.nextInt()>>>1)%10+1;
		if(random<Main.magicLevel[5])add=1;
		else add=0;
	}
	Main.GOLD+=2+add;
	addEffect(x, y);
}

void addEffect(float x, float y){
	
}

void draw(Canvas c)
{
	this.move();
	// The hitbox is rebuilt after moving, reaching 48 up and 32 down, times scale.
	body.set((int)(this.x-32*Main.scale),(int) (this.y-48*Main.scale), (int)(this.x+32*Main.scale), (int)(this.y+32*Main.scale));
	Paint paint=new Paint();paint.set(Main.paint);
	// Alpha falls from 255 at 4500 ms to 0 at 5000 ms; touched coins stay opaque because their
	// timer is held at 0.
	if(this.timer>=4500)paint.setAlpha(Math.max((5000-this.timer)*255/500,0));
	spr.draw(c,paint,this.x,this.y,false,false);
	spr.nextFrame();
}//end draw

}//end Coin
