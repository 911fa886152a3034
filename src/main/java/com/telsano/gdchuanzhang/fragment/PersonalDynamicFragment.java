/*
 * Shows a person's feed of posts as a paged list, using the personal object held by the hosting
 * PersonalActivity. refresh() fetches the first 10 items and builds a new adapter over them.
 * loadMore() fetches the 10 after the last loaded item and appends them to the same list.
 * Pull-to-refresh and the list's auto-load footer reach these methods only through messages posted
 * to the handler. Both loads share data and adapter, so loadMore() does nothing until a refresh
 * has stored a non-empty list. loadDialog is shown for each load and dismissed in each of its
 * callbacks.
 */
package com.telsano.gdchuanzhang.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.PersonalActivity;
import com.telsano.gdchuanzhang.adapter.DynamicListAdapter;
import com.telsano.gdchuanzhang.entity.ResponseMain;
import com.telsano.gdchuanzhang.entity.ResponsePersonal;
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

/**
 * 动态fragment
 * 
 */
public class PersonalDynamicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private HttpUtils httpUtils;
	private SwipeRefreshLayout swipeLayout;

	private AutoLoadListView listView;
	private DynamicListAdapter adapter;

	private ResponsePersonal.Personal personal;
	private List<ResponseMain.DynamicMain> data;

	private LoadDialog loadDialog;

	public static final int MSG_LOAD_MORE = 0;
	public static final int MSG_REFRESH = 1;
	/**
	 * Messages run on the looper of the thread that creates the fragment; codes other than the two
	 * constants fall through the switch and are ignored.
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
			}
		}
	};

	@Override
	public void onResume() {
		// Skipped until a refresh has created the adapter; after that, coming back to the fragment
		// redraws the rows.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_personal_dynamic, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 获取父activity的个人对象
		PersonalActivity activity = (PersonalActivity) getActivity();
		// The fragment must be hosted by a PersonalActivity for this cast to work. personal,
		// httpUtils and loadDialog are all used by refresh(), so they are set up before it is
		// called below.
		personal = activity.getPersonal();

		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
		// 设置下拉进度的颜色
		swipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
				android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
		// 设置手势滑动监听器
		swipeLayout.setOnRefreshListener(this);

		listView = (AutoLoadListView) getView().findViewById(R.id.listview);
		httpUtils = new HttpUtils();
		loadDialog = new LoadDialog(getActivity(), R.style.dialog);

		// 刚获取动态的时候刷新
		refresh();
		loadDialog.show();

		// 设置自动加载更多数据监听器
		listView.setOnLoadNextListener(new AutoLoadListView.OnLoadNextListener() {
			@Override
			public void onLoadNext() {
				// Posting with no delay defers loadMore() until the list's callback has returned.
				handler.sendEmptyMessageDelayed(MSG_LOAD_MORE, 0);
			}
		});
	}

	@Override
	public void onRefresh() {
		// handler执行MSG_REFRESH，就是刷新操作，这是一个异步的流程
		handler.sendEmptyMessageDelayed(MSG_REFRESH, 0);
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		loadDialog.show();
		RequestParams params = new RequestParams();
		// The request asks for {"id": person id, "start": 0, "number": 10}. On a JSON or encoding
		// exception only the trace is printed, and the POST goes out with no body set.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", personal.getId());
			jsonObject.put("start", 0);
			jsonObject.put("number", 10);
			params.setBodyEntity(new StringEntity(jsonObject.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Constants.url_dynamic_get_list_user;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The shown rows are kept; only the spinner, the footer state and the dialog are
				// reset.
				Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();

				swipeLayout.setRefreshing(false);
				listView.smoothScrollToPosition(0);
				// 将闲置的加载更多条目
				listView.setState(LoadingFooter.State.Idle);
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				// DealWithCode judges the parsed code. When it returns false, data and adapter are
				// left as they were, while the spinner, footer and dialog are still reset below.
				ResponseMain responseMain = new Gson().fromJson(arg0.result.toString(), ResponseMain.class);
				if (ResponseCodeUtil.DealWithCode(getActivity(), responseMain.getCode())) {
					data = responseMain.getData();
					// A fresh adapter over the new list replaces the old one, so rows appended
					// earlier by loadMore no longer appear.
					adapter = new DynamicListAdapter(getActivity(), data, DynamicListAdapter.TYPE_NONE);
					listView.setAdapter(adapter);
				}
				swipeLayout.setRefreshing(false);
				listView.smoothScrollToPosition(0);
				// Pages hold 10 items. A reply with fewer than 10, or with no list, means there is
				// nothing after it, so the footer is set to TheEnd. A full page of 10 leaves it Idle
				// so more can be loaded.
				if (responseMain.getData() == null || responseMain.getData().size() < 10) {
					listView.setState(LoadingFooter.State.TheEnd);
				} else {
					// 将闲置的加载更多条目
					listView.setState(LoadingFooter.State.Idle);
				}
				loadDialog.dismiss();
			}
		});
	}

	/**
	 * 加载更多
	 */
	public void loadMore() {
		loadDialog.show();
		// Before any successful refresh, or after an empty one, there is no last item, so no
		// request is made and the dialog is closed at once.
		if (data == null || data.size() == 0) {
			loadDialog.dismiss();
			return;
		}
		// 获取要开始的第一个ID ，也就是本次数据的最后一个
		int id = data.get(data.size() - 1).getDynamicId();
		// "start" is given the last item's dynamicId, not a count: a list ending in dynamicId 88
		// sends {"id": person id, "start": 88, "number": 10}.
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", personal.getId());
			jsonObject.put("start", id);
			jsonObject.put("number", 10);
			params.setBodyEntity(new StringEntity(jsonObject.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Constants.url_dynamic_get_list_user;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
				// 将闲置的加载更多条目
				listView.setState(LoadingFooter.State.Idle);
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				ResponseMain responseMain = new Gson().fromJson(arg0.result.toString(), ResponseMain.class);
				if (ResponseCodeUtil.DealWithCode(getActivity(), responseMain.getCode())) {
					// The page is appended to the list the adapter was given in refresh() before
					// the size check. A page of 3 sets the footer to TheEnd, and a page of 10 sets
					// it to Idle.
					data.addAll(responseMain.getData());
					adapter.notifyDataSetChanged();

					if (responseMain.getData().size() < 10) {
						listView.setState(LoadingFooter.State.TheEnd);
					} else {
						// 将闲置的加载更多条目
						listView.setState(LoadingFooter.State.Idle);
					}
				}
				loadDialog.dismiss();
			}
		});
	}

}
