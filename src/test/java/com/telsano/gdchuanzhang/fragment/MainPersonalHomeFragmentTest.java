package com.telsano.gdchuanzhang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.activity.CommentActivity;
import com.telsano.gdchuanzhang.activity.MainActivity;
import com.telsano.gdchuanzhang.activity.PersonalTimebaseActivity;
import com.telsano.gdchuanzhang.activity.SetPersonalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** One's own home as a person: the profile, the info panel, and the edit, timeline and comment buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainPersonalHomeFragmentTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    /** Logs in an account whose profile is saved with the given fields and opens the home tab. */
    static View home(MainActivity[] main, String fields) {
        String phone = TestSupport.newAccount("User");
        TestSupport.backendPost("user/update?dev=Android&token=" + TestSupport.token(phone), "{\"ModifyTime\":1," + fields + "}");
        main[0] = TestSupport.login(phone).get();
        main[0].findViewById(R.id.ctv_main_home).performClick();
        TestSupport.idleUntil(() -> main[0].getSupportFragmentManager().findFragmentByTag(MainPersonalHomeFragment.class.getName()) != null);
        return main[0].getSupportFragmentManager().findFragmentByTag(MainPersonalHomeFragment.class.getName()).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsWithItsPhotoAndTheButtonsOpenEditTimelineAndComments() {
        MainActivity[] main = new MainActivity[1];
        long born = System.currentTimeMillis() / 1000 - 25L * 365 * 86400;
        View home = home(main, "\"Name\":\"林小雨\",\"DateOfBirth\":" + born + ",\"FunctionTag\":\"6,x,9\",\"StyleTag\":\"10,13\","
                + "\"Motto\":\"做自己\",\"School\":\"北京电影学院\",\"Cm\":170,\"Kg\":50,\"Bust\":84,\"Waist\":62,\"Hip\":88,"
                + "\"Type\":1,\"Url\":\"http://qncdn.example/homead.png\"");
        assertEquals("林小雨", text(home, R.id.tv_name));
        assertEquals("25岁", text(home, R.id.tv_age));
        assertEquals("模特 演员 ", text(home, R.id.tv_function));
        assertEquals("做自己", text(home, R.id.tv_motto));
        ViewGroup style = home.findViewById(R.id.flowLayout_style);
        assertEquals("阳光", ((TextView) style.getChildAt(0)).getText());
        assertEquals("清新", ((TextView) style.getChildAt(1)).getText());
        assertEquals("北京电影学院", text(home, R.id.tv_school));
        assertEquals("170cm", text(home, R.id.tv_tall));
        assertEquals("50kg", text(home, R.id.tv_weight));
        assertEquals("84cm 62cm 88cm", text(home, R.id.tv_bwh));
        ImageView photo = home.findViewById(R.id.imageView);
        TestSupport.idleUntil(() -> photo.getDrawable() != null);
        assertEquals(View.GONE, home.findViewById(R.id.videoView).getVisibility());

        CheckedTextView more = home.findViewById(R.id.ctv_more);
        more.performClick();
        assertTrue(more.isChecked());
        assertEquals(View.VISIBLE, home.findViewById(R.id.alphaView).getVisibility());
        more.performClick();
        assertFalse(more.isChecked());
        assertEquals(View.GONE, home.findViewById(R.id.alphaView).getVisibility());

        home.findViewById(R.id.img_edit).performClick();
        Intent edit = shadowOf(main[0]).getNextStartedActivityForResult().intent;
        assertEquals(SetPersonalActivity.class.getName(), edit.getComponent().getClassName());
        CacheData.userInfo.setName("林雨"); // what the editor saves
        shadowOf(main[0]).receiveResult(edit, 0, null);
        assertEquals("林雨", text(home, R.id.tv_name));
        home.findViewById(R.id.img_timebase).performClick();
        assertEquals(PersonalTimebaseActivity.class.getName(), shadowOf(main[0]).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.img_comment).performClick();
        assertEquals(CommentActivity.class.getName(), shadowOf(main[0]).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVideoLoopsAndAChildUnderAYearIsOne() {
        MainActivity[] main = new MainActivity[1];
        View home = home(main, "\"Name\":\"小米\",\"DateOfBirth\":" + (System.currentTimeMillis() / 1000 - 86400 * 30)
                + ",\"Type\":2,\"Url\":\"http://qncdn.example/show.mp4\"");
        assertEquals("1岁", text(home, R.id.tv_age));
        VideoView video = home.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(video);
        TestSupport.idleUntil(() -> player.getOnCompletionListener() != null);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("http://qncdn.example/show.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, home.findViewById(R.id.loadView).getVisibility());
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, home.findViewById(R.id.loadView).getVisibility());
        video.pause();
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }
}
