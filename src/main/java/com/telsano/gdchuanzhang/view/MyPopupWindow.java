/*
 * Popup showing strings in a ListView; tapping a row writes its text to an optional TextView,
 * dismisses the popup, then passes the position to an optional listener. The constructors taking a
 * TextView build a styled list with an optional preselected row, and the data-only one builds a
 * plain white list. Both set a background drawable and make the popup focusable and
 * outside-touchable. The one-argument constructor builds no list, so getItemHeight works only with
 * the others.
 */
package com.telsano.gdchuanzhang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;

/**显示条件列表的弹窗
 */
public class MyPopupWindow extends PopupWindow {

	private Context mContext;
	private TextView mTextView;
	private String[] mData;
	private ListView popuplv;
	/**
	 * Position of the row to mark when shown; -1 means none.
	 */
	private int checked ;
	
	public MyPopupWindow(Context mContext) {
		super();
	}
	
	public MyPopupWindow(Context mContext, TextView mTextView, String[] mData) {
		// Passing -1 leaves the list without a preselected row.
		this(mContext, mTextView, mData, -1);
	}
	
	public MyPopupWindow(Context mContext, TextView mTextView, String[] mData,int checked) {
		this.checked = checked;
		this.mContext = mContext;
		this.mTextView = mTextView;
		this.mData = mData;
		initWithText();
	}
	
	public MyPopupWindow(Context mContext,String[] mData){
		this.mContext = mContext;
		this.mData = mData;
		initWithOutText();
	}
	
	public void initWithText(){
		popuplv = new ListView(mContext);
		popuplv.setBackgroundResource(R.drawable.shape_discovery_condition);
		// ListView去掉分隔线
		popuplv.setDividerHeight(0);
		popuplv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// 去除点击选中效果
		popuplv.setSelector(android.R.color.transparent);
		popuplv.setVerticalScrollBarEnabled(false);
		// 设置ListView的内容
		setContentView(popuplv);

		// This drawable draws nothing, so only the list's own background is visible.
		setBackgroundDrawable(new Drawable() {
			@Override
			public int getOpacity() {
				return 1;
			}

			@Override
			public void draw(Canvas canvas) {
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {
			}

		});
		setOutsideTouchable(true);
		setFocusable(true);

		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(mContext,
				R.layout.item_popup_textview_discovery, mData);
		popuplv.setAdapter(arrAdapter);
		//设置ListView的点击事件
		popuplv.setOnItemClickListener(onItemClickListener);
		//选中默认项
		popuplv.post(new Runnable() {
			@Override
			public void run() {
				// Runs later on the UI thread from the posted Runnable; -1 skips marking and
				// leaves the list without a choice mode.
				if(checked != -1){
					// by position in the data, so a row scrolled out of view is marked when it shows
					popuplv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					popuplv.setItemChecked(checked, true);
				}
			}
		});
		
	}
	
	private void initWithOutText() {
		popuplv = new ListView(mContext);
		popuplv.setBackgroundColor(mContext.getResources().getColor(R.color.white_text));
		// ListView去掉分隔线
		popuplv.setDividerHeight(0);
		popuplv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// 设置ListView的内容
		setContentView(popuplv);

		setBackgroundDrawable(new Drawable() {
			@Override
			public int getOpacity() {
				return 0;
			}

			@Override
			public void draw(Canvas canvas) {
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {
			}

		});
		setOutsideTouchable(true);
		setFocusable(true);

		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(mContext,
				R.layout.item_popup_textview, mData);
		popuplv.setAdapter(arrAdapter);
		//设置ListView的点击事件
		popuplv.setOnItemClickListener(onItemClickListener);
	}
	
	/**ListView的点击事件
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// mTextView is null when built from data only, so then only the listener learns of the
			// choice.
			if (mTextView != null) {
				mTextView.setText(mData[position]);
			}
			// The popup is dismissed before the listener is called.
			MyPopupWindow.this.dismiss();
			if(onPopupItemClickListener!=null){
				onPopupItemClickListener.onClick(position);
			}
		}
	};
	
	/**
	 * Builds row 0 afresh from the adapter and measures it with unspecified specs to get its
	 * natural height, so the data must hold at least one item.
	 */
	public int getItemHeight() {
		// get listview item
		ListAdapter listAdapter = this.popuplv.getAdapter();
		View listItem = listAdapter.getView(0, null, this.popuplv);
		// measure the item to get its height
		listItem.measure(0, 0);
		return listItem.getMeasuredHeight();
	}
	
	/**
	 * Optional; read on each click, so it may be set or replaced at any time.
	 */
	private  OnPopupItemClickListener onPopupItemClickListener;
	public interface OnPopupItemClickListener{
		void onClick(int position);
	}
	
	public void setOnPopupItemClickListener(
			OnPopupItemClickListener onPopupItemClickListener) {
		this.onPopupItemClickListener = onPopupItemClickListener;
	}
	
}
