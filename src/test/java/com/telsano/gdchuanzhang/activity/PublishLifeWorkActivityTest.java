package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.login;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.store;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Publishing a life or work post; also the attachment steps the other publish tests share. */
@RunWith(RobolectricTestRunner.class)
public class PublishLifeWorkActivityTest {

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static File file(String path) {
        try {
            File f = new File(path);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[]{1, 2, 3});
            return f;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Picks a file of the album in the attachment chooser that is showing; returns the store as it was before. */
    static String album(Activity host, String name) {
        dialogClick(R.id.tv_album);
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String before = store();
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(
                file(RuntimeEnvironment.getApplication().getCacheDir() + "/" + name))));
        return before;
    }

    /** Waits for the upload after the store dump given and returns its key. */
    static String uploaded(String before) {
        toast("上传成功");
        String files = store().replaceAll("(?s).*\"files\":\\[(.*?)].*", "$1");
        String[] keys = files.replace("\"", "").split(",");
        assertFalse(before.contains("\"" + keys[keys.length - 1] + "\""));
        return keys[keys.length - 1];
    }

    /** The device's media scanner as the camera intents of a target-22 app use it: a file keeps its file uri. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Takes a photo or a video with the camera screen that the chooser button opens; returns the uploaded name. */
    static String capture(Activity host, int button) throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        dialogClick(button);
        Intent open = shadowOf(host).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Activity c = Robolectric.buildActivity((Class<Activity>) Class.forName(open.getComponent().getClassName()), open)
                .setup().get();
        Intent camera = shadowOf(c).getNextStartedActivity();
        file(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.idleUntil(c::isFinishing);
        shadowOf(host).receiveResult(open, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        return shadowOf(c).getResultIntent().getStringExtra("fileName");
    }

    private static PublishLifeWorkActivity open(String style) {
        return Robolectric.buildActivity(PublishLifeWorkActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PublishLifeWorkActivity.class).putExtra("style", style)).setup().get();
    }

    @Test
    public void workPostWithAlbumAndCameraPicturesAndLifePostWithAVideo() throws Exception {
        login("User");
        PublishLifeWorkActivity a = open("工作发布");
        assertEquals("工作发布", ((android.widget.TextView) a.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) a.findViewById(R.id.edt_content)).setText("上班");
        a.findViewById(R.id.img_att).performClick();
        album(a, "x.txt");
        toast("无法识别的类型");
        a.findViewById(R.id.img_att).performClick();
        String before = album(a, "a.jpg");
        a.findViewById(R.id.tv_publish).performClick();
        toast("请等待附件上传完成");
        String key = uploaded(before);
        a.findViewById(R.id.img_att).performClick();
        String photo = capture(a, R.id.tv_photograph);
        a.findViewById(R.id.tv_publish).performClick();
        toast("发送成功");
        assertTrue(a.isFinishing());
        assertTrue(store().contains("\"Kind\":\"job\",\"Type\":\"Job\"") && store().contains("\"Description\":\"上班\",\"att\":[{\"Id\":"));
        assertTrue(store().contains("\"Type\":1,\"Url\":\"http://files.example/" + key + "\"}"));
        assertTrue(store().contains("\"Type\":1,\"Url\":\"http://files.example/" + photo + "\"}"));

        a = open("生活发布");
        a.findViewById(R.id.img_att).performClick();
        String video = capture(a, R.id.tv_recorder);
        assertTrue(video.endsWith(".mp4"));
        a.findViewById(R.id.tv_publish).performClick();
        toast("发送成功");
        assertTrue(store().contains("\"Kind\":\"life\",\"Type\":\"Life\""));
        assertTrue(store().contains("\"Type\":2,\"Url\":\"http://files.example/" + video + "\"}"));
    }

    @Test
    public void publishingWithNothingEnteredIsRefused() {
        login("User");
        String before = store();
        open("生活发布").findViewById(R.id.tv_publish).performClick();
        toast("不能发布空的动态");
        Robolectric.buildActivity(PublishJobWantedActivity.class).setup().get().findViewById(R.id.tv_publish).performClick();
        toast("内容不能为空");
        PublishProjectActivity p = Robolectric.buildActivity(PublishProjectActivity.class).setup().get();
        p.findViewById(R.id.tv_publish).performClick();
        toast("时间错误");
        assertFalse(p.isFinishing());
        assertEquals(before.replaceAll("\"files\":\\[.*?]", ""), store().replaceAll("\"files\":\\[.*?]", ""));
    }
}
