/*
 * Stands in for a SurfaceView's holder under Robolectric. Each lockCanvas hands out a fresh canvas
 * over one fixed 800x480 bitmap, and each unlockCanvasAndPost only counts a frame, so tests wait
 * on that count to know drawing went on. fireCreated and fireDestroyed replay the surface
 * lifecycle to the callbacks added so far.
 */
package reo.com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;

/** The host's part of a SurfaceView under Robolectric: a canvas on an 800x480 bitmap, and the callbacks. */
public class BitmapSurfaceHolder implements SurfaceHolder {
	public final Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
	/**
	 * Bumped on each post by the drawing thread and polled by the test thread; volatile lets the
	 * poller see the new counts.
	 */
	public volatile int frames;

	public void fireCreated() {
		for (Callback c : callbacks) {
			c.surfaceCreated(this);
			// Each callback gets created and then changed, with format 0 and the bitmap's own
			// size, before the next callback is told.
			c.surfaceChanged(this, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}

	public void fireDestroyed() {
		for (Callback c : callbacks)
			c.surfaceDestroyed(this);
	}

	@Override public void addCallback(Callback callback) { callbacks.add(callback); }
	@Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
	@Override public boolean isCreating() { return false; }
	@Override public void setType(int type) {}
	@Override public void setFixedSize(int width, int height) {}
	@Override public void setSizeFromLayout() {}
	@Override public void setFormat(int format) {}
	@Override public void setKeepScreenOn(boolean screenOn) {}
	@Override public Canvas lockCanvas() {
		((ShadowBitmap) Shadow.extract(bitmap)).setDescription(""); // Robolectric logs each draw on the bitmap: one frame's worth
		return new HostCanvas(bitmap);
	}
	/**
	 * The dirty rect is ignored: the canvas always covers the whole bitmap.
	 */
	@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
	@Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
	@Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
	@Override public Surface getSurface() { return null; }

	/** A device draws nothing for a bitmap wholly off the canvas, where Robolectric's legacy canvas throws. */
	static class HostCanvas extends Canvas {
		HostCanvas(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
			// Draws only when the bitmap's box overlaps the canvas: a 100-wide bitmap at left -100
			// ends at 0 and is skipped, while at left -99 it is drawn.
			if (left < getWidth() && top < getHeight() && left + b.getWidth() > 0 && top + b.getHeight() > 0)
				super.drawBitmap(b, left, top, paint);
		}
	}
}
