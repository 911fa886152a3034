package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.login;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.post;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.publish;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.row;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.store;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.text;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.adapter.DynamicListAdapter;
import com.telsano.gdchuanzhang.entity.ResponseMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A dynamic's detail: header, comments, praisers, praise, the author's page, applying; commenting on a dynamic. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    private static DynamicManegeActivity manage() {
        return Robolectric.buildActivity(DynamicManegeActivity.class).setup().get();
    }

    @Test
    public void detailShowsHeaderCommentsAndPraisersAndOpensAuthorAndApply() {
        int company = login("Company");
        int job = publish("joinus", "{\"type\":\"JoinUs\",\"title\":\"招摄影师\",\"position\":" + (5 << 16 | 6)
                + ",\"salary\":3,\"jobexperience\":2,\"education\":5,\"joblocation\":440305,\"description\":\"来\"}");
        int me = login("User");
        post("user/update", "{\"Name\":\"小明\"}");
        int d = publish("life", "{\"type\":\"Life\",\"description\":\"hello\"}");
        post("comment/add", "{\"dynamicid\":" + d + ",\"content\":\"nice\"}");

        DynamicManegeActivity m = manage();
        row(m.findViewById(R.id.listview), 0).performClick();
        DynamicDetailActivity a = TestSupport.follow(m, DynamicDetailActivity.class).get();
        ListView lv = a.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> lv.getAdapter() != null && lv.getChildCount() == 2);
        assertEquals("hello", text(lv.getChildAt(0), R.id.tv_content));
        assertEquals("nice", text(lv.getChildAt(1), R.id.tv_content));
        assertEquals(View.GONE, a.findViewById(R.id.layout_praiseParent).getVisibility());
        CheckedTextView praise = a.findViewById(R.id.tv_praise);
        praise.performClick();
        ViewGroup praisers = a.findViewById(R.id.layout_praisePerson);
        TestSupport.idleUntil(() -> praisers.getChildCount() == 2);
        assertTrue(praise.isChecked());
        assertEquals("1", praise.getText().toString());
        assertEquals("已有1人觉得很赞", text(a.findViewById(R.id.layout_praiseParent), R.id.tv_praisePerson));
        assertTrue(store().contains("\"" + d + "\":[" + me + "]"));
        // a praiser's avatar and the author's opens the person's page
        praisers.getChildAt(1).performClick();
        PersonalActivity p = TestSupport.follow(a, PersonalActivity.class).get();
        TestSupport.idleUntil(() -> "小明".equals(((android.widget.TextView) p.findViewById(R.id.tv_name)).getText().toString()));
        a.findViewById(R.id.img_head).performClick();
        assertEquals(me + "", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

        // a recruitment in a list of dynamics opens with its apply button
        Activity host = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(host);
        host.setContentView(list);
        ResponseMain rows = new Gson().fromJson(post("dynamic/user_list", "{\"id\":" + company + ",\"start\":0,\"number\":10}")
                .toString(), ResponseMain.class);
        list.setAdapter(new DynamicListAdapter(host, rows.getData(), DynamicListAdapter.TYPE_HEAD_CANCLICK));
        row(list, 0).performClick();
        DynamicDetailActivity r = TestSupport.follow(host, DynamicDetailActivity.class).get();
        View header = ((ListView) r.findViewById(R.id.listView)).getChildAt(0);
        TestSupport.idleUntil(() -> "摄影师".equals(text(header, R.id.tv_position)));
        assertEquals("招摄影师", text(header, R.id.tv_title));
        assertEquals("南山区", text(header, R.id.tv_address));
        r.findViewById(R.id.layout_apply).performClick();
        Intent apply = shadowOf(r).getNextStartedActivity();
        assertEquals(ChooseJobwantedActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(job, apply.getIntExtra("dynamicId", 0));
        assertEquals(company, apply.getIntExtra("companyId", 0));
    }

    @Test
    public void aCommentWrittenFromADynamicLandsOnThatDynamic() {
        int me = login("User");
        int d = publish("life", "{\"type\":\"Life\",\"description\":\"hello\"}");
        DynamicManegeActivity m = manage();
        row(m.findViewById(R.id.listview), 0).findViewById(R.id.tv_comment).performClick();
        CommentActivity c = TestSupport.follow(m, CommentActivity.class).get();
        ((EditText) c.findViewById(R.id.edt_content)).setText("好看");
        c.findViewById(R.id.img_send).performClick();
        toast("评论成功");
        assertTrue(store().contains("\"ToUserId\":" + me + ",\"DynamicId\":" + d + ",\"Comment\":\"好看\""));
    }
}
