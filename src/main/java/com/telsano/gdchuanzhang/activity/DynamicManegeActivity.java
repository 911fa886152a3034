/*
 * Shows the signed-in user's own posts of one chosen kind in a list that reloads on a pull and
 * grows when scrolled to its end. init builds five tab views and a matching array of kind strings,
 * so onCreate must call it before it reads styles[0] as the starting kind. Pull-to-refresh and the
 * list's load-next callback both post to the handler, which runs refresh or loadMore. refresh
 * replaces data and the adapter with the first 10 items, and loadMore appends the next page to
 * that same list. Both read curStyle, which a tab click changes before it calls refresh.
 */
package com.telsano.gdchuanzhang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.DynamicListAdapter;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.ResponseMain;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.view.zlistview.AutoLoadListView;
import com.telsano.gdchuanzhang.view.zlistview.LoadingFooter;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicManegeActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	public static final int MSG_LOAD_MORE = 0;
	public static final int MSG_REFRESH = 1;

	private ImageView back;

	/**
	 * Tab views in the order of ctvIds; index i here matches styles[i], which is how a clicked tab
	 * picks its kind.
	 */
	private CheckedTextView[] ctvs;
	private int[] ctvIds;
	// 该页面需要显示的5种动态的服务器属性名
	private String[] styles;

	/**
	 * Runs refresh and loadMore from the message queue, so a swipe or list callback only posts a
	 * message and returns before any request starts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载更多
			case MSG_LOAD_MORE:
				loadMore();
				break;
			// 刷新
			case MSG_REFRESH:
				refresh();
				break;

			default:
				break;
			}
		}
	};
	private AutoLoadListView listView;
	private SwipeRefreshLayout swipeLayout;

	// 获取该人发布的动态的服务器地址
	private String url;
	// 当前获取的动态类型
	private String curStyle;
	private HttpUtils httpUtils;
	private LoadDialog loadDialog;
	// 该User下拿到的所有的DynamicMain
	private List<ResponseMain.DynamicMain> data;

	/**
	 * Rebuilt on each successful refresh around data; loadMore adds to data and calls
	 * notifyDataSetChanged on this, which works because data only becomes non-null in the same
	 * step that sets the adapter.
	 */
	private DynamicListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamicmanage);
		init();

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		swipeLayout.setOnRefreshListener(this);

		listView = (AutoLoadListView) findViewById(R.id.listview);
		httpUtils = new HttpUtils();
		loadDialog = new LoadDialog(this, R.style.dialog);

		// Every request on this screen, first page or later page, goes to this one address; only
		// the body differs.
		url = Constants.url_dynamic_get_single_list;

		curStyle = styles[0];// 这里默认拿第一种动态
		// The first page loads at once for the default kind, without waiting for a swipe.
		refresh();// 刷新一下

		listView.setOnLoadNextListener(new AutoLoadListView.OnLoadNextListener() {
			@Override
			public void onLoadNext() {
				// Posting with no delay defers loadMore until the current list callback has
				// returned.
				handler.sendEmptyMessageDelayed(MSG_LOAD_MORE,0);
			}
		});
	}

	// 刷新方法
	public void refresh() {
		// The load dialog is shown for every refresh, including tab switches, and both callbacks
		// below dismiss it.
		loadDialog.show();
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", this.curStyle);
			jsonObject.put("userid", CacheData.myInfo.getId());
			// The first page always starts at 0 and asks for 10 items; that 10 is also the
			// threshold of the end-of-list test in onSuccess.
			jsonObject.put("start", 0);
			jsonObject.put("number", 10);
			params.setBodyEntity(new StringEntity(jsonObject.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(DynamicManegeActivity.this,
								R.string.error_network, Toast.LENGTH_SHORT)
								.show();
						// On failure the old list stays in place; only the spinner, scroll
						// position and footer are reset, so the user can swipe again.
						swipeLayout.setRefreshing(false);
						listView.smoothScrollToPosition(0);
						listView.setState(LoadingFooter.State.Idle);
						loadDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						ResponseMain response = new Gson().fromJson(arg0.result
								.toString(), ResponseMain.class);
						// DealWithCode decides whether the reply code counts as success; when it
						// does not, data and the adapter keep their previous values.
						if (ResponseCodeUtil.DealWithCode(
								DynamicManegeActivity.this, response.getCode())) {
							CacheData.initCacheData();
							data = response.getData();
							// A new adapter is made each time instead of updating the old one, so
							// a tab switch fully replaces the shown list with the new kind.
							adapter = new DynamicListAdapter(
									DynamicManegeActivity.this, data,
									DynamicListAdapter.TYPE_CANDELETE);
							listView.setAdapter(adapter);
						}
						swipeLayout.setRefreshing(false);
						listView.smoothScrollToPosition(0);
						// A page with fewer than 10 items is taken as the last one, so the footer
						// stops asking for more. For example, 7 items sets TheEnd and 10 items
						// sets Idle. A refused reply has no list and leaves the footer Idle.
						if (response.getData() != null && response.getData().size() < 10) {
							listView.setState(LoadingFooter.State.TheEnd);
						} else {
							listView.setState(LoadingFooter.State.Idle);
						}
						loadDialog.dismiss();
					}
				});
	}

	// 加载更多方法
	public void loadMore() {
		// 保护一下
		if (data == null || data.size() == 0) {
			// data is null until a first refresh succeeds, and an empty first page has no last
			// item to continue from, so nothing is sent in either case.
			return;
		}
		// The next page is keyed by the id of the last shown item, not by a count: if the list
		// ends with an item whose id is 57, the request sends start 57.
		int id = data.get(data.size() - 1).getDynamicId();
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", this.curStyle);
			jsonObject.put("userid", CacheData.myInfo.getId());
			jsonObject.put("start", id);
			jsonObject.put("number", 10);
			params.setBodyEntity(new StringEntity(jsonObject.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(DynamicManegeActivity.this,
								R.string.error_network, Toast.LENGTH_SHORT)
								.show();
						// A failed page keeps what is already listed and sets the footer back to
						// Idle, so reaching the end again retries the same page.
						listView.setState(LoadingFooter.State.Idle);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						ResponseMain response = new Gson().fromJson(arg0.result
								.toString(), ResponseMain.class);
						if (ResponseCodeUtil.DealWithCode(
								DynamicManegeActivity.this, response.getCode())) {
							// New items go into the same list the adapter was given, and the
							// adapter is then told to redraw.
							data.addAll(response.getData());
							adapter.notifyDataSetChanged();
							// Same 10-item end rule as the first page.
							if (response.getData().size() < 10) {
								listView.setState(LoadingFooter.State.TheEnd);
							} else {
								listView.setState(LoadingFooter.State.Idle);
							}
						}
					}
				});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		ctvIds = new int[] { R.id.ctv_life, R.id.ctv_job, R.id.ctv_project,
				R.id.ctv_jobwanted, R.id.ctv_reward };
		styles = new String[] { getResources().getString(R.string.dynamic_life),
				getResources().getString(R.string.dynamic_job),
				getResources().getString(R.string.dynamic_project),
				getResources().getString(R.string.dynamic_jobwanted),
				getResources().getString(R.string.dynamic_reward) };
		ctvs = new CheckedTextView[ctvIds.length];
		for (int i = 0; i < ctvIds.length; i++) {
			ctvs[i] = (CheckedTextView) findViewById(ctvIds[i]);
			ctvs[i].setOnClickListener(onCtvClick);
		}
		back.setOnClickListener(this);
	}

	android.view.View.OnClickListener onCtvClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < ctvs.length; i++) {
				if (v == ctvs[i]) {
					// Tapping the tab that is already checked does nothing for it, while the loop
					// still unchecks every other tab.
					if (ctvs[i].isChecked()) {
						continue;
					} else {
						ctvs[i].setChecked(true);
						// The clicked tab's index picks the kind string at the same index, and the
						// list then reloads for that kind.
						curStyle = styles[i];
						refresh();
					}
				} else {
					ctvs[i].setChecked(false);
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		// Pull-to-refresh goes through the handler, just as load-more does.
		handler.sendEmptyMessageDelayed(MSG_REFRESH,0);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}
}
