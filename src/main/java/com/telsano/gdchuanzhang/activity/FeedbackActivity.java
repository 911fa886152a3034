/*
 * Collects a contact email and a feedback text, checks both, and posts them as a JSON body to the
 * feedback endpoint in Constants. A tap on the submit button runs the whole chain: each field is
 * stripped of special characters and trimmed, the email must pass StringTools.isEmail and the text
 * must be non-empty, and only then is the request sent. The response's "code" goes through
 * ResponseCodeUtil, and a true result thanks the user and closes the screen.
 */
package com.telsano.gdchuanzhang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//意见反馈页面
public class FeedbackActivity extends BaseSlidingActivity implements View.OnClickListener {
    private ImageView back; //返回按钮
    private TextView tv_submit; //提交评论按钮
    private EditText edt_email; //反馈的邮箱
    private EditText edt_content;   //反馈的内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        init();
    }

    //初始化页面
    private void init() {
        //控件绑定
        back = (ImageView) findViewById(R.id.back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_content = (EditText) findViewById(R.id.edt_content);

        // Both buttons share one onClick, which tells them apart by comparing the clicked view
        // with these fields.
        back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    //按钮点击事件
    @Override
    public void onClick(View v) {
        //返回点击事件
        if (v == back) {
            onBackPressed();
        }
        //提交反馈按钮的点击事件
        else if (v == tv_submit) {
            try {
                RequestParams params = new RequestParams();
                //用于存储参数
                JSONObject jsonObject = new JSONObject();
                //去除特殊字符
                String content = StringTools.replaceSpecialCharacter(edt_email.getText().toString()).trim();
                // The email is cleaned and trimmed before this check, so the cleaned form is what
                // must match and what gets sent; an empty result and a malformed one both end at
                // the same toast and nothing is sent. The same variable is reused below for the
                // feedback text.
                if (TextUtils.isEmpty(content) || !StringTools.isEmail(content)) {
                    ToastTool.showToast(this, "请正确填写邮箱");
                }
                else {
                    jsonObject.put("email", content);
                    content = StringTools.replaceSpecialCharacter(edt_content.getText().toString()).trim();
                    //反馈内容不能为空，若为空，则不上传
                    if(TextUtils.isEmpty(content)){
                        ToastTool.showToast(this, "内容不能为空");
                    }else{
                        jsonObject.put("content",content);
                        // The body is the JSON text {"email": …, "content": …} encoded as UTF-8.
                        params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
                        new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.url_feedback, params, new RequestCallBack<Object>() {
                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                                    //判断返回类型
                                    boolean isSuccess = ResponseCodeUtil.DealWithCode(FeedbackActivity.this, jsonObject.getInt("code"));
                                    // ResponseCodeUtil decides from the server's "code" whether
                                    // the call succeeded; the thank-you toast and finish happen
                                    // only when it returns true.
                                    if (isSuccess) {
                                        ToastTool.showToast(FeedbackActivity.this, "我们已经收到您的宝贵意见，将尽快给您回复！");
                                        finish();
                                    }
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
            } catch (JSONException e) {
                // Reached only if putting a value into the JSON body fails, in which case no
                // request is sent.
                e.printStackTrace();
            }
        }
    }
}
