package com.telsano.gdchuanzhang.view.zlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * AutoLoadListView 的底部栏：Idle 时不占高度，Loading 时显示转圈和"正在加载…"，TheEnd 时显示"没有更多了"。
 */
public class LoadingFooter {

	public enum State {
		Idle, Loading, TheEnd
	}

	private final FrameLayout mView;
	private final LinearLayout mContent;
	private final ProgressBar mProgress;
	private final TextView mText;
	private State mState;

	public LoadingFooter(Context context) {
		mView = new FrameLayout(context);
		mContent = new LinearLayout(context);
		mContent.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		mContent.setPadding(padding, padding, padding, padding);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mText = new TextView(context);
		mText.setTextSize(14);
		mText.setTextColor(0xff999999);
		mText.setPadding(padding / 2, 0, 0, 0);
		mContent.addView(mProgress);
		mContent.addView(mText);
		// 内容放在外层里，隐藏内容时外层高度为 0，列表底部不留空行
		mView.addView(mContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setState(State.Idle);
	}

	public View getView() {
		return mView;
	}

	public State getState() {
		return mState;
	}

	public void setState(State state) {
		mState = state;
		switch (state) {
		case Idle:
			mContent.setVisibility(View.GONE);
			break;
		case Loading:
			mContent.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.VISIBLE);
			mText.setText("正在加载…");
			break;
		case TheEnd:
			mContent.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mText.setText("没有更多了");
			break;
		}
	}
}
