/*
 * Lists timeline entries in one of three modes chosen by the int extra "id". 0 shows
 * CacheData.timebase in adapter mode 0 with the edit button shown and the add button hidden. -1
 * shows the same cache in adapter mode 1 under a 54dp spacer header, leaving both buttons as the
 * layout sets them. Any other value hides the add button and fetches that user's entries from the
 * server. Edit reopens this screen with -1, and add opens PublishTimebaseActivity, both for a
 * result.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public class PersonalTimebaseActivity extends BaseSlidingActivity implements View.OnClickListener {
    private ImageView back, img_add;
    private TextView tv_edit;
    private ListView listView;
    /**
     * Created in onCreate for the cached modes, but in the server mode only once the response
     * succeeds.
     */
    private TimebaseAdapter adapter;

    private HttpUtils httpUtils;
    private List<ResponseTimebase.Timebase> timebase;
    /**
     * Mode selector and, when it is neither 0 nor -1, the user whose entries are fetched;
     * PersonalActivity passes a profile id here.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_timebase);

        init();
        httpUtils = new HttpUtils();
        id = getIntent().getIntExtra("id", 0);
        if (id == 0) {
            timebase = CacheData.timebase;
            adapter = new TimebaseAdapter(this, timebase, 0);
            listView.setAdapter(adapter);
            tv_edit.setVisibility(View.VISIBLE);
            img_add.setVisibility(View.GONE);
        } else if (id == -1) {
            View view = new View(this);
            // An empty spacer 54dp high, converted to pixels, added as a list header before the
            // adapter is set.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 54f)));
            listView.addHeaderView(view);
            timebase = CacheData.timebase;
            adapter = new TimebaseAdapter(this, timebase, 1);
            listView.setAdapter(adapter);
        } else {
            img_add.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request body is {"id": id} as UTF-8 JSON; on success a new adapter in mode 0
            // replaces the list contents.
            httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_experience_get_other, params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    ResponseTimebase responseTimebase = new Gson().fromJson(responseInfo.result.toString(), ResponseTimebase.class);
                    if (ResponseCodeUtil.DealWithCode(PersonalTimebaseActivity.this, responseTimebase.getCode())) {
                        timebase = responseTimebase.getData();
                        adapter = new TimebaseAdapter(PersonalTimebaseActivity.this, timebase, 0);
                        listView.setAdapter(adapter);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastTool.showToast(PersonalTimebaseActivity.this, R.string.error_network);
                }
            });
        }
    }

    private void init() {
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
        if (v == back) {
            onBackPressed();
        } else if (v == tv_edit) {
            // Both child screens use request code 0; onActivityResult ignores the request and
            // result codes.
            startActivityForResult(new Intent(this, PersonalTimebaseActivity.class).putExtra("id", -1), 0);
        } else if (v == img_add) {
            startActivityForResult(new Intent(this, PublishTimebaseActivity.class), 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning child triggers a reload from the shared CacheData.timebase rather than a
        // new request, and the new list is pushed into the existing adapter.
        timebase = CacheData.timebase;
        adapter.setDataChanged(timebase);
    }
}
