package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.HomeActivityTest.id;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.next;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.open;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.post;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.text;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.user;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Friends (following each other), fans and follows. */
@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    private static void follow(String who, String whom) {
        post(who, "follow/byfollower/add", "{\"userid\":" + id(whom) + "}");
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_name));
        return names;
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void friendsAreSortedByPinyinAndOpenHomepageOrChatWhileFansAndFollowsOpenHomepages() {
        String me = user("User", "小明"), zhang = user("User", "张三", "Business", "\"摄影师\""), a = user("User", "阿明");
        String company = user("Company", "星辰科技"), li = user("User", "李四");
        for (String friend : new String[]{zhang, a}) {
            follow(me, friend);
            follow(friend, me);
        }
        follow(company, me);
        follow(me, li);
        TestSupport.login(me);
        FriendActivity screen = open(FriendActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.sortlist);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(List.of("阿明", "张三"), names(list));
        assertEquals("Z", text(list.getAdapter().getView(1, null, list), R.id.tv_letter));
        View bar = screen.findViewById(R.id.sidrbar);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
        assertEquals("Z", text(screen, R.id.dialog));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dialog).getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, bar.getHeight() * 25.5f / 27, 0));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.dialog).getVisibility());

        click(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv2).performClick();
        Intent chat = next(screen, ChatActivity.class);
        assertEquals(id(zhang), chat.getIntExtra("id", 0));
        assertEquals("张三", chat.getStringExtra("name"));
        assertEquals("User", chat.getStringExtra("userType"));
        assertEquals("摄影师", chat.getStringExtra("subTitle"));
        click(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv1).performClick();
        assertEquals(String.valueOf(id(a)), next(screen, PersonalActivity.class).getStringExtra("id"));

        screen.findViewById(R.id.ctv_fans).performClick();
        assertEquals(List.of("星辰科技"), names(list));
        click(list, 0);
        assertEquals(String.valueOf(id(company)), next(screen, CompanyActivity.class).getStringExtra("id"));
        screen.findViewById(R.id.ctv_follow).performClick();
        assertEquals(List.of("李四"), names(list));
        click(list, 0);
        assertEquals(String.valueOf(id(li)), next(screen, PersonalActivity.class).getStringExtra("id"));
        screen.findViewById(R.id.ctv_friend).performClick();
        assertEquals(List.of("阿明", "张三"), names(list));
    }

    @Test
    public void aFriendIsListedOnceAndNoFansGiveAnEmptyTab() {
        String me = user("User", "小明"), friend = user("User", "张三"), followed = user("User", "李四");
        follow(me, friend);
        follow(friend, me);
        follow(me, followed);
        TestSupport.login(me);
        FriendActivity screen = open(FriendActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.sortlist);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(List.of("张三"), names(list));
        screen.findViewById(R.id.ctv_fans).performClick();
        assertEquals(List.of(), names(list));
        screen.findViewById(R.id.ctv_follow).performClick();
        assertEquals(List.of("李四"), names(list));
    }
}
