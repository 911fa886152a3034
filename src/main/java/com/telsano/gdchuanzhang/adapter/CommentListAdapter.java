/*
 * Binds a list of comments to item_comment rows, reusing a recycled row view when one is passed
 * in, and loads each commenter's avatar thumbnail through Universal Image Loader with the shared
 * head options. Row ids are simply positions.
 */
package com.telsano.gdchuanzhang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.ResponseComment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 动态详情页的评论列表：每行是评论人的头像、名字、副标题和评论内容。
 */
public class CommentListAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * Kept by reference, not copied, so changes to the caller's list show after
	 * notifyDataSetChanged.
	 */
	private List<ResponseComment.Comment> data;

	public CommentListAdapter(Activity context, List<ResponseComment.Comment> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ResponseComment.Comment getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when none is recycled; child views are looked up again on
		// every call.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_comment, parent, false);
		}
		ResponseComment.Comment comment = data.get(position);
		ImageView img_head = (ImageView) convertView.findViewById(R.id.img_head);
		// 后缀向图片服务要 70x70 的头像缩略图
		ImageLoader.getInstance().displayImage(comment.getUrl() + "/thumbnail/!70x70r", img_head,
				MyApplication.getHeadOptions());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(comment.getName());
		((TextView) convertView.findViewById(R.id.tv_business)).setText(comment.getSubTitle());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(comment.getComment());
		return convertView;
	}
}
