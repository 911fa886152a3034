/*
 * Draws a row of equally spaced dots plus one darker dot whose x position follows a pager's scroll
 * offset. Sizes and colours are read once in init, from styled attributes when given or from the
 * dp defaults converted to pixels. setIndicatorsCount then sizes the layout params to fit the row,
 * and move turns a scroll offset into a dot position and redraws. setIndicatorsCount needs layout
 * params already set, and move needs a non-zero width for its wrap-around to give a number, so
 * both belong after the view is placed in a parent.
 */
package com.telsano.gdchuanzhang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.DensityUtil;

public class IndicatorView extends View {

	private int indicatorsCount;
	private int normalCircleColor = 0xffe6e6e6;
	private int slidingCircleColor = 0xffb3b3b3;
	/**
	 * These are dp defaults only when attributes are given; with the one-argument constructor init
	 * skips conversion and they are drawn as raw pixels.
	 */
	private Integer circleDiameter = 8; // 圆点直径
	private Integer circleMargin = 8; // 圆点间距
	private Integer topMargin = 6; // 上边距
	private Integer bottomMargin = 6; // 下边距

	private Paint paint;
	private float mSlidingCircleX; // 滑动圆的x坐标

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public IndicatorView(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.IndecatorView);

			// Indexes 0 to 5 follow the order of the styleable's entries, and each fallback is the
			// field's default converted to pixels.
			circleDiameter = typedArray.getDimensionPixelOffset(0,
					dp2Px(circleDiameter));
			circleMargin = typedArray.getDimensionPixelOffset(1,
					dp2Px(circleMargin));
			topMargin = typedArray.getDimensionPixelOffset(2,
					dp2Px(topMargin));
			bottomMargin = typedArray.getDimensionPixelOffset(3,
					dp2Px(bottomMargin));

			normalCircleColor = typedArray.getColor(4, normalCircleColor);
			slidingCircleColor = typedArray.getColor(5, slidingCircleColor);

			typedArray.recycle();
		}

		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 画无色圆点
		paint.setColor(normalCircleColor);
		// Each dot sits one pitch of diameter plus margin from the last: with diameter 8 and
		// margin 8 the centres are at 4, 20, 36, all at y = topMargin + 4.
		for (int i = 0; i < indicatorsCount; i++) {
			canvas.drawCircle((float) circleDiameter / 2
					+ (circleDiameter + circleMargin) * i, topMargin
					+ (float) circleDiameter / 2, (float) circleDiameter / 2,
					paint);
		}

		// 画滑动圆
		paint.setColor(slidingCircleColor);
		// mSlidingCircleX is the dot's left edge, so half a diameter is added to get its centre.
		canvas.drawCircle(mSlidingCircleX + circleDiameter / 2f, topMargin
				+ circleDiameter / 2f, (float) circleDiameter / 2, paint);

		// Once the dot passes the last slot's left edge it would be clipped at the right, so a
		// copy shifted left by the full width is drawn and it appears to re-enter at the left.
		if (mSlidingCircleX > getWidth() - circleDiameter) {
			canvas.drawCircle(mSlidingCircleX + circleDiameter / 2
					- getWidth(), topMargin + circleDiameter / 2f,
					(float) circleDiameter / 2, paint);
		}
	}

	private int dp2Px(int dimension) {
		return DensityUtil.dip2px(getContext(), dimension);
	}

	public void setIndicatorsCount(int indicatorsCount) {
		this.indicatorsCount = indicatorsCount;
		// Four dots of diameter 8 with margin 8 give width 64, which includes a margin after the
		// last dot; height is 6 + 8 + 6 = 20.
		int width = indicatorsCount * (circleDiameter + circleMargin);
		int height = topMargin + circleDiameter + bottomMargin;

		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}

	public void move(float pagerScrollX, int pagerWidth) {
		// One pager width of scroll moves the dot one pitch: scrollX of 1.5 pager widths with
		// pitch 16 gives 24. With width 64, four pages give 64 % 64 = 0, back at the first slot; a
		// negative remainder is shifted into 0..width.
		mSlidingCircleX = pagerScrollX * 1f
				* (circleDiameter + circleMargin) / pagerWidth;
		mSlidingCircleX = mSlidingCircleX % getWidth();
		if (mSlidingCircleX < 0) {
			mSlidingCircleX += getWidth();
		}
		invalidate();
	}
}
