package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.google.gson.*;
import com.telsano.gdchuanzhang.*;
import com.telsano.gdchuanzhang.view.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.util.*;
import java.util.function.Consumer;

/** Steps shared by the profile and timeline tests: the device, the camera and album, results, the backend. */
final class Steps {
    static final String PIC = "http://media.example/homead.png";

    /** The device's media scanner, asked (for apps targeting API 22) when a camera intent has a file:// output. */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /** The backend and a device in use: storage mounted, the image cache folder the image loaders make, a media scanner. */
    static void device() {
        TestSupport.startBackend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Saving images fails unless this folder exists. mkdirs does nothing when it is already
        // there.
        new File(Constants.IMG_PATH).mkdirs();
        // Registered under MediaStore.AUTHORITY, so calls to the media provider reach
        // MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** Writes a small PNG into the file. */
    static File png(File file) {
        // FileOutputStream fails when the folder is missing, so the parents are made first.
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A single colour gives a valid, non-empty 40x30 PNG.
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // An I/O error fails the test at this step instead of being hidden.
            throw new AssertionError(e);
        }
        return file;
    }

    /** A picture in the app's files, as an album answer. */
    static Intent album(String name) {
        return new Intent().setData(Uri.fromFile(png(new File(RuntimeEnvironment.getApplication().getFilesDir(), name))));
    }

    /** Answers the activity's latest startActivityForResult. */
    static void answer(Activity a, int code, Intent data) {
        // This takes the request off the queue, so each call answers the next pending one.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, code, data);
    }

    /** The camera: fills the EXTRA_OUTPUT asked for, then answers RESULT_OK. */
    static void camera(Activity a, boolean video) {
        // peek, not get, leaves the request queued for answer() below.
        Intent capture = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The screen reads the file it named in EXTRA_OUTPUT. The answer carries no data intent,
        // as a camera writing to EXTRA_OUTPUT gives.
        png(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        answer(a, Activity.RESULT_OK, null);
    }

    /** Starts the screen the activity started for result, lets it run, and hands its result back. */
    static <T extends Activity> void through(Activity from, Class<T> type, Consumer<T> run) {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once when the activity started some other screen.
        assertEquals(type.getName(), r.intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, r.intent).setup().get();
        run.accept(next);
        // The result is read only after the screen finishes.
        TestSupport.idleUntil(next::isFinishing);
        shadowOf(from).receiveResult(r.intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
    }

    /** Starts the screen with the intent's extras, as another screen would. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass makes the intent explicit for the given type and keeps its extras.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static void tap(int id) {
        // Clicks inside the latest dialog, not the activity.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the screen's commit and expects the toast. */
    static void commitSays(Activity a, String toast) {
        tap(a, com.telsano.gdchuanzhang.R.id.tv_commit);
        assertEquals(toast, toast());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Object in, int id) {
        // The id is looked up in an Activity, a Dialog, or else a View. Any other type fails the
        // cast.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog
                ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Runs the looper until no loading or upload dialog is showing. */
    static void loaded() {
        TestSupport.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if ((d instanceof LoadDialog || d instanceof LoadProgressDialog) && d.isShowing()) return false;
            return true;
        });
    }

    /**
     * Turns the visible wheels of the picker popup on screen to the given values, one after the other, as a finger
     * does (the wheel's listener hears it), and taps 确定.
     */
    static void pick(int... values) {
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's second child holds the wheels. The first is the bar whose third child,
        // tapped below, is 确定.
        ViewGroup wheels = (ViewGroup) root.getChildAt(1);
        // i walks every wheel, while v walks only the visible ones. Values therefore fill the
        // visible wheels in order, and there must be no more values than visible wheels.
        for (int i = 0, v = 0; v < values.length; i++) {
            NumberPicker wheel = (NumberPicker) wheels.getChildAt(i);
            if (wheel.getVisibility() != View.VISIBLE) continue;
            int old = wheel.getValue();
            wheel.setValue(values[v]);
            // setValue does not notify the listener, so it is called by hand with the old and new
            // value.
            NumberPicker.OnValueChangeListener l = ((ShadowNumberPicker) Shadow.extract(wheel)).getOnValueChangeListener();
            if (l != null) l.onValueChange(wheel, old, values[v]);
            v++;
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static JsonObject profile(String phone) {
        return AccountSteps.storedUser(phone).getAsJsonObject("profile");
    }

    /** How many timeline entries the account with this phone has stored. */
    static int entries(String phone) {
        // A profile's Id is what its timeline entries carry as UserId.
        int n = 0, id = profile(phone).get("Id").getAsInt();
        for (JsonElement x : Pages.store().getAsJsonArray("experiences")) if (x.getAsJsonObject().get("UserId").getAsInt() == id) n++;
        return n;
    }

    /** The newest stored timeline entry. */
    static JsonObject newest() {
        return Pages.store().getAsJsonArray("experiences").get(0).getAsJsonObject();
    }

    /** The first byte a CDN URL serves (0x89 for a PNG). */
    static int served(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // read() gives -1 when the reply is empty.
            return in.read();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A call of the account with this token; returns the reply. */
    static String call(String token, String path, String json) {
        // The token and dev go in the query string, and the JSON is the body.
        return TestSupport.backendPost(path + "?dev=Android&token=" + token, json);
    }
}
