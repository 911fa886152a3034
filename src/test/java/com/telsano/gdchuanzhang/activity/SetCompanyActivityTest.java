package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.SetPersonalActivityTest.answer;
import static com.telsano.gdchuanzhang.activity.SetPersonalActivityTest.dialogTap;
import static com.telsano.gdchuanzhang.activity.SetPersonalActivityTest.idleLoaded;
import static com.telsano.gdchuanzhang.activity.SetPersonalActivityTest.pick;
import static com.telsano.gdchuanzhang.activity.SetPersonalActivityTest.png;
import static com.telsano.gdchuanzhang.activity.SetPersonalActivityTest.through;
import static com.telsano.gdchuanzhang.activity.SetPersonalActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A company's profile editor with its timeline, reached through the profile gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetCompanyActivityTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void companyProfileWithLogoCoverAndTimelineIsSaved() {
        TestSupport.startBackend();
        SetPersonalActivityTest.device();
        String phone = TestSupport.newAccount("Company");
        MainActivity main = TestSupport.login(phone).get();
        main.findViewById(R.id.ctv_main_home).performClick();
        dialogTap(R.id.tv_confirm);
        SetCompanyActivity s = TestSupport.follow(main, SetCompanyActivity.class).get();
        View commit = s.findViewById(R.id.tv_commit);

        commit.performClick();
        assertEquals(s.getString(R.string.set_company_name_hint), toast());
        type(s, R.id.edt_name, "星帆传媒");
        commit.performClick();
        assertEquals(s.getString(R.string.set_company_business_hint), toast());
        s.findViewById(R.id.tv_business).performClick();
        pick(1);
        assertEquals("文化传媒", ((TextView) s.findViewById(R.id.tv_business)).getText().toString());
        commit.performClick();
        assertEquals(s.getString(R.string.set_company_address_hint), toast());
        type(s, R.id.edt_address, "人民路1号");
        commit.performClick();
        assertEquals("公司介绍不能为空", toast());
        type(s, R.id.edt_description, "做视频");
        s.findViewById(R.id.tv_scale).performClick();
        pick(2);

        s.findViewById(R.id.img_head).performClick();
        dialogTap(R.id.tv_album);
        answer(s, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("logo.png"))));
        through(s, ClipActivity.class, c -> c.findViewById(R.id.tv_commit).performClick());
        idleLoaded();
        s.findViewById(R.id.img).performClick();
        dialogTap(R.id.tv_album);
        answer(s, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("cover.png"))));
        idleLoaded();

        // the timeline: add an entry, then delete it
        s.findViewById(R.id.img_add).performClick();
        through(s, PublishTimebaseActivity.class, pub -> {
            type(pub, R.id.edt_content, "公司成立");
            pub.findViewById(R.id.tv_publish).performClick();
        });
        ListView list = s.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("公司成立", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(1, JsonParser.parseString(TestSupport.backendGet("/_test/store")).getAsJsonObject().getAsJsonArray("experiences").size());
        row.findViewById(R.id.img_delete).performClick();
        dialogTap(R.id.tv_confirm);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功", toast());

        commit.performClick();
        TestSupport.idleUntil(s::isFinishing);
        JsonObject saved = SetPersonalActivityTest.profile(phone);
        assertEquals("星帆传媒", saved.get("Title").getAsString());
        assertEquals(2, saved.get("Category").getAsInt());
        assertEquals(2, saved.get("CompanySize").getAsInt());
        assertEquals("人民路1号", saved.get("AddressDetail").getAsString());
        assertEquals("做视频", saved.get("Description").getAsString());
        assertEquals(1, saved.get("Type").getAsInt());
        assertTrue(saved.get("ModifyTime").getAsLong() > 0);
        String logo = saved.get("Logo").getAsString(), cover = saved.get("Url").getAsString();
        assertTrue(logo, logo.matches("http://cdn\\.shipapp\\.example/\\d+\\.png"));
        assertTrue(cover, cover.matches("http://cdn\\.shipapp\\.example/\\d+\\.png"));
        assertEquals(0x89, SetPersonalActivityTest.fetch(logo)[0] & 0xff);
        assertEquals(0x89, SetPersonalActivityTest.fetch(cover)[0] & 0xff);
        assertEquals("星帆传媒", CacheData.companyInfo.getTitle());
    }
}
