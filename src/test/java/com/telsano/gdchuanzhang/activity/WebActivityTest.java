/*
 * Builds WebActivity with a "web" number and an optional "url" extra, then checks the title text
 * and the URL the WebView last loaded. shown strips the usual web host and the dev/token query so
 * that expectations stay short; the agreement page sits on another host and keeps its full URL.
 * For the same numbers 2 and 3, a person account and a company account get different fan and
 * follow pages. For a company, number 6 adds a publish button, and the page reloads when the user
 * comes back from publishing.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.text;
import static com.telsano.gdchuanzhang.activity.SettingsSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings web pages: the title and the page each "web" number shows. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * setup() runs the activity to resumed. A null url leaves the choice of page to the number.
     */
    private static ActivityController<WebActivity> web(int number, String url) {
        return Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("web", number).putExtra("url", url)).setup();
    }

    private static String url(WebActivity a) {
        // The shadow records the last URL passed to loadUrl, so this is the page the activity
        // chose.
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The title and the page (the usual web host and the dev/token query left out) of an open page. */
    private static String shown(WebActivity a) {
        // A finishing page means the number opened nothing; asserting here gives a clearer failure
        // than a null URL would.
        assertFalse(a.isFinishing());
        return text(a, R.id.tv_title) + " " + url(a).replace("?dev=Android&token=" + Constants.token, "").replace(Constants.SERVER_HOST_WEB, "");
    }

    @Test
    public void personPagesByNumberAndActivityDetailsOpenTheirPage() {
        TestSupport.startBackend();
        TestSupport.login(TestSupport.newAccount("User"));
        String[] expected = {"关于我们 setting/about", "排行榜 setting/rank",
                "我的粉丝 setting/cfollowme", "我的关注 setting/cmefollow",
                "登记活动 setting/active", "用户协议 http://app.vendor.example/setting/agreement"};
        // Numbers 0 to 5 must give the title and page at the same index of expected.
        for (int n = 0; n < expected.length; n++) assertEquals(expected[n], shown(web(n, null).get()));
        // With a url extra, number 7 loads that URL and titles it as an activity page.
        assertEquals("登记活动 activity/7", shown(web(7, Constants.SERVER_HOST_WEB + "activity/7").get()));
        // On page 0 the function button stays hidden.
        assertEquals(View.GONE, web(0, null).get().findViewById(R.id.tv_function).getVisibility());
    }

    @Test
    public void companyPagesAndMyRecruitmentPublishesAndReloadsOnReturn() {
        TestSupport.startBackend();
        TestSupport.login(TestSupport.newAccount("Company"));
        assertEquals("我的粉丝 setting/bfollowme", shown(web(2, null).get()));
        assertEquals("我的关注 setting/bmefollow", shown(web(3, null).get()));
        // Kept as a controller so the lifecycle can be driven after the publish screen opens.
        ActivityController<WebActivity> mine = web(6, null);
        assertEquals("我的招聘 company/myjob", shown(mine.get()));
        assertEquals("发布", text(mine.get(), R.id.tv_function));
        open(mine.get(), R.id.tv_function, PublishRecruitmentActivity.class);
        // Runs the lifecycle of returning from the publish screen. The single reload it expects
        // shows that the page refreshes itself on return.
        mine.pause().stop().restart().start().resume();
        assertEquals(1, shadowOf((WebView) mine.get().findViewById(R.id.webView)).getReloadInvocations());
    }
}
