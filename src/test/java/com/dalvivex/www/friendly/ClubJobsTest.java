/*
 * Drives the app's club screens end to end under Robolectric. Each test seeds people, clubs,
 * members and applications through ClubRecords, signs in with TestSupport, and taps through real
 * activities, then checks both the text on screen and the stored rows. Navigation always runs
 * through next, which drains and matches the intents an activity started, and then build, which
 * turns that intent into a running activity. Many helpers read Robolectric's latest dialog, toast
 * or popup, so each must be called right after the tap that opens it. The tall screen qualifier
 * keeps whole lists laid out, so row lookups find every entry without scrolling.
 */
package com.dalvivex.www.friendly;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.fragment.AccCreateClubFragment;
import com.dalvivex.www.friendly.fragment.AccManagerClubFragment;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.alibaba.fastjson.JSONObject;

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
import java.util.ArrayList;
import java.util.List;

import server.ClubRecords;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The club jobs: create a club, its pages, my clubs and the management menu, settings, members and titles, reviews. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class ClubJobsTest {
    static {
        // Runs once when the class loads, before any test, so every test below starts with it
        // already done.
        TestServer.start();
    }

    /** Finder → clubs → "+", then logo, name, class, place, intro, two proofs and create. */
    @Test
    public void createAClubWithItsLogoAndProofs() throws Exception {
        // setup() takes the main activity through create, start and resume, so its tabs and
        // fragments exist before anything is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13550000101", "secret1");
        // Granted before any picture button is tapped, so the crop screen and picker requests that
        // follow can be found.
        grantPictures();
        ActivityController<? extends Activity> host = openCreateClub(main);
        Activity form = host.get();

        // Tapping the logo starts the crop screen; pickLogo then drives that screen through
        // choosing a gallery picture and saving.
        form.findViewById(R.id.avatar_createClubFrag).performClick();
        pickLogo(next(form, "CropPhotoActivity"));
        // Cycles the form through pause and resume, as happens when the crop screen returns to it;
        // the later create only gets past the logo check after this.
        host.pause().resume();
        ((RadioButton) form.findViewById(R.id.agree_createClubFrag)).performClick();
        ((EditText) form.findViewById(R.id.inputClub_createClubFrag)).setText("海风商会");
        ((EditText) form.findViewById(R.id.introduce_createClubFrag)).setText("做外贸的朋友");
        // The form fragment is fetched so its private field can be polled below.
        AccCreateClubFragment createForm = fragment(form, AccCreateClubFragment.class);
        // Waits until the fragment's "dialog" field is set, so tapping the class button has a
        // filled list to pick from instead of nothing.
        assertTrue(TestSupport.idleUntil(() -> ready(createForm, "dialog")));
        form.findViewById(R.id.class_createClubFrag).performClick();
        // Picks the first class in the list dialog the class button opened.
        clickRow(ShadowDialog.getLatestDialog(), R.id.listV_listOnlyItem, 0);
        // pickArea takes the first province and its first city; the stored area checked below,
        // "广东省 - 广州市", is what those first entries give.
        pickArea(form, R.id.address_createClubFrag);
        // Each proof button asks the picker for a result; pickPicture answers the newest such
        // request with one red picture.
        form.findViewById(R.id.clubProve_createClubFrag).performClick();
        pickPicture(form);
        form.findViewById(R.id.originProve_createClubFrag).performClick();
        pickPicture(form);
        form.findViewById(R.id.create_createClubFrag).performClick();

        // Creation is done once the result dialog's text holds "创建完成"; shown returns "" until that
        // dialog is up, so the poll simply keeps waiting.
        assertTrue(TestSupport.idleUntil(() -> shown(R.id.result_createClubDia).contains("创建完成")));
        JSONObject club = ClubRecords.rows("clubs", "name", "海风商会").get(0);
        // An uploaded file is stored as a path beginning "upload/", so the prefix shows the logo
        // was uploaded rather than left empty.
        assertTrue(club.getString("logo").startsWith("upload/"));
        assertTrue(club.getString("prove").startsWith("upload/") && club.getString("organization").startsWith("upload/"));
        assertEquals("做外贸的朋友", club.getString("info"));
        assertEquals("广东省 - 广州市", club.getString("area"));
        // The creator's own membership row marks them a manager with isManager "1".
        assertEquals("1", ClubRecords.rows("clubMembers", "communityId", club.getString("id")).get(0).getString("isManager"));
    }


    /** A club found in the finder: its public page (info, members, friends), applying to join; its club page: collect, report and share. */
    @Test
    public void aClubsPagesCollectShareAndApply() throws Exception {
        // Each person row returns the uid the later lookups use; the phone number is what signIn
        // takes.
        String founder = ClubRecords.person("13550000201", "林会长");
        String friend = ClubRecords.person("13550000202", "王会员");
        String me = ClubRecords.person("13550000203", "陈先生");
        String clubId = ClubRecords.club(founder, "青松协会");
        // The friend joins the club with no title or right, which is enough to appear in the
        // public page's member list.
        ClubRecords.member(clubId, friend, "");
        // Making the signed-in user and the member friends lets the page show that friend too.
        ClubRecords.friends(me, friend);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13550000203", "secret1");

        Activity finder = openClubFinder(main);
        ListView found = finder.findViewById(R.id.listV_msgSearchFriendFrag);
        // The finder loads its list after it is built, so the row is polled for rather than read
        // at once.
        assertTrue(TestSupport.idleUntil(() -> row(found, "青松协会") != null));
        row(found, "青松协会").findViewById(R.id.lay_clubRecItem).performClick();
        // The tap starts the public page by class name; next finds that intent and build runs it.
        Activity page = build(next(finder, "CommunityDesActivity")).get();
        View list = page.findViewById(R.id.recycler_clubDesAct);
        // The founder's name showing is taken as the sign that the page's data has arrived; the
        // other texts are checked only after that.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(list).contains("林会长")));
        // The area is not set in this test, so "浙江省 - 杭州市" comes from the record ClubRecords.club
        // writes.
        assertTrue(TestSupport.texts(list).containsAll(java.util.Arrays.asList("青松协会", "浙江省 - 杭州市", "王会员")));

        // Applying is only tried after the profile check has stored its answer, so the tap is not
        // caught by that check.
        profileChecked();
        page.findViewById(R.id.apply_clubDesAct).performClick();
        // The apply form runs inside PhoneBookSecActivity.
        Activity apply = build(next(page, "PhoneBookSecActivity")).get();
        ((EditText) apply.findViewById(R.id.mobile_applyJoinInFrag)).setText("13550000203");
        apply.findViewById(R.id.submit_applyJoinInFrag).performClick();
        // String.valueOf turns a missing toast into "null", so the poll keeps going instead of
        // failing on null.
        assertTrue(TestSupport.idleUntil(() -> "申请成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        JSONObject application = ClubRecords.rows("clubApplies", "uid", me).get(0);
        assertEquals(clubId, application.getString("communityId"));
        assertEquals("0", application.getString("status"));
        // No reason was typed, so the stored info is the form's default text "交流学习，共谋发展！".
        assertEquals("交流学习，共谋发展！", application.getString("info"));

        // The association entry sits in the list's header, so it is found through the list view
        // rather than the page.
        list.findViewById(R.id.association_clubBookHeader).performClick();
        Activity club = build(next(page, "ClubMainActivity")).get();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(club.getWindow().getDecorView()).contains("青松协会")));
        // The drop-down menu exists only once ClubMainActivity has filled its "popupWindow" field;
        // tapping the arrow before that would show nothing.
        assertTrue(TestSupport.idleUntil(() -> ready(club, "popupWindow")));
        club.findViewById(R.id.down_clubMainAct).performClick();
        // Each menu use needs the arrow tapped again, because clickPopup reads the latest popup
        // window.
        clickPopup(club, "收藏");
        assertTrue(TestSupport.idleUntil(() -> !ClubRecords.rows("collections", "uid", me).isEmpty()));
        // A collected club is stored with type "4".
        assertEquals("4", ClubRecords.rows("collections", "uid", me).get(0).getString("type"));
        club.findViewById(R.id.down_clubMainAct).performClick();
        clickPopup(club, "举报");
        // The report dialog is the newest dialog right after "举报" is tapped.
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.text_reportDialog)).setText("冒用他人名义");
        report.findViewById(R.id.ok_reportDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> !ClubRecords.rows("reports", "cid", clubId).isEmpty()));
        assertEquals("冒用他人名义", ClubRecords.rows("reports", "cid", clubId).get(0).getString("content"));
        club.findViewById(R.id.down_clubMainAct).performClick();
        clickPopup(club, "分享");
        // Sharing hands a ForwardInfo under "paramID" to PhoneBookClubSecActivity, with the club's
        // name as its title.
        ForwardInfo shared = next(club, "PhoneBookClubSecActivity").getParcelableExtra("paramID");
        assertEquals("青松协会", shared.getTitle());
    }

    /** The phone book lists my clubs; a club I manage → its address book → "管理" → the menu → notice management. */
    @Test
    public void myClubsAndTheManagementMenu() throws Exception {
        // This user founds one club and only joins the other, so the phone book holds both kinds
        // of rows.
        String me = ClubRecords.person("13550000301", "赵经理");
        String other = ClubRecords.person("13550000302", "钱会长");
        ClubRecords.club(me, "明德商会");
        ClubRecords.member(ClubRecords.club(other, "晨光读书会"), me, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13550000301", "secret1");

        // The menu is opened from the club the user founded, which shows the manager button.
        Activity menu = openManagementMenu(main, "明德商会");
        ListView rows = menu.findViewById(R.id.listV_clubMFrag);
        // The row order here fixes the indices openMenuRow uses: 0 settings (screen 9), 1 members
        // (screen 10), 3 notices (screen 12).
        assertEquals(java.util.Arrays.asList("社团设置", "成员管理", "党建管理", "公告管理", "活动管理", "广告管理"), TestSupport.texts(rows));
        ListView mine = main.findViewById(R.id.listV_mainBookFrag);
        // The main activity's book list stays built under the menu, so the joined club can still
        // be read from it.
        assertTrue(TestSupport.texts(mine).contains("晨光读书会"));
        // Index 3 is "公告管理"; the child at that index is tapped because the tall screen keeps every
        // row laid out.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        Intent notices = next(menu, "ClubMainActivity");
        // The screen to show goes in the "currentFrag" extra; 12 picks notice management, and the
        // default 0 would fail this check.
        assertEquals(12, notices.getIntExtra("currentFrag", 0));
        Activity screen = build(notices).get();
        assertEquals("公告管理", ((TextView) screen.findViewById(R.id.title_clubMainAct)).getText().toString());
    }

    /** The menu's "社团设置": the club's name and titles; a new picture and a new logo, each uploaded and saved. */
    @Test
    public void clubSettingsPictureAndLogo() throws Exception {
        String me = ClubRecords.person("13550000401", "孙秘书");
        String clubId = ClubRecords.club(me, "远航协会");
        // A title is seeded so the settings screen has one to list next to the club's name.
        ClubRecords.title(clubId, "秘书长", "1", "member");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13550000401", "secret1");
        grantPictures();
        // Row 0 opens ClubMainActivity on screen 9, the settings.
        Activity settings = openMenuRow(openManagementMenu(main, "远航协会"), 0, 9).get();
        View screen = settings.getWindow().getDecorView();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(screen).containsAll(java.util.Arrays.asList("远航协会", "秘书长"))));

        // The default picture button asks the picker for a result; the upload is saved straight to
        // the club's "pic".
        settings.findViewById(R.id.default_editInfoFrag).performClick();
        pickPicture(settings);
        assertTrue(TestSupport.idleUntil(() -> club(clubId).getString("pic").startsWith("upload/")));
        settings.findViewById(R.id.avatar_clubInfoFrag).performClick();
        Intent crop = next(settings, "CropPhotoActivity");
        // On this path the crop screen gets "isModifyClub" set, which the creation path does not
        // check.
        assertTrue(crop.getBooleanExtra("isModifyClub", false));
        pickLogo(crop);
        assertTrue(TestSupport.idleUntil(() -> club(clubId).getString("logo").startsWith("upload/")));
    }

    /** A new title with a right, renamed with its right kept; the member list: a member gets the title and a right, and the title filter finds him. */
    @Test
    public void membersTitlesAndRights() throws Exception {
        String me = ClubRecords.person("13550000501", "周会长");
        String li = ClubRecords.person("13550000502", "李四");
        ClubRecords.person("13550000503", "吴六");
        String clubId = ClubRecords.club(me, "松涛商会");
        // The member row is kept because the test reads it again after the screen saves, expecting
        // to see the new title and right.
        JSONObject member = ClubRecords.member(clubId, li, "");
        // The uid for this person was not kept above, so it is looked up by phone.
        ClubRecords.member(clubId, ClubRecords.uid("13550000503"), "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13550000501", "secret1");
        Activity menu = openManagementMenu(main, "松涛商会");

        // The settings screen is kept as a controller so it can be paused and resumed after the
        // title screen closes.
        ActivityController<? extends Activity> settings = openMenuRow(menu, 0, 9);
        settings.get().findViewById(R.id.addTitle_clubEditFrag).performClick();
        Activity add = build(next(settings.get(), "AllSecActivity")).get();
        ((EditText) add.findViewById(R.id.name_addTitleFrag)).setText("理事");
        ((EditText) add.findViewById(R.id.serial_addTitleFrag)).setText("1");
        android.support.v7.widget.RecyclerView rights = add.findViewById(R.id.recycler_addTitleFrag);
        // The fourth right in the list is switched on; it is stored as the authority "bulletin"
        // below.
        rights.getChildAt(3).findViewById(R.id.switch_permissionItem).performClick();
        add.findViewById(R.id.save_addTitleFrag).performClick();
        // The add-title screen finishing is the sign that the save went through.
        assertTrue(TestSupport.idleUntil(add::isFinishing));
        JSONObject title = ClubRecords.rows("clubTitles", "communityId", clubId).get(0);
        assertEquals("理事", title.getString("name"));
        assertEquals("bulletin", title.getString("authority"));
        // Pausing and resuming settings makes it list the new title; the poll below waits for
        // "理事".
        settings.pause().resume();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(settings.get().getWindow().getDecorView()).contains("理事")));
        ListView titles = settings.get().findViewById(R.id.listV_clubEditFrag);
        // Tapping the first title opens the same add-title screen, now to edit that title.
        titles.performItemClick(titles.getChildAt(0), 0, titles.getItemIdAtPosition(0));
        Activity edit = build(next(settings.get(), "AllSecActivity")).get();
        android.support.v7.widget.RecyclerView ticked = edit.findViewById(R.id.recycler_addTitleFrag);
        // Editing shows all six rights with the saved fourth one ticked; the check below confirms
        // the first one is not.
        assertTrue(TestSupport.idleUntil(() -> ticked.getChildCount() == 6
                && ((android.widget.CheckBox) ticked.getChildAt(3).findViewById(R.id.switch_permissionItem)).isChecked()));
        assertFalse(((android.widget.CheckBox) ticked.getChildAt(0).findViewById(R.id.switch_permissionItem)).isChecked());
        ((EditText) edit.findViewById(R.id.name_addTitleFrag)).setText("常务理事");
        edit.findViewById(R.id.save_addTitleFrag).performClick();
        assertTrue(TestSupport.idleUntil(edit::isFinishing));
        // The rename keeps the right: the name becomes "常务理事" and the authority stays "bulletin".
        assertEquals("常务理事", title.getString("name"));
        assertEquals("bulletin", title.getString("authority"));

        // Row 1 opens ClubMainActivity on screen 10, the member list.
        Activity members = openMenuRow(menu, 1, 10).get();
        ListView list = members.findViewById(R.id.listV_clubMemberFrag);
        assertTrue(TestSupport.idleUntil(() -> row(list, "李四") != null && row(list, "吴六") != null));
        // The title button opens a list dialog of the club's titles; the first entry is the one
        // just renamed.
        row(list, "李四").findViewById(R.id.setTitle_clubMemItem).performClick();
        clickRow(ShadowDialog.getLatestDialog(), R.id.listV_listOnlyItem, 0);
        // The member's titleId ending up as the title's id shows the chosen title was saved.
        assertTrue(TestSupport.idleUntil(() -> title.getString("id").equals(member.getString("titleId"))));
        row(list, "李四").findViewById(R.id.manager_clubMemItem).performClick();
        Dialog rightsDialog = ShadowDialog.getLatestDialog();
        ListView rightRows = rightsDialog.findViewById(R.id.listV_listDialogItem);
        // A fresh view of the fifth right is built from the adapter and tapped, so it works
        // whether or not that row is laid out; it is stored as "activity".
        rightRows.getAdapter().getView(4, null, rightRows).findViewById(R.id.lay_ClubSetItem).performClick();
        rightsDialog.findViewById(R.id.submit_listDialogItem).performClick();
        assertTrue(TestSupport.idleUntil(() -> "activity".equals(member.getString("authority"))));
        // Being given a right also makes the member a manager, with isManager "1".
        assertEquals("1", member.getString("isManager"));

        // This header opens a filter dialog; entry 2 keeps only members with a title, so 吴六, who
        // has none, drops out.
        members.findViewById(R.id.rela_clubMemItem).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        clickRow(filter, R.id.listV_listOnlyItem, 2);
        assertTrue(TestSupport.idleUntil(() -> row(list, "吴六") == null));
        assertNotNull(row(list, "李四"));
    }

    /** A waiting application (members screen → "处理申请") admitted; the reviewed list cleared; a sign-up's avatar opens the person; the sign-up let in. */
    @Test
    public void reviewApplicationsAndSignUps() throws Exception {
        String me = ClubRecords.person("13550000601", "郑会长");
        String zhou = ClubRecords.person("13550000602", "周五");
        String clubId = ClubRecords.club(me, "博雅学会");
        // One waiting application, so the members screen shows a count of "1".
        ClubRecords.apply(clubId, zhou, "想加入");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13550000601", "secret1");
        Activity members = openMenuRow(openManagementMenu(main, "博雅学会"), 1, 10).get();
        assertTrue(TestSupport.idleUntil(() -> "1".equals(((TextView) members.findViewById(R.id.applyCount_clubMemItem)).getText().toString())));
        // "处理申请" starts the review screen in PhoneBookMainActivity.
        members.findViewById(R.id.memberMag_clubMemberItem).performClick();
        Activity review = build(next(members, "PhoneBookMainActivity")).get();
        ListView waiting = review.findViewById(R.id.listV_enlistAuditFrag);
        assertTrue(TestSupport.idleUntil(() -> row(waiting, "周五") != null));
        // Agreeing asks again in a dialog; its ok button admits the applicant.
        row(waiting, "周五").findViewById(R.id.agree_clubApplyItem).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_auditDialog).performClick();
        // Admitted means the row leaves the waiting list and ClubRecords now finds the person a
        // member.
        assertTrue(TestSupport.idleUntil(() -> row(waiting, "周五") == null && ClubRecords.isMember(clubId, zhou)));

        ((android.support.design.widget.TabLayout) review.findViewById(R.id.tab_enlistAuditFrag)).getTabAt(0).select();
        ListView reviewed = review.findViewById(R.id.listVAll_enlistAuditFrag);
        assertTrue(TestSupport.idleUntil(() -> row(reviewed, "周五") != null && TestSupport.texts(row(reviewed, "周五")).contains("已通过")));
        // The finish button asks to clear the reviewed list; confirming deletes the club's
        // application rows and empties the list.
        review.findViewById(R.id.finish_pBookMainAct).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_auditDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> ClubRecords.rows("clubApplies", "communityId", clubId).isEmpty() && row(reviewed, "周五") == null));

        // The activity belongs to this user, so it appears under the account tab's posted
        // activities.
        String aid = ClubRecords.activity(me, "读书分享会");
        String signup = ClubRecords.signup(aid, zhou);
        // The activity row is dropped in finally, so it does not outlive this test even when an
        // assertion fails.
        try {
            ((RadioButton) main.findViewById(R.id.account_mainAct)).performClick();
            // The tab switch is given time to load its fragment before its button is tapped.
            TestSupport.idleFor(300);
            main.findViewById(R.id.post_mainAccFrag).performClick();
            Activity posted = build(next(main, "AccMainActivity")).get();
            ListView acts = posted.findViewById(R.id.listV_accCollActFrag);
            assertTrue(TestSupport.idleUntil(() -> row(acts, "读书分享会") != null));
            row(acts, "读书分享会").findViewById(R.id.audit_accActsItem).performClick();
            Activity signups = build(next(posted, "AccSecActivity")).get();
            ListView pending = signups.findViewById(R.id.listV_enlistAuditFrag);
            assertTrue(TestSupport.idleUntil(() -> row(pending, "周五") != null));
            // Tapping the sign-up's avatar opens that person's page with their uid in "userId".
            row(pending, "周五").findViewById(R.id.avatar_bookFriendItem).performClick();
            assertEquals(zhou, next(signups, "BookTaDescribeListActivity").getStringExtra("userId"));
            // The add button opens a wheel dialog; choosing entry 0 and finishing stores the
            // sign-up's audit as "1".
            row(pending, "周五").findViewById(R.id.add_bookFriendItem).performClick();
            Dialog wheel = ShadowDialog.getLatestDialog();
            ((com.dalvivex.www.friendly.customView.WheelView) wheel.findViewById(R.id.wheel_dialog)).setCurrentItem(0);
            wheel.findViewById(R.id.finish_wheelDialog).performClick();
            assertTrue(TestSupport.idleUntil(() -> "1".equals(ClubRecords.rows("signups", "aid", aid).get(0).getString("audit"))));
            assertEquals(signup, ClubRecords.rows("signups", "aid", aid).get(0).getString("id"));
        } finally {
            ClubRecords.drop("activities", aid);
        }
    }

    // ---- the rules and error paths these jobs rest on ----

    /** The club form's checks come in order (agreement, logo, place even after the picker was closed unpicked, proof), and one proof is enough. */
    @Test
    public void theFormsChecksAndOneProofIsEnough() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13550000111", "secret1");
        grantPictures();
        ActivityController<? extends Activity> host = openCreateClub(main);
        Activity form = host.get();
        View create = form.findViewById(R.id.create_createClubFrag);
        // With nothing filled in, the first check to fail is the agreement, then the logo once the
        // agreement is ticked.
        create.performClick();
        assertEquals("请选择遵守社团规定", ShadowToast.getTextOfLatestToast());
        ((RadioButton) form.findViewById(R.id.agree_createClubFrag)).performClick();
        create.performClick();
        assertEquals("请选择社团Logo", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.avatar_createClubFrag).performClick();
        pickLogo(next(form, "CropPhotoActivity"));
        // As in the full creation, the pause and resume is what lets the form pass the logo check.
        host.pause().resume();
        ((EditText) form.findViewById(R.id.inputClub_createClubFrag)).setText("一证社");
        ((EditText) form.findViewById(R.id.introduce_createClubFrag)).setText("只有组织证明");
        AccCreateClubFragment createForm = fragment(form, AccCreateClubFragment.class);
        assertTrue(TestSupport.idleUntil(() -> ready(createForm, "dialog")));
        form.findViewById(R.id.class_createClubFrag).performClick();
        // A different class, position 1, is chosen this time; any class passes the check.
        clickRow(ShadowDialog.getLatestDialog(), R.id.listV_listOnlyItem, 1);
        // The area sheet is opened and then dismissed with nothing picked, so the place check must
        // still fail.
        form.findViewById(R.id.address_createClubFrag).performClick();
        TestSupport.idleFor(300);
        ShadowDialog.getLatestDialog().dismiss();
        create.performClick();
        assertEquals("请选择社团所在地", ShadowToast.getTextOfLatestToast());
        pickArea(form, R.id.address_createClubFrag);
        create.performClick();
        // One message covers both proofs, and it appears only when neither has been given.
        assertEquals("请上传社团证明或请上传组织证明", ShadowToast.getTextOfLatestToast());
        // Only the organization proof is given, which is enough: the club's "prove" stays "" and
        // only "organization" is uploaded.
        form.findViewById(R.id.originProve_createClubFrag).performClick();
        pickPicture(form);
        create.performClick();
        assertTrue(TestSupport.idleUntil(() -> shown(R.id.result_createClubDia).contains("创建完成")));
        JSONObject club = ClubRecords.rows("clubs", "name", "一证社").get(0);
        assertEquals("", club.getString("prove"));
        assertTrue(club.getString("organization").startsWith("upload/"));
    }

    /** An application needs a phone and is taken once; a member who opens a club's public page is taken to the club. */
    @Test
    public void applyingNeedsAPhoneAndIsTakenOnce_aMemberGoesToTheClub() throws Exception {
        String founder = ClubRecords.person("13550000211", "冯会长");
        String me = ClubRecords.person("13550000212", "褚先生");
        // The user is outside this club and a member of the other one, so the two public pages
        // behave differently.
        String open = ClubRecords.club(founder, "云帆俱乐部");
        String mine = ClubRecords.club(founder, "星河联谊会");
        ClubRecords.member(mine, me, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13550000212", "secret1");
        Activity finder = openClubFinder(main);
        ListView found = finder.findViewById(R.id.listV_msgSearchFriendFrag);
        // Both clubs must be listed before either row is tapped.
        assertTrue(TestSupport.idleUntil(() -> row(found, "云帆俱乐部") != null && row(found, "星河联谊会") != null));

        row(found, "云帆俱乐部").findViewById(R.id.lay_clubRecItem).performClick();
        Activity page = build(next(finder, "CommunityDesActivity")).get();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(page.findViewById(R.id.recycler_clubDesAct)).contains("冯会长")));
        profileChecked();
        // Two full rounds: each first submits with no phone, getting the tel_empty toast, then
        // submits with a phone and a reason. Round 0 gets "申请成功", round 1 gets the already-applied
        // message.
        for (int i = 0; i < 2; i++) {
            page.findViewById(R.id.apply_clubDesAct).performClick();
            Activity apply = build(next(page, "PhoneBookSecActivity")).get();
            apply.findViewById(R.id.submit_applyJoinInFrag).performClick();
            assertEquals(apply.getString(R.string.tel_empty), ShadowToast.getTextOfLatestToast());
            ((EditText) apply.findViewById(R.id.mobile_applyJoinInFrag)).setText("13550000212");
            ((EditText) apply.findViewById(R.id.reason_applyJoinInFrag)).setText("同行交流");
            apply.findViewById(R.id.submit_applyJoinInFrag).performClick();
            String answer = i == 0 ? "申请成功" : "您已申请加入该社团，请等待审核";
            assertTrue(TestSupport.idleUntil(() -> answer.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        }
        // The second try adds no row, so exactly one application is stored, holding the typed
        // reason.
        assertEquals(1, ClubRecords.rows("clubApplies", "uid", me).size());
        assertEquals("同行交流", ClubRecords.rows("clubApplies", "uid", me).get(0).getString("info"));

        row(found, "星河联谊会").findViewById(R.id.lay_clubRecItem).performClick();
        Activity memberPage = build(next(finder, "CommunityDesActivity")).get();
        // For a club the user already belongs to, the public page finishes itself and starts
        // PhoneBookClubActivity with the club's id in "actId".
        assertTrue(TestSupport.idleUntil(memberPage::isFinishing));
        assertEquals(mine, next(memberPage, "PhoneBookClubActivity").getStringExtra("actId"));
    }

    /** A manager without a right is stopped at its menu row; a certified club's picture and logo stay. */
    @Test
    public void theMenuFollowsRights_aCertifiedClubKeepsItsPictures() throws Exception {
        String founder = ClubRecords.person("13550000311", "蒋会长");
        String me = ClubRecords.person("13550000312", "沈干事");
        // The user is given only the "member" right in this club, so the settings row is refused
        // while the members row opens.
        ClubRecords.member(ClubRecords.club(founder, "竹林诗社"), me, "member");
        String certified = ClubRecords.club(me, "金石书会");
        // The user's own club is certified, which locks its picture and logo.
        ClubRecords.certify(certified);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13550000312", "secret1");

        Activity menu = openManagementMenu(main, "竹林诗社");
        ListView rows = menu.findViewById(R.id.listV_clubMFrag);
        // Row 0 needs a right the user lacks: an alert shows the no_permissions text and nothing
        // is started.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(menu.getString(R.string.no_permissions), shown(R.id.text_alertDialog));
        assertNull(shadowOf(menu).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        // openMenuRow's own check proves that row 1 does start screen 10 under the "member" right.
        openMenuRow(menu, 1, 10);

        Activity settings = openMenuRow(openManagementMenu(main, "金石书会"), 0, 9).get();
        // The certified mark showing means the settings data has arrived.
        assertTrue(TestSupport.idleUntil(() -> settings.findViewById(R.id.isVerify_clubInfoFrag).isShown()));
        // Both the picture and the logo buttons show the same alert instead of starting a picker
        // or the crop screen.
        settings.findViewById(R.id.default_editInfoFrag).performClick();
        assertEquals("社团已认证，无法修改！", shown(R.id.text_alertDialog));
        ShadowDialog.getLatestDialog().dismiss();
        settings.findViewById(R.id.avatar_clubInfoFrag).performClick();
        assertEquals("社团已认证，无法修改！", shown(R.id.text_alertDialog));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** With eleven waiting applications the review shows ten, and the eleventh once the end of the list is reached. */
    @Test
    public void waitingApplicationsPageOn() throws Exception {
        String me = ClubRecords.person("13550000631", "秦会长");
        String clubId = ClubRecords.club(me, "明德学会");
        // Eleven applicants, i from 40 to 50, with phones "13550000640" to "13550000650".
        for (int i = 40; i <= 50; i++) ClubRecords.apply(clubId, ClubRecords.person("135500006" + i, "申请人" + i), "想加入");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13550000631", "secret1");
        Activity members = openMenuRow(openManagementMenu(main, "明德学会"), 1, 10).get();
        members.findViewById(R.id.memberMag_clubMemberItem).performClick();
        Activity review = build(next(members, "PhoneBookMainActivity")).get();
        ListView waiting = review.findViewById(R.id.listV_enlistAuditFrag);
        // The first load shows at least ten; the eleventh is not there yet.
        assertTrue(TestSupport.idleUntil(() -> waiting.getCount() >= 10));
        // Selecting position 9, the tenth row, reaches the end of the list and loads the next
        // page, bringing the count to 11.
        waiting.setSelection(9);
        assertTrue(TestSupport.idleUntil(() -> waiting.getCount() == 11));
    }

    /** A title needs a name; a refused application shows as not passed and leaves the user outside. */
    @Test
    public void aTitleNeedsAName_aRefusedApplicationStaysOut() throws Exception {
        String me = ClubRecords.person("13550000611", "韩会长");
        String yang = ClubRecords.person("13550000612", "杨七");
        String clubId = ClubRecords.club(me, "清风棋社");
        ClubRecords.apply(clubId, yang, "学棋");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13550000611", "secret1");
        Activity menu = openManagementMenu(main, "清风棋社");

        Activity settings = openMenuRow(menu, 0, 9).get();
        settings.findViewById(R.id.addTitle_clubEditFrag).performClick();
        Activity add = build(next(settings, "AllSecActivity")).get();
        // Saving with no name gives the toast and stores no title row.
        add.findViewById(R.id.save_addTitleFrag).performClick();
        assertEquals("请输入头衔名称", ShadowToast.getTextOfLatestToast());
        assertTrue(ClubRecords.rows("clubTitles", "communityId", clubId).isEmpty());

        Activity members = openMenuRow(menu, 1, 10).get();
        members.findViewById(R.id.memberMag_clubMemberItem).performClick();
        Activity review = build(next(members, "PhoneBookMainActivity")).get();
        ListView waiting = review.findViewById(R.id.listV_enlistAuditFrag);
        assertTrue(TestSupport.idleUntil(() -> row(waiting, "杨七") != null));
        row(waiting, "杨七").findViewById(R.id.agree_clubApplyItem).performClick();
        // Cancel in the audit dialog refuses the application instead of admitting it.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_auditDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> row(waiting, "杨七") == null));
        ((android.support.design.widget.TabLayout) review.findViewById(R.id.tab_enlistAuditFrag)).getTabAt(0).select();
        ListView reviewed = review.findViewById(R.id.listVAll_enlistAuditFrag);
        assertTrue(TestSupport.idleUntil(() -> row(reviewed, "杨七") != null && TestSupport.texts(row(reviewed, "杨七")).contains("未通过")));
        // A refused application is stored with status "2", shown as "未通过" in the reviewed tab, and
        // the user is not made a member.
        assertEquals("2", ClubRecords.rows("clubApplies", "uid", yang).get(0).getString("status"));
        assertFalse(ClubRecords.isMember(clubId, yang));
    }

    /** My club's page, turned (built again from its saved state), holds one address book, not two. */
    @Test
    public void myClubsPageTurnedHoldsOneAddressBook() throws Exception {
        ClubRecords.club(ClubRecords.person("13550000321", "孙经理"), "博雅商会");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13550000321", "secret1");
        // The phone book rows only respond once the profile check has stored its answer.
        profileChecked();
        ((RadioButton) main.findViewById(R.id.phoneBook_mainAct)).performClick();
        TestSupport.idleFor(300);
        ListView mine = main.findViewById(R.id.listV_mainBookFrag);
        assertTrue(TestSupport.idleUntil(() -> row(mine, "博雅商会") != null));
        row(mine, "博雅商会").findViewById(R.id.relate_pBookClubItem).performClick();
        ActivityController<? extends Activity> book = build(next(main, "PhoneBookClubActivity"));
        // recreate destroys the activity and builds it again from its saved state, as a rotation
        // would.
        book.recreate();
        TestSupport.idleFor(300);
        int books = 0;
        // Every ClubBookFragment held by the rebuilt activity is counted; a second one would mean
        // the book was added again on top of the restored one.
        for (Fragment f : ((FragmentActivity) book.get()).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.dalvivex.www.friendly.fragment.ClubBookFragment) books++;
        }
        assertEquals(1, books);
    }

    // ---- helpers ----

    /** The user lets the app use the camera and read pictures. */
    private static void grantPictures() {
        // Both permissions are granted on the application's shadow, so they hold for every
        // activity the test builds afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Finder tab → "社团": the club finder. */
    private static Activity openClubFinder(MainActivity main) throws Exception {
        ((RadioButton) main.findViewById(R.id.finder_mainAct)).performClick();
        // The tab switch gets time to put the finder fragment in place before its button is
        // tapped.
        TestSupport.idleFor(300);
        main.findViewById(R.id.expert_finderFrag).performClick();
        return build(next(main, "FinderActivity")).get();
    }

    /** The club finder's "+": the create-club form. */
    private static ActivityController<? extends Activity> openCreateClub(MainActivity main) throws Exception {
        Activity finder = openClubFinder(main);
        finder.findViewById(R.id.add_finderMainAct).performClick();
        ActivityController<? extends Activity> form = build(next(finder, "FinderSecActivity"));
        // The form is only returned if FinderSecActivity really hosts the create-club fragment.
        assertNotNull(fragment(form.get(), AccCreateClubFragment.class));
        return form;
    }

    /** Phone-book tab → my club (its address book) → "管理": the club management menu. */
    /** The club screens check the profile's completeness when they are built or tapped: the /verifyEmpty answer keeps it. */
    private static void profileChecked() {
        // Polls the shared preference "companyInfoHave" until it is true; the test fails if it
        // never becomes true.
        assertTrue(TestSupport.idleUntil(() -> ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave", false)));
    }

    /**
     * Opens my club's address book from the phone-book tab, then its "管理" button, and returns the
     * club management menu.
     */
    private static Activity openManagementMenu(MainActivity main, String club) throws Exception {
        // The profile check has to have finished before the phone book's rows are tapped.
        profileChecked();
        ((RadioButton) main.findViewById(R.id.phoneBook_mainAct)).performClick();
        TestSupport.idleFor(300);
        ListView mine = main.findViewById(R.id.listV_mainBookFrag);
        assertTrue(TestSupport.idleUntil(() -> row(mine, club) != null));
        row(mine, club).findViewById(R.id.relate_pBookClubItem).performClick();
        Activity book = build(next(main, "PhoneBookClubActivity")).get();
        View manager = book.findViewById(R.id.manager_clubBookHeader);
        // The header button is looked up again on each poll, since the list's header may only be
        // built or shown after the data arrives.
        assertTrue(TestSupport.idleUntil(() -> book.findViewById(R.id.manager_clubBookHeader) != null && book.findViewById(R.id.manager_clubBookHeader).isShown()));
        book.findViewById(R.id.manager_clubBookHeader).performClick();
        // The manager button starts AccSecActivity; the menu is the AccManagerClubFragment inside
        // it.
        Activity menu = build(next(book, "AccSecActivity")).get();
        assertNotNull(fragment(menu, AccManagerClubFragment.class));
        return menu;
    }

    /** Taps a row of the management menu: ClubMainActivity with this screen. */
    private static ActivityController<? extends Activity> openMenuRow(Activity menu, int row, int screen) throws Exception {
        // Taps the list's child at the row index, so the row must be laid out; the tall screen
        // keeps all menu rows laid out.
        ListView rows = menu.findViewById(R.id.listV_clubMFrag);
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent intent = next(menu, "ClubMainActivity");
        // The extra defaults to 0, so a missing "currentFrag" fails this check rather than
        // passing.
        assertEquals(screen, intent.getIntExtra("currentFrag", 0));
        return build(intent);
    }

    /**
     * The club's stored row, read afresh by id, so polls see its latest "pic" and "logo".
     */
    private static JSONObject club(String id) {
        return ClubRecords.rows("clubs", "id", id).get(0);
    }

    /** The crop screen: its picture → "从相册选择" → a picture from the gallery → save. */
    private static void pickLogo(Intent crop) throws Exception {
        Activity cropAct = build(crop).get();
        // Tapping the picture opens a list dialog; entry 1 is "从相册选择".
        cropAct.findViewById(R.id.main_frag_picture_iv).performClick();
        clickItem(ShadowDialog.getLatestDialog(), 1);
        ShadowActivity.IntentForResult pick = forResult(cropAct, Intent.ACTION_PICK);
        // The gallery request is answered with a file Uri for a new blue picture, as a chosen
        // picture would be.
        shadowOf(cropAct).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.BLUE))));
        // The crop screen is given time to load the picture before save is tapped.
        TestSupport.idleFor(200);
        cropAct.findViewById(R.id.save_mainFrag).performClick();
    }

    /** The picker stand-in answers with one picture in "select_result". */
    private static void pickPicture(Activity host) throws Exception {
        // The newest picker request is found by its class name; any other requests for a result
        // made before it are dropped.
        ShadowActivity.IntentForResult pick = forResult(host, "MultiImageSelectorActivity");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture(Color.RED).getPath());
        // The picker's answer is a list of file paths under "select_result", here one red picture.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // Waits while the newest dialog is still showing after the answer; the result is not
        // checked, so the caller goes on even if the dialog stays up.
        TestSupport.idleUntil(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The area sheet: the first province, its first city, save. */
    private static void pickArea(Activity host, int opener) {
        host.findViewById(opener).performClick();
        TestSupport.idleFor(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView list = sheet.findViewById(R.id.recycler_adsDialogFrag);
        // The sheet fills its list after it opens, so both the adapter and the laid-out rows are
        // waited for.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0));
        // The first province's text is recorded so the switch to the city list can be seen.
        String province = TestSupport.texts(list.getChildAt(0)).toString();
        list.getChildAt(0).performClick();
        // After the tap, the list is known to show cities once its first row's text differs from
        // the recorded province.
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() > 0 && !TestSupport.texts(list.getChildAt(0)).toString().equals(province)));
        list.getChildAt(0).performClick();
        sheet.findViewById(R.id.save_adsDialogFrag).performClick();
        TestSupport.idleFor(100);
    }

    /** The text of this view in the dialog shown last, "" when no dialog is up. */
    private static String shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so text left in a dismissed dialog reads as
        // "".
        TextView view = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(id) : null;
        return view == null ? "" : view.getText().toString();
    }

    /** The row of the list that shows this text. */
    private static View row(ListView list, String text) {
        // Only rows currently laid out as children are searched, and the first one holding the
        // text is returned; null when none does.
        for (int i = 0; i < list.getChildCount(); i++) {
            // texts gives the row's strings as a list, so contains asks for an exact match with
            // one of them, not a part of one.
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the entry of the drop-down menu (a PopupWindow's list) that shows this text. */
    private static void clickPopup(Activity activity, String text) {
        // The popup is the latest one the application's shadow recorded, so the arrow must have
        // been tapped just before.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.list_popupLayout);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The menu's adapter items are compared as whole strings with the wanted text.
            if (text.equals(list.getAdapter().getItem(i))) {
                // A fresh view for the entry is built from the adapter and tapped, then the main
                // looper is given time to act on it.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                TestSupport.idleFor(200);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the menu");
    }

    /**
     * Writes a 120 by 80 picture filled with one color to a new temporary PNG in the app's cache
     * directory and returns that file.
     */
    private static File picture(int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void clickRow(Dialog dialog, int listId, int position) {
        ListView list = dialog.findViewById(listId);
        // A fresh view for the position is built from the adapter, so the row works whether or not
        // it is laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.idleFor(100);
    }

    private static void clickItem(Dialog dialog, int position) {
        // Only for the support library's AlertDialog, whose own list holds the choices.
        ListView list = ((android.support.v7.app.AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.idleFor(100);
    }

    /** The last started activity whose action or class name holds this text, once there is one (the started ones are all dropped). */
    private static Intent next(Activity from, String what) {
        List<Intent> started = new ArrayList<>();
        TestSupport.idleUntil(() -> {
            // Every intent started so far is drained into the list on each poll, so a later call
            // on the same activity will not see them again.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) started.add(i);
            return last(started, what) != null;
        });
        // If the poll ends with no match, this assertion fails, naming what was looked for.
        assertNotNull("no start of " + what, last(started, what));
        return last(started, what);
    }

    private static Intent last(List<Intent> intents, String what) {
        Intent last = null;
        for (Intent i : intents) {
            // A null action becomes the text "null"; the component's class name is checked only
            // when the intent names one.
            if (String.valueOf(i.getAction()).contains(what) || i.getComponent() != null && i.getComponent().getClassName().contains(what)) last = i;
        }
        // When several intents match, the one started last wins.
        return last;
    }

    /** Whether the object's field (one the screen fills when its data has come) is set. */
    private static boolean ready(Object owner, String field) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses, and a
            // missing field fails the test.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(owner) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The request for a result whose action or class name holds this text (the requests before it are dropped). */
    private static ShadowActivity.IntentForResult forResult(Activity from, String what) {
        // Requests are taken off one by one until one matches; those before it are lost, and
        // nothing is waited for.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (String.valueOf(r.intent.getAction()).contains(what) || r.intent.getComponent() != null && r.intent.getComponent().getClassName().contains(what)) {
                return r;
            }
        }
        throw new AssertionError("no request for " + what);
    }

    /** Builds the activity an intent names (by class or by action) and brings it up. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        // An explicit intent gives the class name directly; otherwise the package manager resolves
        // the action to an activity.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing handles " + intent.getAction(), info);
            name = info.activityInfo.name;
        }
        // setup() takes the activity through create, start and resume, with the intent as its
        // start intent.
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        // Time is given for the new screen's first loads before the controller is returned.
        TestSupport.idleFor(300);
        return c;
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first fragment of the type that the activity's support fragment manager
        // holds, or null when it holds none.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
