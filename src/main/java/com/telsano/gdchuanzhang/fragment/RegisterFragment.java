/*
 * Runs the phone-number sign-up screen. Tapping the send-code button first checks with a verify
 * request that the number is not yet registered, and only then asks sendCode to request an SMS
 * code. A timer then ticks once a second, and the handler shows the countdown on that button. The
 * commit button checks the form and posts the registration. The fields account and isSendCode
 * carry state between these steps: the code is only accepted for the number it was sent to.
 */
package com.telsano.gdchuanzhang.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.LogTool;
import com.telsano.gdchuanzhang.tools.MD5Tool;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.SoftKeyboardTool;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册部分
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {
    private TextView tv_commit;
    private TextView tv_sendCode;
    private TextView tv_agreement;
    private EditText edt_account;
    private EditText edt_code;
    private EditText edt_password;
    private RadioButton rb_personal;
    private RadioButton rb_company;
    private CheckedTextView ctv_agreement;
    private HttpUtils httpUtils;
    private String account;
    private String password;
    private boolean isSendCode;
    /**
     * Countdown length in seconds; restTime counts down from it and is reset to it when the
     * countdown ends.
     */
    private final int TIME_SPACING = 60;
    private int restTime = 60;
    private Timer timer;
    /**
     * This Handler binds to the looper of the thread that builds the fragment. The timer thread's
     * messages are therefore handled there, not on the timer thread. Each message's what field is
     * the number of seconds left.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every tick, including the last, shows the seconds left and keeps the button
            // unclickable; for example what=37 shows "37秒".
            tv_sendCode.setText(msg.what + "秒");
            tv_sendCode.setClickable(false);
            // The run posts 60, 59, … 0. At 0 the label is set back, the button is enabled again,
            // restTime is refilled for the next run, and the timer stops, so no negative values
            // are posted.
            if (msg.what == 0) {
                tv_sendCode.setText("发送验证码");
                tv_sendCode.setClickable(true);
                restTime = TIME_SPACING;
                timer.cancel();
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the container is not used for the root's layout
        // parameters; the view is returned unattached.
        return inflater.inflate(R.layout.fragment_register, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init relies on getView(), which is available here because onCreateView has already
        // returned the inflated view.
        init();
        httpUtils = new HttpUtils();
    }

    /**
     * Looks up every widget and routes all clicks to this fragment's onClick.
     */
    private void init() {
        tv_commit = (TextView) getView().findViewById(R.id.tv_commit);
        tv_sendCode = (TextView) getView().findViewById(R.id.tv_sendCode);
        edt_account = (EditText) getView().findViewById(R.id.edt_account);
        edt_code = (EditText) getView().findViewById(R.id.edt_code);
        edt_password = (EditText) getView().findViewById(R.id.edt_password);
        rb_personal = (RadioButton) getView().findViewById(R.id.rb_personal);
        rb_company = (RadioButton) getView().findViewById(R.id.rb_company);
        tv_agreement = (TextView) getView().findViewById(R.id.tv_agreement);
        ctv_agreement = (CheckedTextView) getView().findViewById(R.id.ctv_agreement);
        tv_commit.setOnClickListener(this);
        tv_sendCode.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        ctv_agreement.setOnClickListener(this);
        rb_personal.setOnClickListener(this);
        rb_company.setOnClickListener(this);
        edt_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the field reaches 11 characters, the keyboard is closed for the user.
                if (edt_account.getText().toString().length() == 11) {
                    SoftKeyboardTool.closeKeyboard(edt_account);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // StatService page tracking is paired: onResume here, onPause below.
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Send-code branch. The number typed now is kept in account, and later checks compare
        // against it. Only length below 11 is rejected, so longer input goes on to the verify
        // request.
        if (v == tv_sendCode) {
            account = edt_account.getText().toString();
            if (account.length() < 11) {
                ToastTool.showToast(getActivity(), "手机号不合法");
            } else {
                String url = "https://api.register-app.example/user/register_verify?dev=Android";
                RequestParams params = new RequestParams();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", account);
                    params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (java.nio.charset.UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                            // Anything past this point needs DealWithCode to return true for the
                            // response code. A false verify flag means the number is already
                            // taken, so no code is sent.
                            if (ResponseCodeUtil.DealWithCode(getActivity(), jsonObject.getInt("code"))) {
                                if (jsonObject.getBoolean("verify")) {
                                    sendCode();
                                } else {
                                    ToastTool.showToast(getActivity(), "手机号已注册");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (v == tv_commit) {
            if (!isSendCode) {
                ToastTool.showToast(getActivity(), "请获取短信验证码");
            } else {
                String curAccount = edt_account.getText().toString();
                // If the number was edited after the code was sent (for example 13800000000
                // changed to 13800000001), the earlier code no longer counts.
                if (!curAccount.equals(account)) {
                    ToastTool.showToast(getActivity(), "请重新申请验证码");
                } else if (!ctv_agreement.isChecked()) {
                    ToastTool.showToast(getActivity(), "需同意用户协议");
                } else {
                    password = edt_password.getText().toString();
                    if (TextUtils.isEmpty(account)) {
                        ToastTool.showToast(getActivity(), "请输入手机号");
                    } else if (TextUtils.isEmpty(password)) {
                        ToastTool.showToast(getActivity(), "请输入密码");
                    } else if (!StringTools.isMatchPassword(password)) {
                        ToastTool.showToast(getActivity(), "请输入6-12位不含特殊字符的密码");
                    } else {
                        // From here on, password holds MD5Tool.MD5's result instead of the typed
                        // text. That result goes into the request body and later to LogTool.login.
                        password = MD5Tool.MD5(password);
                        String mCode = edt_code.getText().toString();
                        // The second half of this test reduces to a length check. Any non-empty
                        // code that is not 4 characters long is rejected.
                        if (TextUtils.isEmpty(mCode) || (!TextUtils.isEmpty(mCode) && mCode.length() != 4)) {
                            ToastTool.showToast(getActivity(), "请正确填写验证码");
                        } else if (!rb_personal.isChecked() && !rb_company.isChecked()) {
                            ToastTool.showToast(getActivity(), "请选择用户类型");
                        } else {
                            String url = "https://api.register-app.example/user/register?dev=Android";
                            RequestParams params = new RequestParams();
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("name", account);
                                jsonObject.put("pwd", password);
                                // Only reached when one radio button is checked, so "Company" here
                                // means rb_company was chosen.
                                jsonObject.put("type", rb_personal.isChecked() ? "User" : "Company");
                                // The code is sent as a number, not a string, so it must parse as
                                // an integer.
                                jsonObject.put("code", Integer.parseInt(mCode));
                                params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (java.nio.charset.UnsupportedCharsetException e) {
                                e.printStackTrace();
                            }
                            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                                @Override
                                public void onFailure(HttpException error, String msg) {

                                }

                                @Override
                                public void onSuccess(ResponseInfo<Object> responseInfo) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                                        if (ResponseCodeUtil.DealWithCode(getActivity(), jsonObject.getInt("code"))) {
                                            ToastTool.showToast(getActivity(), "注册成功");
                                            // Once registration succeeds, the stored account and
                                            // hashed password go to LogTool.login.
                                            LogTool.login(getActivity(), account, password, true);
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
        } else if (v == tv_agreement) {
            // Shows the agreement in a WebView inside a dialog; the back image closes it.
            final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
            dialog.setContentView(R.layout.dialog_agreement);
            ImageView back = (ImageView) dialog.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            WebView webView = (WebView) dialog.findViewById(R.id.webView);
            webView.loadUrl("http://app.register-app.example/setting/agreement");
            dialog.show();
            // Window attributes are changed after show(), using the display's pixel size, so the
            // dialog covers the full screen.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
            dialog.getWindow().setAttributes(lp);
        } else if (v == ctv_agreement) {
            // CheckedTextView does not toggle by itself on click, so the checked state is flipped
            // here. The commit branch reads this state.
            if (ctv_agreement.isChecked())
                ctv_agreement.setChecked(false);
            else
                ctv_agreement.setChecked(true);
        } else if (v == rb_personal || v == rb_company) {
            // Picking either user type hides the view with id line.
            getView().findViewById(R.id.line).setVisibility(View.GONE);
        }
    }

    /**
     * 发送手机验证码
     */
    private void sendCode() {
        // Disabled at once, so repeat taps cannot start a second request while this one is in
        // flight. Every failure path below turns it back on. On success it stays off until the
        // countdown reaches 0.
        tv_sendCode.setClickable(false);
        String url = "https://api.register-app.example/user/register_code_request?dev=Android";
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            // This body uses the key phone, while the verify and register bodies use name for the
            // same number.
            jsonObject.put("phone", account);
            params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // If the request fails, the button is turned back on so the user can try again; no
                // countdown is started.
                tv_sendCode.setClickable(true);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    if (ResponseCodeUtil.DealWithCode(getActivity(), jsonObject.getInt("code"))) {
                        ToastTool.showToast(getActivity(), "验证码已发送");
                        // After this, commit accepts the form. Nothing in this fragment clears the
                        // flag, so later commits still pass this check.
                        isSendCode = true;
                        if (timer != null) timer.cancel(); // a second tap's code restarts the one countdown
                        timer = new Timer();
                        // Delay 0 and period 1000 ms. The first tick posts the full restTime at
                        // once, then one less each second.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(restTime--);
                            }
                        }, 0, 1000);
                    } else {
                        // When DealWithCode rejects the response, no countdown starts. The button
                        // is re-enabled right away.
                        tv_sendCode.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable response is treated as a failure, and the button is
                    // re-enabled.
                    tv_sendCode.setClickable(true);
                }
            }
        });
    }
}
