/*
 * Turns the server's numeric result code into a pass or fail answer plus a user-facing message.
 * Codes 0 and 10003 return true. Every other code returns false after a toast, a dialog or nothing
 * at all. For 10005 on WelcomeActivity, it also logs out without keeping the password. The
 * optional DealCode callback runs for every code except 10003.
 */
package com.telsano.gdchuanzhang.tools;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.WelcomeActivity;

public class ResponseCodeUtil {

	/**
	 * 处理Http返回的Code值
	 * @param context
	 * @param code
	 * @return	返回true表示查询成功，否则表示出错，比如Token失效
	 */
	public static boolean DealWithCode(Context context, int code) {
		return DealWithCode(context, code, null);
	}

	/**
	 * 处理Http返回的Code值
	 *
	 * @param context
	 * @param code
	 * @param dealCode
	 * @return	返回true表示查询成功，否则表示出错，比如Token失效
	 */
	public static boolean DealWithCode(Context context, int code,
			DealCode dealCode) {
		boolean flag = true;

		if (code == 0) {
			if (dealCode != null)
				dealCode.deal(code);
			return flag;
		}

		switch (code) {
		case 10002: // 权限不足
			Toast.makeText(context, "权限不足", Toast.LENGTH_SHORT).show();
			break;
		case 10003:
			// 10003 returns true at once, without the toast and without calling dealCode.
			return flag;
		case 10005: // 用户名密码错误
			Toast.makeText(context, "用户名密码错误", Toast.LENGTH_SHORT).show();
			// context must be an Activity here; logout runs only when that Activity is
			// WelcomeActivity.
			Activity aty = (Activity)context;
			String className = WelcomeActivity.class.getName();
			if(aty.getClass().getName().equals(className))
				LogTool.logout(context, false);
			break;
		case 10011:
			break;
		case 20002:
		case 20003:
			Toast.makeText(context, "请重新发送验证码", Toast.LENGTH_SHORT).show();
			break;
		default:
			// 40001 opens the token-failed dialog; any other unlisted code shows the generic
			// error_code string.
			if (code == 40001) 
				DialogUtil.showTokenFailedDialog(context);
			else
				Toast.makeText(context, R.string.error_code, Toast.LENGTH_SHORT).show();
		}

		if (dealCode != null)
			dealCode.deal(code);
		return !flag;
	}

	/**
	 * 回调接口
	 */
	public interface DealCode {
		public void deal(int code);
	}
}
