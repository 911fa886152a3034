package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.HomeActivityTest.open;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.pick;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.profile;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.text;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.entity.CacheData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The old profile editor. */
@RunWith(RobolectricTestRunner.class)
public class SetBaseInfoActivityTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the layouts in turn, each followed by the popup entry to pick. */
    private static void pickAll(Activity screen, int... picks) {
        for (int i = 0; i < picks.length; i += 2) {
            screen.findViewById(picks[i]).performClick();
            pick(picks[i + 1]);
        }
    }

    @Test
    public void profileWithAvatarBirthdayAreasAndLabelsIsSavedAndReloaded() throws Exception {
        String me = TestSupport.newAccount("User");
        TestSupport.login(me);
        SetBaseInfoActivity screen = open(SetBaseInfoActivity.class, new Intent());
        type(screen, R.id.edt_nickName, "小明");
        type(screen, R.id.edt_business, "摄影师");
        type(screen, R.id.edt_name, "王明");
        type(screen, R.id.edt_phone, "13900000000");
        type(screen, R.id.edt_mail, "ming@example.com");
        type(screen, R.id.edt_school, "中山大学");
        type(screen, R.id.edt_motto, "爱生活");
        type(screen, R.id.edt_introduce, "喜欢拍照");
        pickAll(screen, R.id.layout_sex, 1, R.id.layout_experience, 2, R.id.layout_marriage, 1, R.id.layout_education, 5,
                R.id.layout_register_parent, 1, R.id.layout_register, 0, R.id.layout_register_child, 1,
                R.id.layout_jobLocation_parent, 0, R.id.layout_jobLocation, 0, R.id.layout_jobLocation_child, 1);
        assertEquals("天河区", text(screen, R.id.tv_register_child));
        screen.findViewById(R.id.layout_birthday).performClick();
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(date).getView()).updateDate(1995, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1995年05月20日", text(screen, R.id.tv_birthday));

        ViewGroup labels = screen.findViewById(R.id.flowLayout);
        labels.getChildAt(labels.getChildCount() - 1).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        LabelChooseActivity choose = Robolectric.buildActivity(LabelChooseActivity.class, chooser).setup().get();
        ViewGroup all = choose.findViewById(R.id.flowLayout);
        all.getChildAt(0).performClick();
        all.getChildAt(2).performClick();
        choose.findViewById(R.id.tv_commit).performClick();
        shadowOf(screen).receiveResult(chooser, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals(3, labels.getChildCount());

        screen.findViewById(R.id.img_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picture = File.createTempFile("head", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.idleUntil(() -> CacheData.myInfo.getUrl() != null); // uploaded: the backend is free again
        TestSupport.idleUntil(() -> profile(me).has("Url"));
        String url = profile(me).get("Url").getAsString();
        assertTrue(url, url.startsWith("http://cdn.app.example/") && url.endsWith(".png?imageMogr"));
        String key = url.substring("http://cdn.app.example/".length(), url.length() - "?imageMogr".length());
        assertTrue(JsonParser.parseString(TestSupport.backendGet("/_test/store")).getAsJsonObject()
                .getAsJsonArray("files").toString().contains(key));

        screen.findViewById(R.id.tv_confirm).performClick();
        TestSupport.idleUntil(screen::isFinishing);
        JsonObject saved = profile(me);
        assertEquals("小明", saved.get("NickName").getAsString());
        assertEquals("喜欢拍照", saved.get("Description").getAsString());
        assertEquals(1, saved.get("Sex").getAsInt());
        assertEquals(2, saved.get("WorkExperience").getAsInt());
        assertEquals(5, saved.get("Education").getAsInt());
        assertEquals(440106, saved.get("Register").getAsInt());
        assertEquals(110105, saved.get("JobLocation").getAsInt());
        assertEquals("10,12", saved.get("Tag").getAsString());
        assertEquals("小明", CacheData.myInfo.getNickName());
        assertEquals(440106, CacheData.myInfo.getRegister());
    }

    @Test
    public void aMissingRequiredFieldStopsTheSaveAndBackAsksFirst() {
        String me = user("User", "小明");
        TestSupport.login(me);
        SetBaseInfoActivity screen = open(SetBaseInfoActivity.class, new Intent());
        assertEquals("小明", text(screen, R.id.edt_nickName));
        type(screen, R.id.edt_business, "摄影师");
        screen.findViewById(R.id.tv_confirm).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edt_name, "王明");
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("户籍地址不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(profile(me).has("Business"));
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(profile(me).has("Name"));
    }
}
