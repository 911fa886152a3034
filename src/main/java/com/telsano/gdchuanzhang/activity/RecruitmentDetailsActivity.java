/*
 * Displays one recruitment notice in a WebView, chosen by the "id" extra, and lets the user follow
 * or chat with the poster given by "userId". Both extras are parsed as strings, and anything
 * non-numeric becomes 0. An id of 0 shows a not-found dialog and skips all setup. With both ids
 * set, the chat and follow views are hidden when the current company user posted the notice, and
 * the server is asked whether the user already follows the poster so the follow icon can be
 * checked. Chat first requires a completed profile, then fetches the company's title and opens a
 * RongIM private chat.
 */
package com.telsano.gdchuanzhang.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.ResponseCompanyInfo;
import com.telsano.gdchuanzhang.tools.ActionUtil;
import com.telsano.gdchuanzhang.tools.DialogUtil;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.tools.WebUtil;
import com.telsano.gdchuanzhang.view.CheckableImageView;
import com.telsano.gdchuanzhang.view.NormalDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RecruitmentDetailsActivity extends BaseSlidingActivity implements View.OnClickListener{
    private ImageView back;
    private CheckableImageView img_follow;
    private ViewGroup layout_chat;
    private WebView webView;
    /**
     * Both are 0 when the extra is missing or not numeric, and 0 disables the features that need
     * them.
     */
    private int id,userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruitment_details);
        String temp=getIntent().getStringExtra("id");
        // For example, "42" becomes 42 and "abc" becomes 0.
        id= StringTools.isNumeric(temp)?Integer.parseInt(temp):0;
        temp=getIntent().getStringExtra("userId");
        userId= StringTools.isNumeric(temp)?Integer.parseInt(temp):0;
        // The dialog has only a confirm button, and the activity finishes only when it is pressed.
        if (id==0){
            NormalDialog dialog=new NormalDialog(this);
            dialog.setContent("没有找到通告");
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            dialog.show();
        }
        else {
            init();
            // init() runs only for a valid id, so with id 0 the views stay null and the userId
            // branch below is skipped.
            webView= WebUtil.initWebView(this,webView,null);
            // The id is appended with "&", so for id 42 the URL ends in "&id=42".
            webView.loadUrl(Constants.url_web_recruitment_details+"&id="+id);
        }
        if (id!=0&&userId!=0){
            // The notice belongs to the current user when the user is a Company whose cached
            // userId equals the poster's.
            if (CacheData.userType.equals("Company")&&CacheData.companyInfo.getUserId()==userId){//自己发布的通告
                layout_chat.setVisibility(View.GONE);
                img_follow.setVisibility(View.GONE);
            }
            // Follow check body: {"userid": userId}.
            RequestParams params=new RequestParams();
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("userid",userId);
                params.setBodyEntity(new StringEntity(jsonObject.toString(),"utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.url_follow_verify, params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    try {
                        JSONObject jsonObject=new JSONObject(responseInfo.result.toString());
                        // isfollow is applied only when the response code is accepted.
                        if (ResponseCodeUtil.DealWithCode(RecruitmentDetailsActivity.this,jsonObject.getInt("code")))
                            img_follow.setChecked(jsonObject.getBoolean("isfollow"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }
    }

    private void init() {
        back= (ImageView) findViewById(R.id.back);
        img_follow= (CheckableImageView) findViewById(R.id.img_follow);
        layout_chat= (ViewGroup) findViewById(R.id.layout_chat);
        webView= (WebView) findViewById(R.id.webView);
        back.setOnClickListener(this);
        img_follow.setOnClickListener(this);
        layout_chat.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, setting no result.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v==back)
            finish();
        else if (v==img_follow){
            if (userId!=0){
                ActionUtil.operateFollow(this,userId,img_follow);
            }
        }
        else if (v==layout_chat){
            // A Company or User account whose cached profile has modifyTime 0 gets the need-info
            // dialog instead of a chat; other user types go straight to the request.
            if ((CacheData.userType.equals("Company")&&CacheData.companyInfo.getModifyTime()==0)||(CacheData.userType.equals("User")&&CacheData.userInfo.getModifyTime()==0))
                DialogUtil.showNeedInfoDialog(this);
            else {
                RequestParams params=new RequestParams();
                JSONObject jsonObject=new JSONObject();
                try {
                    // This request sends the poster's id under "id", while the follow check uses
                    // "userid".
                    jsonObject.put("id",userId);
                    params.setBodyEntity(new StringEntity(jsonObject.toString(),"utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.url_home_company, params, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        ResponseCompanyInfo responseCompanyInfo=new Gson().fromJson(responseInfo.result.toString(),ResponseCompanyInfo.class);
                        if (ResponseCodeUtil.DealWithCode(RecruitmentDetailsActivity.this,responseCompanyInfo.getCode())){
                            ResponseCompanyInfo.CompanyInfo companyInfo=responseCompanyInfo.getData();
                            // The chat target is the poster's userId as a string, titled with the
                            // company title from the response.
                            RongIM.getInstance().startPrivateChat(RecruitmentDetailsActivity.this, userId + "", companyInfo.getTitle());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure only a toast is shown, and no chat is opened.
                        ToastTool.showToast(RecruitmentDetailsActivity.this,R.string.error_network);
                    }
                });
            }
        }
    }
}
