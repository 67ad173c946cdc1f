/*
 * Static helpers that draw bitmaps onto an Android Canvas: centred, scaled, rotated about a pivot,
 * optionally red-tinted, or as a clipped sub-region under one of the flip or rotate codes. The
 * matrix-based methods share one static Matrix. Each builds its transform with post-operations,
 * draws, then resets the Matrix to identity, so every call expects to find it already reset.
 * drawRegion instead transforms the canvas itself inside save and restore; a code outside its
 * switch, TRANS_NONE included, draws untransformed.
 */
package reo.com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class MyDraw {
	/**
	 * Must be identity on entry to every method that uses it, which each restores with reset()
	 * after drawing.
	 */
	static Matrix matrix = new Matrix();

	/**
	 * Draws img with its centre at (x, y), rotated by degrees about that centre. The half sizes
	 * use integer division, so a 41-pixel-wide image at x=100 has its left edge at 80.
	 */
	static void drawImage(Canvas canvas, Paint paint, Bitmap img, float x,
			float y, float degrees) {
		if (degrees != 0) {
			// Rotation comes first, about the bitmap's own centre, so the translate that follows
			// moves the rotated image without swinging it around the origin.
			matrix.postRotate(degrees, img.getWidth()/2, img.getHeight()/2);
			matrix.postTranslate(x-img.getWidth()/2,y-img.getHeight()/2);
			canvas.drawBitmap(img, matrix, paint);
			matrix.reset();
		} else
			canvas.drawBitmap(img, x - img.getWidth() / 2, y - img.getHeight()
					/ 2, paint);
	}
	/**
	 * Puts the bitmap's top-left corner at offset (px, py) from the pivot (pointX, pointY), then
	 * rotates the whole about the pivot, clockwise on screen. With pivot (100,100), offset
	 * (-10,-50) and 90 degrees, the corner moves from (90,50) to (150,90).
	 */
	public static void drawTurn(Canvas canvas, Paint paint, double degree,Bitmap img, float pointX, float pointY,float px,float py) {
		matrix.postTranslate(pointX + px, pointY + py);
		if (degree != 0)
			matrix.postRotate((float) degree, pointX, pointY);
		canvas.drawBitmap(img, matrix, paint);
		matrix.reset();
	}
	/**
	 * Scales img by rate about its top-left, then places it. With useCenter the scaled image is
	 * centred on (x, y); otherwise its top-left sits at (x, y). A 40-pixel-wide image at rate 2
	 * and x=100 spans 60 to 140 when centred.
	 */
	public static void drawImage(Canvas canvas, Paint paint, Bitmap img, float x,float y, float rate,boolean useCenter) {
		matrix.postScale(rate, rate);
		if(useCenter)
			matrix.postTranslate(x-img.getWidth()*rate/2, y-img.getHeight()*rate/2);
		else
			matrix.postTranslate(x,y);
		canvas.drawBitmap(img, matrix, paint);
		matrix.reset();
	}

	public static void drawTurn(Canvas canvas, Paint paint, double degree,Bitmap img, float pointX, float pointY,float px,float py,boolean isRed) {
		if(isRed){
			// A copy is tinted so the caller's paint carries no colour filter after this call.
			Paint p=new Paint(paint);
			ColorMatrix cm = new ColorMatrix();
	        // The fifth entry of the first row adds 200 to every pixel's red channel, while the
	        // other channels pass through unchanged.
	        cm.set(new float[] {1, 0, 0, 0, 200, 
	        			  0, 1, 0, 0, 0, 
	        			  0, 0, 1, 0, 0,
	        			  0, 0, 0, 1, 0});
	        p.setColorFilter(new ColorMatrixColorFilter(cm));
			MyDraw.drawTurn(canvas, p, degree, img, pointX, pointY, px, py);		
		}
		else
			MyDraw.drawTurn(canvas, paint, degree, img, pointX, pointY, px, py);		
	}

	static void drawRegion(Canvas canvas, Paint paint, Bitmap img,
			float x_src, float y_src, float width, float height,
			int transform, float x_dest, float y_dest, int anchor) {
		// save and restore undo both the transform and the clip, so neither leaks into later
		// drawing.
		canvas.save();
		// ix and iy shift the untransformed region back from the destination, so the transform
		// swings it right of and below (x_dest, y_dest). For TRANS_ROT180, a 32×16 region at
		// (100,50) is drawn into 68..100 by 34..50, and the rotation moves it to 100..132 by
		// 50..66.
		float ix = 0, iy = 0;
		switch (transform) {
		// Canvas calls pre-concatenate, so where scale is followed by rotate, points are rotated
		// first and then mirrored.
		case TRANS_MIRROR_ROT180:
			canvas.scale(-1, 1, x_dest, y_dest);
			canvas.rotate(180, x_dest, y_dest);
			iy = height;
			break;
		case TRANS_MIRROR:
			canvas.scale(-1, 1, x_dest, y_dest);
			ix = width;
			break;
		case TRANS_ROT180:
			canvas.rotate(180, x_dest, y_dest);
			iy = height;
			ix = width;
			break;
		case TRANS_MIRROR_ROT270:
			canvas.scale(-1, 1, x_dest, y_dest);
			canvas.rotate(90, x_dest, y_dest);
			break;
		case TRANS_ROT90:
			canvas.rotate(90, x_dest, y_dest);
			iy = height;
			break;
		case TRANS_ROT270:
			canvas.rotate(270, x_dest, y_dest);
			ix = width;
			break;
		case TRANS_MIRROR_ROT90:
			canvas.scale(-1, 1, x_dest, y_dest);
			canvas.rotate(270, x_dest, y_dest);
			ix = width;
			iy = height;
			break;
		}
		// The clip cuts the bitmap down to the requested region, and the draw offset puts (x_src,
		// y_src) on the clip's top-left corner.
		canvas.clipRect(x_dest - ix, y_dest - iy, x_dest - ix + width, y_dest
				- iy + height);
		canvas.drawBitmap(img, x_dest - ix - x_src, y_dest - iy - y_src, paint);
		canvas.restore();
	}

	static void drawRegion(Canvas canvas, Paint paint, Bitmap img,
			int transform, float x_dest, float y_dest, int anchor) {

		// The region is the whole image, starting at (0, 0).
		drawRegion(canvas, paint, img, 0, 0, img.getWidth(), img.getHeight(),
				transform, x_dest, y_dest, anchor);
	}

	// 画面回転を無しにする
	public final static int TRANS_NONE = 0;
	
	// 画面回転を左右反転にする
	public final static int TRANS_MIRROR = 2;
	
	// 画面回転を180度、上下反転にする
	public final static int TRANS_MIRROR_ROT180 = 1;

	// 画面回転を270度、左右反転にする
	public final static int TRANS_MIRROR_ROT270 = 4;

	// 画面回転を90度、左右反転にする
	public final static int TRANS_MIRROR_ROT90 = 7;
	
	// 画面回転を180度にする
	public final static int TRANS_ROT180 = 3;
	
	// 画面回転を270度にする
	public final static int TRANS_ROT270 = 6;
	
	// 画面回転を90度にする
	public final static int TRANS_ROT90 = 5;



}
