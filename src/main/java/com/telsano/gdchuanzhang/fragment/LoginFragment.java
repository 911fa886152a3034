/*
 * Signs the user in with a phone number and password. When the hosting activity's intent carries
 * retry set to true, it instead signs in again at once with the account and password saved in the
 * user preferences. Manual sign-in trims both fields, hashes the password with MD5 and hands off
 * to LogTool.login, while the find-password and register links ask LogInActivity to switch
 * fragments.
 */
package com.telsano.gdchuanzhang.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.LogInActivity;
import com.telsano.gdchuanzhang.tools.LogTool;
import com.telsano.gdchuanzhang.tools.MD5Tool;
import com.telsano.gdchuanzhang.tools.SoftKeyboardTool;
import com.telsano.gdchuanzhang.tools.ToastTool;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private EditText edt_account, edt_password;
    private TextView tv_commit, tv_findPwd, tv_register;
    private String account, password;
    private boolean retry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        // retry defaults to false when the extra is absent, and then the saved account is only
        // prefilled.
        retry = getActivity().getIntent().getBooleanExtra("retry", false);
        SharedPreferences preferences = getActivity().getSharedPreferences("user",
                Context.MODE_PRIVATE);
        account = preferences.getString("account", "");
        if (retry) {
            // The stored password is passed as it is, without the MD5 step that login() applies to
            // typed input.
            password = preferences.getString("password", "");
            LogTool.login(getActivity(), account, password, false);
        } else {
            edt_account.setText(account);
        }
    }

    @Override
    public void onResume() {
        StatService.onResume(LoginFragment.this);
        super.onResume();
    }

    @Override
    public void onPause() {
        StatService.onPause(LoginFragment.this);
        super.onPause();
    }

    private void init() {
        edt_account = (EditText) getView().findViewById(R.id.edt_account);
        edt_password = (EditText) getView().findViewById(R.id.edt_password);
        tv_commit = (TextView) getView().findViewById(R.id.tv_commit);
        tv_findPwd = (TextView) getView().findViewById(R.id.tv_findPwd);
        tv_register = (TextView) getView().findViewById(R.id.tv_register);

        tv_commit.setOnClickListener(this);
        tv_findPwd.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        edt_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyboard closes when the field holds exactly 11 characters, the same rule
                // the find-password screen uses.
                if (edt_account.getText().toString().length() == 11) {
                    SoftKeyboardTool.closeKeyboard(edt_account);
                }
            }
        });
        edt_password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers login, so one press does not submit
                // twice; returning false lets the EditText handle the key as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                    login();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tv_commit) {
            login();
        } else if (v == tv_findPwd) {
            ((LogInActivity)getActivity()).switchFragment(2);
        } else if (v == tv_register) {
            ((LogInActivity)getActivity()).switchFragment(1);
        }
    }

    private void login() {
        // Both values are trimmed, so surrounding spaces never reach the account or the hash, and
        // a password made only of spaces counts as empty.
        account = edt_account.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastTool.showToast(getActivity(), "请输入手机号");
        } else {
            password = edt_password.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastTool.showToast(getActivity(), "请输入密码");
            } else {
                password = MD5Tool.MD5(password);
                LogTool.login(getActivity(), account, password, false);
            }
        }
    }
}
