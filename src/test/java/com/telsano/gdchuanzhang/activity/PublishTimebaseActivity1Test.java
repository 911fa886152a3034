/*
 * Runs the picker variant of publishing, PublishTimebaseActivity1, under Robolectric with native
 * graphics. The first test puts two PNGs in the public pictures folder and opens the personal
 * timeline editor for a new entry (id -1). It then goes from the add chooser through the publish
 * screen into the photo picker, and checks that both picks reach the grid, the upload server and
 * the published entry. The second test answers the picker result directly, with one path that has
 * no file behind it. It checks that only pictures that upload reach the grid, and that a
 * long-press removal leaves a single attachment.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonElement;
import com.lling.photopicker.PhotoPickerActivity;
import com.telsano.gdchuanzhang.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The picker variant of publishing, reached from the twin timeline's add chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTimebaseActivity1Test {

    @Test
    public void picturesPickedInThePickerAreShownUploadedAndPublished() {
        device();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        png(new File(pictures, "a.png"));
        png(new File(pictures, "b.png"));
        TestSupport.login(TestSupport.newAccount("User"));
        PersonalTimebaseActivity1 edit = Robolectric.buildActivity(PersonalTimebaseActivity1.class, new Intent().putExtra("id", -1)).setup().get();
        tap(edit, R.id.img_add);
        // On this path the chooser's camera option is hidden, so the album is the only way on.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_photograph).getVisibility());
        tap(R.id.tv_album);
        through(edit, PublishTimebaseActivity1.class, pub -> {
            through(pub, PhotoPickerActivity.class, picker -> {
                // The picker's views are reached by position: the content frame's first child
                // holds the list at index 0 and the finish button at index 1. A change to the
                // picker's layout breaks these casts.
                ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
                ListView list = (ListView) root.getChildAt(0);
                list.performItemClick(null, 0, 0);
                list.performItemClick(null, 1, 1);
                root.getChildAt(1).performClick(); // 完成
            });
            // Two picks give a count of 2. Unlike the other publish screen's "a, b and +", no add
            // cell is counted here.
            assertEquals(2, ((GridView) pub.findViewById(R.id.gridView)).getAdapter().getCount());
            loaded();
            type(pub, R.id.edt_content, "挑了两张");
            tap(pub, R.id.tv_publish);
        });
        // Each attachment URL has the form qncdn.example/<digits>, and the bytes served for it
        // start with 0x89, the first byte of a PNG.
        assertEquals(2, CacheData.timebase.get(0).getAtt().size());
        for (JsonElement a : newest().getAsJsonArray("att")) {
            String url = a.getAsJsonObject().get("Url").getAsString();
            assertTrue(url, url.matches("http://qncdn\\.example/\\d+"));
            assertEquals(0x89, served(url));
        }
        assertEquals("挑了两张", text(PersonalTimebaseActivityTest.row(edit, 0), R.id.tv_content));

        // With extra "type" 2 the screen starts the video recorder at once instead of the picker.
        PublishTimebaseActivity1 video = Robolectric.buildActivity(PublishTimebaseActivity1.class, new Intent().putExtra("type", 2)).setup().get();
        assertEquals(MediaRecorderActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedUploadAndALongPressedPictureLeaveThePost() {
        device();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String a = png(new File(dir, "a.png")).getPath(), b = png(new File(dir, "b.png")).getPath();
        TestSupport.login(TestSupport.newAccount("User"));
        PublishTimebaseActivity1 pub = Robolectric.buildActivity(PublishTimebaseActivity1.class).setup().get();
        // The result goes straight to the publish screen under "picker_result": three paths, only
        // two of which have files.
        answer(pub, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result",
                new ArrayList<>(Arrays.asList(a, b, new File(dir, "gone.png").getPath())))); // gone.png's upload fails
        loaded();
        GridView grid = pub.findViewById(R.id.gridView);
        // The failed upload of gone.png is dropped, so only a and b are cells.
        assertEquals(2, grid.getAdapter().getCount());
        // A long press on cell 0 asks first, and confirming removes that picture.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        tap(R.id.tv_confirm);
        assertEquals(1, grid.getAdapter().getCount());
        type(pub, R.id.edt_content, "留下一张");
        tap(pub, R.id.tv_publish);
        // Publishing finishes asynchronously, so wait for the screen to finish before reading the
        // backend's newest entry.
        TestSupport.idleUntil(pub::isFinishing);
        assertEquals(1, newest().getAsJsonArray("att").size());
        assertEquals(0x89, served(newest().getAsJsonArray("att").get(0).getAsJsonObject().get("Url").getAsString()));
    }
}
