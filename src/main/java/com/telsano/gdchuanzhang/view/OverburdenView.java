/*
 * A plain view that passes every touch event to its listener and always returns true, so it
 * consumes each touch in its area.
 */
package com.telsano.gdchuanzhang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class OverburdenView extends View {

	private MyTouchListener listener;

	public OverburdenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OverburdenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverburdenView(Context context) {
		super(context);
	}

	public void setMyTouchListener(MyTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// setMyTouchListener must be called before the first touch arrives, or this call throws
		// NullPointerException.
		listener.onTouchEvent(event);
		return true;
	}

	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent event);
	}

}
