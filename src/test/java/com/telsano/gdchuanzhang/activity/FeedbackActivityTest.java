package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the settings tab: the e-mail and content checks, then user/feedback, thanks and close. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    @Test
    public void refusesABadEmailOrEmptyContentThenSendsAndCloses() {
        MainActivity main = SettingsSteps.settingsTab(TestSupport.newAccount("User"));
        main.findViewById(R.id.tv_feedback).performClick();
        FeedbackActivity f = TestSupport.follow(main, FeedbackActivity.class).get();
        EditText email = f.findViewById(R.id.edt_email), content = f.findViewById(R.id.edt_content);
        String text = "反馈" + System.nanoTime();
        String[][] refused = {{"not-an-email", text, "请正确填写邮箱"}, {"a@b", text, "请正确填写邮箱"},
                {"me@example.com", "  \n ", "内容不能为空"}};
        for (String[] r : refused) {
            email.setText(r[0]);
            content.setText(r[1]);
            f.findViewById(R.id.tv_submit).performClick();
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        content.setText(" " + text + " ");
        f.findViewById(R.id.tv_submit).performClick();
        TestSupport.idleUntil(f::isFinishing);
        assertEquals("我们已经收到您的宝贵意见，将尽快给您回复！", ShadowToast.getTextOfLatestToast());
        String store = TestSupport.backendGet("/_test/store");
        assertTrue(store.contains("\"Email\":\"me@example.com\",\"Content\":\"" + text + "\""));
        assertFalse(store.contains("not-an-email"));
    }
}
