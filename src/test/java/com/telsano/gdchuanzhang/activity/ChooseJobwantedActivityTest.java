package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.login;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.publish;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.row;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.store;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.text;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Applying to a recruitment with one of my job-wanted posts. */
@RunWith(RobolectricTestRunner.class)
public class ChooseJobwantedActivityTest {

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    @Test
    public void pickOneOfMyJobWantedPostsAndApply() {
        int company = login("Company");
        int job = publish("joinus", "{\"type\":\"JoinUs\",\"title\":\"招人\"}");
        int me = login("User");
        int older = publish("jobhunting", "{\"type\":\"JobHunting\",\"title\":\"A\"}");
        publish("jobhunting", "{\"type\":\"JobHunting\",\"title\":\"B\"}");
        ChooseJobwantedActivity a = Robolectric.buildActivity(ChooseJobwantedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseJobwantedActivity.class)
                        .putExtra("dynamicId", job).putExtra("companyId", company)).setup().get();
        ListView lv = a.findViewById(R.id.listview);
        assertEquals("B", text(row(lv, 0), R.id.tv_title));
        a.findViewById(R.id.tv_apply).performClick();
        toast("请选择职位");

        row(lv, 0).performClick();
        row(lv, 1).performClick();
        assertNull(row(lv, 0).findViewById(R.id.itemView).getBackground());
        assertEquals(R.drawable.shape_stroke_purple,
                shadowOf(row(lv, 1).findViewById(R.id.itemView).getBackground()).getCreatedFromResId());
        a.findViewById(R.id.tv_apply).performClick();
        toast("申请成功");
        assertTrue(a.isFinishing());
        assertTrue(store().contains("\"UserId\":" + me + ",\"CompanyId\":" + company + ",\"DynamicId1\":" + older
                + ",\"DynamicId2\":" + job + ",\"Type\":1"));
    }
}
