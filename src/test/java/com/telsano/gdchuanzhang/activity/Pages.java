package com.telsano.gdchuanzhang.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.AccountSteps;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.tools.AndroidJavaScript;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Steps shared by the tests of other people's pages: accounts with a profile, the web pages' bridge, toasts, dialogs. */
public final class Pages {
    private Pages() {
    }

    public static JsonObject store() {
        return JsonParser.parseString(TestSupport.backendGet("/_test/store")).getAsJsonObject();
    }

    public static int idOf(String phone) {
        return AccountSteps.storedUser(phone).get("Id").getAsInt();
    }

    /** A new account of the type; with a profile (JSON fields), posted through user/update or company/update. */
    public static String account(String type, String profile) {
        String phone = TestSupport.newAccount(type);
        if (profile != null) {
            Steps.call(TestSupport.token(phone), type.toLowerCase() + "/update", profile);
        }
        return phone;
    }

    public static Activity main(String phone) {
        return TestSupport.login(phone).get();
    }

    /** The object the web pages of the main screen call (window.android). */
    public static AndroidJavaScript bridge(Activity main) {
        return (AndroidJavaScript) shadowOf((WebView) main.findViewById(R.id.webView)).getJavascriptInterface("android");
    }

    /** Does the action (a click) and waits for the given toast. */
    public static void forToast(Runnable action, String toast) {
        String shown = AccountSteps.toastAfter(action);
        if (!toast.equals(shown)) throw new AssertionError(shown);
    }

    /** The text of the latest dialog (NormalDialog) if it is showing, else null. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : SettingsSteps.dialogText(d);
    }

    /** Clicks the latest dialog's confirm (true) or cancel (false) button. */
    public static void answer(boolean confirm) {
        ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.tv_confirm : R.id.tv_cancel).performClick();
    }

    /** Follows as stored by the backend from one account to another. */
    public static int follows(int from, int to) {
        int n = 0;
        for (JsonElement f : store().getAsJsonArray("follows"))
            if (f.getAsJsonObject().get("UserId").getAsInt() == from && f.getAsJsonObject().get("FollowId").getAsInt() == to) n++;
        return n;
    }

    /** The screen that 私聊 started through the IM kit, resolved from its intent as the system would, and opened. */
    public static ChatActivity chat(Activity page) {
        TestSupport.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent i = shadowOf(page).getNextStartedActivity();
        ResolveInfo r = page.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (r == null || !ChatActivity.class.getName().equals(r.activityInfo.name)) throw new AssertionError("no chat: " + i);
        return Robolectric.buildActivity(ChatActivity.class, i).setup().get();
    }

    /** Sends the text from the chat screen; returns whom the backend stored it for. */
    public static int send(ChatActivity chat, String text) {
        Steps.type(chat, R.id.edt_content, text);
        chat.findViewById(R.id.tv_send).performClick();
        TestSupport.idleUntil(() -> Steps.text(chat, R.id.edt_content).isEmpty()); // cleared once sent
        int to = 0;
        for (JsonElement m : store().getAsJsonArray("messages"))
            if (m.getAsJsonObject().get("Content").getAsString().equals(URLEncoder.encode(text, StandardCharsets.UTF_8)))
                to = m.getAsJsonObject().get("ToUserId").getAsInt();
        return to;
    }

    /** Follows the account as the logged-in one. */
    public static void followAsMe(int id) {
        Steps.call(Constants.token, "follow/byfollower/add", "{\"userid\":" + id + "}");
    }

    /** Follows the account as the logged-in one, then opens it from the follow list (FriendActivity passes an int id). */
    public static <T extends Activity> T fromFollowList(int id, Class<T> page) {
        followAsMe(id);
        FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
        ListView list = friends.findViewById(R.id.sortlist);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        friends.findViewById(R.id.ctv_follow).performClick();
        shadowOf(list).performItemClick(0);
        return TestSupport.follow(friends, page).get();
    }
}
