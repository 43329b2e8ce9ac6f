/*
 * Robolectric tests drive the finder area of the app: the home carousel and buttons, the dynamics
 * feed, posting dynamics and activities, activity pages, sign-ups and the account's activity
 * lists. They run against an in-process back end started by TestServer, with FinderTables used
 * both to seed rows and to read back what the app stored. A typical test signs in a mobile number
 * of its own, clicks a view, takes the Intent that click started and builds the next activity from
 * it. Asynchronous answers are awaited with TestSupport.idleUntil or idleFor before each
 * assertion. The helpers at the end build these click chains, seed back-end data and read texts
 * out of views.
 */
package com.dalvivex.www.friendly;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.activity.AccMainActivity;
import com.dalvivex.www.friendly.activity.FinderActivity;
import com.dalvivex.www.friendly.activity.FinderSecActivity;
import com.dalvivex.www.friendly.activity.AllSecActivity;
import com.dalvivex.www.friendly.activity.LoginActivity;
import com.dalvivex.www.friendly.activity.PhoneBookSecActivity;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.bean.MyPostActInfoDataInfo;
import com.dalvivex.www.friendly.activity.SubmitOrderActivity;
import com.dalvivex.www.friendly.fragment.DialogAddressFragment;
import com.dalvivex.www.friendly.fragment.FinderChangeFragment;
import com.dalvivex.www.friendly.fragment.SearchActFragment;
import com.dalvivex.www.friendly.fragment.SearchClubFragment;
import com.dalvivex.www.friendly.fragment.SearchFriendFragment;
import com.dalvivex.www.friendly.fragment.SearchSupplyFragment;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.MyDialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import server.FinderTables;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinderJobsTest {
    static {
        // Runs once when the class is loaded, before any test, so the app's requests always have a
        // back end to answer them.
        TestServer.start();
    }

    /** The finder home's carousel shows the find_home ads; each button opens its screen. */
    @Test
    public void finderHomeCarouselAndButtons() {
        // Ad dates are in seconds; the window from an hour before to an hour after now makes the
        // ad current whenever the test runs.
        long now = System.currentTimeMillis() / 1000;
        JSONObject ad = row("uid", "0", "is_community", "0", "ad_place", "find_home", "status", "1", "payStatus", "1",
                "pic", "upload/none.png", "link", "www.example.com/f1", "title", "F1 ad");
        ad.put("startDate", now - 3600);
        ad.put("endDate", now + 3600);
        FinderTables.insert("ads", ad);
        MainActivity main = finderTab("15200000101");
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager_mainFinderFrag);
        // The carousel fills asynchronously; exactly one page is expected because only this one
        // find_home ad was inserted.
        assertTrue(TestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1));
        pager.getChildAt(0).performClick();
        assertEquals("http://www.example.com/f1", shadowOf(main).getNextStartedActivity().getStringExtra("adsUrlDesAct"));

        // Each row holds a button id, the title FinderActivity must show for it, and the single
        // fragment class it must host.
        Object[][] buttons = {
                {R.id.get_friend_finderFrag, "搜索人脉", SearchFriendFragment.class},
                {R.id.change_finderFrag, "动态", FinderChangeFragment.class},
                {R.id.expert_finderFrag, "社团", SearchClubFragment.class},
                {R.id.post_finderFrag, "供求", SearchSupplyFragment.class},
                {R.id.participate_finderFrag, "活动", SearchActFragment.class}};
        for (Object[] b : buttons) {
            // Only create and start are run, which is enough for the title and the fragment
            // transaction to be in place.
            FinderActivity finder = Robolectric.buildActivity(FinderActivity.class, click(main, (Integer) b[0])).create().start().get();
            assertEquals(b[1], ((TextView) finder.findViewById(R.id.title_finderAct)).getText().toString());
            List<Fragment> shown = finder.getSupportFragmentManager().getFragments();
            assertTrue(b[1] + ": " + shown, shown.size() == 1 && ((Class<?>) b[2]).isInstance(shown.get(0)));
        }
        Intent more = click(main, R.id.recommend_finderFrag);
        AccMainActivity acc = Robolectric.buildActivity(AccMainActivity.class, more).create().start().get();
        assertEquals("发现更多", ((TextView) acc.findViewById(R.id.title_accMainAct)).getText().toString());
        Intent ads = click(main, R.id.postAds_finderFrag);
        FinderSecActivity post = Robolectric.buildActivity(FinderSecActivity.class, ads).create().start().get();
        assertEquals("发布广告", ((TextView) post.findViewById(R.id.title_finderSecAct)).getText().toString());
        // The post-ads screen is told which ad place to post to through this extra, which is 3 for
        // the finder home.
        assertEquals(3, ads.getIntExtra("postAdsPlace", -1));
    }

    /** Logged out, a finder button opens the login screen. */
    @Test
    public void loggedOutButtonsOpenLogin() {
        // No TestSupport.signIn call here, so the app has no signed-in user when the finder tab is
        // shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.finder_mainAct);
        Intent intent = click(main, R.id.participate_finderFrag);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** The feed shows my and my friends' posts; search, like, comment (and delete the comment) and delete my own post. */
    @Test
    public void dynamicsFeedSearchLikeCommentDelete() {
        String me = "15200000201";
        MainActivity main = finderTab(me);
        // TestServer.user returns the created user, whose uid is what the dynamics and friendships
        // tables key on.
        String friend = TestServer.user("15200000202", "secret").uid;
        TestServer.user("15200000203", "secret");
        // Only me-to-friend is linked; user 203 has no friendship row, which is why "gamma
        // stranger" must stay out of the feed.
        FinderTables.insert("friendships", row("uid", FinderTables.uid(me), "fid", friend));
        String mine = post(FinderTables.uid(me), "alpha mine");
        String his = post(friend, "beta his");
        post(friend, "zeta his");
        post(FinderTables.uid("15200000203"), "gamma stranger");

        FinderActivity finder = Robolectric.buildActivity(FinderActivity.class, click(main, R.id.change_finderFrag)).setup().get();
        RecyclerView list = (RecyclerView) finder.findViewById(R.id.list_finderChangeFrag);
        // contents binds every adapter position, so posts below the visible rows are checked as
        // well.
        assertTrue(TestSupport.idleUntil(() -> contents(list).contains("alpha mine")));
        assertTrue(contents(list).containsAll(Arrays.asList("beta his", "zeta his")));
        assertFalse(contents(list).contains("gamma stranger"));

        search(finder, "beta");
        // The search narrows the list to matching posts, so "zeta his" must disappear while "beta
        // his" remains.
        assertTrue(TestSupport.idleUntil(() -> contents(list).contains("beta his") && !contents(list).contains("zeta his")));
        View row = list.getChildAt(0);
        // The post is the friend's, so its delete control must be hidden.
        assertEquals(View.GONE, row.findViewById(R.id.delete_postItem).getVisibility());

        row.findViewById(R.id.like_postItem).performClick();
        // The like count is read from the rebound first row, so the wait covers both the request
        // and the redraw.
        assertTrue(TestSupport.idleUntil(() -> "1".equals(text(list.getChildAt(0), R.id.like_postItem))));
        assertEquals(1, FinderTables.find("dynamics", his).getJSONArray("likes").size());

        list.getChildAt(0).findViewById(R.id.comments_postItem).performClick();
        // MyDialogUtils.commend is the input of the comment dialog the click above opened; its
        // parent holds the submit button.
        MyDialogUtils.commend.setText("nice");
        ((View) MyDialogUtils.commend.getParent()).findViewById(R.id.submit_dynamicFrag).performClick();
        assertTrue(TestSupport.idleUntil(() -> "1".equals(text(list.getChildAt(0), R.id.comments_postItem))));
        assertEquals("nice", FinderTables.where("comments", "did", his).get(0).getString("content"));
        assertTrue(texts(list).toString().contains("nice"));

        // Clearing the search reloads the full feed, and the wait for "alpha mine" confirms the
        // reload has landed.
        finder.findViewById(R.id.delMobile_findChangeFrag).performClick();
        assertTrue(TestSupport.idleUntil(() -> contents(list).contains("alpha mine")));
        // Reloaded, the comment has its id and can be deleted; each bound comment list has its own dialog.
        scrollTo(list, "beta his").findViewById(R.id.commend_dynamicItem).performLongClick();
        // The last still-showing dialog is taken, which is the long-press menu opened just above.
        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown = d;
        shown.findViewById(R.id.delete_longTalkDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> FinderTables.where("comments", "did", his).isEmpty() && !texts(list).toString().contains("nice")));
        // Scrolling first is needed because row only finds attached children, and my post may be
        // off screen.
        scrollTo(list, "alpha mine").findViewById(R.id.delete_postItem).performClick();
        // The back end delete and the list update are awaited separately, since the list refreshes
        // only after the answer.
        assertTrue(TestSupport.idleUntil(() -> FinderTables.find("dynamics", mine) == null));
        assertTrue(TestSupport.idleUntil(() -> !contents(list).contains("alpha mine")));
    }

    /** An empty comment is not sent; a second like of one post is refused. */
    @Test
    public void emptyCommentAndSecondLikeAreRefused() {
        // The post belongs to the signed-in user, so the feed shows it without any friendship row.
        String me = "15200000211";
        MainActivity main = finderTab(me);
        String his = post(FinderTables.uid(me), "delta");
        FinderActivity finder = Robolectric.buildActivity(FinderActivity.class, click(main, R.id.change_finderFrag)).setup().get();
        RecyclerView list = (RecyclerView) finder.findViewById(R.id.list_finderChangeFrag);
        assertTrue(TestSupport.idleUntil(() -> texts(list).contains("delta")));

        list.getChildAt(0).findViewById(R.id.comments_postItem).performClick();
        // Whitespace-only text counts as empty: the app shows the toast and sends nothing, so no
        // comment row appears.
        MyDialogUtils.commend.setText("   ");
        ((View) MyDialogUtils.commend.getParent()).findViewById(R.id.submit_dynamicFrag).performClick();
        TestSupport.idleFor(300);
        assertEquals("评论为空", ShadowToast.getTextOfLatestToast());
        assertTrue(FinderTables.where("comments", "did", his).isEmpty());

        // My uid is written straight into the stored likes, so the server sees an earlier like
        // that the loaded row does not show.
        FinderTables.find("dynamics", his).getJSONArray("likes").add(FinderTables.uid(me));
        list.getChildAt(0).findViewById(R.id.like_postItem).performClick();
        TestSupport.idleFor(500);
        // The count text staying "0" after the click shows the refused like was not added to the
        // row.
        assertEquals("0", text(list.getChildAt(0), R.id.like_postItem));
    }

    /** The feed comes in pages of 10; reaching the end of the list loads the next page. */
    @Test
    public void feedLoadsTheNextPageAtTheEnd() {
        String me = "15200000221";
        MainActivity main = finderTab(me);
        // Twelve posts are seeded so the feed needs two pages: 10 on the first and 2 on the
        // second.
        for (int i = 1; i <= 12; i++) post(FinderTables.uid(me), "post " + i);
        FinderActivity finder = Robolectric.buildActivity(FinderActivity.class, click(main, R.id.change_finderFrag)).setup().get();
        RecyclerView list = (RecyclerView) finder.findViewById(R.id.list_finderChangeFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 10));
        // "post 2" not appearing yet shows the first page holds only 10 of the 12.
        assertFalse(contents(list).contains("post 2"));
        // Position 9 is the last row of the first page; reaching it triggers the load of the next
        // page.
        list.scrollToPosition(9);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 12));
        // Idling again and rechecking 12 makes sure the end of the list does not load the same
        // page twice.
        TestSupport.idleFor(300);
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(contents(list).containsAll(Arrays.asList("post 1", "post 2", "post 12")));
    }

    /** From the feed, post a text with two pictures: they are uploaded, the post is saved and the feed shows it. */
    @Test
    public void postADynamicWithPictures() throws Exception {
        String me = "15200000301";
        MainActivity main = finderTab(me);
        // The controller is kept so the feed can later be paused and resumed to reload it.
        ActivityController<FinderActivity> feed = Robolectric.buildActivity(FinderActivity.class, click(main, R.id.change_finderFrag)).setup();
        FinderSecActivity sec = Robolectric.buildActivity(FinderSecActivity.class, click(feed.get(), R.id.postChange_finderAct)).setup().get();
        ((EditText) sec.findViewById(R.id.content_postDynamicFrag)).setText("two pictures");
        // Two real PNG files are handed to the picker result, so the upload path has actual bytes
        // to send.
        pickPictures(sec, (GridView) sec.findViewById(R.id.grid_finderPostChangeFrag), picture("a.png"), picture("b.png"));
        sec.findViewById(R.id.post_postDynamicFrag).performClick();
        assertTrue(TestSupport.idleUntil(() -> !FinderTables.where("dynamics", "uid", FinderTables.uid(me)).isEmpty()));
        JSONObject d = FinderTables.where("dynamics", "uid", FinderTables.uid(me)).get(0);
        assertEquals("two pictures", d.getString("content"));
        // The stored pic is two uploaded paths joined by a comma, each a digit name with an
        // extension.
        assertTrue(d.getString("pic"), d.getString("pic").matches("upload/\\d+\\.\\w+,upload/\\d+\\.\\w+"));
        assertTrue(TestSupport.idleUntil(sec::isFinishing));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the feed makes it reload, and the new post then appears at the top.
        feed.pause().resume();
        RecyclerView list = (RecyclerView) feed.get().findViewById(R.id.list_finderChangeFrag);
        assertTrue(TestSupport.idleUntil(() -> texts(list).contains("two pictures")));
        // The first row's picture grid must have one cell per uploaded picture, 2 here.
        assertEquals(2, ((GridView) list.getChildAt(0).findViewById(R.id.grid_postItem)).getAdapter().getCount());
    }

    /** With no text and no picture nothing is posted. */
    @Test
    public void emptyPostIsRefused() {
        String me = "15200000311";
        MainActivity main = finderTab(me);
        FinderActivity feed = Robolectric.buildActivity(FinderActivity.class, click(main, R.id.change_finderFrag)).setup().get();
        FinderSecActivity sec = Robolectric.buildActivity(FinderSecActivity.class, click(feed, R.id.postChange_finderAct)).setup().get();
        // Nothing was typed and no picture was picked, so the click must be refused locally.
        sec.findViewById(R.id.post_postDynamicFrag).performClick();
        TestSupport.idleFor(300);
        assertEquals("请选择图片或者输入文字", ShadowToast.getTextOfLatestToast());
        // The screen stays open on refusal, unlike after a successful post.
        assertFalse(sec.isFinishing());
        assertTrue(FinderTables.where("dynamics", "uid", FinderTables.uid(me)).isEmpty());
    }

    /** From the activities screen, post a free activity: poster, title, date, time, city, class, content. */
    @Test
    public void postAnActivity() throws Exception {
        String me = "15200000401";
        FinderSecActivity sec = postActivityScreen(finderTab(me));
        fillActivity(sec, "Spring forum");
        TextView post = (TextView) sec.findViewById(R.id.post_postActsFrag);
        // Without top placement chosen, the post button carries the free-post label.
        assertEquals("免费发布", post.getText().toString());
        post.performClick();
        assertTrue(TestSupport.idleUntil(() -> !FinderTables.where("activities", "uid", FinderTables.uid(me)).isEmpty()));
        JSONObject a = FinderTables.where("activities", "uid", FinderTables.uid(me)).get(0);
        assertEquals("Spring forum", a.getString("title"));
        // Province 44 and city 4401 are the codes behind the area picked in fillActivity, stored
        // next to the shown name.
        assertEquals("44", a.getString("area_province"));
        assertEquals("4401", a.getString("area_city"));
        assertEquals("广东省 - 广州市", a.getString("area_name"));
        // Audit "1" comes from the yes radio button in fillActivity, meaning sign-ups need review.
        assertEquals("1", a.getString("audit"));
        assertEquals("20", a.getString("people_num"));
        assertTrue(a.getString("pic").startsWith("upload/"));
        // A free post carries no senior (paid placement) object.
        assertFalse(a.containsKey("senior"));
        assertTrue(TestSupport.idleUntil(sec::isFinishing));
        Intent mine = shadowOf(sec).getNextStartedActivity();
        // After posting, the app finishes this screen and opens the account screen by action, with
        // fragment code 1544.
        assertEquals(".friendly.activity.AccMainActivity", mine.getAction());
        assertEquals(1544, mine.getIntExtra("currentFrag", -1));
    }

    /** Paid top placement: days and areas give the total, and the post goes on to the order screen, which stays unpaid. */
    @Test
    public void paidTopPlacementGoesToTheOrderScreen() throws Exception {
        String me = "15200000411";
        // Two other users placed in province 44, city 4401 make up the audience counted for the
        // paid placement.
        for (String m : new String[]{"15200000412", "15200000413"}) {
            JSONObject info = TestServer.user(m, "secret").info;
            info.put("area_province", "44");
            info.put("area_city", "4401");
        }
        FinderSecActivity sec = postActivityScreen(finderTab(me));
        fillActivity(sec, "Top forum");
        sec.findViewById(R.id.highPost_postActsFrag).performClick();
        GridView days = (GridView) sec.findViewById(R.id.days_postActsFrag);
        // The day options come back asynchronously; the test expects exactly 5 of them.
        assertTrue(TestSupport.idleUntil(() -> days.getAdapter().getCount() == 5));
        // Picks the second day option, which together with the two users gives the expected total.
        days.performItemClick(null, 1, days.getAdapter().getItemId(1));
        sec.findViewById(R.id.areaS_postActsFrag).performClick();
        pickArea(actsFragment(sec), "广东省", "广州市");
        TextView total = (TextView) sec.findViewById(R.id.total_actsFrag);
        // The total is recomputed by the app after the area pick; 0.60 is the amount for this day
        // choice and head count.
        assertTrue(TestSupport.idleUntil(() -> total.getText().toString().equals("合计：￥0.60")));
        // The head count shown is the number of users in the picked area, the two created above.
        assertEquals("总人数：2人", ((TextView) sec.findViewById(R.id.allP_postActFrag)).getText().toString());
        sec.findViewById(R.id.post_postActsFrag).performClick();

        assertTrue(TestSupport.idleUntil(sec::isFinishing));
        JSONObject a = FinderTables.where("activities", "uid", FinderTables.uid(me)).get(0);
        assertEquals("0.60", a.getJSONObject("senior").getString("amount"));
        // is_top stays "0" until payment succeeds; posting alone only records the amount in
        // senior.
        assertEquals("0", a.getString("is_top"));
        Intent order = shadowOf(sec).getNextStartedActivity();
        // The order screen is told which back-end method settles the purchase, which activity it
        // is for and how much.
        assertEquals("/buyActivity", order.getStringExtra("methodClass"));
        assertEquals(a.getString("id"), order.getStringExtra("aid"));
        assertEquals("0.60", order.getStringExtra("money"));

        SubmitOrderActivity pay = Robolectric.buildActivity(SubmitOrderActivity.class, order).setup().get();
        ((RadioButton) pay.findViewById(R.id.aliPay_payOrderFrag)).performClick();
        pay.findViewById(R.id.payBtn_payOrderFrag).performClick();
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Payment is expected to fail in the test environment, and the failure text appears in the
        // alert dialog.
        assertTrue(TestSupport.idleUntil(() -> "支付失败".equals(text(result, R.id.text_alertDialog))));
        // With the payment failed, the activity is still not placed on top.
        assertEquals("0", FinderTables.find("activities", a.getString("id")).getString("is_top"));
    }

    /** No audit choice shows the hint; no city is refused before anything is sent. */
    @Test
    public void auditChoiceAndCityAreRequired() {
        String me = "15200000421";
        FinderSecActivity sec = postActivityScreen(finderTab(me));
        // Clicking post with no audit choice shows a hint dialog instead of sending.
        sec.findViewById(R.id.post_postActsFrag).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissing it keeps the next getLatestDialog lookups from seeing this dialog.
        ShadowDialog.getLatestDialog().dismiss();
        ((RadioButton) sec.findViewById(R.id.yes_postActsFrag)).performClick();
        ((EditText) sec.findViewById(R.id.inputTheme_postActFrag)).setText("No city");
        sec.findViewById(R.id.post_postActsFrag).performClick();
        // The missing-city toast is read before idling, since it is shown right away on the click.
        assertEquals(sec.getString(R.string.address_empty), ShadowToast.getTextOfLatestToast());
        // Idling then confirms that no request slipped through and no row was stored.
        TestSupport.idleFor(300);
        assertTrue(FinderTables.where("activities", "uid", FinderTables.uid(me)).isEmpty());
    }

    /** An activity found in the finder: its page, sign up (it needs review), collect, each button's label readable on its fill; it is then among my joined activities. */
    @Test
    public void activityPageSignUpAndCollect() throws Exception {
        // Audit "1" with an empty people limit gives an activity needing review and without a head
        // count cap.
        String aid = newActivity("15200000502", "Tea party", "1", "");
        String me = "15200000501";
        // The company is put on the user before sign-in, so the profile the app loads already has
        // it.
        withCompany(me);
        MainActivity main = finderTab(me);
        // The sign-up checks the profile's completeness, which the /verifyEmpty answer keeps.
        assertTrue(TestSupport.idleUntil(() -> ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave", false)));
        AllSecActivity page = openFromSearch(main, aid);
        TextView title = (TextView) page.findViewById(R.id.theme_actDesFrag);
        assertTrue(TestSupport.idleUntil(() -> "Tea party".equals(title.getText().toString())));
        Button enlist = (Button) page.findViewById(R.id.enlists_actDesFrag);
        // "需审核" is shown because the activity's audit is "1".
        assertTrue(TestSupport.idleUntil(() -> "需审核".equals(text(page.getWindow().getDecorView(), R.id.remain_actDesFrag))));
        assertEquals(page.getString(R.string.enlist_act_now), enlist.getText().toString());
        assertReadable(enlist);

        enlist.performClick();
        // The sign-up asks for confirmation in a dialog; its OK button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_enlistDialog).performClick();
        // The button disables once the sign-up is accepted, and its label changes to the
        // already-signed-up text.
        assertTrue(TestSupport.idleUntil(() -> !enlist.isEnabled()));
        assertEquals(page.getString(R.string.also_enlist_act), enlist.getText().toString());
        assertReadable(enlist);
        JSONObject signup = FinderTables.where("signups", "aid", aid).get(0);
        assertEquals(FinderTables.uid(me), signup.getString("uid"));
        // A sign-up to an audited activity starts with audit "0", meaning not yet reviewed.
        assertEquals("0", signup.getString("audit"));

        Button collect = (Button) page.findViewById(R.id.collectBtn_actDesFrag);
        // The collect button takes its look with the /isCollection answer.
        assertTrue(TestSupport.idleUntil(() -> collect.getBackground().getCurrent() instanceof GradientDrawable));
        assertReadable(collect);
        collect.performClick();
        assertTrue(TestSupport.idleUntil(() -> "已收藏".equals(collect.getText().toString())));
        assertReadable(collect);
        // The collection row stores the activity id in cid for the signed-in user.
        assertEquals(aid, FinderTables.where("collections", "uid", FinderTables.uid(me)).get(0).getString("cid"));
    }

    /** Without a company the sign-up asks to complete it; a full activity and a second sign-up are refused. */
    @Test
    public void signUpRules() throws Exception {
        // A people limit of "1" makes this activity full after a single sign-up; audit "0" means
        // no review.
        String full = newActivity("15200000512", "Full house", "0", "1");
        String me = "15200000511";
        // This user has no company, so the sign-up is stopped by the app before any request.
        MainActivity main = finderTab(me);
        AllSecActivity page = openFromSearch(main, full);
        assertTrue(TestSupport.idleUntil(() -> "Full house".equals(text(page.getWindow().getDecorView(), R.id.theme_actDesFrag))));
        page.findViewById(R.id.enlists_actDesFrag).performClick();
        assertEquals(page.getString(R.string.complete_info), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_alertDialog));
        assertTrue(FinderTables.where("signups", "aid", full).isEmpty());

        withCompany("15200000513");
        // Sign-ups are made through the back end directly here; the first fills the only place.
        FinderTables.call("15200000513", "/activity_signUp", "id", full);
        try {
            // The same user signing up again must be rejected with the duplicate message.
            FinderTables.call("15200000513", "/activity_signUp", "id", full);
            fail("signed up twice");
        } catch (Exception e) {
            assertEquals("您已报名该活动", e.getMessage());
        }
        withCompany("15200000514");
        try {
            // Another user with a company is rejected because the one place is taken.
            FinderTables.call("15200000514", "/activity_signUp", "id", full);
            fail("signed up to a full activity");
        } catch (Exception e) {
            assertEquals("报名人数已满", e.getMessage());
        }
        // Only the first sign-up was stored despite the two refused attempts.
        assertEquals(1, FinderTables.where("signups", "aid", full).size());
    }

    /** My posted activities: the list with its sign-up counts; forward, edit and delete one. */
    @Test
    public void myActivityForwardEditDelete() throws Exception {
        String me = "15200000521";
        // Ensures the user exists before newActivity posts as them.
        TestServer.user(me, "secret");
        String aid = newActivity(me, "Old title", "1", "");
        // One sign-up by another user gives the counts 1 signed up, 0 reviewed, 0 rejected, since
        // audit "1" leaves it pending.
        withCompany("15200000522");
        FinderTables.call("15200000522", "/activity_signUp", "id", aid);
        MainActivity main = finderTab(me);
        // Opens the account's "my posted activities" list through the activity management entry.
        AccMainActivity acc = accountRow(main, R.id.post_mainAccFrag);
        assertEquals("我发布的活动", text(acc.getWindow().getDecorView(), R.id.title_accMainAct));
        ListView list = (ListView) acc.findViewById(R.id.listV_accCollActFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals("Old title", text(row, R.id.title_itemAct));
        assertEquals("已报名：1 已审核：0 未通过：0", text(row, R.id.fromAds_itemAct));

        // A long press on the row opens the menu with forward and delete.
        row.findViewById(R.id.info_accActsItem).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_longTalkDialog).performClick();
        Intent forward = shadowOf(acc).getNextStartedActivity();
        // Forwarding opens fragment code 263 with a ForwardInfo describing the activity.
        assertEquals(263, forward.getIntExtra("currentFrag", -1));
        ForwardInfo info = forward.getParcelableExtra("paramID");
        assertEquals(aid, info.getId());
        assertEquals("act", info.getType());
        JSONObject posted = FinderTables.find("activities", aid);
        // The forwarded time is the date and time joined by a space, here "2030-5-1 9:30".
        assertEquals(posted.getString("start_date") + " " + posted.getString("start_time"), info.getTime());

        // A plain click opens the details page in edit mode, flagged by editActDetails.
        row.findViewById(R.id.info_accActsItem).performClick();
        Intent details = shadowOf(acc).getNextStartedActivity();
        assertTrue(details.getBooleanExtra("editActDetails", false));
        AllSecActivity page = Robolectric.buildActivity(AllSecActivity.class, details).setup().get();
        assertTrue(TestSupport.idleUntil(() -> "Old title".equals(text(page.getWindow().getDecorView(), R.id.theme_actDesFrag))));
        page.findViewById(R.id.finish_allSecAct).performClick();
        // The finish button asks for confirmation before going on to the edit form.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_auditDialog).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        // The edit form uses the same fragment code 520 as posting a new activity.
        assertEquals(520, edit.getIntExtra("currentFrag", -1));
        FinderSecActivity sec = Robolectric.buildActivity(FinderSecActivity.class, edit).setup().get();
        EditText title = (EditText) sec.findViewById(R.id.inputTheme_postActFrag);
        assertEquals("Old title", title.getText().toString());
        title.setText("New title");
        sec.findViewById(R.id.post_postActsFrag).performClick();
        // The edit updates the same row rather than adding one, as the count of 1 below confirms.
        assertTrue(TestSupport.idleUntil(() -> "New title".equals(FinderTables.find("activities", aid).getString("title"))));
        assertTrue(TestSupport.idleUntil(sec::isFinishing));
        // Fields not touched keep their values, here the content newActivity set.
        assertEquals("All welcome", FinderTables.find("activities", aid).getString("content"));
        assertEquals(1, FinderTables.where("activities", "uid", FinderTables.uid(me)).size());

        // The row view from before is reused; after the edit it still represents the same
        // activity.
        row.findViewById(R.id.info_accActsItem).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_longTalkDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> FinderTables.find("activities", aid) == null));
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 0));
        // Deleting the activity also removes its sign-ups.
        assertTrue(FinderTables.where("signups", "aid", aid).isEmpty());
    }

    /** My joined activities: the list with my review state; it opens the page; deleting one drops my sign-up. */
    @Test
    public void myJoinedActivities() throws Exception {
        // Audit "0" means the sign-up is accepted without review, hence "已通过" below.
        String aid = newActivity("15200000602", "Boat trip", "0", "");
        String me = "15200000601";
        withCompany(me);
        FinderTables.call(me, "/activity_signUp", "id", aid);
        MainActivity main = finderTab(me);
        AccMainActivity acc = accountRow(main, R.id.takeIn_mainAccFrag);
        assertEquals("我参与的活动", text(acc.getWindow().getDecorView(), R.id.title_accMainAct));
        ListView list = (ListView) acc.findViewById(R.id.listV_accCollActFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 1));
        assertEquals("Boat trip", text(list.getChildAt(0), R.id.theme_actTakeInItem));
        assertEquals("已通过", text(list.getChildAt(0), R.id.audit_takeInItem));

        // Clicking the row opens the activity page, passing its id in actId.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(acc).getNextStartedActivity();
        assertEquals(aid, open.getStringExtra("actId"));
        AllSecActivity page = Robolectric.buildActivity(AllSecActivity.class, open).setup().get();
        Button enlist = (Button) page.findViewById(R.id.enlists_actDesFrag);
        // On the page, a user already signed up sees the enlist button disabled and the passed
        // state.
        assertTrue(TestSupport.idleUntil(() -> !enlist.isEnabled() && "已通过".equals(text(page.getWindow().getDecorView(), R.id.remain_actDesFrag))));

        // Deleting from this list removes only my sign-up row, after which the list empties.
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_longTalkDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> FinderTables.where("signups", "aid", aid).isEmpty()));
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 0));
    }

    /** My sign-up page for an activity: its summary and my state; signing up there opens my joined activities. */
    @Test
    public void mySignUpPage() throws Exception {
        // Needs review with a limit of 30, which the summary line shows as the cap.
        String aid = newActivity("15200000612", "Night run", "1", "30");
        String me = "15200000611";
        // Used only for signing in; the MainActivity itself is not needed here.
        finderTab(me);
        // The screen is chosen by action, and the fragment inside by currentFrag, here set to the
        // enlist button's resource id.
        Intent intent = new Intent(".friendly.activity.PhoneBookSecActivity").putExtra("currentFrag", R.id.enlists_actDesFrag).putExtra("actId", aid);
        PhoneBookSecActivity sec = Robolectric.buildActivity(PhoneBookSecActivity.class, intent).setup().get();
        View root = sec.getWindow().getDecorView();
        assertTrue(TestSupport.idleUntil(() -> "Night run".equals(text(root, R.id.title_mineEnlistsFrag))
                && "需审核".equals(text(root, R.id.state_mineEnlistsFrag))));
        // The separator between the two parts is a full-width space.
        assertEquals("已报名：0人　限：30人", text(root, R.id.people_mineEnlistsFrag));
        sec.findViewById(R.id.enlists_mineEnlistsFrag).performClick();
        assertTrue(TestSupport.idleUntil(() -> !FinderTables.where("signups", "aid", aid).isEmpty()));
        Intent[] joined = new Intent[1];
        // The array lets the lambda store the intent it finds; the wait repeats until the app
        // starts the next screen.
        assertTrue(TestSupport.idleUntil(() -> (joined[0] = shadowOf(sec).getNextStartedActivity()) != null));
        // After signing up, the app goes on to my joined activities, fragment code 771.
        assertEquals(771, joined[0].getIntExtra("currentFrag", -1));
    }

    // ---- helpers

    private static MainActivity finderTab(String mobile) {
        // The activity is set up first, and the user is signed in afterwards, before the finder
        // tab is selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn(mobile, "secret");
        tab(main, R.id.finder_mainAct);
        return main;
    }

    /**
     * Selects a bottom tab by clicking its radio button, then idles so the tab's fragment can
     * load.
     */
    private static void tab(MainActivity main, int id) {
        ((RadioButton) main.findViewById(id)).performClick();
        TestSupport.idleFor(300);
    }

    /** Clicks a view of the activity and returns the activity it starts. */
    private static Intent click(Activity activity, int id) {
        // The short idle lets a click that starts the activity from a posted runnable be captured
        // too.
        activity.findViewById(id).performClick();
        TestSupport.idleFor(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails with the clicked view's resource name when no activity was started.
        assertNotNull("nothing started by " + activity.getResources().getResourceEntryName(id), intent);
        return intent;
    }

    /** An activity posted by this user through the back end (audit "1" = sign-ups need review); returns its id. */
    private static String newActivity(String mobile, String title, String audit, String people) throws Exception {
        // Creates the user first, so the back-end call is made as an existing account.
        TestServer.user(mobile, "secret");
        // The back end answers /activity with the new id; area, address, date, time, class and
        // content are fixed for every test.
        return (String) FinderTables.call(mobile, "/activity", "title", title, "area_province", "44", "area_city", "4401",
                "address", "1 Main Road", "start_date", "2030-5-1", "start_time", "9:30", "class_id", "2",
                "people_num", people, "audit", audit, "content", "All welcome", "pic", "upload/none.png");
    }

    /** Gives the user a company, so the app lets him sign up. */
    private static void withCompany(String mobile) {
        // A single-entry company array is enough for the app's completeness check.
        JSONArray companies = new JSONArray();
        companies.add(row("name", "Acme", "jobName", "Engineer"));
        TestServer.user(mobile, "secret").info.put("company", companies);
    }

    /** Finder home → activities → the activity in the list → its page. */
    private static AllSecActivity openFromSearch(MainActivity main, String aid) {
        // Only created and started, so the list loads its activities while the wait below runs.
        FinderActivity acts = Robolectric.buildActivity(FinderActivity.class, click(main, R.id.participate_finderFrag)).create().start().get();
        ListView list = (ListView) acts.findViewById(R.id.listV_msgSearchFriendFrag);
        // The array lets the lambda record the position; if several items match, the last one is
        // used.
        int[] at = {-1};
        assertTrue(TestSupport.idleUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MyPostActInfoDataInfo && aid.equals(((MyPostActInfoDataInfo) item).getId())) at[0] = i;
            }
            return at[0] >= 0;
        }));
        list.performItemClick(null, at[0], list.getAdapter().getItemId(at[0]));
        Intent intent = shadowOf(acts).getNextStartedActivity();
        // Clicking an activity from the list opens its page under fragment code 770.
        assertEquals(770, intent.getIntExtra("currentFrag", -1));
        return Robolectric.buildActivity(AllSecActivity.class, intent).setup().get();
    }

    /** Account tab → activity management → a row of it. */
    private static AccMainActivity accountRow(MainActivity main, int id) {
        // The account tab shows the management entry; clicking it reveals the rows whose id is
        // then clicked.
        tab(main, R.id.account_mainAct);
        main.findViewById(R.id.actsMag_mainAccFrag).performClick();
        return Robolectric.buildActivity(AccMainActivity.class, click(main, id)).setup().get();
    }

    /** Finder home → activities → "+": the screen that posts an activity. */
    private static FinderSecActivity postActivityScreen(MainActivity main) {
        FinderActivity acts = Robolectric.buildActivity(FinderActivity.class, click(main, R.id.participate_finderFrag)).create().start().get();
        // The "+" button on the activities screen opens the post form, fragment code 520.
        Intent intent = click(acts, R.id.add_finderMainAct);
        assertEquals(520, intent.getIntExtra("currentFrag", -1));
        return Robolectric.buildActivity(FinderSecActivity.class, intent).setup().get();
    }

    /**
     * The post form fragment hosts the area dialog as a child fragment, so pickArea looks there.
     */
    private static Fragment actsFragment(FinderSecActivity sec) {
        return sec.getSupportFragmentManager().findFragmentById(R.id.frame_finderSecAct);
    }

    /** Fills the activity form as a user would, up to the post button. */
    private static void fillActivity(FinderSecActivity sec, String title) throws Exception {
        // Granting both permissions lets the poster button start the picker instead of asking for
        // them.
        shadowOf(sec.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        sec.findViewById(R.id.default_postActsFrag).performClick();
        // The poster picker is answered directly with one generated PNG path under select_result.
        ShadowActivity.IntentForResult picker = shadowOf(sec).getNextStartedActivityForResult();
        shadowOf(sec).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture("poster.png")))));
        ((EditText) sec.findViewById(R.id.inputTheme_postActFrag)).setText(title);
        ((EditText) sec.findViewById(R.id.peopleNum_postActFrag)).setText("20");
        sec.findViewById(R.id.time_postActsFrag).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(((TextView) sec.findViewById(R.id.time_postActsFrag)).getText().toString().matches("\\d+:\\d\\d"));
        // The city button shows the area dialog that pickArea drives.
        sec.findViewById(R.id.city_postActsFrag).performClick();
        pickArea(actsFragment(sec), "广东省", "广州市");
        assertEquals("广东省 - 广州市", ((TextView) sec.findViewById(R.id.city_postActsFrag)).getText().toString());
        ((EditText) sec.findViewById(R.id.address_postActsFrag)).setText("1 Main Road");
        // Idles so pending work from the address step settles before the class dialog opens.
        TestSupport.idleFor(300);
        sec.findViewById(R.id.actClass_postActFrag).performClick();
        ListView classes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listV_listOnlyItem);
        // Picks the second activity class from the list dialog.
        classes.performItemClick(null, 1, classes.getAdapter().getItemId(1));
        ((RadioButton) sec.findViewById(R.id.yes_postActsFrag)).performClick();
        ((EditText) sec.findViewById(R.id.content_postActsFrag)).setText("All welcome");
    }

    /** Picks a province and its city in the area dialog the fragment shows, and saves. */
    private static void pickArea(Fragment host, String province, String city) {
        // The dialog fragment is added asynchronously, so the idle comes before the lookup by tag.
        TestSupport.idleFor(100);
        DialogAddressFragment dialog = (DialogAddressFragment) host.getChildFragmentManager().findFragmentByTag("DialogAddressFragment");
        RecyclerView areas = (RecyclerView) dialog.getView().findViewById(R.id.recycler_adsDialogFrag);
        // The city is waited for separately because its rows appear only after the province is
        // clicked.
        for (String name : new String[]{province, city}) {
            assertTrue(name, TestSupport.idleUntil(() -> row(areas, name) != null));
            row(areas, name).performClick();
        }
        dialog.getView().findViewById(R.id.save_adsDialogFrag).performClick();
        TestSupport.idleFor(100);
    }

    /**
     * Searches attached children only, so rows scrolled off screen are not found; returns null
     * when none shows the text.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The texts of every row of the list, each bound by its adapter (rows off screen too). */
    @SuppressWarnings("unchecked")
    private static List<String> contents(RecyclerView list) {
        // Each position gets a fresh holder, bound but never attached, so every item is read
        // whatever is visible.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }

    /** Scrolls the list to the row showing this text and returns the row. */
    private static View scrollTo(RecyclerView list, String text) {
        // Moves one position at a time and checks the attached rows after each scroll; throws if
        // no row ever shows the text.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            TestSupport.idleFor(50);
            if (row(list, text) != null) return row(list, text);
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the grid's "add" cell and answers the picture picker with these files. */
    private static void pickPictures(Activity activity, GridView grid, String... paths) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grid's last cell is the "add" cell, which opens the picker.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, add, grid.getAdapter().getItemId(add));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker must be the multi-image selector, whose result carries the chosen paths under
        // select_result.
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
        TestSupport.idleFor(100);
    }

    /** A small PNG file on the device, as the picker would find it. */
    private static String picture(String name) throws Exception {
        // Written to the app's cache directory; a second call with the same name overwrites the
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 40 by 30 solid blue bitmap is enough for a real PNG to be uploaded.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Types a keyword into the feed's search field and taps search. */
    private static void search(FinderActivity finder, String keyword) {
        EditText input = (EditText) finder.findViewById(R.id.input_dynamicFrag);
        // Focus is set both on the view and on the shadow, so the screen has a current focus when
        // the search runs.
        input.requestFocus();
        shadowOf(finder).setCurrentFocus(input);
        input.setText(keyword);
        finder.findViewById(R.id.limit_finderChangeFrag).performClick();
    }

    /**
     * Builds an ordered JSON object from key-value pairs; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static JSONObject row(String... kv) {
        JSONObject row = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
        return row;
    }

    /** A post of this user in the back end; returns its id. */
    private static String post(String uid, String content) {
        // A text post of type "0" with no pictures, stamped in seconds like the app's own times.
        JSONObject d = row("uid", uid, "type", "0", "content", content, "pic", "",
                "addtime", String.valueOf(System.currentTimeMillis() / 1000));
        // An empty likes array is needed, since the like tests read and add to it.
        d.put("likes", new JSONArray());
        return FinderTables.insert("dynamics", d).getString("id");
    }

    /** The label stands apart from the button's fill in the state shown: a contrast of at least 3 to 1. */
    private static void assertReadable(Button button) {
        // The fill is the colour the background's current drawable shows for the button's present
        // drawable state.
        int fill = ((GradientDrawable) button.getBackground().getCurrent()).getColor().getColorForState(button.getDrawableState(), 0);
        // The contrast ratio is (lighter + 0.05) / (darker + 0.05); white on black gives 1.05 /
        // 0.05 = 21.
        double a = luminance(fill) + 0.05, b = luminance(button.getCurrentTextColor()) + 0.05;
        assertTrue(button.getText() + " on " + Integer.toHexString(fill), Math.max(a, b) / Math.min(a, b) >= 3);
    }

    /** The relative luminance of a colour, as contrast ratios are measured. */
    private static double luminance(int color) {
        // Channel weights for red, green and blue in the relative luminance sum.
        double[] weight = {0.2126, 0.7152, 0.0722};
        int[] channel = {Color.red(color), Color.green(color), Color.blue(color)};
        double l = 0;
        for (int i = 0; i < 3; i++) {
            // Each 0..255 channel is scaled to 0..1 and linearised; pure blue gives c = 1, so l =
            // 0.0722.
            double c = channel[i] / 255.0;
            l += weight[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    private static List<String> texts(View view) {
        // Delegates to TestSupport, which collects the texts under the view.
        return TestSupport.texts(view);
    }

    /**
     * The id must point to a TextView inside the given view, or the cast fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
