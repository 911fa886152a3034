/*
 * Tests PublishTimebaseActivity, whose grid always ends with a "+" cell that opens a chooser of
 * album, camera and recorder. open() prepares the device, logs in a new account and builds the
 * screen. add() presses the "+" and picks a chooser option, so each test calls open() first and
 * add() before answering the started activity. The tests cover posting pictures from album and
 * camera, and the refusals: an empty post, uploads still pending, and mixing video with pictures.
 * They also cover replacing a recorded video, and dropping failed or long-pressed pictures before
 * publishing.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;

import com.google.gson.*;
import com.telsano.gdchuanzhang.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Publishing a timeline entry with pictures or a video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTimebaseActivityTest {

    /** A new publish screen after logging in as a new person. */
    static PublishTimebaseActivity open() {
        device();
        TestSupport.login(TestSupport.newAccount("User"));
        return Robolectric.buildActivity(PublishTimebaseActivity.class).setup().get();
    }

    /** Taps the grid's last cell, the "+", then the option of the chooser. */
    static void add(Activity p, int option) {
        GridView grid = p.findViewById(R.id.gridView);
        // The "+" is read as the adapter's last position. Passing a null convertView makes the
        // adapter build a fresh cell, whose img view carries the click.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.img).performClick();
        tap(option);
    }

    @Test
    public void publishesTextWithPicturesFromAlbumAndCamera() {
        PublishTimebaseActivity p = open();
        add(p, R.id.tv_album);
        answer(p, Activity.RESULT_OK, album("album.png"));
        loaded();
        // The toast for a finished upload ("上传成功").
        assertEquals("上传成功", toast());
        add(p, R.id.tv_photograph);
        camera(p, false);
        loaded();
        // Two pictures plus the "+" cell make 3.
        assertEquals(3, ((GridView) p.findViewById(R.id.gridView)).getAdapter().getCount());
        type(p, R.id.edt_content, "两张照片");
        tap(p, R.id.tv_publish);
        TestSupport.idleUntil(p::isFinishing);
        // The screen finishes with result code 0, that is Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(p).getResultCode());
        assertEquals("发布成功", toast());
        JsonObject x = newest();
        assertEquals("两张照片", x.get("Content").getAsString());
        assertEquals(2, x.getAsJsonArray("att").size());
        for (JsonElement a : x.getAsJsonArray("att")) {
            // Type 1 marks a picture attachment; the video test below expects 2. Picture URLs look
            // like media.example/<digits>.png.
            assertEquals(1, a.getAsJsonObject().get("Type").getAsInt());
            String url = a.getAsJsonObject().get("Url").getAsString();
            assertTrue(url, url.matches("http://media\\.example/\\d+\\.png"));
            assertEquals(0x89, served(url));
        }
        assertEquals("两张照片", CacheData.timebase.get(0).getContent());
    }

    @Test
    public void refusesAnEmptyEntryWaitsForUploadsAndTakesOneVideoAlone() {
        PublishTimebaseActivity p = open();
        tap(p, R.id.tv_publish);
        // Publishing with no text and no attachment is refused with a toast.
        assertEquals("不能发布空的动态", toast());
        add(p, R.id.tv_album); // with nothing picked yet, a picker of videos answers as well as one of pictures
        IntentFilter videos = IntentFilter.create(Intent.ACTION_GET_CONTENT, "video/*");
        videos.addCategory(Intent.CATEGORY_OPENABLE);
        assertTrue(videos.match(p.getContentResolver(), shadowOf(p).peekNextStartedActivityForResult().intent, false, "") > 0);
        answer(p, Activity.RESULT_OK, album("slow.png"));
        tap(p, R.id.tv_publish); // the upload has not come back yet
        // The refusal toast while an attachment is still uploading.
        assertEquals("请等待附件上传完成", toast());
        loaded();
        add(p, R.id.tv_recorder);
        // Once a picture is in the grid, choosing the recorder is refused rather than started.
        assertEquals("不能同时上传视频和图片", toast());

        // A second screen under the same login starts with an empty grid for the video path.
        PublishTimebaseActivity v = Robolectric.buildActivity(PublishTimebaseActivity.class).setup().get();
        add(v, R.id.tv_recorder);
        through(v, MediaRecorderActivity.class, r -> {
            camera(r, true);
            loaded();
        });
        add(v, R.id.tv_recorder); // recording again replaces the video
        // Replacing the recorded video asks for a confirmation before the recorder opens again.
        tap(R.id.tv_confirm);
        through(v, MediaRecorderActivity.class, r -> {
            camera(r, true);
            loaded();
        });
        tap(v, R.id.tv_publish);
        TestSupport.idleUntil(v::isFinishing);
        // Only the second recording remains: one attachment, of Type 2.
        assertEquals(1, newest().getAsJsonArray("att").size());
        JsonObject a = newest().getAsJsonArray("att").get(0).getAsJsonObject();
        assertEquals(2, a.get("Type").getAsInt());
        assertEquals(0x89, served(a.get("Url").getAsString()));
    }

    @Test
    public void aFailedUploadAndALongPressedPictureLeaveTheEntry() {
        PublishTimebaseActivity p = open();
        for (String name : new String[]{"a.png", "b.png", "gone.png"}) {
            add(p, R.id.tv_album);
            Intent pick = album(name);
            // Deleting the file that album() prepared makes its upload fail, so it never enters
            // the grid.
            if (name.equals("gone.png")) new java.io.File(pick.getData().getPath()).delete(); // its upload fails
            answer(p, Activity.RESULT_OK, pick);
            loaded();
        }
        GridView grid = p.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount()); // a, b and the "+"
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        tap(R.id.tv_confirm);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking a picture starts a viewer with the "uri" array. It holds only b, so the
        // long-pressed a and the failed gone.png are both gone.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img).performClick();
        String[] shown = shadowOf(p).getNextStartedActivity().getStringArrayExtra("uri");
        assertEquals(1, shown.length);
        assertTrue(shown[0], shown[0].endsWith("/b.png"));
        type(p, R.id.edt_content, "留下一张");
        tap(p, R.id.tv_publish);
        TestSupport.idleUntil(p::isFinishing);
        assertEquals(1, newest().getAsJsonArray("att").size());
        assertEquals(0x89, served(newest().getAsJsonArray("att").get(0).getAsJsonObject().get("Url").getAsString()));
    }
}
