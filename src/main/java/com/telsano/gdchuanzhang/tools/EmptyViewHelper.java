/*
 * Inflates the view_empty layout into a given parent and registers it as a ListView's empty view,
 * optionally replacing its text; each call overwrites the static fields.
 */
package com.telsano.gdchuanzhang.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;

public class EmptyViewHelper {
	private static ListView mListView;
	private static String mEmptyText;
	private static ViewGroup mParent;
	private static Context mContext;
	private static View emptyView;

	public static void setEmptyView(ListView listView, String emptyText,
			ViewGroup parent) {
		mListView = listView;
		mContext = listView.getContext();
		mEmptyText = emptyText;
		mParent = parent;
		initEmptyView();
	}

	private static void initEmptyView() {
		emptyView = View.inflate(mContext, R.layout.view_empty, null);
		mParent.addView(emptyView);
		mListView.setEmptyView(emptyView);
		// The inflated root is cast to TextView, so view_empty needs a TextView root when text is
		// given; null or empty text keeps the layout's own text.
		if (!TextUtils.isEmpty(mEmptyText)) {
			((TextView) emptyView).setText(mEmptyText);
		}
	}
}
