/*
 * Plays one Animation. The actions array holds the frame ID, action ID, page and delay count, and
 * is passed to the Animation to pick and step frames. setAction chooses an action, nextFrame
 * stores the Animation's end-of-action result, and the draw methods hand the current frame to
 * anim.drawFrame, with flips or a rotation. A frame of -1 means the frame comes from the actions
 * array. isHide suppresses both drawing and collision.
 */
package reo.com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class SpriteA {

	

	private boolean isHideBox;

	public boolean isHideBox() {
		return isHideBox;
	}

	public void setHideBox(boolean isHideBox) {
		this.isHideBox = isHideBox;
	}

	private boolean isHide;

	public boolean isHide() {
		return isHide;
	}

	/**
	 * Any nonzero byte hides the sprite.
	 */
	public void setHide(byte ishide) {
		this.isHide = ishide != 0;
	}

	private int frame = -1;// 强制播放当前索引的帧
	public Animation anim;
	public int x, y;
	public int z;

	private int[] actions = new int[4];// 0:frameID,1:ActionID,2:ActionPage,3:NowActionDelay
	private boolean isActionOver;// 正在播放的动作结束时,返回true

	
	public SpriteA() {

	}

	public SpriteA(Animation animation) {
		setAnimation(animation);
	}

	public boolean isActionOver() {
		return isActionOver;
	}

	private boolean isCycle = true;

	public void setAction(int actionid, boolean forceChange, boolean isCycle) {
		// Restarts only for a different action unless forced.
		if ((actionid != actions[Animation.ACTION_ID]) || forceChange) {
			actions[Animation.ACTION_ID] = actionid;
			actions[Animation.PAGE_ID] = actions[Animation.DELAY_COUNT] = 0;
			actions[Animation.FRAME_ID] = anim.getFrame(actions[Animation.ACTION_ID], actions[Animation.PAGE_ID]);
			isActionOver = false;
			frame = -1;
			// Here the caller chooses cycling, while the other two overloads always switch it on.
			this.isCycle = isCycle;
		}
	}

	/**
	 * Always restarts, even when asked for the current action, and turns cycling on.
	 */
	public void setAction(int actionid) {
		actions[Animation.ACTION_ID] = actionid;
		actions[Animation.PAGE_ID] = actions[Animation.DELAY_COUNT] = 0;
		actions[Animation.FRAME_ID] = anim.getFrame(actions[Animation.ACTION_ID], actions[Animation.PAGE_ID]);
		isActionOver = false;
		frame = -1;
		this.isCycle = true;
	}

	/**
	 * With isnochange true, asking for the running action's ID leaves it playing; with false, it
	 * always restarts.
	 */
	public void setAction(int actionid, boolean isnochange) {
		if ((!isnochange) || (actions[Animation.ACTION_ID] != actionid)) {
			actions[Animation.ACTION_ID] = actionid;
			actions[Animation.PAGE_ID] = actions[Animation.DELAY_COUNT] = 0;
			actions[Animation.FRAME_ID] = anim.getFrame(actions[Animation.ACTION_ID], actions[Animation.PAGE_ID]);
			isActionOver = false;
			frame = -1;
			this.isCycle = true;
		}
	}

	/**
	 * Called after drawing each frame. The result stays until the next step or until setAction
	 * clears it.
	 */
	public void nextFrame() {
		isActionOver = anim.nextFrame(actions, isCycle);//动画继续播放
	}

	public void draw(Canvas gb, Paint paint, float x2, float y2, boolean isFlipX,boolean isFlipY) {
		if (!isHide) {
			drawFrame(gb, paint, x2, y2, ((frame == -1) ? actions[Animation.FRAME_ID] : frame), isFlipX, isFlipY);
		}
	}

	/**
	 * save and restore keep the rotation about (x2, y2) from affecting later drawing.
	 */
	public void draw(Canvas gb,Paint paint, float x2, float y2, float turnDegree) {
		if (!isHide) {
			gb.save();
			gb.rotate(turnDegree,x2,y2);
			drawFrame(gb, paint, x2, y2, ((frame == -1) ? actions[Animation.FRAME_ID] : frame), false,false);
			gb.restore();
		}
	}

	

	/**
	 * Uses the sprite's own integer x and y.
	 */
	public void draw(Canvas c,Paint p) {//画自己
		if (!isHide) {
			drawFrame(c,p,x, y, ((frame == -1) ? actions[Animation.FRAME_ID] : frame),false,false);
		}
	}


	public void drawFrame(Canvas gc,Paint paint, float x2, float y2, int frameid,
			boolean isFlipX,boolean isFlipY) {
		if (!isHide) {
			anim.drawFrame(gc,paint,anim.use_img,x2,y2, frameid, isFlipX, isFlipY);
		}
	}

	/**
	 * The value is read before 999 is written into anim.left, so the caller gets the earlier
	 * value.
	 */
	public float getLeft() {
		float l = anim.getLeft();
		anim.left = 999;
		return l;
	}

	public float getTop() {
		float t = anim.getTop();
		anim.top = 999;
		return t;
	}

	public void setImgs(Bitmap[] imgs) {
	}

	public void setAnimation(Animation animation) {
		anim = animation;
	}

	/**
	 * Jumps to a page of the current action without resetting the delay count or isActionOver.
	 */
	public void setFrame(int frame) {
		actions[Animation.PAGE_ID] = frame;
		actions[Animation.FRAME_ID] = anim.getFrame(actions[Animation.ACTION_ID], actions[Animation.PAGE_ID]);
	}

	public int getActionID() {
		return actions[Animation.ACTION_ID];
	}

	public int getActionPage() {
		return actions[Animation.PAGE_ID];
	}

	public int getDelay() {
		return actions[Animation.DELAY_COUNT];
	}

	public int getFrame() {
		return actions[Animation.FRAME_ID];
	}
	/**
	 * Page count of the current action, indexed by action ID.
	 */
	public int getActionPageNum(){
		return anim.getFrmNumber()[actions[Animation.ACTION_ID]];
	}
	/**
	 * Each edge is pulled in by 1, so boxes must overlap by at least 2 units: aR=10 with bL=9 is
	 * no hit, but with bL=8 it is. A zero-size box never collides.
	 */
	public boolean collide(int aL,int aT,int aR,int aB,int bL,int bT,int bR,int bB) {
		if (isHideBox||isHide)
			return false;// 不允许碰撞
		if (bL + 1 > aR - 1 || aL + 1 > bR - 1 || bT + 1 > aB - 1
				|| aT + 1 > bB - 1)
			return false;
		if ((aL == aR && aT == aB) || (bL == bR && bT == bB))
			return false;
		return true;
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

}
