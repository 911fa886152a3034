package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.SetPersonalActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Publishing a timeline entry with pictures or a video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTimebaseActivityTest {

    @Before
    public void start() {
        TestSupport.startBackend();
        device();
    }

    /** The newest stored experience. */
    static JsonObject newest() {
        JsonArray all = JsonParser.parseString(TestSupport.backendGet("/_test/store")).getAsJsonObject().getAsJsonArray("experiences");
        return all.get(0).getAsJsonObject();
    }

    /** Taps the grid's last cell, the "+". */
    static void plus(Activity p) {
        GridView grid = p.findViewById(R.id.gridView);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.img).performClick();
    }

    @Test
    public void publishesTextWithPicturesFromAlbumAndCamera() {
        TestSupport.login(TestSupport.newAccount("User"));
        PublishTimebaseActivity p = Robolectric.buildActivity(PublishTimebaseActivity.class).setup().get();
        plus(p);
        dialogTap(R.id.tv_album);
        answer(p, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("album.png"))));
        idleLoaded();
        assertEquals("上传成功", toast());
        plus(p);
        dialogTap(R.id.tv_photograph);
        camera(p, false);
        idleLoaded();
        assertEquals(3, ((GridView) p.findViewById(R.id.gridView)).getAdapter().getCount());
        ((EditText) p.findViewById(R.id.edt_content)).setText("两张照片");
        p.findViewById(R.id.tv_publish).performClick();
        TestSupport.idleUntil(p::isFinishing);
        assertEquals(0, shadowOf(p).getResultCode());
        assertEquals("发布成功", toast());
        JsonObject x = newest();
        assertEquals("两张照片", x.get("Content").getAsString());
        assertEquals(2, x.getAsJsonArray("att").size());
        for (JsonElement a : x.getAsJsonArray("att")) {
            assertEquals(1, a.getAsJsonObject().get("Type").getAsInt());
            String url = a.getAsJsonObject().get("Url").getAsString();
            assertTrue(url, url.matches("http://media\\.example/\\d+\\.png"));
            assertEquals(0x89, fetch(url)[0] & 0xff);
        }
        assertEquals("两张照片", CacheData.timebase.get(0).getContent());
    }

    @Test
    public void refusesAnEmptyEntryWaitsForUploadsAndTakesOneVideoAlone() {
        TestSupport.login(TestSupport.newAccount("User"));
        PublishTimebaseActivity p = Robolectric.buildActivity(PublishTimebaseActivity.class).setup().get();
        p.findViewById(R.id.tv_publish).performClick();
        assertEquals("不能发布空的动态", toast());
        plus(p);
        dialogTap(R.id.tv_album);
        answer(p, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("slow.png"))));
        p.findViewById(R.id.tv_publish).performClick(); // the upload has not come back yet
        assertEquals("请等待附件上传完成", toast());
        idleLoaded();
        plus(p);
        dialogTap(R.id.tv_recorder);
        assertEquals("不能同时上传视频和图片", toast());

        PublishTimebaseActivity v = Robolectric.buildActivity(PublishTimebaseActivity.class).setup().get();
        plus(v);
        dialogTap(R.id.tv_recorder);
        through(v, MediaRecorderActivity.class, r -> {
            camera(r, true);
            idleLoaded();
        });
        v.findViewById(R.id.tv_publish).performClick();
        TestSupport.idleUntil(v::isFinishing);
        JsonObject a = newest().getAsJsonArray("att").get(0).getAsJsonObject();
        assertEquals(2, a.get("Type").getAsInt());
        assertTrue(fetch(a.get("Url").getAsString()).length > 0);
    }
}
