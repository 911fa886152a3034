/*
 * Drives the picture viewer under Robolectric with native graphics. One test starts it on a remote
 * picture and a local album picture at a given position, then checks the "n/total" title, paging,
 * image loading and the back button. The other checks the application's foreground counter across
 * a pause and resume, then across a full teardown.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.telsano.gdchuanzhang.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The picture viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayActivityTest {

    @Test
    public void pagesThroughRemoteAndLocalPicturesFromTheGivenPosition() {
        device();
        // The album Intent's data string is the local picture's URI, passed after the remote PIC
        // so it sits at index 1.
        String local = album("local.png").getDataString();
        DisplayActivity d = Robolectric.buildActivity(DisplayActivity.class, new Intent()
                .putExtra("uri", new String[]{PIC, local}).putExtra("position", 1)).setup().get();
        ViewPager pager = d.findViewById(R.id.viewPager);
        // The title is the one-based index over the count, so position 1 of two pictures reads
        // "2/2" and page 0 reads "1/2".
        assertEquals("2/2", text(d, R.id.tv_title));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals("1/2", text(d, R.id.tv_title));
        for (int i = 0; i < 2; i++) {
            View page = pager.getChildAt(i);
            // Both pages must finish loading: each needs a drawable in its image and its progress
            // view GONE, which covers the remote and the local load.
            TestSupport.idleUntil(() -> ((ImageView) page.findViewById(R.id.img)).getDrawable() != null
                    && page.findViewById(R.id.progress).getVisibility() == View.GONE);
        }
        tap(d, R.id.back);
        assertTrue(d.isFinishing());
    }

    @Test
    public void aScreenPausedAndResumedWithoutStoppingCountsOnceInTheForegroundCount() {
        int before = MyApplication.curAtyCount;
        ActivityController<DisplayActivity> d = Robolectric.buildActivity(DisplayActivity.class, new Intent()
                .putExtra("uri", new String[]{PIC}).putExtra("position", 0)).setup();
        // A pause followed by a resume, with no stop, must leave the count one above where it
        // started rather than adding to it again.
        d.pause().resume();
        assertEquals(before + 1, MyApplication.curAtyCount);
        d.pause().stop().destroy();
        // Stopping and destroying the screen brings the counter back to its starting value.
        assertEquals(before, MyApplication.curAtyCount);
    }
}
