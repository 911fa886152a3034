/*
 * Shows two confirmation dialogs. One sends a user with an unfilled profile to the company or
 * personal settings screen, chosen by the cached user type. The other handles an expired token by
 * calling LogTool.logout with true to log in again or false to exit.
 */
package com.telsano.gdchuanzhang.tools;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.activity.SetCompanyActivity;
import com.telsano.gdchuanzhang.activity.SetPersonalActivity;
import com.telsano.gdchuanzhang.view.NormalDialog;

public class DialogUtil {
	/**
	 * Each show replaces this field; the button listeners read it at click time, so they dismiss
	 * the latest dialog stored.
	 */
	private static NormalDialog dialog;

	/**
	 * 未完善资料时显示跳转到设置界面的信息
	 * 
	 * @param context
	 */
	public static void showNeedInfoDialog(final Context context) {
		dialog = new NormalDialog(context);
		dialog.setContent("你还未设置信息，请在信息设置后继续操作");
		dialog.setPositiveButton("前往设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CacheData.userType.equals("Company"))
					context.startActivity(new Intent(context, SetCompanyActivity.class));
				else
					context.startActivity(new Intent(context, SetPersonalActivity.class));
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void showTokenFailedDialog(final Context context) {
		dialog = new NormalDialog(context);
		dialog.setContent("身份认证过期，是否自动重新登录？");
		dialog.setPositiveButton("重新登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogTool.logout(context, true);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("退出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogTool.logout(context, false);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
