package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;


import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        TestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        for (String key : new String[]{"responseTag", "responseIndustry", "responseArea"}) {
            assertFalse(key, user.getString(key, "").isEmpty());
        }
        GuideActivity guide = TestSupport.follow(welcome, GuideActivity.class).get();
        android.support.v4.view.ViewPager pager = guide.findViewById(com.telsano.gdchuanzhang.R.id.viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        TestSupport.follow(guide, LogInActivity.class);
    }

    @Test
    public void laterRunsOpenLoginAfterTheSplash() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("1isFirstRun", false).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
        TestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        TestSupport.follow(welcome, LogInActivity.class);
    }
}
