/*
 * Shows a paged list of recruitment entries in two modes, picked by two toggle buttons that set
 * type to 1 or 2. refresh asks for the first ten entries and replaces the adapter. loadMore asks
 * for the next ten after the last loaded entry's id and appends them to the same lists.
 * Pull-to-refresh and the list's auto-load footer both post messages to the handler, which calls
 * these two methods. Each server Invitation is mapped to a DynamicMain holding its dynamic id, its
 * company id as the user id and the recruitment label, so DynamicListAdapter can draw it.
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
import com.telsano.gdchuanzhang.entity.ResponseInvitation;
import com.telsano.gdchuanzhang.entity.ResponseMain;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招工
 * 
 */
public class InvitationActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private DynamicListAdapter adapter;
	private CheckedTextView ctv_invite, ctv_invited;

	private ImageView back;

	private AutoLoadListView listView;

	/* 下拉刷新 */
	private SwipeRefreshLayout swipeLayout;

	public static final int MSG_LOAD_MORE = 0;
	public static final int MSG_REFRESH = 1;

	private HttpUtils httpUtils;

	private String url;

	private int type;// 列表类型，由切换按钮决定（1或2）

	/**
	 * Raw server entries. loadMore reads the id of the last one as its cursor, so this list must
	 * stay in step with data.
	 */
	private List<ResponseInvitation.Invitation> invitations;
	/**
	 * Adapter rows built from invitations, one per entry in the same order. loadMore appends to
	 * this same list so notifyDataSetChanged sees the new rows.
	 */
	private List<ResponseMain.DynamicMain> data;

	/**
	 * Both cases call methods that update views. Routing them through this handler runs them on
	 * the thread that built it, which is the thread that creates the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_MORE:
				loadMore();
				break;
			case MSG_REFRESH:
				refresh();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);

		init();

		// 下拉刷新
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		swipeLayout.setOnRefreshListener(this);
		listView = (AutoLoadListView) findViewById(R.id.listview);

		httpUtils = new HttpUtils();
		url = Constants.url_invitation_get;
		// Starts in mode 1, and the first page is requested at once.
		type = 1;
		refresh();

		back.setOnClickListener(this);
		ctv_invite.setOnClickListener(this);
		ctv_invited.setOnClickListener(this);
		listView.setOnLoadNextListener(new AutoLoadListView.OnLoadNextListener() {

			@Override
			public void onLoadNext() {
				// A zero delay still queues the load behind the current event instead of running
				// it inside the list's callback.
				handler.sendEmptyMessageDelayed(MSG_LOAD_MORE, 0);
			}
		});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		ctv_invite = (CheckedTextView) findViewById(R.id.ctv_invite);
		ctv_invited = (CheckedTextView) findViewById(R.id.ctv_invited);
	}

	@Override
	protected void onResume() {
		// Redraws rows when returning from another screen. The adapter stays null until the first
		// successful refresh.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * Requests start 0 and number 10 for the current type at url. On success it rebuilds both
	 * lists and sets a new adapter. On success or failure it stops the spinner, scrolls to the top
	 * and sets the footer state.
	 */
	public void refresh() {
		// 请求服务器获取数据
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("start", 0);
			jsonObject.put("number", 10);
			jsonObject.put("type", type);
			StringEntity entity = new StringEntity(jsonObject.toString());
			// The JSON is sent as the raw request body. If building it fails, the exception is
			// printed and the request still goes out without a body.
			params.setBodyEntity(entity);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(InvitationActivity.this,
								R.string.error_network, Toast.LENGTH_SHORT)
								.show();
						swipeLayout.setRefreshing(false);
						listView.smoothScrollToPosition(0);
						listView.setState(LoadingFooter.State.Idle);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						Gson gson = new Gson();
						ResponseInvitation response = gson.fromJson(arg0.result
								.toString(), ResponseInvitation.class);
						if (ResponseCodeUtil.DealWithCode(
								InvitationActivity.this, response.getCode())) {
							// Replaced, not appended, so switching type drops the other mode's
							// entries.
							invitations = response.getData();
							ResponseMain responseMain = new ResponseMain();
							data = new ArrayList<ResponseMain.DynamicMain>();
							for (ResponseInvitation.Invitation invitation : invitations) {
								// DynamicMain is an inner class, so each row needs an enclosing
								// ResponseMain instance. One throwaway instance serves the whole
								// loop.
								ResponseMain.DynamicMain dynamicMain = responseMain.new DynamicMain();
								dynamicMain.setDynamicId(invitation.getDynamicId2());
								dynamicMain.setUserId(invitation.getCompanyId());
								dynamicMain.setType(getResources().getString(
										R.string.dynamic_recruitment));
								data.add(dynamicMain);
							}
							adapter = new DynamicListAdapter(
									InvitationActivity.this, data, DynamicListAdapter.TYPE_HEAD_CANCLICK);
							listView.setAdapter(adapter);
						}
						swipeLayout.setRefreshing(false);
						listView.smoothScrollToPosition(0);
						// A page shorter than 10 means no more data, so the footer stops auto
						// loading. A rejected code brings no list and leaves the footer Idle.
						if (response.getData() != null && response.getData().size() < 10) {
							listView.setState(LoadingFooter.State.TheEnd);
						} else {
							listView.setState(LoadingFooter.State.Idle);
						}
					}
				});
	}

	public void loadMore() {
		// There is nothing to page from before a successful refresh or after an empty first page,
		// so no request is sent.
		if (invitations == null || invitations.size() == 0) {
			return;
		}
		// The cursor is the id of the last loaded entry, not a count. For example, if that entry
		// has id 57, the body becomes {"start":57,"number":10,"type":1}.
		int start = invitations.get(invitations.size() - 1).getId();
		// 请求服务器获取数据
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("start", start);
			jsonObject.put("number", 10);
			jsonObject.put("type", type);
			StringEntity entity = new StringEntity(jsonObject.toString());
			params.setBodyEntity(entity);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(InvitationActivity.this,
								R.string.error_network, Toast.LENGTH_SHORT)
								.show();
						// A failure only resets the footer to Idle, so the next scroll to the end
						// can try again.
						listView.setState(LoadingFooter.State.Idle);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						Gson gson = new Gson();
						ResponseInvitation response = gson.fromJson(arg0.result
								.toString(), ResponseInvitation.class);
						if (ResponseCodeUtil.DealWithCode(
								InvitationActivity.this, response.getCode())) {
							// New entries go to both lists in the same order, which keeps the last
							// element of invitations as the next cursor.
							invitations.addAll(response.getData());
							ResponseMain responseMain = new ResponseMain();
							for (ResponseInvitation.Invitation invitation : response
									.getData()) {
								ResponseMain.DynamicMain dynamicMain = responseMain.new DynamicMain();
								dynamicMain.setDynamicId(invitation.getDynamicId2());
								dynamicMain.setUserId(invitation.getCompanyId());
								dynamicMain.setType(getResources().getString(
										R.string.dynamic_recruitment));
								data.add(dynamicMain);
							}
							adapter.notifyDataSetChanged();
							// As in refresh, a short page ends paging. For example, a page of 4
							// sets TheEnd and auto loading stops, while a page of 10 sets Idle.
							if (response.getData().size() < 10) {
								listView.setState(LoadingFooter.State.TheEnd);
							} else {
								listView.setState(LoadingFooter.State.Idle);
							}
						}

					}
				});
	}

	@Override
	public void onRefresh() {
		// Queued rather than called directly, the same as the load-more path.
		handler.sendEmptyMessageDelayed(MSG_REFRESH, 0);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {//返回
			finish();
		} else if (v == ctv_invite) {//公司邀请
			// Clicking the button that is already checked does nothing. Only a real switch flips
			// both checks, sets type and reloads page one.
			if (!ctv_invite.isChecked()) {
				ctv_invite.setChecked(true);
				ctv_invited.setChecked(false);
				type = 1;
				refresh();
			}
		} else if (v == ctv_invited) {//工人报名
			if (!ctv_invited.isChecked()) {
				ctv_invited.setChecked(true);
				ctv_invite.setChecked(false);
				type = 2;
				refresh();
			}
		}

	}

}
