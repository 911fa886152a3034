package com.telsano.gdchuanzhang.view.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 裁剪图片的布局：图片铺在下面，上面画一个居中的正方形框，框外半透明遮罩。
 * 单指拖动、双指缩放图片，图片始终盖满方框；clip() 返回框内的图片（可在子线程调用）。
 */
public class ClipImageLayout extends FrameLayout {

	/** 方框离左右边的距离，dp */
	private static final int FRAME_MARGIN_DP = 20;
	/** 最多放大到刚好盖满方框时的几倍 */
	private static final float MAX_ZOOM = 4f;

	private final ImageView mImageView;
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final Paint mShadePaint = new Paint();
	private final Paint mBorderPaint = new Paint();
	private final int mFrameMargin;

	private Bitmap mBitmap;
	/** 刚好盖满方框的缩放比例，也是最小比例 */
	private float mMinScale;
	private float mLastX, mLastY;
	private int mLastPointerCount;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mFrameMargin = (int) (FRAME_MARGIN_DP * density);
		mShadePaint.setColor(0xaa000000);
		mBorderPaint.setColor(0xffffffff);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(Math.max(1, density));

		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float target = Math.max(mMinScale,
								Math.min(scale * detector.getScaleFactor(), mMinScale * MAX_ZOOM));
						mMatrix.postScale(target / scale, target / scale, detector.getFocusX(),
								detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mImageView.setImageBitmap(bitmap);
		if (getWidth() > 0) {
			fitFrame();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mBitmap != null) {
			fitFrame();
		}
	}

	/** 居中的正方形方框 */
	private Rect getFrame() {
		int size = Math.min(getWidth(), getHeight()) - 2 * mFrameMargin;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	/** 把图片缩放到刚好盖满方框并居中 */
	private void fitFrame() {
		Rect frame = getFrame();
		mMinScale = Math.max((float) frame.width() / mBitmap.getWidth(),
				(float) frame.height() / mBitmap.getHeight());
		mMatrix.setScale(mMinScale, mMinScale);
		mMatrix.postTranslate(frame.exactCenterX() - mBitmap.getWidth() * mMinScale / 2,
				frame.exactCenterY() - mBitmap.getHeight() * mMinScale / 2);
		applyMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 拉回图片，不让方框里露出空白，再交给 ImageView */
	private void applyMatrix() {
		RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(image);
		Rect frame = getFrame();
		float dx = 0, dy = 0;
		if (image.left > frame.left) {
			dx = frame.left - image.left;
		} else if (image.right < frame.right) {
			dx = frame.right - image.right;
		}
		if (image.top > frame.top) {
			dy = frame.top - image.top;
		} else if (image.bottom < frame.bottom) {
			dy = frame.bottom - image.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		// 以所有手指的中点拖动；手指数变化时重新记起点，免得图片跳动
		int count = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != mLastPointerCount) {
			mLastPointerCount = count;
			mLastX = x;
			mLastY = y;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			applyMatrix();
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPointerCount = 0;
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 方框外的遮罩和方框的边
		Rect frame = getFrame();
		canvas.drawRect(0, 0, getWidth(), frame.top, mShadePaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mShadePaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mShadePaint);
		canvas.drawRect(frame, mBorderPaint);
	}

	/** 按当前的缩放和位置取出方框里的图片，大小与屏幕上的方框相同 */
	public Bitmap clip() {
		Rect frame = getFrame();
		Bitmap result = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix(mMatrix);
		matrix.postTranslate(-frame.left, -frame.top);
		new Canvas(result).drawBitmap(mBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
