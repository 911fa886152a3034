/*
 * Writes bitmaps to external storage as PNG files and loads image files downsampled toward a
 * target size. Both save overloads do nothing unless external storage is mounted, and they delete
 * the file when writing throws.
 */
package com.telsano.gdchuanzhang.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * 照片类的工具类
 */
public final class ImageTools {
	/**
	 * 将图片保存到SD卡的指定目录
	 * 
	 * @param photoBitmap
	 *            要保存的图片的bitmap格式
	 * @param filePath
	 *            保存的路径
	 * @param photoName
	 *            图片的名字
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String filePath, String photoName) {
		// 先检测SD卡是否可用
		if (checkSDCardAvailable()) {
			File photoFile = new File(filePath, photoName);
			FileOutputStream fileOutputStream = null;
			try {
				// The file is opened before the bitmap null check, so a null bitmap leaves an
				// empty file.
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					// PNG is lossless, so the quality value 100 does not change the output; flush
					// runs only when compress reports success.
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					// If the stream was never opened, this call throws on null, and the catch
					// prints it.
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将图片保存到SD卡的指定目录
	 * 
	 * @param photoBitmap
	 *            要保存的图片的bitmap格式
	 * @param file
	 *            保存的文件
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String file) {
		// 先检测SD卡是否可用
		if (checkSDCardAvailable()) {
			File photoFile = new File(file);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 检查SD卡是否可用,可用返回真
	 */
	public static boolean checkSDCardAvailable() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

	}

	/**
	 * 将拍过返回的照片转变成bitmap格式 只是对图片做压缩处理，获取不失真.但是如果原始照片小于设定，还是返回原始照片
	 * 
	 * @param strPath
	 *            照片的路径
	 * @param screenWidth
	 *            设置的宽度
	 * @param screenHeight
	 *            设置的高度
	 */
	public final static Bitmap convertToBitmap(String strPath, int screenWidth, int screenHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 只获取宽高
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// 此时其实bitmap是null
			bitmap = BitmapFactory.decodeFile(strPath, opts);
			// 拿到图片的宽和高
			int photoWidth = opts.outWidth;
			int photoHeight = opts.outHeight;
			// Both ratios stay 0 when the photo already fits, and an inSampleSize of 0 decodes at
			// full size.
			float widthScale = 0.0F;
			float heightScale = 0.0F;
			// 开始计算比例
			if (photoWidth > screenWidth || photoHeight > screenHeight) {
				// Example: a 4000x3000 photo for a 1080x1920 target gives ratios 3.70 and 1.56;
				// the larger, truncated, makes inSampleSize 3, which the decoder rounds down to a
				// power of two, 2.
				widthScale = (float) photoWidth / screenWidth;
				heightScale = (float) photoHeight / screenHeight;
			}
			opts.inJustDecodeBounds = false;
			float sacle = Math.max(widthScale, heightScale);
			opts.inSampleSize = (int) sacle;
			WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(strPath, opts));
			// createBitmap copies the decoded image; if decoding returned null, the calls on it
			// throw and the catch makes the method return null.
			bitmap = Bitmap.createBitmap(weak.get(), 0, 0, weak.get().getWidth(), weak.get().getHeight(), null, true);
			if (bitmap == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

}
