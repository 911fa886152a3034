package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.SetPersonalActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.lling.photopicker.PhotoPickerActivity;
import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The picker variant of publishing, reached from the twin timeline's add chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTimebaseActivity1Test {

    @Test
    public void picturesPickedInThePickerAreShownUploadedAndPublished() {
        TestSupport.startBackend();
        device();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        png(new File(pictures, "a.png"));
        png(new File(pictures, "b.png"));
        TestSupport.login(TestSupport.newAccount("User"));
        PersonalTimebaseActivity1 edit = Robolectric.buildActivity(PersonalTimebaseActivity1.class, new Intent().putExtra("id", -1)).setup().get();
        edit.findViewById(R.id.img_add).performClick();
        assertEquals(View.GONE, org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_photograph).getVisibility());
        dialogTap(R.id.tv_album);
        through(edit, PublishTimebaseActivity1.class, pub -> {
            through(pub, PhotoPickerActivity.class, picker -> {
                ListView list = findList(picker);
                list.performItemClick(null, 0, 0);
                list.performItemClick(null, 1, 1);
                ((ViewGroup) list.getParent()).getChildAt(1).performClick(); // 完成
            });
            assertEquals(2, ((GridView) pub.findViewById(R.id.gridView)).getAdapter().getCount());
            idleLoaded();
            ((EditText) pub.findViewById(R.id.edt_content)).setText("挑了两张");
            pub.findViewById(R.id.tv_publish).performClick();
        });
        assertEquals("挑了两张", CacheData.timebase.get(0).getContent());
        assertEquals(2, CacheData.timebase.get(0).getAtt().size());
        for (JsonElement a : PublishTimebaseActivityTest.newest().getAsJsonArray("att")) {
            String url = a.getAsJsonObject().get("Url").getAsString();
            assertTrue(url, url.matches("http://qncdn\\.example/\\d+"));
            assertEquals(0x89, fetch(url)[0] & 0xff);
        }
        assertEquals("挑了两张", PersonalTimebaseActivityTest.text(PersonalTimebaseActivityTest.row(edit, 0), R.id.tv_content));

        PublishTimebaseActivity1 video = Robolectric.buildActivity(PublishTimebaseActivity1.class, new Intent().putExtra("type", 2)).setup().get();
        assertEquals(MediaRecorderActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }

    private static ListView findList(android.app.Activity a) {
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(0);
    }
}
