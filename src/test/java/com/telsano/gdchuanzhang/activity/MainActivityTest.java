/*
 * Robolectric tests log in through TestSupport and exercise MainActivity against the test backend.
 * The static helpers find a showing dialog by a view id and an optional text prefix, wait for one,
 * and idle for a span of wall-clock time. Before and after each test, the backend's update record
 * is set back to version 1, so only the test that raises it sees the update prompt. The tests
 * cover the tabs per account type and the profile gate, double back to leave, what session start
 * loads, the IM token error, the promo dialog, and the download and install of a newer version.
 */
package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.entity.ResponseUserInfo;
import com.telsano.gdchuanzhang.tools.RongIMUtils;
import com.telsano.gdchuanzhang.view.LoadDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import io.rong.imkit.RongContext;

import java.text.SimpleDateFormat;

/** The main screen: tabs and the profile gate, back to leave, session start, promo, update prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        TestSupport.startBackend();
        resetUpdate();
    }

    @After
    public void resetUpdate() {
        // Runs both from @Before and as @After; anOlderOrEqualVersionIsNotOffered shows that
        // versionCode 1 is not offered, so every other test logs in without an update prompt.
        TestSupport.backendGet("/_test/update?versionCode=1&description=&date=0");
    }

    /** The showing dialog that has the view, with text starting with the prefix if one is given. */
    public static Dialog showing(int id, String prefix) {
        // getShownDialogs also keeps dismissed dialogs, hence the isShowing check; the first match
        // is returned, a null prefix matches any text, and a non-null prefix needs the view to be
        // a TextView.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null && (prefix == null || text(d.findViewById(id)).startsWith(prefix))) return d;
        return null;
    }

    public static Dialog await(int id, String prefix) {
        // idleUntil returns nothing, so the dialog is looked up again once the wait ends.
        TestSupport.idleUntil(() -> showing(id, prefix) != null);
        return showing(id, prefix);
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static void idleFor(long ms) {
        // Measured on the wall clock rather than Robolectric's scheduler, so delays in the app
        // that are timed with real time can pass.
        long end = System.currentTimeMillis() + ms;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void tabsFollowTheAccountTypeAndHomeAndMessagesAskForTheProfileFirst() {
        // Each pass logs in a new account: "User" shows the company tab and labels discovery "发现",
        // while "Company" hides it and shows "人才库".
        for (String type : new String[]{"User", "Company"}) {
            boolean user = type.equals("User");
            MainActivity main = TestSupport.login(TestSupport.newAccount(type)).get();
            // The promo dialog (found by R.id.img) opens after login and is dismissed before the
            // tabs are tried.
            await(R.id.img, null).dismiss();
            assertEquals(user ? View.VISIBLE : View.GONE, main.findViewById(R.id.ctv_main_company).getVisibility());
            assertEquals(user ? "发现" : "人才库", text(main.findViewById(R.id.ctv_main_discovery)));
            for (int tab : new int[]{R.id.ctv_main_home, R.id.ctv_main_news}) {
                main.findViewById(tab).performClick();
                // A new account has no profile, so home and news each show the "not set" dialog;
                // confirming it starts the settings screen that matches the account type and
                // leaves the tab unchecked.
                await(R.id.tv_content, "你还未设置信息").findViewById(R.id.tv_confirm).performClick();
                assertFalse(((CheckedTextView) main.findViewById(tab)).isChecked());
                assertEquals((user ? SetPersonalActivity.class : SetCompanyActivity.class).getName(),
                        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
            // The settings tab has no gate and becomes checked right away.
            main.findViewById(R.id.ctv_main_set).performClick();
            assertTrue(((CheckedTextView) main.findViewById(R.id.ctv_main_set)).isChecked());
        }
    }

    @Test
    public void backTwiceWithinASecondLeaves() {
        MainActivity main = TestSupport.login(TestSupport.newAccount("User")).get();
        // The first back press only shows the toast; after 1.1 s the one-second window has passed,
        // so the next press counts as a first press again and only the third, straight after it,
        // finishes.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        idleFor(1100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sessionStartLoadsTheProfileConnectsTheImAndLoadsTheTimeline() {
        for (String type : new String[]{"User", "Company"}) {
            String phone = TestSupport.newAccount(type);
            // One experience entry is posted before login so the timeline loaded at session start
            // has exactly one entry to check; timebase is cleared so the wait below sees a fresh
            // load.
            TestSupport.backendPost("experience/add?dev=Android&token=" + TestSupport.token(phone), "{\"content\":\"入职\"}");
            CacheData.timebase = null;
            TestSupport.login(phone);
            int id = Pages.idOf(phone);
            // The profile lands in userInfo for "User" and in companyInfo for "Company", in both
            // cases with the backend id of the account.
            assertEquals(id, type.equals("User") ? CacheData.userInfo.getUserId() : CacheData.companyInfo.getUserId());
            // once connected, the IM asks the app for the names it lacks
            TestSupport.idleUntil(() -> RongContext.getInstance().getUserInfoFromCache("" + id) != null && CacheData.timebase != null);
            assertEquals("入职", CacheData.timebase.get(0).getContent());
        }
    }

    @Test
    public void anImTokenReplyWithoutCode200IsANetworkError() {
        CacheData.userType = "User";
        CacheData.userInfo = new ResponseUserInfo().new UserInfo(); // id 0: no such account
        LogInActivity screen = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // connectRong is called directly, with a login screen as the context and a LoadDialog, so
        // the token reply is tested without a full login.
        RongIMUtils.connectRong(screen, new LoadDialog(screen, R.style.dialog));
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        // With no connection, no IM user info is cached for id "1".
        assertNull(RongContext.getInstance().getUserInfoFromCache("1"));
    }

    @Test
    public void thePromoShowsTheLogoOpensItsUrlInABrowserAndCloses() {
        MainActivity main = TestSupport.login(TestSupport.newAccount("User")).get();
        Dialog promo = await(R.id.img, null);
        ImageView img = promo.findViewById(R.id.img);
        // The promo image loads asynchronously, so the click waits until a drawable is set.
        TestSupport.idleUntil(() -> img.getDrawable() != null);
        img.performClick();
        // Clicking the image opens the promo URL with ACTION_VIEW and also closes the dialog.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.jobcircle.example/setting/active", browser.getDataString());
        assertFalse(promo.isShowing());

        main = TestSupport.login(TestSupport.newAccount("Company")).get();
        promo = await(R.id.img, null);
        // Cancel closes the promo without starting anything.
        promo.findViewById(R.id.cancel).performClick();
        assertFalse(promo.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() {
        // The date is in seconds; it is multiplied by 1000 before being formatted for the expected
        // text, whose hh gives a 12-hour clock.
        long date = 1767225600L;
        // The description is percent-encoded UTF-8 in the query, and the prompt shows it decoded
        // on the line after the title.
        TestSupport.backendGet("/_test/update?versionCode=2&description=%E4%BF%AE%E5%A4%8D&date=" + date);
        TestSupport.login(TestSupport.newAccount("Company"));
        Dialog prompt = await(R.id.tv_content, "检查到新版本1.0");
        assertEquals("检查到新版本1.0\n修复\n" + new SimpleDateFormat("yyyy.MM.dd  hh:mm").format(date * 1000),
                text(prompt.findViewById(R.id.tv_content)));
        prompt.findViewById(R.id.tv_confirm).performClick();
        assertFalse(prompt.isShowing());
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        // Finds the id of the only enqueued request by trying ids upward from 0, giving up at 100.
        long id = -1;
        while (dm.getRequest(++id) == null && id < 100) ;
        assertEquals("https://cdn.appvendor.example/appvendor.apk?attname=", shadowOf(dm.getRequest(id)).getUri().toString());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // A completion for the unrelated id id + 1 is sent first; only the one for the enqueued id
        // may start the installer.
        for (long done : new long[]{id + 1, id})
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, done));
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity()); // the other download opened nothing
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded APK file by its name.
        assertTrue(install.getDataString().endsWith("/poegur.apk"));
    }

    @Test
    public void anOlderOrEqualVersionIsNotOffered() {
        // Versions 0 and 1 are each tried with a fresh login; neither may bring up the prompt.
        for (int version : new int[]{0, 1}) {
            TestSupport.backendGet("/_test/update?versionCode=" + version);
            TestSupport.login(TestSupport.newAccount("User"));
            // The promo is awaited as a sign that startup has run, and 500 ms more are given to
            // any update prompt before checking that none is showing.
            await(R.id.img, null);
            idleFor(500);
            assertNull(showing(R.id.tv_content, "检查到新版本"));
        }
    }
}
