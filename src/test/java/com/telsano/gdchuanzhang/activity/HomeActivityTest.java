package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.tools.MD5Tool;
import com.telsano.gdchuanzhang.view.CheckableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/** The "me" hub of the older classes; its static helpers serve the other tests of the older screens too. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    /** A new account whose name (NickName, or Title for a company) and further profile fields are set. */
    static String user(String type, String name, String... more) {
        String phone = TestSupport.newAccount(type);
        StringBuilder json = new StringBuilder("{\"" + (type.equals("Company") ? "Title" : "NickName") + "\":\"" + name + "\"");
        for (int i = 0; i < more.length; i += 2) json.append(",\"").append(more[i]).append("\":").append(more[i + 1]);
        post(phone, (type.equals("Company") ? "company" : "user") + "/update", json + "}");
        return phone;
    }

    /** Posts as the account with that phone (logged in on the backend); returns the reply. */
    static JsonObject post(String phone, String path, String json) {
        String login = TestSupport.backendPost("user/login?dev=Android", "{\"name\":\"" + phone + "\",\"pwd\":\""
                + MD5Tool.MD5(TestSupport.PASSWORD) + "\"}");
        String token = JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        return JsonParser.parseString(TestSupport.backendPost(path + "?dev=Android&token=" + token, json)).getAsJsonObject();
    }

    static int newId(JsonObject reply) {
        return reply.getAsJsonObject("data").get("DynamicId").getAsInt();
    }

    static JsonObject profile(String phone) {
        for (JsonElement u : JsonParser.parseString(TestSupport.backendGet("/_test/store")).getAsJsonObject().getAsJsonArray("users"))
            if (u.getAsJsonObject().get("phone").getAsString().equals(phone)) return u.getAsJsonObject().getAsJsonObject("profile");
        throw new AssertionError(phone);
    }

    static int id(String phone) {
        return profile(phone).get("Id").getAsInt();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Picks an entry of the popup list that the last click opened. */
    static void pick(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The next started activity, which must be of that type. */
    static Intent next(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void hubShowsCountsBadgeAndConversationsAndOpensEachScreen() throws Exception {
        String me = user("User", "小明"), b = user("User", "小红", "Business", "\"摄影师\""), c = user("User", "小刚");
        int myId = id(me), bId = id(b);
        post(me, "follow/byfollower/add", "{\"userid\":" + bId + "}");
        post(me, "follow/byfollower/add", "{\"userid\":" + id(c) + "}");
        post(b, "follow/byfollower/add", "{\"userid\":" + myId + "}");
        int dynamic = newId(post(me, "dynamic/life/add", "{\"description\":\"周末爬山\"}"));
        post(b, "comment/add", "{\"dynamicid\":" + dynamic + ",\"content\":\"好看\"}");
        post(c, "comment/add", "{\"dynamicid\":" + dynamic + ",\"content\":\"在哪\"}");
        post(b, "imessage/send", "{\"touserid\":" + myId + ",\"content\":\"" + URLEncoder.encode("你好", "utf-8") + "\"}");
        TestSupport.login(me);
        HomeActivity home = open(HomeActivity.class, new Intent());
        ListView list = home.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getCount() == 1 && !text(home, R.id.tv_fans).isEmpty()
                && !text(home, R.id.tv_follow).isEmpty() && !text(home, R.id.tv_commentMe_count).isEmpty());
        assertEquals("小明", text(home, R.id.tv_name));
        assertEquals("2", text(home, R.id.tv_follow));
        assertEquals("1", text(home, R.id.tv_fans));
        assertEquals("2", text(home, R.id.tv_commentMe_count));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_commentMe_count).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小红", text(row, R.id.tv_name));
        assertEquals("你好", text(row, R.id.tv_content));
        assertTrue(((CheckableImageView) row.findViewById(R.id.img_enter)).isChecked());
        row.performClick();
        Intent chat = next(home, ChatActivity.class);
        assertEquals(bId, chat.getIntExtra("id", 0));
        assertEquals("小红", chat.getStringExtra("name"));
        assertEquals("User", chat.getStringExtra("userType"));
        assertEquals("摄影师", chat.getStringExtra("subTitle"));

        home.findViewById(R.id.tv_commentMe).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.tv_commentMe_count).getVisibility());
        next(home, CommentMeActivity.class);
        int[] buttons = {R.id.tv_invitation, R.id.tv_friend, R.id.tv_manage, R.id.tv_set};
        Class<?>[] screens = {InvitationActivity.class, FriendActivity.class, DynamicManegeActivity.class, SetMoreActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            next(home, screens[i]);
        }
        home.findViewById(R.id.img_head).performClick();
        assertEquals(String.valueOf(myId), next(home, PersonalActivity.class).getStringExtra("id"));
        home.findViewById(R.id.tv_logout).performClick();
        next(home, LogInActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(home.getSharedPreferences("user", Context.MODE_PRIVATE).contains("token"));
    }

    @Test
    public void badgeIsHiddenWhenNoCommentIsUnread() {
        String me = user("User", "小明"), b = user("User", "小红");
        int dynamic = newId(post(me, "dynamic/life/add", "{\"description\":\"周末爬山\"}"));
        post(b, "comment/add", "{\"dynamicid\":" + dynamic + ",\"content\":\"好看\"}");
        post(me, "comment/queryall", "{\"dynamicid\":" + dynamic + ",\"start\":0,\"number\":10}");
        TestSupport.login(me);
        HomeActivity home = open(HomeActivity.class, new Intent());
        TestSupport.idleUntil(() -> !text(home, R.id.tv_fans).isEmpty() && !text(home, R.id.tv_follow).isEmpty());
        long later = System.currentTimeMillis() + 1000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > later);
        assertEquals(View.GONE, home.findViewById(R.id.tv_commentMe_count).getVisibility());
        assertEquals("0", text(home, R.id.tv_fans));
    }
}
