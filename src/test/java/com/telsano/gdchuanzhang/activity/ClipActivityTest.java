package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Cropping a picked picture to a square. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipActivityTest {

    @Test
    public void savesTheSquareCropAndReturnsItsPathOrSaysTheImageDidNotLoad() {
        SetPersonalActivityTest.device();
        String picked = SetPersonalActivityTest.png("picked.png").getPath();
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, new Intent().putExtra("path", picked)).setup().get();
        clip.findViewById(R.id.tv_commit).performClick();
        TestSupport.idleUntil(clip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        String path = shadowOf(clip).getResultIntent().getStringExtra("path");
        assertTrue(path, path.startsWith(Constants.IMG_PATH) && path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertTrue(saved.getWidth() > 0);
        assertEquals(saved.getWidth(), saved.getHeight());

        ClipActivity bad = Robolectric.buildActivity(ClipActivity.class, new Intent().putExtra("path", picked + ".gone")).setup().get();
        assertEquals("图片加载失败", SetPersonalActivityTest.toast());
        assertFalse(bad.isFinishing());
    }
}
