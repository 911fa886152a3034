/*
 * Drives WelcomeActivity through its start paths against the local test backend. A first run
 * stores the three dictionary replies and opens GuideActivity, whose last page leads on. A later
 * run waits out a splash delay before opening LogInActivity. With no network, or when a dictionary
 * request fails, a cannot-connect dialog appears, and its confirm button finishes the splash. A
 * saved account logs straight in to MainActivity, while a wrong saved password logs out. Each case
 * builds a fresh activity and runs the main looper until a next screen is started.
 */
package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.tools.MD5Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;

/** The start job: the splash loads the dictionaries, then opens the guide on a first run, the login screen after. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    @Test
    public void firstRunLoadsDictionariesAndOpensTheGuideWhoseLastPageOpensLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The dictionary requests finish asynchronously, so the preferences are checked only once
        // a next screen has started.
        TestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        for (String key : new String[]{"responseTag", "responseIndustry", "responseArea"}) {
            // Each dictionary reply must be stored non-empty; the key doubles as the failure
            // message.
            assertFalse(key, user.getString(key, "").isEmpty());
        }
        GuideActivity guide = TestSupport.follow(welcome, GuideActivity.class).get();
        android.support.v4.view.ViewPager pager = guide.findViewById(com.telsano.gdchuanzhang.R.id.viewPager);
        // Reaching the last guide page is what makes the guide move on.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        TestSupport.follow(guide, LogInActivity.class);
    }

    @Test
    public void laterRunsOpenLoginAfterTheSplash() {
        // Setting this flag to false in the default preferences marks the first run as done, so
        // the splash skips the guide.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("1isFirstRun", false).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Nothing has started after one second, which shows that the splash waits longer than that
        // before opening login.
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
        TestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        TestSupport.follow(welcome, LogInActivity.class);
    }

    @Test
    public void withoutNetworkOrWhenADictionaryFailsTheSplashShowsCannotConnect() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the splash sees no connection. The saved info is put back
        // afterwards so the second half runs online.
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomeActivity offline = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        pressOkOfCannotConnect(offline);
        shadowOf(cm).setActiveNetworkInfo(network);

        // Port 0 lets the system pick a free port.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // a proxy answering 503
        down.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
        down.start();
        ProxySelector proxies = ProxySelector.getDefault();
        // Requests that go through the default proxy selector now get a 503, which fails the
        // dictionary load.
        ProxySelector.setDefault(ProxySelector.of(down.getAddress()));
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // Three more seconds pass to show that no screen starts late and no second dialog is
            // added.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            pressOkOfCannotConnect(welcome);
        } finally {
            ProxySelector.setDefault(proxies);
            down.stop(0);
        }
    }

    /**
     * Checks the dialog text, presses confirm, and expects the splash to finish with RESULT_OK.
     * ShadowDialog.reset clears the recorded dialogs so a later getLatestDialog cannot return this
     * one.
     */
    private static void pressOkOfCannotConnect(WelcomeActivity welcome) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("无法连接到服务器", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(welcome.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        ShadowDialog.reset();
    }

    @Test
    public void aSavedAccountLogsInAgainThroughTheGuideOrTheSplashAndAStalePasswordLogsOut() {
        String phone = TestSupport.newAccount("User");
        SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The password is saved as its MD5 hash, in the same form the test compares against later.
        user.edit().putString("account", phone).putString("password", MD5Tool.MD5(TestSupport.PASSWORD)).commit();
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestSupport.idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        GuideActivity guide = TestSupport.follow(first, GuideActivity.class).get();
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        TestSupport.idleUntil(() -> shadowOf(guide).peekNextStartedActivity() != null);
        // With a saved account, the guide's last page leads to MainActivity instead of login.
        TestSupport.follow(guide, MainActivity.class);

        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestSupport.idleUntil(() -> shadowOf(later).peekNextStartedActivity() != null);
        TestSupport.follow(later, MainActivity.class);
        assertTrue(later.isFinishing());

        // A hash of another password makes the backend reject the automatic login. The splash then
        // shows the error toast, opens login and clears the saved password.
        user.edit().putString("password", MD5Tool.MD5("changed1")).commit();
        WelcomeActivity stale = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestSupport.idleUntil(() -> shadowOf(stale).peekNextStartedActivity() != null);
        assertEquals("用户名密码错误", ShadowToast.getTextOfLatestToast());
        TestSupport.follow(stale, LogInActivity.class);
        assertEquals("", user.getString("password", ""));
    }
}
