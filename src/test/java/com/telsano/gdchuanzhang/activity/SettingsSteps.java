package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;


import java.util.Calendar;

/** Steps the settings, publish and filter tests share. */
public final class SettingsSteps {
    private SettingsSteps() {
    }

    /** A new account whose profile was saved once (ModifyTime set), as the profile editors do. */
    public static String filledAccount(String type) {
        // ModifyTime is in seconds, not milliseconds: 1700000000123 ms gives 1700000000.
        return Pages.account(type, "{\"ModifyTime\":" + System.currentTimeMillis() / 1000 + ",\"Name\":\"N\",\"Title\":\"T\"}");
    }

    /** Logs in and opens the settings tab (the last one). */
    public static MainActivity settingsTab(String phone) {
        MainActivity main = TestSupport.login(phone).get();
        main.findViewById(R.id.ctv_main_set).performClick();
        TestSupport.idleUntil(() -> main.findViewById(R.id.tv_more) != null);
        // The queue is emptied so that later follow or getNextStartedActivity calls see only what
        // the test opens next.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return TestSupport.follow(from, type).get();
    }

    /** Hands a closed picker's result back to the screen that started it, as the system does. */
    static void close(Activity picker, Activity caller) {
        assertTrue(picker.isFinishing());
        // The picker's own intent is passed as the request, so the caller matches the result to
        // the call it made.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The message of a NormalDialog ("" for another dialog). */
    public static String dialogText(Dialog d) {
        TextView t = d.findViewById(R.id.tv_content);
        return t == null ? "" : t.getText().toString();
    }

    /** Midnight of the day, in seconds, as the date picker gives it. */
    static long seconds(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time of day, so the fields not set stay at midnight in the
        // default time zone.
        c.clear();
        // Calendar months start at 0, hence m - 1. seconds(2020, 3, 1) is the start of 1 March
        // 2020.
        c.set(y, m - 1, d);
        return c.getTimeInMillis() / 1000;
    }
}
