/*
 * A ScrollView that, each time a touch is released, checks whether it is scrolled to the bottom or
 * the top of its content and reports which to a registered listener. setView must be given the
 * content layout first; until then only the top check can fire.
 */
package com.telsano.gdchuanzhang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class BorderScrollView extends ScrollView {

	private OnBorderListener onBorderListener;
	private LinearLayout contentView;

	public BorderScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BorderScrollView(Context context) {
		super(context);
		init();
	}

	public void init() {

	}

	/**
	 * 必须加的方法
	 */
	public void setView(View view) {
		// The cast throws ClassCastException unless the view is a LinearLayout.
		contentView = (LinearLayout) view;
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	public interface OnBorderListener {

		public void onBottom();

		public void onTop();

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			doOnBorder();
		}
		return super.onTouchEvent(ev);
	}

	private void doOnBorder() {
		// Bottom is tested first, so content shorter than the view reports onBottom rather than
		// onTop: height 800, scrollY 0, view height 1000 gives 800 <= 1000.
		if (contentView != null
				&& contentView.getMeasuredHeight() <= getScrollY()
						+ getHeight()) {
			// 滑动到底
			if (onBorderListener != null) {
				onBorderListener.onBottom();
			}
		} else if (getScrollY() == 0) {
			// 滑动到顶
			if (onBorderListener != null) {
				onBorderListener.onTop();
			}
		}
	}
}
