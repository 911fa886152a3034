/*
 * Opens feedback from the settings tab of a new account and tries inputs that must be refused: a
 * malformed e-mail, an e-mail with no dot, and blank content. Each must give its toast. Then it
 * sends valid input and waits for the screen to finish with a thank-you toast. Finally it checks
 * the backend's store for the sent e-mail and the trimmed content.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.type;
import static com.telsano.gdchuanzhang.activity.SettingsSteps.*;
import static org.junit.Assert.*;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the settings tab: the e-mail and content checks, then user/feedback, thanks and close. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Test
    public void refusesABadEmailOrEmptyContentThenSendsAndCloses() {
        TestSupport.startBackend();
        FeedbackActivity f = open(settingsTab(TestSupport.newAccount("User")), R.id.tv_feedback, FeedbackActivity.class);
        // The nanoTime suffix makes the content unique, so the search of the store below cannot
        // match an earlier run's feedback.
        String text = "反馈" + System.nanoTime();
        // Each case is e-mail, content and the toast expected. "a@b" is refused like text with no
        // "@" at all, and whitespace-only content counts as empty.
        for (String[] r : new String[][]{{"not-an-email", text, "请正确填写邮箱"}, {"a@b", text, "请正确填写邮箱"},
                {"me@example.com", "  \n ", "内容不能为空"}}) {
            type(f, R.id.edt_email, r[0]);
            type(f, R.id.edt_content, r[1]);
            f.findViewById(R.id.tv_submit).performClick();
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // The padding around the text is dropped before sending: the store must hold the bare
        // text.
        type(f, R.id.edt_content, " " + text + " ");
        f.findViewById(R.id.tv_submit).performClick();
        TestSupport.idleUntil(f::isFinishing);
        assertEquals("我们已经收到您的宝贵意见，将尽快给您回复！", ShadowToast.getTextOfLatestToast());
        String store = TestSupport.backendGet("/_test/store");
        assertTrue(store.contains("\"Email\":\"me@example.com\",\"Content\":\"" + text + "\""));
        // No refused attempt was sent, so the bad e-mail never reached the store.
        assertFalse(store.contains("not-an-email"));
    }
}
