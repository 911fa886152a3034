/*
 * Shows or hides the on-screen keyboard through the InputMethodManager obtained from a view's or
 * an activity's context.
 */
package com.telsano.gdchuanzhang.tools;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Android软键盘弹出、隐藏工具
 */
public class SoftKeyboardTool {
	/**
	 * 强制弹出软键盘
	 *
	 * @param et
	 */
	public static void showSoftKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) et.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        /**
         * 第一个参数：这是输入软键盘的视图,
         * 第二个参数：
         * InputMethodManager.SHOW_FORCED:强制显示软键盘,
         * InputMethodManager.HIDE_IMPLICIT_ONLY:仅在软键盘非强制显示时才隐藏
         */
        imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
        // This call acts on the keyboard state of the focused window rather than on et itself.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 关闭软键盘
	 *
	 * @param et
	 */
	public static void closeKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) et.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 places no restriction on hiding; et must be attached to a window for its token
        // to be usable.
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

	/**
	 * 关闭当前焦点视图的软键盘
	 *
	 * @param context
	 */
	public static void closeKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // context must be an Activity; when no view has focus there is no window token, and the
        // call is skipped.
        if (((Activity) context).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
                    .getWindowToken(), 0);
        }
	}

}
