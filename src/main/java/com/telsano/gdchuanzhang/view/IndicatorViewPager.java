/*
 * ViewPager that passes each scroll position change to one listener after its own handling, so an
 * indicator can follow a drag.
 */
package com.telsano.gdchuanzhang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 可以监听滚动位置的ViewPager，用来让IndicatorView的圆点跟随滑动
 */
public class IndicatorViewPager extends ViewPager {

	/**
	 * Holds a single listener; each set replaces it, and null turns forwarding off.
	 */
	private onScrollChangedListener listener;

	public IndicatorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(onScrollChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// Receives the same values the pager just handled, after super has run.
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public interface onScrollChangedListener {
		/**
		 * 每次滚动位置改变时调用；l为横向滚动位置，第n页开始时约为n倍的ViewPager宽度
		 */
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
