/*
 * Tests SetBaseInfoActivity, an older profile form, and SetSecretInfoActivity, which saves the
 * same profile's visibility. avatar() and albumAvatar() drive the picture dialog and feed back a
 * result. fill() types every text field and picks each selection and the birthday. profile(me)
 * reads what the backend stored. The tests cover a full save with labels and an album avatar, a
 * save with no cached profile, required-field refusals with a camera avatar and a back-press
 * confirm, and toggling visibility, including after the session has ended.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.open;
import static com.telsano.gdchuanzhang.activity.Steps.type;
import static com.telsano.gdchuanzhang.activity.Steps.text;
import static com.telsano.gdchuanzhang.activity.Steps.profile;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.google.gson.JsonObject;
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

/** The old profile editor, and the privacy settings (SetSecretInfoActivity) that save the same profile. */
@RunWith(RobolectricTestRunner.class)
public class SetBaseInfoActivityTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    /** Starts the picture dialog's choice; returns the intent it started for a result. */
    private static Intent avatar(Activity screen, int choice) {
        // The picture dialog only exists after img_head is clicked, so the choice view is looked
        // up in the latest dialog.
        screen.findViewById(R.id.img_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // The result intent is taken off the queue here, so each call reads its own choice's
        // request.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Types every field and picks the selections and the birthday. */
    private static void fill(SetBaseInfoActivity screen) {
        int[] fields = {R.id.edt_nickName, R.id.edt_business, R.id.edt_name, R.id.edt_phone, R.id.edt_mail, R.id.edt_school,
                R.id.edt_motto, R.id.edt_introduce};
        String[] values = {"小明", "摄影师", "王明", "13900000000", "ming@example.com", "中山大学", "爱生活", "喜欢拍照"};
        for (int i = 0; i < fields.length; i++) type(screen, fields[i], values[i]);
        // Flattened pairs: each layout id is followed by the list index to pick in the dialog that
        // it opens. Register and job location are picked top down, through parent, middle and
        // child layouts.
        int[] picks = {R.id.layout_sex, 1, R.id.layout_experience, 2, R.id.layout_marriage, 1, R.id.layout_education, 5,
                R.id.layout_register_parent, 1, R.id.layout_register, 0, R.id.layout_register_child, 1,
                R.id.layout_jobLocation_parent, 0, R.id.layout_jobLocation, 0, R.id.layout_jobLocation_child, 1};
        for (int i = 0; i < picks.length; i += 2) {
            screen.findViewById(picks[i]).performClick();
            pick(picks[i + 1]);
        }
        screen.findViewById(R.id.layout_birthday).performClick();
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(date).getView()).updateDate(1995, 4, 20);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's effect reaches the birthday text only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1995年05月20日", text(screen, R.id.tv_birthday));
    }

    /** Answers the picture dialog's album choice with a small PNG. */
    private static void albumAvatar(SetBaseInfoActivity screen) throws Exception {
        Intent album = avatar(screen, R.id.tv_album);
        File picture = File.createTempFile("head", ".png");
        // Four bytes starting with the PNG signature are enough for the upload path here.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void profileWithAvatarBirthdayAreasAndLabelsIsSavedAndReloaded() throws Exception {
        String me = TestSupport.newAccount("User");
        TestSupport.login(me);
        SetBaseInfoActivity screen = open(SetBaseInfoActivity.class, new Intent());
        fill(screen);
        ViewGroup labels = screen.findViewById(R.id.flowLayout);
        // The label layout's last child opens LabelChooseActivity for a result.
        labels.getChildAt(labels.getChildCount() - 1).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        LabelChooseActivity choose = Robolectric.buildActivity(LabelChooseActivity.class, chooser).setup().get();
        ViewGroup all = choose.findViewById(R.id.flowLayout);
        all.getChildAt(0).performClick();
        all.getChildAt(2).performClick();
        choose.findViewById(R.id.tv_commit).performClick();
        // The chooser's own result code and intent are handed back by hand, because the two
        // activities are built separately.
        shadowOf(screen).receiveResult(chooser, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // After positions 0 and 2 are chosen, the layout holds 3 children.
        assertEquals(3, labels.getChildCount());

        albumAvatar(screen);
        TestSupport.idleUntil(() -> CacheData.myInfo.getUrl() != null); // uploaded: the backend is free again
        TestSupport.idleUntil(() -> profile(me).has("Url"));
        // The key is recovered by stripping the CDN prefix and the "?imageMogr" suffix. The stored
        // Url must equal that key wrapped back in both, and the key must appear in the test store
        // listing.
        String key = CacheData.myInfo.getUrl().replace("http://cdn.app.example/", "").replace("?imageMogr", "");
        assertEquals("http://cdn.app.example/" + key + "?imageMogr", profile(me).get("Url").getAsString());
        assertEquals(profile(me).get("Url").getAsString(), CacheData.myInfo.getUrl()); // the cache keeps the stored form
        assertTrue(TestSupport.backendGet("/_test/store").contains("\"" + key + "\""));

        screen.findViewById(R.id.tv_confirm).performClick();
        TestSupport.idleUntil(screen::isFinishing);
        JsonObject saved = profile(me);
        StringBuilder got = new StringBuilder();
        for (String k : new String[]{"NickName", "Sex", "WorkExperience", "Education", "Register", "JobLocation", "Tag", "Description"})
            got.append(saved.get(k).getAsString()).append(' ');
        // Sex 1, experience 2 and education 5 are saved as picked. Register and job location are
        // saved as area codes. Label positions 0 and 2 are saved as tags "10,12".
        assertEquals("小明 1 2 5 440106 110105 10,12 喜欢拍照 ", got.toString());
        assertEquals("小明", CacheData.myInfo.getNickName());
    }

    @Test
    public void withNoCachedProfileTheFilledFormAndAnAlbumAvatarAreSaved() throws Exception {
        String me = TestSupport.newAccount("User");
        TestSupport.login(me);
        CacheData.myInfo = null; // the own profile has not come
        SetBaseInfoActivity screen = open(SetBaseInfoActivity.class, new Intent());
        fill(screen);
        albumAvatar(screen);
        TestSupport.idleUntil(() -> profile(me).has("Url"));
        screen.findViewById(R.id.tv_confirm).performClick();
        TestSupport.idleUntil(screen::isFinishing);
        // Nick name and name from the filled form are both saved, even though no profile was
        // cached when the screen opened.
        assertEquals("小明 王明", profile(me).get("NickName").getAsString() + " " + profile(me).get("Name").getAsString());
    }

    @Test
    public void aMissingRequiredFieldStopsTheSaveWhileTheCameraAvatarIsKeptAndBackAsksFirst() {
        String me = user("User", "小明");
        TestSupport.login(me);
        SetBaseInfoActivity screen = open(SetBaseInfoActivity.class, new Intent());
        // user() creates an account whose profile already has a nick name, and the form is
        // prefilled from it.
        assertEquals("小明", text(screen, R.id.edt_nickName));
        type(screen, R.id.edt_business, "摄影师");
        screen.findViewById(R.id.tv_confirm).performClick();
        // Saving with the name empty is refused with a toast before anything is sent.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edt_name, "王明");
        screen.onBackPressed();
        // Back asks first. Confirming tries the save, which now stops at the empty register
        // address, so the screen stays and no Business is stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("户籍地址不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing() || profile(me).has("Business"));
        Intent camera = avatar(screen, R.id.tv_photograph);
        assertEquals(PhotographActivity.class.getName(), camera.getComponent().getClassName());
        // PhotographActivity answers with result code 1 and a "fileName" extra. The stored avatar
        // URL is built from that name.
        shadowOf(screen).receiveResult(camera, 1, new Intent().putExtra("fileName", "shot.png"));
        TestSupport.idleUntil(() -> profile(me).has("Url"));
        assertEquals("http://cdn.app.example/shot.png?imageMogr", profile(me).get("Url").getAsString());
        screen.onBackPressed();
        // Cancelling the back dialog leaves without saving. The avatar upload had already stored
        // Url, but Name never reaches the backend.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(profile(me).has("Name"));
    }

    @Test
    public void hidingTheBaseInfoIsSavedWithTheChineseProfileIntact() {
        // The Description value is passed as a JSON string literal, hence the escaped quotes.
        String me = user("User", "小明", "Description", "\"热爱摄影\"");
        TestSupport.login(me);
        SetSecretInfoActivity screen = open(SetSecretInfoActivity.class, new Intent());
        // "全部可见" is the visible state; picking index 1 switches it to "全部隐藏".
        assertEquals("全部可见", text(screen, R.id.tv_baseInfo));
        screen.findViewById(R.id.layout_baseInfo).performClick();
        pick(1);
        assertEquals("全部隐藏", text(screen, R.id.tv_baseInfo));
        TestSupport.idleUntil(() -> profile(me).has("IsHide"));
        JsonObject saved = profile(me);
        // IsHide is saved as 1 while the Chinese nick name and description come back unchanged.
        assertEquals("1 小明 热爱摄影", saved.get("IsHide") + " " + saved.get("NickName").getAsString() + " "
                + saved.get("Description").getAsString());

        TestSupport.backendPost("user/logout?dev=Android&token=" + com.telsano.gdchuanzhang.Constants.token, ""); // the session ends
        screen.findViewById(R.id.layout_baseInfo).performClick();
        pick(0);
        // With the session ended, the save fails and a NormalDialog appears.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.telsano.gdchuanzhang.view.NormalDialog);
        // After the failed save, the label, the cached profile and the backend all still say
        // hidden (1).
        assertEquals("全部隐藏 1 1", text(screen, R.id.tv_baseInfo) + " " + CacheData.myInfo.getIsHide() + " " + profile(me).get("IsHide"));
    }
}
