/*
 * Home screen for the signed-in user. onCreate binds the views, sends three POST requests whose
 * success callbacks fill in the follow count, the fan count and the new-comment badge, and
 * installs an empty chat list. Each onResume reloads the avatar and nickname from CacheData.myInfo
 * and restarts the chat helper, whose callback rebuilds the list from CacheData.chat. Clicks on
 * the avatar, the menu items and logout all go through one onClick, which opens the matching
 * screen.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.ChatListAdapter;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.ResponseChat;
import com.telsano.gdchuanzhang.tools.ChatUtil;
import com.telsano.gdchuanzhang.tools.LogTool;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_head;
	private TextView tv_logout, tv_back, tv_set, tv_fans, tv_follow, tv_name,
			tv_commentMe, tv_commentMe_count, tv_invitation, tv_friend,
			tv_reward, tv_manage;
	/**
	 * Held as the Activity so that anonymous callbacks and adapters created inside them can use it
	 * as their context.
	 */
	private Activity mContext;

	private ListView listView;
	private ChatListAdapter adapter;
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		mContext = this;

		init();

		// One HttpUtils instance sends all three count requests. They run independently and may
		// finish in any order, and each callback touches only its own view.
		httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_user_count_follow,
				new RequestCallBack<Object>() {

					// Network failures are ignored, so the count keeps whatever text the layout
					// gave it.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(
									arg0.result.toString());
							// DealWithCode judges the server code, and only a usable response has
							// data.count read and shown as text. A missing key throws
							// JSONException, which is printed and leaves the view unchanged.
							if (ResponseCodeUtil.DealWithCode(mContext,
									jsonObject.getInt("code"))) {
								tv_follow.setText(jsonObject.getJSONObject(
										"data").getInt("count")
										+ "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_user_count_fans,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(
									arg0.result.toString());
							if (ResponseCodeUtil.DealWithCode(mContext,
									jsonObject.getInt("code"))) {
								tv_fans.setText(jsonObject.getJSONObject("data")
										.getInt("count")
										+ "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_user_count_newComment,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(
									arg0.result.toString());
							if (ResponseCodeUtil.DealWithCode(mContext,
									jsonObject.getInt("code"))) {
								int count = jsonObject.getJSONObject("data")
										.getInt("count");
								// The badge appears only for a nonzero count. For example, a count
								// of 3 shows "3", while 0 sets GONE so the badge takes no space.
								if (count != 0) {
									tv_commentMe_count.setText(jsonObject
											.getJSONObject("data").getInt(
													"count")
											+ "");
									tv_commentMe_count
											.setVisibility(View.VISIBLE);
								} else {
									tv_commentMe_count
											.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		// Starts with a null id list so the list has an adapter before any chat data arrives.
		// onResume replaces this adapter again.
		adapter = new ChatListAdapter(mContext, null);
		listView.setAdapter(adapter);

		img_head.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_set.setOnClickListener(this);
		tv_commentMe.setOnClickListener(this);
		tv_invitation.setOnClickListener(this);
		tv_friend.setOnClickListener(this);
		tv_reward.setOnClickListener(this);
		tv_manage.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, not only on create, so changes to CacheData.myInfo made on other
		// screens show when the user returns. The thumbnail suffix is appended to the stored URL
		// before loading.
		ImageLoader.getInstance().displayImage(
				CacheData.myInfo.getUrl() + "/thumbnail/!200x200r", img_head,
				MyApplication.getHeadOptions());
		tv_name.setText(CacheData.myInfo.getNickName());

		adapter = new ChatListAdapter(mContext, null);
		listView.setAdapter(adapter);
		// stopNormalChatThread is called before startNormalChatThread, so each resume restarts the
		// helper with a fresh listener bound to this instance.
		ChatUtil.stopNormalChatThread();
		ChatUtil.startNormalChatThread(getApplicationContext(),
				new ChatUtil.OnReceiveData() {

					@Override
					public void onReceive() {
						Log.d("chatsh", CacheData.chat.size() + "");
						List<Integer> ids = new ArrayList<Integer>();
						for (ResponseChat.Chat chat : CacheData.chat) {
							ids.add(chat.getForUserId());
						}
						adapter = new ChatListAdapter(mContext, ids);
						listView.setAdapter(adapter);
					}
				});
	}

	/**
	 * Must run before the listener and adapter setup in onCreate, since those steps use the fields
	 * assigned here.
	 */
	private void init() {
		img_head = (ImageView) findViewById(R.id.img_head);
		tv_logout = (TextView) findViewById(R.id.tv_logout);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_set = (TextView) findViewById(R.id.tv_set);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_commentMe = (TextView) findViewById(R.id.tv_commentMe);
		tv_commentMe_count = (TextView) findViewById(R.id.tv_commentMe_count);
		tv_invitation = (TextView) findViewById(R.id.tv_invitation);
		tv_friend = (TextView) findViewById(R.id.tv_friend);
		tv_reward = (TextView) findViewById(R.id.tv_reward);
		tv_manage = (TextView) findViewById(R.id.tv_manage);
		listView = (ListView) findViewById(R.id.listView);
	}

	@Override
	public void onClick(View v) {
		if (v == tv_back) {
			onBackPressed();
		} else if (v == tv_logout) {
			LogTool.logout(this, false);
		} else if (v == tv_set) {
			startActivity(new Intent(mContext, SetMoreActivity.class));
		} else if (v == tv_commentMe) {
			startActivity(new Intent(mContext, CommentMeActivity.class));
			// The badge is hidden as the comment screen opens. Only the count request in onCreate
			// can show it again, so it stays hidden while this instance lives.
			tv_commentMe_count.setVisibility(View.GONE);
		} else if (v == tv_invitation) {
			startActivity(new Intent(mContext, InvitationActivity.class));
		} else if (v == tv_friend) {
			startActivity(new Intent(mContext, FriendActivity.class));
		} else if (v == tv_manage) {
			startActivity(new Intent(mContext, DynamicManegeActivity.class));
		} else if (v==img_head) {
			// Opens the profile screen for the user's own id from CacheData.myInfo, passed under
			// the key "id".
			startActivity(new Intent(mContext, PersonalActivity.class).putExtra("id", CacheData.myInfo.getId()));
		}

	}

	@Override
	public void onBackPressed() {
		// finish() runs first, and the override then applies the slide animations to this closing
		// transition.
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

}
