package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.HomeActivityTest.open;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.pick;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.profile;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.text;
import static com.telsano.gdchuanzhang.activity.HomeActivityTest.user;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.entity.CacheData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Privacy settings: the visibility of the base info. */
@RunWith(RobolectricTestRunner.class)
public class SetSecretInfoActivityTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    @Test
    public void hidingTheBaseInfoIsSavedWithTheChineseProfileIntact() {
        String me = user("User", "小明", "Description", "\"热爱摄影\"");
        TestSupport.login(me);
        SetSecretInfoActivity screen = open(SetSecretInfoActivity.class, new Intent());
        assertEquals("全部可见", text(screen, R.id.tv_baseInfo));
        screen.findViewById(R.id.layout_baseInfo).performClick();
        pick(1);
        assertEquals("全部隐藏", text(screen, R.id.tv_baseInfo));
        TestSupport.idleUntil(() -> profile(me).has("IsHide"));
        JsonObject saved = profile(me);
        assertEquals(1, saved.get("IsHide").getAsInt());
        assertEquals("小明", saved.get("NickName").getAsString());
        assertEquals("热爱摄影", saved.get("Description").getAsString());
        assertEquals(1, CacheData.myInfo.getIsHide());
    }
}
