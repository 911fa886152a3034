package com.telsano.gdchuanzhang.view.zlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到底自动要下一页的 ListView。底部栏为 Idle 时滑到最后一行，就把它设为 Loading 并调用
 * OnLoadNextListener.onLoadNext()；调用方拿到数据后用 setState 设回 Idle，没有更多时设为 TheEnd。
 */
public class AutoLoadListView extends ListView {

	public interface OnLoadNextListener {
		void onLoadNext();
	}

	private final LoadingFooter mLoadingFooter;
	private OnLoadNextListener mLoadNextListener;

	public AutoLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoadingFooter = new LoadingFooter(context);
		addFooterView(mLoadingFooter.getView(), null, false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 只有底部栏、没有数据行时不算到底
				if (mLoadingFooter.getState() == LoadingFooter.State.Idle && mLoadNextListener != null
						&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					mLoadingFooter.setState(LoadingFooter.State.Loading);
					mLoadNextListener.onLoadNext();
				}
			}
		});
	}

	public void setOnLoadNextListener(OnLoadNextListener listener) {
		mLoadNextListener = listener;
	}

	public void setState(LoadingFooter.State state) {
		mLoadingFooter.setState(state);
	}
}
