/*
 * Checks messaging across two accounts, a person and a company, that are registered, logged in on
 * the backend and named there. The company's message to the person must appear as the only row on
 * the person's messages tab, and fetching it must clear the person's unread list. The row opens
 * the chat screen. There a blank send is refused, and a reply becomes the second bubble and is
 * stored URL-encoded. A message the company sends while the chat is open arrives as the third
 * bubble. Finally the company logs in and sees the reply as its newest conversation line.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.fragment.MainDiscoveryFragmentTest;
import com.telsano.gdchuanzhang.fragment.MainNewsFragment;
import com.telsano.gdchuanzhang.view.CheckableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Messages: the conversation list of the messages tab, and the chat screen that sends and polls. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /** Sends a message as the app does (content URL-encoded). */
    static void send(String token, int to, String text) {
        // The text is URL-encoded before it goes into the JSON, so the backend stores the encoded
        // form, which is what the reply check compares against.
        Steps.call(token, "imessage/send", "{\"touserid\":" + to + ",\"content\":\""
                + URLEncoder.encode(text, StandardCharsets.UTF_8) + "\"}");
    }

    /** Row i of the list, laid out. */
    public static View row(ListView list, int i) {
        // Measuring and laying out the list at 720x1280 makes the ListView create its visible
        // rows; only rows that fit on this one screen can be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(i);
    }

    /** The messages tab's conversation row, once the list has one. */
    static View conversation(MainActivity main) {
        main.findViewById(R.id.ctv_main_news).performClick();
        ListView list = MainDiscoveryFragmentTest.tab(main, MainNewsFragment.class).findViewById(R.id.listView);
        // Waits for exactly one conversation; a second row would make this wait time out.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertTrue(((CheckableImageView) row.findViewById(R.id.img_enter)).isChecked()); // it has news
        return row;
    }

    @Test
    public void aMessageArrivesInTheListOpensTheChatAndIsAnsweredBothWays() {
        TestSupport.startBackend();
        String person = TestSupport.newAccount("User"), company = TestSupport.newAccount("Company");
        String personToken = TestSupport.token(person), companyToken = TestSupport.token(company);
        // Names are set on the backend directly, so the conversation rows on both sides show them.
        TestSupport.backendPost("user/update?dev=Android&token=" + personToken, "{\"ModifyTime\":1,\"Name\":\"阿明\"}");
        TestSupport.backendPost("company/update?dev=Android&token=" + companyToken, "{\"ModifyTime\":1,\"Title\":\"星光传媒\"}");
        int personId = Pages.idOf(person), companyId = Pages.idOf(company);
        send(companyToken, personId, "你好，来面试吗？");

        MainActivity main = TestSupport.login(person).get();
        View row = conversation(main);
        // The row must join the sender's title and the last message text.
        assertEquals("星光传媒 你好，来面试吗？", text(row.findViewById(R.id.tv_name)) + " " + text(row.findViewById(R.id.tv_content)));
        // fetched once, the message is read
        assertEquals("[]", JsonParser.parseString(TestSupport.backendPost("imessage/unread/getall?dev=Android&token=" + personToken, ""))
                .getAsJsonObject().get("data").toString());

        row.performClick();
        ChatActivity chat = TestSupport.follow(main, ChatActivity.class).get();
        assertEquals("星光传媒", text(chat.findViewById(R.id.tv_name)));
        ListView bubbles = chat.findViewById(R.id.listView);
        assertEquals("你好，来面试吗？", text(row(bubbles, 0).findViewById(R.id.tv_chat)));
        // With the input still empty the send is refused with a toast, and the bubble count stays
        // at one.
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.edt_content)).setText("明天见");
        chat.findViewById(R.id.tv_send).performClick();
        // The reply counts as sent once the list grows from one bubble to two.
        TestSupport.idleUntil(() -> bubbles.getCount() == 2);
        assertEquals("明天见", text(row(bubbles, 1).findViewById(R.id.tv_chat)));
        // The input is cleared after a successful send.
        assertEquals("", text(chat.findViewById(R.id.edt_content)));
        String stored = null;
        // Scans every stored message and keeps the last one whose ForUserId is the person, giving
        // "companyId encodedText". Only one such message exists here.
        for (JsonElement m : JsonParser.parseString(TestSupport.backendGet("/_test/store")).getAsJsonObject().getAsJsonArray("messages"))
            if (m.getAsJsonObject().get("ForUserId").getAsInt() == personId)
                stored = m.getAsJsonObject().get("ToUserId").getAsInt() + " " + m.getAsJsonObject().get("Content").getAsString();
        assertEquals(companyId + " " + URLEncoder.encode("明天见", StandardCharsets.UTF_8), stored);

        // This is sent from the company's side while the chat is open, so the screen must pick it
        // up without any user action; hence the wait for a third bubble.
        send(companyToken, personId, "几点？");
        TestSupport.idleUntil(() -> bubbles.getCount() == 3);
        assertEquals("几点？", text(row(bubbles, 2).findViewById(R.id.tv_chat)));

        // the company's list shows the person's answer as the newest message
        row = conversation(TestSupport.login(company).get());
        // Logging in as the company reuses conversation(), so the company must also have exactly
        // one conversation row.
        assertEquals("阿明 明天见", text(row.findViewById(R.id.tv_name)) + " " + text(row.findViewById(R.id.tv_content)));
    }
}
