package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The picture viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayActivityTest {

    @Test
    public void pagesThroughRemoteAndLocalPicturesFromTheGivenPosition() {
        TestSupport.startBackend();
        SetPersonalActivityTest.device();
        String local = "file://" + SetPersonalActivityTest.png("local.png").getPath();
        DisplayActivity d = Robolectric.buildActivity(DisplayActivity.class, new Intent()
                .putExtra("uri", new String[]{PersonalTimebaseActivityTest.PIC, local}).putExtra("position", 1)).setup().get();
        TextView title = d.findViewById(R.id.tv_title);
        ViewPager pager = d.findViewById(R.id.viewPager);
        assertEquals("2/2", title.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals("1/2", title.getText().toString());
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            View page = pager.getChildAt(i);
            TestSupport.idleUntil(() -> ((ImageView) page.findViewById(R.id.img)).getDrawable() != null
                    && page.findViewById(R.id.progress).getVisibility() == View.GONE);
        }
        d.findViewById(R.id.back).performClick();
        assertTrue(d.isFinishing());
    }
}
