/*
 * Checks the native search screen in its three styles. Each test creates accounts, profiles and
 * posts tagged with a random key, opens the screen, and filters through the search dialog with the
 * key and pairs of popup picks. It then checks the rows, paging, refresh, the not-found view and
 * which screen a row opens. In the people search the device location is sent into the viewer's
 * profile, and rows are sorted nearest first. When the backend refuses the requests after a
 * logout, the loading dialog must still close.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.open;
import static com.telsano.gdchuanzhang.activity.Steps.text;
import static com.telsano.gdchuanzhang.activity.Steps.profile;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;

/** The native search of people (style 21), recruitment (22) and rewards (23). */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest {
    /**
     * A new random key for each test instance means the search matches only rows made in this
     * test, even though the backend keeps earlier data.
     */
    private final String key = "K" + new Random().nextInt(1000000);

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    private static DiscoveryActivity search(int style) {
        DiscoveryActivity screen = open(DiscoveryActivity.class, new Intent().putExtra("style", style));
        // The list gets an adapter only after the first load, so tests wait for it before
        // filtering.
        TestSupport.idleUntil(() -> ((ListView) screen.findViewById(R.id.listview)).getAdapter() != null);
        return screen;
    }

    /** Filters by the key and the picks (a layout, then the entry to pick); returns the list. */
    private static ListView filter(DiscoveryActivity screen, String key, int... picks) {
        screen.findViewById(R.id.img_search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_key)).setText(key);
        // Picks come in pairs, a layout id and then an entry index, so the loop steps by two; an
        // odd count would overrun the array.
        for (int i = 0; i < picks.length; i += 2) {
            dialog.findViewById(picks[i]).performClick();
            // Each layout opens a popup, and the entry is picked only once it is showing.
            TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            pick(picks[i + 1]);
        }
        dialog.findViewById(R.id.tv_commit).performClick();
        // The dialog closing marks the filter as submitted; the rows are checked by the caller.
        TestSupport.idleUntil(() -> !dialog.isShowing());
        return screen.findViewById(R.id.listview);
    }

    private static void shows(ListView list, String title) {
        // Waits until the list holds exactly one row, that row is laid out and its title matches.
        TestSupport.idleUntil(() -> rows(list) == 1 && list.getChildAt(0) != null && title.equals(text(list.getChildAt(0), R.id.tv_title)));
    }

    @Test
    public void peopleAreFoundNearestFirstByKeySexAndAgeAndPaged() {
        // Birth date in epoch seconds, 27 years of 365 days ago: 27*365*86400 = 851,472,000
        // seconds before now, which the row must show as age 27.
        String born27 = String.valueOf(System.currentTimeMillis() / 1000 - 27 * 365 * 86400L);
        String[] people = new String[12];
        // Only people 0 and 1 get a motto, Sex 1 and a birth date; the other ten have Sex 0 and
        // DateOfBirth 0.
        for (int i = 0; i < 12; i++)
            people[i] = user("User", key + "-" + i, "Business", "\"摄影师\"", "Motto", i < 2 ? "\"爱生活\"" : "\"\"",
                    "Sex", i < 2 ? "1" : "0", "DateOfBirth", i < 2 ? born27 : "0");
        // Only person 11 has a location, near the device location set below, so it sorts first.
        post(people[11], "user/update", "{\"Latitude\":23.1,\"Longitude\":113.2}");
        String me = TestSupport.newAccount("User");
        TestSupport.login(me);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(23.13);
        here.setLongitude(113.26);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        DiscoveryActivity screen = search(21);
        // Opening the search must have written the device location into the viewer's own profile.
        assertEquals("23.13 113.26", profile(me).get("Latitude") + " " + profile(me).get("Longitude"));

        ListView list = filter(screen, key);
        // There are twelve matches but the first page holds ten.
        TestSupport.idleUntil(() -> rows(list) == 10);
        assertEquals(key + "-11", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
        // Row 1 is passed as the convertView for row 3, so the adapter must clear the age icon and
        // hide the motto left over from the reused view.
        View reused = list.getAdapter().getView(3, list.getAdapter().getView(1, null, list), list); // a woman's row for a man
        assertEquals(null, ((TextView) reused.findViewById(R.id.tv_age)).getCompoundDrawables()[0]);
        assertEquals(View.GONE, reused.findViewById(R.id.tv_motto).getVisibility());
        // Selecting the last loaded row, index 9, must load the next page, bringing the count to
        // 12.
        list.setSelection(9);
        TestSupport.idleUntil(() -> rows(list) == 12);
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        TestSupport.idleUntil(() -> rows(list) == 10);
        filter(screen, key, R.id.layout_sex, 1, R.id.layout_age, 1);
        // Only people 0 and 1 match both the sex and the age picks.
        TestSupport.idleUntil(() -> rows(list) == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(key + "-0 27 摄影师 爱生活", text(row, R.id.tv_name) + " " + text(row, R.id.tv_age) + " "
                + text(row, R.id.tv_business) + " " + text(row, R.id.tv_motto));
        row.findViewById(R.id.img_head).performClick();
        // Tapping the head must open PersonalActivity with that person's id as an int extra.
        assertEquals(id(people[0]), next(screen, PersonalActivity.class).getIntExtra("id", 0) + "");
    }

    @Test
    public void recruitmentIsFoundByIndustryFunctionPositionAreaNatureAndSize() {
        String company = user("Company", "星辰科技", "CompanyNature", "1", "CompanySize", "2");
        recruitment(company, key + "摄影师");
        recruitment(user("Company", "云帆网络", "CompanyNature", "1", "CompanySize", "3"), key + "摄影助理");
        // position packs two parts: (1 << 16 | 2) = 65536 + 2 = 65538.
        dynamic(company, "joinus", "{\"title\":\"" + key + "开发\",\"position\":" + (1 << 16 | 2) + ",\"joblocation\":110105}");
        TestSupport.login(TestSupport.newAccount("User"));
        DiscoveryActivity screen = search(22);
        // Only the first company's posting matches every pick, including nature 1 and size pick 2,
        // so exactly that row is shown.
        shows(filter(screen, key, R.id.layout_business_parent, 1, R.id.layout_business, 0, R.id.layout_position_parent, 0,
                R.id.layout_position, 0, R.id.layout_location_parent, 1, R.id.layout_location, 0, R.id.layout_nature, 1,
                R.id.layout_scale, 2), key + "摄影师");
        // With only the business pick changed, the joinus post becomes the single match instead.
        shows(filter(screen, key, R.id.layout_business_parent, 0), key + "开发");
    }

    @Test
    public void rewardsAreFoundByIndustryAndFiltersMatchingNothingShowNotFound() {
        String company = user("Company", "星辰科技");
        // category is packed the same way: 2 << 16 | 201 = 131273; the second reward's category is
        // 1 << 16 | 101 = 65637.
        dynamic(company, "reward", "{\"title\":\"" + key + "拍婚礼\",\"category\":" + (2 << 16 | 201) + "}");
        dynamic(company, "reward", "{\"title\":\"" + key + "写代码\",\"category\":" + (1 << 16 | 101) + "}");
        TestSupport.login(TestSupport.newAccount("User"));
        DiscoveryActivity screen = search(23);
        ListView list = filter(screen, key, R.id.layout_business_parent, 1, R.id.layout_business, 0);
        shows(list, key + "拍婚礼");
        assertEquals("影视制作", text(list.getChildAt(0), R.id.tv_category));
        // Business pick 2 matches neither reward, so this screen must end up on the not-found
        // view.
        filter(screen, key, R.id.layout_business_parent, 2);
        DiscoveryActivity people = search(21);
        // No people were created with this key, so the people search also finds nothing.
        filter(people, key, R.id.layout_sex, 0);
        for (DiscoveryActivity s : new DiscoveryActivity[]{screen, people}) {
            TestSupport.idleUntil(() -> s.findViewById(R.id.img_notFound).getVisibility() == View.VISIBLE);
            assertEquals(0, rows(s.findViewById(R.id.listview)));
        }
    }

    @Test
    public void aRefusedFilterClosesTheLoadingDialog() {
        TestSupport.login(TestSupport.newAccount("User"));
        DiscoveryActivity[] screens = {search(21), search(22), search(23)};
        // Logging out with the app's own token makes every later filter request fail.
        TestSupport.backendPost("user/logout?dev=Android&token=" + Constants.token, "");
        for (DiscoveryActivity screen : screens) {
            screen.findViewById(R.id.img_search).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
            // Each screen's failed filter is checked separately, so all three styles must close
            // their loading dialog.
            Steps.loaded();
        }
    }
}
