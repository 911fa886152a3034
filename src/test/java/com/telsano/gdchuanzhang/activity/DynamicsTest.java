/*
 * Runs the older screens against the test backend after a fresh login. The tests cover managing my
 * dynamics by type with paging and refresh, praise, delete, detail, comments and applying with a
 * job-wanted post. Accounts and dynamics are made through backend calls that use the token of
 * whichever account logged in last (Constants.token). Results are checked on the screens and by
 * searching the backend's store as text. The static helpers are package-visible, so other screens'
 * tests can use them.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.open;
import static com.telsano.gdchuanzhang.activity.Steps.tap;
import static com.telsano.gdchuanzhang.TestSupport.follow;
import static com.telsano.gdchuanzhang.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.adapter.DynamicListAdapter;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.ResponseMain;
import com.telsano.gdchuanzhang.entity.ResponseMyInfo;
import com.telsano.gdchuanzhang.view.zlistview.ZSwipeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older screens open after a login; manage my dynamics, detail, praise, delete, comment, apply. Shared steps. */
@RunWith(RobolectricTestRunner.class)
public class DynamicsTest {

    /** Logs a new account in; returns its id. */
    static int login(String type) {
        // The backend is started before each login, so a test needs no setup of its own. The id is
        // read from the cached profile once the login returns.
        TestSupport.startBackend();
        TestSupport.login(TestSupport.newAccount(type));
        return CacheData.myInfo.getId();
    }

    /** A call of the signed-in account; ' stands for " in the JSON. */
    static JsonObject post(String path, String json) {
        // The call uses the token of the account that logged in last. The quote swap lets callers
        // write JSON in Java strings without escaping, so any text inside the JSON must not
        // contain an apostrophe.
        return JsonParser.parseString(Steps.call(Constants.token, path, json.replace('\'', '"'))).getAsJsonObject();
    }

    static int publish(String kind, String json) {
        // Returns data.DynamicId from the reply to dynamic/<kind>/add. A reply without data makes
        // this line throw, which fails the test.
        return post("dynamic/" + kind + "/add", json).getAsJsonObject("data").get("DynamicId").getAsInt();
    }

    /**
     * Returns the whole store as one string. Because has() matches substrings of it, an expected
     * fragment must follow the store's own key order and spacing.
     */
    static String store() { return TestSupport.backendGet("/_test/store"); }

    /** The backend's store holds this (' stands for "). */
    static boolean has(String part) { return store().contains(part.replace('\'', '"')); }

    /** Lets the screen's background calls come back: about a second of real time on the running looper. */
    static void settle() {
        MainActivityTest.idleFor(1000);
    }

    static String text(View v, int id) {
        View t = v.findViewById(id);
        // A missing view reads as "" rather than throwing, so the same check works on rows of any
        // kind.
        return t == null ? "" : ((TextView) t).getText().toString();
    }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    /** Row i of a dynamics list once its details are drawn (the row's click comes last). */
    static View row(ListView lv, int i) {
        // Waiting only for the child count could return a row whose fields are not yet bound.
        idleUntil(() -> lv.getChildCount() > i && lv.getChildAt(i).hasOnClickListeners());
        return lv.getChildAt(i);
    }

    /** Waits for a toast (or sees the one just shown), then forgets it. */
    static void toast(String text) {
        // A toast that was already shown during the click is accepted without waiting. The reset
        // afterwards stops a later call with the same text from matching this stale toast.
        if (!text.equals(ShadowToast.getTextOfLatestToast())) idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * The screen's activity is reached later through the returned list's context.
     */
    static ListView manage() { return open(DynamicManegeActivity.class, new Intent()).findViewById(R.id.listview); }

    /**
     * The text is inserted as is, so it must contain no quote of either kind.
     */
    static String life(String text) { return "{'type':'Life','description':'" + text + "'}"; }

    @Test
    public void everyOlderScreenOpensAfterALoginOfEitherType() {
        Class<?>[] screens = {DiscoveryActivity.class, HomeActivity.class, FriendActivity.class, InvitationActivity.class,
                CommentMeActivity.class, ChooseJobwantedActivity.class, DynamicManegeActivity.class, PublishLifeWorkActivity.class,
                PublishJobWantedActivity.class, PublishProjectActivity.class, LabelChooseActivity.class,
                SetBaseInfoActivity.class, SetSecretInfoActivity.class};
        // The whole pass runs once per account type. Each pass logs in anew and publishes one life
        // and one job-hunting dynamic, so the list screens have content.
        for (String type : new String[]{"User", "Company"}) {
            login(type);
            publish("life", life("hi"));
            publish("jobhunting", "{'type':'JobHunting','title':'t','category':65637,'position':65537}");
            for (Class<?> screen : screens) {
                Activity a = open((Class<Activity>) screen, new Intent().putExtra("style", "生活"));
                settle();
                // Only the manage screen is driven further: its first row is clicked, and the
                // detail screen it starts is followed and given time to load.
                if (a instanceof DynamicManegeActivity) {
                    row(a.findViewById(R.id.listview), 0).performClick();
                    follow(a, DynamicDetailActivity.class);
                    settle();
                }
            }
        }
    }

    @Test
    public void manageMyDynamicsByTypeTenAPageWithRefreshAndRowsOfEachKind() {
        login("User");
        // Eleven life posts plus the picture post below make twelve life dynamics, two more than
        // the first page of ten.
        for (int i = 0; i < 11; i++) publish("life", life("d" + i));
        // Published after the eleven, this picture post is the first row, since the list shows the
        // newest dynamic first (see the "pics" check below).
        publish("life", "{'type':'Life','description':'pics','att':[{'atttype':1,'atturl':'http://files.example/homead.png'}]}");
        publish("job", "{'type':'Job','description':'w','att':[{'atttype':2,'atturl':'http://files.example/v.mp4'}]}");
        // A project dynamic refers to a work experience, so one is created first and its Id is put
        // into the project's JSON.
        int x = post("experience/add", "{'type':2,'title':'App','jobtitle':'Dev'}").getAsJsonObject("data").get("Id").getAsInt();
        publish("project", "{'type':'Project','userexperienceid':" + x + "}");
        publish("jobhunting", "{'type':'JobHunting','title':'Java','salary':2,'tag':'15'}");
        publish("reward", "{'type':'Reward','title':'Logo','sum':100,'category':" + (1 << 16 | 101) + "}");

        ListView lv = manage();
        Activity a = (Activity) lv.getContext();
        View first = row(lv, 0);
        assertEquals("pics", text(first, R.id.tv_content));
        // The adapter has one item beyond the dynamics, so count - 1 gives the ten dynamics of the
        // first page.
        assertEquals(10, lv.getAdapter().getCount() - 1);
        ((GridView) first.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.img).performClick();
        // Tapping the grid's first image starts DisplayActivity, with the attachment URL at index
        // 0 of "uri".
        assertEquals("http://files.example/homead.png", follow(a, DisplayActivity.class).getIntent().getStringArrayExtra("uri")[0]);
        ZSwipeItem swipe = first.findViewById(R.id.item_dynamicLife);
        // Each tap on the top label toggles the swipe row: first to Open, then back to Close.
        // computeScroll is driven by hand after the settle, before the status is read.
        for (ZSwipeItem.Status status : new ZSwipeItem.Status[]{ZSwipeItem.Status.Open, ZSwipeItem.Status.Close}) {
            first.findViewById(R.id.tv_topLabel).performClick();
            settle();
            swipe.computeScroll();
            assertEquals(status, swipe.getOpenStatus());
        }
        // Selecting row 9, the last of the first page, makes the list fetch the next page; the
        // twelve life dynamics bring the count to 12.
        lv.setSelection(9);
        idleUntil(() -> lv.getAdapter().getCount() - 1 == 12);
        // pull to refresh
        publish("life", life("new"));
        lv.setSelection(0);
        settle();
        // The events press at x 100, y 50 on the swipe layout, drag down to y 400 and release
        // there. The refresh that follows reloads only the first page (10 rows), with the newly
        // published "new" on top.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}})
            a.findViewById(R.id.swipe_refresh).dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        idleUntil(() -> lv.getAdapter().getCount() - 1 == 10 && "new".equals(text(row(lv, 0), R.id.tv_content)));

        // tabs, shown and ids run in parallel. For tab i, the single row's texts from ids[2i] and
        // ids[2i+1] are joined by a space and compared with shown[i]. For example, the job tab
        // reads tv_topLabel and tv_content as "工作 w".
        int[] tabs = {R.id.ctv_job, R.id.ctv_project, R.id.ctv_jobwanted, R.id.ctv_reward};
        String[] shown = {"工作 w", "Dev App", "Java 5k-10k", "Logo 软件开发"};
        int[] ids = {R.id.tv_topLabel, R.id.tv_content, R.id.tv_duty, R.id.tv_title, R.id.tv_title, R.id.tv_salary,
                R.id.tv_title, R.id.tv_category};
        for (int i = 0; i < tabs.length; i++) {
            tap(a, tabs[i]);
            assertTrue(((Checkable) a.findViewById(tabs[i])).isChecked() && !((Checkable) a.findViewById(R.id.ctv_life)).isChecked());
            int n = i;
            // Each of these types has exactly one dynamic, so the count is 2: that row plus the
            // extra item.
            idleUntil(() -> lv.getAdapter().getCount() == 2
                    && shown[n].equals(text(row(lv, 0), ids[2 * n]) + " " + text(row(lv, 0), ids[2 * n + 1])));
        }
        tap(a, R.id.ctv_job);
        idleUntil(() -> "w".equals(text(row(lv, 0), R.id.tv_content)));
        row(lv, 0).findViewById(R.id.layout_img).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        // The job row's video attachment is opened with an ACTION_VIEW intent of type video/mp4
        // rather than a screen of the app.
        assertEquals(Intent.ACTION_VIEW + " video/mp4", play.getAction() + " " + play.getType());
    }

    @Test
    public void aRefusedTabKeepsTheListAndClosesTheLoadingDialog() {
        login("User");
        publish("life", life("kept"));
        ListView lv = manage();
        assertEquals("kept", text(row(lv, 0), R.id.tv_content));
        // After the token is logged out on the backend, the next tab load is refused. The loading
        // dialog must still close (Steps.loaded), and the life row already shown must stay.
        TestSupport.backendPost("user/logout?dev=Android&token=" + Constants.token, "");
        tap((Activity) lv.getContext(), R.id.ctv_job);
        Steps.loaded();
        assertEquals("kept", text(row(lv, 0), R.id.tv_content));
    }

    @Test
    public void praiseTwiceTogglesBackAndOnlyOwnDynamicsAreDeleted() {
        login("User");
        int other = publish("life", life("theirs"));
        // The first account's profile is kept so the test can pose as it later without logging in
        // again.
        ResponseMyInfo.MyInfo theirs = CacheData.myInfo;
        int me = login("User");
        int mine = publish("life", life("mine"));
        ListView lv = manage();
        CheckedTextView praise = row(lv, 0).findViewById(R.id.tv_praise);
        // The same button is clicked twice. The first click gives count 1 and checked, with my id
        // in the store's praise list for the dynamic. The second gives 0 and unchecked, with that
        // list empty.
        for (String count : new String[]{"1", "0"}) {
            praise.performClick();
            // Waits for the button to be enabled again as well as for the new count, so the check
            // does not read a state from before the reply.
            idleUntil(() -> praise.isEnabled() && praise.getText().toString().equals(count));
            assertEquals(count.equals("1"), praise.isChecked());
            assertTrue(has("'" + mine + "':[" + (count.equals("1") ? me : "") + "]"));
        }
        row(lv, 0).findViewById(R.id.img_deldete).performClick();
        toast("删除成功");
        // After the only row is deleted, just the extra item remains.
        idleUntil(() -> lv.getAdapter().getCount() == 1);
        assertFalse(has("'DynamicId':" + mine + ","));
        // another's dynamics, listed by their id, are refused and stay
        CacheData.myInfo = theirs;
        ListView theirList = manage();
        row(theirList, 0).findViewById(R.id.img_deldete).performClick();
        toast("权限不足");
        // The row plus the extra item are unchanged, and the store still holds the other account's
        // dynamic.
        assertEquals(2, theirList.getAdapter().getCount());
        assertTrue(has("'DynamicId':" + other + ","));
    }

    @Test
    public void detailShowsHeaderCommentsAndPraisersAndOpensTheAuthorAndApplying() {
        int company = login("Company");
        int job = publish("joinus", "{'type':'JoinUs','title':'招摄影师','position':" + (5 << 16 | 6) + ",'joblocation':440305}");
        int me = login("User");
        // A name is set so the author's page opened from the praisers can be checked against "小明".
        post("user/update", "{'Name':'小明'}");
        int d = publish("life", life("hello"));
        post("comment/add", "{'dynamicid':" + d + ",'content':'nice'}");
        ListView rows = manage();
        row(rows, 0).performClick();
        DynamicDetailActivity a = follow((Activity) rows.getContext(), DynamicDetailActivity.class).get();
        ListView lv = a.findViewById(R.id.listView);
        // Waits for two list rows, the dynamic itself and its one comment, with the praisers block
        // hidden because nobody has praised yet.
        idleUntil(() -> lv.getChildCount() == 2 && a.findViewById(R.id.layout_praiseParent).getVisibility() == View.GONE);
        assertEquals("hello nice", text(lv.getChildAt(0), R.id.tv_content) + " " + text(lv.getChildAt(1), R.id.tv_content));
        CheckedTextView praise = a.findViewById(R.id.tv_praise);
        praise.performClick();
        ViewGroup praisers = a.findViewById(R.id.layout_praisePerson);
        // After the praise, the praisers layout holds two children. The second one is clicked
        // below and opens my personal page.
        idleUntil(() -> praisers.getChildCount() == 2);
        assertTrue(praise.isChecked() && praise.getText().toString().equals("1") && has("'" + d + "':[" + me + "]"));
        assertEquals("已有1人觉得很赞", text(a, R.id.tv_praisePerson));
        praisers.getChildAt(1).performClick();
        PersonalActivity p = follow(a, PersonalActivity.class).get();
        idleUntil(() -> "小明".equals(text(p, R.id.tv_name)));
        tap(a, R.id.img_head);
        // The header avatar starts a screen whose "id" extra is the author's id, here mine.
        assertEquals(me + "", shadowOf(a).getNextStartedActivity().getIntExtra("id", 0) + "");

        // a recruitment, from a list of dynamics, opens with its apply button
        Activity host = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(host);
        host.setContentView(list);
        ResponseMain found = new Gson().fromJson(post("dynamic/user_list", "{'id':" + company + "}").toString(), ResponseMain.class);
        list.setAdapter(new DynamicListAdapter(host, found.getData(), DynamicListAdapter.TYPE_HEAD_CANCLICK));
        row(list, 0).performClick();
        DynamicDetailActivity r = follow(host, DynamicDetailActivity.class).get();
        idleUntil(() -> "摄影师".equals(text(r, R.id.tv_position)));
        assertEquals("招摄影师 南山区", text(r, R.id.tv_title) + " " + text(r, R.id.tv_address));
        tap(r, R.id.layout_apply);
        Intent apply = follow(r, ChooseJobwantedActivity.class).getIntent();
        // The apply screen is started with the recruitment's id as dynamicId and the company's id
        // as companyId.
        assertEquals(job + " " + company, apply.getIntExtra("dynamicId", 0) + " " + apply.getIntExtra("companyId", 0));
    }

    @Test
    public void aCommentWrittenFromADynamicLandsOnThatDynamic() {
        int me = login("User");
        int d = publish("life", life("hello"));
        ListView rows = manage();
        row(rows, 0).findViewById(R.id.tv_comment).performClick();
        CommentActivity c = follow((Activity) rows.getContext(), CommentActivity.class).get();
        ((EditText) c.findViewById(R.id.edt_content)).setText("好看");
        tap(c, R.id.img_send);
        toast("评论成功");
        // The stored comment is addressed to me as the dynamic's author and carries the dynamic's
        // id and type.
        assertTrue(has("'ToUserId':" + me + ",'DynamicId':" + d + ",'DynamicType':'Life','Comment':'好看'"));
    }

    @Test
    public void aRefusedListOfMyJobWantedPostsLeavesTheScreenUsable() {
        login("User");
        // Once logged out, the job-wanted list is refused; applying must still show the "no
        // position chosen" toast rather than fail.
        post("user/logout", "{}");
        ChooseJobwantedActivity a = open(ChooseJobwantedActivity.class, new Intent());
        Steps.loaded();
        tap(a, R.id.tv_apply);
        toast("请选择职位");
    }

    @Test
    public void applyWithOneOfMyJobWantedPosts() {
        int company = login("Company");
        int job = publish("joinus", "{'type':'JoinUs','title':'招人'}");
        int me = login("User");
        int older = publish("jobhunting", "{'type':'JobHunting','title':'A'}");
        publish("jobhunting", "{'type':'JobHunting','title':'B'}");
        ChooseJobwantedActivity a = open(ChooseJobwantedActivity.class, new Intent().putExtra("dynamicId", job)
                .putExtra("companyId", company));
        ListView lv = a.findViewById(R.id.listview);
        // The newest post comes first, so "B" comes before the older "A".
        assertEquals("B A", text(row(lv, 0), R.id.tv_title) + " " + text(row(lv, 1), R.id.tv_title));
        tap(a, R.id.tv_apply);
        toast("请选择职位");
        // Clicking row 0 and then row 1 leaves only row 1 selected. Its item view gets the purple
        // stroke background, and row 0 has none.
        row(lv, 0).performClick();
        row(lv, 1).performClick();
        assertNull(row(lv, 0).findViewById(R.id.itemView).getBackground());
        assertEquals(R.drawable.shape_stroke_purple, shadowOf(row(lv, 1).findViewById(R.id.itemView).getBackground()).getCreatedFromResId());
        tap(a, R.id.tv_apply);
        toast("申请成功");
        assertTrue(a.isFinishing());
        // The application is stored with my older post as DynamicId1, the recruitment as
        // DynamicId2 and Type 2.
        assertTrue(has("'UserId':" + me + ",'CompanyId':" + company + ",'DynamicId1':" + older + ",'DynamicId2':" + job + ",'Type':2"));

        // a sign-up: under 我的报名, not under 公司邀请
        InvitationActivity invitations = open(InvitationActivity.class, new Intent());
        ListView list = invitations.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter() != null);
        // The default tab shows no rows; the sign-up made by the user appears only under the
        // ctv_invited tab.
        assertEquals(0, HomeActivityTest.rows(list));
        tap(invitations, R.id.ctv_invited);
        assertEquals("招人", text(row(list, 0), R.id.tv_title));
        assertEquals(1, HomeActivityTest.rows(list));
    }

    @Test
    public void aReusedRowShowsItsOwnDynamicAndARefusedPraiseLeavesTheButtonUsable() {
        int me = login("User");
        int blank = publish("life", life("")), two = publish("life", life("two"));
        Activity host = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(host);
        java.util.List<ResponseMain.DynamicMain> items = new Gson().fromJson(post("dynamic/user_list", "{'id':" + me + "}")
                .toString(), ResponseMain.class).getData();
        DynamicListAdapter adapter = new DynamicListAdapter(host, items, DynamicListAdapter.TYPE_NONE);
        // The order of user_list is not assumed: b is the index of the blank dynamic and 1 - b
        // that of "two".
        int b = items.get(0).getDynamicId() == blank ? 0 : 1;
        View v = adapter.getView(1 - b, null, list);
        idleUntil(() -> "two".equals(text(v, R.id.tv_content)));
        adapter.getView(b, v, list); // the blank one is fetched while the row is reused for "two"
        adapter.getView(1 - b, v, list);
        // Once the blank dynamic's fetch has reached CacheData.dynamicLife, the late result must
        // not have rebound the reused row. Its content stays visible, and a click opens "two".
        idleUntil(() -> CacheData.dynamicLife.stream().anyMatch(d -> d.getDynamicId() == blank));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_content).getVisibility());
        v.performClick();
        assertEquals(two, shadowOf(host).getNextStartedActivity().getIntExtra("id", 0));
        // Binding the same view to the blank dynamic hides the content, and binding it back to
        // "two" shows it again, so each bind sets the visibility both ways.
        adapter.getView(b, v, list);
        assertEquals(View.GONE, v.findViewById(R.id.tv_content).getVisibility());
        adapter.getView(1 - b, v, list);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_content).getVisibility());
        // praising a dynamic deleted meanwhile is refused
        post("dynamic/del", "{'id':" + two + "}");
        CheckedTextView praise = v.findViewById(R.id.tv_praise);
        praise.performClick();
        toast(host.getString(R.string.error_code));
        assertTrue(praise.isEnabled());
    }
}
