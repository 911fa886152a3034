/*
 * Robolectric tests drive the login screen against a test backend that is started before each
 * test, typing into the account and password fields and clicking commit. The first test walks
 * through the empty-field toasts and then a successful login that opens MainActivity, checking
 * what was written to the "user" preferences, to Constants and to CacheData. The second test
 * checks that a wrong password starts nothing and saves no password. The third switches to the
 * register page, recreates the screen, and counts the visible pages in the container.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.AccountSteps.clickForToast;
import static com.telsano.gdchuanzhang.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.telsano.gdchuanzhang.AccountSteps;
import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.tools.MD5Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The log-in job: phone and password on the login screen, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {
    /**
     * The "user" preferences file that a successful login fills with the account, the MD5 of the
     * password and the token; each test reads it back to see what was persisted.
     */
    private final SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    private LogInActivity login;
    private View page;

    @Before
    public void start() {
        TestSupport.startBackend();
        AccountSteps.storeDictionaries();
        // setup() takes the activity through create, start and resume, so its views exist before
        // any typing; the decor view is what AccountSteps.type searches for field ids.
        login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        page = login.getWindow().getDecorView();
    }

    @Test
    public void logsInWithPhoneAndPasswordAndOpensTheMainScreen() {
        // With both fields empty the phone toast comes first, and the password toast only appears
        // once a phone is typed, so the phone is validated before the password.
        assertEquals("请输入手机号", clickForToast(login.findViewById(R.id.tv_commit)));
        String phone = TestSupport.newAccount("Company");
        type(page, R.id.edt_account, phone);
        assertEquals("请输入密码", clickForToast(login.findViewById(R.id.tv_commit)));
        type(page, R.id.edt_password, " " + TestSupport.PASSWORD + " ");
        CacheData.userType = "User";
        login.findViewById(R.id.tv_commit).performClick();
        // The next screen starts only after the backend answers, so the test idles until an
        // activity start is queued.
        TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        TestSupport.follow(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(phone, user.getString("account", ""));
        assertEquals(MD5Tool.MD5(TestSupport.PASSWORD), user.getString("password", ""));
        assertEquals(Constants.token, user.getString("token", ""));
        // The profile URL is rebuilt with the new token appended at its end.
        assertTrue(Constants.url_user_myinfo.endsWith("token=" + Constants.token));
        assertEquals("Company", CacheData.userType);
        assertTrue(AccountSteps.storedUser(phone).get("loggedIn").getAsBoolean());
    }

    @Test
    public void aWrongPasswordShowsTheToastAndStaysOnTheLoginScreen() {
        type(page, R.id.edt_account, TestSupport.newAccount("User"));
        type(page, R.id.edt_password, "wrong1");
        // "wrong1" differs from the account's password, so the backend refuses the login.
        assertEquals("用户名密码错误", clickForToast(login.findViewById(R.id.tv_commit)));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        // The "" default means no password was saved by the failed attempt.
        assertEquals("", user.getString("password", ""));
    }

    @Test
    public void aRecreatedLoginScreenShowsOnlyTheLoginPage() {
        // A separate controller is used here because only an ActivityController can recreate the
        // activity.
        ActivityController<LogInActivity> screen = Robolectric.buildActivity(LogInActivity.class).setup();
        // Clicking register switches the container to another page; after recreate, exactly one
        // child of the container may be visible and the register link must be showing again.
        screen.get().findViewById(R.id.tv_register).performClick();
        screen.recreate();
        ViewGroup container = screen.get().findViewById(R.id.container);
        int shown = 0;
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        assertEquals(1, shown);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.tv_register).getVisibility());
    }
}
