/*
 * Checks the comments screen from two entry points. From one's own home tab it must load the
 * own-comments URL with the input bar hidden. From another person's page it must load the comment
 * URL with that person's id and show the bar. There a blank comment is refused, and a real one is
 * acknowledged, clears the input, reloads the page once and is stored once with the viewer as
 * author.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Comments: one's own comments page, and a person's comments page with the input bar. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * Each test starts the backend first, because the accounts below are created through it.
     */
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    @Test
    public void ownHomeOpensOwnCommentsWithoutTheInputBar() {
        Activity main = main(account("User", PersonalActivityTest.FILLED));
        main.findViewById(R.id.ctv_main_home).performClick();
        // The comment button exists only once the home tab has been built, so the test waits for
        // it before clicking.
        TestSupport.idleUntil(() -> main.findViewById(R.id.img_comment) != null);
        main.findViewById(R.id.img_comment).performClick();
        CommentActivity comments = TestSupport.follow(main, CommentActivity.class).get();
        WebView web = comments.findViewById(R.id.webView);
        assertEquals(Constants.url_web_comment_mine, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, comments.findViewById(R.id.input_chat).getVisibility());
    }

    @Test
    public void commentingOnAPersonPostsReloadsAndClearsAndAnEmptyCommentIsRefused() {
        String person = PersonalActivityTest.person(), viewer = account("User", PersonalActivityTest.FILLED);
        int id = idOf(person);
        PersonalActivity page = PersonalActivityTest.open(main(viewer), "" + id);
        PersonalActivityTest.waitLoaded(page);
        page.findViewById(R.id.img_comment).performClick();
        CommentActivity comments = TestSupport.follow(page, CommentActivity.class).get();
        WebView web = comments.findViewById(R.id.webView);
        assertEquals(Constants.url_web_comment + "&id=" + id, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, comments.findViewById(R.id.input_chat).getVisibility());

        EditText content = comments.findViewById(R.id.edt_content);
        // Whitespace only must count as empty, so two spaces get the same refusal as no text.
        content.setText("  ");
        forToast(comments.findViewById(R.id.img_send)::performClick, "评论不能为空");
        content.setText("很专业");
        forToast(comments.findViewById(R.id.img_send)::performClick, "评论成功");
        assertEquals("", content.getText().toString());
        // Exactly one reload: the refused blank comment must not reload the page, only the
        // accepted one.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        JsonObject stored = null;
        // Every stored comment on this person is collected, and a second match fails at once, so a
        // duplicate post is caught.
        for (JsonElement c : store().getAsJsonArray("comments"))
            if (c.getAsJsonObject().get("ToUserId").getAsInt() == id) {
                assertTrue("one comment only", stored == null);
                stored = c.getAsJsonObject();
            }
        assertEquals(idOf(viewer), stored.get("UserId").getAsInt());
        assertEquals("很专业", stored.get("Comment").getAsString());
    }
}
