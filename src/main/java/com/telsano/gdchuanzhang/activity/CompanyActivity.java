/*
 * Company profile screen with two tabs, home and positions, held as fragments, plus chat and
 * follow actions. onCreate reads the target id, and an id of 0 only shows a dialog that closes the
 * screen. Otherwise one JSON body is posted to two endpoints: the company-info reply is stored in
 * companyInfo before CompanyHomeFragment.setData is called, and the follow-check reply sets the
 * follow toggle. switchFragment keeps one fragment visible at a time by hiding the current one and
 * adding or showing the target. getId and getCompanyInfo give the fragments the id and loaded
 * data.
 */
package com.telsano.gdchuanzhang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.ResponseCompanyInfo;
import com.telsano.gdchuanzhang.fragment.CompanyHomeFragment;
import com.telsano.gdchuanzhang.fragment.CompanyPositionFragment;
import com.telsano.gdchuanzhang.tools.ActionUtil;
import com.telsano.gdchuanzhang.tools.DialogUtil;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.view.NormalDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyActivity extends BaseSlidingActivity implements View.OnClickListener {

    private ImageView back;
    private CheckedTextView ctv_home;
    private CheckedTextView ctv_position;
    private View layout_chat;
    private View layout_follow;
    private CheckedTextView ctv_follow;

    private FragmentManager manager;
    private List<Fragment> fragments;
    private Fragment curFragment; //当前所显示的主页碎片
    /**
     * Stays 0 when no usable id was passed, which stops all loading in onCreate.
     */
    private int id;
    /**
     * Null until the company-info request succeeds; private chat falls back to an empty title
     * meanwhile.
     */
    private ResponseCompanyInfo.CompanyInfo companyInfo;
    private HttpUtils httpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        String temp = getIntent().getStringExtra("id");
        // The "id" extra is a string (web pages) or an int (the app's own lists); anything else
        // turns into 0, which triggers the "user not found" dialog.
        id = StringTools.isNumeric(temp) ? Integer.parseInt(temp) : getIntent().getIntExtra("id", 0);
        // With id 0 no request is sent and init never runs, so views, fragments and the manager
        // stay null and only the dialog is shown.
        if (id == 0) {
            NormalDialog dialog = new NormalDialog(this);
            dialog.setContent("没有找到用户");
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    CompanyActivity.this.finish();
                }
            });
            dialog.show();
        } else {
            // 初始化数据
            httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            JSONObject jsonObject = new JSONObject();
            try {
                // The id goes under both "id" and "userid", and this same params object is reused
                // for the follow check below.
                jsonObject.put("id", id);
                jsonObject.put("userid", id);
                params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpUtils.send(
                    HttpRequest.HttpMethod.POST,
                    Constants.url_home_company,
                    params,
                    new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            ResponseCompanyInfo responseCompanyInfo = new Gson().fromJson(responseInfo.result.toString(), ResponseCompanyInfo.class);
                            if (ResponseCodeUtil.
                                    DealWithCode(CompanyActivity.this, responseCompanyInfo.getCode())) {
                                // The data is stored first, so the home fragment can read it
                                // through getCompanyInfo when setData runs.
                                companyInfo = responseCompanyInfo.getData();
                                ((CompanyHomeFragment) fragments.get(0)).setData();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            ToastTool.showToast(CompanyActivity.this, R.string.error_network);
                        }
                    }
            );
            // 验证关注状态
            httpUtils.send(
                    HttpRequest.HttpMethod.POST,
                    Constants.url_follow_verify,
                    params,
                    new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                                if (ResponseCodeUtil.DealWithCode(CompanyActivity.this, jsonObject.getInt("code"))) {
                                    // The "isfollow" boolean in the reply becomes the checked
                                    // state of the follow toggle.
                                    ctv_follow.setChecked(jsonObject.getBoolean("isfollow"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    }
            );
            init();
            fragments = new ArrayList<>();
            fragments.add(new CompanyHomeFragment());
            fragments.add(new CompanyPositionFragment());
            manager = getSupportFragmentManager();
            // The home tab's fragment is the first one added.
            switchFragment(0);
        }
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        ctv_home = (CheckedTextView) findViewById(R.id.ctv_home);
        ctv_position = (CheckedTextView) findViewById(R.id.ctv_position);
        layout_chat = findViewById(R.id.layout_chat);
        layout_follow = findViewById(R.id.layout_follow);
        ctv_follow = (CheckedTextView) findViewById(R.id.ctv_follow);

        back.setOnClickListener(this);
        ctv_home.setOnClickListener(this);
        ctv_position.setOnClickListener(this);
        layout_follow.setOnClickListener(this);
        layout_chat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            onBackPressed();
        } else if (v == ctv_home) {
            // A click on the tab already selected does nothing; the selected tab gets the MainText
            // size and the other the smaller MainTextSmaller.
            if (!ctv_home.isChecked()) {
                ctv_home.setChecked(true);
                ctv_position.setChecked(false);
                ctv_home.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.MainText));
                ctv_position.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.MainTextSmaller));
                switchFragment(0);
            }
        } else if (v == ctv_position) {
            if (!ctv_position.isChecked()) {
                ctv_position.setChecked(true);
                ctv_home.setChecked(false);
                ctv_position.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.MainText));
                ctv_home.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.MainTextSmaller));
                switchFragment(1);
            }
        } else if (v == layout_chat) {
            // 发起私聊
            if (CacheData.userType.equals("Company") && CacheData.companyInfo.getModifyTime() == 0) {
                DialogUtil.showNeedInfoDialog(this);
            } else if (CacheData.userType.equals("User") && CacheData.userInfo.getModifyTime() == 0) {
                DialogUtil.showNeedInfoDialog(this);
            } else {
                // 公司信息可能尚未加载成功
                RongIM.getInstance().startPrivateChat(this, id + "", companyInfo == null ? "" : companyInfo.getTitle());
            }
        } else if (v == layout_follow) {
            // Following is handed to ActionUtil.operateFollow with this id and the toggle it is to
            // update.
            ActionUtil.operateFollow(this, id, ctv_follow);
        }
    }

    /**
     * 切换显示的碎片
     */
    public void switchFragment(int num) {
        // The first call only adds the fragment; later calls hide the current fragment and then
        // add the target if it was never added, or show it if it was. Asking for the fragment
        // already shown does nothing, so each fragment is added at most once, tagged with its
        // class name.
        Fragment fragment = fragments.get(num);
        if (curFragment == null) {
            //如果当前界面未加入任何碎片界面，直接添加目标碎片
            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.container, fragment, fragment.getClass().getName()).commit();
            curFragment = fragment;
        } else {
            //如果当前界面已经有碎片界面，就根据用户切换要求进行碎片切换
            if (curFragment != fragment) {
                // This local manager shadows the field but comes from the same
                // getSupportFragmentManager call.
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                if (!fragment.isAdded()) {//如果目标fragment尚未添加,则先添加再隐藏当前碎片
                    transaction.hide(curFragment).add(R.id.container, fragment, fragment.getClass().getName()).commit();
                } else {
                    transaction.hide(curFragment).show(fragment).commit();
                }
                curFragment = fragment;
            }
        }
    }

    /**
     * Returns the id resolved in onCreate, 0 when none was given.
     */
    public int getId() {
        return id;
    }

    public ResponseCompanyInfo.CompanyInfo getCompanyInfo() {
        return companyInfo;
    }
}
