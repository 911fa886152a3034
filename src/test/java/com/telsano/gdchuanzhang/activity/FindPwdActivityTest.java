/*
 * Starts the reset-password screen straight from an intent against the test backend. For a new
 * account it sends a code, types the SMS code the backend issued and a new password, then follows
 * the started MainActivity. It checks that the stored password is the MD5 of the new one. A second
 * instance tries a number with no account, expects the "手机号不存在" toast, and its back button leads
 * to LogInActivity.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.AccountSteps.clickForToast;
import static com.telsano.gdchuanzhang.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.telsano.gdchuanzhang.AccountSteps;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.tools.MD5Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FindPwdActivity, the reset-password screen that nothing starts (over https), started by intent. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {
    @Test
    public void resetsThePasswordOverHttpsAndLogsIn() {
        TestSupport.startBackend();
        // The dictionaries are stored first, before any screen is started.
        AccountSteps.storeDictionaries();
        FindPwdActivity screen = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        View page = screen.getWindow().getDecorView();
        String phone = TestSupport.newAccount("User");
        type(page, R.id.edt_account, phone);
        assertEquals("验证码已发送", clickForToast(screen.findViewById(R.id.tv_sendCode)));
        // AccountSteps.sms reads the code the backend issued for this phone, so the check uses the
        // real code and not a fixed value.
        type(page, R.id.edt_code, AccountSteps.sms(phone));
        type(page, R.id.edt_password, "newpass2");
        assertEquals("修改成功", clickForToast(screen.findViewById(R.id.tv_commit)));
        // The start of the next screen comes after the reply, so the test waits for it before
        // following it.
        TestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        TestSupport.follow(screen, MainActivity.class);
        // The stored password is the MD5 of the new one, which shows the reset reached the
        // backend.
        assertEquals(MD5Tool.MD5("newpass2"), AccountSteps.storedUser(phone).get("pwd").getAsString());

        FindPwdActivity again = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        // The first two digits are replaced with "17", so the number belongs to no account and the
        // send is refused with "手机号不存在".
        type(again.getWindow().getDecorView(), R.id.edt_account, "17" + phone.substring(2));
        assertEquals("手机号不存在", clickForToast(again.findViewById(R.id.tv_sendCode)));
        again.findViewById(R.id.back).performClick();
        TestSupport.follow(again, LogInActivity.class);
    }
}
