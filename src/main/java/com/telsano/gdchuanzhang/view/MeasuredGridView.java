/*
 * GridView that measures as if its height were unlimited, so it shows every row inside a scrolling
 * parent.
 */
package com.telsano.gdchuanzhang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部行、自身不滚动的GridView，用在ScrollView或ListView的条目里
 */
public class MeasuredGridView extends GridView {

	public MeasuredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST加上很大的高度，GridView就按所有行的总高度测量
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
