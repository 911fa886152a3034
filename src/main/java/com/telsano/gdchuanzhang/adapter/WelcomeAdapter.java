/*
 * Shows a timeline on the welcome screen whose rows alternate between a left layout and a right
 * layout. Each row takes its image, date and text from parallel arrays at the same position.
 */
package com.telsano.gdchuanzhang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;

/**
 * 欢迎界面的数据显示
 * 
 */
public class WelcomeAdapter extends BaseAdapter {
	private Context context;
	private String[] strs;
	private String[] times;
	/**
	 * Row count comes from imgIds, while strs and times hold seven entries each, so imgIds must be
	 * non-null and no longer than seven.
	 */
	private int[] imgIds;

	public WelcomeAdapter(Context context) {
		this.context = context;
		strs = new String[] { "测试版正式发布", "苦改BUG...", "求BUG--", "基本完成", "抓狂ing", "界面大改~~~！！！",
				"正式编码" };
		times = new String[] { "12.8", "11.27", "11.23", "11.17", "11.10",
				"10.26", "9.16" };
	}

	@Override
	public int getCount() {
		return imgIds.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Even positions use the left layout and odd positions the right one, so position 0 is on
		// the left and position 1 on the right.
		if (position % 2 == 0) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_welcome_left, null);
		}else {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_welcome_right, null);
		}
		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.setImageResource(imgIds[position]);
		TextView time = (TextView) view.findViewById(R.id.tv_time);
		time.setText(times[position]);
		TextView content = (TextView) view.findViewById(R.id.tv_content);
		content.setText(strs[position]);
		return view;
	}

}
