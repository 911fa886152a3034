/*
 * Shows comments in a WebView and lets the user post new ones. The "id" extra picks the page: 0
 * loads the user's own comments and hides the input bar, while any other id loads url_web_comment
 * for that id. Sending cleans the text with StringTools and posts it as JSON to url_comment_add.
 * When ResponseCodeUtil accepts the returned code, it toasts, reloads the page and clears the
 * input. Pull-to-refresh reloads the same page, and swipe-back plus the base network and token
 * checks come from the parent classes.
 */
package com.telsano.gdchuanzhang.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.SoftKeyboardTool;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.tools.WebUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司评论或个人评价
 */
public class CommentActivity extends BaseSlidingActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView back;
    private ImageView img;
    private SwipeRefreshLayout refreshLayout;
    private WebView webView;
    private View input_chat;
    private EditText edt_content;
    private ImageView send;
    private int id;// 被评论用户id，0表示自己

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        init();
        // A missing extra defaults to 0, which means the user's own comments.
        id = getIntent().getIntExtra("id", 0);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The view returned by WebUtil.initWebView replaces the field, so later reload calls go to
        // that instance.
        webView = WebUtil.initWebView(this, webView, refreshLayout);
        if (id == 0) {// 自己
            webView.loadUrl(Constants.url_web_comment_mine);
            input_chat.setVisibility(View.GONE);
        } else {
            // For example, id 42 loads url_web_comment followed by "&id=42".
            webView.loadUrl(Constants.url_web_comment + "&id=" + id);
        }
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        img = (ImageView) findViewById(R.id.img);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        webView = (WebView) findViewById(R.id.webView);
        input_chat = findViewById(R.id.input_chat);
        edt_content = (EditText) findViewById(R.id.edt_content);
        send = (ImageView) findViewById(R.id.img_send);

        back.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            onBackPressed();
        } else if (v == send) {// 发送评论
            // Cleaning and trimming happen before the empty check, so input made only of spaces,
            // or of characters that replaceSpecialCharacter turns into nothing, is rejected.
            final String content = StringTools.replaceSpecialCharacter(edt_content.getText().toString()).trim();
            if (TextUtils.isEmpty(content)) {
                ToastTool.showToast(this, "评论不能为空");
            } else {
                RequestParams params = new RequestParams();
                JSONObject jsonObject = new JSONObject();
                try {
                    // "userid" is the user being commented on, not the sender; from a dynamic
                    // (started with its "style") the id is the dynamic's, sent as "dynamicid".
                    jsonObject.put(getIntent().hasExtra("style") ? "dynamicid" : "userid", id);
                    jsonObject.put("content", content);
                    // The body is the JSON text encoded as UTF-8, for example
                    // {"userid":42,"content":"..."}.
                    params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new HttpUtils().send(
                        HttpRequest.HttpMethod.POST,
                        Constants.url_comment_add,
                        params,
                        new RequestCallBack<Object>() {
                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                try {
                                    // The response is parsed as JSON and its "code" goes to
                                    // DealWithCode; a false result leaves the text and page as
                                    // they are, and a body without a numeric "code" ends in the
                                    // catch with no message to the user.
                                    if (ResponseCodeUtil.DealWithCode(CommentActivity.this,
                                            new JSONObject(responseInfo.result.toString()).getInt("code"))) {
                                        ToastTool.showToast(CommentActivity.this, "评论成功");
                                        webView.reload();
                                        edt_content.setText("");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                // On a network failure the typed text stays in the box, so it can
                                // be sent again.
                                ToastTool.showToast(CommentActivity.this, R.string.error_network);
                            }
                        }
                );
                // The keyboard closes as soon as the request is queued, without waiting for the
                // reply.
                SoftKeyboardTool.closeKeyboard(edt_content);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads whichever comment page was loaded in onCreate.
        webView.reload();
    }
}
