/*
 * Confirm dialog built from a layout with a message, confirm and cancel texts and a divider line,
 * which back and outside touches cannot dismiss. setPositiveButton and setNegativeButton each
 * change their label only for a non-empty title. They show their button and the divider only when
 * a listener is given, so a button without one keeps the visibility the layout gives it.
 */
package com.telsano.gdchuanzhang.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;

public class NormalDialog extends Dialog {
	private TextView tv_content;
	private TextView tv_confirm;
	private TextView tv_cancel;
	private View line;
	public NormalDialog(Context context) {
		// Uses the app's dialog style rather than the default theme.
		super(context,R.style.dialog);
		init();
	}
	
	private void init() {
		this.setContentView(R.layout.dialog_normal);
		tv_content=(TextView) findViewById(R.id.tv_content);
		tv_confirm=(TextView) findViewById(R.id.tv_confirm);
		tv_cancel=(TextView) findViewById(R.id.tv_cancel);
		line=findViewById(R.id.line);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	public void setContent(String content){
		// Called after construction, since init has already found tv_content.
		tv_content.setText(content);
	}
	
	public void setPositiveButton(String title,View.OnClickListener listener){
		if(!TextUtils.isEmpty(title)){
			tv_confirm.setText(title);
		}
		if (listener!=null) {
			tv_confirm.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			tv_confirm.setOnClickListener(listener);
		}
	}
	
	public void setNegativeButton(String title,View.OnClickListener listener){
		if(!TextUtils.isEmpty(title)){
			tv_cancel.setText(title);
		}
		if (listener!=null) {
			tv_cancel.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			tv_cancel.setOnClickListener(listener);
		}
	}

}
