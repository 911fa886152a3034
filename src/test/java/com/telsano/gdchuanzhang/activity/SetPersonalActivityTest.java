package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.fragment.MainPersonalHomeFragment;
import com.telsano.gdchuanzhang.view.LoadDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** A person's profile editor, reached through the profile gate and from the own-home tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPersonalActivityTest {

    @Before
    public void startBackend() {
        TestSupport.startBackend();
        device();
    }

    /**
     * The device's media scanner, which Android asks (for apps targeting API 22) when a camera intent carries a
     * file:// output: it keeps the file's Uri.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /**
     * A device in use: external storage mounted, the image cache folder that the image loaders make, and a media
     * scanner.
     */
    public static void device() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new File(Constants.IMG_PATH).mkdirs();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    // ---- steps shared by the profile and timeline tests ----

    /** Writes a small PNG into the file (the app's files or what a camera was asked to fill). */
    public static File png(File file) {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    public static File png(String name) {
        return png(new File(RuntimeEnvironment.getApplication().getFilesDir(), name));
    }

    /** Answers the activity's latest startActivityForResult, as the started screen or app would. */
    public static Intent answer(Activity a, int resultCode, Intent data) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(r.intent, resultCode, data);
        return r.intent;
    }

    /** The camera: writes into the EXTRA_OUTPUT the activity asked for, then answers RESULT_OK. */
    public static void camera(Activity a, boolean video) {
        Intent capture = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        png(out);
        answer(a, Activity.RESULT_OK, null);
    }

    /** Starts the screen the activity started for result, lets run, and hands its result back. */
    public static <T extends Activity> void through(Activity from, Class<T> type, java.util.function.Consumer<T> run) {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), r.intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, r.intent).setup().get();
        run.accept(next);
        TestSupport.idleUntil(next::isFinishing);
        shadowOf(from).receiveResult(r.intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
    }

    /** Taps an option of the latest dialog. */
    public static void dialogTap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Runs the looper until no loading dialog is showing. */
    public static void idleLoaded() {
        TestSupport.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if ((d instanceof LoadDialog || d instanceof com.telsano.gdchuanzhang.view.LoadProgressDialog) && d.isShowing()) return false;
            return true;
        });
    }

    /** Sets the wheels of the latest picker popup (visible ones, in order) and confirms. */
    public static void pick(int... values) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        java.util.List<View> views = new java.util.ArrayList<>();
        collect(popup.getContentView(), views);
        int i = 0;
        for (View v : views) {
            if (v instanceof NumberPicker && v.getVisibility() == View.VISIBLE) ((NumberPicker) v).setValue(values[i++]);
        }
        for (View v : views) if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) v.performClick();
    }

    private static void collect(View v, java.util.List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The stored profile of the account with this phone. */
    public static JsonObject profile(String phone) {
        for (JsonElement u : JsonParser.parseString(TestSupport.backendGet("/_test/store")).getAsJsonObject().getAsJsonArray("users"))
            if (u.getAsJsonObject().get("phone").getAsString().equals(phone)) return u.getAsJsonObject().getAsJsonObject("profile");
        throw new AssertionError(phone);
    }

    /** The bytes a CDN URL serves. */
    public static byte[] fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            return c.getInputStream().readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- the jobs ----

    private static void chooseTags(SetPersonalActivity p, int button, int... labels) {
        p.findViewById(button).performClick();
        through(p, SetPersonalChooseTagActivity.class, c -> {
            ViewGroup flow = c.findViewById(R.id.flowLayout);
            for (int l : labels) flow.getChildAt(l).performClick();
            c.findViewById(R.id.tv_commit).performClick();
        });
    }

    @Test
    public void firstProfileThroughTheGateThenAnEditFromTheHomeTab() {
        String phone = TestSupport.newAccount("User");
        MainActivity main = TestSupport.login(phone).get();
        main.findViewById(R.id.ctv_main_home).performClick();
        dialogTap(R.id.tv_confirm); // the gate: 前往设置
        SetPersonalActivity p = TestSupport.follow(main, SetPersonalActivity.class).get();
        View commit = p.findViewById(R.id.tv_commit);

        commit.performClick();
        assertEquals("请上传头像", toast());
        p.findViewById(R.id.img_head).performClick();
        dialogTap(R.id.tv_photograph);
        camera(p, false);
        through(p, ClipActivity.class, c -> c.findViewById(R.id.tv_commit).performClick());
        idleLoaded();

        commit.performClick();
        assertEquals("请设置主页背景", toast());
        p.findViewById(R.id.tv_bg).performClick();
        dialogTap(R.id.tv_recorder);
        through(p, MediaRecorderActivity.class, r -> {
            camera(r, true);
            idleLoaded();
        });

        commit.performClick();
        assertEquals(p.getString(R.string.set_personal_name_hint), toast());
        ((EditText) p.findViewById(R.id.edt_name)).setText("小林");
        commit.performClick();
        assertEquals("请设置技能标签", toast());
        chooseTags(p, R.id.tv_tag_function, 0, 2); // 摄影, 化妆
        commit.performClick();
        assertEquals("请设置风格标签", toast());
        chooseTags(p, R.id.tv_tag_style, 1); // 文艺
        commit.performClick();
        assertEquals("请选择出生日期", toast());
        p.findViewById(R.id.tv_birthday).performClick();
        pick(1995, 6, 15);
        assertEquals("1995年06月15日", ((TextView) p.findViewById(R.id.tv_birthday)).getText().toString());
        p.findViewById(R.id.tv_bwh).performClick();
        pick(45, 25, 50);
        ((EditText) p.findViewById(R.id.edt_motto)).setText("天天向上");
        ((EditText) p.findViewById(R.id.edt_tall)).setText("170");
        ((EditText) p.findViewById(R.id.edt_weight)).setText("55");
        ((EditText) p.findViewById(R.id.edt_school)).setText("北大");
        ((EditText) p.findViewById(R.id.edt_weChat)).setText("lin88");
        commit.performClick();
        TestSupport.idleUntil(p::isFinishing);

        JsonObject saved = profile(phone);
        assertEquals("小林", saved.get("Name").getAsString());
        assertEquals("5,7", saved.get("FunctionTag").getAsString());
        assertEquals("11", saved.get("StyleTag").getAsString());
        assertEquals(Arrays.asList(85, 65, 90, 170, 55), Arrays.asList(saved.get("Bust").getAsInt(),
                saved.get("Waist").getAsInt(), saved.get("Hip").getAsInt(), saved.get("Cm").getAsInt(), saved.get("Kg").getAsInt()));
        assertEquals("lin88", saved.get("Weixin").getAsString());
        assertTrue(saved.get("ModifyTime").getAsLong() > 0);
        assertEquals(2, saved.get("Type").getAsInt());
        String logo = saved.get("Logo").getAsString(), video = saved.get("Url").getAsString();
        assertTrue(logo, logo.matches("http://cdn\\.studio\\.example/\\d+\\.png"));
        assertTrue(video, video.matches("http://cdn\\.studio\\.example/\\d+\\.mp4"));
        assertEquals(0x89, fetch(logo)[0] & 0xff); // the clipped PNG is served back
        assertTrue(fetch(video).length > 0);
        assertEquals("小林", CacheData.userInfo.getName());

        // the gate now opens the home tab, which shows the profile; an edit from there comes back to it
        main.findViewById(R.id.ctv_main_home).performClick();
        TestSupport.idleUntil(() -> true);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(MainPersonalHomeFragment.class.getName());
        assertEquals("小林", ((TextView) home.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("摄影 化妆 ", ((TextView) home.getView().findViewById(R.id.tv_function)).getText().toString());
        home.getView().findViewById(R.id.img_edit).performClick();
        through(main, SetPersonalActivity.class, e -> {
            assertEquals("1995年06月15日", ((TextView) e.findViewById(R.id.tv_birthday)).getText().toString());
            ((EditText) e.findViewById(R.id.edt_motto)).setText("再出发");
            e.findViewById(R.id.tv_commit).performClick();
        });
        assertEquals("再出发", ((TextView) home.getView().findViewById(R.id.tv_motto)).getText().toString());
        assertEquals("再出发", profile(phone).get("Motto").getAsString());
    }

    @Test
    public void anEmptyTagChoiceHidesTheLabelsAndARefusedSaveLeavesTheScreenUsable() {
        String phone = TestSupport.newAccount("User");
        TestSupport.login(phone);
        CacheData.userInfo.setLogo("http://cdn.studio.example/a.png");
        CacheData.userInfo.setUrl("http://cdn.studio.example/b.png");
        CacheData.userInfo.setType(1);
        CacheData.userInfo.setName("老王");
        CacheData.userInfo.setFunctionTag("5");
        CacheData.userInfo.setStyleTag("10");
        CacheData.userInfo.setDateOfBirth(800000000L);
        SetPersonalActivity p = Robolectric.buildActivity(SetPersonalActivity.class).setup().get();
        View labels = p.findViewById(R.id.flowLayout_function);
        assertEquals(View.VISIBLE, labels.getVisibility());
        chooseTags(p, R.id.tv_tag_function, 0); // 摄影 unchecked: nothing left
        assertEquals(View.GONE, labels.getVisibility());

        TestSupport.backendPost("user/logout?dev=Android&token=" + Constants.token, ""); // the session ends
        p.findViewById(R.id.tv_commit).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.telsano.gdchuanzhang.view.NormalDialog);
        idleLoaded(); // the loading dialog is gone, the screen stays
        assertFalse(p.isFinishing());
        assertEquals(0, profile(phone).get("ModifyTime").getAsLong());
    }
}
