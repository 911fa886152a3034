/*
 * Spinner view that draws a grey track ring, then the same ring again with a sweep gradient
 * rotated by an angle taken from the uptime clock. onDraw asks for the next frame itself. The
 * angle depends only on time, so a dropped frame does not slow the spin.
 */
package com.telsano.gdchuanzhang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.view.View;

import com.telsano.gdchuanzhang.tools.DensityUtil;

/**
 * 加载中转动的圆环（LoadDialog的内容）：浅灰色底环上，一段由透明渐变到蓝色的圆环每秒顺时针转一圈
 */
public class DoughnutProgress extends View {

	private static final int DURATION = 1000; // 转一圈的毫秒数
	private static final int TRACK_COLOR = 0xffe6e6e6;
	private static final int HEAD_COLOR = 0xff2fa8e1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * 48 dp, used whenever the parent allows it.
	 */
	private final int size; // 默认直径
	private SweepGradient gradient;

	public DoughnutProgress(Context context) {
		super(context);
		size = DensityUtil.dip2px(context, 48);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtil.dip2px(context, 5));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps 48 dp unless the spec is exact or has a smaller bound.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec),
				resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The stroke is centred on the oval edge, so the oval is inset by half the stroke. With a
		// 10 px stroke in a 96 px view, the oval spans 5 to 91.
		float half = paint.getStrokeWidth() / 2;
		float diameter = Math.min(w, h);
		oval.set((w - diameter) / 2 + half, (h - diameter) / 2 + half,
				(w + diameter) / 2 - half, (h + diameter) / 2 - half);
		// Masking with 0x00ffffff clears alpha, so the sweep runs from a transparent to an opaque
		// head colour. It is built here because its centre depends on the view size.
		gradient = new SweepGradient(w / 2f, h / 2f, new int[] { HEAD_COLOR & 0x00ffffff,
				HEAD_COLOR }, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The shader is cleared so the track uses the plain colour and not the gradient left from
		// the previous frame.
		paint.setShader(null);
		paint.setColor(TRACK_COLOR);
		canvas.drawOval(oval, paint);

		// 渐变从0度（透明）到360度（蓝色），整体旋转后蓝色一端在前
		float angle = (SystemClock.uptimeMillis() % DURATION) * 360f / DURATION;
		canvas.save();
		// When uptime modulo 1000 is 250 ms, the angle is 90 degrees, and the rotation pivots on
		// the view centre.
		canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
		paint.setShader(gradient);
		canvas.drawOval(oval, paint);
		// restore undoes the rotation, so later drawing on this canvas is not turned.
		canvas.restore();

		// 显示期间持续重绘；从窗口移除后不再绘制，动画随之停止
		postInvalidateOnAnimation();
	}
}
