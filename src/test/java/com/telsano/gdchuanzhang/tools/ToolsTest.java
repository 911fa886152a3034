package com.telsano.gdchuanzhang.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.telsano.gdchuanzhang.activity.WelcomeActivity;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the first commit's tools that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Test
    public void timeDifferencesGetTheirUnit() {
        long now = System.currentTimeMillis();
        assertEquals("2小时", CountTimeTool.getTimeFromNowWithChineseUnit(now - 7200 * 1000L));
        assertEquals("15min", CountTimeTool.getTimeFromNowWithEnglishUnit(now - 15 * 60 * 1000L));
        assertEquals("3day", CountTimeTool.getTimeFromNowWithEnglishUnit(now - 3 * 86400 * 1000L));
        assertEquals("2mon", CountTimeTool.getTimeFromNowWithEnglishUnit(now - 61 * 86400 * 1000L));
        assertEquals("20yea", CountTimeTool.getTimeFromNowWithEnglishUnit(now - 20 * 365 * 86400 * 1000L));
    }

    @Test
    public void twoNumbersPackIntoOneAndBack() {
        assertEquals(196613, BitOperation.pakageInt(3, 5));
        assertArrayEquals(new int[]{3, 5}, BitOperation.parseIntToArray(196613));
    }

    @Test
    public void areaIdsResolveThroughTheStoredDictionary() {
        TestSupport.startBackend();
        // The splash stores the area dictionary that AreaTool reads.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.idleUntil(() -> !context.getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("responseArea", "").isEmpty());
        assertArrayEquals(new String[]{"广东省", "深圳市", "南山区"}, AreaTool.getTitleFromId(context, 440305));
        assertArrayEquals(new String[]{"广东省", null, null}, AreaTool.getTitleFromId(context, 449999));
    }
}
