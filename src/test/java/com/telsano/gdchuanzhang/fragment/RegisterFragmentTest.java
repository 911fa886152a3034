package com.telsano.gdchuanzhang.fragment;

import static com.telsano.gdchuanzhang.AccountSteps.clickForToast;
import static com.telsano.gdchuanzhang.AccountSteps.sms;
import static com.telsano.gdchuanzhang.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telsano.gdchuanzhang.AccountSteps;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.activity.LogInActivity;
import com.telsano.gdchuanzhang.activity.MainActivity;
import com.telsano.gdchuanzhang.tools.MD5Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The register job: the second page of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {
    private LogInActivity login;
    private View page, send, commit;

    @Before
    public void openRegisterPage() {
        TestSupport.startBackend();
        AccountSteps.storeDictionaries();
        login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        page = AccountSteps.openPage(login, R.id.tv_register, RegisterFragment.class);
        send = page.findViewById(R.id.tv_sendCode);
        commit = page.findViewById(R.id.tv_commit);
    }

    @Test
    public void registersAPersonWithTheSmsCodeAndLogsIn() {
        String phone = TestSupport.freshPhone();
        type(page, R.id.edt_account, phone);
        assertEquals("验证码已发送", clickForToast(send));
        TestSupport.idleUntil(() -> ((TextView) send).getText().toString().matches("\\d+秒"));
        assertFalse(send.isClickable());

        page.findViewById(R.id.tv_agreement).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertEquals("http://app.register-app.example/setting/agreement",
                shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
        agreement.findViewById(R.id.back).performClick();
        assertFalse(agreement.isShowing());

        type(page, R.id.edt_code, sms(phone));
        type(page, R.id.edt_password, "pass12");
        page.findViewById(R.id.rb_personal).performClick();
        assertEquals("注册成功", clickForToast(commit));
        TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        TestSupport.follow(login, MainActivity.class);
        JsonObject stored = AccountSteps.storedUser(phone);
        assertEquals("User", stored.get("type").getAsString());
        assertEquals(MD5Tool.MD5("pass12"), stored.get("pwd").getAsString());
        assertEquals(0, stored.getAsJsonObject("profile").get("ModifyTime").getAsInt());
        assertTrue(stored.get("loggedIn").getAsBoolean());
    }

    @Test
    public void aRegisteredPhoneGetsNoCodeAndABadCodeOrNoAgreementRegistersNothing() {
        type(page, R.id.edt_account, "1390000");
        assertEquals("手机号不合法", clickForToast(send));
        assertEquals("请获取短信验证码", clickForToast(commit));
        String taken = TestSupport.newAccount("User"), codeBefore = sms(taken);
        type(page, R.id.edt_account, taken);
        assertEquals("手机号已注册", clickForToast(send));
        assertEquals(codeBefore, sms(taken));

        String phone = TestSupport.freshPhone();
        type(page, R.id.edt_account, phone);
        assertEquals("验证码已发送", clickForToast(send));
        type(page, R.id.edt_password, "pass12");
        type(page, R.id.edt_code, AccountSteps.wrongSms(phone));
        page.findViewById(R.id.rb_company).performClick();
        page.findViewById(R.id.ctv_agreement).performClick();
        assertEquals("需同意用户协议", clickForToast(commit));
        page.findViewById(R.id.ctv_agreement).performClick();
        assertEquals("请重新发送验证码", clickForToast(commit));
        assertNull(AccountSteps.storedUser(phone));
        assertNull(shadowOf(login).peekNextStartedActivity());
        type(page, R.id.edt_code, sms(phone));
        assertEquals("注册成功", clickForToast(commit));
        assertEquals("Company", AccountSteps.storedUser(phone).get("type").getAsString());
    }

    @Test
    public void anAccountNamedInChineseRegistersAndLogsIn() {
        String name = "求职者" + TestSupport.freshPhone().substring(3);
        type(page, R.id.edt_account, name);
        assertEquals("验证码已发送", clickForToast(send));
        type(page, R.id.edt_code, sms(URLEncoder.encode(name, StandardCharsets.UTF_8)));
        type(page, R.id.edt_password, "pass12");
        page.findViewById(R.id.rb_personal).performClick();
        assertEquals("注册成功", clickForToast(commit));
        TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        TestSupport.follow(login, MainActivity.class);
        assertTrue(AccountSteps.storedUser(name).get("loggedIn").getAsBoolean());
    }

    @Test
    public void twoQuickTapsOnSendCodeRunOneCountdown() {
        type(page, R.id.edt_account, TestSupport.freshPhone());
        send.performClick();
        send.performClick();
        TestSupport.idleUntil(() -> ((TextView) send).getText().toString().matches("\\d+秒"));
        long end = System.currentTimeMillis() + 3000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        int left = Integer.parseInt(((TextView) send).getText().toString().replace("秒", ""));
        assertTrue("countdown at " + left, left >= 56);
    }
}
