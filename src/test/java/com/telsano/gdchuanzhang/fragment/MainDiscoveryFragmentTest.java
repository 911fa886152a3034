package com.telsano.gdchuanzhang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.activity.CompanyActivity;
import com.telsano.gdchuanzhang.activity.MainActivity;
import com.telsano.gdchuanzhang.activity.MainDiscoverySelectActivity;
import com.telsano.gdchuanzhang.activity.PersonalActivity;
import com.telsano.gdchuanzhang.activity.RecruitmentDetailsActivity;
import com.telsano.gdchuanzhang.tools.AndroidJavaScript;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Discovery (talent pool for companies): web list pages by tag, pull to refresh, the selector, the page bridge. */
@RunWith(RobolectricTestRunner.class)
public class MainDiscoveryFragmentTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    /** A pull down the view, as a finger would. */
    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
    }

    @Test
    public void eachPageLoadsItsListAndReloadsOnPull() {
        for (String type : new String[]{"User", "Company"}) {
            boolean user = type.equals("User");
            MainActivity main = TestSupport.login(TestSupport.newAccount(type)).get();
            View root = main.getSupportFragmentManager().findFragmentByTag(MainDiscoveryFragment.class.getName()).getView();
            ViewGroup strip = (ViewGroup) ((ViewGroup) root.findViewById(R.id.tabLayout)).getChildAt(0);
            ViewPager pager = root.findViewById(R.id.viewPager);
            String[] titles = user ? new String[]{"全部", "模特", "影视", "音乐", "主持主播", "舞蹈", "摄影摄像", "魔术杂技", "话剧戏曲", "其它"}
                    : new String[]{"全部", "影视戏剧", "音乐乐器", "模特礼仪", "播音主持", "舞蹈", "曲艺", "其它"};
            assertEquals(titles.length, strip.getChildCount());
            String base = "https://app.discovery.example/";
            for (int i = 0; i < titles.length; i++) {
                assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText());
                strip.getChildAt(i).performClick();
                TestSupport.idleUntil(() -> true);
                View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
                WebView web = page.findViewById(R.id.webView);
                String token = "?dev=Android&token=" + Constants.token;
                assertEquals(i == 0 ? base + (user ? "job" : "talent") + token : user
                        ? base + "job/search" + token + "&startTime=-1&endTime=-1&salary=-1&unit=-1&jobLocation=-1&tag=" + i
                        : base + "talent/search" + token + "&tag=" + (9 + i), shadowOf(web).getLastLoadedUrl());
                pull(page.findViewById(R.id.refreshLayout));
                assertEquals(1, shadowOf(web).getReloadInvocations());
            }
            View selector = root.findViewById(R.id.tv_selector);
            if (user) {
                selector.performClick();
                assertEquals(MainDiscoverySelectActivity.class.getName(),
                        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertEquals(View.GONE, selector.getVisibility());
            }
        }
    }

    @Test
    public void thePagesBridgeOpensPeopleCompaniesJobsLinksAndTheTokenDialog() {
        MainActivity main = TestSupport.login(TestSupport.newAccount("User")).get();
        View root = main.getSupportFragmentManager().findFragmentByTag(MainDiscoveryFragment.class.getName()).getView();
        View page = ((FragmentPagerAdapter) ((ViewPager) root.findViewById(R.id.viewPager)).getAdapter()).getItem(0).getView();
        AndroidJavaScript bridge = (AndroidJavaScript) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("android");
        bridge.visitPersonalHomePage("7");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("id"));
        bridge.visitCompanyHomePage("8");
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(CompanyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8", next.getStringExtra("id"));
        bridge.visitJobDetails("3", "8");
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(RecruitmentDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("id"));
        assertEquals("8", next.getStringExtra("userId"));
        bridge.visitActivityDetails("http://app.jobcircle.example/setting/active");
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://app.jobcircle.example/setting/active", next.getDataString());
        bridge.wrongToken();
        assertEquals("身份认证过期，是否自动重新登录？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
    }
}
