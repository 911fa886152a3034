/*
 * Sets up a company account's profile and one timeline entry through direct backend calls, then
 * logs in and opens the home tab. It checks the header fields, the logo, the video play mark, the
 * intent that plays the video, and that edit opens SetCompanyActivity.
 */
package com.telsano.gdchuanzhang.fragment;

import static com.telsano.gdchuanzhang.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.activity.ChatActivityTest;
import com.telsano.gdchuanzhang.activity.MainActivity;
import com.telsano.gdchuanzhang.activity.SetCompanyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One's own home as a company: the profile header, the video frame, the timeline, and edit. */
@RunWith(RobolectricTestRunner.class)
public class MainCompanyHomeFragmentTest {
    @Test
    public void theProfileAndTimelineShowAndEditOpensTheEditor() {
        TestSupport.startBackend();
        String phone = TestSupport.newAccount("Company"), token = TestSupport.token(phone);
        // ModifyTime marks the profile as saved. The assertion below expects Category 2 and
        // CompanySize 2 to show as 文化传媒 and 100-199人.
        TestSupport.backendPost("company/update?dev=Android&token=" + token, "{\"ModifyTime\":1,\"Title\":\"星光传媒\",\"Category\":2,"
                + "\"CompanySize\":2,\"AddressDetail\":\"深圳南山\",\"Description\":\"做广告\",\"Type\":2,"
                + "\"Url\":\"http://qncdn.example/show.mp4\",\"Logo\":\"http://qncdn.example/homead.png\"}");
        TestSupport.backendPost("experience/add?dev=Android&token=" + token, "{\"content\":\"公司成立\"}");
        // Clearing timebase and then waiting for it to be non-null ensures the value set during
        // this login is present before the home tab builds.
        CacheData.timebase = null;
        MainActivity main = TestSupport.login(phone).get();
        TestSupport.idleUntil(() -> CacheData.timebase != null);
        main.findViewById(R.id.ctv_main_home).performClick();
        View home = MainDiscoveryFragmentTest.tab(main, MainCompanyHomeFragment.class);
        ListView list = home.findViewById(R.id.listView);
        // The timeline entry is row 1 of the list; the header fields are looked up by id anywhere
        // in the list.
        String shown = text(ChatActivityTest.row(list, 1).findViewById(R.id.tv_content));
        for (int id : new int[]{R.id.tv_title, R.id.tv_business, R.id.tv_scale, R.id.tv_address, R.id.tv_content})
            shown += "|" + text(list.findViewById(id));
        assertEquals("公司成立|星光传媒|文化传媒|100-199人|深圳南山|做广告", shown);
        ImageView logo = list.findViewById(R.id.img_head);
        // The logo loads asynchronously from the CDN URL, so the looper runs until a drawable
        // appears.
        TestSupport.idleUntil(() -> logo.getDrawable() != null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_play).getVisibility());
        // Tapping the video frame starts a viewer with type video/mp4 and the profile's Url as its
        // data.
        list.findViewById(R.id.img).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("video/mp4 http://qncdn.example/show.mp4", play.getType() + " " + play.getDataString());
        home.findViewById(R.id.tv_edit).performClick();
        assertEquals(SetCompanyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
