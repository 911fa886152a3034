package com.telsano.gdchuanzhang.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

    /** The chat the Rong stand-in opened: {targetId, title}. */
    public static String[] chat(Intent i) {
        if (i == null || !Intent.ACTION_VIEW.equals(i.getAction()) || !i.getDataString().startsWith(
                "rong://com.telsano.gdchuanzhang/conversation/private?")) throw new AssertionError("no chat: " + i);
        return new String[]{i.getData().getQueryParameter("targetId"), i.getData().getQueryParameter("title")};
    }

    /** Follows the account as the logged-in one, then opens it from the follow list (FriendActivity passes an int id). */
    public static <T extends Activity> T fromFollowList(int id, Class<T> page) {
        Steps.call(Constants.token, "follow/byfollower/add", "{\"userid\":" + id + "}");
        FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
        ListView list = friends.findViewById(R.id.sortlist);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        friends.findViewById(R.id.ctv_follow).performClick();
        shadowOf(list).performItemClick(0);
        return TestSupport.follow(friends, page).get();
    }
}
