/*
 * Opens the find-password page of LogInActivity against the test backend and drives its two
 * buttons. Send asks for an SMS code for the typed phone; commit sends the phone, the code and the
 * new password. On success the screen moves on to MainActivity and the stored hash changes. The
 * failure cases check the toasts, that the stored password is unchanged and that no screen starts.
 * @Before stores the dictionaries before building the activity.
 */
package com.telsano.gdchuanzhang.fragment;

import static com.telsano.gdchuanzhang.AccountSteps.clickForToast;
import static com.telsano.gdchuanzhang.AccountSteps.sms;
import static com.telsano.gdchuanzhang.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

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

/** The reset-password job: the third page of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdFragmentTest {
    private LogInActivity login;
    private View page, send, commit;

    @Before
    public void openFindPwdPage() {
        TestSupport.startBackend();
        AccountSteps.storeDictionaries();
        login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // openPage clicks the tv_findPwd tab and returns the view of the FindPwdFragment that
        // appears.
        page = AccountSteps.openPage(login, R.id.tv_findPwd, FindPwdFragment.class);
        send = page.findViewById(R.id.tv_sendCode);
        commit = page.findViewById(R.id.tv_commit);
    }

    @Test
    public void resetsThePasswordWithTheSmsCodeAndLogsInWithTheNewOne() {
        String phone = TestSupport.newAccount("User");
        type(page, R.id.edt_account, phone);
        assertEquals("验证码已发送", clickForToast(send));
        // sms reads the code the backend recorded for that phone.
        type(page, R.id.edt_code, sms(phone));
        type(page, R.id.edt_password, "newpass1");
        assertEquals("修改成功", clickForToast(commit));
        // After a successful reset the screen logs in by itself and opens MainActivity.
        TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        TestSupport.follow(login, MainActivity.class);
        // The backend keeps the MD5 of the password, so the new password must hash to the stored
        // value.
        assertEquals(MD5Tool.MD5("newpass1"), AccountSteps.storedUser(phone).get("pwd").getAsString());
    }

    @Test
    public void anUnknownPhoneGetsNoCodeAndABadCodeChangesNothing() {
        String unknown = TestSupport.freshPhone();
        type(page, R.id.edt_account, unknown);
        assertEquals("手机号不存在", clickForToast(send));
        // No code is recorded for a phone the backend does not know.
        assertNull(sms(unknown));
        // Committing before any code has been sent is refused with a toast asking for a code.
        assertEquals("请获取短信验证码", clickForToast(commit));

        String phone = TestSupport.newAccount("Company");
        type(page, R.id.edt_account, phone);
        assertEquals("验证码已发送", clickForToast(send));
        type(page, R.id.edt_password, "newpass1");
        // wrongSms gives a code other than the one sent, so the commit fails and the old password
        // hash stays.
        type(page, R.id.edt_code, AccountSteps.wrongSms(phone));
        assertEquals("请重新发送验证码", clickForToast(commit));
        assertEquals(MD5Tool.MD5(TestSupport.PASSWORD), AccountSteps.storedUser(phone).get("pwd").getAsString());
        // No next screen may start after a failed reset.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
