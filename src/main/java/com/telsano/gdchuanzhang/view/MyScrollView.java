/*
 * ScrollView that passes each scroll position change, together with itself, to one listener after
 * its own handling.
 */
package com.telsano.gdchuanzhang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置变化的ScrollView
 */
public class MyScrollView extends ScrollView {

	/**
	 * A single listener; each set replaces it, and null turns forwarding off.
	 */
	private OnScrollListener onScrollListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (onScrollListener != null) {
			// Passing this lets one listener serve several scroll views.
			onScrollListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public interface OnScrollListener {
		/**
		 * 每次滚动位置改变时调用，参数为新旧滚动位置（px）
		 */
		void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
	}
}
