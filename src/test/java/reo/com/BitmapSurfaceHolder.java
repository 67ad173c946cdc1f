package reo.com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.concurrent.CopyOnWriteArrayList;

/** The host's part of a SurfaceView under Robolectric: a canvas on an 800x480 bitmap, and the callbacks. */
public class BitmapSurfaceHolder implements SurfaceHolder {
	public final Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
	public volatile int frames;

	public void fireCreated() {
		for (Callback c : callbacks) {
			c.surfaceCreated(this);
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
	@Override public Canvas lockCanvas() { return new Canvas(bitmap); }
	@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
	@Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
	@Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
	@Override public Surface getSurface() { return null; }
}
