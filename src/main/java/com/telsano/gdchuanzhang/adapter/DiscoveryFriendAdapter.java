/*
 * Shows a list of discovered friends in a swipeable list: the row count comes from the supplied
 * list, each row's layout is inflated by generateView, and fillValues then binds one friend's
 * avatar, name, age badge, business and motto into that row. Tapping the avatar opens
 * PersonalActivity for that friend. The list is held by reference, so callers changing it must
 * keep getCount and the row positions in step.
 */
package com.telsano.gdchuanzhang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.PersonalActivity;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.ResponseDiscoveryFriend;
import com.telsano.gdchuanzhang.tools.CountTimeTool;
import com.telsano.gdchuanzhang.view.zlistview.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiscoveryFriendAdapter extends BaseSwipeAdapter{
	private Activity context;
	private List<ResponseDiscoveryFriend.DiscoveryFriend> data;

	public DiscoveryFriendAdapter(Activity context, List<ResponseDiscoveryFriend.DiscoveryFriend> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Names the view inside each row that the swipe base class treats as the swipeable layout.
		return R.id.item_discoveryFriend;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Passing false to inflate gives the row the parent's layout params without attaching it,
		// so the list itself can add the row later.
		return context.getLayoutInflater().inflate(R.layout.item_discovery_friend, parent, false);
	}

	/**
	 * Rows are reused, so every view set here must be set on both branches.
	 */
	@Override
	public void fillValues(int position, View convertView) {
		data.get(position).getId();
		CacheData.myInfo.getId();
		
		final ResponseDiscoveryFriend.DiscoveryFriend friend = data.get(position);
		
		ImageView img_head = (ImageView) convertView.findViewById(R.id.img_head);
		// Appends a thumbnail suffix to the friend's image URL, so the server-side resized image
		// is fetched rather than the full one.
		ImageLoader.getInstance().displayImage(friend.getUrl() + "/thumbnail/!70x70r",
				img_head, MyApplication.getHeadOptions());
		img_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The friend is captured as a final local, so each listener opens the profile of
				// the friend its row was last bound to, passed under the "id" extra.
				context.startActivity(new Intent(context, PersonalActivity.class)
						.putExtra("id", friend.getId()));
			}
		});
		
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(friend.getNickName());
		
		TextView tv_age = (TextView) convertView.findViewById(R.id.tv_age);
		// The birth value is multiplied by 1000L, turning seconds into milliseconds in long
		// arithmetic, so 1,000,000,000 becomes 1,000,000,000,000 without int overflow.
		String age = CountTimeTool.getTimeFromNowWithEnglishUnit(
				friend.getDateOfBrith() * 1000L);
		// Drops the last three characters of the returned text, so that text must be at least
		// three characters long or substring throws.
		tv_age.setText(age.substring(0, age.length()-3));
		if (friend.getSex() == 1) {// 女
			tv_age.setBackgroundResource(R.drawable.shape_bg_redcorners);
			Drawable drawable = context.getResources().getDrawable(R.drawable.female);
			// setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to
			// its minimum size first or the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_age.setCompoundDrawables(drawable, null, null, null);
		} else {
			tv_age.setBackgroundResource(R.drawable.shape_bg_bluecorners);
			// Clearing the left drawable here stops a recycled row that last showed a female
			// friend from keeping the female icon.
			tv_age.setCompoundDrawables(null, null, null, null);
		}
		
		TextView tv_business = (TextView) convertView.findViewById(R.id.tv_business);
		tv_business.setText(friend.getBusiness());
		
		// The motto view is hidden when the motto is null or empty.
		if (!TextUtils.isEmpty(friend.getMotto())) {
			TextView tv_motto = (TextView) convertView.findViewById(R.id.tv_motto);
			tv_motto.setText(friend.getMotto());
			tv_motto.setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.tv_motto).setVisibility(View.GONE);
		}
	}

}
