/*
 * Resets a forgotten password by phone number in three server round trips. Tapping the send button
 * checks the typed number's length and asks the server whether the number is registered. Only for
 * a registered number does it call sendCode to request an SMS code. A successful request sets
 * isSendCode and starts a Timer that feeds seconds to the handler, which shows a countdown on the
 * button. Tapping commit checks that a code was requested for the same number that is still typed,
 * validates and MD5-hashes the new password, and posts the number, hash and code; on success it
 * signs in through LogTool with that hash.
 */
package com.telsano.gdchuanzhang.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class FindPwdFragment extends Fragment implements View.OnClickListener {

    private TextView tv_commit, tv_sendCode;
    private EditText edt_account, edt_code, edt_password;
    private HttpUtils httpUtils;
    /**
     * account holds the number as it was when the send button was last tapped; password holds the
     * new password after hashing. Commit compares the typed number against account, so a code is
     * only used with the number it was requested for.
     */
    private String account, password;
    /**
     * Set only after the server accepts a code request and never cleared in this class, so once
     * true, commit stays unlocked for this fragment instance.
     */
    private boolean isSendCode;
    private Timer timer;
    /**
     * Countdown length in seconds; restTime counts down from it and is put back to it when the
     * handler reaches zero.
     */
    private final int TIME_SPACING = 60;
    private int restTime = TIME_SPACING;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_findpwd, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init calls getView(), which only works after onCreateView has returned; httpUtils is
        // created here, before any click can arrive.
        init();
        httpUtils = new HttpUtils();
    }

    private void init() {
        tv_commit = (TextView) getView().findViewById(R.id.tv_commit);
        tv_sendCode = (TextView) getView().findViewById(R.id.tv_sendCode);
        edt_account = (EditText) getView().findViewById(R.id.edt_account);
        edt_code = (EditText) getView().findViewById(R.id.edt_code);
        edt_password = (EditText) getView().findViewById(R.id.edt_password);

        tv_commit.setOnClickListener(this);
        tv_sendCode.setOnClickListener(this);
        edt_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s. The keyboard closes only at exactly 11
                // characters: typing the 11th digit hides it, while a 12th character does not.
                if (edt_account.getText().toString().length() == 11) {
                    SoftKeyboardTool.closeKeyboard(edt_account);
                }
            }
        });
    }

    @Override
    public void onResume() {
        StatService.onResume(FindPwdFragment.this);
        super.onResume();
    }

    @Override
    public void onPause() {
        StatService.onPause(FindPwdFragment.this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v == tv_sendCode) {
            account = edt_account.getText().toString();
            // Only a lower bound is checked, so a 10-digit entry is rejected but 12 or more
            // characters go on to the server.
            if (account.length() < 11) {
                ToastTool.showToast(getActivity(), "手机号不合法");
                return;
            }
            // This first request only asks whether the number exists; the code itself is requested
            // in sendCode.
            String url = "https://api.server.example/user/register_verify?dev=Android";
            RequestParams params = new RequestParams();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", account);
                // The body is a JSON object with the number under the key name, sent as a UTF-8
                // string entity.
                params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The failure callback is empty, so on a failed request nothing is shown and the
            // button stays clickable.
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<Object>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<Object> arg0) {
                            try {
                                JSONObject jsonObject = new JSONObject(arg0.result.toString());
                                // DealWithCode decides from the response code whether to go on;
                                // the verify field is read only when it returns true.
                                if (ResponseCodeUtil.DealWithCode(getActivity(), jsonObject.getInt("code"))) {
                                    // "verify" is true when the number is not registered yet
                                    if (jsonObject.getBoolean("verify"))
                                        ToastTool.showToast(getActivity(), "手机号不存在");
                                    else
                                        sendCode();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } else if (v == tv_commit) {
            // Checks run in order: code requested, same number, non-empty fields, password
            // pattern, then code length. The first failure shows a toast and stops.
            if (!isSendCode) {
                ToastTool.showToast(getActivity(), "请获取短信验证码");
                return;
            }
            String curAccount = edt_account.getText().toString();
            // If the number was edited after the code was requested, for example one digit
            // changed, the stored account no longer matches and a new code must be requested.
            if (!curAccount.equals(account)) {
                ToastTool.showToast(getActivity(), "请重新申请验证码");
                return;
            }
            password = edt_password.getText().toString();
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                ToastTool.showToast(getActivity(), "手机号或密码不能为空");
                return;
            } else {
                if (!StringTools.isMatchPassword(password)) {
                    ToastTool.showToast(getActivity(), "请输入6-18位数字、字母组成的密码");
                    return;
                }
                // Only the MD5 hash is sent, and the same hash is later passed to LogTool.login.
                password = MD5Tool.MD5(password);

            }
            String mCode = edt_code.getText().toString();
            // The code must be exactly four characters. Integer.parseInt below turns it into a
            // JSON number, so a code such as 0123 is sent as 123.
            if (TextUtils.isEmpty(mCode) || mCode.length() != 4) {
                ToastTool.showToast(getActivity(), "请正确填写验证码");
                return;
            }
            String url = "https://api.server.example/user/pwdchange?dev=Android";
            RequestParams params = new RequestParams();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", account);
                jsonObject.put("pwd", password);
                jsonObject.put("code", Integer.parseInt(mCode));
                params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (java.nio.charset.UnsupportedCharsetException e1) {
                e1.printStackTrace();
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<Object>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<Object> arg0) {
                            try {
                                JSONObject jsonObject = new JSONObject(arg0.result.toString());
                                if (ResponseCodeUtil.DealWithCode(getActivity(), jsonObject.getInt("code"))) {
                                    ToastTool.showToast(getActivity(), "修改成功");
                                    // Signs in with the new credentials right away, passing the
                                    // already hashed password.
                                    LogTool.login(getActivity(), account, password, false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    /**
     * Disables the button before the request so repeated taps cannot start more requests. Every
     * path that does not start the countdown (failure, a rejected response code, unparsable JSON)
     * makes it clickable again.
     */
    private void sendCode() {
        tv_sendCode.setClickable(false);
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            // This endpoint takes the number under the key phone, whereas the existence check used
            // name.
            jsonObject.put("phone", account);
            params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.server.example/user/pwdchange_code_request?dev=Android",
                params, new RequestCallBack<Object>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        tv_sendCode.setClickable(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> arg0) {
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result.toString());
                            if (ResponseCodeUtil.DealWithCode(getActivity(), jsonObject.getInt("code"))) {
                                ToastTool.showToast(getActivity(), "验证码已发送");
                                isSendCode = true;
                                if (timer != null) timer.cancel(); // a second tap's code restarts the one countdown
                                timer = new Timer();
                                // Fires at once and then every 1000 ms on the Timer's own thread.
                                // Each tick posts the current restTime as the message's what and
                                // then decrements it, so the handler receives 60, 59, … 0 across
                                // 60 seconds. The handler, built when the fragment object is
                                // constructed, updates the button on its looper's thread rather
                                // than the timer thread.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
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

    // Shows the remaining seconds on the send button and resets it when the countdown ends
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Each tick keeps the button disabled and shows the remaining seconds followed by a
            // unit suffix.
            tv_sendCode.setText(msg.what + "秒");
            tv_sendCode.setClickable(false);
            // At zero the label and clickability are restored, restTime goes back to 60 for the
            // next request, and the timer is stopped.
            if (msg.what == 0) {
                tv_sendCode.setText("发送验证码");
                tv_sendCode.setClickable(true);
                restTime = TIME_SPACING;
                timer.cancel();
            }
            return false;
        }
    });
}
