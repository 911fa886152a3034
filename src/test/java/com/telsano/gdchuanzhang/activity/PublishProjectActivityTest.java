package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.login;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.settle;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.store;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.toast;
import static com.telsano.gdchuanzhang.activity.PublishJobWantedActivityTest.choose;
import static com.telsano.gdchuanzhang.activity.PublishJobWantedActivityTest.shown;
import static com.telsano.gdchuanzhang.activity.PublishLifeWorkActivityTest.album;
import static com.telsano.gdchuanzhang.activity.PublishLifeWorkActivityTest.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;

/** Publishing a project: a new project experience, then one chosen among mine. */
@RunWith(RobolectricTestRunner.class)
public class PublishProjectActivityTest {

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    private static void date(PublishProjectActivity a, int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void newProjectWithDatesAndAnAttachmentThenOneOfMine() throws Exception {
        login("User");
        PublishProjectActivity a = Robolectric.buildActivity(PublishProjectActivity.class).setup().get();
        a.findViewById(R.id.img_enterEdit).performClick();
        ((EditText) a.findViewById(R.id.edt_addProject)).setText("官网");
        date(a, R.id.layout_start, 2015, 3, 1);
        date(a, R.id.layout_end, 2015, 9, 30);
        assertEquals("2015年09月30日", shown(a, R.id.tv_end));
        ((EditText) a.findViewById(R.id.edt_projectDuty)).setText("前端");
        ((EditText) a.findViewById(R.id.edt_content)).setText("做官网");
        a.findViewById(R.id.img_att).performClick();
        String key = uploaded(album(a, "c.jpg"));
        a.findViewById(R.id.tv_publish).performClick();
        assertTrue(a.isFinishing());
        toast("发布成功");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String experience = "\"Type\":2,\"StartTime\":" + day.parse("2015-03-01").getTime() / 1000 + ",\"EndTime\":"
                + day.parse("2015-09-30").getTime() / 1000
                + ",\"Title\":\"官网\",\"JobTitle\":\"";
        assertTrue(store().contains(experience + "前端\"}"));
        int id = Integer.parseInt(store().replaceAll("(?s).*\"Id\":(\\d+),\"UserId\":\\d+,\"AddTime\":\\d+," + experience + ".*", "$1"));
        assertTrue(store().contains("\"Type\":\"Project\",\"UserId\":" + com.telsano.gdchuanzhang.entity.CacheData.myInfo.getId()));
        assertTrue(store().contains("\"UserExperienceId\":" + id + ",\"Description\":\"做官网\",\"att\":[{\"Id\":"));
        assertTrue(store().contains("\"Type\":1,\"Url\":\"http://media.example/" + key + "\"}"));

        // an existing project fills the form; publishing updates it
        a = Robolectric.buildActivity(PublishProjectActivity.class).setup().get();
        settle();
        choose(a, R.id.layout_choiceProject, 0);
        assertEquals("2015年03月01日", shown(a, R.id.tv_start));
        assertEquals("前端", shown(a, R.id.edt_projectDuty));
        ((EditText) a.findViewById(R.id.edt_projectDuty)).setText("全栈");
        ((EditText) a.findViewById(R.id.edt_content)).setText("改版");
        a.findViewById(R.id.tv_publish).performClick();
        TestSupport.idleUntil(() -> store().contains(experience + "全栈\"}") && store().contains("改版"));
        assertTrue(store().contains("\"UserExperienceId\":" + id + ",\"Description\":\"改版\",\"att\":[]"));
    }
}
