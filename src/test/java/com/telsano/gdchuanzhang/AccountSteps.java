package com.telsano.gdchuanzhang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.activity.LogInActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the account tests (splash, login, register, reset, session). */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** Stores the tag, industry and area dictionaries in the "user" preferences, as the splash does. */
    public static void storeDictionaries() {
        for (String[] d : new String[][]{{"responseTag", "taglib/queryall"}, {"responseIndustry", "industrycategory/queryall"},
                {"responseArea", "area/queryall"}}) {
            RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                    .putString(d[0], TestSupport.backendPost(d[1] + "?dev=Android", "")).commit();
        }
    }

    /** Clicks the login screen's link (tv_register, tv_findPwd) and returns the view of the page it shows. */
    public static View openPage(LogInActivity login, int link, Class<?> fragment) {
        login.findViewById(link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    /** The backend's stored account of a phone (Id, phone, pwd, type, profile, loggedIn), or null. */
    public static JsonObject storedUser(String phone) {
        for (JsonElement u : JsonParser.parseString(TestSupport.backendGet("/_test/store")).getAsJsonObject().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** The last SMS code the backend sent to the phone, or null. */
    public static String sms(String phone) {
        JsonElement sms = JsonParser.parseString(TestSupport.backendGet("/_test/sms?phone=" + phone)).getAsJsonObject().get("sms");
        return sms.isJsonNull() ? null : sms.getAsString();
    }

    /** A four-digit code other than the one sent to the phone. */
    public static String wrongSms(String phone) {
        return String.valueOf((Integer.parseInt(sms(phone)) - 999) % 9000 + 1000);
    }

    /** Clicks the view and runs the looper until a new toast shows; returns its text. */
    public static String clickForToast(View view) {
        return toastAfter(view::performClick);
    }

    /** Does the action and runs the looper until a new toast shows; returns its text. */
    public static String toastAfter(Runnable action) {
        int before = ShadowToast.shownToastCount();
        action.run();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
