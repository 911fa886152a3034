/*
 * Shows short toasts from either a text or a string resource.
 */
package com.telsano.gdchuanzhang.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时间显示提示文字的工具
 */
public class ToastTool {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param resId 字符串资源id，如R.string.error_network
	 */
	public static void showToast(Context context, int resId) {
		// This overload loads the text from the context's resources by id.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
