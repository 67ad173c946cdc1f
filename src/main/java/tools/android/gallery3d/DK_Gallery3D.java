package tools.android.gallery3d;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class DK_Gallery3D extends Gallery {

	private static final float MAX_ANGLE = 60f;
	private final Camera mCamera = new Camera();

	public DK_Gallery3D(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public DK_Gallery3D(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	// side images turn away from the viewer, the more the farther from the centre
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft();
		float off = child.getLeft() + child.getWidth() / 2f - center;
		float angle = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, -off / Math.max(1f, center) * MAX_ANGLE));
		float cx = child.getWidth() / 2f, cy = child.getHeight() / 2f;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix m = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(angle);
		mCamera.getMatrix(m);
		mCamera.restore();
		m.preTranslate(-cx, -cy);
		m.postTranslate(cx, cy);
		return true;
	}

	public void Clean() {
		setAdapter(null);
	}
}
