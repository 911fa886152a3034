/*
 * Tests SetPersonalActivity, a person's profile editor. The first test enters through the home
 * tab's gate as a new user. It uses commitSays to walk the required items in the order the commit
 * checks them: head, background, name, skill tags, style tags, birthday. It fills each through the
 * camera, clipper, recorder, tag chooser or pickers, then checks the saved profile, the caches and
 * the chat library's user cache. It then edits the profile again from the home tab. The second
 * test starts from a filled cached profile, empties the skill tags and ends the session, so the
 * save is refused and the screen stays open. tags() opens the chooser, toggles labels by position
 * and commits.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.telsano.gdchuanzhang.*;
import com.telsano.gdchuanzhang.fragment.MainPersonalHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A person's profile editor, reached through the profile gate and from the own-home tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPersonalActivityTest {

    private static void tags(SetPersonalActivity p, int button, int... labels) {
        tap(p, button);
        through(p, SetPersonalChooseTagActivity.class, c -> {
            // A click toggles the label, so a label that is already chosen becomes unchosen, as
            // the second test relies on.
            for (int l : labels) ((ViewGroup) c.findViewById(R.id.flowLayout)).getChildAt(l).performClick();
            tap(c, R.id.tv_commit);
        });
    }

    @Test
    public void firstProfileThroughTheGateThenAnEditFromTheHomeTab() {
        device();
        String phone = TestSupport.newAccount("User");
        MainActivity main = TestSupport.login(phone).get();
        tap(main, R.id.ctv_main_home);
        tap(R.id.tv_confirm); // the gate: 前往设置
        SetPersonalActivity p = TestSupport.follow(main, SetPersonalActivity.class).get();
        commitSays(p, "请上传头像");
        tap(p, R.id.img_head);
        tap(R.id.tv_photograph);
        camera(p, false);
        // The camera picture goes through the clipper before it is uploaded as the head.
        through(p, ClipActivity.class, c -> tap(c, R.id.tv_commit));
        loaded();
        commitSays(p, "请设置主页背景");
        tap(p, R.id.tv_bg);
        tap(R.id.tv_album);
        SetCompanyActivityTest.pickerTakesPicturesAndVideos(p);
        // The album request is taken off the queue unanswered, so the recorder's request is the
        // next one that through() follows.
        org.robolectric.Shadows.shadowOf(p).getNextStartedActivityForResult(); // no pick this time
        tap(p, R.id.tv_bg);
        tap(R.id.tv_recorder);
        through(p, MediaRecorderActivity.class, r -> {
            camera(r, true);
            // The background becomes the recorded video, saved later as the .mp4 Url.
            loaded();
        });
        commitSays(p, p.getString(R.string.set_personal_name_hint));
        type(p, R.id.edt_name, "小林");
        commitSays(p, "请设置技能标签");
        tags(p, R.id.tv_tag_function, 0, 2); // 摄影, 化妆
        commitSays(p, "请设置风格标签");
        tags(p, R.id.tv_tag_style, 1); // 文艺
        commitSays(p, "请选择出生日期");
        tap(p, R.id.tv_birthday);
        pick(1995, 6, 15);
        assertEquals("1995年06月15日", text(p, R.id.tv_birthday));
        tap(p, R.id.tv_bwh);
        // Each saved measurement is the picked value plus 40: 45→85, 25→65, 50→90.
        pick(45, 25, 50);
        type(p, R.id.edt_tall, "170");
        type(p, R.id.edt_weChat, "lin88");
        tap(p, R.id.tv_commit);
        TestSupport.idleUntil(p::isFinishing);

        JsonObject saved = profile(phone);
        // Skill label positions 0 and 2 are saved as "5,7", and style position 1 as "11". Type is
        // 2 here, where the company editor saves 1.
        assertEquals("小林 5,7 11 85 65 90 170 lin88 2", String.join(" ", saved.get("Name").getAsString(),
                saved.get("FunctionTag").getAsString(), saved.get("StyleTag").getAsString(), saved.get("Bust") + "",
                saved.get("Waist") + "", saved.get("Hip") + "", saved.get("Cm") + "", saved.get("Weixin").getAsString(), saved.get("Type") + ""));
        assertTrue(saved.get("ModifyTime").getAsLong() > 0);
        String logo = saved.get("Logo").getAsString(), video = saved.get("Url").getAsString();
        assertTrue(logo, logo.matches("http://cdn\\.studio\\.example/\\d+\\.png"));
        assertTrue(video, video.matches("http://cdn\\.studio\\.example/\\d+\\.mp4"));
        assertEquals(0x89, served(logo)); // the clipped PNG, served back
        assertEquals(0x89, served(video)); // what the camera recorded
        assertEquals("小林", CacheData.userInfo.getName());
        // The chat library's user cache, keyed by the saved profile's Id, also has the new name.
        assertEquals("小林", io.rong.imkit.RongContext.getInstance().getUserInfoCache().get(saved.get("Id").getAsString()).getName());

        // the gate now opens the home tab, which shows the profile; an edit from there comes back to it
        tap(main, R.id.ctv_main_home);
        TestSupport.idleUntil(() -> true);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(MainPersonalHomeFragment.class.getName());
        assertEquals("小林", text(home.getView(), R.id.tv_name));
        // The home tab lists the skill labels by name, each followed by a space.
        assertEquals("摄影 化妆 ", text(home.getView(), R.id.tv_function));
        home.getView().findViewById(R.id.img_edit).performClick();
        through(main, SetPersonalActivity.class, e -> {
            assertEquals("1995年06月15日", text(e, R.id.tv_birthday));
            type(e, R.id.edt_motto, "再出发");
            type(e, R.id.edt_tall, ""); // cleared
            tap(e, R.id.tv_commit);
        });
        assertEquals("再出发", text(home.getView(), R.id.tv_motto));
        // A cleared height is shown on the home tab as "0cm".
        assertEquals("0cm", text(home.getView(), R.id.tv_tall));
    }

    @Test
    public void anEmptyTagChoiceHidesTheLabelsAndARefusedSaveLeavesTheScreenUsable() {
        device();
        String phone = TestSupport.newAccount("User");
        TestSupport.login(phone);
        // The cache is seeded with every required item, so only the ended session can make the
        // later commit fail.
        CacheData.userInfo.setLogo(PIC);
        CacheData.userInfo.setUrl(PIC);
        CacheData.userInfo.setName("老王");
        CacheData.userInfo.setFunctionTag("5");
        CacheData.userInfo.setStyleTag("10");
        CacheData.userInfo.setDateOfBirth(800000000L);
        SetPersonalActivity p = Robolectric.buildActivity(SetPersonalActivity.class).setup().get();
        View labels = p.findViewById(R.id.flowLayout_function);
        assertEquals(View.VISIBLE, labels.getVisibility());
        // The cached tag "5" is label position 0. Unchecking it leaves no skill label, and the
        // label row hides.
        tags(p, R.id.tv_tag_function, 0); // 摄影 unchecked: nothing left
        assertEquals(View.GONE, labels.getVisibility());

        TestSupport.backendPost("user/logout?dev=Android&token=" + Constants.token, ""); // the session ends
        tap(p, R.id.tv_commit);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.telsano.gdchuanzhang.view.NormalDialog);
        loaded();
        assertFalse(p.isFinishing());
        // No save reached the backend, so ModifyTime is still 0.
        assertEquals(0, profile(phone).get("ModifyTime").getAsLong());
    }
}
