/*
 * Checks that the tag chooser lists the tags of the asked type from the cached tag dictionary,
 * pre-checks the tags passed in, and returns the checked ones on commit. The dictionary has to be
 * in the "user" preferences before the activity is built.
 */
package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsano.gdchuanzhang.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Choosing function or style tags from the stored dictionary. */
@RunWith(RobolectricTestRunner.class)
public class SetPersonalChooseTagActivityTest {

    @Test
    public void showsTheTagsOfTheAskedTypeWithTheChosenOnesCheckedAndReturnsTheChoice() {
        TestSupport.startBackend();
        // The taglib/queryall reply is stored under "responseTag" before the activity is built, so
        // the chooser can read it when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("responseTag", TestSupport.backendPost("taglib/queryall?dev=Android", "")).commit();
        // "tagArray" holds the tags already chosen and "type" selects the tag group, here 1.
        SetPersonalChooseTagActivity c = Robolectric.buildActivity(SetPersonalChooseTagActivity.class, new Intent()
                .putExtra("tagArray", new String[]{"化妆"}).putExtra("type", 1)).setup().get();
        ViewGroup flow = c.findViewById(R.id.flowLayout);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < flow.getChildCount(); i++) shown.append(((TextView) flow.getChildAt(i)).getText()).append(' ');
        assertEquals("摄影 模特 化妆 主持 演员 ", shown.toString());
        // Clicking 摄影 at position 0 checks it, and 化妆 at position 2 was checked by the extra. The
        // expected arrays list them in the order they are shown, with ids 5 and 7.
        flow.getChildAt(0).performClick();
        c.findViewById(R.id.tv_commit).performClick();
        // The chooser sends its data intent with result code 0, the value of
        // Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(c).getResultCode());
        Intent result = shadowOf(c).getResultIntent();
        assertArrayEquals(new String[]{"摄影", "化妆"}, result.getStringArrayExtra("title"));
        assertArrayEquals(new int[]{5, 7}, result.getIntArrayExtra("id"));
        assertArrayEquals(new int[]{1, 1}, result.getIntArrayExtra("type"));
    }
}
