/*
 * Copies each bitmap from Universal Image Loader into a same-size ARGB bitmap, filled as a rounded
 * rectangle through a clamped shader of the source. Corners outside the curve stay transparent,
 * and the copy is set on the target view.
 */
package com.telsano.gdchuanzhang.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * ImageLoader的圆角显示：把图片的四个角裁成圆角
 */
public class RoundBitmapDisplayer implements BitmapDisplayer {

	/** 圆角半径，单位px（按图片本身的像素） */
	private final int radius;

	public RoundBitmapDisplayer(int radius) {
		this.radius = radius;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// 原图在内存缓存中，不能回收
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The radius is in source pixels, so its look depends on display scale. A 20 px radius on
		// a 400 px image shown 200 px wide looks like 10 px.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius,
				radius, paint);
		imageAware.setImageBitmap(output);
	}
}
