/*
 * Crops a picture from the album: a commit must finish the screen with RESULT_OK and a path to a
 * square PNG under Constants.IMG_PATH. A path that cannot be loaded must show a load-failure toast
 * and leave the screen open.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;

import com.telsano.gdchuanzhang.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** Cropping a picked picture to a square. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipActivityTest {

    @Test
    public void savesTheSquareCropAndReturnsItsPathOrSaysTheImageDidNotLoad() {
        device();
        String picked = album("picked.png").getData().getPath();
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, new Intent().putExtra("path", picked)).setup().get();
        tap(clip, R.id.tv_commit);
        // Saving finishes the screen on its own, so the test waits for isFinishing rather than
        // reading the result at once.
        TestSupport.idleUntil(clip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        String path = shadowOf(clip).getResultIntent().getStringExtra("path");
        assertTrue(path, path.startsWith(Constants.IMG_PATH) && path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertTrue(saved.getWidth() > 0);
        // Equal width and height prove the crop is square, and a width above zero proves the file
        // decoded.
        assertEquals(saved.getWidth(), saved.getHeight());

        // Appending .gone gives a path that does not exist; the toast is raised during setup,
        // before any tap.
        ClipActivity bad = Robolectric.buildActivity(ClipActivity.class, new Intent().putExtra("path", picked + ".gone")).setup().get();
        assertEquals("图片加载失败", toast());
        assertFalse(bad.isFinishing());
    }
}
