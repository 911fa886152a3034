/*
 * Robolectric tests of the life/work, job-wanted and project publish screens, mostly about
 * attachments. The helpers pick album files by answering the screen's pick intent with a file URI.
 * They take photos and videos through the app's camera screen, feed it an unreadable picture so
 * its upload fails, and retry publish while uploads are pending. Results are checked against the
 * test backend's store, read as one JSON string. Expectations are written with single quotes that
 * onlyAtt, like the has checks, compares as double quotes. Each test signs in first, and several
 * count on the store holding earlier records when they compare only the newest attachment or
 * upload key.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.open;
import static com.telsano.gdchuanzhang.activity.Steps.tap;
import static com.telsano.gdchuanzhang.activity.Steps.type;
import static com.telsano.gdchuanzhang.TestSupport.idleUntil;
import static com.telsano.gdchuanzhang.activity.DynamicsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.telsano.gdchuanzhang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

/** Publishing life and work posts, job-wanted posts (new and edited) and projects, with attachments. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Creates missing parent directories and writes three bytes, so a real, readable file exists
     * at the path.
     */
    static File file(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        return Files.write(new File(path).toPath(), new byte[]{1, 2, 3}).toFile();
    }

    /** Picks a file of the album as an attachment; returns the store as it was before. */
    static String album(Activity host, String name) throws Exception {
        // The store is read after the pick intent starts but before its result arrives, so the
        // upload that the result sets off is not yet in the snapshot.
        tap(host, R.id.img_att);
        tap(R.id.tv_album);
        Intent pick = shadowOf(host).getNextStartedActivity();
        String before = store();
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(host.getCacheDir() + "/" + name))));
        return before;
    }

    /** Waits for the upload after the store given; returns its key. */
    static String uploaded(String before) {
        toast("上传成功");
        // (?s) lets . cross newlines. The greedy lead jumps to the last "files":[, and the lazy
        // group stops at its first ]. For …"files":["k1","k2"]… this gives k1,k2 with quotes
        // removed, and k2 is returned.
        String[] keys = store().replaceAll("(?s).*\"files\":\\[(.*?)].*", "$1").replace("\"", "").split(",");
        // The key must not appear in the snapshot, which proves it comes from this upload.
        assertFalse(before.contains("\"" + keys[keys.length - 1] + "\""));
        return keys[keys.length - 1];
    }

    /**
     * Picks a picture that the album lists but that can't be read, so its upload fails, and deletes it from the grid; picks it
     * again and waits for its failed upload to take it off the grid.
     */
    static GridView unreadable(Activity host) {
        GridView grid = host.findViewById(R.id.gridView);
        // gone.jpg is never created. The first pass deletes the picture by long press and confirm.
        // The second waits for the failed upload to remove it. Both end with the grid hidden and
        // empty.
        for (int i = 0; i < 2; i++) {
            tap(host, R.id.img_att);
            tap(R.id.tv_album);
            Intent pick = shadowOf(host).getNextStartedActivity();
            // The pick intent must ask for any type, limited by EXTRA_MIME_TYPES to images and
            // videos.
            assertEquals("*/* image/* video/*", pick.getType() + " " + String.join(" ", pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));
            shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(host.getCacheDir(), "gone.jpg"))));
            // The picture enters the grid at once, before its upload is answered.
            assertEquals(1, grid.getAdapter().getCount());
            if (i == 0) {
                grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
                tap(R.id.tv_confirm);
            }
            idleUntil(() -> grid.getVisibility() == View.GONE && grid.getAdapter().getCount() == 0);
        }
        return grid;
    }

    /** The store holds a post of this text whose only attachment is the picture at url. */
    static boolean onlyPicture(String description, String url) {
        return onlyAtt("'Description':'" + description + "'", 1, url);
    }

    /** The store holds a post ending in these fields whose only attachment is of this type at url. */
    static boolean onlyAtt(String fields, int type, String url) {
        // Every "Id":n, is stripped so attachments compare without their ids. The ] right after
        // the one object means it is the post's only attachment. Example: ("'Description':'x'", 1,
        // "u") looks for "Description":"x","att":[{"Type":1,"Url":"u"}].
        return store().replaceAll("\"Id\":\\d+,", "").contains((fields + ",'att':[{'Type':" + type + ",'Url':'" + url + "'}]").replace('\'', '"'));
    }

    /** Taps publish until no upload holds it back. */
    static void publishWhenUploaded(Activity a) {
        idleUntil(() -> {
            // Toasts are reset before each tap, so an earlier wait toast can't end the loop. It
            // ends on any other toast, or on none.
            ShadowToast.reset();
            tap(a, R.id.tv_publish);
            return !"请等待附件上传完成".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** Takes a photo or a video through the camera screen that the chooser button opens; returns the uploaded name. */
    static String capture(Activity host, int button) throws Exception {
        // a target-22 app's camera intents would pass through the device's media scanner, which is not here
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
        tap(host, R.id.img_att);
        // When the dialog lacks the button, it is the one warning that the old attachment will be
        // replaced, and it is confirmed first.
        if (ShadowDialog.getLatestDialog().findViewById(button) == null) tap(R.id.tv_confirm); // 这将覆盖原附件
        tap(button);
        Intent open = shadowOf(host).getNextStartedActivity();
        // The chooser starts one of the app's activities, which is built here from that intent.
        // That activity in turn starts the camera intent read below.
        Activity c = Robolectric.buildActivity((Class<Activity>) Class.forName(open.getComponent().getClassName()), open).setup().get();
        Intent camera = shadowOf(c).getNextStartedActivity();
        // The camera output file is written at the path the app asked for, so the app finds a real
        // file when RESULT_OK arrives with no data.
        file(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
        idleUntil(c::isFinishing);
        // The camera screen's result is handed back to the host by hand, and its "fileName" extra
        // names the upload.
        shadowOf(host).receiveResult(open, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        return shadowOf(c).getResultIntent().getStringExtra("fileName");
    }

    /** Opens the dropdown of a field and picks entry pos once its entries are there. */
    static void choose(Activity a, int field, int pos) {
        // Remembering the latest popup makes the wait end only once the tap has opened a new one.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(a, field);
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, pos, pos);
    }

    /**
     * Text of the i-th child of the label flow layout.
     */
    static String label(Activity a, int i) {
        return ((TextView) ((ViewGroup) a.findViewById(R.id.flowLayout)).getChildAt(i)).getText().toString();
    }

    /**
     * The "style" extra sets the title and the post kind: 工作发布 is stored as Kind job, Type Job,
     * and 生活发布 as Kind life, Type Life. Pictures are stored as Type 1 and the video as Type 2.
     */
    @Test
    public void workPostWithAlbumAndCameraPicturesAndLifePostWithAVideo() throws Exception {
        login("User");
        PublishLifeWorkActivity a = open(PublishLifeWorkActivity.class, new Intent().putExtra("style", "工作发布"));
        assertEquals("工作发布", text(a, R.id.tv_title));
        type(a, R.id.edt_content, "上班");
        // A .txt file is refused with a toast and never enters the attachments.
        album(a, "x.txt");
        toast("无法识别的类型");
        String before = album(a, "a.jpg");
        // Publishing while a.jpg is still uploading is refused.
        tap(a, R.id.tv_publish);
        toast("请等待附件上传完成");
        String key = uploaded(before), photo = capture(a, R.id.tv_photograph);
        tap(a, R.id.tv_publish);
        toast("发送成功");
        // Both the album picture and the camera photo are stored under files.example, so the work
        // post carries two attachments.
        assertTrue(a.isFinishing() && has("'Kind':'job','Type':'Job'") && has("'Description':'上班','att':[{'Id':"));
        assertTrue(has("'Type':1,'Url':'http://files.example/" + key + "'}") && has("'Url':'http://files.example/" + photo + "'}"));

        a = open(PublishLifeWorkActivity.class, new Intent().putExtra("style", "生活发布"));
        String video = capture(a, R.id.tv_recorder);
        tap(a, R.id.tv_publish);
        toast("发送成功");
        assertTrue(has("'Kind':'life','Type':'Life'") && video.endsWith(".mp4") && has("'Type':2,'Url':'http://files.example/" + video));
    }

    @Test
    public void aFailedUploadADeletedPictureAndARefusedPostLoseNothing() throws Exception {
        login("User");
        PublishLifeWorkActivity a = open(PublishLifeWorkActivity.class, new Intent().putExtra("style", "生活发布"));
        type(a, R.id.edt_content, "x");
        // The failed picture leaves the grid empty and hidden.
        GridView grid = unreadable(a);
        // The first pass records a video, deletes it by long press, uploads a picture and deletes
        // it from the grid. The second pass records and deletes a video again, then leaves the
        // loop.
        for (int i = 0; i < 2; i++) { // a deleted video, then pictures again after an emptied grid
            capture(a, R.id.tv_recorder);
            a.findViewById(R.id.img).performLongClick();
            tap(R.id.tv_confirm);
            if (i > 0) break;
            uploaded(album(a, "e.jpg"));
            grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
            tap(R.id.tv_confirm);
        }
        // A photo after all those deletions makes the grid visible again.
        String photo = capture(a, R.id.tv_photograph);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Signing out makes the server refuse the post. The screen must stay open with its
        // attachment, and after signing in again the same tap publishes only the photo.
        post("user/logout", "{}");
        publishWhenUploaded(a);
        toast("错误");
        Steps.loaded();
        assertFalse(a.isFinishing());
        login("User");
        tap(a, R.id.tv_publish);
        toast("发送成功");
        assertTrue(onlyPicture("x", "http://files.example/" + photo));
    }

    @Test
    public void publishingWithNothingEnteredIsRefused() {
        login("User");
        // The files list is cut out of both snapshots, so nothing else in the store may change
        // from the three refused publishes.
        String before = store().replaceAll("\"files\":\\[.*?]", "");
        tap(open(PublishLifeWorkActivity.class, new Intent().putExtra("style", "生活发布")), R.id.tv_publish);
        toast("不能发布空的动态");
        tap(open(PublishJobWantedActivity.class, new Intent()), R.id.tv_publish);
        toast("内容不能为空");
        PublishProjectActivity p = open(PublishProjectActivity.class, new Intent());
        tap(p, R.id.tv_publish);
        // A project with no dates is refused for its time and the screen stays open.
        toast("时间错误");
        assertFalse(p.isFinishing());
        assertEquals(before, store().replaceAll("\"files\":\\[.*?]", ""));
    }

    @Test
    public void newJobWantedPostWithEveryFieldLabelsAndAnAttachment() throws Exception {
        login("User");
        PublishJobWantedActivity a = open(PublishJobWantedActivity.class, new Intent());
        settle();
        tap(a, R.id.img_enterEdit);
        type(a, R.id.edt_addPosition, "Java开发");
        // Each dropdown takes the entry of the same index in picks. Experience index 2 and salary
        // index 3 are stored below as Experience 2 and Salary 3.
        int[] fields = {R.id.layout_business_parent, R.id.layout_business, R.id.layout_position_parent, R.id.layout_position,
                R.id.layout_experience, R.id.layout_salary};
        int[] picks = {0, 0, 0, 1, 2, 3};
        for (int i = 0; i < fields.length; i++) choose(a, fields[i], picks[i]);
        assertEquals("Android工程师", text(a, R.id.tv_position));
        ((ViewGroup) a.findViewById(R.id.flowLayout)).getChildAt(0).performClick();
        // The first label slot opens LabelChooseActivity. Its result is handed back by hand after
        // the first of its two labels, "Java", is chosen.
        Intent toLabels = shadowOf(a).getNextStartedActivity();
        LabelChooseActivity labels = Robolectric.buildActivity(LabelChooseActivity.class, toLabels).setup().get();
        idleUntil(() -> ((ViewGroup) labels.findViewById(R.id.flowLayout)).getChildCount() == 2);
        ((ViewGroup) labels.findViewById(R.id.flowLayout)).getChildAt(0).performClick();
        tap(labels, R.id.tv_commit);
        shadowOf(a).receiveResult(toLabels, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        assertEquals("Java", label(a, 0));
        type(a, R.id.edt_content, "会写代码");
        album(a, "x.txt");
        toast("无法识别的类型");
        // After the failed picture, the job-wanted grid still takes the next upload.
        unreadable(a);
        String before = album(a, "b.png");
        tap(a, R.id.tv_publish);
        toast("请等待附件上传完成");
        String key = uploaded(before);
        publishWhenUploaded(a);
        toast("发表成功");
        // Category and Position are written as a high part shifted 16 bits OR a low part:
        // 1<<16|101 = 65637 and 1<<16|2 = 65538. The Java label is stored as Tag '15', and
        // job-wanted attachments live under cdn.example.
        assertTrue(a.isFinishing() && has("'Title':'Java开发','Category':" + (1 << 16 | 101) + ",'Position':" + (1 << 16 | 2)
                + ",'Salary':3,'Experience':2,'Tag':'15','Description':'会写代码','att':[{'Id':"));
        assertTrue(onlyPicture("会写代码", "http://cdn.example/" + key));
    }

    @Test
    public void aNewJobWantedPostStartsWithoutThePicturesTakenBefore() throws Exception {
        login("User");
        PublishJobWantedActivity a = open(PublishJobWantedActivity.class, new Intent());
        settle();
        // A photo taken before entering edit mode must not carry over. After the second photo the
        // grid holds one picture.
        capture(a, R.id.tv_photograph);
        tap(a, R.id.img_enterEdit);
        capture(a, R.id.tv_photograph);
        assertEquals(1, ((GridView) a.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void editOneOfMyJobWantedPostsAndDeleteItsServerAttachment() throws Exception {
        login("User");
        // Two posts are seeded. The form opens on the later one, the Java post, and dropdown entry
        // 1 switches to the earlier one.
        publish("jobhunting", "{'type':'JobHunting','title':'Other','category':" + (2 << 16 | 201) + ",'position':" + (5 << 16 | 6) + "}");
        String post = "'Title':'Java开发','Category':" + (1 << 16 | 101) + ",'Position':" + (1 << 16 | 2)
                + ",'Salary':3,'Experience':2,'Tag':'15','Description':'";
        publish("jobhunting", "{'type':'JobHunting','title':'Java开发','category':" + (1 << 16 | 101) + ",'position':" + (1 << 16 | 2)
                + ",'salary':3,'experience':2,'tag':'15','description':'会写代码','att':[{'atttype':1,'atturl':'http://cdn.example/homead.png'}]}");
        PublishJobWantedActivity a = open(PublishJobWantedActivity.class, new Intent());
        String chosen = "技术 Android工程师";
        idleUntil(() -> chosen.equals(text(a, R.id.tv_position_parent) + " " + text(a, R.id.tv_position)));
        String shown = "";
        for (int id : new int[]{R.id.tv_choicePosition, R.id.tv_business_parent, R.id.tv_business, R.id.tv_experience,
                R.id.tv_salary, R.id.edt_content}) shown += text(a, id) + " ";
        assertEquals("Java开发 互联网 软件开发 1-3年 10k-15k 会写代码 Java", shown + label(a, 0));
        // Switching posts refills the position, its parent and the business. Switching back
        // restores the first post's choices.
        choose(a, R.id.layout_choicePosition, 1);
        idleUntil(() -> "拍摄 摄影师 影视制作".equals(text(a, R.id.tv_position_parent) + " " + text(a, R.id.tv_position) + " "
                + text(a, R.id.tv_business)));
        choose(a, R.id.layout_choicePosition, 0);
        idleUntil(() -> chosen.equals(text(a, R.id.tv_position_parent) + " " + text(a, R.id.tv_position)));

        GridView grid = a.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Deleting a server-side attachment clears it in the store at once, before publishing:
        // 'att':[].
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        tap(R.id.tv_confirm);
        idleUntil(() -> has(post + "会写代码','att':[]"));
        type(a, R.id.edt_content, "改过");
        capture(a, R.id.tv_recorder);
        // Only the second video's name is expected, stored as the post's single Type 2 attachment.
        String video = capture(a, R.id.tv_recorder); // recording again replaces the video
        tap(a, R.id.tv_publish);
        idleUntil(a::isFinishing);
        assertTrue(onlyAtt(post + "改过'", 2, "http://cdn.example/" + video));
    }

    private static void date(Activity a, int field, int year, int month, int day) {
        tap(a, field);
        // DatePicker months are 0-based, so month 3 is passed as 2.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(year, month - 1, day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void newProjectWithDatesAndAnAttachmentThenOneOfMine() throws Exception {
        int me = login("User");
        PublishProjectActivity a = open(PublishProjectActivity.class, new Intent());
        tap(a, R.id.img_enterEdit);
        type(a, R.id.edt_addProject, "官网");
        date(a, R.id.layout_start, 2015, 3, 1);
        date(a, R.id.layout_end, 2015, 9, 30);
        assertEquals("2015年09月30日", text(a, R.id.tv_end));
        type(a, R.id.edt_projectDuty, "前端");
        type(a, R.id.edt_content, "做官网");
        String key = uploaded(album(a, "c.jpg"));
        tap(a, R.id.tv_publish);
        assertTrue(a.isFinishing());
        toast("发布成功");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Both days are parsed in the default time zone and divided by 1000 to give the stored
        // seconds, the same way the screen's dates are expected to be stored.
        String experience = "'Type':2,'StartTime':" + day.parse("2015-03-01").getTime() / 1000 + ",'EndTime':"
                + day.parse("2015-09-30").getTime() / 1000 + ",'Title':'官网','JobTitle':'";
        assertTrue(has(experience + "前端'}") && has("'Type':'Project','UserId':" + me));
        // The Id that directly precedes the experience fields in the store is captured, and it
        // links the Project post through UserExperienceId.
        String id = store().replaceAll("(?s).*\"Id\":(\\d+),\"UserId\":\\d+,\"AddTime\":\\d+," + experience.replace('\'', '"') + ".*", "$1");
        assertTrue(has("'UserExperienceId':" + id + ",'Description':'做官网','att':[{'Id':") && has("'Url':'http://media.example/" + key));

        // one of my projects fills the form; publishing updates it
        PublishProjectActivity b = open(PublishProjectActivity.class, new Intent());
        settle();
        choose(b, R.id.layout_choiceProject, 0);
        assertEquals("2015年03月01日 前端", text(b, R.id.tv_start) + " " + text(b, R.id.edt_projectDuty));
        type(b, R.id.edt_projectDuty, "全栈");
        type(b, R.id.edt_content, "改版");
        capture(b, R.id.tv_recorder);
        String video = capture(b, R.id.tv_recorder); // recording again replaces the video
        tap(b, R.id.tv_publish);
        // The same experience id gets the new duty, and the post gets only the second video, under
        // media.example.
        idleUntil(() -> has(experience + "全栈'}") && onlyAtt("'UserExperienceId':" + id + ",'Description':'改版'", 2, "http://media.example/" + video));
    }

    @Test
    public void aProjectPictureAfterAFailedAndDeletedOneShowsAndIsPublished() throws Exception {
        login("User");
        PublishProjectActivity a = open(PublishProjectActivity.class, new Intent());
        tap(a, R.id.img_enterEdit);
        type(a, R.id.edt_addProject, "门户");
        date(a, R.id.layout_start, 2016, 3, 1);
        date(a, R.id.layout_end, 2016, 9, 30);
        type(a, R.id.edt_projectDuty, "后端");
        type(a, R.id.edt_content, "做门户");
        // After the failed and deleted picture, d.jpg's upload must show the grid again and be the
        // post's only attachment.
        GridView grid = unreadable(a);
        String key = uploaded(album(a, "d.jpg"));
        assertEquals(View.VISIBLE, grid.getVisibility());
        publishWhenUploaded(a);
        assertTrue(a.isFinishing());
        idleUntil(() -> has("'Url':'http://media.example/" + key));
        assertTrue(onlyPicture("做门户", "http://media.example/" + key));
    }
}
