/*
 * Fills a grid with square image thumbnails, taking the images either from a String array (mode 0)
 * or from a List (mode 1). Each cell's side length is worked out from the screen width, the grid's
 * margins, the horizontal spacing and the column count, so the columns fill the row exactly. In
 * mode 0 images load with a progress circle, and tapping a cell opens DisplayActivity on the full
 * array at the tapped position. In mode 1 images load plainly and taps do nothing.
 */
package com.telsano.gdchuanzhang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.DisplayActivity;
import com.telsano.gdchuanzhang.view.LoadingCircleView;
import com.telsano.gdchuanzhang.view.MeasuredGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 动态内容的图像部分的Adapter
 * 
 */
public class DynamicImageGridAdapter extends BaseAdapter {

	Context context;
	DisplayMetrics dm;
	MeasuredGridView gv;
	WindowManager manager;
	int size;
	/**
	 * Mode 0 reads images from uris and mode 1 from uriList; size mirrors whichever one the
	 * constructor or setData last set.
	 */
	String[] uris;
	int type;
	List<String> uriList;
	BitmapUtils bitmapUtils;
	DisplayImageOptions optionsImg;

	public DynamicImageGridAdapter(Context context, MeasuredGridView mgv,
			String[] uris) {
		this.context = context;
		gv = mgv;
		this.uris = uris;
		size = uris.length;
		// init casts context to Activity to read the display metrics, so both constructors need an
		// Activity context.
		init();
		type = 0;
	}

	public DynamicImageGridAdapter(Context context, MeasuredGridView mgv,
			List<String> uris) {
		this.context = context;
		gv = mgv;
		uriList = uris;
		size = uriList.size();
		init();
		type = 1;
	}

	View.OnClickListener onGridItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position comes from the tag set in getView, and only array mode has an array to
			// hand to DisplayActivity.
			if (type == 0) {
				context.startActivity(
						new Intent(context, DisplayActivity.class).putExtra(
								"uri", uris).putExtra("position",
								Integer.parseInt(v.getTag().toString())));
			}
		}
	};

	private void init() {
		bitmapUtils = new BitmapUtils(context, Constants.IMG_PATH, 0.4f);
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new cell and ignores convertView, so no state carries over between
		// positions.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.item_imagegridview, null);
		final ImageView img = (ImageView) itemView.findViewById(R.id.img);
		final LoadingCircleView circleView = (LoadingCircleView) itemView
				.findViewById(R.id.progress);
		// With a width of 1080, a margin of 10, spacing of 5 and 3 columns, this gives (1080 - 20
		// - 10) / 3 = 350, using integer division.
		int length = (this.dm.widthPixels
				- context.getResources().getDimensionPixelSize(
						R.dimen.view_margin_smaller)
				* 2 - context.getResources().getDimensionPixelSize(
				R.dimen.gridView_horizontal_spacing) * (gv.getNumColumns() - 1))
				/ gv.getNumColumns();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				length, length);
		img.setLayoutParams(layoutParams);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setBackgroundResource(R.drawable.bg_square);
		if (type == 0) {

			bitmapUtils.display(img, uris[position]
					+ "?imageMogr2/thumbnail/!150x150r", new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadStarted(View container, String uri,
						BitmapDisplayConfig config) {
					super.onLoadStarted(container, uri, config);
					circleView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoading(View container, String uri,
						BitmapDisplayConfig config, long total, long current) {
					super.onLoading(container, uri, config, total, current);
					circleView.setMax(100);
					// Progress is shown as a percentage: 512 bytes loaded out of 2048 gives 25.
					circleView.setProgress((int) (current * 100 / total));
				}

				@Override
				public void onLoadCompleted(View container,
						String uri, Bitmap bitmap,
						BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// When the load completes, the bitmap is set on the image and the progress
					// circle is hidden.
					img.setImageBitmap(bitmap);
					circleView.setVisibility(View.GONE);
				}

				@Override
				public void onLoadFailed(View container, String uri,
						Drawable drawable) {
				}
			});
		} else if (type == 1) {
			// List mode uses the default display with no callback, so no progress is shown for
			// these images.
			bitmapUtils.display(img, uriList.get(position));
		}
		img.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		img.setOnClickListener(onGridItemClickListener);
		img.setTag(position);
		return itemView;
	}

	/**
	 * Replaces the stored list and its count.
	 */
	public void setData(List<String> uris) {
		uriList = uris;
		size = uris.size();
		notifyDataSetChanged();
	}

	public void setData(String[] uris) {
		this.uris = uris;
		size = uris.length;
		notifyDataSetChanged();
	}
}
