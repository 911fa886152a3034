package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.entity.ResponseUserInfo;
import com.telsano.gdchuanzhang.fragment.MainSetFragment;
import com.telsano.gdchuanzhang.tools.RongIMUtils;
import com.telsano.gdchuanzhang.view.LoadDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongContext;

/** The main screen's jobs: tabs and the profile gate, back to leave, session start, promo and update prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        TestSupport.startBackend();
        TestSupport.backendGet("/_test/update?versionCode=1");
    }

    /** The showing dialog whose view has the id and, for a NormalDialog, whose text starts with the prefix. */
    static Dialog showing(int id, String prefix) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null && (prefix == null
                    || ((TextView) d.findViewById(id)).getText().toString().startsWith(prefix))) return d;
        }
        return null;
    }

    static Dialog await(int id, String prefix) {
        TestSupport.idleUntil(() -> showing(id, prefix) != null);
        return showing(id, prefix);
    }

    static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    static int idOf(String phone) {
        for (JsonElement u : JsonParser.parseString(TestSupport.backendGet("/_test/store")).getAsJsonObject().getAsJsonArray("users"))
            if (u.getAsJsonObject().get("phone").getAsString().equals(phone)) return u.getAsJsonObject().get("Id").getAsInt();
        throw new AssertionError(phone);
    }

    @Test
    public void tabsFollowTheAccountTypeAndHomeAndMessagesAskForTheProfileFirst() {
        for (String type : new String[]{"User", "Company"}) {
            boolean user = type.equals("User");
            MainActivity main = TestSupport.login(TestSupport.newAccount(type)).get();
            await(R.id.img, null).dismiss();
            assertEquals(user ? 0 : 8, main.findViewById(R.id.ctv_main_company).getVisibility());
            assertEquals(user ? "发现" : "人才库", ((TextView) main.findViewById(R.id.ctv_main_discovery)).getText());
            for (int tab : new int[]{R.id.ctv_main_home, R.id.ctv_main_news}) {
                main.findViewById(tab).performClick();
                await(R.id.tv_content, "你还未设置信息").findViewById(R.id.tv_confirm).performClick();
                assertFalse(((CheckedTextView) main.findViewById(tab)).isChecked());
                assertEquals((user ? SetPersonalActivity.class : SetCompanyActivity.class).getName(),
                        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
            main.findViewById(R.id.ctv_main_set).performClick();
            assertTrue(((CheckedTextView) main.findViewById(R.id.ctv_main_set)).isChecked());
            TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MainSetFragment.class.getName()) != null);
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainSetFragment.class.getName()).isVisible());
        }
    }

    @Test
    public void backTwiceWithinASecondLeaves() {
        MainActivity main = TestSupport.login(TestSupport.newAccount("User")).get();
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
            TestSupport.backendPost("experience/add?dev=Android&token=" + TestSupport.token(phone), "{\"content\":\"入职\"}");
            CacheData.timebase = null;
            TestSupport.login(phone);
            int id = idOf(phone);
            assertEquals(id, type.equals("User") ? CacheData.userInfo.getUserId() : CacheData.companyInfo.getUserId());
            // once connected, the IM asks the app for the names it lacks
            TestSupport.idleUntil(() -> RongContext.getInstance().getUserInfoFromCache("" + id) != null
                    && CacheData.timebase != null);
            assertEquals("入职", CacheData.timebase.get(0).getContent());
        }
    }

    @Test
    public void anImTokenReplyWithoutCode200IsANetworkError() {
        CacheData.userType = "User";
        CacheData.userInfo = new ResponseUserInfo().new UserInfo(); // id 0: no such account
        LogInActivity screen = Robolectric.buildActivity(LogInActivity.class).setup().get();
        RongIMUtils.connectRong(screen, new LoadDialog(screen, R.style.dialog));
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertNull(RongContext.getInstance().getUserInfoFromCache("1"));
    }

    @Test
    public void thePromoShowsTheLogoOpensItsUrlInABrowserAndCloses() {
        MainActivity main = TestSupport.login(TestSupport.newAccount("User")).get();
        Dialog promo = await(R.id.img, null);
        ImageView img = promo.findViewById(R.id.img);
        TestSupport.idleUntil(() -> img.getDrawable() != null);
        img.performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.jobcircle.example/setting/active", browser.getDataString());
        assertFalse(promo.isShowing());

        main = TestSupport.login(TestSupport.newAccount("Company")).get();
        promo = await(R.id.img, null);
        promo.findViewById(R.id.cancel).performClick();
        assertFalse(promo.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedThenInstalled() {
        TestSupport.backendGet("/_test/update?versionCode=2");
        TestSupport.login(TestSupport.newAccount("Company"));
        Dialog prompt = await(R.id.tv_content, "检查到新版本1.0");
        prompt.findViewById(R.id.tv_confirm).performClick();
        assertFalse(prompt.isShowing());
        DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        long download = -1;
        while (shadowOf(dm).getRequest(++download) == null && download < 100) ;
        assertEquals("http://cdn.appvendor.example/appvendor.apk?attname=",
                shadowOf(shadowOf(dm).getRequest(download)).getUri().toString());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download + 1));
        idleFor(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith("/poegur.apk"));
    }

    @Test
    public void anOlderOrEqualVersionIsNotOffered() {
        for (int version : new int[]{0, 1}) {
            TestSupport.backendGet("/_test/update?versionCode=" + version);
            TestSupport.login(TestSupport.newAccount("User"));
            await(R.id.img, null);
            idleFor(500);
            assertNull(showing(R.id.tv_content, "检查到新版本"));
        }
    }
}
