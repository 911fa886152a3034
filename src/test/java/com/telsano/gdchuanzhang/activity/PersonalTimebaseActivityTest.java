/*
 * Robolectric tests of the timeline screen, PersonalTimebaseActivity, and of its twin classes
 * PersonalTimebaseActivity0 and PersonalTimebaseActivity1. Entries are seeded through the backend
 * with post and att. The list is read through rows and row, which unwrap any header adapter. The
 * first test reaches one's own timeline from the home fragment and checks how entries render and
 * what their taps start. It then drives edit mode, which deletes an entry, survives a delete the
 * server refuses, and adds one. CacheData.timebase is shared static state that each test clears or
 * sets before a screen reads it.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.TestSupport.token;
import static com.telsano.gdchuanzhang.activity.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.telsano.gdchuanzhang.*;
import com.telsano.gdchuanzhang.fragment.MainPersonalHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/** The timeline: one's own (view, edit, delete, add), another person's, and the twin screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTimebaseActivityTest {

    /**
     * Pastes content and the ready-made attachment objects into the experience/add body as they
     * are. With no atts the body carries "att":[]. With two it carries both objects joined by a
     * comma.
     */
    static void post(String token, String content, String... atts) {
        call(token, "experience/add", "{\"content\":\"" + content + "\",\"att\":[" + String.join(",", atts) + "]}");
    }

    /**
     * For example, att(1, "u") gives {"atttype":1,"atturl":"u"}. The tests below use type 1 for
     * pictures and type 2 for the mp4 that opens a video player.
     */
    static String att(int type, String url) {
        return "{\"atttype\":" + type + ",\"atturl\":\"" + url + "\"}";
    }

    /**
     * A ListView with headers or footers hands back a HeaderViewListAdapter, so the wrapped
     * adapter is taken to make index 0 the first entry. If no adapter is set yet this returns
     * null, which the second test polls for.
     */
    static ListAdapter rows(Activity a) {
        ListAdapter l = ((ListView) a.findViewById(R.id.listView)).getAdapter();
        return l instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l).getWrappedAdapter() : l;
    }

    static View row(Activity a, int i) {
        // Passing a null convertView makes the adapter inflate and bind a fresh row, so each row
        // can be checked without scrolling the list.
        return rows(a).getView(i, null, a.findViewById(R.id.listView));
    }

    /**
     * Entries are posted oldest first and listed newest first. Row 0 is therefore the video, row 1
     * the three-picture entry, row 2 the one-picture entry and row 3 the plain text "第一天".
     */
    @Test
    public void ownTimelineShowsTheEntriesAndItsEditModeDeletesAndAdds() {
        device();
        String phone = TestSupport.newAccount("User"), t = token(phone);
        call(t, "user/update", "{\"Name\":\"阿青\",\"Type\":1,\"Url\":\"" + PIC + "\",\"ModifyTime\":1}");
        post(t, "第一天");
        post(t, "一张", att(1, PIC));
        post(t, "三张", att(1, PIC), att(1, PIC), att(1, PIC));
        post(t, "", att(2, "http://media.example/v.mp4"));
        // Clearing the cache before login means the wait below ends only once this account's
        // timeline has been cached, not one left by an earlier test.
        CacheData.timebase = null;
        MainActivity main = TestSupport.login(phone).get();
        TestSupport.idleUntil(() -> CacheData.timebase != null);
        tap(main, R.id.ctv_main_home);
        // A wait that is met at once, letting the tab switch run before the fragment is looked up
        // by its class-name tag.
        TestSupport.idleUntil(() -> true);
        main.getSupportFragmentManager().findFragmentByTag(MainPersonalHomeFragment.class.getName()).getView()
                .findViewById(R.id.img_timebase).performClick();
        PersonalTimebaseActivity own = TestSupport.follow(main, PersonalTimebaseActivity.class).get();
        // Outside edit mode the add button is hidden.
        assertEquals(View.GONE, own.findViewById(R.id.img_add).getVisibility());
        assertEquals(4, rows(own).getCount());
        View video = row(own, 0), text = row(own, 3);
        // The video entry was posted with empty content, so its text view is gone.
        assertEquals(View.GONE, video.findViewById(R.id.tv_content).getVisibility());
        video.findViewById(R.id.layout_img).performClick();
        Intent player = shadowOf(own).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " video/mp4 http://media.example/v.mp4",
                player.getAction() + " " + player.getType() + " " + player.getDataString());
        // Three pictures are laid out in a grid of three cells. A single picture instead opens
        // DisplayActivity with a one-element "uri" array.
        assertEquals(3, ((GridView) row(own, 1).findViewById(R.id.gridView)).getAdapter().getCount());
        row(own, 2).findViewById(R.id.layout_img).performClick();
        Intent display = shadowOf(own).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), display.getComponent().getClassName());
        assertArrayEquals(new String[]{PIC}, display.getStringArrayExtra("uri"));
        assertEquals("第一天", text(text, R.id.tv_content));
        // AddTime is in seconds, hence the factor of 1000. tv_time holds the hh:mm part and
        // tv_date the MM/dd part, so their concatenation must equal this one pattern. Cache index
        // 3 is the same entry as row 3.
        String when = new SimpleDateFormat("hh:mmMM/dd").format(CacheData.timebase.get(3).getAddTime() * 1000L);
        assertEquals(when, text(text, R.id.tv_time) + text(text, R.id.tv_date));

        // tv_edit starts a second PersonalTimebaseActivity in edit mode, and the block below
        // drives that screen.
        tap(own, R.id.tv_edit);
        through(own, PersonalTimebaseActivity.class, edit -> {
            // Row 3 is the oldest entry. Its delete asks for confirmation, and after the confirm
            // the edit list drops to three rows.
            row(edit, 3).findViewById(R.id.img_delete).performClick();
            assertEquals("确认删除此条动态吗？", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
            tap(R.id.tv_confirm);
            TestSupport.idleUntil(() -> rows(edit).getCount() == 3);
            assertEquals("删除成功", toast());
            // an entry deleted meanwhile elsewhere: the server refuses, the row stays, the screen is usable
            View gone = row(edit, 0);
            call(t, "experience/del", "{\"id\":" + CacheData.timebase.get(0).getId() + "}");
            gone.findViewById(R.id.img_delete).performClick();
            tap(R.id.tv_confirm);
            // The app's own delete of that entry is refused, and the screen answers with the
            // error_code string as a toast.
            TestSupport.idleUntil(() -> edit.getString(R.string.error_code).equals(toast()));
            loaded();
            assertEquals(3, rows(edit).getCount());
            // The add button, hidden on the first screen, works in edit mode. The published entry
            // appears first in the edit list.
            tap(edit, R.id.img_add);
            through(edit, PublishTimebaseActivity.class, pub -> {
                type(pub, R.id.edt_content, "新的一天");
                tap(pub, R.id.tv_publish);
            });
            assertEquals("新的一天", text(row(edit, 0), R.id.tv_content));
            edit.onBackPressed();
        });
        // Three rows here, because the server holds the four posted entries, less the two deleted,
        // plus the new one. The row kept on the edit screen does not show here.
        assertEquals(3, rows(own).getCount());
        assertEquals("新的一天", text(row(own, 0), R.id.tv_content));
    }

    /**
     * For each class, extras id, type and url show the person with that id: one fetched entry and
     * no add button. Without extras the class shows the signed-in user's cached timeline with
     * tv_edit visible.
     */
    @Test
    public void anotherPersonsTimelineIsFetchedAndTheTwinsWorkWithTheSameExtras() {
        device();
        String other = TestSupport.newAccount("User");
        post(token(other), "别人的", att(1, PIC));
        // The other account's numeric user id, which the screens receive as the "id" extra.
        int id = profile(other).get("Id").getAsInt();
        // A second, fresh account signs in, so the seeded entry belongs to someone else.
        TestSupport.login(TestSupport.newAccount("User"));
        TestSupport.idleUntil(() -> CacheData.timebase != null);
        for (Class<? extends Activity> c : Arrays.asList(PersonalTimebaseActivity.class, PersonalTimebaseActivity0.class,
                PersonalTimebaseActivity1.class)) {
            Activity a = Robolectric.buildActivity(c, new Intent().putExtra("id", id).putExtra("type", 1).putExtra("url", PIC)).setup().get();
            // The adapter appears only once the fetch for that id is answered.
            TestSupport.idleUntil(() -> rows(a) != null);
            assertEquals(c.getSimpleName(), 1, rows(a).getCount());
            assertEquals("别人的", text(row(a, 0), R.id.tv_content));
            assertEquals(View.GONE, a.findViewById(R.id.img_add).getVisibility());
            Activity mine = Robolectric.buildActivity(c).setup().get();
            assertEquals(CacheData.timebase.size(), rows(mine).getCount());
            assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_edit).getVisibility());
        }
    }

    /**
     * The seeded cache holds an element with Id 0 ahead of a real entry. Row 0's view, passed back
     * as convertView for row 1, must get its first child visible again. It must also get the same
     * left, top and right padding as a freshly inflated row 1.
     */
    @Test
    public void theHeaderRowsViewReusedForAnEntryShowsTheEntrysTimeAgain() {
        device();
        // The cache is set directly from JSON through Gson and ResponseTimebase, so no backend or
        // login is needed.
        CacheData.timebase = new com.google.gson.Gson().fromJson("{\"data\":[{\"Id\":0},{\"Id\":5,\"AddTime\":1500000000,"
                + "\"Content\":\"入职\"}]}", com.telsano.gdchuanzhang.entity.ResponseTimebase.class).getData();
        PersonalTimebaseActivity own = Robolectric.buildActivity(PersonalTimebaseActivity.class).setup().get();
        View fresh = row(own, 1), reused = rows(own).getView(1, row(own, 0), own.findViewById(R.id.listView));
        assertEquals(View.VISIBLE, ((LinearLayout) reused).getChildAt(0).getVisibility());
        assertEquals(fresh.getPaddingLeft() + " " + fresh.getPaddingTop() + " " + fresh.getPaddingRight(),
                reused.getPaddingLeft() + " " + reused.getPaddingTop() + " " + reused.getPaddingRight());
    }
}
