/*
 * Robolectric tests of PersonalActivity against the test backend, which open it either through the
 * main screen's JavaScript bridge with a String id or from the follow list with an int id, using
 * Pages helpers. person() creates a "User" account with a full profile, while a viewer created
 * with FILLED has just enough profile to follow, chat and comment. The tests check the rendered
 * profile, the follow and unfollow flow with its confirm dialog and the follows the backend
 * stores, the comment, timeline and chat intents, the gate for a viewer with no profile, and ids
 * that do not exist or do not parse.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.text;
import static com.telsano.gdchuanzhang.activity.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.view.CheckableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The person page, opened from the web pages' bridge (a String id) and from the app's own lists (an int id). */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {
    /**
     * A name and a nonzero ModifyTime; viewers made with this pass the profile gate, unlike the
     * bare account in anEmptyOwnProfileAsksForTheProfileBeforeFollowChatOrComment.
     */
    static final String FILLED = "{\"Name\":\"看客\",\"ModifyTime\":1}";

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    static String person() {
        // Birth date in seconds: now minus 20 × 360 + 180 = 7380 days, about 20.2 years, so the
        // page shows "20岁" without landing near a birthday.
        long born = System.currentTimeMillis() / 1000 - 20L * 360 * 86400 - 180L * 86400;
        // FunctionTag "5,6" is shown as 摄影 模特, and StyleTag "10,13" as 阳光 and 清新.
        return account("User", "{\"Name\":\"小红\",\"Type\":1,\"DateOfBirth\":" + born + ",\"FunctionTag\":\"5,6\","
                + "\"Motto\":\"向前走\",\"StyleTag\":\"10,13\",\"School\":\"北京大学\",\"Cm\":168,\"Kg\":50,\"Bust\":85,"
                + "\"Waist\":62,\"Hip\":88,\"ModifyTime\":1}");
    }

    static PersonalActivity open(Activity main, String id) {
        // The bridge takes the id as a String, and the started PersonalActivity is then built from
        // its intent.
        bridge(main).visitPersonalHomePage(id);
        return TestSupport.follow(main, PersonalActivity.class).get();
    }

    static void waitLoaded(Activity page) {
        // The name field stays empty until the profile reply arrives, so non-empty text marks the
        // page as loaded.
        TestSupport.idleUntil(() -> text(page, R.id.tv_name).length() > 0);
    }

    @Test
    public void showsTheProfileFollowsChatsCommentsAndOpensTheTimeline() {
        String person = person(), viewer = account("User", FILLED);
        int id = idOf(person);
        PersonalActivity page = open(main(viewer), "" + id);
        waitLoaded(page);
        assertEquals("小红", text(page, R.id.tv_name));
        assertEquals("20岁", text(page, R.id.tv_age));
        assertEquals("摄影 模特", text(page, R.id.tv_function).trim());
        assertEquals("向前走", text(page, R.id.tv_motto));
        assertEquals("北京大学", text(page, R.id.tv_school));
        assertEquals("168cm", text(page, R.id.tv_tall));
        assertEquals("50kg", text(page, R.id.tv_weight));
        assertEquals("85cm 62cm 88cm", text(page, R.id.tv_bwh));
        ViewGroup style = page.findViewById(R.id.flowLayout_style);
        assertEquals("阳光", ((TextView) style.getChildAt(0)).getText().toString());
        assertEquals("清新", ((TextView) style.getChildAt(1)).getText().toString());

        CheckableImageView follow = page.findViewById(R.id.img_follow);
        assertFalse(follow.isChecked());
        forToast(follow::performClick, "成功关注");
        assertTrue(follow.isChecked());
        // The backend stores exactly one follow from the viewer to the person.
        assertEquals(1, follows(idOf(viewer), id));

        page.findViewById(R.id.img_comment).performClick();
        // Comment and timeline are each started with the person's id as an int extra "id".
        Intent comment = shadowOf(page).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(id, comment.getIntExtra("id", 0));
        page.findViewById(R.id.img_timebase).performClick();
        Intent timebase = shadowOf(page).getNextStartedActivity();
        assertEquals(PersonalTimebaseActivity.class.getName(), timebase.getComponent().getClassName());
        assertEquals(id, timebase.getIntExtra("id", 0));

        page.findViewById(R.id.img_chat).performClick();
        // The chat screen is resolved from the IM kit's intent; send returns the ToUserId the
        // backend stored, which must be the person.
        ChatActivity chat = chat(page);
        assertEquals("小红", text(chat, R.id.tv_name));
        assertEquals(id, send(chat, "周末有空拍照吗？"));
        // Logged in as the person, the conversation row shows the viewer's FILLED name with the
        // message.
        View row = ChatActivityTest.conversation(TestSupport.login(person).get());
        assertEquals("看客 周末有空拍照吗？", text(row, R.id.tv_name) + " " + text(row, R.id.tv_content));
    }

    @Test
    public void followingTwiceKeepsOneFollowAndUnfollowingAsksFirst() {
        String person = person(), viewer = account("User", FILLED);
        int id = idOf(person), me = idOf(viewer);
        Activity main = main(viewer);
        // Both pages are opened before either follows, so the second still shows "not followed"
        // and its click follows again, yet the backend keeps a single follow.
        PersonalActivity first = open(main, "" + id), second = open(main, "" + id);
        waitLoaded(second);
        forToast(first.findViewById(R.id.img_follow)::performClick, "成功关注");
        forToast(second.findViewById(R.id.img_follow)::performClick, "成功关注"); // opened before the first follow
        assertEquals(1, follows(me, id));

        CheckableImageView followed = open(main, "" + id).findViewById(R.id.img_follow);
        TestSupport.idleUntil(followed::isChecked); // follow/isfollow
        followed.performClick();
        // Unfollowing asks first: cancel keeps the follow, and confirm removes it with the 取消关注
        // toast.
        assertEquals("确认取消关注么？", dialogText());
        answer(false);
        assertTrue(followed.isChecked());
        followed.performClick();
        forToast(() -> answer(true), "取消关注");
        assertFalse(followed.isChecked());
        assertEquals(0, follows(me, id));
    }

    @Test
    public void anEmptyOwnProfileAsksForTheProfileBeforeFollowChatOrComment() {
        String person = person(), viewer = TestSupport.newAccount("User");
        PersonalActivity page = open(main(viewer), "" + idOf(person));
        waitLoaded(page);
        // Each of the three buttons shows the "not set" dialog; cancelling it starts nothing and
        // stores no follow.
        for (int button : new int[]{R.id.img_follow, R.id.img_chat, R.id.img_comment}) {
            page.findViewById(button).performClick();
            assertEquals("你还未设置信息，请在信息设置后继续操作", dialogText());
            answer(false);
            assertNull(shadowOf(page).getNextStartedActivity());
        }
        assertEquals(0, follows(idOf(viewer), idOf(person)));
    }

    @Test
    public void theFollowListPassesAnIntAndAnUnknownIdSaysSo() {
        String person = person();
        Activity main = main(account("User", FILLED));
        // The follow list opens the page with an int id, and the profile still loads.
        PersonalActivity page = fromFollowList(idOf(person), PersonalActivity.class);
        waitLoaded(page);
        assertEquals("小红", text(page, R.id.tv_name));

        PersonalActivity refused = open(main, "987654321"); // no such person: the profile never loads
        // An unknown numeric id ends in the error_code toast; timeline and chat then start
        // nothing.
        TestSupport.idleUntil(() -> refused.getString(R.string.error_code).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        refused.findViewById(R.id.img_timebase).performClick();
        refused.findViewById(R.id.img_chat).performClick();
        assertNull(shadowOf(refused).getNextStartedActivity());

        // "abc" is not a number, so the page shows 没有找到用户, and confirming finishes it with
        // RESULT_OK.
        PersonalActivity unknown = open(main, "abc");
        assertEquals("没有找到用户", dialogText());
        answer(true);
        assertTrue(unknown.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unknown).getResultCode());
    }
}
