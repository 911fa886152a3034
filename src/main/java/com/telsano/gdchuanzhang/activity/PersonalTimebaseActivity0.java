/*
 * Shows a list of timeline entries in one of three modes chosen by the integer "id" extra. A value
 * of 0 (also the default when the extra is absent) shows the cached own list with an edit button.
 * A value of -1 shows the same cached list with the adapter in mode 1. Any other value posts that
 * id to the server and shows the list it returns. The edit button relaunches this activity with id
 * -1 and the add button opens PublishTimebaseActivity, both for a result. When either returns, the
 * list is reloaded from CacheData.timebase, the shared cache that links these screens.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.TimebaseAdapter;
import com.telsano.gdchuanzhang.entity.ResponseTimebase;
import com.telsano.gdchuanzhang.tools.DensityUtil;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心-时间轴二级页面
 */
public class PersonalTimebaseActivity0 extends BaseSlidingActivity implements View.OnClickListener{

    private ImageView back;
    private TextView tv_edit;
    private ImageView img_add;
    private ListView listView;

    private int id;
    private HttpUtils httpUtils;
    private TimebaseAdapter adapter;
    /**
     * List currently bound to the adapter: the shared CacheData.timebase list in own and edit
     * modes, or the server's data in other-user mode.
     */
    private List<ResponseTimebase.Timebase> timebase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_timebase);

        init();
        httpUtils = new HttpUtils();
        // A missing extra yields 0, so a plain launch opens the user's own timeline.
        id = getIntent().getIntExtra("id", 0);
        if(id == 0){//自身
            timebase = CacheData.timebase;
            adapter = new TimebaseAdapter(this, timebase, 0);
            listView.setAdapter(adapter);
            tv_edit.setVisibility(View.VISIBLE);
            img_add.setVisibility(View.GONE);
        }else if(id == -1){//编辑
            // Edit mode puts a blank 54 dp header view above the rows; it is added before
            // setAdapter, which older Android versions require for header views.
            View view = new View(this);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 54f)));
            listView.addHeaderView(view);
            timebase = CacheData.timebase;
            adapter = new TimebaseAdapter(this, timebase, 1);
            listView.setAdapter(adapter);
        }else{//别人的
            img_add.setVisibility(View.GONE);
            // The request body is the JSON object {"id": id}, sent as UTF-8 text.
            RequestParams params = new RequestParams();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_experience_get_other, params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    ResponseTimebase responseTimebase = new Gson().fromJson(responseInfo.result.toString(), ResponseTimebase.class);
                    // The list and adapter are set only when DealWithCode accepts the response
                    // code; otherwise the list view keeps no adapter and shows no rows.
                    if (ResponseCodeUtil.DealWithCode(PersonalTimebaseActivity0.this, responseTimebase.getCode())) {
                        timebase = responseTimebase.getData();
                        adapter = new TimebaseAdapter(PersonalTimebaseActivity0.this, timebase, 0);
                        listView.setAdapter(adapter);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastTool.showToast(PersonalTimebaseActivity0.this, R.string.error_network);
                }
            });
        }
    }

    private void init(){
        back = (ImageView) findViewById(R.id.back);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        img_add = (ImageView) findViewById(R.id.img_add);
        listView = (ListView) findViewById(R.id.listView);

        back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        img_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compared by reference against the views stored by init, so init must run before any
        // click arrives.
        if(v == back){
            onBackPressed();
        }else if(v == tv_edit){
            // Reopens this same class in edit mode (id -1) for a result, so onActivityResult below
            // refreshes this screen when editing ends.
            startActivityForResult(
                    new Intent(this, PersonalTimebaseActivity0.class).putExtra("id", -1), 0);
        }else if(v == img_add){
            startActivityForResult(new Intent(this, PublishTimebaseActivity.class), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request and result code: it re-reads the shared cache, which the edit or
        // publish screen may have changed, and passes it to the adapter.
        timebase = CacheData.timebase;
        adapter.setDataChanged(timebase);
    }
}
