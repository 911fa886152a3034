package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.fragment.MainNewsFragment;
import com.telsano.gdchuanzhang.view.CheckableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Messages: the conversation list of the messages tab, and the chat screen that sends and polls. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    /** Sends a message from the token's account as the app does (content URL-encoded). */
    static void send(String token, int to, String text) {
        TestSupport.backendPost("imessage/send?dev=Android&token=" + token, "{\"touserid\":" + to + ",\"content\":\""
                + URLEncoder.encode(text, StandardCharsets.UTF_8) + "\"}");
    }

    /** Row i of the list, laid out. */
    static View row(ListView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the messages tab and returns its list once it has the given number of conversations. */
    static ListView news(MainActivity main, int rows) {
        main.findViewById(R.id.ctv_main_news).performClick();
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MainNewsFragment.class.getName()) != null);
        ListView list = main.getSupportFragmentManager().findFragmentByTag(MainNewsFragment.class.getName()).getView().findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void aMessageArrivesInTheListOpensTheChatAndIsAnswered() {
        String person = TestSupport.newAccount("User"), company = TestSupport.newAccount("Company");
        String personToken = TestSupport.token(person), companyToken = TestSupport.token(company);
        TestSupport.backendPost("user/update?dev=Android&token=" + personToken, "{\"ModifyTime\":1,\"Name\":\"阿明\"}");
        TestSupport.backendPost("company/update?dev=Android&token=" + companyToken, "{\"ModifyTime\":1,\"Title\":\"星光传媒\"}");
        int personId = MainActivityTest.idOf(person), companyId = MainActivityTest.idOf(company);
        send(companyToken, personId, "你好，来面试吗？");

        MainActivity main = TestSupport.login(person).get();
        ListView list = news(main, 1);
        View row = row(list, 0);
        assertEquals("星光传媒", text(row, R.id.tv_name));
        assertEquals("你好，来面试吗？", text(row, R.id.tv_content));
        assertTrue(((CheckableImageView) row.findViewById(R.id.img_enter)).isChecked());
        // fetched once, the message is read
        assertEquals("[]", JsonParser.parseString(TestSupport.backendPost("imessage/unread/getall?dev=Android&token=" + personToken, ""))
                .getAsJsonObject().get("data").toString());

        row.performClick();
        ChatActivity chat = TestSupport.follow(main, ChatActivity.class).get();
        assertEquals("星光传媒", text(chat.getWindow().getDecorView(), R.id.tv_name));
        ListView bubbles = chat.findViewById(R.id.listView);
        assertEquals("你好，来面试吗？", text(row(bubbles, 0), R.id.tv_chat));
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.edt_content)).setText("明天见");
        chat.findViewById(R.id.tv_send).performClick();
        TestSupport.idleUntil(() -> bubbles.getCount() == 2);
        assertEquals("明天见", text(row(bubbles, 1), R.id.tv_chat));
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.edt_content));
        JsonObject stored = null;
        for (JsonElement m : JsonParser.parseString(TestSupport.backendGet("/_test/store")).getAsJsonObject().getAsJsonArray("messages"))
            if (m.getAsJsonObject().get("ForUserId").getAsInt() == personId) stored = m.getAsJsonObject();
        assertEquals(companyId, stored.get("ToUserId").getAsInt());
        assertEquals(URLEncoder.encode("明天见", StandardCharsets.UTF_8), stored.get("Content").getAsString());

        send(companyToken, personId, "几点？");
        TestSupport.idleUntil(() -> bubbles.getCount() == 3);
        assertEquals("几点？", text(row(bubbles, 2), R.id.tv_chat));

        // the company sees the person's answer as its newest message
        ListView companyList = news(TestSupport.login(company).get(), 1);
        assertEquals("阿明", text(row(companyList, 0), R.id.tv_name));
        assertEquals("明天见", text(row(companyList, 0), R.id.tv_content));
        assertTrue(((CheckableImageView) row(companyList, 0).findViewById(R.id.img_enter)).isChecked());
    }
}
