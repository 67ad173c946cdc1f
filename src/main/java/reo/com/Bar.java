/*
 * A timed bar effect of kind 0, 1 or 2, placed at a point and angle, which plays a sound when made
 * and fades over its last 300 ms. The constructor computes the four corners of a rotated rectangle
 * and, for kind 2, a column of bubble positions. Each draw call adds Main.FlashTime to timer, sets
 * isDead once the lifetime has passed and clears canTouch during the fade.
 */
package reo.com;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Bar {
	float[] px=new float[4],py=new float[4];
	boolean isDead,canTouch=true;
	long timer,lifeTime;
	Path path=new Path();
	float x1,y1;
	double degree;
	int kind;
	float[] paopaox,paopaoy;
	
	Bar(float x, float y, double degree, int kind){
		this.x1=x;
		this.y1=y;
		this.degree=degree;
		this.kind=kind;
		
		switch(kind){
		case 0:
			Main.addSoundEffect(Main.menuSound[1]);
			lifeTime=3300;
			break;
		case 1:
			Main.addSoundEffect(Main.menuSound[1]);
			// The lifetime grows by 1000 ms per magic level, so level 2 gives 4300 ms.
			lifeTime=2300+1000*Main.magicLevel[1];
			break;
		case 2:
			Main.addSoundEffect(Main.stoneSound[4]);
			lifeTime=2300+1000*Main.magicLevel[4];
			break;
		default:
			lifeTime=3300;
			break;
		}
		
		float w=Main.bar_img.getWidth();
		float h=Main.bar_img.getHeight();
		// Corners 0 and 1 lie w to either side of (x,y) along the angle, and corners 2 and 3 lie h
		// beyond them at right angles; at 0 degrees they are (x-w,y), (x+w,y), (x+w,y-h) and
		// (x-w,y-h).
		px[0]=(float) (x-w*Math.cos(Math.toRadians(degree)));
		py[0]=(float) (y-w*Math.sin(Math.toRadians(degree)));
		px[1]=(float) (x+w*Math.cos(Math.toRadians(degree)));
		py[1]=(float)(y+w*Math.sin(Math.toRadians(degree)));
		
		px[2]=(float) (px[1]+h*Math.sin(Math.toRadians(degree)));
		py[2]=(float) (py[1]-h*Math.cos(Math.toRadians(degree)));
		px[3]=(float) (px[0]+h*Math.sin(Math.toRadians(degree)));
		py[3]=(float) (py[0]-h*Math.cos(Math.toRadians(degree)));
		
		if(kind==2){
			// With a bar height of 100 and a bubble height of 30, n is 3 and spacing is 25, so
			// five bubbles sit 0, 25, 50, 75 and 100 from (x,y).
			int n=Main.bar_img.getHeight()/Main.pao_img1.getHeight();//泡泡数量
			float spacing=Main.bar_img.getHeight()/(n+1);//自身的间距
			paopaox=new float[n+2];
			paopaoy=new float[n+2];
			for(int i=0; i<n+2;i++){
				paopaox[i]=(float) (x+ i*spacing*Math.sin(Math.toRadians(degree)));
				paopaoy[i]=(float) (y- i*spacing*Math.cos(Math.toRadians(degree)));
			}
		}
	}
	
	void draw(Canvas c){
		timer+=Main.FlashTime;
		if(timer>=lifeTime)isDead=true;
		Paint paint=new Paint();
		paint.set(Main.paint);
		if(timer>=lifeTime-300){
			// Alpha falls in a straight line from 255 to 0; with 150 ms left it is 127.
			paint.setAlpha((int) Math.max(255*(lifeTime-timer)/300, 0));
			canTouch=false;
		}
		switch(kind){
		case 0:
			MyDraw.drawTurn(c, paint, degree, Main.bar_img, x1, y1, -Main.bar_img.getWidth()/2, -Main.bar_img.getHeight());
			break;
		case 1:
			MyDraw.drawTurn(c, paint, degree, Main.bar_img2, x1, y1, -Main.bar_img.getWidth()/2, -Main.bar_img.getHeight());
			break;
		case 2:
			for(int i=0; i<paopaox.length; i++){
				// Each bubble shifts by up to one pixel each way on every draw.
				c.drawBitmap(Main.pao_img1, paopaox[i]-Main.pao_img1.getWidth()/2+(Main.rdm.nextFloat()-0.5f)*2, paopaoy[i]-Main.pao_img1.getHeight()/2+(Main.rdm.nextFloat()-0.5f)*2, paint);
			}
			break;
		}
	}
}
