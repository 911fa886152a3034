/*
 * Turns a Uri into a file path according to its shape. Document Uris are handled by provider
 * authority, other content Uris by querying the _data column, and file Uris give their path
 * directly; anything else gives null. getDataColumn runs each query and closes its cursor.
 */
package com.telsano.gdchuanzhang.tools;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册、文件选择器返回的uri转换成本地文件路径
 */
public class UriUtil {

	/**
	 * @return 文件的绝对路径；无法得到时返回null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// Document Uris are checked first because they also use the content scheme.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// 形如"primary:DCIM/a.jpg"，只处理主存储
				String[] split = docId.split(":");
				// "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg" and gives the
				// external storage directory plus "/DCIM/a.jpg". Any other volume id gives null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					// After "raw:" the id already holds the path, so the prefix is cut off.
					return docId.substring(4);
				}
				// Otherwise the id is parsed as a number; an id that is not numeric throws
				// NumberFormatException out of getPath.
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// 形如"image:123"
				String[] split = docId.split(":");
				Uri contentUri;
				// The type before the colon chooses the table. "image:123" queries external images
				// where _id is 123.
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					return null;
				}
				return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
						new String[] { split[1] });
			}
			return null;
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			// A file Uri already carries the path.
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 从内容提供者查询_data列（文件路径）
	 */
	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			// The projection asks only for _data.
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				// getColumnIndex returns -1 when the column is missing. Only the first row is
				// read.
				return index == -1 ? null : cursor.getString(index);
			}
		} catch (Exception e) {
			// 提供者没有_data列或拒绝访问时得不到路径
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// The finally block also closes the cursor when the return inside try is taken.
				cursor.close();
			}
		}
		return null;
	}
}
