/*
 * Modal dialog, not cancelable, inflated from a layout that must hold a LoadingCircleView with id
 * progress. setMax and setProgress forward to that view, which clamps and redraws. The context
 * must be an Activity for the cast in init.
 */
package com.telsano.gdchuanzhang.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telsano.gdchuanzhang.R;

public class LoadProgressDialog extends Dialog {

	private LoadingCircleView circleView;
	
	public LoadProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public LoadProgressDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public LoadProgressDialog(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.setContentView(R.layout.dialog_loadprogress);
		circleView = (LoadingCircleView) this.findViewById(R.id.progress);
		// 20 is scaled to the screen size by setTextSize rather than used as pixels.
		circleView.setTextSize((Activity)context, 20);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}
	
	public void setMax(int max){
		circleView.setMax(max);
	}
	
	public void setProgress(int progress){
		circleView.setProgress(progress);
	}

}
