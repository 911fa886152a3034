/*
 * Shows a pull-to-refresh, auto-paging list of job-wanted entries for the current user, lets the
 * user pick one, and posts an application that pairs the pick with the dynamicId and companyId
 * from the launching Intent. refresh fetches a first page of 10 and installs a new adapter over
 * it. loadMore appends the next page, keyed from the last shown entry. The swipe gesture and the
 * list's bottom-reached callback both reach these methods through the Handler, and both methods
 * move the list footer between Idle and TheEnd. onClick reads the chosen id from the adapter, so
 * applying needs a successful refresh first.
 */
package com.telsano.gdchuanzhang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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

/**
 * 选择职位
 */
public class ChooseJobwantedActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Message codes read by handler. The swipe and scroll callbacks post them with zero delay, so
     * each request starts from the handler's message loop and not inside the listener call.
     */
    public static final int MSG_LOAD_MORE = 0;
    public static final int MSG_REFRESH = 1;

    private ImageView back;
    private TextView tv_apply;

    private SwipeRefreshLayout swipeLayout;
    private AutoLoadListView listView;
    private HttpUtils httpUtils;
    /**
     * Shared by refresh and loadMore. refresh replaces it with the reply's list, and loadMore
     * appends to it and reads its last entry as the paging key. The adapter is built over this
     * same list, so notifyDataSetChanged is enough to show appended rows.
     */
    private List<ResponseMain.DynamicMain> data;
    private DynamicListAdapter adapter;
    /**
     * Both come from the launching Intent and are 0 when an extra is absent. dynamicId is sent as
     * dynamicid2 and companyId as companyid when applying.
     */
    private int dynamicId, companyId;
    private LoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosejobwanted);
        dynamicId = getIntent().getIntExtra("dynamicId", 0);
        companyId = getIntent().getIntExtra("companyId", 0);
        // init assigns back and tv_apply, so it must run before their click listeners are attached
        // further down.
        init();
        httpUtils = new HttpUtils();
        loadDialog = new LoadDialog(this, R.style.dialog);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // 设置刷新图标的颜色
        swipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        // 设置刷新时的执行动作
        swipeLayout.setOnRefreshListener(this);
        listView = (AutoLoadListView) findViewById(R.id.listview);
        // loadDialog and httpUtils must already exist here, because refresh uses both before any
        // reply arrives.
        refresh(); // 初始加载一次职位列表
        back.setOnClickListener(this);
        tv_apply.setOnClickListener(this);
        // 设置滑动到底部的加载更多监听器
        listView.setOnLoadNextListener(new AutoLoadListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                handler.sendEmptyMessageDelayed(MSG_LOAD_MORE, 0);
            }
        });
    }

    public void refresh() {
        loadDialog.show();
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            // The JSON body asks for start 0 and number 10, which is the first page. The type
            // string comes from resources, so it matches the one loadMore sends. If building the
            // body throws, the exception is only printed and the send below still runs.
            jsonObject.put("userid", CacheData.myInfo.getId());
            jsonObject.put("type", getResources().getString(R.string.dynamic_jobwanted));
            jsonObject.put("start", 0);
            jsonObject.put("number", 10);
            StringEntity entity = new StringEntity(jsonObject.toString());
            params.setBodyEntity(entity);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Constants.url_dynamic_get_single_list;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ChooseJobwantedActivity.this, R.string.error_network,
                        Toast.LENGTH_SHORT).show();
                swipeLayout.setRefreshing(false);
                // On failure the list keeps its current rows. The footer returns to Idle so a
                // later bottom scroll can try loading again.
                listView.smoothScrollToPosition(0);
                listView.setState(LoadingFooter.State.Idle);
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                ResponseMain responseMain =
                        new Gson().fromJson(objectResponseInfo.result.toString(), ResponseMain.class);
                // DealWithCode decides whether the reply's code counts as success. Only then are
                // data and a new adapter installed, so a refused reply leaves the previous list
                // and selection in place.
                if (ResponseCodeUtil.DealWithCode(ChooseJobwantedActivity.this, responseMain.getCode())) {
                    data = responseMain.getData();
                    adapter = new DynamicListAdapter(ChooseJobwantedActivity.this, data, DynamicListAdapter.TYPE_APPLY);
                    listView.setAdapter(adapter);
                }
                swipeLayout.setRefreshing(false);
                listView.smoothScrollToPosition(0);
                // A full page of 10 means more may exist, so the footer returns to Idle and bottom
                // scrolling triggers loadMore again. A refused reply carries no data and keeps the list.
                if (responseMain.getData() != null && responseMain.getData().size() < 10) {
                    listView.setState(LoadingFooter.State.TheEnd);
                } else {
                    listView.setState(LoadingFooter.State.Idle);
                }
                loadDialog.dismiss();
            }
        });
    }

    public void loadMore() {
        loadDialog.show();
        // Before a successful refresh, or after an empty first page, there is no entry to page
        // from. The dialog shown just above is closed again and no request is sent.
        if (data == null || data.size() == 0) {
            loadDialog.dismiss();
            return;
        }
        // Paging is keyed by the last entry's dynamicId, not by a count. If the last shown entry
        // has id 57, start is sent as 57 rather than as the list size of 10.
        int id = data.get(data.size() - 1).getDynamicId();
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", CacheData.myInfo.getId());
            jsonObject.put("type", getResources().getString(R.string.dynamic_jobwanted));
            jsonObject.put("start", id);
            jsonObject.put("number", 10);
            StringEntity entity = new StringEntity(jsonObject.toString());
            params.setBodyEntity(entity);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Constants.url_dynamic_get_single_list;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ChooseJobwantedActivity.this, R.string.error_network,
                        Toast.LENGTH_SHORT).show();
                // A failed page leaves data untouched and resets the footer to Idle. Scrolling to
                // the bottom again retries with the same start id.
                listView.setState(LoadingFooter.State.Idle);
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                ResponseMain responseMain =
                        new Gson().fromJson(objectResponseInfo.result.toString(), ResponseMain.class);
                if (ResponseCodeUtil.DealWithCode(ChooseJobwantedActivity.this, responseMain.getCode())) {
                    // The new rows go into the list the adapter already holds, so
                    // notifyDataSetChanged shows them. A page shorter than 10, such as 4 rows,
                    // sets TheEnd and stops further auto-loading.
                    data.addAll(responseMain.getData());
                    adapter.notifyDataSetChanged();
                    if (responseMain.getData().size() < 10) {
                        listView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        listView.setState(LoadingFooter.State.Idle);
                    }
                }
                loadDialog.dismiss();
            }
        });
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        tv_apply = (TextView) findViewById(R.id.tv_apply);
    }

    /**
     * Both message codes lead to the request methods above. Each of those methods shows and then
     * dismisses the single shared loadDialog.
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
    public void onRefresh() {
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 0);
    }

    @Override
    public void onClick(View view) {
        if (view == back) {
            finish();
        } else if (view == tv_apply) {
            // A null adapter means no list has loaded yet, and a chosen id of -1 means nothing is
            // picked. In either case only the prompt toast is shown and no request is sent.
            if (adapter == null || adapter.getChoosedId() == -1) {
                Toast.makeText(ChooseJobwantedActivity.this, "请选择职位", Toast.LENGTH_SHORT).show();
            } else {
                RequestParams params = new RequestParams();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userid", CacheData.myInfo.getId());
                    jsonObject.put("companyid", companyId);
                    // dynamicid1 is the job-wanted entry picked from this list, and dynamicid2 is
                    // the entry passed in by the caller.
                    jsonObject.put("dynamicid1", adapter.getChoosedId());
                    jsonObject.put("dynamicid2", dynamicId);
                    // An application made from this screen is a sign-up (type 2, 我的报名).
                    jsonObject.put("type", 2);
                    StringEntity entity = new StringEntity(jsonObject.toString());
                    params.setBodyEntity(entity);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_invitation_add, params, new RequestCallBack<Object>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(ChooseJobwantedActivity.this, R.string.error_network,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                            // The reply is parsed as raw JSON only to read its code. On success a
                            // toast is shown and the screen closes; otherwise the screen stays
                            // open for another try.
                            if (ResponseCodeUtil.DealWithCode(ChooseJobwantedActivity.this, jsonObject.getInt("code"))) {
                                Toast.makeText(ChooseJobwantedActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
