/*
 * Draws circular progress: a full ring in one colour, an arc over it from the bottom going
 * clockwise, and a bold percentage in the centre. setMax and setProgress keep progress within
 * 0..max, and onDraw maps it to both the arc's sweep and the label. Centre and radius come from
 * the width alone, so the ring sits at (w/2, w/2) whatever the height.
 */
package com.telsano.gdchuanzhang.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.telsano.gdchuanzhang.R;

public class LoadingCircleView extends View {

	private int max = 100;
	private int progress = 0;
	private final Paint paint;
	private int ringWidth;
	private int ringColor;
	private int progressColor;
	private int textColor;
	private int textSize;
	private final Context context;
	private Resources res;
	private String textProgress;

	public LoadingCircleView(Context context) {
		this(context, null);
	}

	public LoadingCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.paint = new Paint();
		res = context.getResources();
		paint.setAntiAlias(true);
		ringWidth = dip2px(context, 3);
		ringColor = getResources().getColor(R.color.white_text);
		progressColor = getResources().getColor(R.color.blue);
		textColor = getResources().getColor(R.color.graywhite);
		textSize = 20;
	}

	/**
	 * A negative max becomes 0 and progress is lowered to fit; there is no invalidate, so the
	 * change shows on the next redraw.
	 */
	public synchronized void setMax(int max) {
		if(max<0){
			max = 0;
		}
		if(progress > max){
			progress = max;
		}
		this.max = max;
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * Values outside 0..max are ignored, not clamped, and the view keeps its old progress.
	 */
	public synchronized void setProgress(int progress) {
		if (progress >= 0 && progress <= max) {
			this.progress = progress;
			invalidate();
		}
	}

	public synchronized int getProgress() {
		return this.progress;
	}

	public void setRingColor(int id){
		ringColor = res.getColor(id);
	}
	
	public void setProgressColor(int id){
		progressColor = res.getColor(id);
	}
	
	public void setTextColor(int id){
		textColor = res.getColor(id);
	}
	 
	/**
	 * With no activity the value is used as raw pixels. Otherwise it is scaled by the smaller of
	 * width/720 and height/1280: on a 1080x1920 screen both are 1.5, so 20 becomes 30.
	 */
	public void setTextSize(Activity aty,int sp){
		if(aty==null){
			textSize = sp;
			return;
		}
		 DisplayMetrics displayMetrics = new DisplayMetrics();
		 aty.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		 int screenWidth = displayMetrics.widthPixels;
		 int screenHeight = displayMetrics.heightPixels;
		 float ratioWidth = screenWidth/720f;
		 float ratioHeight = screenHeight/1280f;
		 float RATIO = Math.min(ratioWidth, ratioHeight);
		 textSize = Math.round(sp*RATIO);
	}
	
	public void setRingWidthDip(int width){
		ringWidth = dip2px(context, width);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int center = getWidth() / 2;
		// Half the stroke is subtracted so the stroke stays inside the view: width 100 and ring 6
		// give centre 50 and radius 47.
		int radios = center - ringWidth / 2;

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(this.ringColor);
		paint.setStrokeWidth(ringWidth);
		canvas.drawCircle(center, center, radios, paint);

		RectF oval = new RectF(center - radios, center - radios, center
				+ radios, center + radios);
		paint.setColor(this.progressColor);
		// Integer sweep from 90 degrees: progress 30 of 100 gives 108 degrees, and max 0 draws no
		// arc.
		canvas.drawArc(oval, 90, max > 0 ? progress * 360 / max : 0, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setStrokeWidth(0);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		// This equals progress*100/max truncated, so 1 of 3 shows 33%; with max 0 progress is also
		// 0, the quotient is NaN and the cast gives 0%.
		textProgress = (int)((progress/(10.0*max))*1000)+"%";
		 
		// 绘制文本
		float textWidth = paint.measureText(textProgress);
		// The measured width centres the text horizontally, and a baseline half a text size below
		// centre puts it roughly in the middle vertically.
		canvas.drawText(textProgress, center - textWidth / 2,
				center + textSize/2, paint);
		
		super.onDraw(canvas);
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 2.75 gives 8.25 +
	 * 0.5, so 8.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
