/*
 * Sorts a copy of the friend list with PinyinComparator and writes each friend's first letter into
 * it. A row shows the letter header only when it is the first row with that letter, found by a
 * linear scan in getPositionForSection.
 */
package com.telsano.gdchuanzhang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.Friend;
import com.telsano.gdchuanzhang.tools.PinyinComparator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按昵称拼音排序的好友列表，每个首字母的第一行上面显示该字母的标题。
 * 传进来的列表会复制一份再排序，原列表的顺序不变。
 */
public class SortAdapter extends BaseAdapter {
	private Context context;
	private List<Friend> list;

	public SortAdapter(Context context, List<Friend> list) {
		this.context = context;
		setList(list);
	}

	/** 换成新的好友列表并刷新 */
	public void updateListView(List<Friend> list) {
		setList(list);
		notifyDataSetChanged();
	}

	/** 复制、排序，并把每个好友的首字母记进 Letter */
	private void setList(List<Friend> list) {
		// The copy is shallow: the Friend objects are shared with the caller, so setLetter below
		// changes them too.
		this.list = new ArrayList<Friend>(list);
		Collections.sort(this.list, new PinyinComparator());
		for (Friend friend : this.list) {
			friend.setLetter(PinyinComparator.getLetter(friend));
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Friend getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 首字母为 section（如 'A'、'#'）的第一行的位置，没有时为 -1。
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the top; for letters A, A, B, section 'B' gives 2 and 'C' gives -1.
		// getView calls it for each row.
		for (int i = 0; i < list.size(); i++) {
			// Compares the letter's first char code with section, so 'A' matches 65.
			if (list.get(i).getLetter().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_friend, parent, false);
		}
		Friend friend = list.get(position);
		String letter = friend.getLetter();
		TextView tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
		// 该字母的第一行才显示字母标题
		if (position == getPositionForSection(letter.charAt(0))) {
			tv_letter.setVisibility(View.VISIBLE);
			tv_letter.setText(letter);
		} else {
			// GONE is needed because a recycled row may still have its header visible.
			tv_letter.setVisibility(View.GONE);
		}
		ImageView img_head = (ImageView) convertView.findViewById(R.id.img_head);
		ImageLoader.getInstance().displayImage(friend.getUrl() + "/thumbnail/!70x70r", img_head,
				MyApplication.getHeadOptions());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(friend.getNickName());
		((TextView) convertView.findViewById(R.id.tv_business)).setText(friend.getBusiness());
		return convertView;
	}
}
