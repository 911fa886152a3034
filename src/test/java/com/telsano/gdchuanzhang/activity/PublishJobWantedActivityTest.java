package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.login;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.publish;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.settle;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.store;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.text;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.toast;
import static com.telsano.gdchuanzhang.activity.PublishLifeWorkActivityTest.album;
import static com.telsano.gdchuanzhang.activity.PublishLifeWorkActivityTest.dialogClick;
import static com.telsano.gdchuanzhang.activity.PublishLifeWorkActivityTest.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Publishing a new job-wanted post, and editing one of mine. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobWantedActivityTest {

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    /** Opens the dropdown of a field and picks entry pos once its entries are there. */
    static void choose(Activity a, int field, int pos) {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        a.findViewById(field).performClick();
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, pos, pos);
    }

    static String shown(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void newJobWantedPostWithEveryFieldLabelsAndAnAttachment() {
        login("User");
        PublishJobWantedActivity a = Robolectric.buildActivity(PublishJobWantedActivity.class).setup().get();
        settle();
        a.findViewById(R.id.img_enterEdit).performClick();
        ((EditText) a.findViewById(R.id.edt_addPosition)).setText("Java开发");
        choose(a, R.id.layout_business_parent, 0);
        choose(a, R.id.layout_business, 0);
        choose(a, R.id.layout_position_parent, 0);
        choose(a, R.id.layout_position, 1);
        choose(a, R.id.layout_experience, 2);
        choose(a, R.id.layout_salary, 3);
        assertEquals("Android工程师", shown(a, R.id.tv_position));
        // labels of the chosen sub-industry
        ViewGroup flow = a.findViewById(R.id.flowLayout);
        flow.getChildAt(0).performClick();
        Intent toLabels = shadowOf(a).getNextStartedActivity();
        assertEquals(101, toLabels.getIntExtra("id", 0));
        LabelChooseActivity labels = Robolectric.buildActivity(LabelChooseActivity.class, toLabels).setup().get();
        ViewGroup choices = labels.findViewById(R.id.flowLayout);
        TestSupport.idleUntil(() -> choices.getChildCount() == 2);
        choices.getChildAt(0).performClick();
        labels.findViewById(R.id.tv_commit).performClick();
        shadowOf(a).receiveResult(toLabels, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        assertEquals("Java", ((TextView) flow.getChildAt(0)).getText().toString());
        ((EditText) a.findViewById(R.id.edt_content)).setText("会写代码");

        a.findViewById(R.id.img_att).performClick();
        album(a, "x.txt");
        toast("无法识别的类型");
        a.findViewById(R.id.img_att).performClick();
        String before = album(a, "b.png");
        a.findViewById(R.id.tv_publish).performClick();
        toast("请等待附件上传完成");
        String key = uploaded(before);
        a.findViewById(R.id.tv_publish).performClick();
        toast("发表成功");
        assertTrue(a.isFinishing());
        assertTrue(store().contains("\"Title\":\"Java开发\",\"Category\":" + (1 << 16 | 101) + ",\"Position\":" + (1 << 16 | 2)
                + ",\"Salary\":3,\"Experience\":2,\"Tag\":\"15\",\"Description\":\"会写代码\",\"att\":[{\"Id\":"));
        assertTrue(store().contains("\"Type\":1,\"Url\":\"http://cdn.example/" + key + "\"}"));
    }

    @Test
    public void editOneOfMyPostsAndDeleteItsServerAttachment() {
        login("User");
        publish("jobhunting", "{\"type\":\"JobHunting\",\"title\":\"Other\",\"category\":" + (2 << 16 | 201) + ",\"position\":"
                + (5 << 16 | 6) + ",\"salary\":0,\"experience\":0,\"tag\":\"\",\"description\":\"x\"}");
        int d = publish("jobhunting", "{\"type\":\"JobHunting\",\"title\":\"Java开发\",\"category\":" + (1 << 16 | 101)
                + ",\"position\":" + (1 << 16 | 2) + ",\"salary\":3,\"experience\":2,\"tag\":\"15\",\"description\":\"会写代码\","
                + "\"att\":[{\"atttype\":1,\"atturl\":\"http://cdn.example/homead.png\"}]}");
        PublishJobWantedActivity a = Robolectric.buildActivity(PublishJobWantedActivity.class).setup().get();
        TestSupport.idleUntil(() -> "Android工程师".equals(shown(a, R.id.tv_position)) && "技术".equals(shown(a, R.id.tv_position_parent)));
        String[] fields = {"Java开发", "互联网", "软件开发", "1-3年", "10k-15k", "会写代码"};
        int[] ids = {R.id.tv_choicePosition, R.id.tv_business_parent, R.id.tv_business, R.id.tv_experience, R.id.tv_salary,
                R.id.edt_content};
        for (int i = 0; i < ids.length; i++) assertEquals(fields[i], shown(a, ids[i]));
        assertEquals("Java", ((TextView) ((ViewGroup) a.findViewById(R.id.flowLayout)).getChildAt(0)).getText().toString());
        // the other post, then back
        choose(a, R.id.layout_choicePosition, 1);
        TestSupport.idleUntil(() -> "摄影师".equals(shown(a, R.id.tv_position)));
        assertEquals("影视制作", shown(a, R.id.tv_business));
        choose(a, R.id.layout_choicePosition, 0);
        TestSupport.idleUntil(() -> "Android工程师".equals(shown(a, R.id.tv_position)));

        GridView grid = a.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        dialogClick(R.id.tv_confirm);
        TestSupport.idleUntil(() -> store().contains("\"DynamicId\":" + d + ",") && store().contains("\"Description\":\"会写代码\",\"att\":[]"));
        ((EditText) a.findViewById(R.id.edt_content)).setText("改过");
        a.findViewById(R.id.tv_publish).performClick();
        TestSupport.idleUntil(a::isFinishing);
        assertTrue(store().contains("\"Title\":\"Java开发\",\"Category\":" + (1 << 16 | 101) + ",\"Position\":" + (1 << 16 | 2)
                + ",\"Salary\":3,\"Experience\":2,\"Tag\":\"15\",\"Description\":\"改过\",\"att\":[]"));
    }
}
