/*
 * Tests the "me" hub and the screens it opens: friends, invitations and comments on me. Each test
 * builds accounts, follows, dynamics, comments and messages through backend calls made with each
 * phone's own token. It then logs in as one account and checks the screen's texts and the intents
 * it starts. The static helpers are package-visible and are used by other screens' tests. The
 * h1000dp qualifier gives a tall screen, which the checks that read list children can rely on.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.open;
import static com.telsano.gdchuanzhang.activity.Steps.text;
import static com.telsano.gdchuanzhang.activity.Steps.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.view.CheckableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The "me" hub of the older classes and what it opens: friends, invitations, comments on me. Helpers serve the other older screens' tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeActivityTest {
    @Before
    public void startBackend() {
        // A backend is started before every test, so each test builds its accounts from scratch.
        TestSupport.startBackend();
    }

    /** A new account with its name and more profile fields (key, JSON value). */
    static String user(String type, String name, String... more) {
        // Companies are named through Title and other types through NickName. more holds key/value
        // pairs whose values are raw JSON, so strings carry their own quotes. For example,
        // "Business", "\"摄影师\"" adds ,"Business":"摄影师". An odd number of entries throws at more[i
        // + 1].
        StringBuilder json = new StringBuilder("{\"" + (type.equals("Company") ? "Title" : "NickName") + "\":\"" + name + "\"");
        for (int i = 0; i < more.length; i += 2) json.append(",\"").append(more[i]).append("\":").append(more[i + 1]);
        return Pages.account(type, json + "}");
    }

    static JsonObject post(String phone, String path, String json) {
        // Unlike DynamicsTest.post, this call uses the given phone's token, so several accounts
        // can act without logging in.
        return JsonParser.parseString(Steps.call(TestSupport.token(phone), path, json)).getAsJsonObject();
    }

    static int dynamic(String phone, String kind, String json) {
        return post(phone, "dynamic/" + kind + "/add", json).getAsJsonObject("data").get("DynamicId").getAsInt();
    }

    static int recruitment(String company, String title) {
        // Gives each recruitment the same position, location, salary, experience and education.
        // The invitation card test expects it to show "摄影师 天河区".
        return dynamic(company, "joinus", "{\"title\":\"" + title + "\",\"position\":" + (5 << 16 | 6)
                + ",\"joblocation\":440106,\"salary\":2,\"jobexperience\":1,\"education\":5}");
    }

    static String id(String phone) {
        return profile(phone).get("Id").getAsString();
    }

    static void pick(int position) { // in the popup list last opened
        // The content of the popup window opened last must be a ListView, or the cast fails.
        click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), position);
    }

    static void click(ListView list, int position) {
        // A fresh view is built for the position and passed with the position as its id, so item
        // listeners see the same values as on a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static Intent next(Activity from, Class<?> type) {
        // Each call takes the next started intent off the queue, so successive calls check
        // successive starts in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static int rows(ListView list) {
        // With no adapter yet this gives 0; footers are not counted. For example, 12 dynamics plus
        // a loading footer give 12.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static void follow(String who, String... whom) {
        for (String w : whom) post(who, "follow/byfollower/add", "{\"userid\":" + id(w) + "}");
    }

    private static void comment(String who, int dynamic, String text) {
        post(who, "comment/add", "{\"dynamicid\":" + dynamic + ",\"content\":\"" + text + "\"}");
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // A view is built for every adapter position, including any footer, to read the names in
        // list order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_name));
        return names;
    }

    @Test
    public void hubShowsCountsBadgeAndConversationsAndOpensEachScreen() {
        String me = user("User", "小明"), b = user("User", "小红", "Business", "\"摄影师\""), c = user("User", "小刚");
        // Here, me follows two and b follows me back, so the hub should show 2 follows and 1 fan;
        // the two comments below make the unread badge 2.
        follow(me, b, c);
        follow(b, me);
        int life = dynamic(me, "life", "{\"description\":\"周末爬山\"}");
        comment(b, life, "好看");
        comment(c, life, "在哪");
        // The content is sent URL-encoded, and the hub row is expected to show "你好".
        post(b, "imessage/send", "{\"touserid\":" + id(me) + ",\"content\":\"%E4%BD%A0%E5%A5%BD\"}");
        TestSupport.login(me);
        HomeActivity home = open(HomeActivity.class, new Intent());
        ListView list = home.findViewById(R.id.listView);
        // Waits for the single conversation row and for all three counts to have text before
        // reading them.
        TestSupport.idleUntil(() -> list.getCount() == 1 && !text(home, R.id.tv_fans).isEmpty()
                && !text(home, R.id.tv_follow).isEmpty() && !text(home, R.id.tv_commentMe_count).isEmpty());
        assertEquals(List.of("小明", "2", "1", "2"), List.of(text(home, R.id.tv_name), text(home, R.id.tv_follow),
                text(home, R.id.tv_fans), text(home, R.id.tv_commentMe_count)));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小红 你好", text(row, R.id.tv_name) + " " + text(row, R.id.tv_content));
        assertTrue(((CheckableImageView) row.findViewById(R.id.img_enter)).isChecked());
        row.performClick();
        Intent chat = next(home, ChatActivity.class);
        // The chat intent carries the partner's id, name and type, with Business as subTitle.
        assertEquals(id(b) + " 小红 User 摄影师", chat.getIntExtra("id", 0) + " " + chat.getStringExtra("name") + " "
                + chat.getStringExtra("userType") + " " + chat.getStringExtra("subTitle"));

        home.findViewById(R.id.tv_commentMe).performClick();
        // Tapping the comments entry hides the unread badge before CommentMeActivity starts.
        assertEquals(View.GONE, home.findViewById(R.id.tv_commentMe_count).getVisibility());
        next(home, CommentMeActivity.class);
        int[] buttons = {R.id.tv_invitation, R.id.tv_friend, R.id.tv_manage, R.id.tv_set};
        Class<?>[] screens = {InvitationActivity.class, FriendActivity.class, DynamicManegeActivity.class, SetMoreActivity.class};
        // buttons and screens run in parallel: each button must start the screen at the same
        // index.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            next(home, screens[i]);
        }
        home.findViewById(R.id.img_head).performClick();
        assertEquals(id(me), next(home, PersonalActivity.class).getIntExtra("id", 0) + "");
        home.findViewById(R.id.tv_logout).performClick();
        next(home, LogInActivity.class);
        assertTrue(home.isFinishing());
        // Logging out finishes the hub and removes the token from the "user" preferences.
        assertFalse(home.getSharedPreferences("user", 0).contains("token"));
    }

    @Test
    public void badgeIsHiddenWhenNoCommentIsUnread() {
        String me = user("User", "小明");
        int life = dynamic(me, "life", "{\"description\":\"周末爬山\"}");
        comment(user("User", "小红"), life, "好看");
        // The owner lists the comments on the dynamic before logging in. By the time the hub
        // loads, no comment is unread.
        post(me, "comment/queryall", "{\"dynamicid\":" + life + ",\"start\":0,\"number\":10}");
        TestSupport.login(me);
        HomeActivity home = open(HomeActivity.class, new Intent());
        TestSupport.idleUntil(() -> !text(home, R.id.tv_fans).isEmpty() && !text(home, R.id.tv_follow).isEmpty());
        // The wait lets the badge request come back, so the GONE check is not made before the
        // count arrives.
        MainActivityTest.idleFor(1000);
        assertEquals(View.GONE, home.findViewById(R.id.tv_commentMe_count).getVisibility());
    }

    @Test
    public void friendsAreSortedByPinyinAndOfferHomepageOrChatWithNoFansLeftWhileFollowsOpenHomepages() {
        String me = user("User", "小明"), zhang = user("User", "张三"), a = user("User", "阿明");
        String company = user("Company", "星辰科技"), li = user("User", "李四");
        // Friends are mutual follows: me follows four, and zhang and a follow back. Friends are
        // therefore 阿明 and 张三, follows only are 李四 and 星辰科技, and no fan is left who is not a
        // friend.
        follow(me, zhang, a, li, company);
        follow(zhang, me);
        follow(a, me);
        TestSupport.login(me);
        FriendActivity screen = open(FriendActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.sortlist);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        // The list is sorted by pinyin: 阿明 (A) comes before 张三 (Z), and 张三's row carries the
        // letter "Z".
        assertEquals(List.of("阿明", "张三"), names(list));
        assertEquals("Z", text(list.getAdapter().getView(1, null, list), R.id.tv_letter));
        View bar = screen.findViewById(R.id.sidrbar), overlay = screen.findViewById(R.id.dialog);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The touch lands at 25.5/27 of the bar's height, the middle of the 26th of 27 equal
            // bands. The overlay shows "Z" while pressed and turns INVISIBLE on release.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, bar.getHeight() * 25.5f / 27, 0));
            assertEquals(action == MotionEvent.ACTION_UP ? View.INVISIBLE : View.VISIBLE, overlay.getVisibility());
        }
        assertEquals("Z", text(overlay, R.id.dialog));
        click(list, 1);
        // A friend's dialog offers two choices: tv2 starts a chat and tv1 opens the homepage.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv2).performClick();
        Intent chat = next(screen, ChatActivity.class);
        assertEquals(id(zhang) + " 张三 User", chat.getIntExtra("id", 0) + " " + chat.getStringExtra("name") + " "
                + chat.getStringExtra("userType"));
        click(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv1).performClick();
        assertEquals(id(a), next(screen, PersonalActivity.class).getIntExtra("id", 0) + "");
        screen.findViewById(R.id.ctv_fans).performClick();
        assertEquals(List.of(), names(list));
        screen.findViewById(R.id.ctv_follow).performClick();
        assertEquals(List.of("李四", "星辰科技"), names(list));
        click(list, 0);
        assertEquals(id(li), next(screen, PersonalActivity.class).getIntExtra("id", 0) + "");
        click(list, 1);
        // From the follows tab, a user opens PersonalActivity and a company opens CompanyActivity.
        assertEquals(id(company), next(screen, CompanyActivity.class).getIntExtra("id", 0) + "");
        screen.findViewById(R.id.ctv_friend).performClick();
        assertEquals(List.of("阿明", "张三"), names(list));
        // refused lists: the bar and the tabs do nothing until both lists came
        TestSupport.backendPost("user/logout?dev=Android&token=" + Constants.token, "");
        FriendActivity refused = open(FriendActivity.class, new Intent());
        MainActivityTest.idleFor(1000);
        View refusedBar = refused.findViewById(R.id.sidrbar);
        // With both lists refused, touching the side bar and the fans tab changes nothing: the
        // friends tab stays checked.
        refusedBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, refusedBar.getHeight() * 25.5f / 27, 0));
        refused.findViewById(R.id.ctv_fans).performClick();
        assertTrue(((android.widget.Checkable) refused.findViewById(R.id.ctv_friend)).isChecked());
    }

    @Test
    public void invitationsAndSignUpsShowAsRecruitmentCardsPagedAndRefreshed() {
        String company = user("Company", "星辰科技"), me = user("User", "小明");
        int job = recruitment(company, "招聘摄影师"), other = recruitment(company, "招聘模特");
        String invitation = "{\"userid\":" + id(me) + ",\"companyid\":" + id(company) + ",\"dynamicid1\":0,\"dynamicid2\":";
        // The company sends twelve type-1 invitations for one job, and the user makes one type-2
        // sign-up for the other job. The two tabs are then filled differently.
        for (int i = 0; i < 12; i++) post(company, "invitation/add", invitation + job + ",\"type\":1}");
        post(me, "invitation/add", invitation + other + ",\"type\":2}");
        TestSupport.login(me);
        InvitationActivity screen = open(InvitationActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.listview);
        // The first page shows at least ten cards; the newest carries the photographer job.
        TestSupport.idleUntil(() -> rows(list) >= 10 && "招聘摄影师".equals(text(list.getChildAt(0), R.id.tv_title)));
        View card = list.getChildAt(0);
        assertEquals("星辰科技 摄影师 天河区", text(card, R.id.tv_name) + " " + text(card, R.id.tv_position) + " "
                + text(card, R.id.tv_address));
        list.setSelection(9);
        // Selecting row 9 loads the next page, bringing the rows to all twelve invitations.
        TestSupport.idleUntil(() -> rows(list) == 12);
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        // A refresh reloads only the first page of ten.
        TestSupport.idleUntil(() -> rows(list) == 10);
        screen.findViewById(R.id.ctv_invited).performClick();
        // The ctv_invited tab shows only the single sign-up.
        TestSupport.idleUntil(() -> rows(list) == 1 && list.getChildAt(0) != null
                && "招聘模特".equals(text(list.getChildAt(0), R.id.tv_title)));
        TestSupport.backendPost("user/logout?dev=Android&token=" + Constants.token, ""); // a refused tab keeps the list
        screen.findViewById(R.id.ctv_invite).performClick();
        MainActivityTest.idleFor(1000);
        assertEquals(1, rows(list));
    }

    @Test
    public void commentsOnMyDynamicsShowTheDynamicOrItsDeletionAndAreReadOnceShown() {
        String me = user("User", "小明"), b = user("User", "小红", "Business", "\"摄影师\""), c = user("User", "小刚");
        // There are four comments: three on my dynamics and one on another user's dynamic that is
        // not for me. One of my dynamics is then deleted. The screen must show three rows, with
        // the deleted one marked.
        int life = dynamic(me, "life", "{\"description\":\"周末爬山\",\"att\":[{\"atttype\":1,"
                + "\"atturl\":\"http://cdn.app.example/homead.png\"}]}");
        int reward = dynamic(me, "reward", "{\"title\":\"寻找摄影师\",\"description\":\"拍婚礼\"}");
        int gone = dynamic(me, "life", "{\"description\":\"旧动态\"}");
        comment(b, life, "好看");
        comment(c, reward, "我来");
        comment(b, gone, "还在吗");
        comment(b, dynamic(c, "life", "{\"description\":\"别人的\"}"), "不是给我的");
        post(me, "dynamic/del", "{\"id\":" + gone + "}");
        TestSupport.login(me);
        CommentMeActivity screen = open(CommentMeActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.listview);
        Map<String, View> rows = new HashMap<>();
        // The map is rebuilt on every poll, keyed by comment text; children without a content view
        // are skipped. The wait ends once there are three rows, the picture is visible and the
        // reward's title is bound.
        TestSupport.idleUntil(() -> {
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).findViewById(R.id.tv_content) != null)
                    rows.put(text(list.getChildAt(i), R.id.tv_content), list.getChildAt(i));
            return rows.size() == 3 && rows.get("好看").findViewById(R.id.img).getVisibility() == View.VISIBLE
                    && text(rows.get("我来"), R.id.tv_title).equals("寻找摄影师");
        });
        View onLife = rows.get("好看"), onReward = rows.get("我来"), onGone = rows.get("还在吗");
        assertEquals("小红 摄影师 周末爬山", text(onLife, R.id.tv_name) + " " + text(onLife, R.id.tv_business) + " "
                + text(onLife, R.id.tv_description));
        assertEquals("拍婚礼", text(onReward, R.id.tv_description));
        // A row on a live dynamic hides the deleted mark and shows the dynamic's description; the
        // row on the deleted dynamic shows the mark.
        assertEquals(View.GONE, onLife.findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.VISIBLE, onLife.findViewById(R.id.tv_description).getVisibility());
        assertEquals(View.VISIBLE, onGone.findViewById(R.id.tv_delete).getVisibility());
        int lifeRow = list.indexOfChild(onLife), goneRow = list.indexOfChild(onGone);
        // A view bound first to the picture comment and then reused for the deleted one must hide
        // the picture again.
        View reused = list.getAdapter().getView(goneRow, list.getAdapter().getView(lifeRow, null, list), list);
        assertEquals(View.GONE, reused.findViewById(R.id.img).getVisibility());
        // Showing the comments marks them read: the backend's unread count for me is 0.
        assertEquals(0, post(me, "comment/unreadcount", "").getAsJsonObject("data").get("count").getAsInt());
        onLife.findViewById(R.id.img_head).performClick();
        // Tapping a commenter's avatar opens that user's personal page.
        assertEquals(id(b), next(screen, PersonalActivity.class).getIntExtra("id", 0) + "");
    }
}
