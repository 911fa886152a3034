package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.view.zlistview.ZSwipeItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Manage my dynamics: tabs, pages, refresh, rows by kind, praise, delete. Also the steps the other dynamics tests share. */
@RunWith(RobolectricTestRunner.class)
public class DynamicManegeActivityTest {

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    /** Logs a new account in; returns its id. */
    static int login(String type) {
        TestSupport.login(TestSupport.newAccount(type));
        return CacheData.myInfo.getId();
    }

    /** A call of the signed-in account on the backend; returns the reply. */
    static JsonObject post(String path, String json) {
        return JsonParser.parseString(TestSupport.backendPost(path + "?dev=Android&token=" + Constants.token, json))
                .getAsJsonObject();
    }

    static int publish(String kind, String json) {
        return post("dynamic/" + kind + "/add", json).getAsJsonObject("data").get("DynamicId").getAsInt();
    }

    static String store() {
        return TestSupport.backendGet("/_test/store");
    }

    static void settle() {
        for (int i = 0; i < 40; i++) TestSupport.idleUntil(() -> true);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits until the list's row i shows its details (the author's name is drawn last of the header). */
    static View row(ListView lv, int i) {
        TestSupport.idleUntil(() -> lv.getChildCount() > i && lv.getChildAt(i).findViewById(R.id.tv_comment) != null
                && !text(lv.getChildAt(i), R.id.tv_comment).isEmpty());
        return lv.getChildAt(i);
    }

    static void toast(String text) {
        TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myDynamicsByTypeTenAPageWithRefreshAndRowsOfEachKind() {
        login("User");
        for (int i = 0; i < 11; i++) publish("life", "{\"type\":\"Life\",\"description\":\"d" + i + "\"}");
        publish("life", "{\"type\":\"Life\",\"description\":\"pics\",\"att\":[{\"atttype\":1,\"atturl\":\"http://files.example/homead.png\"}]}");
        publish("job", "{\"type\":\"Job\",\"description\":\"w\",\"att\":[{\"atttype\":2,\"atturl\":\"http://files.example/v.mp4\"}]}");
        int x = post("experience/add", "{\"type\":2,\"title\":\"App\",\"jobtitle\":\"Dev\",\"starttime\":0,\"endtime\":86400}")
                .getAsJsonObject("data").get("Id").getAsInt();
        publish("project", "{\"type\":\"Project\",\"userexperienceid\":" + x + "}");
        publish("jobhunting", "{\"type\":\"JobHunting\",\"title\":\"Java\",\"salary\":2,\"experience\":1,\"tag\":\"15\"}");
        publish("reward", "{\"type\":\"Reward\",\"title\":\"Logo\",\"sum\":100,\"category\":" + (1 << 16 | 101) + "}");

        DynamicManegeActivity a = Robolectric.buildActivity(DynamicManegeActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listview);
        View first = row(lv, 0);
        assertEquals("pics", text(first, R.id.tv_content));
        assertEquals(10, lv.getAdapter().getCount() - 1);
        // a picture opens the viewer
        ((android.widget.GridView) first.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.img).performClick();
        Intent display = shadowOf(a).getNextStartedActivity();
        assertEquals("http://files.example/homead.png", display.getStringArrayExtra("uri")[0]);
        Robolectric.buildActivity(DisplayActivity.class, display).setup();
        // the swipe row opens and closes from its label
        ZSwipeItem swipe = first.findViewById(R.id.item_dynamicLife);
        first.findViewById(R.id.tv_topLabel).performClick();
        settle();
        swipe.computeScroll();
        assertEquals(ZSwipeItem.Status.Open, swipe.getOpenStatus());
        first.findViewById(R.id.tv_topLabel).performClick();
        settle();
        swipe.computeScroll();
        assertEquals(ZSwipeItem.Status.Close, swipe.getOpenStatus());
        // the next page at the list's end
        lv.setSelection(9);
        TestSupport.idleUntil(() -> lv.getAdapter().getCount() - 1 == 12);

        // pull to refresh shows a new one on top
        publish("life", "{\"type\":\"Life\",\"description\":\"new\"}");
        lv.setSelection(0);
        settle();
        View swipeLayout = a.findViewById(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}})
            swipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        TestSupport.idleUntil(() -> lv.getAdapter().getCount() - 1 == 10 && "new".equals(text(row(lv, 0), R.id.tv_content)));

        // each tab lists its kind, drawn from dynamic/<kind>/get
        int[] tabs = {R.id.ctv_job, R.id.ctv_project, R.id.ctv_jobwanted, R.id.ctv_reward};
        String[][] shown = {{"工作", "w"}, {"Dev", "App"}, {"Java", "5k-10k"}, {"Logo", "软件开发"}};
        int[][] ids = {{R.id.tv_topLabel, R.id.tv_content}, {R.id.tv_duty, R.id.tv_title}, {R.id.tv_title, R.id.tv_salary},
                {R.id.tv_title, R.id.tv_category}};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            assertTrue(((CheckedTextView) a.findViewById(tabs[i])).isChecked());
            assertFalse(((CheckedTextView) a.findViewById(R.id.ctv_life)).isChecked());
            int n = i;
            TestSupport.idleUntil(() -> lv.getAdapter().getCount() == 2 && shown[n][0].equals(text(row(lv, 0), ids[n][0])));
            assertEquals(shown[i][1], text(row(lv, 0), ids[i][1]));
        }
        a.findViewById(R.id.ctv_job).performClick();
        TestSupport.idleUntil(() -> "w".equals(text(row(lv, 0), R.id.tv_content)));
        // a video shows its preview, which opens a player
        View video = row(lv, 0).findViewById(R.id.layout_img);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
    }

    @Test
    public void praiseTogglesTwiceAndDeleteRemovesOnlyOwnDynamics() {
        login("User");
        int other = publish("life", "{\"type\":\"Life\",\"description\":\"theirs\"}");
        com.telsano.gdchuanzhang.entity.ResponseMyInfo.MyInfo theirs = CacheData.myInfo;
        login("User");
        int mine = publish("life", "{\"type\":\"Life\",\"description\":\"mine\"}");
        DynamicManegeActivity a = Robolectric.buildActivity(DynamicManegeActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listview);
        CheckedTextView praise = row(lv, 0).findViewById(R.id.tv_praise);
        praise.performClick();
        TestSupport.idleUntil(() -> praise.isChecked() && praise.isEnabled());
        assertEquals("1", praise.getText().toString());
        assertTrue(store().contains("\"" + mine + "\":[" + CacheData.myInfo.getId() + "]"));
        praise.performClick();
        TestSupport.idleUntil(() -> !praise.isChecked() && praise.isEnabled());
        assertEquals("0", praise.getText().toString());
        assertTrue(store().contains("\"" + mine + "\":[]"));

        row(lv, 0).findViewById(R.id.img_deldete).performClick();
        toast("删除成功");
        TestSupport.idleUntil(() -> lv.getAdapter().getCount() == 1);
        assertFalse(store().contains("\"DynamicId\":" + mine + ","));

        // another's dynamics (listed by their id) are refused and stay
        CacheData.myInfo = theirs;
        a = Robolectric.buildActivity(DynamicManegeActivity.class).setup().get();
        ListView theirList = a.findViewById(R.id.listview);
        row(theirList, 0).findViewById(R.id.img_deldete).performClick();
        toast("权限不足");
        assertEquals(2, theirList.getAdapter().getCount());
        assertTrue(store().contains("\"DynamicId\":" + other + ","));
    }
}
