package com.telsano.gdchuanzhang.activity;

import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.tools.MD5Tool;

/** Steps the settings and filter tests share. */
public final class SettingsSteps {
    private SettingsSteps() {
    }

    /** A new account whose profile was saved once (a non-zero ModifyTime), as the profile editors do. */
    public static String filledAccount(String type) {
        String phone = TestSupport.newAccount(type);
        String token = JsonParser.parseString(TestSupport.backendPost("user/login?dev=Android", "{\"name\":\"" + phone
                + "\",\"pwd\":\"" + MD5Tool.MD5(TestSupport.PASSWORD) + "\"}")).getAsJsonObject()
                .getAsJsonObject("data").get("token").getAsString();
        TestSupport.backendPost((type.equals("Company") ? "company" : "user") + "/update?dev=Android&token=" + token,
                "{\"ModifyTime\":" + System.currentTimeMillis() / 1000 + ",\"Name\":\"N" + phone + "\",\"Title\":\"T" + phone + "\"}");
        return phone;
    }

    /** Logs in and opens the settings tab (the last one). */
    public static MainActivity settingsTab(String phone) {
        MainActivity main = TestSupport.login(phone).get();
        main.findViewById(R.id.ctv_main_set).performClick();
        TestSupport.idleUntil(() -> main.findViewById(R.id.tv_more) != null);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }
}
