package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.HomeActivityTest.id;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.newId;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.next;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.open;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.post;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.text;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.user;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Comments that others left on my dynamics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CommentMeActivityTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    private static void comment(String who, int dynamic, String text) {
        post(who, "comment/add", "{\"dynamicid\":" + dynamic + ",\"content\":\"" + text + "\"}");
    }

    @Test
    public void commentsShowTheirDynamicAndAreReadOnceShown() {
        String me = user("User", "小明"), b = user("User", "小红", "Business", "\"摄影师\""), c = user("User", "小刚");
        int life = newId(post(me, "dynamic/life/add", "{\"description\":\"周末爬山\",\"att\":[{\"atttype\":1,"
                + "\"atturl\":\"http://cdn.app.example/homead.png\"}]}"));
        int reward = newId(post(me, "dynamic/reward/add", "{\"title\":\"寻找摄影师\",\"description\":\"拍婚礼\"}"));
        int gone = newId(post(me, "dynamic/life/add", "{\"description\":\"旧动态\"}"));
        int notMine = newId(post(c, "dynamic/life/add", "{\"description\":\"别人的\"}"));
        comment(b, life, "好看");
        comment(c, reward, "我来");
        comment(b, gone, "还在吗");
        comment(b, notMine, "不是给我的");
        post(me, "dynamic/del", "{\"id\":" + gone + "}");
        TestSupport.login(me);
        CommentMeActivity screen = open(CommentMeActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.listview);
        Map<String, View> rows = new HashMap<>();
        TestSupport.idleUntil(() -> {
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).findViewById(R.id.tv_content) != null)
                    rows.put(text(list.getChildAt(i), R.id.tv_content), list.getChildAt(i));
            return rows.size() == 3 && rows.get("好看").findViewById(R.id.img).getVisibility() == View.VISIBLE
                    && text(rows.get("我来"), R.id.tv_title).equals("寻找摄影师");
        });
        View onLife = rows.get("好看"), onReward = rows.get("我来"), onGone = rows.get("还在吗");
        assertEquals("小红", text(onLife, R.id.tv_name));
        assertEquals("摄影师", text(onLife, R.id.tv_business));
        assertEquals("周末爬山", text(onLife, R.id.tv_description));
        assertEquals(View.VISIBLE, onLife.findViewById(R.id.tv_description).getVisibility());
        assertEquals(View.GONE, onLife.findViewById(R.id.tv_delete).getVisibility());
        assertEquals("拍婚礼", text(onReward, R.id.tv_description));
        assertEquals(View.VISIBLE, onReward.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.VISIBLE, onGone.findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.GONE, onGone.findViewById(R.id.tv_description).getVisibility());
        assertEquals(0, post(me, "comment/unreadcount", "").getAsJsonObject("data").get("count").getAsInt());

        onLife.findViewById(R.id.img_head).performClick();
        assertEquals(String.valueOf(id(b)), next(screen, PersonalActivity.class).getStringExtra("id"));
    }
}
