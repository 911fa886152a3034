package com.telsano.gdchuanzhang.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.activity.*;
import com.telsano.gdchuanzhang.tools.AndroidJavaScript;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web tabs (discovery or talent pool, and a person's company tab): pages by tag, pull to refresh, selector, bridge. */
@RunWith(RobolectricTestRunner.class)
public class MainDiscoveryFragmentTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
    }

    public static View tab(MainActivity main, Class<?> fragment) {
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(fragment.getName()) != null);
        return main.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    static View page(View root, int i) {
        return ((FragmentPagerAdapter) ((ViewPager) root.findViewById(R.id.viewPager)).getAdapter()).getItem(i).getView();
    }

    @Test
    public void eachPageLoadsItsListAndReloadsOnPull() {
        for (String type : new String[]{"User", "Company"}) {
            boolean user = type.equals("User");
            MainActivity main = TestSupport.login(TestSupport.newAccount(type)).get();
            View root = tab(main, MainDiscoveryFragment.class);
            ViewGroup strip = (ViewGroup) ((ViewGroup) root.findViewById(R.id.tabLayout)).getChildAt(0);
            String titles = user ? "全部 模特 影视 音乐 主持主播 舞蹈 摄影摄像 魔术杂技 话剧戏曲 其它" : "全部 影视戏剧 音乐乐器 模特礼仪 播音主持 舞蹈 曲艺 其它";
            String shown = "", base = "https://app.discovery.example/", token = "?dev=Android&token=" + Constants.token;
            for (int i = 0; i < strip.getChildCount(); i++) {
                shown += (i > 0 ? " " : "") + MainActivityTest.text(strip.getChildAt(i));
                strip.getChildAt(i).performClick();
                TestSupport.idleUntil(() -> true);
                WebView web = page(root, i).findViewById(R.id.webView);
                assertEquals(i == 0 ? base + (user ? "job" : "talent") + token : user
                        ? base + "job/search" + token + "&startTime=-1&endTime=-1&salary=-1&unit=-1&jobLocation=-1&tag=" + i
                        : base + "talent/search" + token + "&tag=" + (9 + i), shadowOf(web).getLastLoadedUrl());
                pull(page(root, i).findViewById(R.id.refreshLayout));
                assertEquals(1, shadowOf(web).getReloadInvocations());
            }
            assertEquals(titles, shown);
            View selector = root.findViewById(R.id.tv_selector);
            if (user) {
                selector.performClick();
                assertEquals(MainDiscoverySelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertEquals(View.GONE, selector.getVisibility());
            }
        }
    }


    @Test
    public void aPersonsCompanyTabLoadsTheCompanyListAndReloadsOnPull() {
        MainActivity main = TestSupport.login(TestSupport.newAccount("User")).get();
        main.findViewById(R.id.ctv_main_company).performClick();
        View tab = tab(main, MainCompanyFragment.class);
        WebView web = tab.findViewById(R.id.webView);
        assertEquals("https://app.jobcircle.example/company?dev=Android&token=" + Constants.token, shadowOf(web).getLastLoadedUrl());
        pull(tab.findViewById(R.id.refreshLayout));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    static String started(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent().getClassName() + " " + next.getStringExtra("id");
    }

    @Test
    public void thePagesBridgeOpensPeopleCompaniesJobsLinksAndTheTokenDialog() {
        MainActivity main = TestSupport.login(TestSupport.newAccount("User")).get();
        WebView web = page(tab(main, MainDiscoveryFragment.class), 0).findViewById(R.id.webView);
        AndroidJavaScript bridge = (AndroidJavaScript) shadowOf(web).getJavascriptInterface("android");
        bridge.visitPersonalHomePage("7");
        assertEquals(PersonalActivity.class.getName() + " 7", started(main));
        bridge.visitCompanyHomePage("8");
        assertEquals(CompanyActivity.class.getName() + " 8", started(main));
        bridge.visitJobDetails("3", "8");
        Intent job = shadowOf(main).peekNextStartedActivity();
        assertEquals(RecruitmentDetailsActivity.class.getName() + " 3", started(main));
        assertEquals("8", job.getStringExtra("userId"));
        bridge.visitActivityDetails("http://app.jobcircle.example/setting/active");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Intent.ACTION_VIEW + " http://app.jobcircle.example/setting/active", browser.getAction() + " " + browser.getDataString());
        bridge.wrongToken();
        assertNotNull(MainActivityTest.await(R.id.tv_content, "身份认证过期"));
    }
}
