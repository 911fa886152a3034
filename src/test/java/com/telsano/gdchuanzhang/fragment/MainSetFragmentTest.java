package com.telsano.gdchuanzhang.fragment;

import static com.telsano.gdchuanzhang.activity.SettingsSteps.dialogText;
import static com.telsano.gdchuanzhang.activity.SettingsSteps.filledAccount;
import static com.telsano.gdchuanzhang.activity.SettingsSteps.settingsTab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings tab: each entry opens its page; publish, fans and follow ask for the profile while it is empty. */
@RunWith(RobolectricTestRunner.class)
public class MainSetFragmentTest {
    /** Clicks the entry; returns "web" + number for a WebActivity, else the started class, else the dialog text. */
    private static String open(Activity main, int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) return dialogText(ShadowDialog.getLatestDialog());
        String cls = next.getComponent().getShortClassName().replaceAll(".*\\.", "");
        return cls.equals("WebActivity") ? "web" + next.getIntExtra("web", -1) : cls;
    }

    @Test
    public void userEntriesOpenTheirPagesAndAskForTheProfileWhileItIsEmpty() {
        TestSupport.startBackend();
        Activity main = settingsTab(TestSupport.newAccount("User"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_publish).getVisibility());
        assertEquals("web4", open(main, R.id.tv_activity));
        assertEquals("web1", open(main, R.id.tv_ranking));
        assertEquals("FeedbackActivity", open(main, R.id.tv_feedback));
        assertEquals("SetMoreActivity", open(main, R.id.tv_more));
        for (int id : new int[]{R.id.tv_fans, R.id.tv_follow}) {
            assertEquals("你还未设置信息，请在信息设置后继续操作", open(main, id));
            ShadowDialog.getLatestDialog().dismiss();
        }
        main = settingsTab(filledAccount("User"));
        assertEquals("web2", open(main, R.id.tv_fans));
        assertEquals("web3", open(main, R.id.tv_follow));
    }

    @Test
    public void companyPublishesOnceTheProfileIsFilledAndHasNoActivityOrRanking() {
        TestSupport.startBackend();
        Activity main = settingsTab(TestSupport.newAccount("Company"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_activity).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_ranking).getVisibility());
        assertEquals("你还未设置信息，请在信息设置后继续操作", open(main, R.id.tv_publish));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("SetCompanyActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        main = settingsTab(filledAccount("Company"));
        assertEquals("web6", open(main, R.id.tv_publish));
        assertEquals("web2", open(main, R.id.tv_fans));
    }
}
