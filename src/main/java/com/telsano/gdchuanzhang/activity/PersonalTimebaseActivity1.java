/*
 * Shows a timeline list in one of three modes chosen by the integer "id" extra. A value of 0 (also
 * the default) shows the cached own list with an edit button. A value of -1 shows that cached list
 * with the adapter in mode 1 under a 54 dp spacer. Any other value posts the id to the server and
 * shows the returned entries. The edit button reopens this class with id -1. The add button shows
 * a dialog whose album and recorder choices open PublishTimebaseActivity1 with a type extra. Every
 * returning child makes onActivityResult rebind the adapter to CacheData.timebase, the cache these
 * screens share.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.Dialog;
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
 * 时间轴
 */
public class PersonalTimebaseActivity1 extends BaseSlidingActivity implements View.OnClickListener {

    private ImageView back;
    private TextView tv_edit;
    private ImageView img_add;
    private ListView listView;

    private int id;
    private HttpUtils httpUtils;
    private TimebaseAdapter adapter;
    /**
     * Holds the shared CacheData.timebase list in own and edit modes, or the server's data when
     * viewing another user.
     */
    private List<ResponseTimebase.Timebase> timebase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_timebase);

        init();
        httpUtils = new HttpUtils();
        // Launching without the extra gives 0, which selects the own-timeline branch.
        id = getIntent().getIntExtra("id", 0);
        if (id == 0) {//自身
            timebase = CacheData.timebase;
            adapter = new TimebaseAdapter(this, timebase, 0);
            listView.setAdapter(adapter);
            tv_edit.setVisibility(View.VISIBLE);
            img_add.setVisibility(View.GONE);
        } else if (id == -1) {//编辑
            View view = new View(this);
            // The spacer view is 54 dp tall, converted to pixels for the current screen density;
            // it is added before setAdapter, as older Android versions require for header views.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 54f)));
            listView.addHeaderView(view);
            timebase = CacheData.timebase;
            adapter = new TimebaseAdapter(this, timebase, 1);
            listView.setAdapter(adapter);
        } else {//别人的
            img_add.setVisibility(View.GONE);
            // The body sent to the server is just {"id": id} as UTF-8 JSON.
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
                    // The rows are replaced only when DealWithCode accepts the code; a rejected
                    // code leaves the list view without an adapter.
                    if (ResponseCodeUtil.DealWithCode(PersonalTimebaseActivity1.this, responseTimebase.getCode())) {
                        timebase = responseTimebase.getData();
                        adapter = new TimebaseAdapter(PersonalTimebaseActivity1.this, timebase, 0);
                        listView.setAdapter(adapter);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastTool.showToast(PersonalTimebaseActivity1.this, R.string.error_network);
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
            // Reopens this activity in edit mode for a result; onActivityResult refreshes this
            // screen when the edit screen closes.
            startActivityForResult(
                    new Intent(this, PersonalTimebaseActivity1.class).putExtra("id", -1), 0);
        } else if (v == img_add) {
            // A new dialog is built on every tap, so its listeners always capture the current
            // instance.
            final Dialog dialog = new Dialog(PersonalTimebaseActivity1.this, R.style.dialog);
            dialog.setContentView(R.layout.dialog_att_choose);

            dialog.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 0 matches the other launches; onActivityResult does not check
                    // codes, so any return refreshes the list.
                    startActivityForResult(new Intent(PersonalTimebaseActivity1.this, PublishTimebaseActivity1.class).putExtra(PublishTimebaseActivity1.TYPE_TAG, PublishTimebaseActivity1.TYPE_ALBUM), 0);
                    // The dialog is dismissed after the launch call, so it does not stay open when
                    // the user comes back.
                    dialog.dismiss();
                }
            });

            // Of the three choices in the shared dialog layout, only album and recorder are
            // offered here; the photograph entry is hidden.
            dialog.findViewById(R.id.tv_photograph).setVisibility(View.GONE);

            dialog.findViewById(R.id.tv_recorder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same publish screen as the album option, told by TYPE_VIDEO to work with
                    // video.
                    startActivityForResult(new Intent(PersonalTimebaseActivity1.this, PublishTimebaseActivity1.class).putExtra(PublishTimebaseActivity1.TYPE_TAG, PublishTimebaseActivity1.TYPE_VIDEO), 0);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always re-reads the shared cache, which the edit or publish screen may have changed,
        // then hands the new list to the existing adapter.
        timebase = CacheData.timebase;
        adapter.setDataChanged(timebase);
    }
}
