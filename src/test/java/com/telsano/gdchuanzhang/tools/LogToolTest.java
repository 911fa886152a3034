package com.telsano.gdchuanzhang.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.activity.LogInActivity;
import com.telsano.gdchuanzhang.activity.MainActivity;
import com.telsano.gdchuanzhang.activity.SetMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The session job: the saved token, the expired-token dialog and logout. */
@RunWith(RobolectricTestRunner.class)
public class LogToolTest {
    private final SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);

    /** The server forgets the token; the reopened main screen gets 40001; clicks the token dialog's button. */
    private MainActivity expireReopenAndClick(int button) {
        TestSupport.backendPost("user/logout?dev=Android&token=" + Constants.token, "");
        ShadowDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog[] dialog = new Dialog[1];
        TestSupport.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView content = d.findViewById(R.id.tv_content);
                if (content != null && content.getText().toString().equals("身份认证过期，是否自动重新登录？")) dialog[0] = d;
            }
            return dialog[0] != null;
        });
        dialog[0].findViewById(button).performClick();
        return main;
    }

    @Test
    public void anExpiredTokenOffersToLogInAgainOrToLogOut() {
        TestSupport.startBackend();
        String phone = TestSupport.newAccount("User");
        MainActivity first = TestSupport.login(phone).get();
        String token = Constants.token;
        MainActivity reopened = expireReopenAndClick(R.id.tv_confirm);
        assertTrue(first.isFinishing() && reopened.isFinishing());
        LogInActivity login = TestSupport.follow(reopened, LogInActivity.class).get();
        TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        TestSupport.follow(login, MainActivity.class);
        assertFalse(token.equals(Constants.token));
        assertEquals(Constants.token, user.getString("token", ""));

        token = Constants.token;
        reopened = expireReopenAndClick(R.id.tv_cancel);
        assertEquals("", user.getString("password", "") + user.getString("token", ""));
        assertFalse(Constants.url_user_myinfo.contains(token));
        LogInActivity manual = TestSupport.follow(reopened, LogInActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(phone, ((TextView) manual.findViewById(R.id.edt_account)).getText().toString());
        assertNull(shadowOf(manual).peekNextStartedActivity());
    }

    @Test
    public void theSavedTokenIsRestoredAndLogoutFromSettingsForgetsItAndClosesEveryScreen() {
        TestSupport.startBackend();
        TestSupport.login(TestSupport.newAccount("User"));
        String token = Constants.token;
        Constants.setToken("");
        CacheData.userInfo = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(token, Constants.token);
        TestSupport.idleUntil(() -> CacheData.userInfo != null);

        main.findViewById(R.id.ctv_main_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_more).performClick();
        SetMoreActivity more = TestSupport.follow(main, SetMoreActivity.class).get();
        more.findViewById(R.id.tv_logout).performClick();
        TestSupport.follow(more, LogInActivity.class);
        assertTrue(main.isFinishing() && more.isFinishing());
        assertEquals("", user.getString("password", ""));
        assertFalse(Constants.url_user_myinfo.contains(token));
        Robolectric.buildActivity(SetMoreActivity.class).setup();
        assertEquals("", Constants.token);
    }
}
