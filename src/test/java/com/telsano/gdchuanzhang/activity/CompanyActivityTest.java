/*
 * Checks the company page against a company created with known profile fields. The home tab must
 * show its title, business, size, address and description, and the positions tab must swap that
 * content for a WebView of the company's recruitment URL. Unfollowing asks for confirmation, while
 * following does not, and each change is checked against the backend's follow count. Chat opens
 * the chat screen addressed to the company. A viewer with an empty profile is asked to fill it in
 * before following or chatting, and an empty id shows a not-found dialog that finishes the page.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.text;
import static com.telsano.gdchuanzhang.activity.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckedTextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The company page: its home and positions tabs, follow and chat. */
@RunWith(RobolectricTestRunner.class)
public class CompanyActivityTest {

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    static String company() {
        // Category 1 and CompanySize 2 are codes that the page must turn into the business and
        // scale labels checked below.
        return account("Company", "{\"Title\":\"星火科技\",\"Category\":1,\"CompanySize\":2,\"AddressDetail\":\"海淀区中关村大街1号\","
                + "\"Description\":\"做软件的公司\",\"ModifyTime\":1}");
    }

    static CompanyActivity open(Activity main, String id) {
        bridge(main).visitCompanyHomePage(id);
        return TestSupport.follow(main, CompanyActivity.class).get();
    }

    @Test
    public void showsHomeAndPositionsTabsFollowsAndChats() {
        String company = company(), viewer = account("User", PersonalActivityTest.FILLED);
        int id = idOf(company), me = idOf(viewer);
        Activity main = main(viewer);
        // The follow is made before the page opens, so the page must load with ctv_follow already
        // checked.
        followAsMe(id);
        CompanyActivity page = open(main, "" + id);
        TestSupport.idleUntil(() -> text(page, R.id.tv_title).length() > 0);
        assertEquals("星火科技", text(page, R.id.tv_title));
        assertEquals("互联网", text(page, R.id.tv_business));
        assertEquals("100-199人", text(page, R.id.tv_scale));
        assertEquals("海淀区中关村大街1号", text(page, R.id.tv_address));
        assertEquals("做软件的公司", text(page, R.id.tv_content));

        page.findViewById(R.id.ctv_position).performClick();
        // The WebView is found only after the positions tab has been chosen, so the test waits for
        // it.
        TestSupport.idleUntil(() -> page.findViewById(R.id.webView) != null);
        assertTrue(((CheckedTextView) page.findViewById(R.id.ctv_position)).isChecked());
        WebView web = page.findViewById(R.id.webView);
        assertEquals(Constants.url_web_recruitment + "&id=" + id, shadowOf(web).getLastLoadedUrl());
        assertFalse(page.findViewById(R.id.tv_title).isShown());
        page.findViewById(R.id.ctv_home).performClick();
        TestSupport.idleUntil(() -> page.findViewById(R.id.tv_title).isShown());
        assertFalse(web.isShown());

        CheckedTextView follow = page.findViewById(R.id.ctv_follow);
        TestSupport.idleUntil(follow::isChecked); // follow/verify
        page.findViewById(R.id.layout_follow).performClick();
        assertEquals("确认取消关注么？", dialogText());
        // Confirming the dialog unfollows; the backend count must then drop to 0.
        forToast(() -> answer(true), "取消关注");
        assertFalse(follow.isChecked());
        assertEquals(0, follows(me, id));
        // Following again shows no confirmation dialog and goes straight to the success toast.
        forToast(page.findViewById(R.id.layout_follow)::performClick, "成功关注");
        assertTrue(follow.isChecked());
        assertEquals(1, follows(me, id));

        page.findViewById(R.id.layout_chat).performClick();
        ChatActivity chat = chat(page);
        assertEquals("星火科技", text(chat, R.id.tv_name));
        // The value send returns must equal the company's id, so the chat is addressed to the
        // company.
        assertEquals(id, send(chat, "贵公司招摄影师吗？"));
    }

    @Test
    public void anEmptyOwnProfileAsksFirstTheFollowListOpensWithAnIntAndAnUnknownIdSaysSo() {
        // A new account with no profile filled in triggers the fill-in-first dialog on both
        // buttons.
        String company = company(), viewer = TestSupport.newAccount("Company");
        Activity main = main(viewer);
        CompanyActivity page = fromFollowList(idOf(company), CompanyActivity.class);
        TestSupport.idleUntil(() -> text(page, R.id.tv_title).length() > 0);
        assertEquals("星火科技", text(page, R.id.tv_title));
        for (int button : new int[]{R.id.layout_follow, R.id.layout_chat}) {
            page.findViewById(button).performClick();
            assertEquals("你还未设置信息，请在信息设置后继续操作", dialogText());
            answer(false);
            // Declining the dialog must not start any screen.
            assertNull(shadowOf(page).getNextStartedActivity());
        }

        // An empty id stands for an unknown company; confirming the dialog finishes the page with
        // RESULT_OK.
        CompanyActivity unknown = open(main, "");
        assertEquals("没有找到用户", dialogText());
        answer(true);
        assertTrue(unknown.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unknown).getResultCode());
    }
}
