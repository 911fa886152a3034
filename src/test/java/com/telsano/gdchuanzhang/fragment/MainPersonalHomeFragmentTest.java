package com.telsano.gdchuanzhang.fragment;

import static com.telsano.gdchuanzhang.activity.MainActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** One's own home as a person: the profile, photo or looping video, the info panel, edit, timeline, comments. */
@RunWith(RobolectricTestRunner.class)
public class MainPersonalHomeFragmentTest {
    private MainActivity main;

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    /** Logs in a person whose saved profile has the fields and opens the home tab. */
    private View home(String fields) {
        String phone = TestSupport.newAccount("User");
        TestSupport.backendPost("user/update?dev=Android&token=" + TestSupport.token(phone), "{\"ModifyTime\":1," + fields + "}");
        main = TestSupport.login(phone).get();
        main.findViewById(R.id.ctv_main_home).performClick();
        return MainDiscoveryFragmentTest.tab(main, MainPersonalHomeFragment.class);
    }

    private String next() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theProfileShowsWithItsPhotoAndTheButtonsOpenEditTimelineAndComments() {
        long born = System.currentTimeMillis() / 1000 - 25L * 365 * 86400;
        View home = home("\"Name\":\"林小雨\",\"DateOfBirth\":" + born + ",\"FunctionTag\":\"6,x,9\",\"StyleTag\":\"10,13\",\"Motto\":\"做自己\","
                + "\"School\":\"北影\",\"Cm\":170,\"Kg\":50,\"Bust\":84,\"Waist\":62,\"Hip\":88,\"Type\":1,\"Url\":\"http://qncdn.example/homead.png\"");
        ViewGroup style = home.findViewById(R.id.flowLayout_style);
        int[] ids = {R.id.tv_name, R.id.tv_age, R.id.tv_function, R.id.tv_motto, R.id.tv_school, R.id.tv_tall, R.id.tv_weight, R.id.tv_bwh};
        String shown = text(style.getChildAt(0)) + "," + text(style.getChildAt(1));
        for (int id : ids) shown += "|" + text(home.findViewById(id));
        assertEquals("阳光,清新|林小雨|25岁|模特 演员 |做自己|北影|170cm|50kg|84cm 62cm 88cm", shown);
        ImageView photo = home.findViewById(R.id.imageView);
        TestSupport.idleUntil(() -> photo.getDrawable() != null);
        assertEquals(View.GONE, home.findViewById(R.id.videoView).getVisibility());

        CheckedTextView more = home.findViewById(R.id.ctv_more);
        for (boolean open : new boolean[]{true, false}) {
            more.performClick();
            assertEquals(open, more.isChecked());
            assertEquals(open ? View.VISIBLE : View.GONE, home.findViewById(R.id.alphaView).getVisibility());
        }
        home.findViewById(R.id.img_edit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SetPersonalActivity.class.getName(), edit.getComponent().getClassName());
        CacheData.userInfo.setName("林雨"); // what the editor saves
        shadowOf(main).receiveResult(edit, 0, null);
        assertEquals("林雨", text(home.findViewById(R.id.tv_name)));
        home.findViewById(R.id.img_timebase).performClick();
        assertEquals(PersonalTimebaseActivity.class.getName(), next());
        home.findViewById(R.id.img_comment).performClick();
        assertEquals(CommentActivity.class.getName(), next());
    }

    @Test
    public void aVideoLoopsAndAChildUnderAYearIsOne() {
        View home = home("\"DateOfBirth\":" + (System.currentTimeMillis() / 1000 - 86400 * 30) + ",\"Type\":2,\"Url\":\"http://qncdn.example/show.mp4\"");
        assertEquals("1岁", text(home.findViewById(R.id.tv_age)));
        ShadowVideoView player = shadowOf((android.widget.VideoView) home.findViewById(R.id.videoView));
        TestSupport.idleUntil(() -> player.getOnCompletionListener() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.videoView).getVisibility());
        assertEquals("http://qncdn.example/show.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, home.findViewById(R.id.loadView).getVisibility());
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, home.findViewById(R.id.loadView).getVisibility());
        ((android.widget.VideoView) home.findViewById(R.id.videoView)).pause();
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void withNoCachedProfileTheTabResumesHidesPausesAndIgnoresTheTimeline() {
        com.telsano.gdchuanzhang.AccountSteps.storeDictionaries(); // as the splash does
        CacheData.userInfo = null;
        org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> host =
                org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        android.support.v4.app.FragmentManager fragments = host.get().getSupportFragmentManager();
        MainPersonalHomeFragment home = new MainPersonalHomeFragment();
        fragments.beginTransaction().add(android.R.id.content, home).commit();
        fragments.executePendingTransactions();
        TestSupport.idleUntil(() -> true);
        assertEquals("", text(home.getView().findViewById(R.id.tv_name)));
        home.getView().findViewById(R.id.img_timebase).performClick();
        assertNull(shadowOf(host.get()).getNextStartedActivity());
        fragments.beginTransaction().hide(home).commit();
        fragments.executePendingTransactions();
        host.pause().stop();
        assertTrue(home.isHidden());
    }
}
