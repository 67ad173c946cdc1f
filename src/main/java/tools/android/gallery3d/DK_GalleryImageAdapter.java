package tools.android.gallery3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class DK_GalleryImageAdapter extends BaseAdapter {

	private static final int GAP = 4;
	private Context mContext;
	private Bitmap[] mBitmaps;
	private Bitmap[] mImages;
	private int mWidth, mHeight;

	public DK_GalleryImageAdapter(Context context, Bitmap[] bitmaps, int viewWidth, int viewHeight) {
		mContext = context;
		mBitmaps = bitmaps;
		mWidth = viewWidth;
		mHeight = viewHeight;
	}

	// each image over its mirrored lower half, fading out downwards
	public void createReflectedImages() {
		mImages = new Bitmap[mBitmaps.length];
		for (int i = 0; i < mBitmaps.length; i++) {
			Bitmap src = mBitmaps[i];
			int w = src.getWidth(), h = src.getHeight();
			Matrix flip = new Matrix();
			flip.preScale(1, -1);
			Bitmap reflection = Bitmap.createBitmap(src, 0, h / 2, w, h - h / 2, flip, false);
			Bitmap out = Bitmap.createBitmap(w, h + GAP + reflection.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			canvas.drawBitmap(src, 0, 0, null);
			canvas.drawBitmap(reflection, 0, h + GAP, null);
			Paint paint = new Paint();
			paint.setShader(new LinearGradient(0, h, 0, out.getHeight() + GAP, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, h, w, out.getHeight() + GAP, paint);
			reflection.recycle();
			mImages[i] = out;
		}
	}

	public int getCount() {
		return mBitmaps.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = new ImageView(mContext);
		view.setImageBitmap(mImages[position]);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
		return view;
	}

	public void Clean() {
		if (mImages != null)
			for (Bitmap b : mImages)
				b.recycle();
		mImages = null;
	}
}
