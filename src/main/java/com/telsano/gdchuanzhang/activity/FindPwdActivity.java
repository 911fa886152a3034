/*
 * Resets a forgotten password in three server steps tied to one phone number. Tapping the
 * send-code button checks the number's format, asks the server about it, and only on the expected
 * answer requests an SMS code and starts a 60-second countdown driven by a Timer and a Handler.
 * Tapping commit requires that a code was sent, that the number is unchanged since, that the
 * password fits StringTools.isMatchPassword and that the code has four characters; it then posts
 * the number, the MD5 of the password and the code, and logs in through LogTool on success. The
 * shared state is account, which fixes the number at send time, and isSendCode, which gates the
 * commit.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.LogTool;
import com.telsano.gdchuanzhang.tools.MD5Tool;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//用于找回密码的activity
public class FindPwdActivity extends Activity implements View.OnClickListener {
    private EditText edt_account;   //输入帐号
    private EditText edt_code;  //验证码输入框
    private EditText edt_password;  //密码输入框
    private TextView tv_commit;   //提交按钮
    private TextView tv_sendCode;   //发送验证码按钮
    private ImageView img_account;  //帐号提示
    private ImageView img_password; //密码提示
    private ImageView img_code; //验证码提示
    private ImageView back; //返回键
    /**
     * Ticks once per second while the resend countdown runs; a new one replaces it on each
     * successful code request, and it is cancelled when the count reaches 0.
     */
    private Timer timer; //计时器，用于刷新界面
    /**
     * The number captured when the send-code button was tapped; commit compares the field against
     * it so a code is only submitted with the number it was sent to.
     */
    private String account; //帐号
    /**
     * Holds the typed text briefly, then its MD5 hash, which is what the request body and the
     * later login use.
     */
    private String password;    //密码
    private HttpUtils httpUtils;
    /**
     * Set once a code request succeeds and never cleared, so later commits skip the "get a code
     * first" toast.
     */
    private boolean isSendCode;
    private final int TIME_SPACING = 60;    //计时器时钟
    /**
     * Counts down from 60; the Timer posts the value and then decrements it, and the handler sets
     * it back to 60 at 0.
     */
    private int restTime = TIME_SPACING;    //剩下时间


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);

        init();
        httpUtils = new HttpUtils();
    }

    //初始化
    private void init() {
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_sendCode = (TextView) findViewById(R.id.tv_sendCode);
        edt_account = (EditText) findViewById(R.id.edt_account);
        edt_code = (EditText) findViewById(R.id.edt_code);
        edt_password = (EditText) findViewById(R.id.edt_password);
        back = (ImageView) findViewById(R.id.back);

        tv_commit.setOnClickListener(this);
        tv_sendCode.setOnClickListener(this);
        back.setOnClickListener(this);

        //设置焦点监听事件
        edt_account.setOnFocusChangeListener(onFocusChangeListener);
        edt_code.setOnFocusChangeListener(onFocusChangeListener);
        edt_password.setOnFocusChangeListener(onFocusChangeListener);
    }

    //按钮点击
    @Override
    public void onClick(View v) {
        //返回键点击事件
        if (v == back) {
            onBackPressed();
        }
        //发送验证码按钮点击事件
        else if (v == tv_sendCode) {
            account = edt_account.getText().toString();
            if (!isMobileNO(account)) {
                ToastTool.showToast(this, "手机号不合法");
            } else {
                String url = "https://api.service.example/user/register_verify?dev=Android";
                RequestParams params = new RequestParams();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", account);
                    params.setBodyEntity(new StringEntity(jsonObject.toString()));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                    @Override
                    public void onFailure(HttpException e, String s) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                            if (ResponseCodeUtil.DealWithCode(FindPwdActivity.this, jsonObject.getInt("code"))) {
                                // A false "verify" flag leads on to the SMS request; true shows
                                // the not-found toast and sends nothing further.
                                if (!jsonObject.getBoolean("verify")) {
                                    sendCode();
                                } else {
                                    ToastTool.showToast(FindPwdActivity.this, "手机号不存在");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        //提交按钮
        else if (v == tv_commit) {
            //判断是否发送验证码,没有发送验证码就提示
            if (!isSendCode) {
                ToastTool.showToast(this, "请获取短信验证码");
            }
            //判断手机是否与发送验证码的手机一致
            else {
                // Compared with the number the code was sent for, so any edit to the field after
                // sending forces a new code.
                final String curAccount = edt_account.getText().toString();
                if (!curAccount.equals(account)) {
                    ToastTool.showToast(this, "请重新申请验证码");
                } else {
                    password = edt_password.getText().toString();
                    if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                        ToastTool.showToast(this, "手机号或密码不能为空");
                    } else if (!StringTools.isMatchPassword(password)) {
                        ToastTool.showToast(this, "请输入6-18位数字、字母组成的密码");
                    } else {
                        // From here on password holds the hash, which the response handler below
                        // passes to login.
                        password = MD5Tool.MD5(password);
                        String mCode = edt_code.getText().toString();
                        // The code must be exactly four characters; "123" and "12345" both get the
                        // toast.
                        if (TextUtils.isEmpty(mCode) || mCode.length() != 4) {
                            ToastTool.showToast(this, "请正确填写验证码");
                        } else {
                            String url = "https://api.service.example/user/pwdchange?dev=Android";
                            RequestParams params = new RequestParams();
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("name", account);
                                jsonObject.put("pwd", password);
                                // Sent as a number, so the four characters are parsed as a decimal
                                // integer; "0123" goes out as 123.
                                jsonObject.put("code", Integer.parseInt(mCode));
                                params.setBodyEntity(new StringEntity(jsonObject.toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                                @Override
                                public void onFailure(HttpException e, String s) {

                                }

                                @Override
                                public void onSuccess(ResponseInfo<Object> responseInfo) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                                        if (ResponseCodeUtil.DealWithCode(FindPwdActivity.this, jsonObject.getInt("code"))) {
                                            ToastTool.showToast(FindPwdActivity.this, "修改成功");
                                            // Logs in with the phone number and the hashed
                                            // password just set.
                                            LogTool.login(FindPwdActivity.this, account, password, false);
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
        }
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the on-screen back button end here, which opens the login screen
        // instead of returning to the previous activity.
        startActivity(new Intent(this, LogInActivity.class));
        finish();
    }

    //发送验证码
    private void sendCode() {
        // Blocks repeat taps while the request is in flight; the failure paths below make it
        // clickable again, and success leaves it off until the countdown ends.
        tv_sendCode.setClickable(false);
        String url = "https://api.service.example/user/pwdchange_code_request?dev=Android";
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", account);
            // Body is {"phone": number}, using the account stored by the send-code tap.
            params.setBodyEntity(new StringEntity(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException e, String s) {
                tv_sendCode.setClickable(true);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    if (ResponseCodeUtil.DealWithCode(FindPwdActivity.this, jsonObject.getInt("code"))) {
                        ToastTool.showToast(FindPwdActivity.this, "验证码已发送");
                        isSendCode = true;
                        //设置计时器，60秒
                        if (timer != null) timer.cancel(); // a second tap's code restarts the one countdown
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Post-decrement sends the current value and then lowers it, so
                                // the first message, sent at once because of the 0 delay, reads 60
                                // and the last reads 0, about 60 seconds later.
                                handler.sendEmptyMessage(restTime--);
                            }
                        }, 0, 1000);
                    } else {
                        tv_sendCode.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tv_sendCode.setClickable(true);
                }
            }
        });
    }

    /**
     * 判断手机号是否合法
     */
    public boolean isMobileNO(String mobiles) {
        // matches() requires the whole string to fit the pattern, so 12 digits, a leading space or
        // a second digit of 2 all fail.
        String telRegex = "[1][3-9]\\d{9}";//"[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // Empty or null input returns false without running the regex.
        return TextUtils.isEmpty(mobiles) ? false : mobiles.matches(telRegex);
    }

    /**
     * Created as a field while the activity is constructed, so it runs on the activity's thread
     * and turns the Timer's background ticks into label updates there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what carries the remaining seconds; 42 shows "42秒".
            tv_sendCode.setText(msg.what + "秒");
            //当减到0时设置计数器取消
            if (msg.what == 0) {
                tv_sendCode.setText("发送验证码");
                tv_sendCode.setClickable(true);
                restTime = TIME_SPACING;
                timer.cancel();
            }
            return false;
        }
    });

    //输入框的焦点改变事件
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            //获取焦点
            if (hasFocus) {
                if (v == edt_account) {

                } else if (v == edt_password) {

                } else if (v == edt_code) {

                }
            }

            //失去焦点
            else {
                if (v == edt_account) {

                } else if (v == edt_password) {

                } else if (v == edt_code) {

                }

            }
        }
    };


}
