/*
 * Copies each bitmap passed in by Universal Image Loader into a new square ARGB bitmap whose side
 * is the shorter source side. It paints the source through a clamped shader as a centred circle,
 * can add a white ring, and sets the copy on the target view. The source bitmap is only read.
 */
package com.telsano.gdchuanzhang.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * ImageLoader的圆形显示：取图片中间的正方形裁成圆，可加一圈白色描边（用于头像）
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	/** 描边宽度，单位px，0表示不描边 */
	private final int strokeWidth;

	public CircleBitmapDisplayer() {
		this(0);
	}

	/**
	 * @param strokeWidth 白色描边宽度，单位px
	 */
	public CircleBitmapDisplayer(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// For a 300x200 source the side is 200, so radius becomes 100.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		float radius = size / 2f;

		// 原图居中，超出正方形的部分被裁掉；原图在内存缓存中，不能回收
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Moves the shader so the source centre sits on the square centre. For 300x200 the offset
		// is (-50, 0), which cuts 50 px from each side.
		matrix.setTranslate((size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(shader);
		// The fill stops a full stroke width inside the edge. With stroke 4 and radius 100, the
		// fill ends at 96. The ring is centred at 98 and is 4 wide, so it covers exactly 96 to
		// 100.
		canvas.drawCircle(radius, radius, radius - strokeWidth, paint);

		if (strokeWidth > 0) {
			Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(Color.WHITE);
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawCircle(radius, radius, radius - strokeWidth / 2f, strokePaint);
		}
		imageAware.setImageBitmap(output);
	}
}
