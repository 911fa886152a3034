package com.telsano.gdchuanzhang.view.zlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 行里带 ZSwipeItem 的列表适配器。子类用 generateView 生成新行，用 fillValues 填数据；
 * getSwipeLayoutResourceId 给出该行 ZSwipeItem 的 id，复用的行先收起来再填，免得带着上一条的打开状态。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** position 这一行里 ZSwipeItem 的 id */
	public abstract int getSwipeLayoutResourceId(int position);

	/** 生成 position 这一行的新视图，还不填数据 */
	public abstract View generateView(int position, ViewGroup parent);

	/** 把 position 的数据填进行视图 */
	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateView(position, parent);
		} else {
			((ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position))).close(false);
		}
		fillValues(position, convertView);
		return convertView;
	}
}
