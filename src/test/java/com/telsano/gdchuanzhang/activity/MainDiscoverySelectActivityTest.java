/*
 * Robolectric tests open the recruitment filter from the main screen's selector, set its fields
 * through picker dialogs (Steps.pick) and the tag chooser, and then check the URL that the result
 * screen's WebView loads. One test checks that a start date after the end date is refused, that a
 * sixth tag is refused, and that every choice reaches the URL. Another checks that an untouched
 * filter sends -1 for each restriction. The third adds an area with no districts to the stored
 * area list before opening the filter.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.pick;
import static com.telsano.gdchuanzhang.activity.Steps.text;
import static com.telsano.gdchuanzhang.activity.SettingsSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.CheckedTextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The recruitment filter from the discovery tab: dates, salary, area and tags go into the search page's URL. */
@RunWith(RobolectricTestRunner.class)
public class MainDiscoverySelectActivityTest {
    @Test
    public void refusesAStartAfterTheEndAndASixthTagThenSearches() {
        TestSupport.startBackend();
        MainActivity main = TestSupport.login(TestSupport.newAccount("User")).get();
        MainDiscoverySelectActivity select = open(main, R.id.tv_selector, MainDiscoverySelectActivity.class);
        select.findViewById(R.id.tv_startTime).performClick();
        // The start is 10 March 2030 and the end 1 March, so commit must refuse with a toast and
        // start no search.
        pick(2030, 3, 10);
        select.findViewById(R.id.tv_endTime).performClick();
        pick(2030, 3, 1);
        select.findViewById(R.id.tv_commit).performClick();
        assertEquals("开始时间必须小于结束时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
        select.findViewById(R.id.tv_endTime).performClick();
        // Moving the end to 20 March puts it after the start, and the field shows the date as 年月日
        // text.
        pick(2030, 3, 20);
        assertEquals("2030年03月20日", text(select, R.id.tv_endTime));

        select.findViewById(R.id.tv_salary).performClick();
        // This pick shows "101-200/天" and later appears in the URL as salary=1&unit=2.
        pick(2, 1);
        assertEquals("101-200/天", text(select, R.id.tv_salary));
        select.findViewById(R.id.tv_address).performClick();
        // The same picker indices on the area give 深圳市, sent as jobLocation=440300.
        pick(2, 1);
        assertEquals("深圳市", text(select, R.id.tv_address));

        MainDiscoverySelectChooseTagActivity tags = open(select, R.id.tv_tag, MainDiscoverySelectChooseTagActivity.class);
        // Six taps in order: the sixth, tag4, is refused with a toast and stays unchecked, and
        // "all" never becomes checked while single tags are chosen.
        for (int id : new int[]{R.id.ctv_tag2, R.id.ctv_tag1, R.id.ctv_tag5, R.id.ctv_tag9, R.id.ctv_tag3, R.id.ctv_tag4})
            tags.findViewById(id).performClick();
        assertEquals("最多只能选择5个职位类型", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckedTextView) tags.findViewById(R.id.ctv_tag4)).isChecked());
        assertFalse(((CheckedTextView) tags.findViewById(R.id.ctv_all)).isChecked());
        tags.findViewById(R.id.tv_commit).performClick();
        close(tags, select);
        // The label lists the five tags with a leading space, in a different order from the taps,
        // while the URL's tag list keeps the tap order 2,1,5,9,3.
        assertEquals(" 影视 模特 舞蹈 其它 音乐", text(select, R.id.tv_tag));

        MainDiscoverySelectResultActivity result = open(select, R.id.tv_commit, MainDiscoverySelectResultActivity.class);
        // The start and end times are sent as seconds() of the picked dates, followed by salary,
        // unit, area Id and the tag ids.
        assertEquals("https://app.jobcircle.example/job/search?dev=Android&token=" + Constants.token + "&startTime="
                        + seconds(2030, 3, 10) + "&endTime=" + seconds(2030, 3, 20) + "&salary=1&unit=2&jobLocation=440300&tag=2,1,5,9,3",
                shadowOf((WebView) result.findViewById(R.id.webView)).getLastLoadedUrl());
        // The result screen's own selector opens the filter again.
        open(result, R.id.tv_selector, MainDiscoverySelectActivity.class);
    }

    @Test
    public void anUntouchedFilterSearchesWithoutRestrictions() {
        TestSupport.startBackend();
        MainActivity main = TestSupport.login(TestSupport.newAccount("User")).get();
        MainDiscoverySelectActivity select = open(main, R.id.tv_selector, MainDiscoverySelectActivity.class);
        // Each untouched field shows 不限, and each one is sent as -1.
        assertEquals("不限 不限 不限", text(select, R.id.tv_salary) + " " + text(select, R.id.tv_address) + " " + text(select, R.id.tv_tag));
        MainDiscoverySelectResultActivity result = open(select, R.id.tv_commit, MainDiscoverySelectResultActivity.class);
        assertTrue(shadowOf((WebView) result.findViewById(R.id.webView)).getLastLoadedUrl()
                .endsWith("&salary=-1&unit=-1&jobLocation=-1&tag=-1"));
    }

    @Test
    public void anAreaWithoutDistrictsIsPickedWhole() {
        TestSupport.startBackend();
        MainActivity main = TestSupport.login(TestSupport.newAccount("User")).get();
        SharedPreferences prefs = main.getSharedPreferences("user", 0);
        // The cached area list is stored in the "user" preferences under responseArea as a JSON
        // object with a data array; an entry with Id 810000 and no districts is appended, and
        // commit() writes it synchronously before the filter reads it.
        JsonObject areas = JsonParser.parseString(prefs.getString("responseArea", null)).getAsJsonObject();
        areas.getAsJsonArray("data").add(JsonParser.parseString("{\"Id\":810000,\"Title\":\"香港\"}"));
        prefs.edit().putString("responseArea", areas.toString()).commit();
        MainDiscoverySelectActivity select = open(main, R.id.tv_selector, MainDiscoverySelectActivity.class);
        select.findViewById(R.id.tv_address).performClick();
        // A single index picks the appended entry, and the whole area is chosen because it has no
        // district column.
        pick(4);
        assertEquals("香港", text(select, R.id.tv_address));
        MainDiscoverySelectResultActivity result = open(select, R.id.tv_commit, MainDiscoverySelectResultActivity.class);
        // The picked area's own Id goes into the URL as jobLocation.
        assertTrue(shadowOf((WebView) result.findViewById(R.id.webView)).getLastLoadedUrl().contains("&jobLocation=810000&"));
    }
}
