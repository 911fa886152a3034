/*
 * Binds a list of timeline posts to item_timebase rows: it formats each post's time, shows its
 * text and renders its attachments as a video cover, a single image or an image grid. getView
 * inflates or recycles a row with a ViewHolder and hands it to setTimebase, which treats an entry
 * with id 0 as a header row and otherwise fills the row. setAtt handles the media and passes lists
 * of several images to TimebaseGridAdapter. When type is TYPE_CANDELETE, each row gets a delete
 * button that asks for confirmation in a dialog, sends the server delete and, on success, removes
 * the entry from data and refreshes. The list passed in is shared with the caller and is changed
 * by deletes.
 */
package com.telsano.gdchuanzhang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.DisplayActivity;
import com.telsano.gdchuanzhang.entity.Att;
import com.telsano.gdchuanzhang.entity.ResponseTimebase;
import com.telsano.gdchuanzhang.tools.DensityUtil;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.tools.UpdateInfoTool;
import com.telsano.gdchuanzhang.view.MeasuredGridView;
import com.telsano.gdchuanzhang.view.NormalDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态的适配器
 */
public class TimebaseAdapter extends BaseAdapter {

	/**
	 * 不能删除
	 */
	public static final int TYPE_NONE = 0;
	/**
	 * 可以删除
	 */
	public static final int TYPE_CANDELETE = 1;

	private Activity context;
	private List<ResponseTimebase.Timebase> data;
	/**
	 * Either TYPE_NONE or TYPE_CANDELETE; decides whether rows get a delete button wired up.
	 */
	private int type;
	/** 时间格式化 */
	private SimpleDateFormat sdf;
	/** 获取屏幕宽度 */
	private WindowManager manager;
	private DisplayMetrics dm;

	public TimebaseAdapter(Activity context, List<ResponseTimebase.Timebase> data, int type) {
		this.context = context;
		this.data = data;
		this.type = type;
		// Produces time and date joined by a comma so setTimebase can split them into two text
		// views; hh is the 12-hour hour field.
		this.sdf = new SimpleDateFormat("hh:mm,MM/dd");

		manager = context.getWindowManager();
		dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ResponseTimebase.Timebase getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no view to recycle; the holder is stored as the tag
		// so later calls skip the findViewById lookups.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_timebase, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
			holder.line = convertView.findViewById(R.id.line);
			holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.layout_img = (RelativeLayout) convertView.findViewById(R.id.layout_img);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.play = (ImageView) convertView.findViewById(R.id.play);
			holder.gridView = (MeasuredGridView) convertView.findViewById(R.id.gridView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The exception is only printed; the row is returned even if binding stopped partway.
		try {
			setTimebase(convertView, holder, position);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 设置item内容
	 * 
	 * @param position
	 * @throws UnsupportedEncodingException
	 */
	private void setTimebase(View convertView, ViewHolder holder, final int position) throws UnsupportedEncodingException {
		final ResponseTimebase.Timebase timebase = data.get(position);

		// An id of 0 marks the header entry: padding is removed and the row's first child is
		// hidden.
		if (timebase.getId() == 0) {// 头布局
			convertView.setPadding(0, 0, 0, 0);
			LinearLayout layout = (LinearLayout) convertView;
			layout.getChildAt(0).setVisibility(View.GONE);
		} else {
			// A recycled header view gets back the row's own padding (item_timebase) and time column.
			int side = context.getResources().getDimensionPixelSize(R.dimen.view_margin_middle);
			convertView.setPadding(side, DensityUtil.dip2px(context, 8f), side, 0);
			((LinearLayout) convertView).getChildAt(0).setVisibility(View.VISIBLE);
			if (type == TYPE_CANDELETE) {
				holder.img_delete.setVisibility(View.VISIBLE);
				holder.img_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final NormalDialog dialog = new NormalDialog(context);
						dialog.setContent("确认删除此条动态吗？");
						dialog.setPositiveButton("删除", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Deletion is keyed by the post's server id; the dialog is
								// dismissed right after the request is sent, without waiting for
								// the callback.
								UpdateInfoTool.deleteExperience(context, timebase.getId(), new UpdateInfoTool.UpdateInfoCallBack() {

									@Override
									public void onSuccess(ResponseInfo<Object> arg0) {
										ToastTool.showToast(context, "删除成功");

										// position is the one captured when this row was bound;
										// the entry is removed from the shared list and the list
										// is redrawn.
										data.remove(position);
										notifyDataSetChanged();
									}

									// A failed request leaves data and the list unchanged.
									@Override
									public void onFailure(HttpException arg0, String arg1) {

									}
								});
								dialog.dismiss();
							}
						});
						dialog.setNegativeButton("", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});
			}

			// addTime is in seconds, so it is scaled to milliseconds; a formatted value such as
			// 06:40,07/21 splits into the time at [0] and the date at [1].
			String[] timeArr = sdf.format(timebase.getAddTime() * 1000L).split(",");
			holder.tv_time.setText(timeArr[0]);
			holder.tv_date.setText(timeArr[1]);

			// 设置文本
			if (TextUtils.isEmpty(timebase.getContent())) {
				holder.tv_content.setVisibility(View.GONE);
			} else {
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_content.setText(timebase.getContent());
			}

			// 设置图片
			List<Att> atts = timebase.getAtt();
			setAtt(atts, holder.img_type, holder.img, holder.play, holder.layout_img, holder.gridView, true);
		}
	}

	/**
	 * 处理图片和视频
	 * 
	 * @param atts
	 *            图片/视频地址列表
	 * @param layout_img
	 * @param img_type
	 *            左侧图片类型
	 * @param gridView
	 * @param img
	 *            图片/视频的第一帧封面
	 * @param play
	 *            设置视频播放按钮
	 */
	public void setAtt(List<Att> atts, ImageView img_type, ImageView img, ImageView play, ViewGroup layout_img, MeasuredGridView gridView, boolean isTimebase) {
		// Both media containers start hidden so a recycled row does not keep the previous post's
		// media; only the branches below reveal one.
		gridView.setVisibility(View.GONE);
		layout_img.setVisibility(View.GONE);

		// With no attachments, only the type icon changes, to the text icon.
		if (atts == null || atts.size() == 0) {
			img_type.setImageResource(R.drawable.text);
		} else {
			List<String> uris = new ArrayList<String>();
			// Each matching attachment sets img_type and the cover again, so with mixed types the
			// last one decides them.
			for (int i = 0; i < atts.size(); i++) {
				final Att att = atts.get(i);
				if (att.getType() == 2) {// 视频
					img_type.setImageResource(R.drawable.video);
					// The video URL with a fixed query suffix is loaded into img as its cover.
					ImageLoader.getInstance().displayImage(att.getUrl() + "?vframe/jpg/offset/1/rotate/auto", img, MyApplication.getOptionsRound());
					layout_img.setVisibility(View.VISIBLE);
					play.setVisibility(View.VISIBLE);
					layout_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Playback goes to whatever app handles a VIEW intent for video/mp4.
							Intent intent = new Intent("android.intent.action.VIEW");
							intent.setDataAndType(Uri.parse(att.getUrl()), "video/mp4");
							context.startActivity(intent);
						}
					});
				}else if(att.getType() == 1){
					// This is the size of the whole list, not the image count: one video plus one
					// image gives size 2, so the image goes to the grid list instead of the cover.
					if(atts.size()==1){
						final String[] uriStr={att.getUrl()};
						img_type.setImageResource(R.drawable.image);
						ImageLoader.getInstance().displayImage(att.getUrl() + "?imageMogr2/auto-orient/thumbnail/500x/interlace/1", img, MyApplication.getOptionsRound());
						layout_img.setVisibility(View.VISIBLE);
						play.setVisibility(View.GONE);
						layout_img.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// DisplayActivity gets a one-element uri array and position 0.
								context.startActivity(new Intent(context, DisplayActivity.class).putExtra("uri", uriStr).putExtra("position", 0));
							}
						});
					}else{
						uris.add(att.getUrl());
					}
				}
			}
			
			// 添加图片列表
			if(uris.size()!=0 && !TextUtils.isEmpty(uris.get(0))){
				// A null add listener means the grid has no trailing add cell.
				TimebaseGridAdapter adapter = new TimebaseGridAdapter(context, gridView, uris, null);
				gridView.setAdapter(adapter);
				gridView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 更改数据
	 */
	public void setDataChanged(List<ResponseTimebase.Timebase> data) {
		// The new list replaces the reference, so later deletes remove entries from this list.
		this.data = data;
		this.notifyDataSetChanged();
	}

	/**
	 * 删除操作
	 * 
	 * @param dynamicId
	 *            动态的id
	 * @param position
	 */
	private void deleteOperate(int dynamicId, int position) {
	}

	/**
	 * Holds the child views of one row and is kept as that row's tag.
	 */
	class ViewHolder {
		/** 动态发出的时间,例如,06：40 */
		TextView tv_time;
		/** 日期,例如,07/21 */
		TextView tv_date;
		ImageView img_type;
		View line;
		ImageView img_delete;
		TextView tv_content;
		ImageView img, play;
		RelativeLayout layout_img;
		MeasuredGridView gridView;
	}
}
