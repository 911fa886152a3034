package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.HomeActivityTest.id;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.newId;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.open;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.post;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.text;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.user;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Invitations of companies and the worker's sign-ups, shown as recruitment cards. */
@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    /** A recruitment of the company: a photographer in Tianhe, Guangzhou. */
    static int recruitment(String company, String title) {
        return newId(post(company, "dynamic/joinus/add", "{\"title\":\"" + title + "\",\"description\":\"拍产品\","
                + "\"position\":" + (5 << 16 | 6) + ",\"joblocation\":440106,\"salary\":2,\"jobexperience\":1,\"education\":5}"));
    }

    /** The rows of a list without its footer, once each shows a title. */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void bothTabsShowRecruitmentCardsPagedAndRefreshed() {
        String company = user("Company", "星辰科技"), me = user("User", "小明");
        int job = recruitment(company, "招聘摄影师"), other = recruitment(company, "招聘模特");
        for (int i = 0; i < 12; i++)
            post(company, "invitation/add", "{\"userid\":" + id(me) + ",\"companyid\":" + id(company)
                    + ",\"dynamicid1\":0,\"dynamicid2\":" + job + ",\"type\":1}");
        post(me, "invitation/add", "{\"userid\":" + id(me) + ",\"companyid\":" + id(company)
                + ",\"dynamicid1\":0,\"dynamicid2\":" + other + ",\"type\":2}");
        TestSupport.login(me);
        InvitationActivity screen = open(InvitationActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.listview);
        TestSupport.idleUntil(() -> rows(list) >= 10 && "招聘摄影师".equals(text(list.getChildAt(0), R.id.tv_title)));
        assertEquals("星辰科技", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("摄影师", text(list.getChildAt(0), R.id.tv_position));
        assertEquals("天河区", text(list.getChildAt(0), R.id.tv_address));
        list.setSelection(9);
        TestSupport.idleUntil(() -> rows(list) == 12);
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        TestSupport.idleUntil(() -> rows(list) == 10);

        screen.findViewById(R.id.ctv_invited).performClick();
        TestSupport.idleUntil(() -> rows(list) == 1 && list.getChildAt(0) != null
                && "招聘模特".equals(text(list.getChildAt(0), R.id.tv_title)));
    }
}
