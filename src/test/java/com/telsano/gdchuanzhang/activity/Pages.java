package com.telsano.gdchuanzhang.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.tools.AndroidJavaScript;
import com.telsano.gdchuanzhang.tools.MD5Tool;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the tests of other people's pages: accounts with a profile, the web pages' bridge, toasts, dialogs. */
public final class Pages {
    private Pages() {
    }

    public static JsonObject store() {
        return JsonParser.parseString(TestSupport.backendGet("/_test/store")).getAsJsonObject();
    }

    public static int idOf(String phone) {
        for (JsonElement u : store().getAsJsonArray("users"))
            if (u.getAsJsonObject().get("phone").getAsString().equals(phone)) return u.getAsJsonObject().get("Id").getAsInt();
        throw new AssertionError(phone);
    }

    /** A new account of the type; with a profile (JSON fields), posted through user/update or company/update. */
    public static String account(String type, String profile) {
        String phone = TestSupport.newAccount(type);
        if (profile != null) {
            String token = JsonParser.parseString(TestSupport.backendPost("user/login?dev=Android", "{\"name\":\"" + phone
                    + "\",\"pwd\":\"" + MD5Tool.MD5(TestSupport.PASSWORD) + "\"}")).getAsJsonObject()
                    .getAsJsonObject("data").get("token").getAsString();
            TestSupport.backendPost(type.toLowerCase() + "/update?dev=Android&token=" + token, profile);
        }
        return phone;
    }

    /** The main screen of a logged-in account. */
    public static Activity main(String phone) {
        return TestSupport.login(phone).get();
    }

    /** The object the web pages of the main screen call (window.android). */
    public static AndroidJavaScript bridge(Activity main) {
        return (AndroidJavaScript) shadowOf(webView(main.getWindow().getDecorView())).getJavascriptInterface("android");
    }

    public static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** Clicks the view and waits for the given toast. */
    public static void clickForToast(View v, String toast) {
        int before = ShadowToast.shownToastCount();
        v.performClick();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > before);
        if (!toast.equals(ShadowToast.getTextOfLatestToast())) throw new AssertionError(ShadowToast.getTextOfLatestToast());
    }

    /** The text of the latest dialog (NormalDialog) if it is showing, else null. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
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
        if (i == null || !Intent.ACTION_VIEW.equals(i.getAction()) || !"rong".equals(i.getData().getScheme()))
            throw new AssertionError("no chat: " + i);
        if (!i.getData().getPath().equals("/conversation/private")) throw new AssertionError(i.getData());
        return new String[]{i.getData().getQueryParameter("targetId"), i.getData().getQueryParameter("title")};
    }

    public static JsonArray list(String key) {
        return store().getAsJsonArray(key);
    }
}
