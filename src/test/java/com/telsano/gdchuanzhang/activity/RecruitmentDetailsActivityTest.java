/*
 * Tests RecruitmentDetailsActivity, which opens when the main screen's web bridge calls
 * visitJobDetails with a notice id and a company id. A viewer who is not the company sees the
 * notice page, a follow toggle that turns checked once the follow state is verified, and a chat
 * entry to the company. The company's own notice hides both. Id "0" shows a not-found dialog, and
 * confirming it finishes the screen with RESULT_OK. A backend starts before each test.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.view.CheckableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A recruitment notice, opened from the web pages' bridge with the notice id and the company's id. */
@RunWith(RobolectricTestRunner.class)
public class RecruitmentDetailsActivityTest {

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    static RecruitmentDetailsActivity open(Activity main, String id, String companyId) {
        bridge(main).visitJobDetails(id, companyId);
        // Takes the activity that the bridge call started and builds it.
        return TestSupport.follow(main, RecruitmentDetailsActivity.class).get();
    }

    @Test
    public void showsTheNoticeFollowsAndChatsWithTheCompany() {
        String company = CompanyActivityTest.company(), viewer = account("User", PersonalActivityTest.FILLED);
        int companyId = idOf(company), me = idOf(viewer);
        Activity main = main(viewer);
        // The viewer already follows the company, so the toggle should come up checked.
        followAsMe(companyId);
        RecruitmentDetailsActivity page = open(main, "57", "" + companyId);
        // The page loads the recruitment URL with "&id=" and the notice id appended.
        assertEquals(Constants.url_web_recruitment_details + "&id=57",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        CheckableImageView follow = page.findViewById(R.id.img_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        TestSupport.idleUntil(follow::isChecked); // follow/verify
        follow.performClick();
        // Unfollowing needs a confirmation; answering yes gives the toast, and the backend's
        // follow count drops to 0.
        forToast(() -> answer(true), "取消关注");
        assertEquals(0, follows(me, companyId));
        // Following again happens without a confirmation dialog.
        forToast(follow::performClick, "成功关注");
        assertTrue(follow.isChecked());
        assertEquals(1, follows(me, companyId));
        page.findViewById(R.id.layout_chat).performClick();
        ChatActivity chat = chat(page);
        assertEquals("星火科技", Steps.text(chat, R.id.tv_name));
        // send returns the id of the chat's receiver, which must be the company's id.
        assertEquals(companyId, send(chat, "这个通告还招人吗？"));
    }

    @Test
    public void ownNoticeHidesFollowAndChatAndNoIdSaysNotFound() {
        String company = CompanyActivityTest.company();
        Activity main = main(company);
        RecruitmentDetailsActivity own = open(main, "9", "" + idOf(company));
        assertEquals(View.GONE, own.findViewById(R.id.layout_chat).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.img_follow).getVisibility());

        RecruitmentDetailsActivity unknown = open(main, "0", "" + idOf(company));
        // The not-found message, shown in a dialog for id "0".
        assertEquals("没有找到通告", dialogText());
        answer(true);
        assertTrue(unknown.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unknown).getResultCode());
    }
}
