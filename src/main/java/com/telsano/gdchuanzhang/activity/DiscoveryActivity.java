/*
 * Runs a paged server search in one of three modes picked by the "style" intent extra: friends
 * (21), recruitment posts (22) or reward posts (23). The mode sets the title, the search URL, the
 * response type and the list adapter. refresh fetches a first page of 10, and loadMore appends
 * later pages when the AutoLoadListView asks; both go through a Handler on the main thread and
 * send either -1 defaults or the stored filter object. The search icon opens a filter dialog for
 * the mode, whose drop-down rows cascade from parent to child categories, some children fetched
 * from the server on demand. Committing the dialog fills a conditions object, runs the first-page
 * query itself and keeps the object, so later refresh and loadMore calls reuse the same filters.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.DiscoveryFriendAdapter;
import com.telsano.gdchuanzhang.adapter.DynamicListAdapter;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.ResponseArea;
import com.telsano.gdchuanzhang.entity.ResponseDiscoveryFriend;
import com.telsano.gdchuanzhang.entity.ResponseFunction;
import com.telsano.gdchuanzhang.entity.ResponseIndustryCategory;
import com.telsano.gdchuanzhang.entity.ResponseMain;
import com.telsano.gdchuanzhang.entity.ResponsePosition;
import com.telsano.gdchuanzhang.tools.ArrayTools;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.view.MyPopupWindow;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.StringTools;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现界面
 */
public class DiscoveryActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Search mode, read once in onCreate. The values 21, 22 and 23 select the friend, recruitment
	 * and reward branches everywhere; any other value leaves searchUrl null and matches no branch.
	 */
	private int style;
	private ImageView back;
	private AutoLoadListView listView;
	private ImageView img_search;
	private ImageView img_notFound;
	/**
	 * Result list for recruitment and reward modes. Each first-page load replaces it and loadMore
	 * appends to it; its last element's dynamic id is the next page's start value.
	 */
	private List<ResponseMain.DynamicMain> data;
	/**
	 * Result list for friend mode. refresh and the friend commit replace it, and loadMore grows
	 * it.
	 */
	private List<ResponseDiscoveryFriend.DiscoveryFriend> data_friend;
	/**
	 * Adapter over data. It is set only in the recruitment and reward paths, and onResume notifies
	 * only this adapter.
	 */
	private DynamicListAdapter adapter;
	private HttpUtils httpUtils;
	/**
	 * Progress dialog shown by refresh and the three commit searches and dismissed in both of
	 * their callbacks; loadMore never shows it.
	 */
	private LoadDialog loadDialog;
	private TextView tv_title;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Handler message codes: MSG_LOAD_MORE is posted by the list's load-next listener and
	 * MSG_REFRESH by swipe-to-refresh.
	 */
	public static final int MSG_LOAD_MORE = 0;
	public static final int MSG_REFRESH = 1;
	/**
	 * Endpoint chosen in onCreate for the current mode and shared by refresh, loadMore and all
	 * three commit requests.
	 */
	private String searchUrl;
	/**
	 * Year-only format, created only in friend mode; only the friend dialog, which exists only in
	 * that mode, uses it to turn ages into birth-year timestamps.
	 */
	private SimpleDateFormat sdf;
	/**
	 * In friend mode this is the number of friends loaded so far, and loadMore sends it as the
	 * start offset. For example, after a first page of 10 and a second of 10 the third request
	 * asks for start 20. refresh also sets it in the other modes, whose loadMore uses item ids
	 * instead.
	 */
	private int curFriendCount;
	private DiscoveryFriendAdapter friendAdapter;
	/**
	 * Current filter dialog. A new one is built on every press of the search icon, and the row and
	 * text fields below are rebound to its views.
	 */
	private Dialog dialog;
	private EditText edt_key;
	/**
	 * Each layout_* row opens a drop-down, and the matching tv_* shows the chosen text, which the
	 * commit handler reads back and maps to an id. Rows that are not part of the current mode's
	 * dialog stay null.
	 */
	private LinearLayout layout_sex;
	private TextView tv_sex;
	private LinearLayout layout_age;
	private TextView tv_age;
	private LinearLayout layout_business_parent;
	private TextView tv_business_parent;
	private LinearLayout layout_business;
	private TextView tv_business;
	private LinearLayout layout_position_parent;
	private TextView tv_position_parent;
	private LinearLayout layout_position;
	private TextView tv_position;
	private LinearLayout layout_location_parent;
	private TextView tv_location_parent;
	private LinearLayout layout_location;
	private TextView tv_location;
	private LinearLayout layout_nature;
	private TextView tv_nature;
	private LinearLayout layout_scale;
	private TextView tv_scale;
	/**
	 * One commit button per dialog. All three come from the same view id, so only the field that
	 * was assigned tells onDialogViewClick which search to run.
	 */
	private TextView tv_friend_commit;
	private TextView tv_recruitment_commit;
	private TextView tv_reward_commit;
	/**
	 * Top-level industries copied from CacheData.industry when a recruitment or reward dialog
	 * opens. data_business_parent holds their titles at the same indices plus a trailing "不限", so
	 * a title's index maps straight back to an element here.
	 */
	private List<ResponseIndustryCategory.Industry> list_business_parent;
	private String[] data_business_parent;
	private String[] data_position_parent;
	/**
	 * Children of the chosen top-level industry, rebuilt each time the layout_business row is
	 * opened; data_business is the parallel title array.
	 */
	private List<ResponseIndustryCategory.Industry> list_business;
	/**
	 * Functions fetched from the server for the chosen second-level industry; data_position_parent
	 * mirrors their titles by index.
	 */
	private List<ResponseFunction.Function> list_position_parent;
	/**
	 * Positions fetched for the chosen function; data_position mirrors their titles by index.
	 */
	private List<ResponsePosition.Position> list_position;
	/**
	 * Children of the chosen top-level area; data_area mirrors their titles by index.
	 */
	private List<ResponseArea.Area> list_area;
	/**
	 * Top-level areas from CacheData.area. Only the recruitment dialog fills this list.
	 */
	private List<ResponseArea.Area> list_area_parent;
	private String[] data_business;
	private String[] data_position;
	private String[] data_area_parent;
	private String[] data_area;
	/**
	 * Last committed filters for each mode. While null, refresh and loadMore send the hard-coded
	 * -1 defaults instead; once set, they persist for the life of the activity.
	 */
	private SearchConditionsOfFriend conditionsOfFriend;
	private SearchConditionsOfReward conditionsOfReward;
	private SearchConditionsOfRecruitment conditionsOfRecruitment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery);

		// init has to run before the switch below, because the switch writes into tv_title.
		init();
		// 根据传过来的参数判断加载何种数据
		style = getIntent().getIntExtra("style", 21);
		// When no extra is passed, style falls back to 21, the friend search.
		switch (style) {
		case 21:
			tv_title.setText("搜索朋友");
			sdf = new SimpleDateFormat("yyyy");
			searchUrl = Constants.url_search_personal;
			break;
		case 22:
			tv_title.setText("搜索招聘");
			searchUrl = Constants.url_search_recruitment;
			break;
		case 23:
			tv_title.setText("搜索悬赏");
			searchUrl = Constants.url_search_reward;
			break;
		}
		// 设置SwipeRefreshLayout
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
				android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
		swipeLayout.setOnRefreshListener(this);
		// 初始化listView相关控件
		listView = (AutoLoadListView) findViewById(R.id.listview);
		// httpUtils and loadDialog must exist before the refresh call just below, since refresh
		// shows the dialog and sends through httpUtils.
		httpUtils = new HttpUtils();
		loadDialog = new LoadDialog(this, R.style.dialog);
		// 刷新，进入界面第一次加载数据
		refresh();

		back.setOnClickListener(this);
		img_search.setOnClickListener(this);
		// 加载更多数据监听器
		listView.setOnLoadNextListener(new AutoLoadListView.OnLoadNextListener() {

			@Override
			public void onLoadNext() {
				// The listener posts MSG_LOAD_MORE rather than calling loadMore directly, so the
				// request is built on a later pass of the main thread's message loop.
				handler.sendEmptyMessage(MSG_LOAD_MORE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter is null until a recruitment or reward search succeeds and stays null in friend
		// mode, so without this check the first resume would throw.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// The dialog is shown before the body is built; both callbacks below dismiss it, so every
		// path closes it once a reply or failure arrives.
		loadDialog.show();
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// When stored conditions exist, they are written and the inner break leaves the
			// switch, skipping the defaults. Otherwise every filter goes out as -1 with an empty
			// key, the same value the dialogs send for "不限".
			switch (style) {
			case 21:
				if (conditionsOfFriend != null) {
					putDataWithConditions(jsonObject, conditionsOfFriend);
					break;
				}
				jsonObject.put("key", "");
				jsonObject.put("sex", -1);
				jsonObject.put("starttime", -1);
				jsonObject.put("endtime", -1);
				// The friend search sends the current device position from
				// MyApplication.getLocation on every request, filtered or not.
				jsonObject.put("latitude", MyApplication.getLocation().getLatitude());
				jsonObject.put("longitude", MyApplication.getLocation().getLongitude());
				break;
			case 22:
				if (conditionsOfRecruitment != null) {
					putDataWithConditions(jsonObject, conditionsOfRecruitment);
					break;
				}
				jsonObject.put("key", "");
				jsonObject.put("industry", -1);
				jsonObject.put("category", -1);
				jsonObject.put("function", -1);
				jsonObject.put("position", -1);
				jsonObject.put("area1", -1);
				jsonObject.put("area2", -1);
				jsonObject.put("companynature", -1);
				jsonObject.put("companysize", -1);
				break;
			case 23:
				if (conditionsOfReward != null) {
					putDataWithConditions(jsonObject, conditionsOfReward);
					break;
				}
				jsonObject.put("key", "");
				jsonObject.put("industry", -1);
				jsonObject.put("category", -1);
				break;
			}

			// Every first page starts at 0 and asks for 10 items; loadMore uses the same page size
			// to tell when the results have run out.
			jsonObject.put("start", 0);
			jsonObject.put("number", 10);
			params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, searchUrl, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a network failure the list keeps its previous contents, while the spinner,
				// scroll position, footer and progress dialog are reset as on success.
				Toast.makeText(DiscoveryActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
				swipeLayout.setRefreshing(false);
				listView.smoothScrollToPosition(0);
				listView.setState(LoadingFooter.State.Idle);
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				// 转换成json数据处理
				if (style == 21) {
					// Friend replies are parsed as ResponseDiscoveryFriend and get a new
					// DiscoveryFriendAdapter. When ResponseCodeUtil.DealWithCode returns false,
					// the old list stays on screen.
					ResponseDiscoveryFriend responseDiscoveryFriend = new Gson().fromJson(arg0.result.toString(),
							ResponseDiscoveryFriend.class);
					if (ResponseCodeUtil.DealWithCode(DiscoveryActivity.this, responseDiscoveryFriend.getCode())) {
						data_friend = responseDiscoveryFriend.getData();
						friendAdapter = new DiscoveryFriendAdapter(DiscoveryActivity.this, data_friend);
						listView.setAdapter(friendAdapter);
						// This seeds the offset that loadMore sends as start; a null list counts
						// as 0.
						curFriendCount = data_friend == null ? 0 : data_friend.size();
					}

				} else {
					ResponseMain responseMain = new Gson().fromJson(arg0.result.toString(), ResponseMain.class);
					if (ResponseCodeUtil.DealWithCode(DiscoveryActivity.this, responseMain.getCode())) {
						data = responseMain.getData();
						// A fresh adapter is set instead of notifying the old one, because data
						// now points to a different list object.
						adapter = new DynamicListAdapter(DiscoveryActivity.this, data, DynamicListAdapter.TYPE_HEAD_CANCLICK);
						listView.setAdapter(adapter);
						// The count is stored here too, though only the friend branch of loadMore
						// reads it.
						curFriendCount = data == null ? 0 : data.size();
					}
				}

				// These resets run whatever DealWithCode returned, so the pull spinner and
				// progress dialog always close after a reply. Setting the footer back to Idle lets
				// a later scroll ask for the next page.
				swipeLayout.setRefreshing(false);
				listView.smoothScrollToPosition(0);
				listView.setState(LoadingFooter.State.Idle);
				loadDialog.dismiss();
			}

		});

	}

	/**
	 * 加载更多
	 */
	public void loadMore() {
		int id;
		if (style == 21) {
			id = data_friend.get(data_friend.size() - 1).getId();
		} else {
			// Recruitment and reward pages are keyed by the dynamic id of the last loaded item.
			// For example, if that item's id is 57, the request sends start 57 instead of an item
			// count.
			id = data.get(data.size() - 1).getDynamicId();
		}

		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {

			// Filters are rebuilt exactly as in refresh, so each page matches the first one; only
			// "start" differs between the modes.
			switch (style) {
			case 21:
				if (conditionsOfFriend != null) {
					putDataWithConditions(jsonObject, conditionsOfFriend);
				} else {
					jsonObject.put("key", "");
					jsonObject.put("sex", -1);
					jsonObject.put("starttime", -1);
					jsonObject.put("endtime", -1);
					jsonObject.put("latitude", MyApplication.getLocation().getLatitude());
					jsonObject.put("longitude", MyApplication.getLocation().getLongitude());
				}
				// Friends page by count: start is the number already held, e.g. 20 after two full
				// pages.
				jsonObject.put("start", curFriendCount);
				break;
			case 22:
				if (conditionsOfRecruitment != null) {
					putDataWithConditions(jsonObject, conditionsOfRecruitment);
				} else {
					jsonObject.put("key", "");
					jsonObject.put("industry", -1);
					jsonObject.put("category", -1);
					jsonObject.put("function", -1);
					jsonObject.put("position", -1);
					jsonObject.put("area1", -1);
					jsonObject.put("area2", -1);
					jsonObject.put("companynature", -1);
					jsonObject.put("companysize", -1);
				}
				// Here start is the last item's id computed above, not an offset.
				jsonObject.put("start", id);
				break;
			case 23:
				if (conditionsOfReward != null) {
					putDataWithConditions(jsonObject, conditionsOfReward);
				} else {
					jsonObject.put("key", "");
					jsonObject.put("industry", -1);
					jsonObject.put("category", -1);
				}
				jsonObject.put("start", id);
				break;
			}

			jsonObject.put("number", 10);
			params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, searchUrl, params, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed page only shows a toast and sets the footer back to Idle, so the next
				// scroll asks for the same page again.
				Toast.makeText(DiscoveryActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
				listView.setState(LoadingFooter.State.Idle);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				if (style == 21) {
					ResponseDiscoveryFriend responseDiscoveryFriend = new Gson().fromJson(arg0.result.toString(),
							ResponseDiscoveryFriend.class);
					if (ResponseCodeUtil.DealWithCode(DiscoveryActivity.this, responseDiscoveryFriend.getCode())) {
						// The new page is appended to the list the adapter already holds, so
						// notifyDataSetChanged is enough and the scroll position stays where it
						// was.
						data_friend.addAll(responseDiscoveryFriend.getData());
						friendAdapter.notifyDataSetChanged();
						// A short page marks the end. For example, a reply of 4 items sets the
						// footer to TheEnd, while exactly 10 leaves it Idle for another request.
						if (responseDiscoveryFriend.getData().size() < 10) {
							listView.setState(LoadingFooter.State.TheEnd);
						} else {
							listView.setState(LoadingFooter.State.Idle);
						}
						// 保存加载的数据个数，方便后续加载
						curFriendCount = data_friend.size();
					}
				} else {
					ResponseMain responseMain = new Gson().fromJson(arg0.result.toString(), ResponseMain.class);
					if (ResponseCodeUtil.DealWithCode(DiscoveryActivity.this, responseMain.getCode())) {
						// Same append-and-notify for dynamic items; the last appended item's id
						// becomes the next request's start.
						data.addAll(responseMain.getData());
						adapter.notifyDataSetChanged();
						if (responseMain.getData().size() < 10) {
							listView.setState(LoadingFooter.State.TheEnd);
						} else {
							listView.setState(LoadingFooter.State.Idle);
						}
					}
				}
			}

		});

	}

	/**
	 * 初始化控件相关操作<br/>
	 * 初始化控件
	 */
	private void init() {
		// Binds the header and not-found views only; the list and refresh layout are bound later
		// in onCreate, after the mode switch.
		back = (ImageView) findViewById(R.id.back);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_notFound = (ImageView) findViewById(R.id.img_notFound);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	/**
	 * 用于刷新和加载更多数据的Handler
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the default constructor while the activity is built, so
			// both messages run their request method on the main thread, where the views are
			// touched.
			switch (msg.what) {
			// 加载数据
			case MSG_LOAD_MORE:
				loadMore();
				break;
			// 刷新界面
			case MSG_REFRESH:
				refresh();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// A zero delay still defers refresh to the next pass of the message loop, outside the
		// SwipeRefreshLayout callback.
		handler.sendEmptyMessageDelayed(MSG_REFRESH, 0);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen. The search icon opens the filter dialog for the current mode,
		// and any other style opens nothing.
		if (v == back) {
			finish();
		} else if (v == img_search) {
			switch (style) {
			case 21:
				showFriendDialog();
				break;
			case 22:
				showRecruitmentDialog();
				break;
			case 23:
				showRewardDialog();
				break;
			}

		}
	}

	private void showFriendDialog() {
		// Each call inflates a new dialog and rebinds the fields, so the rows start from the
		// layout's own text. The last committed conditions still drive refresh until another
		// commit.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_search_friend);
		edt_key = (EditText) dialog.findViewById(R.id.edt_key);
		layout_sex = (LinearLayout) dialog.findViewById(R.id.layout_sex);
		tv_sex = (TextView) dialog.findViewById(R.id.tv_sex);
		layout_age = (LinearLayout) dialog.findViewById(R.id.layout_age);
		tv_age = (TextView) dialog.findViewById(R.id.tv_age);
		tv_friend_commit = (TextView) dialog.findViewById(R.id.tv_commit);

		// All rows and the commit button share onDialogViewClick, which tells them apart by
		// comparing view identity.
		layout_sex.setOnClickListener(onDialogViewClick);
		layout_age.setOnClickListener(onDialogViewClick);
		tv_friend_commit.setOnClickListener(onDialogViewClick);

		dialog.show();
	}

	private void showRecruitmentDialog() {
		// 转换成适配器需要的一级行业数组
		list_business_parent = CacheData.industry;
		// The title array is one longer than the source list, with "不限" in the last slot, so
		// indices 0 to n-1 match list elements and index n means no filter. For example, 3
		// industries give a 4-element array with "不限" at index 3.
		data_business_parent = new String[list_business_parent.size() + 1];
		data_business_parent[list_business_parent.size()] = "不限";
		for (int i = 0; i < list_business_parent.size(); i++) {
			data_business_parent[i] = list_business_parent.get(i).getTitle();
		}
		// 转换成适配器需要的一级地区数组
		list_area_parent = CacheData.area;
		// Areas are prepared the same way; only the recruitment dialog has location rows.
		data_area_parent = new String[list_area_parent.size() + 1];
		data_area_parent[list_area_parent.size()] = "不限";
		for (int i = 0; i < list_area_parent.size(); i++) {
			data_area_parent[i] = list_area_parent.get(i).getTitle();
		}

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_search_recruitment);
		edt_key = (EditText) dialog.findViewById(R.id.edt_key);
		layout_business_parent = (LinearLayout) dialog.findViewById(R.id.layout_business_parent);
		tv_business_parent = (TextView) dialog.findViewById(R.id.tv_business_parent);
		layout_business = (LinearLayout) dialog.findViewById(R.id.layout_business);
		tv_business = (TextView) dialog.findViewById(R.id.tv_business);
		layout_position_parent = (LinearLayout) dialog.findViewById(R.id.layout_position_parent);
		tv_position_parent = (TextView) dialog.findViewById(R.id.tv_position_parent);
		layout_position = (LinearLayout) dialog.findViewById(R.id.layout_position);
		tv_position = (TextView) dialog.findViewById(R.id.tv_position);
		layout_location_parent = (LinearLayout) dialog.findViewById(R.id.layout_location_parent);
		tv_location_parent = (TextView) dialog.findViewById(R.id.tv_location_parent);
		layout_location = (LinearLayout) dialog.findViewById(R.id.layout_location);
		tv_location = (TextView) dialog.findViewById(R.id.tv_location);
		layout_nature = (LinearLayout) dialog.findViewById(R.id.layout_nature);
		tv_nature = (TextView) dialog.findViewById(R.id.tv_nature);
		layout_scale = (LinearLayout) dialog.findViewById(R.id.layout_scale);
		tv_scale = (TextView) dialog.findViewById(R.id.tv_scale);
		// R.id.tv_commit is the commit view in all three layouts; storing it in
		// tv_recruitment_commit is what routes clicks to the recruitment branch.
		tv_recruitment_commit = (TextView) dialog.findViewById(R.id.tv_commit);

		layout_business_parent.setOnClickListener(onDialogViewClick);
		layout_business.setOnClickListener(onDialogViewClick);
		layout_position_parent.setOnClickListener(onDialogViewClick);
		layout_position.setOnClickListener(onDialogViewClick);
		layout_location_parent.setOnClickListener(onDialogViewClick);
		layout_location.setOnClickListener(onDialogViewClick);
		layout_nature.setOnClickListener(onDialogViewClick);
		layout_scale.setOnClickListener(onDialogViewClick);
		tv_recruitment_commit.setOnClickListener(onDialogViewClick);

		dialog.show();
	}

	private void showRewardDialog() {
		// 转换成适配器需要的一级行业数组
		list_business_parent = CacheData.industry;
		// The reward dialog has only the two industry levels, so the area arrays are not built
		// here.
		data_business_parent = new String[list_business_parent.size() + 1];
		data_business_parent[list_business_parent.size()] = "不限";
		for (int i = 0; i < list_business_parent.size(); i++) {
			data_business_parent[i] = list_business_parent.get(i).getTitle();
		}
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_search_reward);
		edt_key = (EditText) dialog.findViewById(R.id.edt_key);
		layout_business_parent = (LinearLayout) dialog.findViewById(R.id.layout_business_parent);
		tv_business_parent = (TextView) dialog.findViewById(R.id.tv_business_parent);
		layout_business = (LinearLayout) dialog.findViewById(R.id.layout_business);
		tv_business = (TextView) dialog.findViewById(R.id.tv_business);

		tv_reward_commit = (TextView) dialog.findViewById(R.id.tv_commit);

		layout_business_parent.setOnClickListener(onDialogViewClick);
		layout_business.setOnClickListener(onDialogViewClick);
		tv_reward_commit.setOnClickListener(onDialogViewClick);

		dialog.show();
	}

	/**
	 * Handles every click inside the filter dialogs. Commit buttons run a filtered first-page
	 * search; rows open drop-downs, and two of them load their choices from the server first.
	 */
	View.OnClickListener onDialogViewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// For the recruitment commit, each tv_* text is looked up in its parallel title array
			// and the matching list element's id is taken. "不限", or a text not found there
			// (position -1), gives -1.
			if (v == tv_recruitment_commit) {
				// The not-found image is hidden first and shown again only if the new result is
				// empty.
				img_notFound.setVisibility(View.GONE);
				loadDialog.show();
				conditionsOfRecruitment = new SearchConditionsOfRecruitment();
				RequestParams params = new RequestParams();
				JSONObject jsonObject = new JSONObject();
				try {
					conditionsOfRecruitment.key = edt_key.getText().toString();
					String content = tv_business_parent.getText().toString();
					int pos = ArrayTools.getObjPositionFromArr(content, data_business_parent);
					if (content.equals("不限") || pos == -1) {
						conditionsOfRecruitment.industry = -1;
					} else {
						// pos can index list_business_parent directly because data_business_parent
						// was built in the same order. The trailing "不限" slot, whose index is past
						// the list's end, is caught by the equals check before any get.
						conditionsOfRecruitment.industry = list_business_parent.get(pos).getId();
					}

					content = tv_business.getText().toString();
					pos = ArrayTools.getObjPositionFromArr(content, data_business);
					if (content.equals("不限") || pos == -1) {
						conditionsOfRecruitment.category = -1;
					} else {
						conditionsOfRecruitment.category = list_business.get(pos).getId();
					}

					content = tv_position_parent.getText().toString();
					pos = ArrayTools.getObjPositionFromArr(content, data_position_parent);
					if (content.equals("不限") || pos == -1) {
						conditionsOfRecruitment.function = -1;
					} else {
						// Functions and positions carry their ids in getFunctionId and
						// getPositionId rather than getId.
						conditionsOfRecruitment.function = list_position_parent.get(pos).getFunctionId();
					}

					content = tv_position.getText().toString();
					pos = ArrayTools.getObjPositionFromArr(content, data_position);
					if (content.equals("不限") || pos == -1) {
						conditionsOfRecruitment.position = -1;
					} else {
						conditionsOfRecruitment.position = list_position.get(pos).getPositionId();
					}

					content = tv_location_parent.getText().toString();
					pos = ArrayTools.getObjPositionFromArr(content, data_area_parent);
					if (content.equals("不限") || pos == -1) {
						conditionsOfRecruitment.area1 = -1;
					} else {
						conditionsOfRecruitment.area1 = list_area_parent.get(pos).getId();
					}

					content = tv_location.getText().toString();
					pos = ArrayTools.getObjPositionFromArr(content, data_area);
					if (content.equals("不限") || pos == -1) {
						conditionsOfRecruitment.area2 = -1;
					} else {
						conditionsOfRecruitment.area2 = list_area.get(pos).getId();
					}

					content = tv_nature.getText().toString();
					// Company nature and size have no id list, so the index in the CacheData array
					// itself is sent; for example, the third entry sends 2.
					pos = ArrayTools.getObjPositionFromArr(content, CacheData.ARRAY_COMPANYNATURE);
					if (content.equals("不限") || pos == -1) {
						conditionsOfRecruitment.companyNature = -1;
					} else {
						conditionsOfRecruitment.companyNature = pos;
					}

					content = tv_scale.getText().toString();
					pos = ArrayTools.getObjPositionFromArr(content, CacheData.ARRAY_COMPANYSIZE);
					if (content.equals("不限") || pos == -1) {
						conditionsOfRecruitment.companySize = -1;
					} else {
						conditionsOfRecruitment.companySize = pos;
					}

					// conditionsOfRecruitment was stored in its field at the top of this branch,
					// so later refresh and loadMore use these filters even if this request fails.
					putDataWithConditions(jsonObject, conditionsOfRecruitment);
					jsonObject.put("start", 0);
					jsonObject.put("number", 10);
					params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.nio.charset.UnsupportedCharsetException e) {
					e.printStackTrace();
				}
				httpUtils.send(HttpRequest.HttpMethod.POST, searchUrl, params, new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure only the progress dialog closes; the filter dialog stays open
						// for another try.
						loadDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						ResponseMain responseMain = new Gson().fromJson(arg0.result.toString(), ResponseMain.class);
						// On an accepted reply the list is replaced and the filter dialog closes;
						// a null or empty result shows the not-found image.
						if (ResponseCodeUtil.DealWithCode(DiscoveryActivity.this, responseMain.getCode())) {
							data = responseMain.getData();
							adapter = new DynamicListAdapter(DiscoveryActivity.this, data, DynamicListAdapter.TYPE_HEAD_CANCLICK);
							listView.setAdapter(adapter);
							dialog.dismiss();
							if (data == null || data.size() == 0) {
								img_notFound.setVisibility(View.VISIBLE);
								listView.setState(LoadingFooter.State.Idle);
							}
						}
						loadDialog.dismiss();
					}

				});
			} else if (v == tv_reward_commit) {
				// The reward commit follows the recruitment steps, with only the key and two
				// industry levels.
				img_notFound.setVisibility(View.GONE);
				loadDialog.show();
				conditionsOfReward = new SearchConditionsOfReward();
				RequestParams params = new RequestParams();
				JSONObject jsonObject = new JSONObject();
				try {
					conditionsOfReward.key = edt_key.getText().toString();
					String content = tv_business_parent.getText().toString();
					int pos = ArrayTools.getObjPositionFromArr(content, data_business_parent);
					if (content.equals("不限") || pos == -1) {
						conditionsOfReward.industry = -1;
					} else {
						conditionsOfReward.industry = list_business_parent.get(pos).getId();
					}

					content = tv_business.getText().toString();
					pos = ArrayTools.getObjPositionFromArr(content, data_business);
					if (content.equals("不限") || pos == -1) {
						conditionsOfReward.category = -1;
					} else {
						conditionsOfReward.category = list_business.get(pos).getId();
					}

					putDataWithConditions(jsonObject, conditionsOfReward);
					jsonObject.put("start", 0);
					jsonObject.put("number", 10);
					params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.nio.charset.UnsupportedCharsetException e) {
					e.printStackTrace();
				}
				httpUtils.send(HttpRequest.HttpMethod.POST, searchUrl, params, new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						ResponseMain responseMain = new Gson().fromJson(arg0.result.toString(), ResponseMain.class);
						if (ResponseCodeUtil.DealWithCode(DiscoveryActivity.this, responseMain.getCode())) {
							data = responseMain.getData();
							adapter = new DynamicListAdapter(DiscoveryActivity.this, data, DynamicListAdapter.TYPE_HEAD_CANCLICK);
							listView.setAdapter(adapter);
							dialog.dismiss();
							if (data == null || data.size() == 0) {
								img_notFound.setVisibility(View.VISIBLE);
								listView.setState(LoadingFooter.State.Idle);
							}
						}
						loadDialog.dismiss();
					}

				});
			} else if (v == tv_friend_commit) {
				// The friend commit maps sex to its index in CacheData.ARRAY_SEX and the age
				// choice to a range of birth-year timestamps.
				img_notFound.setVisibility(View.GONE);
				loadDialog.show();
				conditionsOfFriend = new SearchConditionsOfFriend();
				RequestParams params = new RequestParams();
				JSONObject jsonObject = new JSONObject();
				try {
					conditionsOfFriend.key = edt_key.getText().toString();
					String content = tv_sex.getText().toString();
					int pos = ArrayTools.getObjPositionFromArr(content, CacheData.ARRAY_SEX);
					if (content.equals("不限") || pos == -1) {
						conditionsOfFriend.sex = -1;
					} else {
						// The value sent is the index in ARRAY_SEX; for example, the second entry
						// sends 1.
						conditionsOfFriend.sex = pos;
					}

					content = tv_age.getText().toString();
					pos = ArrayTools.getObjPositionFromArr(content, CacheData.ARRAY_AGE);
					long start, end;
					if (content.equals("不限") || pos == -1) {
						conditionsOfFriend.starttime = -1;
						conditionsOfFriend.endtime = -1;
					} else {
						// Age entries other than the last are split on "-" into a lower and an
						// upper age. For the last entry only its first two characters are read, as
						// a lower age, with 1900 as the earliest birth year.
						String age = CacheData.ARRAY_AGE[pos];
						if (pos == CacheData.ARRAY_AGE.length - 1) {
							end = Integer.parseInt(age.substring(0, 2));
							// An age becomes a birth year by subtracting it from the current year,
							// and that year's first instant is taken in seconds. With current year
							// Y and an entry 20-30, endtime is the start of year Y-20 and
							// starttime the start of year Y-30, so the older bound is the smaller
							// number.
							end = sdf.parse(
									String.valueOf(Integer.parseInt(sdf.format(System.currentTimeMillis())) - end))
									.getTime() / 1000;
							start = sdf.parse("1900").getTime() / 1000;
						} else {
							end = Integer.parseInt(age.split("-")[0]);
							start = Integer.parseInt(age.split("-")[1]);

							end = sdf.parse(
									String.valueOf(Integer.parseInt(sdf.format(System.currentTimeMillis())) - end))
									.getTime() / 1000;
							start = sdf.parse(
									String.valueOf(Integer.parseInt(sdf.format(System.currentTimeMillis())) - start))
									.getTime() / 1000;
						}
						conditionsOfFriend.starttime = start;
						conditionsOfFriend.endtime = end;
					}

					putDataWithConditions(jsonObject, conditionsOfFriend);
					jsonObject.put("start", 0);
					jsonObject.put("number", 10);
					params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.nio.charset.UnsupportedCharsetException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				httpUtils.send(HttpRequest.HttpMethod.POST, searchUrl, params, new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						ResponseDiscoveryFriend responseDiscoveryFriend = new Gson().fromJson(arg0.result.toString(),
								ResponseDiscoveryFriend.class);
						if (ResponseCodeUtil.DealWithCode(DiscoveryActivity.this, responseDiscoveryFriend.getCode())) {
							data_friend = responseDiscoveryFriend.getData();
							friendAdapter = new DiscoveryFriendAdapter(DiscoveryActivity.this, data_friend);
							listView.setAdapter(friendAdapter);
							dialog.dismiss();
							if (data_friend == null || data_friend.size() == 0) {
								img_notFound.setVisibility(View.VISIBLE);
								listView.setState(LoadingFooter.State.Idle);
							}
							// This keeps the friend paging offset in step with the filtered
							// result. A null list counts as 0.
							curFriendCount = data_friend == null ? 0 : data_friend.size();
						}
						loadDialog.dismiss();
					}

				});
			} else if (v == layout_sex) {
				// Fixed-choice rows copy the CacheData array and append "不限" so the filter can be
				// cleared. The popup appears 5 pixels below the row and takes the row's width.
				String[] data_sex = new String[CacheData.ARRAY_SEX.length + 1];
				for (int i = 0; i < CacheData.ARRAY_SEX.length; i++) {
					data_sex[i] = CacheData.ARRAY_SEX[i];
				}
				data_sex[CacheData.ARRAY_SEX.length] = "不限";
				MyPopupWindow myPopupWindow = new MyPopupWindow(DiscoveryActivity.this, tv_sex, data_sex);
				myPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				myPopupWindow.setWidth(layout_sex.getWidth());
				myPopupWindow.showAsDropDown(layout_sex, 0, 5);
			} else if (v == layout_age) {
				String[] data_age = new String[CacheData.ARRAY_AGE.length + 1];
				for (int i = 0; i < CacheData.ARRAY_AGE.length; i++) {
					data_age[i] = CacheData.ARRAY_AGE[i];
				}
				data_age[CacheData.ARRAY_AGE.length] = "不限";
				MyPopupWindow myPopupWindow = new MyPopupWindow(DiscoveryActivity.this, tv_age, data_age);
				myPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				myPopupWindow.setWidth(layout_age.getWidth());
				myPopupWindow.showAsDropDown(layout_age, 0, 5);
			} else if (v == layout_business_parent) {
				// data_business_parent is filled when the dialog opens, so this check only skips
				// the popup while the array is still null.
				if (data_business_parent != null) {
					MyPopupWindow popupWindow = new MyPopupWindow(DiscoveryActivity.this, tv_business_parent,
							data_business_parent);
					popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
					popupWindow.setWidth(layout_business_parent.getWidth());
					popupWindow.showAsDropDown(layout_business_parent, 0, 5);
					popupWindow.setOnPopupItemClickListener(new MyPopupWindow.OnPopupItemClickListener() {

						@Override
						public void onClick(int position) {
							// 重新选择一级行业后，先重置二级行业和二级职能为不限
							tv_business.setText("不限");
							// tv_position_parent is null in reward mode, whose dialog has no
							// function or position rows, so there only the second-level industry
							// is reset.
							if (tv_position_parent != null) {
								tv_position_parent.setText("不限");
								tv_position.setText("不限");
							}
						}
					});
				}

			} else if (v == layout_business) {
				// 判断是否选择一级行业，没有则不允许点击
				String parent = tv_business_parent.getText().toString();
				// Child industries open only after a real top-level choice; with "不限" selected the
				// click does nothing.
				if (!parent.equals("不限")) {
					// 找出一级行业所对应的id
					int position = ArrayTools.getObjPositionFromArr(parent, data_business_parent);
					if (position != -1) {
						// 初始化适配器
						list_business = list_business_parent.get(position).getChild();
						data_business = new String[list_business.size() + 1];
						data_business[list_business.size()] = "不限";
						for (int i = 0; i < list_business.size(); i++) {
							data_business[i] = list_business.get(i).getTitle();
						}
						// 弹出行业选择框，并选择
						MyPopupWindow popupWindow = new MyPopupWindow(DiscoveryActivity.this, tv_business,
								data_business);
						popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
						popupWindow.setWidth(layout_business.getWidth());
						popupWindow.showAsDropDown(layout_business, 0, 5);
						popupWindow.setOnPopupItemClickListener(new MyPopupWindow.OnPopupItemClickListener() {

							@Override
							public void onClick(int position) {
								// 重新选择二级行业后重置二级职能为不限
								if (tv_position_parent != null) {
									tv_position_parent.setText("不限");
									tv_position.setText("不限");
								}
							}
						});
					}
				}

			} else if (v == layout_position_parent) {
				// 判断是否选择二级行业，没有则不允许点击
				String parent = tv_business.getText().toString();
				if (!parent.equals("不限")) {
					// 找出二级行业所对应的id
					int position = ArrayTools.getObjPositionFromArr(parent, data_business);
					if (position != -1) {
						// Functions are not cached, so each opening of this row posts the chosen
						// second-level industry's id and builds the drop-down from the reply.
						int id = list_business.get(position).getId();
						String url = "http://api.app.example/functioncategory/query_category?dev=Android";
						RequestParams params = new RequestParams();
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("id", id);
							// This body is built without a charset argument, unlike the search
							// bodies, which pass utf-8.
							params.setBodyEntity(new StringEntity(jsonObject.toString()));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// 请求二级行业所对应的二级职能数据
						httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

							@Override
							public void onSuccess(ResponseInfo<Object> arg0) {
								String json = arg0.result.toString();
								Gson gson = new Gson();
								ResponseFunction responseFunction = gson.fromJson(json, ResponseFunction.class);
								if (ResponseCodeUtil.DealWithCode(DiscoveryActivity.this,
										responseFunction.getCode())) {
									list_position_parent = responseFunction.getData();
									// 转化成适配器所需要的二级职能数组
									data_position_parent = new String[list_position_parent.size() + 1];
									data_position_parent[list_position_parent.size()] = "不限";
									for (int i = 0; i < list_position_parent.size(); i++) {
										data_position_parent[i] = list_position_parent.get(i).getTitle();
									}
									// 弹出popupWindow供选择
									MyPopupWindow popupWindow = new MyPopupWindow(DiscoveryActivity.this,
											tv_position_parent, data_position_parent);
									popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
									popupWindow.setWidth(layout_position_parent.getWidth());
									popupWindow.showAsDropDown(layout_position_parent, 0, 5);
									popupWindow.setOnPopupItemClickListener(new MyPopupWindow.OnPopupItemClickListener() {

										@Override
										public void onClick(int position) {
											// 重新选择二级职能后，将职位重置为无
											tv_position.setText("无");
										}
									});
								}
							}

						});
					}
				}

			} else if (v == layout_position) {
				// 判断是否选择二级职能，如果没有选择则不允许点击
				String parent = tv_position_parent.getText().toString();
				// Positions need a chosen function, and the id sent is that function's
				// getFunctionId value.
				if (!parent.equals("不限")) {
					// 找出二级职能所对应的id
					int position = ArrayTools.getObjPositionFromArr(parent, data_position_parent);
					if (position != -1) {
						// The index from data_position_parent maps back into list_position_parent
						// because both were filled from the same reply in the same order.
						int id = list_position_parent.get(position).getFunctionId();
						String url = "http://api.app.example/position/query_function?dev=Android";
						RequestParams params = new RequestParams();
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("id", id);
							params.setBodyEntity(new StringEntity(jsonObject.toString()));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// 请求二级职能所对应的职位数据
						httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

							@Override
							public void onSuccess(ResponseInfo<Object> arg0) {
								String json = arg0.result.toString();
								Gson gson = new Gson();
								ResponsePosition responsePosition = gson.fromJson(json, ResponsePosition.class);
								if (ResponseCodeUtil.DealWithCode(DiscoveryActivity.this, responsePosition.getCode())) {
									list_position = responsePosition.getData();
									// 转化成适配器所需要的职位数组
									data_position = new String[list_position.size() + 1];
									data_position[list_position.size()] = "不限";
									for (int i = 0; i < list_position.size(); i++) {
										data_position[i] = list_position.get(i).getTitle();
									}
									// 弹出popupWindow供选择
									MyPopupWindow popupWindow = new MyPopupWindow(DiscoveryActivity.this, tv_position,
											data_position);
									popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
									popupWindow.setWidth(layout_position.getWidth());
									popupWindow.showAsDropDown(layout_position, 0, 5);
								}
							}

						});
					}
				}

			} else if (v == layout_location_parent) {
				// Top-level areas come from the array built when the recruitment dialog opened;
				// choosing one resets the child area to "不限".
				if (data_area_parent != null) {
					MyPopupWindow popupWindow = new MyPopupWindow(DiscoveryActivity.this, tv_location_parent,
							data_area_parent);
					popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
					popupWindow.setWidth(layout_location_parent.getWidth());
					popupWindow.showAsDropDown(layout_location_parent, 0, 5);
					popupWindow.setOnPopupItemClickListener(new MyPopupWindow.OnPopupItemClickListener() {

						@Override
						public void onClick(int position) {
							// 重新选择一级地区后，重置二级地区
							tv_location.setText("不限");
						}
					});
				}

			} else if (v == layout_location) {
				// 判断是否选择一级地区，没有则不允许点击
				String parent = tv_location_parent.getText().toString();
				if (!parent.equals("不限")) {
					// 找出一级地区所对应的id
					int position = ArrayTools.getObjPositionFromArr(parent, data_area_parent);
					if (position != -1) {
						// 初始化并显示popupWindow
						list_area = list_area_parent.get(position).getChild();
						data_area = new String[list_area.size() + 1];
						data_area[list_area.size()] = "不限";
						for (int i = 0; i < list_area.size(); i++) {
							data_area[i] = list_area.get(i).getTitle();
						}

						MyPopupWindow popupWindow = new MyPopupWindow(DiscoveryActivity.this, tv_location,
								data_area);
						popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
						popupWindow.setWidth(layout_location.getWidth());
						popupWindow.showAsDropDown(layout_location, 0, 5);
					}
				}

			} else if (v == layout_nature) {
				// Sent later as the chosen index in ARRAY_COMPANYNATURE; the appended "不限" maps to
				// -1.
				String[] data_nature = new String[CacheData.ARRAY_COMPANYNATURE.length + 1];
				for (int i = 0; i < CacheData.ARRAY_COMPANYNATURE.length; i++) {
					data_nature[i] = CacheData.ARRAY_COMPANYNATURE[i];
				}
				data_nature[CacheData.ARRAY_COMPANYNATURE.length] = "不限";
				MyPopupWindow myPopupWindow = new MyPopupWindow(DiscoveryActivity.this, tv_nature, data_nature);
				myPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				myPopupWindow.setWidth(layout_nature.getWidth());
				myPopupWindow.showAsDropDown(layout_nature, 0, 5);
			} else if (v == layout_scale) {
				String[] data_scale = new String[CacheData.ARRAY_COMPANYSIZE.length + 1];
				for (int i = 0; i < CacheData.ARRAY_COMPANYSIZE.length; i++) {
					data_scale[i] = CacheData.ARRAY_COMPANYSIZE[i];
				}
				data_scale[CacheData.ARRAY_COMPANYSIZE.length] = "不限";
				MyPopupWindow myPopupWindow = new MyPopupWindow(DiscoveryActivity.this, tv_scale, data_scale);
				myPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				myPopupWindow.setWidth(layout_scale.getWidth());
				myPopupWindow.showAsDropDown(layout_scale, 0, 5);
			}
		}
	};

	/**
	 * Friend filters. A value of -1 in sex, starttime or endtime means no filter, and the times
	 * are seconds since the epoch.
	 */
	class SearchConditionsOfFriend {
		String key;
		int sex;
		long starttime;
		long endtime;
	}

	/**
	 * Writes the friend filters plus the current location, passing the key through
	 * StringTools.replaceSpecialCharacter. refresh, loadMore and the friend commit all call it, so
	 * every friend request carries the same fields.
	 */
	private void putDataWithConditions(JSONObject jsonObject, SearchConditionsOfFriend conditions) throws JSONException {
		jsonObject.put("key", StringTools.replaceSpecialCharacter(conditions.key));
		jsonObject.put("sex", conditions.sex);
		jsonObject.put("starttime", conditions.starttime);
		jsonObject.put("endtime", conditions.endtime);
		jsonObject.put("latitude", MyApplication.getLocation().getLatitude());
		jsonObject.put("longitude", MyApplication.getLocation().getLongitude());
	}

	/**
	 * Reward filters: the keyword and two industry ids, with -1 meaning no filter.
	 */
	class SearchConditionsOfReward {
		String key;
		int industry;
		int category;
	}

	/**
	 * Writes the same keys that refresh and loadMore send as defaults when no reward conditions
	 * are stored.
	 */
	private void putDataWithConditions(JSONObject jsonObject, SearchConditionsOfReward conditions)
			throws JSONException {
		jsonObject.put("key", StringTools.replaceSpecialCharacter(conditions.key));
		jsonObject.put("industry", conditions.industry);
		jsonObject.put("category", conditions.category);
	}

	/**
	 * Recruitment filters. Each int is an id, except companyNature and companySize, which are
	 * array indices, and -1 means no filter.
	 */
	class SearchConditionsOfRecruitment {
		String key;
		int industry;
		int category;
		int function;
		int position;
		int area1;
		int area2;
		int companyNature;
		int companySize;
	}

	/**
	 * These keys match the defaults in refresh and loadMore; the Java fields companyNature and
	 * companySize go out under the lowercase keys "companynature" and "companysize".
	 */
	private void putDataWithConditions(JSONObject jsonObject, SearchConditionsOfRecruitment conditions)
			throws JSONException {
		jsonObject.put("key", StringTools.replaceSpecialCharacter(conditions.key));
		jsonObject.put("industry", conditions.industry);
		jsonObject.put("category", conditions.category);
		jsonObject.put("function", conditions.function);
		jsonObject.put("position", conditions.position);
		jsonObject.put("area1", conditions.area1);
		jsonObject.put("area2", conditions.area2);
		jsonObject.put("companynature", conditions.companyNature);
		jsonObject.put("companysize", conditions.companySize);
	}
}
