/*
 * Shows the user's friends, fans and followed accounts in one list, with a letter side bar and
 * three tabs. onCreate sends two requests, one for followed accounts and one for fans. Each
 * success stores its list in CacheData and posts message 0. The handler waits until both flags are
 * set, then builds friends from the ids found in both lists and creates the adapter. The fans and
 * follow tabs then show their cached list with those friends taken out, and the friends tab shows
 * friends again. Tapping a friend offers a choice of profile or chat; tapping anyone else opens
 * the profile directly.
 */
package com.telsano.gdchuanzhang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.SortAdapter;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.Friend;
import com.telsano.gdchuanzhang.entity.ResponseFriend;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.tools.PinyinComparator;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.view.sortlist.SideBar;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FriendActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	/**
	 * onClick keeps exactly one of these three tabs checked and only acts on a tab that was not
	 * already checked.
	 */
	private CheckedTextView ctv_friend, ctv_fans, ctv_follow;
	private SideBar sideBar;
	private TextView dialog;
	private ListView sortListView;
	private SortAdapter adapter;
	/**
	 * Position of the last tapped row.
	 */
	private int pos;

	/**
	 * Results of both requests end up here: -1 reports a network failure and 0 a successful reply.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 获取数据出错
			case -1:
				// Each failed request posts its own -1, so two failures show the message twice.
				Toast.makeText(FriendActivity.this, R.string.error_network, Toast.LENGTH_SHORT)
						.show();
				loadDialog.dismiss();
				break;
			// 两者任意一个成功后都会走这里，但必须保证两个请求都成功了，否则不进行操作
			case 0:
				// 保证两个请求都成功了
				if (!followLoaded || !fansLoaded) {
					// The first of the two replies stops here; the second one, whichever it is,
					// goes on to build friends.
					break;
				}

				// 把互相关注的人加入到好友集合中来
				for (Friend fans : CacheData.fans) {
					// Pairs each fan with a followed account of the same id; for example, fan ids
					// 1, 2, 3 and followed ids 2, 3, 4 give friends 2 and 3, taken from the follow
					// list.
					for (Friend follow : CacheData.follow) {
						// Friend里面id是唯一的，id相等且好友集合里面还没有该人，则加入到好友集合中去
						if (fans.getId() == follow.getId()) {
							if (!friends.contains(follow))
								friends.add(follow);
							// Once a fan's match is found, the inner search stops for that fan.
							break;
						}
					}
				}
				// Only friends is sorted with pinyinComparator here; the fans and follow lists
				// reach the adapter in the order they arrived.
				Collections.sort(friends, pinyinComparator);
				// The adapter exists only from this point on, which the tab and side bar code
				// check through adapter != null.
				adapter = new SortAdapter(FriendActivity.this, friends);
				sortListView.setAdapter(adapter);
				break;

			default:
				break;
			}
			return false;
		}
	});
	private HttpUtils httpUtils;
	private LoadDialog loadDialog;
	private PinyinComparator pinyinComparator;
	/**
	 * Mutual follows, filled once by message 0 and also used to tell friends from others when a
	 * row is tapped.
	 */
	private List<Friend> friends;
	// 判断两条数据是否获取成功
	private boolean followLoaded, fansLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		init();

		pinyinComparator = new PinyinComparator();
		friends = new ArrayList<Friend>();
		httpUtils = new HttpUtils();
		loadDialog = new LoadDialog(this, R.style.dialog);
		// Both requests are sent at once. Their order of arrival is not fixed, which is why
		// followLoaded and fansLoaded are tracked separately.
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_user_list_follow,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(-1);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						ResponseFriend friendResponse = new Gson().fromJson(arg0.result.toString(),
								ResponseFriend.class);
						if (ResponseCodeUtil.DealWithCode(FriendActivity.this,
								friendResponse.getCode())) {
							// Stored in shared CacheData rather than a field, and read back by the
							// handler and by the follow tab.
							CacheData.follow = friendResponse.getData();
							followLoaded = true;
							// A reply whose code DealWithCode refuses sets no flag, so friends is
							// never built in that case.
							handler.sendEmptyMessage(0);
						}
					}
				});
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_user_list_fans,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(-1);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						ResponseFriend friendResponse = new Gson().fromJson(arg0.result.toString(),
								ResponseFriend.class);
						if (ResponseCodeUtil.DealWithCode(FriendActivity.this,
								friendResponse.getCode())) {
							CacheData.fans = friendResponse.getData();
							fansLoaded = true;
							handler.sendEmptyMessage(0);
						}
					}
				});

		sideBar.setTextView(dialog);
		back.setOnClickListener(this);
		ctv_friend.setOnClickListener(this);
		ctv_fans.setOnClickListener(this);
		ctv_follow.setOnClickListener(this);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				// Before both lists arrive there is no adapter, so position stays -1 and a touch
				// on the side bar does nothing.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				pos = position;
				// Rows are read from the adapter, whose list changes with the tab, rather than
				// from friends.
				final Friend friend = adapter.getItem(pos);
				// 如果该人是好友，则给出对话框
				if (friends.contains(friend)) {
					// 点击后的对话框，
					final Dialog dialog = new Dialog(FriendActivity.this, R.style.dialog);
					// The dialog's first choice opens the profile and its second opens chat; each
					// one closes the dialog after starting the activity.
					dialog.setContentView(R.layout.dialog_choose);
					dialog.findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An account whose type is exactly Company opens the company page; any
							// other type opens the personal page.
							if (friend.getType().equals("Company")) {
								startActivity(new Intent(FriendActivity.this, CompanyActivity.class)
										.putExtra("id", friend.getId()));
							} else {
								startActivity(new Intent(FriendActivity.this,
										PersonalActivity.class).putExtra("id", friend.getId()));
							}
							dialog.dismiss();
						}
					});
					dialog.findViewById(R.id.tv2).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The chat screen gets the friend's id, nick name, url, account type
							// and business as extras.
							startActivity(new Intent(FriendActivity.this, ChatActivity.class)
									.putExtra("id", friend.getId())
									.putExtra("name", friend.getNickName())
									.putExtra("url", friend.getUrl())
									.putExtra("userType", friend.getType())
									.putExtra("subTitle", friend.getBusiness()));
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				// 如果是非好友
				else if (friend.getType().equals("Company")) {
					startActivity(new Intent(FriendActivity.this, CompanyActivity.class)
							.putExtra("id", friend.getId()));
				} else {
					startActivity(new Intent(FriendActivity.this, PersonalActivity.class).putExtra(
							"id", friend.getId()));
				}

			}
		});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		ctv_friend = (CheckedTextView) findViewById(R.id.ctv_friend);
		ctv_fans = (CheckedTextView) findViewById(R.id.ctv_fans);
		ctv_follow = (CheckedTextView) findViewById(R.id.ctv_follow);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sortListView = (ListView) findViewById(R.id.sortlist);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == ctv_friend) {
			// Each tab reloads the list only when it was not already selected and both lists have
			// arrived, which is when the adapter is made.
			if (!ctv_friend.isChecked() && adapter != null) {
				ctv_friend.setChecked(true);
				ctv_follow.setChecked(false);
				ctv_fans.setChecked(false);
				// friends was built once in the handler, so the friends tab just shows that list
				// again.
				adapter.updateListView(friends);
			}
		} else if (v == ctv_fans) {
			if (!ctv_fans.isChecked() && CacheData.fans != null && adapter != null) {
				ctv_fans.setChecked(true);
				ctv_friend.setChecked(false);
				ctv_follow.setChecked(false);

				// This is the shared CacheData list itself, so the removal below trims
				// CacheData.fans permanently, and a later visit finds nothing more to remove.
				List<Friend> fansList = CacheData.fans;
				// 去除掉好友，做差集操作
				for (Friend friend : friends) {
					// For each friend, the whole fans list is scanned and every entry with that id
					// is dropped; fans 1, 2, 3 with friends 2 and 3 leave only fan 1 shown.
					for (Iterator<Friend> iterator = fansList.iterator(); iterator.hasNext();) {
						Friend fans = iterator.next();
						// Friend里面id是唯一的，id相等说明该人是好友，从列表中移除
						if (friend.getId() == fans.getId()) {
							iterator.remove();
						}
					}
				}

				adapter.updateListView(fansList);
			}
		} else if (v == ctv_follow) {
			if (!ctv_follow.isChecked() && CacheData.follow != null && adapter != null) {
				ctv_follow.setChecked(true);
				ctv_friend.setChecked(false);
				ctv_fans.setChecked(false);

				// As with fans, the shared CacheData.follow list is trimmed in place.
				List<Friend> followList = CacheData.follow;
				// 去除掉好友，做差集操作
				for (Friend friend : friends) {
					for (Iterator<Friend> iterator = followList.iterator(); iterator.hasNext();) {
						Friend follow = iterator.next();
						// Friend里面id是唯一的，id相等说明该人是好友，从列表中移除
						if (friend.getId() == follow.getId()) {
							iterator.remove();
						}
					}
				}

				// CacheData.follow is the same list as followList, already trimmed above.
				adapter.updateListView(CacheData.follow);
			}
		}
	}
}
