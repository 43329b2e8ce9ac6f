/*
 * Robolectric tests that drive the app's phone book, friend requests, club invitations, people
 * finder, person page, SMS and secretary dialogs, and forwarding, each against data a test seeds
 * through TestPeople, ClubRecords and AccountData. A test usually creates users, signs in with
 * signedIn, then follows the app's navigation by clicking a view. It reads the intent the activity
 * started with next() or awaitNext() and builds the next activity from that intent. Network
 * results arrive asynchronously, so most assertions poll with TestSupport.idleUntil rather than
 * checking once. Server records, the EMClient singleton and ApplicationUtils' friend list are
 * shared state, so each test uses its own mobile numbers, and settle idles after each test so late
 * replies don't reach the next one.
 */
package com.dalvivex.www.friendly;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvivex.www.friendly.activity.AccSecActivity;
import com.dalvivex.www.friendly.activity.AllSecActivity;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.activity.ChatActivity;
import com.dalvivex.www.friendly.activity.FinderActivity;
import com.dalvivex.www.friendly.activity.FinderSecActivity;
import com.dalvivex.www.friendly.activity.IndustryActivity;
import com.dalvivex.www.friendly.activity.PhoneBookClubSecActivity;
import com.dalvivex.www.friendly.activity.PhoneBookMainActivity;
import com.dalvivex.www.friendly.activity.PhoneBookSecActivity;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.db.UserDao;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.zxing.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import camera.CameraStandIn;
import server.AccountData;
import server.ClubRecords;
import server.TestPeople;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs each test in a Robolectric sandbox, so activities are built and clicked in the JVM without
 * a device.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    static {
        // Runs once, when the class is initialised and before any test, so every test finds the
        // back end up when it signs in.
        TestServer.start();
    }

    /** The phone book lists my clubs and my friends, and finds a friend by name in the local list. */
    @Test
    public void phoneBookShowsClubsAndFriendsAndFindsAFriend() {
        // Each TestPeople.user call returns the id that later helpers and assertions use, such as
        // befriend, the friend-list check in signedIn and the intent extras.
        String me = TestPeople.user("13600000101", "pw0101", "张三");
        String li = TestPeople.user("13600000102", "pw0102", "李四");
        String wang = TestPeople.user("13600000103", "pw0103", "王五");
        TestPeople.befriend(me, li);
        TestPeople.befriend(me, wang);
        ClubRecords.member(TestPeople.club("青年商会"), me, "");
        // The two befriended ids must be passed here, because signedIn waits until the loaded
        // friend list holds exactly these ids and fails otherwise.
        MainActivity main = signedIn("13600000101", "pw0101", li, wang);

        View book = phoneBook(main);
        // shows renders every adapter row, so this passes even if a friend's row would be off
        // screen.
        assertTrue(TestSupport.idleUntil(() -> shows(book, "青年商会") && shows(book, "李四") && shows(book, "王五")));

        // The search filters the friends already loaded: the first keyword matches only one of the
        // two friends' names, so the other row must go.
        search(book, "王");
        assertTrue(TestSupport.idleUntil(() -> shows(book, "王五") && !shows(book, "李四")));

        // This keyword matches no friend, so the list must show the empty-search text in place of
        // the rows.
        search(book, "赵");
        assertTrue(TestSupport.idleUntil(() -> shows(book, "未搜索到好友") && !shows(book, "王五")));
    }

    /** A friend request (from the server, and announced by IM) is listed under new friends; accepting it makes us friends and opens the chat. */
    @Test
    public void newFriendRequestIsAcceptedAndOpensTheChat() throws Exception {
        String me = TestPeople.user("13600000201", "pw0201", "张三");
        String wang = TestPeople.user("13600000202", "pw0202", "王五");
        TestPeople.company(wang, "五金公司", "经理");
        // The request is stored on the server before the IM invitation fires, and accepting it
        // later needs that server record; the next test has only the IM invitation and is refused.
        TestPeople.askFriend(wang, me, "我是王五");
        MainActivity main = signedIn("13600000201", "pw0201");
        View book = phoneBook(main);

        // Fires the IM invitation callback directly, as if it came from the IM server; the short
        // idle lets the app handle it before the red dots are checked.
        EMClient.getInstance().contactManager().contactInvited(wang, "我是王五");
        TestSupport.idleFor(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.redPointBook_mainAct).getVisibility());
        assertEquals(View.VISIBLE, book.findViewById(R.id.redPoint_mainBookHeader).getVisibility());

        book.findViewById(R.id.friend_phoneBookHeader).performClick();
        // The header passes its own view id as currentFrag, which PhoneBookMainActivity uses to
        // choose the new-friends page.
        Intent intent = next(main);
        assertEquals(R.id.friend_phoneBookHeader, intent.getIntExtra("currentFrag", -1));
        PhoneBookMainActivity newFriends = Robolectric.buildActivity(PhoneBookMainActivity.class, intent).setup().get();
        ListView list = newFriends.findViewById(R.id.listV_bookNewFriendFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 1));
        // The row shows the requester's name, the company and job joined by a tab, and the agree
        // button's text from resources.
        assertEquals(Arrays.asList("王五", "五金公司\t经理", main.getString(R.string.agree)), TestSupport.texts(list));

        list.getChildAt(0).findViewById(R.id.add_bookFriendItem).performClick();
        // Accepting goes through the back end, so the test polls until the server records the
        // friendship and then checks that the request record is gone.
        assertTrue(TestSupport.idleUntil(() -> TestPeople.areFriends(me, wang)));
        assertEquals(null, TestPeople.friendRequest(wang, me));
        // The chat starts only after the back end answers, so awaitNext polls; a single next()
        // here could return null.
        Intent chat = awaitNext(newFriends);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(wang, chat.getStringExtra("paramID"));
        assertTrue(chat.getBooleanExtra("newFriendAdd", false));
        // Besides the server friendship, accepting must also add the friend to the IM contacts.
        assertTrue(EMClient.getInstance().contactManager().getAllContactsFromServer().contains(wang));
    }

    /** Refused: an invitation that came over IM only, with no request on the server, is listed but cannot be accepted. */
    @Test
    public void invitationWithoutARequestIsNotAccepted() {
        String me = TestPeople.user("13600000221", "pw0221", "张三");
        String sun = TestPeople.user("13600000222", "pw0222", "孙权");
        MainActivity main = signedIn("13600000221", "pw0221");
        View book = phoneBook(main);
        // Only the IM invitation is raised; no server request exists, so the row is listed but
        // accepting must fail.
        EMClient.getInstance().contactManager().contactInvited(sun, "加个好友");
        book.findViewById(R.id.friend_phoneBookHeader).performClick();
        PhoneBookMainActivity newFriends = Robolectric.buildActivity(PhoneBookMainActivity.class, next(main)).setup().get();
        ListView list = newFriends.findViewById(R.id.listV_bookNewFriendFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 1));
        // Without a server profile the row shows the raw user id where a name would be, and has no
        // company line.
        assertEquals(Arrays.asList(sun, main.getString(R.string.agree)), TestSupport.texts(list));

        list.getChildAt(0).findViewById(R.id.add_bookFriendItem).performClick();
        // The refusal is reported by a toast, so the test waits for that text and then checks that
        // no friendship was made.
        assertTrue(TestSupport.idleUntil(() -> "没有该好友申请".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(TestPeople.areFriends(me, sun));
    }

    /** IM contact events: a contact added over IM joins the phone book; one deleted over IM leaves it and the local friends. */
    @Test
    public void imContactEventsUpdateThePhoneBook() {
        String me = TestPeople.user("13600000211", "pw0211", "张三");
        String zhao = TestPeople.user("13600000212", "pw0212", "赵六");
        MainActivity main = signedIn("13600000211", "pw0211");
        View book = phoneBook(main);

        // The server friendship is created first, because the app reloads friends when the IM
        // event arrives and must find the new friend there.
        TestPeople.befriend(me, zhao);
        EMClient.getInstance().contactManager().contactAdded(zhao);
        assertTrue(TestSupport.idleUntil(() -> shows(book, "赵六")));
        // UserDao reads the app's local database, so this checks that the IM event also saved the
        // friend locally.
        assertTrue(new UserDao(main).queryFriend(zhao) != null);

        // The server friendship is removed before the IM delete event, mirroring the add order, so
        // the reload no longer returns this friend.
        TestPeople.unfriend(me, zhao);
        EMClient.getInstance().contactManager().contactDeleted(zhao);
        assertTrue(TestSupport.idleUntil(() -> !shows(book, "赵六")));
        // Removal from the local database may finish after the list updates, hence a separate
        // wait.
        assertTrue(TestSupport.idleUntil(() -> new UserDao(main).queryFriend(zhao) == null));
    }

    /** New clubs lists the clubs inviting me and those I applied to; accepting an invitation makes me a member, and the "已申请" row that takes its place sends nothing. */
    @Test
    public void clubInvitationIsAcceptedAndApplicationsAreListed() {
        String me = TestPeople.user("13600000301", "pw0301", "张三");
        String youth = TestPeople.club("青年商会");
        TestPeople.invite(youth, me);
        TestPeople.applyToClub(TestPeople.club("企业家协会"), me);
        MainActivity main = signedIn("13600000301", "pw0301");
        View book = phoneBook(main);

        book.findViewById(R.id.newOrg_phoneBookHeader).performClick();
        Intent intent = next(main);
        assertEquals(R.id.newOrg_phoneBookHeader, intent.getIntExtra("currentFrag", -1));
        PhoneBookMainActivity newClubs = Robolectric.buildActivity(PhoneBookMainActivity.class, intent).setup().get();
        ListView list = newClubs.findViewById(R.id.listV_bookNewClubFrag);
        // Four children are two section headers plus one row per club, the invitation first and
        // then the application.
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 4));
        // texts walks rows in order: each header's title, then each row's name and its button
        // text, which is agree for the invitation and applied for the application.
        assertEquals(Arrays.asList("新的社团邀请", "青年商会", "同意", "申请加入社团", "企业家协会", "已申请"), texts(list));

        // Child 1 is the invitation row, just under its header; tapping its button accepts through
        // the back end.
        list.getChildAt(1).findViewById(R.id.invite_newClubBookItem).performClick();
        assertTrue(TestSupport.idleUntil(() -> ClubRecords.isMember(youth, me)));
        // After the member record exists, the accepted row must leave the list, which shifts the
        // application row up to index 1.
        assertTrue(TestSupport.idleUntil(() -> !shows(list, "青年商会")));
        assertEquals(newClubs.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("企业家协会", "已申请"), texts(list.getChildAt(1)));
        // View.performClick returns false when no click listener is set, so this proves the
        // applied button does nothing when tapped.
        assertFalse(list.getChildAt(1).findViewById(R.id.invite_newClubBookItem).performClick());
    }

    /** Find a person by name from the phone book's new friends, open their page and send a friend request. */
    @Test
    public void findPeopleAndSendAFriendRequest() {
        String me = TestPeople.user("13600000401", "pw0401", "张三");
        String wang = TestPeople.user("13600000402", "pw0402", "欧阳锋");
        TestPeople.company(wang, "五金公司", "经理");
        TestPeople.user("13600000403", "pw0403", "李莫愁");
        MainActivity main = signedIn("13600000401", "pw0401");
        // The new-friends page is reached the same way as in the other tests, via the header of
        // the phone-book tab.
        phoneBook(main).findViewById(R.id.friend_phoneBookHeader).performClick();
        PhoneBookMainActivity newFriends = Robolectric.buildActivity(PhoneBookMainActivity.class, next(main)).setup().get();

        // This button on the new-friends page starts FinderActivity, which lists recommended
        // people before any search.
        newFriends.findViewById(R.id.setting_pBookMainAct).performClick();
        FinderActivity finder = Robolectric.buildActivity(FinderActivity.class, next(newFriends)).setup().get();
        ListView recommended = finder.findViewById(R.id.listV_searchFriendFrag);
        assertTrue(TestSupport.idleUntil(() -> shows(recommended, "欧阳锋") && shows(recommended, "李莫愁")));

        ((EditText) finder.findViewById(R.id.search_searchFriendFrag)).setText("欧阳");
        // The search runs on the finder's keyword and shows its results in FinderSecActivity,
        // which is built from the started intent.
        finder.findViewById(R.id.searchText_searchFriendHeader).performClick();
        FinderSecActivity results = Robolectric.buildActivity(FinderSecActivity.class, next(finder)).setup().get();
        RecyclerView found = results.findViewById(R.id.recycler_searchResultFrag);
        // Only one seeded user's name contains the keyword, so exactly one result card is laid
        // out.
        assertTrue(TestSupport.idleUntil(() -> found.getChildCount() == 1));
        // The first two texts of the card are the name and the company with the job in brackets;
        // later texts aren't checked.
        assertEquals(Arrays.asList("欧阳锋", "五金公司(经理)"), texts(found).subList(0, 2));

        found.getChildAt(0).findViewById(R.id.contactLay_contactsItem).performClick();
        BookTaDescribeListActivity page = Robolectric.buildActivity(BookTaDescribeListActivity.class, next(results)).setup().get();
        TextView nameJob = page.findViewById(R.id.nameJob_taDesListAct);
        // The page loads the profile asynchronously, so the test waits until name and job appear
        // joined by a tab.
        assertTrue(TestSupport.idleUntil(() -> nameJob.getText().toString().equals("欧阳锋\t五金公司(经理)")));

        page.findViewById(R.id.link_taDesListAct).performClick();
        Intent add = next(page);
        // A non-friend's link button opens the add-friend form rather than a chat, selected by
        // this currentFrag value.
        assertEquals(532, add.getIntExtra("currentFrag", -1));
        AllSecActivity request = Robolectric.buildActivity(AllSecActivity.class, add).setup().get();
        // The request text comes prefilled with a greeting that ends in the signed-in user's name,
        // and is sent unchanged.
        assertEquals("我是张三", ((EditText) request.findViewById(R.id.info_addEditInfoFrag)).getText().toString());
        request.findViewById(R.id.send_addEditInfoFrag).performClick();
        // The form finishes itself after the back end accepts the request, so finishing is the
        // signal that the send completed.
        assertTrue(TestSupport.idleUntil(request::isFinishing));
        assertEquals("我是张三", TestPeople.friendRequest(me, wang));
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
    }

    /** Filters: "with a story" and the industry picked narrow the people found; the alumni tab finds them by school. */
    @Test
    public void searchFiltersByStoryIndustryAndSchool() {
        TestPeople.user("13600000431", "pw0431", "张三");
        String zhou = TestPeople.user("13600000432", "pw0432", "周公瑾");
        String lu = TestPeople.user("13600000433", "pw0433", "鲁子敬");
        String huang = TestPeople.user("13600000434", "pw0434", "黄公覆");
        String kong = TestPeople.user("13600000435", "pw0435", "孔明");
        // Gives each of three users one company; the industry code is 12 for the finance entry and
        // 13 otherwise, so zhou and huang get 12 and lu gets 13.
        for (String[] p : new String[][]{{zhou, "金融"}, {lu, "农业"}, {huang, "金融"}}) {
            JSONObject company = new JSONObject();
            company.put("name", "东吴");
            company.put("industry", p[1].equals("金融") ? "12" : "13");
            company.put("industryName", p[1]);
            TestPeople.info(p[0], "company", new JSONArray(Arrays.asList((Object) company)));
        }
        // Only zhou and lu have stories and only kong has a school, which the two searches below
        // rely on.
        TestPeople.info(zhou, "story", "赤壁");
        TestPeople.info(lu, "story", "榻上策");
        TestPeople.info(kong, "school", new JSONArray(Arrays.asList((Object) "隆中书院")));
        // No friends are passed, so signedIn waits for an empty friend list.
        signedIn("13600000431", "pw0431");
        // Opening FinderActivity with this extra shows the person-search page directly instead of
        // going through the phone book.
        FinderActivity finder = Robolectric.buildActivity(FinderActivity.class,
                new Intent().putExtra("finderFragment", R.id.searchPerson_finderFrag)).setup().get();

        finder.findViewById(R.id.industryLay_searchFriendHeader).performClick();
        Intent pick = next(finder);
        // The industry row starts IndustryActivity for a result instead of filtering in place.
        assertEquals(IndustryActivity.class.getName(), pick.getComponent().getClassName());
        Bundle picked = new Bundle();
        picked.putString("paramID", "12");
        picked.putString("paramName", "金融");
        // Delivers a pick of code 12 under the bundle key as if IndustryActivity had returned it;
        // the header must then show the picked name.
        Shadows.shadowOf(finder).receiveResult(pick, 2322, new Intent().putExtra("bundle", picked));
        assertEquals("金融", ((TextView) finder.findViewById(R.id.industry_searchFriendHeader)).getText().toString());
        ((CheckBox) finder.findViewById(R.id.check_friendSearch)).setChecked(true);
        List<String> found = searchPeople(finder);
        // Traced: industry 12 keeps zhou and huang and drops lu, and the story checkbox then drops
        // huang, who has no story, leaving zhou alone among the three.
        assertTrue(found.toString(), found.contains("周公瑾") && !found.contains("鲁子敬") && !found.contains("黄公覆"));

        ((TabLayout) finder.findViewById(R.id.tab_searchFriendFrag)).getTabAt(2).select();
        ((EditText) finder.findViewById(R.id.search_searchFriendFrag)).setText("隆中");
        found = searchPeople(finder);
        // On the tab at index 2 the keyword is matched against schools, so kong, whose school
        // contains it, must come first and zhou must be absent.
        assertEquals(Arrays.asList("孔明"), found.subList(0, 1));
        assertFalse(found.contains("周公瑾"));
    }

    /** Phone contacts: the contacts whose numbers belong to users are listed, and a row opens that person's page. */
    @Test
    public void phoneContactsWhoUseTheAppAreListed() {
        TestPeople.user("13600000411", "pw0411", "张三");
        String wang = TestPeople.user("13600000412", "pw0412", "王五");
        TestPeople.user("13600000413", "pw0413", "李四");
        signedIn("13600000411", "pw0411");
        // The contacts screen reads the phone book only with this permission granted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers PhoneContacts under the contacts authority, so the app's contact queries
        // through the content resolver reach the fake rows below.
        Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");

        FinderActivity finder = Robolectric.buildActivity(FinderActivity.class,
                new Intent().putExtra("finderFragment", R.id.searchPerson_finderFrag)).setup().get();
        finder.findViewById(R.id.addPhone_searchFriendFrag).performClick();
        Intent intent = next(finder);
        assertEquals(515, intent.getIntExtra("currentFrag", -1));
        AllSecActivity contacts = Robolectric.buildActivity(AllSecActivity.class, intent).setup().get();
        ListView list = contacts.findViewById(R.id.listV_allListFrag);
        // The list may stay hidden until the back end matches the numbers, so the test waits for
        // it to be visible with two rows.
        assertTrue(TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2));
        // The first two contacts carry formatted numbers of the two seeded users and are expected
        // to be listed; the third contact's number belongs to no user created here.
        assertTrue(shows(list, "王五") && shows(list, "李四"));

        // Row 0 is expected to be the first contact's user, so the order of the rows matters here.
        list.getChildAt(0).findViewById(R.id.contactLay_contactsItem).performClick();
        Intent page = next(contacts);
        assertEquals(BookTaDescribeListActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(wang, page.getStringExtra("userId"));
    }

    /** QR scan: scanning a user's QR code from the "+" menu opens that person's page. */
    @Test
    public void scanningAUsersQrCodeOpensTheirPage() throws Exception {
        TestPeople.user("13600000421", "pw0421", "张三");
        String wang = TestPeople.user("13600000422", "pw0422", "王五");
        MainActivity main = signedIn("13600000421", "pw0421");
        // The capture screen opens the camera only with this permission.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        main.findViewById(R.id.addMsg_mainAct).performClick();
        ListView menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_popupLayout);
        // Position 1 of the popup list is the scan entry; the view argument is null because the
        // list handles the click by position.
        menu.performItemClick(null, 1, 1);
        Intent scan = next(main);
        assertEquals(".friendly.MipcaActivityCapture", scan.getAction());

        // CameraStandIn is given a QR picture whose text ends with the user id; the finally block
        // clears it so no later test scans a leftover code.
        CameraStandIn.setPicture(qrCode("https://www.app-host.example/weregister/viewpage?registered=12345678&uid=" + wang));
        try {
            MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, new Intent(scan)).setup().get();
            // The capture screen finishes as soon as it decodes the picture, and the test then
            // reads its result code and intent.
            assertTrue(TestSupport.idleUntil(capture::isFinishing));
            assertEquals(0x912, Shadows.shadowOf(capture).getResultCode());
            // Hands the capture result back to MainActivity as if it were returning from the scan,
            // which opens the scanned user's page.
            Shadows.shadowOf(main).receiveResult(scan, 0x912, Shadows.shadowOf(capture).getResultIntent());
        } finally {
            CameraStandIn.setPicture(null);
        }
        Intent page = next(main);
        assertEquals(BookTaDescribeListActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(wang, page.getStringExtra("userId"));
    }

    /** A friend's page, opened from the phone book, shows the person and his companies, and leads to the chat and to his dynamics, which are his posts alone. */
    @Test
    public void personsPageShowsTheProfileAndLeadsToTheChat() {
        String me = TestPeople.user("13600000501", "pw0501", "张三");
        String wang = TestPeople.user("13600000502", "pw0502", "王五");
        TestPeople.company(wang, "五金公司", "经理");
        TestPeople.info(wang, "motto", "诚信为本");
        TestPeople.info(wang, "sex", "1");
        TestPeople.info(wang, "email", "wang@example.com");
        TestPeople.befriend(me, wang);
        MainActivity main = signedIn("13600000501", "pw0501", wang);

        // Tapping the avatar of the friend's row opens the person page; laidOutRow waits until
        // that row is actually laid out.
        laidOutRow(phoneBook(main), "王五").findViewById(R.id.avatar_pBookClubItem).performClick();
        BookTaDescribeListActivity page = Robolectric.buildActivity(BookTaDescribeListActivity.class, next(main)).setup().get();
        TextView nameJob = page.findViewById(R.id.nameJob_taDesListAct);
        assertTrue(TestSupport.idleUntil(() -> nameJob.getText().toString().equals("王五\t五金公司(经理)")));
        assertEquals("诚信为本", ((TextView) page.findViewById(R.id.motto_taDesListAct)).getText().toString());
        // Opening the page also writes a views record for the visited user on the server.
        assertTrue(TestSupport.idleUntil(() -> TestPeople.find("views", "tid", wang) != null));

        page.findViewById(R.id.link_taDesListAct).performClick();
        Intent chat = next(page);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(wang, chat.getStringExtra("paramID"));

        // This button opens the info screen with the same currentFrag of 520 that taInfo uses.
        page.findViewById(R.id.linked_bookTaDesListAct).performClick();
        Intent infoIntent = next(page);
        assertEquals(520, infoIntent.getIntExtra("currentFrag", -1));
        PhoneBookSecActivity info = Robolectric.buildActivity(PhoneBookSecActivity.class, infoIntent).setup().get();
        TextView tel = info.findViewById(R.id.tel_taInfoFrag);
        assertTrue(TestSupport.idleUntil(() -> tel.getText().toString().equals("13600000502")));
        // The profile stored sex as "1", which the screen is expected to show as male.
        assertEquals("男", ((TextView) info.findViewById(R.id.sex_taInfoFrag)).getText().toString());
        assertEquals("wang@example.com", ((TextView) info.findViewById(R.id.email_taInfoFrag)).getText().toString());
        assertTrue(shows(info.findViewById(R.id.company_taInfoFrag), "五金公司"));
        // The send button on a friend's info screen starts the chat with the friend's id.
        info.findViewById(R.id.addSend_taInfoFrag).performClick();
        assertEquals(wang, next(info).getStringExtra("paramID"));
        info.findViewById(R.id.dynamic_taInfoFrag).performClick();
        Intent dynamics = next(info);
        assertEquals(R.id.dynamic_taInfoFrag, dynamics.getIntExtra("currentFrag", -1));
        assertEquals(wang, dynamics.getStringExtra("userId"));
        // Two posts are inserted only now, one by the friend and one by me, just before the
        // dynamics screen loads.
        TestPeople.insert("dynamics", JSON.parseObject("{uid:'" + wang + "',type:'0',content:'王五的新品',pic:'',likes:[]}"));
        TestPeople.insert("dynamics", JSON.parseObject("{uid:'" + me + "',type:'0',content:'张三的新品',pic:'',likes:[]}"));
        AccSecActivity posts = Robolectric.buildActivity(AccSecActivity.class, dynamics).setup().get();
        ListView list = posts.findViewById(R.id.listV_allListFrag);
        laidOutRow(list, "王五的新品");
        // Of the two posts only the friend's may be listed, so the adapter must hold exactly one
        // item.
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(shows(list, "张三的新品"));
    }

    /** Menu: collecting, reporting (not with an empty text) and deleting the friend, who then leaves the friends. */
    @Test
    public void menuCollectsReportsAndDeletesTheFriend() throws Exception {
        String me = TestPeople.user("13600000511", "pw0511", "张三");
        String wang = TestPeople.user("13600000512", "pw0512", "王五");
        TestPeople.befriend(me, wang);
        signedIn("13600000511", "pw0511", wang);
        BookTaDescribeListActivity page = Robolectric.buildActivity(BookTaDescribeListActivity.class,
                new Intent().putExtra("userId", wang)).setup().get();
        // The menu needs the loaded profile, so the test waits for the name line before opening
        // it.
        assertTrue(TestSupport.idleUntil(() -> !((TextView) page.findViewById(R.id.nameJob_taDesListAct)).getText().toString().isEmpty()));

        menu(page, "收藏");
        assertTrue(TestSupport.idleUntil(() -> page.getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast())));
        // Collecting stores a collections record for the signed-in user.
        assertTrue(TestPeople.find("collections", "uid", me) != null);

        menu(page, "举报");
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.ok_reportDialog).performClick();
        // An empty report is rejected at once by a toast without going to the back end, so no wait
        // is needed.
        assertEquals("举报内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.text_reportDialog)).setText("发广告");
        report.findViewById(R.id.ok_reportDialog).performClick();
        // The dialog closes only after the report is sent, so its closing is the signal to check
        // the stored content.
        assertTrue(TestSupport.idleUntil(() -> !report.isShowing()));
        assertEquals(page.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertEquals("发广告", TestPeople.find("reports", "tid", wang).getString("content"));

        // Puts the friend into the IM contacts first, so the final check proves that deleting
        // removed him there too.
        EMClient.getInstance().contactManager().acceptInvitation(wang);
        menu(page, "退出好友");
        // Deleting the friend closes the page once the back end answers.
        assertTrue(TestSupport.idleUntil(page::isFinishing));
        assertFalse(TestPeople.areFriends(me, wang));
        assertFalse(EMClient.getInstance().contactManager().getAllContactsFromServer().contains(wang));
    }

    /** Recommendation: a friend writes a letter for the person, which then shows among the friends' recommendations. */
    @Test
    public void friendWritesARecommendationLetter() {
        String me = TestPeople.user("13600000521", "pw0521", "张三");
        String wang = TestPeople.user("13600000522", "pw0522", "王五");
        TestPeople.befriend(me, wang);
        signedIn("13600000521", "pw0521", wang);
        BookTaDescribeListActivity page = Robolectric.buildActivity(BookTaDescribeListActivity.class,
                new Intent().putExtra("userId", wang)).setup().get();
        ((TabLayout) page.findViewById(R.id.tab_bookTaDesListAct)).getTabAt(1).select();
        page.findViewById(R.id.friend_recTaDesListAct).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.editFieldLay_taDesListAct).getVisibility());

        page.findViewById(R.id.send_taDesListAct).performClick();
        // Sending an empty letter is refused with a toast; only the second send, with text,
        // reaches the server.
        assertEquals("请输入推荐信内容", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.editField_taDesListAct)).setText("做事踏实，值得信赖");
        page.findViewById(R.id.send_taDesListAct).performClick();
        ListView letters = page.findViewById(R.id.listV_taDesListAct);
        assertTrue(TestSupport.idleUntil(() -> shows(letters, "做事踏实，值得信赖") && shows(letters, "张三")));
        // The letter is stored against the recommended user, with the writer's id as recommendUid.
        assertEquals(me, TestPeople.find("letters", "uid", wang).getString("recommendUid"));
    }

    /** SMS and secretary: a non-VIP is sent to become VIP; a VIP sends the platform SMS, which uses one message. */
    @Test
    public void smsNeedsVipAndUsesAMessage() {
        String me = TestPeople.user("13600000531", "pw0531", "张三");
        String wang = TestPeople.user("13600000532", "pw0532", "王五");
        signedIn("13600000531", "pw0531");
        // Opens the info screen of a non-friend through taInfo, before any VIP data exists for the
        // user.
        PhoneBookSecActivity info = taInfo(wang);
        info.findViewById(R.id.sendMsg_taInfoFrag).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("您目前不是VIP，\n请先升级为VIP会员！", ((TextView) notice.findViewById(R.id.text_alertDialog)).getText().toString());
        // The notice's confirm button starts the account screen by action, with currentFrag 9 for
        // the upgrade page.
        notice.findViewById(R.id.sure_auditDialog).performClick();
        Intent upgrade = next(info);
        assertEquals(".friendly.activity.AccMainActivity", upgrade.getAction());
        assertEquals(9, upgrade.getIntExtra("currentFrag", -1));
        // The secretary button shows the same non-VIP notice, so both paid actions check VIP
        // first.
        info.findViewById(R.id.advisory_taInfoFrag).performClick();
        assertEquals("您目前不是VIP，\n请先升级为VIP会员！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_alertDialog)).getText().toString());

        // Makes the user a VIP; the test expects the 3 passed here to appear as the remaining SMS
        // count.
        AccountData.vip("13600000531", "pw0531", 3, 2, "2099-12-31");
        PhoneBookSecActivity vip = taInfo(wang);
        TextView left = vip.findViewById(R.id.msgNum_taInfoFrag);
        // The count is loaded asynchronously, hence the wait; it shows the remaining number in
        // brackets.
        assertTrue(TestSupport.idleUntil(() -> left.getText().toString().equals("剩余[3]")));
        vip.findViewById(R.id.sendMsg_taInfoFrag).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        // Confirming sends the SMS; the same dialog then shows the result text instead of closing.
        send.findViewById(R.id.sure_auditDialog).performClick();
        TextView result = send.findViewById(R.id.text_alertDialog);
        assertTrue(TestSupport.idleUntil(() -> result.getText().toString().equals("发送成功！")));
        // One send uses one message, so the count drops from 3 to 2 after the server confirms.
        assertTrue(TestSupport.idleUntil(() -> left.getText().toString().equals("剩余[2]")));
        // The SMS record stores the target user's mobile under the sender's id.
        assertEquals("13600000532", TestPeople.find("smsSent", "uid", me).getString("mobile"));
    }

    /** Secretary: after a VIP has sent the SMS, the notice of no secretary uses still leads to the recharge page. */
    @Test
    public void secretaryNoticeAfterASendLeadsToRecharge() {
        TestPeople.user("13600000533", "pw0533", "张三");
        String wang = TestPeople.user("13600000534", "pw0534", "王五");
        signedIn("13600000533", "pw0533");
        // Same VIP setup as the previous test, but with 0 in the fourth place, and the secretary
        // notice below must say there are no uses left.
        AccountData.vip("13600000533", "pw0533", 3, 0, "2099-12-31");
        PhoneBookSecActivity vip = taInfo(wang);
        TextView left = vip.findViewById(R.id.msgNum_taInfoFrag);
        assertTrue(TestSupport.idleUntil(() -> left.getText().toString().equals("剩余[3]")));
        vip.findViewById(R.id.sendMsg_taInfoFrag).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure_auditDialog).performClick();
        TextView text = dialog.findViewById(R.id.text_alertDialog);
        assertTrue(TestSupport.idleUntil(() -> text.getText().toString().equals("发送成功！")));
        // The charge button is pressed on the result dialog, and the secretary notice that follows
        // reuses this same dialog, so its text view is read again.
        dialog.findViewById(R.id.charge_auditDialog).performClick();
        vip.findViewById(R.id.advisory_taInfoFrag).performClick();
        assertEquals("暂无求助小秘书次数，\n请先进行充值！", text.getText().toString());
        // The notice keeps its confirm button visible, which leads to recharging.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sure_auditDialog).getVisibility());
    }

    /** A club of the phone book, long-pressed and forwarded, goes to a friend's chat as a club card. */
    @Test
    public void clubIsForwardedToAFriendsChat() throws Exception {
        String me = TestPeople.user("13600000601", "pw0601", "张三");
        String wang = TestPeople.user("13600000602", "pw0602", "王五");
        TestPeople.befriend(me, wang);
        String club = TestPeople.club("青年商会");
        ClubRecords.member(club, me, "");
        MainActivity main = signedIn("13600000601", "pw0601", wang);

        // Long-pressing the club row opens a dialog whose forward entry starts the forward screen.
        laidOutRow(phoneBook(main), "青年商会").findViewById(R.id.relate_pBookClubItem).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_longTalkDialog).performClick();
        Intent intent = next(main);
        assertEquals(263, intent.getIntExtra("currentFrag", -1));
        PhoneBookClubSecActivity forward = Robolectric.buildActivity(PhoneBookClubSecActivity.class, intent).setup().get();
        RecyclerView list = forward.findViewById(R.id.recyclerV_toForwardFrag);
        // Two children are the section header and the one friend, since the club is forwarded to
        // friends.
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 2));
        assertEquals(Arrays.asList("我的好友", "王五"), texts(list));

        forward.findViewById(R.id.submit_clubPbSecAct).performClick();
        // Submitting with nothing checked is refused with a toast and starts no chat.
        assertEquals("请选择转发对象", ShadowToast.getTextOfLatestToast());
        ((CheckBox) list.getChildAt(1).findViewById(R.id.check_forwardItem)).setChecked(true);
        forward.findViewById(R.id.submit_clubPbSecAct).performClick();
        // The chat intent is started and the forward screen finishes in the same click, without
        // waiting for the back end.
        Intent chat = next(forward);
        assertTrue(forward.isFinishing());
        assertEquals(wang, chat.getStringExtra("paramID"));
        assertTrue(chat.getBooleanExtra("forward", false));

        // Building ChatActivity with the forward extra sends the club card into the friend's
        // conversation.
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        // getConversation with true creates the conversation if needed, and the card must be its
        // last message.
        EMMessage card = EMClient.getInstance().chatManager().getConversation(wang, EMConversation.EMConversationType.Chat, true).getLastMessage();
        assertEquals("community", card.getStringAttribute("type"));
        assertEquals("青年商会", card.getStringAttribute("title"));
        assertEquals(club, card.getStringAttribute("id"));
    }

    /** To a club: an activity forwarded to one of my clubs is shared with the club. */
    @Test
    public void activityIsForwardedToAClub() {
        String me = TestPeople.user("13600000611", "pw0611", "张三");
        String club = TestPeople.club("青年商会");
        ClubRecords.member(club, me, "");
        JSONObject activity = new JSONObject();
        activity.put("uid", me);
        activity.put("title", "年会");
        String act = TestPeople.insert("activities", activity);
        signedIn("13600000611", "pw0611");

        // A ForwardInfo of type act is built directly, as the activity screen would pass it, and
        // the intent marks it with isAct.
        ForwardInfo info = new ForwardInfo();
        info.setType("act");
        info.setId(act);
        info.setTitle("年会");
        PhoneBookClubSecActivity forward = Robolectric.buildActivity(PhoneBookClubSecActivity.class, new Intent()
                .putExtra("currentFrag", 263).putExtra("isAct", true).putExtra("paramID", info)).setup().get();
        RecyclerView list = forward.findViewById(R.id.recyclerV_toForwardFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 2));
        // For an activity the targets are my clubs, under their own header.
        assertEquals(Arrays.asList("我的社团", "青年商会"), texts(list));

        ((CheckBox) list.getChildAt(1).findViewById(R.id.check_forwardItem)).setChecked(true);
        forward.findViewById(R.id.submit_clubPbSecAct).performClick();
        // This forward goes through the back end, so the screen finishes only after the share is
        // stored.
        assertTrue(TestSupport.idleUntil(forward::isFinishing));
        assertEquals(forward.getString(R.string.forward_success), ShadowToast.getTextOfLatestToast());
        // The share record links the club, the activity id as cid, and the forwarding user.
        JSONObject shared = TestPeople.find("clubForwards", "communityId", club);
        assertEquals(act, shared.getString("cid"));
        assertEquals(me, shared.getString("uid"));
    }

    // ---- helpers ----

    /** Lets the requests still in flight come back before the next test starts. */
    @After
    public void settle() {
        // Runs after every test and idles long enough for late replies to land before the next
        // test starts.
        TestSupport.idleFor(300);
    }

    /** MainActivity with the user signed in, the login screen gone on to it, and the user's friends loaded. */
    private static MainActivity signedIn(String mobile, String password, String... friends) {
        // MainActivity is built before signing in, so it sees the sign-in and loads the user's
        // friends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn(mobile, password);
        // Compares the key set of the friend list with exactly the given ids; an empty friends
        // argument therefore waits for an empty list.
        assertTrue(TestSupport.idleUntil(() -> ApplicationUtils.getInstance().getFriendList().keySet().equals(new HashSet<>(Arrays.asList(friends)))));
        return main;
    }

    /** Taps search on the people finder and returns the names the results show. */
    private static List<String> searchPeople(FinderActivity finder) {
        // Each call starts a fresh results screen from the finder's current keyword, filters and
        // tab.
        finder.findViewById(R.id.searchText_searchFriendHeader).performClick();
        FinderSecActivity results = Robolectric.buildActivity(FinderSecActivity.class, next(finder)).setup().get();
        RecyclerView list = results.findViewById(R.id.recycler_searchResultFrag);
        // Waits for at least one result, so a search that finds nobody fails this assertion
        // instead of returning an empty list.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Binds every item to a new holder of view type 0 rather than reading laid-out
            // children, so results off screen are included.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.name_contactsItem)).getText().toString());
        }
        return names;
    }

    /** The person's information screen (TaInfoFragment), as the person's page opens it. */
    private static PhoneBookSecActivity taInfo(String uid) {
        // isFriend is false, so the screen treats the person as a stranger; the SMS and secretary
        // tests rely on this.
        Intent intent = new Intent().putExtra("currentFrag", 520).putExtra("userId", uid).putExtra("isFriend", false);
        PhoneBookSecActivity info = Robolectric.buildActivity(PhoneBookSecActivity.class, intent).setup().get();
        // The screen is returned only after the phone number has loaded, which marks the profile
        // as filled in.
        assertTrue(TestSupport.idleUntil(() -> !((TextView) info.findViewById(R.id.tel_taInfoFrag)).getText().toString().isEmpty()));
        return info;
    }

    /** Taps the entry of the person page's "more" menu. */
    private static void menu(BookTaDescribeListActivity page, String entry) {
        // The menu comes with the /isCollection answer.
        assertTrue(TestSupport.idleUntil(() -> page.findViewById(R.id.moreIcon_taDesListAct).hasOnClickListeners()));
        // The more icon opens a popup whose list holds the menu entries as strings.
        page.findViewById(R.id.moreIcon_taDesListAct).performClick();
        ListView list = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_popupLayout);
        // Entries are compared by equality with the adapter items, so the exact label is needed;
        // an unknown label throws an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** The laid-out row of the list that shows the text. */
    private static View laidOutRow(ListView list, String text) {
        // A one-element array lets the lambda hand the found row back; if several rows match, the
        // last one wins.
        View[] row = new View[1];
        assertTrue(TestSupport.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only laid-out children are checked, unlike shows, so the returned row is a real
                // view that can be clicked.
                if (TestSupport.texts(list.getChildAt(i)).contains(text)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        }));
        return row[0];
    }

    /** Opens the phone-book tab and returns its view. */
    private static ListView phoneBook(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.phoneBook_mainAct)).performClick();
        // Gives the tab time to load its list before the list view is returned.
        TestSupport.idleFor(300);
        return main.findViewById(R.id.listV_mainBookFrag);
    }

    /** Types the keyword into the phone book's search box and, once the screen has settled, taps search. */
    private static void search(View book, String keyword) {
        ((EditText) book.findViewById(R.id.search_mainPbHeader)).setText(keyword);
        // Lets the screen react to the typed text before search is tapped.
        TestSupport.idleFor(100);
        book.findViewById(R.id.start_mainPbHeader).performClick();
    }

    /** Whether the view, or a row of the list it is, shows the text (every row is drawn, not only those on screen). */
    private static boolean shows(View view, String text) {
        // Matches substrings, so one character of a name is enough to count as shown.
        for (String t : texts(view)) if (t.contains(text)) return true;
        return false;
    }

    /**
     * Collects the texts of every row for lists: ListView rows come from getView with no view to
     * reuse, and RecyclerView items get a new holder of each item's view type; null rows are
     * skipped and other views are read directly.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, (ListView) view);
                if (row != null) out.addAll(TestSupport.texts(row));
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                out.addAll(TestSupport.texts(holder.itemView));
            }
        } else {
            out.addAll(TestSupport.texts(view));
        }
        return out;
    }

    /** The phone's contacts (raw_contacts and their data rows): two users of the app, a stranger and an e-mail. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Each entry is contact id, data1 value and mimetype; contact 2 has both a phone and an
         * email row, so only its phone can match a user.
         */
        private static final String[][] DATA = {
                {"1", "+86 136-0000-0412", "vnd.android.cursor.item/phone_v2"},
                {"2", "136 0000 0413", "vnd.android.cursor.item/phone_v2"},
                {"2", "li@example.com", "vnd.android.cursor.item/email_v2"},
                {"3", "13600000419", "vnd.android.cursor.item/phone_v2"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The raw_contacts query returns the three contact ids; any other path is taken as a
            // data query for a single contact.
            if (uri.getPath().endsWith("raw_contacts")) {
                MatrixCursor ids = new MatrixCursor(new String[]{"contact_id"});
                for (String id : new String[]{"1", "2", "3"}) ids.addRow(new Object[]{id});
                return ids;
            }
            MatrixCursor rows = new MatrixCursor(new String[]{"data1", "mimetype"});
            // Matches rows whose id equals the first selection argument, which must therefore be
            // present; for example args of 2 return that contact's phone row and its email row.
            for (String[] d : DATA) if (d[0].equals(args[0])) rows.addRow(new Object[]{d[1], d[2]});
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the system the provider started.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are ignored, since the app only reads the contacts.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture of the QR code of this text. */
    private static Bitmap qrCode(String text) throws Exception {
        // Encodes the text as a 300 by 300 QR matrix, the same size as the bitmap it is painted
        // into.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            // Paints set modules black and the rest white, pixel by pixel, so a decoder sees a
            // plain black and white code.
            for (int x = 0; x < 300; x++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return bitmap;
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each started intent is read
        // once, and it returns null when none is waiting.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The next activity the activity starts, waiting for the back end. */
    private static Intent awaitNext(Activity activity) {
        // A one-element array carries the intent out of the lambda.
        Intent[] started = new Intent[1];
        // Each poll consumes a started intent, so the first one started after this call is the one
        // returned.
        assertTrue(TestSupport.idleUntil(() -> (started[0] = next(activity)) != null));
        return started[0];
    }
}
