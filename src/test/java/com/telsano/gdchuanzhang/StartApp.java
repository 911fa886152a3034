/*
 * Walks the app's screens under Robolectric the way a user would and saves a screenshot of each
 * one. It starts the backend, builds WelcomeActivity, and then loops: take a screenshot, wait for
 * the next started activity, then build that activity from its intent. The loop runs for at most
 * eight screens. On GuideActivity it also shoots each page but the last, selects the last page and
 * follows whatever that starts. The counter n is shared by all screenshots, so file names sort in
 * visiting order.
 */
package com.telsano.gdchuanzhang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.telsano.gdchuanzhang.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start command (see README): runs the app under Robolectric, its host here. Starts the backend stand-in,
 * launches WelcomeActivity (the manifest creates MyApplication), runs the main looper, follows every screen the
 * app starts and saves a PNG of each in target/screens/. Pages through the guide as a user would swipe.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() {
        TestSupport.startBackend();
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        int n = 0;
        // The cap of eight screens stops the walk if screens keep starting each other; a null
        // intent from waitForNext ends it earlier.
        for (int steps = 0; steps < 8 && activity != null; steps++) {
            // The first file is 00-WelcomeActivity, and each later screen or guide page takes the
            // next two-digit number.
            TestSupport.screenshot(activity, String.format("%02d-%s", n++, activity.getClass().getSimpleName()));
            Intent next = waitForNext(activity);
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            ViewPager pager = activity.findViewById(R.id.viewPager);
            // Only the guide is paged; other screens with a viewPager are screenshotted once, like
            // any other screen.
            if (pager != null && pager.getAdapter() != null && activity.getClass().getSimpleName().equals("GuideActivity")) {
                // The loop stops one short of the last page. With three pages, pages 0 and 1 are
                // saved as GuideActivity-1 and -2, and page 2 is selected afterwards.
                for (int page = 0; page < pager.getAdapter().getCount() - 1; page++) {
                    pager.setCurrentItem(page);
                    // Draining the looper lets the page change settle before it is drawn.
                    shadowOf(Looper.getMainLooper()).idle();
                    TestSupport.screenshot(activity, String.format("%02d-%s-%d", n++, "GuideActivity", page + 1));
                }
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                next = waitForNext(activity);
                if (next == null) {
                    break;
                }
                // The activity built here is screenshotted at the top of the next turn of the
                // loop.
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
        }
    }

    /**
     * Returns the first started intent that names a component within about 15 s of wall time, or
     * null on timeout or interrupt. Each turn advances the looper clock by 200 ms, so delayed
     * posts can fire.
     */
    private static Intent waitForNext(Activity activity) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are skipped, because activityClass needs a class name.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // An unknown class name fails the run with an AssertionError instead of returning
            // null.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
