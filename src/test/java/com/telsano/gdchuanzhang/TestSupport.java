package com.telsano.gdchuanzhang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.activity.LogInActivity;
import com.telsano.gdchuanzhang.activity.MainActivity;
import com.telsano.gdchuanzhang.tools.MD5Tool;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests and the launcher: the backend stand-in, the main looper, screenshots. */
public final class TestSupport {
    /**
     * newAccount and token send the MD5 of this. The login screen gets it typed in plain.
     */
    public static final String PASSWORD = "abc123";
    private static final Random RANDOM = new Random();

    private TestSupport() {
    }

    public static void startBackend() {
        backend.Backend.start();
    }

    /**
     * Runs the main looper, its clock going on 50 ms a turn, until the condition holds, while background HTTP
     * calls come back.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is in ms from nanoTime, so wall-clock changes do not move it.
        long end = System.nanoTime() / 1000000 + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked before the deadline, so it still gets one look after the
            // time has run out.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() / 1000000 > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real sleep lets background HTTP threads post their results to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String freshPhone() {
        // "139" plus 8 zero-padded digits is always 11 digits, e.g. 4217 gives "13900004217".
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** GET on the backend stand-in, e.g. {@code /_test/sms?phone=...}. */
    public static String backendGet(String path) {
        try {
            // The path must start with "/". backendPost adds the slash itself.
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.jobcircle.example" + path).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // An HTTP status of 400 or more makes getInputStream throw, so it fails the test like
            // any I/O error.
            throw new AssertionError(e);
        }
    }

    /** POST of a JSON body to the backend stand-in; returns the reply. */
    public static String backendPost(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.jobcircle.example/" + path).openConnection();
            // Asking for output turns the request into a POST. It is sent when the reply is read.
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new account of type "User" or "Company" with password {@link #PASSWORD}; returns its phone. */
    public static String newAccount(String type) {
        String phone = freshPhone();
        backendPost("user/register_code_request?dev=Android", "{\"phone\":\"" + phone + "\"}");
        // The code comes from the backend's /_test/sms hook. It goes into the JSON without quotes,
        // as a number.
        String code = JsonParser.parseString(backendGet("/_test/sms?phone=" + phone)).getAsJsonObject().get("sms").getAsString();
        // The account name is the phone, which login and token use.
        backendPost("user/register?dev=Android", "{\"name\":\"" + phone + "\",\"pwd\":\"" + MD5Tool.MD5(PASSWORD)
                + "\",\"type\":\"" + type + "\",\"code\":" + code + "}");
        return phone;
    }

    /**
     * Logs in on the login screen as a user would and returns the main screen once it has loaded the own profile.
     * The dictionaries are stored first, as the splash does.
     */
    public static ActivityController<MainActivity> login(String phone) {
        AccountSteps.storeDictionaries();
        // Cleared so the wait below sees this login's profile, not one left from an earlier login.
        CacheData.userInfo = null;
        CacheData.companyInfo = null;
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_password)).setText(PASSWORD);
        login.findViewById(R.id.tv_commit).performClick();
        // The main screen is built only once login has started something. follow fails if it is
        // not MainActivity.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = follow(login, MainActivity.class);
        // Which of the two gets set depends on the account type.
        idleUntil(() -> CacheData.userInfo != null || CacheData.companyInfo != null);
        return main;
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // This consumes the intent, so a second follow from the same activity sees the next start,
        // or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
        }
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 720x1280 before drawing, so every PNG
        // has one size.
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // A shot with the same name overwrites the older file.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the account in on the backend stand-in (as a second device would) and returns the token. */
    public static String token(String phone) {
        // This is a separate login, so the app's own token is not used. The token is read from
        // data.token.
        return JsonParser.parseString(backendPost("user/login?dev=Android", "{\"name\":\"" + phone + "\",\"pwd\":\""
                + MD5Tool.MD5(PASSWORD) + "\"}")).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }
}
