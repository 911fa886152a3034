/*
 * Supplies square image cells for a MeasuredGridView, either as a read-only gallery or, when an
 * add listener is given, with an extra add cell at the end. Each cell's size comes from the screen
 * width, margins, spacing and column count. Each cell loads its image through ImageLoader and
 * keeps its position in the view tag. The shared click listener reads that tag to either call
 * onAddClick or open DisplayActivity at that image. size holds the cell count and must stay in
 * step with uriList.
 */
package com.telsano.gdchuanzhang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.DisplayActivity;
import com.telsano.gdchuanzhang.activity.PublishTimebaseActivity;
import com.telsano.gdchuanzhang.tools.DensityUtil;
import com.telsano.gdchuanzhang.view.LoadingCircleView;
import com.telsano.gdchuanzhang.view.MeasuredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class TimebaseGridAdapter extends BaseAdapter {

	/** 图片列表 */
	private List<String> uriList;
	private PublishTimebaseActivity.OnAddClickListener onAddClickListener;
	private Context context;
	/** 放置表格的gridview */
	private MeasuredGridView gv;
	/** 获取屏幕宽度 */
	private WindowManager manager;
	private DisplayMetrics dm;

	/**
	 * Cell count: the uriList size, plus one for the add cell when onAddClickListener is set; 4
	 * images with a listener give 5.
	 */
	private int size;

	public TimebaseGridAdapter(Context context, MeasuredGridView gv, List<String> uris, PublishTimebaseActivity.OnAddClickListener onAddClickListener) {
		this.context = context;
		this.gv = gv;
		this.uriList = uris;
		this.onAddClickListener = onAddClickListener;
		if (onAddClickListener != null)
			size = uriList.size() + 1;
		else
			size = uriList.size();
		init();
	}

	private void init() {
		// The cast requires an Activity context; any other Context throws ClassCastException.
		Activity aty = (Activity) context;
		manager = aty.getWindowManager();
		dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public String getItem(int position) {
		// Items are not exposed here; clicks use the position saved in the view tag.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every cell; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.item_imagegridview, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		LoadingCircleView circleView = (LoadingCircleView) view.findViewById(R.id.progress);

		// 设置父容器的宽度
		int length;
		if (onAddClickListener != null) {
			// Cell side = (screen width - two margins - spacing between columns) / columns; e.g.
			// 1080 px width, 30 px margins, 10 px spacing and 3 columns give (1080 - 60 - 20) / 3
			// = 333.
			length = (dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.view_margin_middle) * 2
					- context.getResources().getDimensionPixelSize(R.dimen.gridView_horizontal_spacing)
							* (gv.getNumColumns() - 1)) / gv.getNumColumns();
		} else {
			// Without an add listener, 64dp more is subtracted first; with the values above and
			// 192 px for 64dp, (1080 - 60 - 192 - 20) / 3 = 269 after integer division.
			length = (dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.view_margin_middle) * 2 - DensityUtil.dip2px(context, 64)
					- context.getResources().getDimensionPixelSize(R.dimen.gridView_horizontal_spacing) * (gv.getNumColumns() - 1))
					/ gv.getNumColumns();
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(length, length);
		img.setLayoutParams(params);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// 判断是否是添加的表格
		if (onAddClickListener != null && (position == size - 1)) {
			img.setBackgroundResource(R.drawable.att_add);
		} else {
			img.setBackgroundResource(R.drawable.bg_square);
			ImageViewAware viewAware = new ImageViewAware(img, false);
			ImageLoader.getInstance().displayImage(uriList.get(position), viewAware, MyApplication.getOptionsRound());
		}

		// The progress view is always hidden in these cells.
		circleView.setVisibility(View.GONE);

		img.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		img.setOnClickListener(onGridItemClickListener);
		img.setTag(position);

		return view;
	}

	/** 设置表格点击的监听 */
	View.OnClickListener onGridItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in getView holds the position as an Integer; parsing its string form
			// recovers it.
			int pos = Integer.parseInt(v.getTag().toString());
			if (onAddClickListener != null && pos == size - 1) {
				onAddClickListener.onAddClick();
			} else {
				// 查看原图
				context.startActivity(new Intent(context, DisplayActivity.class)
						.putExtra("uri", uriList.toArray(new String[uriList.size()])).putExtra("position", pos));
			}
		}
	};

	/**
	 * 设置数据
	 * 
	 * @param path
	 */
	public void setData(List<String> path) {
		// Only the cell count is recomputed from path; getView keeps reading the list given to the
		// constructor, so counts and images match only when path is that list.
		if (onAddClickListener != null)
			size = path.size() + 1;
		else
			size = path.size();
		notifyDataSetChanged();
	}
}
