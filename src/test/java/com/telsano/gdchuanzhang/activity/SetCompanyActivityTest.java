/*
 * Tests the company profile editor SetCompanyActivity, reached as a new company account by tapping
 * the home tab and confirming the gate. The test walks the required fields in the order the commit
 * checks them. Before filling each one it uses commitSays to see that field's refusal. It then
 * sets the logo through the album and the clipper and the cover through the album, then adds and
 * deletes a timeline entry. Finally it commits and checks the saved profile and the company cache.
 * pickerTakesPicturesAndVideos is also used by SetPersonalActivityTest.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telsano.gdchuanzhang.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A company's profile editor with its timeline, reached through the profile gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetCompanyActivityTest {

    /** The album request that the screen started asks a picker for pictures and videos (a concrete MIME type matches it). */
    static void pickerTakesPicturesAndVideos(Activity screen) {
        // peek leaves the request queued, so the caller can still answer it afterwards.
        Intent pick = org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivityForResult().intent;
        for (String type : new String[]{"image/png", "video/mp4"})
            assertTrue(type, ClipDescription.compareMimeTypes(type, pick.getType()));
        assertArrayEquals(new String[]{"image/*", "video/*"}, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    @Test
    public void companyProfileWithLogoCoverAndTimelineIsSaved() {
        device();
        String phone = TestSupport.newAccount("Company");
        MainActivity main = TestSupport.login(phone).get();
        tap(main, R.id.ctv_main_home);
        tap(R.id.tv_confirm);
        SetCompanyActivity s = TestSupport.follow(main, SetCompanyActivity.class).get();
        commitSays(s, s.getString(R.string.set_company_name_hint));
        type(s, R.id.edt_name, "星帆传媒");
        commitSays(s, s.getString(R.string.set_company_business_hint));
        tap(s, R.id.tv_business);
        // Picked index 1 is later saved as Category 2, so the index and the stored code differ
        // here.
        pick(1);
        assertEquals("文化传媒", text(s, R.id.tv_business));
        commitSays(s, s.getString(R.string.set_company_address_hint));
        type(s, R.id.edt_address, "人民路1号");
        commitSays(s, "公司介绍不能为空");
        type(s, R.id.edt_description, "做视频");
        tap(s, R.id.tv_scale);
        // Index 2 is saved as CompanySize 2.
        pick(2);
        tap(s, R.id.img_head);
        tap(R.id.tv_album);
        answer(s, Activity.RESULT_OK, album("logo.png"));
        // The logo goes through ClipActivity before it is uploaded, while the cover below is
        // uploaded as picked.
        through(s, ClipActivity.class, c -> tap(c, R.id.tv_commit));
        loaded();
        tap(s, R.id.img);
        tap(R.id.tv_album);
        pickerTakesPicturesAndVideos(s);
        answer(s, Activity.RESULT_OK, album("cover.png"));
        loaded();

        // the timeline: add an entry, then delete it
        tap(s, R.id.img_add);
        through(s, PublishTimebaseActivity.class, pub -> {
            type(pub, R.id.edt_content, "公司成立");
            tap(pub, R.id.tv_publish);
        });
        ListView list = s.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("公司成立", text(row, R.id.tv_content));
        // entries(phone) counts the company's timeline entries on the backend: 1 after publishing,
        // 0 after deleting.
        assertEquals(1, entries(phone));
        row.findViewById(R.id.img_delete).performClick();
        tap(R.id.tv_confirm);
        // Deletion finishes asynchronously, so wait for the list to empty before checking the
        // backend.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, entries(phone));

        tap(s, R.id.tv_commit);
        TestSupport.idleUntil(s::isFinishing);
        JsonObject saved = profile(phone);
        // The fields are joined into one string so that a single assertion reports every value at
        // once.
        assertEquals("星帆传媒 2 2 人民路1号 做视频 1", String.join(" ", saved.get("Title").getAsString(), saved.get("Category") + "",
                saved.get("CompanySize") + "", saved.get("AddressDetail").getAsString(), saved.get("Description").getAsString(), saved.get("Type") + ""));
        // The save sets ModifyTime above 0; a profile that was never saved keeps 0.
        assertTrue(saved.get("ModifyTime").getAsLong() > 0);
        for (String url : new String[]{saved.get("Logo").getAsString(), saved.get("Url").getAsString()}) {
            // The logo and the cover are both stored on cdn.shipapp.example under numeric .png
            // names.
            assertTrue(url, url.matches("http://cdn\\.shipapp\\.example/\\d+\\.png"));
            assertEquals(0x89, served(url));
        }
        assertEquals("星帆传媒", CacheData.companyInfo.getTitle());
    }
}
