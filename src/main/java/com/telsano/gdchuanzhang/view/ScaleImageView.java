/*
 * ImageView whose drawable is placed by a single Matrix. fitImage resets it to fit and centre and
 * records minScale; pinch and double tap scale it through zoomTo, and drags translate it. After
 * each change, fixTranslation centres any axis where the image is smaller than the view and
 * removes gaps on axes where it is larger. onTouchEvent decides per gesture whether the parent may
 * intercept, so an enclosing pager only gets swipes at fit size or at an edge.
 */
package com.telsano.gdchuanzhang.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的预览图片：图片先完整居中显示，双指缩放（最大为初始的4倍），放大后可拖动，
 * 双击在初始大小与2倍之间切换。放大且未拖到左右边缘时，不让外层ViewPager翻页。
 */
public class ScaleImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private Matrix matrix;
	/**
	 * Recomputed by every fitImage; both zoom limits are measured from it.
	 */
	private float minScale; // 完整显示图片时的缩放比例
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// The result is clamped between minScale and four times minScale. With
						// minScale 0.5, scale 1.8 and a gesture factor of 1.5, the target 2.7
						// becomes 2.0, so zoomTo applies 2.0/1.8, about 1.11.
						float target = Math.max(minScale,
								Math.min(scale * detector.getScaleFactor(), minScale * MAX_ZOOM));
						// postScale pivots on the focus point, so the point under the fingers
						// stays in place unless fixTranslation then moves the image.
						zoomTo(target / scale, detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						RectF rect = getImageRect();
						// 已到左/右边缘还往外拖，交给ViewPager翻页
						if ((dx < 0 && rect.left >= 0) || (dx > 0 && rect.right <= getWidth())) {
							// dx is the previous x minus the current x, so dx < 0 means the finger
							// moves right; with the left edge already showing, the parent may take
							// the swipe.
							getParent().requestDisallowInterceptTouchEvent(false);
						}
						// Negated because the detector reports distance as last position minus
						// current.
						matrix.postTranslate(-dx, -dy);
						fixTranslation();
						setImageMatrix(matrix);
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (isZoomed()) {
							fitImage();
						} else {
							// Multiplies the current scale, which is within 1% of minScale here,
							// so the result is about twice the fit size and stays under the 4x
							// limit.
							zoomTo(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
						}
						return true;
					}
				});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造方法设置src时matrix还未创建，此时由onSizeChanged负责显示
		if (matrix != null) {
			// A new drawable always starts at fit size, dropping any earlier zoom.
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change, such as a rotation, also resets to fit and loses the zoom.
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// At the start of a gesture the parent may intercept only at fit size; a zoomed image
			// keeps the touch until onScroll releases it at an edge.
			getParent().requestDisallowInterceptTouchEvent(isZoomed());
		} else if (event.getPointerCount() > 1) {
			// A second finger always blocks the parent, so a pinch is not taken as a page swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		// Drags and double taps are ignored while a pinch runs, so two detectors never move the
		// matrix at once.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true consumes every event, so the rest of the gesture keeps arriving here.
		return true;
	}

	/**
	 * 按比例缩小使图片完整显示并居中
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// Returns early while the view is unmeasured or the drawable has no intrinsic size;
		// onSizeChanged or setImageDrawable calls it again later.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// For a 1000x500 image in a 500x500 view the scale is min(0.5, 1.0) = 0.5, giving 500x250
		// with a vertical offset of 125.
		minScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.setScale(minScale, minScale);
		matrix.postTranslate((getWidth() - dw * minScale) / 2, (getHeight() - dh * minScale) / 2);
		setImageMatrix(matrix);
	}

	private void zoomTo(float factor, float focusX, float focusY) {
		matrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
		setImageMatrix(matrix);
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// The x scale stands for both axes because every scale here is uniform.
		return values[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		// The 1% margin keeps float drift after pinching back to fit size from counting as zoomed.
		return getScale() > minScale * 1.01f;
	}

	/**
	 * 图片当前在View中的位置
	 */
	private RectF getImageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// mapRect applies scale and translation, giving the drawable's bounds in view pixels.
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * 图片比View小的方向居中；比View大的方向不留空白
	 */
	private void fixTranslation() {
		RectF rect = getImageRect();
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			// For a 400 px wide image in a 500 px view with left at 30, dx = 50 - 30 = 20, which
			// centres it.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			// When the image is wider than the view, a gap on either side is closed by shifting
			// toward it; the vertical checks below work the same way.
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}
}
