/*
 * Modal progress dialog showing a DoughnutProgress view that back and outside touches cannot
 * dismiss. While it is shown the host activity's window alpha is set to 0.8, and on dismiss it is
 * set back to 1. The context must be an Activity, since init casts it to reach that window.
 */
package com.telsano.gdchuanzhang.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class LoadDialog extends Dialog {
	
	private Context mContext;
	private WindowManager.LayoutParams params; 

	public LoadDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public LoadDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public LoadDialog(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setContentView(new DoughnutProgress(context));
		mContext = context;
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		// Both listeners change this same attributes object and then write it back with
		// setAttributes so the new alpha takes effect.
		params = ((Activity) mContext).getWindow().getAttributes();
		this.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (params != null) {
					params.alpha = 0.8f;// 设置窗口透明度为0.8
					((Activity) mContext).getWindow().setAttributes(params);
				}
			}
		});
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (params != null) {
					params.alpha = 1f;// 恢复窗口透明度为1
					((Activity) mContext).getWindow().setAttributes(params);
				}
			}
		});
	}

}
