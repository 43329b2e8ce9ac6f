/*
 * Drives the app's club management screens end to end under Robolectric: each test seeds server
 * rows through ClubAffairsRows and ClubRecords, signs in, clicks through the screens, and then
 * checks both the views and the stored rows. The helpers share the screens stack of
 * ActivityControllers. start pushes the signed-in MainActivity; open builds the activity that the
 * top screen last started, stops the screen below and pushes the new one; back destroys the top
 * and resumes the one under it. So open must follow a click that starts a screen, and openClub and
 * manage must run from the screen they expect on top. Server answers and fragment views arrive
 * asynchronously, so every check waits through TestSupport.idleUntil.
 */
package com.dalvivex.www.friendly;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.activity.AccSecActivity;
import com.dalvivex.www.friendly.activity.AllSecActivity;
import com.dalvivex.www.friendly.activity.ClubMainActivity;
import com.dalvivex.www.friendly.activity.FinderSecActivity;
import com.dalvivex.www.friendly.activity.PhoneBookClubActivity;
import com.dalvivex.www.friendly.activity.PhoneBookClubSecActivity;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;

import server.ClubAffairsRows;
import server.ClubRecords;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.ClubAffairsRows.add;
import static server.ClubAffairsRows.club;
import static server.ClubAffairsRows.member;
import static server.ClubAffairsRows.rows;
import static server.ClubRecords.person;

/** The club affairs jobs: certify a member, notices, the activities tab, the club's ads, the party branch, the address book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class ClubAffairsJobsTest {
    static {
        // Runs once, when the class loads, so the server is up before the first test's
        // MainActivity makes any request.
        TestServer.start();
    }

    /** The screens the user has opened, the shown one first (the one under it is stopped, as on a device). */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void takeTheClubsAwayAgain() {
        // Every test seeds a club named 远航商会, and openClub finds a club by its name, so the rows
        // from one test must not be left for the next one to see.
        ClubAffairsRows.dropAll();
    }

    /** Address book → manager → 成员管理 → a member's "推荐" → tick, write the letter, 发布. */
    @Test
    public void certifyAMemberWithALetter() {
        // person returns the user's id, and the mobile number is what start later signs in with.
        String me = person("13920000701", "张三");
        String li = person("13920000702", "李四");
        String club = club(me, "远航商会");
        // liRow is the id of 李四's membership row, which the test reads back after the letter is
        // sent.
        String liRow = member(club, li);
        start("13920000701");
        openClub("远航商会");
        // Row 1 of the management menu is the member list; its rows carry the 推荐 button.
        ClubMainActivity members = manage(1);

        // The member list fills from a server answer, so the row is waited for before it is
        // clicked.
        assertTrue(TestSupport.idleUntil(() -> rowWith(members.findViewById(R.id.listV_clubMemberFrag), "李四") != null));
        // This click only starts AllSecActivity; open then builds it from the started intent.
        rowWith(members.findViewById(R.id.listV_clubMemberFrag), "李四").findViewById(R.id.recommend_clubMemItem).performClick();
        AllSecActivity audit = open(AllSecActivity.class);
        assertEquals("李四", text(audit, R.id.name_clubAuditFrag));
        ((CheckBox) audit.findViewById(R.id.realId_clubAuditFrag)).performClick();
        ((EditText) audit.findViewById(R.id.letter_clubAuditFrag)).setText("诚信经营，值得信赖");
        // The finish button in the screen's bar submits the tick and the letter together.
        audit.findViewById(R.id.finish_allSecAct).performClick();

        // Success shows as an alert dialog, not a toast; dialogText reads it only while the dialog
        // is showing.
        assertTrue(TestSupport.idleUntil(() -> "推荐信发布成功".equals(dialogText())));
        JSONObject m = ClubAffairsRows.row("clubMembers", liRow);
        // real_identity is "1" because its box was ticked, and license_complete stays "0" because
        // its box was not.
        assertEquals("1", m.getString("real_identity"));
        assertEquals("0", m.getString("license_complete"));
        assertEquals("诚信经营，值得信赖", m.getString("letter"));
        // The letter is also stored as its own row for the recommended member, keyed by his uid
        // and by the club.
        JSONObject letter = rows("letters", "uid", li).get(0);
        assertEquals("2", letter.getString("type"));
        assertEquals(club, letter.getString("communityId"));
        assertEquals("诚信经营，值得信赖", letter.getString("content"));
        // The audit screen closes only once the dialog is confirmed, not when the answer arrives.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_auditDialog).performClick();
        assertTrue(audit.isFinishing());
    }

    /** 公告管理 → 发布 (title, text, picture); the club's notices tab shows it and opens it; 公告管理 deletes it. */
    @Test
    public void postReadAndDeleteANotice() throws Exception {
        // The user owns the club, so he sees the manager button that manage needs.
        String me = person("13920000801", "张三");
        String club = club(me, "远航商会");
        start("13920000801");
        openClub("远航商会");
        // Row 3 of the management menu is notice management.
        ClubMainActivity manager = manage(3);

        // The finish button here opens the post form inside the same ClubMainActivity, so no new
        // screen is pushed and the next line waits for the form's view.
        manager.findViewById(R.id.finish_clubMainAct).performClick();
        view(manager, R.id.title_clubPostNoticeFrag);
        ((EditText) manager.findViewById(R.id.title_clubPostNoticeFrag)).setText("年会通知");
        ((EditText) manager.findViewById(R.id.content_clubPostNoticeFrag)).setText("本周六晚七点，老地方。");
        // The picture button starts the picker for a result; pickPicture answers it.
        manager.findViewById(R.id.partyImg_partyManFrag).performClick();
        pickPicture(manager);
        manager.findViewById(R.id.post_postNoticeFrag).performClick();
        // Waits for exactly one row, which also shows that one tap posted the notice only once.
        assertTrue(TestSupport.idleUntil(() -> rows("notices", "communityId", club).size() == 1));
        JSONObject notice = rows("notices", "communityId", club).get(0);
        // Type "0" means no title was picked; the titled case in
        // noticesNeedTheirFieldsAndReachTheTitlesTheyAreFor gives "1".
        assertEquals("0", notice.getString("type"));
        assertTrue(notice.getString("pic").startsWith("upload/"));
        // The management list reloads after posting and shows the new notice.
        assertTrue(TestSupport.idleUntil(() -> rowWith(manager.findViewById(R.id.listV_clubActMagFrag), "年会通知") != null));

        // The first back leaves notice management for the menu; the second leaves the menu for the
        // club's page.
        back();
        PhoneBookClubActivity page = (PhoneBookClubActivity) back();
        ((RadioButton) page.findViewById(R.id.note_clubAct)).performClick();
        // The notices tab loads its rows from the server after the radio button is clicked.
        assertTrue(TestSupport.idleUntil(() -> rowWith(page.findViewById(R.id.listV_clubActFrag), "年会通知") != null));
        // clickRow goes through the ListView's item click, which is where the list starts the
        // detail screen.
        clickRow(page.findViewById(R.id.listV_clubActFrag), "年会通知");
        PhoneBookClubSecActivity read = open(PhoneBookClubSecActivity.class);
        // The title and the body arrive with the detail answer, so the body is waited for before
        // the title is read.
        assertTrue(TestSupport.idleUntil(() -> "本周六晚七点，老地方。".equals(text(read, R.id.content_noticeDesFrag))));
        assertEquals("年会通知", text(read, R.id.title_noticeDesFrag));
        back();

        // manage runs again from the club's page, which back left on top.
        ClubMainActivity again = manage(3);
        assertTrue(TestSupport.idleUntil(() -> rowWith(again.findViewById(R.id.listV_clubActMagFrag), "年会通知") != null));
        // A long press on the row's layout, not an item click, opens the dialog that offers
        // deletion.
        rowWith(again.findViewById(R.id.listV_clubActMagFrag), "年会通知").findViewById(R.id.lay_noticeMagItem).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_longTalkDialog).performClick();
        // Both conditions are needed: the row must leave the server and the list must reload
        // without it.
        assertTrue(TestSupport.idleUntil(() -> rows("notices", "communityId", club).isEmpty()
                && rowWith(again.findViewById(R.id.listV_clubActMagFrag), "年会通知") == null));
    }

    /** The club's 社团活动 tab lists the activities forwarded into it; a row opens the activity; 活动管理 takes it out of the club. */
    @Test
    public void activitiesTabListsTheClubsActivities() {
        // One club gets an activity forwarded into it and another club gets one too, so the tab's
        // filtering by club is checked.
        String me = person("13920000901", "张三");
        String club = club(me, "远航商会");
        String aid = ClubAffairsRows.forwardedActivity(club, me, "秋季徒步");
        // The other club's activity must not show on this club's tab.
        ClubAffairsRows.forwardedActivity(club(me, "别的商会"), me, "别家的活动");
        start("13920000901");
        PhoneBookClubActivity page = openClub("远航商会");

        ((RadioButton) page.findViewById(R.id.act_clubAct)).performClick();
        // The activities tab and the notices tab share one layout, so the rows are found by their
        // text.
        assertTrue(TestSupport.idleUntil(() -> rowWith(page.findViewById(R.id.listV_clubActFrag), "秋季徒步") != null));
        ListView list = page.findViewById(R.id.listV_clubActFrag);
        // The publisher line is built from the forwarder's name, here 张三.
        assertTrue(TestSupport.texts(list).contains("发布人：张三"));
        assertNull(rowWith(list, "别家的活动"));
        clickRow(list, "秋季徒步");
        // next only reads the started intent and removes it, so nothing is built for it; this
        // keeps manage's later wait on the next started activity from seeing this intent.
        Intent opened = next(page);
        // The detail screen is told which fragment to show by its view id, together with the
        // activity's id and name.
        assertEquals(R.id.actsRelate_actsListItem, opened.getIntExtra("currentFrag", -1));
        assertEquals(aid, opened.getStringExtra("actId"));
        assertEquals("秋季徒步", opened.getStringExtra("name"));

        // Row 4 of the menu is activity management; it lists the same forwarded activities.
        ClubMainActivity manager = manage(4);
        assertTrue(TestSupport.idleUntil(() -> rowWith(manager.findViewById(R.id.listV_clubActMagFrag), "秋季徒步") != null));
        // The row's delete button asks first, and the confirm button in that dialog does the
        // deletion.
        rowWith(manager.findViewById(R.id.listV_clubActMagFrag), "秋季徒步").findViewById(R.id.delete_actMagItem).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_longTouchDialog).performClick();
        // Deletion only takes the activity out of the club: the clubForwards rows go, and the list
        // reloads without the row.
        assertTrue(TestSupport.idleUntil(() -> rows("clubForwards", "communityId", club).isEmpty()
                && rowWith(manager.findViewById(R.id.listV_clubActMagFrag), "秋季徒步") == null));
    }

    /** Signed up from the 社团活动 tab, only that activity reads signed up: its row shown again for another activity offers sign-up. */
    @Test
    public void activitiesTabSignUpMarksOnlyItsRow() {
        // Two activities in one club, so one row view can be reused from one activity for the
        // other.
        String me = person("13920003401", "张三");
        String club = club(me, "远航商会");
        ClubAffairsRows.forwardedActivity(club, me, "秋季徒步");
        ClubAffairsRows.forwardedActivity(club, me, "冬季年会");
        start("13920003401");
        PhoneBookClubActivity page = openClub("远航商会");

        ((RadioButton) page.findViewById(R.id.act_clubAct)).performClick();
        // visibleList picks the shown tab's list, because the hidden tab's fragment can hold a
        // list with the same id.
        assertTrue(TestSupport.idleUntil(() -> visibleList(page) != null && rowWith(visibleList(page), "冬季年会") != null));
        ListView list = visibleList(page);
        View row = rowWith(list, "秋季徒步");
        // The sign-up text view is kept, so the same view can be checked after the row is rebound.
        TextView enlist = row.findViewById(R.id.enlists_actsListItem);
        enlist.performClick();
        // The sign-up dialog's ok button sends the sign-up; the row's text then changes to 已报名.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_enlistDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> "已报名".equals(enlist.getText().toString())));

        // Calls the adapter with the signed-up row as its convertView for the other activity's
        // position, as a ListView does when it reuses a row while scrolling.
        list.getAdapter().getView(list.getPositionForView(rowWith(list, "冬季年会")), row, list);
        assertEquals("冬季年会", ((TextView) row.findViewById(R.id.theme_actsListItem)).getText().toString());
        // The rebound row must reset both its text and its enabled state, or the other activity
        // would read as signed up.
        assertEquals("立即报名", enlist.getText().toString());
        assertTrue(enlist.isEnabled());
    }

    /** 广告管理 lists the club's ads; "+" opens the club-ad form, whose new ad shows in the list on return; a long press deletes one. */
    @Test
    public void clubAdsListAndANewAd() throws Exception {
        // Ads are seeded as the club's own (is_community "1"), which is what the ads list shows.
        String me = person("13920001001", "张三");
        String club = club(me, "远航商会");
        // Ad dates are stored in seconds, so milliseconds are divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // The ad runs from now until one day later (86400 seconds), with status and payStatus set
        // to "1".
        add("ads", "uid", me, "communityId", club, "is_community", "1", "title", "旧广告", "link", "http://old.example", "pic", "",
                "startDate", String.valueOf(now), "endDate", String.valueOf(now + 86400), "status", "1", "payStatus", "1");
        start("13920001001");
        openClub("远航商会");
        ClubMainActivity ads = manage(5);
        // The list shows each ad by its link, so the row is found by the link text.
        assertTrue(TestSupport.idleUntil(() -> rowWith(ads.findViewById(R.id.listV_clubActMagFrag), "http://old.example") != null));
        assertTrue(TestSupport.texts(ads.findViewById(R.id.listV_clubActMagFrag)).contains("当前广告"));

        // The bar's down button starts the ad form; its extras are peeked at first so that open
        // can still take the intent.
        ads.findViewById(R.id.down_clubMainAct).performClick();
        // These extras select the form and the ad place for the club's ads; the numbers are
        // compared as they stand.
        assertEquals(1798, shadowOf(ads).peekNextStartedActivity().getIntExtra("currentFrag", -1));
        assertEquals(9, shadowOf(ads).peekNextStartedActivity().getIntExtra("postAdsPlace", -1));
        // open builds FinderSecActivity from the intent peeked at above.
        FinderSecActivity post = open(FinderSecActivity.class);
        ((EditText) post.findViewById(R.id.title_postAdsFrag)).setText("新会员招募");
        ((EditText) post.findViewById(R.id.link_postAdsFrag)).setText("http://join.example");
        // This option in the form is clicked before the picture is picked.
        post.findViewById(R.id.default_postAdsFrag).performClick();
        // The form's picture button has already started the picker for a result, so pickPicture
        // answers it here.
        pickPicture(post);
        // The end-date field opens a DatePickerDialog, which ShadowDialog.getLatestDialog returns.
        post.findViewById(R.id.end_postAdsFrag).performClick();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH counts from 0, as DatePicker does; for example, if today is day 25 of a
        // 30-day month, adding 7 moves the date to day 2 of the next month.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 7);
        dates.getDatePicker().updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the chosen date to the form.
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener run before the post button reads the fields.
        TestSupport.idleFor(300);
        post.findViewById(R.id.post_postAdsFrag).performClick();
        // The form finishes itself once the server accepts the ad.
        assertTrue(TestSupport.idleUntil(post::isFinishing));

        // Back to the ads list, which reloads on return and shows the new ad's link.
        back();
        assertTrue(TestSupport.idleUntil(() -> rowWith(ads.findViewById(R.id.listV_clubActMagFrag), "http://join.example") != null));
        // The old ad and the new one both belong to the club.
        assertEquals(2, rows("ads", "communityId", club).size());
        // A long press on the row offers deletion; the old ad is deleted, so the new one stays.
        rowWith(ads.findViewById(R.id.listV_clubActMagFrag), "http://old.example").findViewById(R.id.adsRelate_adsMagItem).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_longTalkDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> rows("ads", "communityId", club).size() == 1
                && rowWith(ads.findViewById(R.id.listV_clubActMagFrag), "http://old.example") == null));
    }

    /** The club-ad form loads no place prices, so no loading dialog is left over it. */
    @Test
    public void clubAdFormIsNotLeftUnderALoadingDialog() {
        // No ad rows are seeded; the form opens with nothing to load.
        club(person("13920001011", "张三"), "远航商会");
        start("13920001011");
        openClub("远航商会");
        // Menu row 5 is the ad list, and its down button starts the club-ad form.
        manage(5).findViewById(R.id.down_clubMainAct).performClick();
        open(FinderSecActivity.class);
        // Checks every dialog shown so far, not only the latest, and none may still be showing.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
    }

    /** The club's page shows its party branch, memorabilia and leaders; 党建管理 adds a leader. */
    @Test
    public void partyBranchPageAndANewLeader() throws Exception {
        String me = person("13920001101", "张三");
        String club = club(me, "远航商会");
        // add returns the new row's id, which links the memorabilia and the leader to the branch.
        String party = add("parties", "communityId", club, "title", "远航商会党支部", "content", "支部简介", "pic", "");
        add("memorabilia", "communityId", club, "party_id", party, "title", "支部成立大会", "content", "成立", "pic", "");
        add("partyLeaders", "communityId", club, "party_id", party, "name", "王书记", "duties", "书记", "pic", "", "content", "");
        start("13920001101");
        PhoneBookClubActivity page = openClub("远航商会");

        // view waits until the address book's RecyclerView exists, since it comes with a fragment
        // transaction.
        RecyclerView book = view(page, R.id.recycler_clubBookFrag);
        // The header row holds the branch button, and it is bound once the club's answer arrives.
        assertTrue(TestSupport.idleUntil(() -> book.findViewById(R.id.association_clubBookHeader) != null));
        book.findViewById(R.id.association_clubBookHeader).performClick();
        // The header button starts ClubMainActivity for the branch page.
        ClubMainActivity detail = open(ClubMainActivity.class);
        // The branch's title comes from its own answer, separate from the club's name below.
        assertTrue(TestSupport.idleUntil(() -> "远航商会党支部".equals(text(detail, R.id.title_clubPartyFrag))));
        // The club's name comes with its own answer (/communityInfo), beside the branch's.
        assertTrue(TestSupport.idleUntil(() -> "远航商会".equals(text(detail, R.id.name_clubPartyFrag))));
        // The memorabilia list is on the first tab.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(detail.findViewById(R.id.listV_clubPartyFrag)).contains("支部成立大会")));
        ((TabLayout) detail.findViewById(R.id.tab_clubMagFrag)).getTabAt(1).select();
        // The second tab lists the leaders.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(detail.findViewById(R.id.listVL_clubPartyFrag)).contains("王书记")));
        back();

        // Row 2 of the menu is party management.
        ClubMainActivity manager = manage(2);
        RecyclerView list = view(manager, R.id.listV_partyMagFrag);
        // The management list labels each leader with 姓名：.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(list).contains("姓名：王书记")));
        // With one leader seeded, adapter position 4 holds the add button that starts the leader
        // form.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.add_partyMagItem).performClick();
        PhoneBookClubSecActivity form = open(PhoneBookClubSecActivity.class);
        ((EditText) form.findViewById(R.id.name_partyLeaderFrag)).setText("李委员");
        ((EditText) form.findViewById(R.id.job_partyLeaderFrag)).setText("组织委员");
        form.findViewById(R.id.img_partyLeaderFrag).performClick();
        pickPicture(form);
        // The add button sends the name, duties and picture; the form finishes when the server has
        // stored the leader.
        form.findViewById(R.id.add_partyLeaderFrag).performClick();
        assertTrue(TestSupport.idleUntil(form::isFinishing));
        JSONObject leader = rows("partyLeaders", "party_id", party).get(0);
        assertEquals("李委员", leader.getString("name"));
        assertEquals("组织委员", leader.getString("duties"));
        // The uploaded picture is stored under an upload/ path.
        assertTrue(leader.getString("pic").startsWith("upload/"));
        back();
        // The management list reloads when it shows again.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(list).contains("姓名：李委员")));
    }

    /** The club's address book: header, my friends in it, all members with their count, a search, all the managers. */
    @Test
    public void addressBookShowsFriendsMembersAndSearches() {
        String me = person("13920001201", "张三");
        String li = person("13920001202", "李四");
        String wang = person("13920001203", "王五");
        String club = club(me, "远航商会");
        // 李四 is a plain member, and 王五 is a member with the bulletin authority.
        member(club, li);
        ClubRecords.member(club, wang, "bulletin");
        // Makes 李四 my friend, so he also shows in the friends part above the member list.
        ClubAffairsRows.friends(me, li);
        start("13920001201");
        PhoneBookClubActivity page = openClub("远航商会");

        RecyclerView book = view(page, R.id.recycler_clubBookFrag);
        // The header (/communityInfo), my friends (/communityFriend) and the members come with three answers.
        assertTrue(TestSupport.idleUntil(() -> {
            List<String> shown = TestSupport.texts(book);
            // The count counts me too: me, 李四 and 王五 give 商会名录(3).
            int title = shown.indexOf("商会名录(3)");
            // title > 0 means something comes before the member title; 李四 must show before it as a
            // friend, and all three after it as members.
            return title > 0 && "远航商会".equals(text(book, R.id.name_clubBookHeader)) && shown.subList(0, title).contains("李四")
                    && shown.subList(title, shown.size()).containsAll(Arrays.asList("张三", "李四", "王五"));
        }));

        ((EditText) book.findViewById(R.id.search_clubBookHeader)).setText("王");
        // The search text is sent when its text view is clicked.
        book.findViewById(R.id.searchText_clubBookHeader).performClick();
        assertTrue(TestSupport.idleUntil(() -> {
            List<String> t = TestSupport.texts(book);
            int at = t.indexOf("商会名录(1)");
            // 李四 is checked only after the title, because he still shows above it as a friend.
            return at > 0 && t.subList(at, t.size()).contains("王五") && !t.subList(at, t.size()).contains("李四");
        }));

        // This button lists everyone with an authority in the club.
        book.findViewById(R.id.allMag_clubBookHeader).performClick();
        ListView managers = open(PhoneBookClubSecActivity.class).findViewById(R.id.listV_allListFrag);
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(managers).containsAll(Arrays.asList("张三", "王五"))));
        // 李四 has no authority, so he is left out, while 王五's bulletin authority puts him in.
        assertFalse(TestSupport.texts(managers).contains("李四"));
    }

    // ---- the rules the jobs rest on ----

    /** Nothing ticked or written is not sent; a refusal (the manager lost his rights meanwhile) shows the server's message and keeps the screen. */
    @Test
    public void certifyingRefusesAnEmptyLetterAndShowsTheServersRefusal() {
        // The same setup as certifyAMemberWithALetter, but the first submission is empty and the
        // second is refused.
        String me = person("13920002701", "张三");
        String li = person("13920002702", "李四");
        String club = club(me, "远航商会");
        String liRow = member(club, li);
        start("13920002701");
        openClub("远航商会");
        ClubMainActivity members = manage(1);
        assertTrue(TestSupport.idleUntil(() -> rowWith(members.findViewById(R.id.listV_clubMemberFrag), "李四") != null));
        rowWith(members.findViewById(R.id.listV_clubMemberFrag), "李四").findViewById(R.id.recommend_clubMemItem).performClick();
        AllSecActivity audit = open(AllSecActivity.class);

        // Nothing is ticked and no letter is written.
        audit.findViewById(R.id.finish_allSecAct).performClick();
        // Gives the toast time to show before it is read.
        TestSupport.idleFor(300);
        assertEquals("请确定推荐内容", ShadowToast.getTextOfLatestToast());
        // No dialog means that no request was answered.
        assertNull(dialogText());

        ((EditText) audit.findViewById(R.id.letter_clubAuditFrag)).setText("诚信经营");
        // Lowers my own authority on the server while the screen stays open, so the server refuses
        // the next submission.
        ClubAffairsRows.rows("clubMembers", "communityId", club).forEach(m -> {
            if (m.getString("uid").equals(me)) ClubAffairsRows.set("clubMembers", m.getString("id"), "authority", "bulletin");
        });
        audit.findViewById(R.id.finish_allSecAct).performClick();
        // The refusal's message is shown in the same alert dialog as a success.
        assertTrue(TestSupport.idleUntil(() -> "没有权限".equals(dialogText())));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_auditDialog).performClick();
        // On a refusal the dialog's button leaves the audit screen open.
        assertTrue(!audit.isFinishing());
        // The letter stays empty and no letter row is made, so the refusal stored nothing.
        assertEquals("", ClubAffairsRows.row("clubMembers", liRow).getString("letter"));
        assertTrue(rows("letters", "uid", li).isEmpty());
    }

    /** The post form asks for a title, a text and a picture; "选择对象" sends the ticked title, whose holders alone read the notice. */
    @Test
    public void noticesNeedTheirFieldsAndReachTheTitlesTheyAreFor() throws Exception {
        String me = person("13920002801", "张三");
        String li = person("13920002802", "李四");
        String wang = person("13920002803", "王五");
        String club = club(me, "远航商会");
        // Two titles are made; only 理事 is given to a member, and 王五 gets none.
        String director = add("clubTitles", "communityId", club, "name", "理事", "serial_num", "1", "authority", "");
        add("clubTitles", "communityId", club, "name", "会员", "serial_num", "2", "authority", "");
        ClubAffairsRows.set("clubMembers", member(club, li), "titleId", director);
        member(club, wang);
        start("13920002801");
        openClub("远航商会");
        // Menu row 3 opens notice management, whose post form is used below.
        ClubMainActivity manager = manage(3);
        // The post form takes the club's titles that the screen keeps from its /communityTitleInfo answer.
        assertTrue(TestSupport.idleUntil(() -> CommonUseUtils.getClubTitle().stream().anyMatch(t -> director.equals(t.getId()))));
        manager.findViewById(R.id.finish_clubMainAct).performClick();
        view(manager, R.id.title_clubPostNoticeFrag);

        // The form's fields are checked in order: title, then content, then picture, each with its
        // own toast.
        manager.findViewById(R.id.post_postNoticeFrag).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) manager.findViewById(R.id.title_clubPostNoticeFrag)).setText("理事会议");
        manager.findViewById(R.id.post_postNoticeFrag).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) manager.findViewById(R.id.content_clubPostNoticeFrag)).setText("周五下午开会。");
        manager.findViewById(R.id.post_postNoticeFrag).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // Gives a wrongly sent request time to reach the server, so the empty check below means
        // something.
        TestSupport.idleFor(300);
        assertTrue(rows("notices", "communityId", club).isEmpty());

        manager.findViewById(R.id.partyImg_partyManFrag).performClick();
        pickPicture(manager);
        ((RadioButton) manager.findViewById(R.id.select_postNoticeFrag)).performClick();
        android.widget.GridView grid = view(manager, R.id.gridV_clubPostNoticeFrag);
        assertTrue(TestSupport.idleUntil(() -> rowWith(grid, "理事") != null));
        ((CheckBox) rowWith(grid, "理事").findViewById(R.id.checkbox_noticeItem)).performClick();
        manager.findViewById(R.id.post_postNoticeFrag).performClick();
        // A success with a title shows the app's post_success string in the alert dialog.
        assertTrue(TestSupport.idleUntil(() -> manager.getString(R.string.post_success).equals(dialogText())));
        assertEquals(1, rows("notices", "communityId", club).size());
        assertEquals("1", rows("notices", "communityId", club).get(0).getString("type"));
        // startsWith, not equals, so the stored value may carry more after the title's id.
        assertTrue(rows("notices", "communityId", club).get(0).getString("titleId").startsWith(director));
        // A notice for everyone (type "0", no titleId), which every member should read.
        add("notices", "communityId", club, "type", "0", "titleId", "", "title", "全体通知", "content", "大家好", "pic", "", "addtime", "2030-01-01 08:00");

        // 李四 holds 理事 and reads both notices; 王五 holds no title and reads only the notice for
        // everyone.
        assertEquals(Arrays.asList("全体通知", "理事会议"), noticeTitlesShownTo("13920002802"));
        assertEquals(Arrays.asList("全体通知"), noticeTitlesShownTo("13920002803"));
    }

    /** The notices and activities tabs, and 广告管理, show ten rows; the footer's "more" brings the rest. */
    @Test
    public void clubTabsPageOnFromTheirFooter() {
        // Twelve of each are seeded: one page of ten and two more.
        String me = person("13920002901", "张三");
        String club = club(me, "远航商会");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 12; i++) {
            add("notices", "communityId", club, "type", "0", "titleId", "", "title", "公告" + i, "content", "内容" + i, "pic", "", "addtime", "2030-01-01 08:00");
            ClubAffairsRows.forwardedActivity(club, me, "活动" + i);
            // Each ad runs from now until one day later, so all of them count as current.
            add("ads", "uid", me, "communityId", club, "is_community", "1", "title", "广告" + i, "link", "http://ad" + i + ".example", "pic", "",
                    "startDate", String.valueOf(now), "endDate", String.valueOf(now + 86400), "status", "1", "payStatus", "1");
        }
        start("13920002901");
        PhoneBookClubActivity page = openClub("远航商会");

        // The notices and activities tabs share a layout, so one loop checks both.
        for (int tab : new int[]{R.id.note_clubAct, R.id.act_clubAct}) {
            String first = tab == R.id.note_clubAct ? "公告1" : "活动1";
            ((RadioButton) page.findViewById(tab)).performClick();
            // 11 is the first page of ten rows plus the footer row.
            assertTrue(TestSupport.idleUntil(() -> page.findViewById(R.id.listV_clubActFrag) != null
                    && visibleList(page).getCount() == 11));
            ListView list = visibleList(page);
            // Scrolls to position 10 so the footer is laid out and rowWith can find it.
            list.setSelection(10);
            assertTrue(TestSupport.idleUntil(() -> rowWith(list, "加载更多") != null));
            View footer = rowWith(list, "加载更多");
            // The footer takes clicks itself, as the list's item click is not used for it.
            assertTrue(footer.isClickable());
            footer.performClick();
            // 13 is all twelve rows plus the footer.
            assertTrue(TestSupport.idleUntil(() -> list.getCount() == 13));
            list.setSelection(12);
            // After the second page the footer reads 已经到底部了, and the first-seeded row shows near
            // it at the bottom.
            assertTrue(TestSupport.idleUntil(() -> rowWith(list, first) != null && rowWith(list, "已经到底部了") != null));
        }

        // 广告管理 is menu row 5, opened from the club page, which is still on top.
        ListView ads = manage(5).findViewById(R.id.listV_clubActMagFrag);
        // The ads list counts two more rows than the ads it holds: 12 for the first ten ads, and
        // then 14 for all twelve.
        assertTrue(TestSupport.idleUntil(() -> ads.getCount() == 12));
        ads.setSelection(11);
        assertTrue(TestSupport.idleUntil(() -> rowWith(ads, "加载更多") != null));
        // The footer's more button is found by its id here, not by its text.
        ads.findViewById(R.id.more_footerItem).performClick();
        assertTrue(TestSupport.idleUntil(() -> ads.getCount() == 14));
    }

    /** In 活动管理 a tap on the list's end row ("已经到底部了") opens nothing and the screen stays. */
    @Test
    public void activitiesManagementsEndRowOpensNothing() {
        // One activity is forwarded, so the list ends with the end row right after it.
        String me = person("13920003301", "张三");
        ClubAffairsRows.forwardedActivity(club(me, "远航商会"), me, "秋季徒步");
        start("13920003301");
        openClub("远航商会");
        ClubMainActivity manager = manage(4);
        ListView list = manager.findViewById(R.id.listV_clubActMagFrag);
        // The end row shows once the whole list has loaded.
        assertTrue(TestSupport.idleUntil(() -> rowWith(list, "秋季徒步") != null && rowWith(list, "已经到底部了") != null));
        clickRow(list, "已经到底部了");
        // getNextStartedActivity returns null when the tap started no screen.
        assertNull(shadowOf(manager).getNextStartedActivity());
    }

    /** A club without a party branch shows none (page and management); the leader form asks for name, duties and photo, and edits a leader. */
    @Test
    public void partyBranchRules() throws Exception {
        // Two clubs: one without a branch and one with a branch and a leader whose picture is
        // already set.
        String me = person("13920003101", "张三");
        club(me, "没有支部的商会");
        String club = club(me, "远航商会");
        String party = add("parties", "communityId", club, "title", "远航商会党支部", "content", "支部简介", "pic", "");
        String wangId = add("partyLeaders", "communityId", club, "party_id", party, "name", "王书记", "duties", "书记", "pic", "upload/w.png", "content", "");
        start("13920003101");

        // The page must be open so that manage can start from it.
        PhoneBookClubActivity none = openClub("没有支部的商会");
        ClubMainActivity noneManager = manage(2);
        // With no branch, party management shows its no-data view instead of the list.
        assertTrue(TestSupport.idleUntil(() -> noneManager.findViewById(R.id.noData_partyManager).isShown()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_data_party), text(noneManager, R.id.noData_msgAddFrag));
        // Three backs leave management, the menu and the club page, so MainActivity is on top
        // again for openClub.
        back();
        back();
        back();
        openClub("远航商会");
        ClubMainActivity manager = manage(2);
        RecyclerView list = view(manager, R.id.listV_partyMagFrag);
        // Waits for both the leader's row and position 4, the add row, to be bound.
        assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(4) != null && TestSupport.texts(list).contains("姓名：王书记")));
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.add_partyMagItem).performClick();
        PhoneBookClubSecActivity form = open(PhoneBookClubSecActivity.class);
        // Empty name, then empty duties, then no photo: each step shows its own toast and sends
        // nothing.
        form.findViewById(R.id.add_partyLeaderFrag).performClick();
        assertEquals(form.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.name_partyLeaderFrag)).setText("李委员");
        form.findViewById(R.id.add_partyLeaderFrag).performClick();
        assertEquals(form.getString(R.string.job_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.job_partyLeaderFrag)).setText("组织委员");
        form.findViewById(R.id.add_partyLeaderFrag).performClick();
        assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());
        // Gives a wrongly sent request time to arrive, so the count below still reads one leader.
        TestSupport.idleFor(300);
        assertEquals(1, rows("partyLeaders", "party_id", party).size());
        // Back to party management, whose list is still the list variable taken above.
        back();

        // Position 3 is 王书记's row; tapping it opens the same form, filled from that leader.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.leadRelate_partyMagItem).performClick();
        PhoneBookClubSecActivity edit = open(PhoneBookClubSecActivity.class);
        // The form is filled with the leader's stored name.
        assertEquals("王书记", text(edit, R.id.name_partyLeaderFrag));
        ((EditText) edit.findViewById(R.id.job_partyLeaderFrag)).setText("支部书记");
        // For an edit, the leader's stored picture counts as the photo, so the form is sent
        // without a new one.
        edit.findViewById(R.id.add_partyLeaderFrag).performClick();
        assertTrue(TestSupport.idleUntil(edit::isFinishing));
        assertEquals("支部书记", ClubAffairsRows.row("partyLeaders", wangId).getString("duties"));
        // The picture is kept as it was, because none was picked.
        assertEquals("upload/w.png", ClubAffairsRows.row("partyLeaders", wangId).getString("pic"));
    }

    /** 党建管理's "add" under the memorabilia posts one (title, text, picture) to the branch, and 党建管理 opens again. */
    @Test
    public void memorabiliaIsPostedToTheBranch() throws Exception {
        String me = person("13920003201", "张三");
        String club = club(me, "远航商会");
        // A branch with no leaders and no memorabilia.
        String party = add("parties", "communityId", club, "title", "远航商会党支部", "content", "支部简介", "pic", "");
        start("13920003201");
        openClub("远航商会");
        ClubMainActivity manager = manage(2);
        RecyclerView list = view(manager, R.id.listV_partyMagFrag);
        // With no leaders the list has six items, and position 5 holds the memorabilia add button.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6
                && list.findViewHolderForAdapterPosition(5) != null));
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.add_partyMagItem).performClick();
        AllSecActivity post = open(AllSecActivity.class);
        // The 选择对象 part of the post form is hidden for memorabilia.
        assertTrue(!post.findViewById(R.id.toObject_clubPostFrag).isShown());
        ((EditText) post.findViewById(R.id.title_clubPostNoticeFrag)).setText("七一主题党日");
        ((EditText) post.findViewById(R.id.content_clubPostNoticeFrag)).setText("重温入党誓词。");
        post.findViewById(R.id.partyImg_partyManFrag).performClick();
        pickPicture(post);
        // The same post form as notices, but here the post goes to the branch's memorabilia.
        post.findViewById(R.id.post_postNoticeFrag).performClick();

        // The form finishes once the memorabilia row is stored.
        assertTrue(TestSupport.idleUntil(post::isFinishing));
        JSONObject m = rows("memorabilia", "party_id", party).get(0);
        assertEquals("七一主题党日", m.getString("title"));
        assertTrue(m.getString("pic").startsWith("upload/"));
        // On finishing, the form starts party management again with this currentFrag extra.
        assertEquals(11, next(post).getIntExtra("currentFrag", -1));
    }

    // ---- helpers ----

    /** MainActivity with the user signed in, once the app knows his profile is complete. */
    private MainActivity start(String mobile) {
        // The user lets the app use the camera and his pictures when it asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup runs the activity through create, start and resume; it is pushed as the bottom of
        // the stack.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.push(main);
        // The login screen covers the home screen until it brings it back.
        main.pause().stop();
        // Every seeded user is signed in with the same password.
        TestSupport.signIn(mobile, "secret1");
        // Resuming MainActivity makes it load the signed-in user's data.
        main.restart().resume();
        // The app stores companyInfoHave in its shared preferences once it knows the profile is
        // complete; until then the home screen could still turn the user away.
        assertTrue(TestSupport.idleUntil(() -> ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave", false)));
        return main.get();
    }

    /** Phone-book tab → the club's row: the club's page (address book, notices, activities). */
    private PhoneBookClubActivity openClub(String name) {
        // MainActivity must be on top; after start or three backs it is.
        Activity main = screens.peek().get();
        ((RadioButton) main.findViewById(R.id.phoneBook_mainAct)).performClick();
        assertTrue(TestSupport.idleUntil(() -> rowWith(main.findViewById(R.id.listV_mainBookFrag), name) != null));
        // The club row's layout, not the ListView's item click, starts the club's page.
        rowWith(main.findViewById(R.id.listV_mainBookFrag), name).findViewById(R.id.relate_pBookClubItem).performClick();
        return open(PhoneBookClubActivity.class);
    }

    /** From the club's page: the address book tab's "manager" button → the management menu → its row (0 settings ... 5 ads). */
    private ClubMainActivity manage(int row) {
        // The club's page must be on top, as openClub and back leave it.
        Activity page = screens.peek().get();
        ((RadioButton) page.findViewById(R.id.phoneB_clubAct)).performClick();
        RecyclerView book = view(page, R.id.recycler_clubBookFrag);
        // The manager button is shown only once the server says that the user may manage the club.
        assertTrue(TestSupport.idleUntil(() -> book.findViewById(R.id.manager_clubBookHeader) != null
                && book.findViewById(R.id.manager_clubBookHeader).isShown()));
        book.findViewById(R.id.manager_clubBookHeader).performClick();
        // The menu may be started after a request, so this waits for its intent before open takes
        // it.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
        AccSecActivity menu = open(AccSecActivity.class);
        // Waits until the menu has laid out more rows than the index asked for, so getChildAt(row)
        // exists.
        assertTrue(TestSupport.idleUntil(() -> menu.findViewById(R.id.listV_clubMFrag) != null
                && ((ListView) menu.findViewById(R.id.listV_clubMFrag)).getChildCount() > row));
        ListView list = menu.findViewById(R.id.listV_clubMFrag);
        // The child at row is the item at position row only while the list is not scrolled, as a
        // freshly opened menu is.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        return open(ClubMainActivity.class);
    }

    /** The screen the shown one started: it comes on top and the shown one is stopped. */
    private <T extends Activity> T open(Class<T> screen) {
        // The screen on top is the one that just started the next screen.
        ActivityController<? extends Activity> below = screens.peek();
        // next removes the intent from the started list, so the same intent is not opened twice.
        Intent intent = next(below.get());
        // Stops the screen below before the new one is created, in the order a device uses.
        below.pause().stop();
        // The intent carries the extras the clicked screen set, such as currentFrag.
        ActivityController<T> top = Robolectric.buildActivity(screen, intent).setup();
        screens.push(top);
        // Every screen opened here shows a fragment; its view comes with the fragment's transaction.
        assertTrue(TestSupport.idleUntil(() -> {
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) top.get()).getSupportFragmentManager().getFragments()) {
                if (f.getView() != null) return true;
            }
            return false;
        }));
        return top.get();
    }

    /** Back from the shown screen: it goes, and the one under it shows again. */
    private Activity back() {
        // The top screen goes through pause, stop and destroy, so it ends its life as it would on
        // a device.
        screens.pop().pause().stop().destroy();
        ActivityController<? extends Activity> below = screens.peek();
        // The screen under it restarts and resumes, and screens that reload their lists on resume
        // refetch them.
        below.restart().resume();
        // Gives the reload's request a short time to start before the caller checks anything.
        TestSupport.idleFor(100);
        return below.get();
    }

    /** Signs in as another member and reads the club's notices tab: the titles shown. */
    private List<String> noticeTitlesShownTo(String mobile) {
        while (screens.size() > 1) back();
        ((RadioButton) screens.peek().get().findViewById(R.id.msg_mainAct)).performClick();
        // Stops and restarts MainActivity around the sign-in, as start does, so it reloads for the
        // new user.
        screens.peek().pause().stop();
        TestSupport.signIn(mobile, "secret1");
        screens.peek().restart().resume();
        // The club is found by name in the new user's phone book.
        PhoneBookClubActivity page = openClub("远航商会");
        ((RadioButton) page.findViewById(R.id.note_clubAct)).performClick();
        // The notice for everyone shows to every member, so it is what the wait looks for.
        assertTrue(TestSupport.idleUntil(() -> rowWith(page.findViewById(R.id.listV_clubActFrag), "全体通知") != null));
        List<String> titles = new ArrayList<>();
        // Keeps only the titles: for example 全体通知 ends in 通知 and 理事会议 ends in 会议, while the
        // notices' bodies and other texts end in neither.
        for (String t : TestSupport.texts(page.findViewById(R.id.listV_clubActFrag))) if (t.endsWith("通知") || t.endsWith("会议")) titles.add(t);
        return titles;
    }

    /** The list of the club page's shown tab (the notices and activities tabs use one layout). */
    private static ListView visibleList(Activity page) {
        // Returns null until a fragment is both visible and has the list, so callers wait for it
        // through idleUntil.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(R.id.listV_clubActFrag) != null) {
                return f.getView().findViewById(R.id.listV_clubActFrag);
            }
        }
        return null;
    }

    private static Intent next(Activity from) {
        // Takes and removes the oldest started intent that the screen has not yet been checked
        // for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test at once when the click started nothing, instead of building an activity
        // from null.
        assertNotNull("no screen started from " + from, intent);
        return intent;
    }

    /** The shown row of the list (a direct child) that holds a TextView with exactly this text. */
    private static View rowWith(ViewGroup list, String text) {
        // A missing list counts as having no such row, so idleUntil checks can run before the list
        // exists.
        if (list == null) return null;
        // Only direct children are checked, so only rows the list has laid out can match, not
        // every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            // The match is exact: texts gives each text view's text, and contains compares whole
            // strings.
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static void clickRow(ListView list, String text) {
        // The caller has already waited for the row, so it is present here.
        View row = rowWith(list, text);
        // The position is the adapter's, taken from the laid-out row.
        int position = list.getPositionForView(row);
        // Runs the list's item click, the same path a tap on the row takes.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The view, once the screen has made it (a fragment's view comes with its transaction). */
    private static <T extends View> T view(Activity a, int id) {
        // Waits because a fragment's view appears only once its transaction has run.
        assertTrue(TestSupport.idleUntil(() -> a.findViewById(id) != null));
        return a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        // The view may not exist yet, so null is returned rather than a failure.
        TextView v = a.findViewById(id);
        // Returning null lets wait conditions keep going instead of throwing.
        return v == null ? null : v.getText().toString();
    }

    private static String text(View v, int id) {
        // Unlike the Activity overload, this one expects the view to exist.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        // Only the latest dialog is read, so an earlier one still open is not seen.
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, when it is closed, or when it has no
        // text_alertDialog view, such as the date picker.
        TextView text = d == null || !d.isShowing() ? null : d.findViewById(R.id.text_alertDialog);
        return text == null ? null : text.getText().toString();
    }

    /** The picker stand-in answers with one picture in "select_result". */
    private static void pickPicture(Activity host) throws IOException {
        // Takes the request the host last started for a result, which is the picker that the
        // picture button opened.
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // Fails when the button started nothing, so a missing picker shows up here rather than
        // later.
        assertNotNull("no picture picker started", pick);
        // The answer carries one path in a list under select_result.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture().getPath());
        // Delivers the answer to the started request with RESULT_OK, so the screen handles it as a
        // picked picture.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // Lets the screen load the picture before the next step.
        TestSupport.idleFor(100);
    }

    private static File picture() throws IOException {
        // A small, solid red 120 by 80 image is enough for the upload to have a real PNG file.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.RED);
        // Each call makes a new temporary file in the app's cache directory, so pictures do not
        // overwrite one another.
        File file = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
