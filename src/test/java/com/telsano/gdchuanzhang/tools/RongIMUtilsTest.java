package com.telsano.gdchuanzhang.tools;

import static org.junit.Assert.*;

import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.activity.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.UserInfo;

/** The IM user card: once the main screen has connected to IM, an unknown chat partner is looked up by id. */
@RunWith(RobolectricTestRunner.class)
public class RongIMUtilsTest {
    @Test
    public void theUserInfoProviderFetchesNameAndLogoIntoTheImCache() {
        TestSupport.startBackend();
        String logo = "http://cdn.jobcircle.example/face.jpg";
        String id = "" + Pages.idOf(Pages.account("User", "{\"Name\":\"小红\",\"Url\":\"" + logo + "\",\"ModifyTime\":1}"));
        Pages.main(Pages.account("User", null));
        RongContext rong = RongContext.getInstance();
        TestSupport.idleUntil(() -> rong.getUserInfoFromCache(id) != null);
        UserInfo card = rong.getUserInfoCache().get(id);
        assertEquals("小红", card.getName());
        assertEquals(logo, card.getPortraitUri().toString());
    }
}
