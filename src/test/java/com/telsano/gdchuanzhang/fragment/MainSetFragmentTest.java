package com.telsano.gdchuanzhang.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.activity.FeedbackActivity;
import com.telsano.gdchuanzhang.activity.MainActivity;
import com.telsano.gdchuanzhang.activity.SetMoreActivity;
import com.telsano.gdchuanzhang.activity.SettingsSteps;
import com.telsano.gdchuanzhang.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings tab: each entry opens its page; publish, fans and follow ask for the profile while it is empty. */
@RunWith(RobolectricTestRunner.class)
public class MainSetFragmentTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    /** Clicks the entry and returns the "web" number of the WebActivity it started, or the started class name. */
    private static String open(Activity main, int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) return null;
        String cls = next.getComponent().getShortClassName().replaceAll(".*\\.", "");
        return cls.equals("WebActivity") ? "web" + next.getIntExtra("web", -1) : cls;
    }

    @Test
    public void userEntriesOpenTheirPagesAndAskForTheProfileWhileItIsEmpty() {
        MainActivity main = SettingsSteps.settingsTab(TestSupport.newAccount("User"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_publish).getVisibility());
        assertEquals("web4", open(main, R.id.tv_activity));
        assertEquals("web1", open(main, R.id.tv_ranking));
        assertEquals(FeedbackActivity.class.getSimpleName(), open(main, R.id.tv_feedback));
        assertEquals(SetMoreActivity.class.getSimpleName(), open(main, R.id.tv_more));
        for (int id : new int[]{R.id.tv_fans, R.id.tv_follow}) {
            assertEquals(null, open(main, id));
            assertEquals("你还未设置信息，请在信息设置后继续操作",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
        }
        main = SettingsSteps.settingsTab(SettingsSteps.filledAccount("User"));
        assertEquals("web2", open(main, R.id.tv_fans));
        assertEquals("web3", open(main, R.id.tv_follow));
    }

    @Test
    public void companyPublishesAfterFillingTheProfileAndHasNoActivityOrRanking() {
        MainActivity main = SettingsSteps.settingsTab(TestSupport.newAccount("Company"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_activity).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_ranking).getVisibility());
        assertEquals(null, open(main, R.id.tv_publish));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("SetCompanyActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        main = SettingsSteps.settingsTab(SettingsSteps.filledAccount("Company"));
        assertEquals("web6", open(main, R.id.tv_publish));
        assertEquals("web2", open(main, R.id.tv_fans));
    }
}
