/*
 * Robolectric tests for the app's messaging screens: the messages tab, chat, notifications, system
 * messages, schedules, customer service, the VIP secretary, club notices, recommendation letters
 * and help. Each test seeds rows in the in-process TestServer through MessageRecords, then drives
 * the real activities. Most tests sign in first with signingIn, which leaves MainActivity paused
 * until the test resumes it. Chat traffic is injected and read back through the EMClient chat
 * manager. Screens are followed by taking the next started Intent and building that activity.
 * Assertions find text by walking the shown views, and idleUntil or idleFor let asynchronous loads
 * finish.
 */
package com.dalvivex.www.friendly;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.activity.AccMainActivity;
import com.dalvivex.www.friendly.activity.ChatActivity;
import com.dalvivex.www.friendly.activity.LoginActivity;
import com.dalvivex.www.friendly.activity.MsgMainActivity;
import com.dalvivex.www.friendly.activity.PhoneBookSecActivity;
import com.dalvivex.www.friendly.activity.SystemMessageActivity;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.bean.BookFriendInfo;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.db.UserDao;
import com.dalvivex.www.friendly.myService.MyServiceMsgTask;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import java.util.Calendar;
import java.util.List;

import server.MessageRecords;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs on a tall 360 by 1600 dp screen qualifier, so layout and isShown checks are made
 * against that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MessageJobsTest {
    static {
        // Starts the test server once, when the class loads and before any test runs. All tests
        // share its records, and each test uses mobile numbers that no other test uses.
        TestServer.start();
    }

    /** Signed in, the messages tab shows its ads, the conversations, the unread system-message count and today's schedules; a long press deletes a conversation. */
    @Test
    public void messagesTabShowsConversationsNoticesAndTodaysSchedules() {
        // Server times are in seconds. The ad's window opens a minute before now and closes a day
        // after it. For example, now = 1000 gives a startDate of 940 and an endDate of 87400, so
        // the ad counts as current.
        long now = System.currentTimeMillis() / 1000;
        MessageRecords.insert("ads", "{ad_place:'news_home',is_community:'0',status:'1',payStatus:'1',pic:'',link:'',startDate:"
                + (now - 60) + ",endDate:" + (now + 86400) + "}");
        // The peer is registered before signing in, so its uid exists for the notice and the
        // message below.
        String peer = user("13900000102");
        // MainActivity stays paused after the login, and the seeding below happens before it
        // resumes and loads.
        ActivityController<MainActivity> c = signingIn("13900000101");
        String me = MessageRecords.uid("13900000101");
        // This is the one system message the header counts; a cid of "8" with the peer as detailId
        // is the kind that later opens the peer's chat.
        notice(me, "8", peer, "a friend wrote");
        // This schedule for today makes the date badge read 1.
        schedule(me, today(), "meet the team");
        // Delivers a text into the chat manager as if the peer had sent it to this user. That
        // creates the unread conversation the list shows.
        EMClient.getInstance().chatManager().receiveMessage(peer, EMMessage.createTxtSendMessage("hi there", me));
        // Resuming MainActivity after the login is what makes the tab load the seeded data.
        c.resume();
        MainActivity main = c.get();
        TextView count = (TextView) main.findViewById(R.id.content_msgHeaderItem);
        TextView badge = (TextView) main.findViewById(R.id.dateNum_msgHeaderItem);
        // All three loads are awaited together: the system-message count of one, the shown
        // schedule badge and the conversation row.
        assertTrue(TestSupport.idleUntil(() -> count.getText().toString().equals("【1条】") && badge.isShown()
                && find(main, "hi there") != null));
        assertEquals("1", badge.getText().toString());
        // Climbs from the message text up to its list row, where the unread tip and the long-press
        // handler sit.
        View row = row(find(main, "hi there"), R.id.relate_msgItem);
        // The tip view on the row is the unread mark for that conversation.
        assertTrue(row.findViewById(R.id.tips_msgItem).isShown());
        // An ad pager with at least one page shows that the current ad was loaded.
        assertTrue(TestSupport.idleUntil(() -> ((ViewPager) main.findViewById(R.id.viewPager_mainMsgFrag)).getAdapter().getCount() > 0));

        // The long press opens the dialog whose delete button is pressed next.
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_longTalkDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> find(main, "hi there") == null));
        // The deletion must also remove the conversation from the chat manager, not only the row
        // from the list.
        assertFalse(EMClient.getInstance().chatManager().getAllConversations().containsKey(peer));
    }

    /** Logged out, the messages tab shows the official recommendations; tapping one asks to log in. */
    @Test
    public void loggedOutShowsOfficialRecommendations() {
        // The club, activity and supply rows feed the three kinds of recommendation shown to a
        // logged-out user.
        MessageRecords.insert("clubs", "{name:'Harbour Club',logo:'',info:'sailing friends',area:'Ningbo',approve:'1'}");
        MessageRecords.insert("activities", "{title:'Spring Fair',pic:'',start_date:'2030-4-1',start_time:'9:30',address:'Hall 2'}");
        MessageRecords.insert("supplies", "{title:'Steel for sale',pic:'',addtime:'2030-03-01',content:'ten tons'}");
        // No sign-in here: setup creates, starts and resumes MainActivity in the logged-out state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> find(main, "Harbour Club") != null && find(main, "Spring Fair") != null
                && find(main, "Steel for sale") != null));
        // The activity's start_date and start_time are joined with a space after the label. Here
        // '2030-4-1' and '9:30' become "2030-4-1 9:30".
        assertTrue(find(main, "时间：2030-4-1 9:30") != null);
        row(find(main, "Harbour Club"), R.id.official_officialItem).performClick();
        // The tap starts LoginActivity instead of opening the club.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A newer unread conversation above a read one keeps the red dot of the messages tab. */
    @Test
    public void redDotStaysWhileAConversationIsUnread() {
        String read = user("13900000112");
        String unread = user("13900000113");
        ActivityController<MainActivity> c = signingIn("13900000111");
        String me = MessageRecords.uid("13900000111");
        EMClient.getInstance().chatManager().receiveMessage(read, EMMessage.createTxtSendMessage("old news", me));
        // Marks the first conversation read before the second message arrives.
        conversation(read).markAllMessagesAsRead();
        // Spaces the two arrivals in time, so the unread conversation is the later one and lists
        // above the read one.
        TestSupport.idleFor(50);
        EMClient.getInstance().chatManager().receiveMessage(unread, EMMessage.createTxtSendMessage("new news", me));
        c.resume();
        MainActivity main = c.get();
        assertTrue(TestSupport.idleUntil(() -> find(main, "old news") != null && find(main, "new news") != null));
        // The red dot is still shown even though a read conversation is also in the list.
        assertTrue(main.findViewById(R.id.redPointMsg_mainAct).isShown());
    }

    /** A message from a friend (kept on the phone as the phone book leaves it) shows as unread on the messages tab; the chat shows it, marks it read and sends a reply. */
    @Test
    public void chatShowsUnreadMessageAndSendsText() {
        // The name set on the server profile is also saved locally below, so the row can show it.
        String peer = user("13900000202", "Li Lei");
        ActivityController<MainActivity> c = signingIn("13900000201");
        String me = MessageRecords.uid("13900000201");
        BookFriendInfo friend = new BookFriendInfo();
        friend.setId(peer);
        friend.setName("Li Lei");
        // Saving the friend through UserDao leaves it on the phone the way the phone book does.
        // That is where the row's "Li Lei" comes from.
        new UserDao(c.get()).saveFriend(friend);
        c.resume();
        MainActivity main = c.get();
        // Must follow the resume, which starts the message service. The service is created here so
        // that incoming messages reach the tab.
        startedService();
        EMClient.getInstance().chatManager().receiveMessage(peer, EMMessage.createTxtSendMessage("hi there", me));
        // The conversation row must show both the text and the friend's name before the checks
        // below.
        assertTrue(TestSupport.idleUntil(() -> find(main, "hi there") != null && find(main, "Li Lei") != null));
        assertTrue(main.findViewById(R.id.redPointMsg_mainAct).isShown());
        View row = row(find(main, "hi there"), R.id.relate_msgItem);
        assertTrue(row.findViewById(R.id.tips_msgItem).isShown());

        row.performClick();
        // Opens the ChatActivity that the row click started.
        ChatActivity chat = follow(main, ChatActivity.class);
        assertNotNull(find(chat, "hi there"));
        // Opening the chat sets the conversation's unread count to zero.
        assertEquals(0, conversation(peer).getUnreadMsgCount());
        ((EditText) chat.findViewById(R.id.edit_chatAct)).setText("hello back");
        chat.findViewById(R.id.sendMsg_chatAct).performClick();
        // Gives the send time to finish before the conversation's last message is read.
        TestSupport.idleFor(200);
        EMMessage sent = conversation(peer).getLastMessage();
        assertEquals("hello back", ((EMTextMessageBody) sent.getBody()).getMessage());
        // The sent message reaches SUCCESS, and the next lines check that it is listed and that
        // the input box is cleared.
        assertEquals(EMMessage.Status.SUCCESS, sent.status());
        assertNotNull(find(chat, "hello back"));
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_chatAct)).getText().toString());
    }

    /** Emoji are typed from the emoji menu; holding the voice button records and sends a voice message; a picked picture is sent. */
    @Test
    public void chatSendsEmojiVoiceAndPicture() throws Exception {
        String peer = user("13900000212", "Han Mei");
        chatWith("13900000211", peer);
        ChatActivity chat = openChat(peer);
        // The emoji button shows the emoji panel, from which a face is tapped into the input box.
        chat.findViewById(R.id.emoji_chatAct).performClick();
        assertTrue(chat.findViewById(R.id.emojicon_chatAct).isShown());
        find(chat, "\uD83D\uDE0A").performClick();
        chat.findViewById(R.id.sendMsg_chatAct).performClick();
        // The sent text is exactly the one emoji that was tapped.
        assertEquals("\uD83D\uDE0A", ((EMTextMessageBody) conversation(peer).getLastMessage().getBody()).getMessage());

        // Recording and picking need mounted storage and these permissions, so both are granted
        // before the voice button is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        View voice = chat.findViewById(R.id.voice_chatAct);
        // Pressing starts a recording and releasing ends it. The 3 seconds the clock advances in
        // between become the voice length of 3.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        EMMessage voiceMessage = conversation(peer).getLastMessage();
        assertEquals(EMMessage.Type.VOICE, voiceMessage.getType());
        assertEquals(3, ((EMVoiceMessageBody) voiceMessage.getBody()).getLength());
        assertEquals(EMMessage.Status.SUCCESS, voiceMessage.status());
        TestSupport.idleFor(200);
        // A 3 second voice message is labelled "3''" in the chat list.
        assertNotNull(find(chat, "3''"));

        // An 8 by 8 PNG is written to the app's files directory to stand as the picked picture.
        File picture = new File(chat.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture button starts a picker. Its result is fed back below with the file path in
        // the "select_result" list.
        chat.findViewById(R.id.img_chatAct).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getPath());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // Receiving the result sends the picture at once, so it is already the conversation's last
        // message.
        EMMessage image = conversation(peer).getLastMessage();
        assertEquals(EMMessage.Type.IMAGE, image.getType());
        assertEquals(EMMessage.Status.SUCCESS, image.status());
    }

    /** Empty text is not sent, and a voice press shorter than a second sends nothing. */
    @Test
    public void chatSendsNoEmptyTextNorTooShortVoice() {
        String peer = user("13900000222", "Wang Wu");
        chatWith("13900000221", peer);
        ChatActivity chat = openChat(peer);
        // Send is pressed with the input box empty.
        chat.findViewById(R.id.sendMsg_chatAct).performClick();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View voice = chat.findViewById(R.id.voice_chatAct);
        // Down and up come without the clock moving, so the recording lasts 0 seconds, under one
        // second, and the too-short toast is shown.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("录制时间太短", ShadowToast.getTextOfLatestToast());
        // A count of zero shows that neither the empty text nor the short voice was stored.
        assertEquals(0, conversation(peer).getAllMsgCount());
    }

    /** After a text is sent, dragging the message list (which hides the keyboard) keeps the chat open. */
    @Test
    public void chatListIsDraggedAfterSending() {
        String peer = user("13900000292", "Sun Qi");
        chatWith("13900000291", peer);
        ChatActivity chat = openChat(peer);
        ((EditText) chat.findViewById(R.id.edit_chatAct)).setText("see you");
        chat.findViewById(R.id.sendMsg_chatAct).performClick();
        TestSupport.idleFor(200);
        ListView list = (ListView) chat.findViewById(R.id.listV_chatAct);
        // Five pixels below the top of the first row, so the drag starts on a message.
        float y = list.getChildAt(0).getTop() + 5;
        // Down, a 200 pixel move and up, at event times 0, 10 and 20 ms, make a downward drag of
        // the list.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y + 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y + 200, 0));
        // The sent text is still shown after the drag.
        assertNotNull(find(chat, "see you"));
    }

    /** A forwarded activity card shows as a card that opens the activity, a club card shows the club's name; a forward sends the card's fields, and a supply card without time and place (as My collection forwards it) still opens the supply. */
    @Test
    public void chatShowsAndSendsForwardedCards() {
        String peer = user("13900000232", "Zhao Liu");
        String me = chatWith("13900000231", peer);
        // An activity card carries its type, title, time, address, picture and id as message
        // attributes.
        receiveCard(peer, me, "type", "act", "title", "Spring Fair", "time", "2030-04-01", "address", "Hall 2", "pic", "", "id", "41");
        // A club card carries only a title, address, picture and id.
        receiveCard(peer, me, "type", "community", "title", "Harbour Club", "address", "Ningbo", "pic", "", "id", "7");
        ChatActivity chat = openChat(peer);
        // The club card is laid out with a width, not collapsed.
        assertTrue(find(chat, "Harbour Club").getWidth() > 0);
        // An activity card's title is shown after the label prefix, for example "Spring Fair"
        // becomes "【活动】标题：Spring Fair".
        TextView title = find(chat, "【活动】标题：Spring Fair");
        assertNotNull(title);
        // frame_talkLeftItem is the row of a message received from the peer.
        row(title, R.id.frame_talkLeftItem).performClick();
        Intent act = shadowOf(chat).getNextStartedActivity();
        // The started Intent carries the fragment code 770 and the card's id "41" as actId.
        assertEquals(770, act.getIntExtra("currentFrag", -1));
        assertEquals("41", act.getStringExtra("actId"));

        // The supply card has no time and no address set, which is the case being checked.
        ForwardInfo supply = new ForwardInfo();
        supply.setType("supply");
        supply.setTitle("Steel for sale");
        supply.setId("52");
        supply.setPic("");
        // A chat opened with forward = true and a ForwardInfo under actId sends that card to
        // paramID.
        Intent forward = new Intent(chat, ChatActivity.class).putExtra("paramID", peer).putExtra("forward", true).putExtra("actId", supply);
        // Building the activity is enough for the forward to be sent; nothing is pressed.
        ChatActivity forwarding = Robolectric.buildActivity(ChatActivity.class, forward).setup().get();
        TestSupport.idleFor(200);
        EMMessage sent = conversation(peer).getLastMessage();
        // Card fields travel as string attributes, read here with "" as the default when an
        // attribute is missing.
        assertEquals("supply", sent.getStringAttribute("type", ""));
        assertEquals("52", sent.getStringAttribute("id", ""));
        // frame_talkRightItem is the row of a message this user sent.
        row(find(forwarding, "【供求】标题：Steel for sale"), R.id.frame_talkRightItem).performClick();
        Intent opened = shadowOf(forwarding).getNextStartedActivity();
        // A supply card opens with fragment code 1536 and its id under supplyId.
        assertEquals(1536, opened.getIntExtra("currentFrag", -1));
        assertEquals("52", opened.getStringExtra("supplyId"));
    }

    /** While the app is in the background a new message is notified, under the sender's id. */
    @Test
    public void newMessageIsNotifiedInBackground() {
        String peer = user("13900000242", "Sun Qi");
        ActivityController<MainActivity> c = signingIn("13900000241");
        String me = MessageRecords.uid("13900000241");
        c.resume();
        // The service has to be created while MainActivity is resumed, since its start Intent
        // comes from there.
        startedService();
        // Pausing and stopping MainActivity puts the app in the background. The next line checks
        // the flag that this sets.
        c.pause().stop();
        assertTrue(ApplicationUtils.sharedPreferences.getBoolean("isBackGroundRun", false));
        EMClient.getInstance().chatManager().receiveMessage(peer, EMMessage.createTxtSendMessage("are you there", me));
        TestSupport.idleFor(200);
        NotificationManager notifications = (NotificationManager) c.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the sender's uid parsed as an int, so this lookup needs a numeric
        // uid.
        Notification shown = shadowOf(notifications).getNotification(Integer.parseInt(peer));
        assertNotNull(shown);
        // The notification's content is the message text.
        assertEquals("are you there", shadowOf(shown).getContentText().toString());
    }

    /** The notices of two senders each open their own sender's chat. */
    @Test
    public void eachNoticeOpensItsSendersChat() {
        String first = user("13900000243", "Zhou Ba");
        String second = user("13900000244", "Wu Jiu");
        ActivityController<MainActivity> c = signingIn("13900000245");
        String me = MessageRecords.uid("13900000245");
        c.resume();
        startedService();
        c.pause().stop();
        // Two senders write one after the other while the app is in the background.
        EMClient.getInstance().chatManager().receiveMessage(first, EMMessage.createTxtSendMessage("hello", me));
        EMClient.getInstance().chatManager().receiveMessage(second, EMMessage.createTxtSendMessage("hi", me));
        TestSupport.idleFor(200);
        NotificationManager notifications = (NotificationManager) c.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The later sender's notification is looked up under its own uid.
        Notification shown = shadowOf(notifications).getNotification(Integer.parseInt(second));
        // Its pending Intent opens the chat with that sender's id, not the first sender's.
        assertEquals(second, shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("paramID"));
    }

    /** The system messages list; opening one marks it viewed and goes where it points; one or all can be deleted. */
    @Test
    public void systemMessagesListOpenAndDelete() {
        String peer = user("13900000302");
        ActivityController<MainActivity> c = signingIn("13900000301");
        String me = MessageRecords.uid("13900000301");
        // The cid "8" notice points at the peer. Its id is kept so that its viewed flag can be
        // read later.
        String chatNotice = notice(me, "8", peer, "your friend wrote");
        // A null cid makes this a custom notice with no target.
        notice(me, null, null, "welcome aboard");
        // A third kind of notice, with cid "5" and detailId "1", so the header counts three.
        notice(me, "5", "1", "a club invites you");
        c.resume();
        MainActivity main = c.get();
        // Waits for the header to count all three notices before the list is opened.
        TestSupport.idleUntil(() -> ((TextView) main.findViewById(R.id.content_msgHeaderItem)).getText().toString().equals("【3条】"));
        main.findViewById(R.id.relate_msgHeaderItem).performClick();
        SystemMessageActivity list = follow(main, SystemMessageActivity.class);
        assertTrue(TestSupport.idleUntil(() -> find(list, "a club invites you") != null));
        assertNotNull(find(list, "welcome aboard"));

        // Opening the cid "8" notice starts ChatActivity with the notice's detailId, the peer, as
        // paramID.
        row(find(list, "your friend wrote"), R.id.relate_msgNoticeItem).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(peer, chat.getStringExtra("paramID"));
        // Opening a notice sets its viewed field to "1" on the server row.
        assertTrue(TestSupport.idleUntil(() -> "1".equals(MessageRecords.where("systemMessages", "id", chatNotice).get(0).getString("viewed"))));

        row(find(list, "welcome aboard"), R.id.relate_msgNoticeItem).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_longTalkDialog).performClick();
        // Deleting one notice leaves two server rows for the user, and removes its row from the
        // list.
        assertTrue(TestSupport.idleUntil(() -> MessageRecords.where("systemMessages", "uid", me).size() == 2 && find(list, "welcome aboard") == null));

        // The clear-all button asks for confirmation, and the sure button deletes every notice of
        // the user.
        list.findViewById(R.id.finish_systemMsgAct).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_auditDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> MessageRecords.where("systemMessages", "uid", me).isEmpty()));
        // An empty list shows the no-data view, and its adapter holds no rows.
        assertTrue(TestSupport.idleUntil(() -> list.findViewById(R.id.noData_systemMsgAct).isShown()));
        assertEquals(0, ((ListView) list.findViewById(R.id.listV_systemMsgAct)).getAdapter().getCount());
    }

    /** The schedule calendar marks the days of the month, lists a day's schedules and deletes one. */
    @Test
    public void scheduleCalendarMarksListsAndDeletes() throws Exception {
        ActivityController<MainActivity> c = signingIn("13900000401");
        String me = MessageRecords.uid("13900000401");
        Calendar now = Calendar.getInstance();
        // The other day is in the same month as today but never today. If today is the 15th, it is
        // year-month-1; if today is the 1st, it is year-month-2. Like today(), it has no zero
        // padding.
        String other = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + (now.get(Calendar.DATE) == 1 ? 2 : 1);
        // The id of today's schedule is kept so its deletion can be checked on the server.
        String first = schedule(me, today(), "meet the team");
        schedule(me, other, "call the bank");
        c.resume();
        MainActivity main = c.get();
        // A shown badge means today's schedules have loaded.
        TestSupport.idleUntil(() -> main.findViewById(R.id.dateNum_msgHeaderItem).isShown());
        main.findViewById(R.id.datePlan_msgHeaderItem).performClick();
        MsgMainActivity plan = follow(main, MsgMainActivity.class);
        assertTrue(TestSupport.idleUntil(() -> find(plan, "meet the team") != null));
        // Only the selected day, today, has its schedules listed; the other day's schedule is not.
        assertNull(find(plan, "call the bank"));
        // The calendar marks every day of the month that has a schedule, here both today and the
        // other day.
        assertTrue(TestSupport.idleUntil(() -> marks(plan).contains(other) && marks(plan).contains(today())));

        // The long press goes through the list's item listener, which opens the delete dialog.
        longPressItem(plan, R.id.listV_msgDatePlanFrag, find(plan, "meet the team"));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_longTalkDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> MessageRecords.where("schedules", "id", first).isEmpty() && find(plan, "meet the team") == null));
        // Once today's only schedule is gone, today loses its mark and the other day keeps its
        // mark.
        assertTrue(TestSupport.idleUntil(() -> !marks(plan).contains(today()) && marks(plan).contains(other)));
    }

    /** A new schedule needs a title and a place; then it is saved for the day picked in the calendar. */
    @Test
    public void newScheduleChecksTitleAndPlace() {
        ActivityController<MainActivity> c = signingIn("13900000411");
        String me = MessageRecords.uid("13900000411");
        c.resume();
        MainActivity main = c.get();
        main.findViewById(R.id.datePlan_msgHeaderItem).performClick();
        MsgMainActivity plan = follow(main, MsgMainActivity.class);
        // Gives the schedule page time to load before the new-plan button is pressed.
        TestSupport.idleFor(500);
        plan.findViewById(R.id.newPlan_msgPlanItem).performClick();
        PhoneBookSecActivity form = follow(plan, PhoneBookSecActivity.class);
        // The form's start date defaults to the day selected in the calendar, which is today when
        // the page opens.
        assertEquals(today(), ((TextView) form.findViewById(R.id.dateStart_scheduleFrag)).getText().toString());

        // With no title, saving shows a toast and stores nothing.
        form.findViewById(R.id.save_scheduleFrag).performClick();
        assertEquals("请输入日程", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.theme_scheduleFrag)).setText("visit the plant");
        // With a title but no place, a different toast is shown.
        form.findViewById(R.id.save_scheduleFrag).performClick();
        assertEquals("请输入地点", ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(300);
        // After both refusals the user still has no schedule rows.
        assertTrue(MessageRecords.where("schedules", "uid", me).isEmpty());

        ((EditText) form.findViewById(R.id.address_scheduleFrag)).setText("East gate");
        form.findViewById(R.id.save_scheduleFrag).performClick();
        // A valid save finishes the form.
        assertTrue(TestSupport.idleUntil(form::isFinishing));
        List<JSONObject> saved = MessageRecords.where("schedules", "uid", me);
        assertEquals(1, saved.size());
        assertEquals("visit the plant", saved.get(0).getString("title"));
        // The schedule is stored under the day from the calendar, in the same format as today().
        assertEquals(today(), saved.get(0).getString("date"));
        // The save also sets onRefresh in the shared preferences.
        assertTrue(ApplicationUtils.sharedPreferences.getBoolean("onRefresh", false));
    }

    /** Customer service from the account tab: the conversation shows both sides and the user's words are sent. */
    @Test
    public void customerServiceConversation() {
        ActivityController<MainActivity> c = signingIn("13900000501");
        String me = MessageRecords.uid("13900000501");
        // A seeded service reply with pid '1'. The user's own message is checked below with pid
        // "0".
        MessageRecords.insert("services", "{uid:'" + me + "',pid:'1',content:'How can we help?',addtime:'1500000000'}");
        c.resume();
        MainActivity main = c.get();
        ((android.widget.RadioButton) main.findViewById(R.id.account_mainAct)).performClick();
        TestSupport.idleFor(300);
        main.findViewById(R.id.secretary_accountFrag).performClick();
        AccMainActivity service = follow(main, AccMainActivity.class);
        assertTrue(TestSupport.idleUntil(() -> find(service, "How can we help?") != null));

        // Pressing send with an empty box adds no row, so the user still has only the seeded one.
        service.findViewById(R.id.sendMsg_talkFrag).performClick();
        TestSupport.idleFor(300);
        assertEquals(1, MessageRecords.where("services", "uid", me).size());
        ((EditText) service.findViewById(R.id.edit_talkFrag)).setText("My ad was not shown");
        service.findViewById(R.id.sendMsg_talkFrag).performClick();
        assertTrue(TestSupport.idleUntil(() -> find(service, "My ad was not shown") != null));
        // The test expects the user's new row first among their service rows.
        JSONObject sent = MessageRecords.where("services", "uid", me).get(0);
        assertEquals("0", sent.getString("pid"));
        assertEquals("My ad was not shown", sent.getString("content"));
    }

    /** A VIP asks the secretary about a person; each question uses one of the VIP's helps, and none is sent without one. */
    @Test
    public void secretaryConversationUsesTheVipsHelps() {
        String peer = user("13900000512", "Zhou Ba");
        ActivityController<MainActivity> c = signingIn("13900000511");
        String me = MessageRecords.uid("13900000511");
        // Sets is_vip on the server user's profile.
        TestServer.user("13900000511", "secret1").info.put("is_vip", 1);
        // A VIP row with one help left (secretary_num '1'). Its id is kept to read the count back.
        String vip = MessageRecords.insert("vips", "{uid:'" + me + "',expiration:'2099-01-01',messages_num:'0',secretary_num:'1'}");
        // A seeded secretary greeting about the peer, which the conversation shows on opening.
        MessageRecords.insert("secretaries", "{uid:'" + me + "',tid:'" + peer + "',pid:'1',content:'What would you like to know?',addtime:'1500000000'}");
        c.resume();
        // As the person's page (TaInfoFragment) opens it for a VIP with helps left.
        Intent asked = new Intent(".friendly.activity.MsgMainActivity").putExtra("currentFrag", 530).putExtra("paramID", peer);
        // Built straight from the Intent with fragment code 530 and the peer's id.
        MsgMainActivity secretary = Robolectric.buildActivity(MsgMainActivity.class, asked).setup().get();
        assertTrue(TestSupport.idleUntil(() -> find(secretary, "What would you like to know?") != null));

        ((EditText) secretary.findViewById(R.id.edit_advisoryFrag)).setText("Is his company sound?");
        secretary.findViewById(R.id.sendMsg_advisoryFrag).performClick();
        assertTrue(TestSupport.idleUntil(() -> find(secretary, "Is his company sound?") != null));
        // The first question uses the only help, so secretary_num falls from 1 to 0.
        assertEquals("0", MessageRecords.where("vips", "id", vip).get(0).getString("secretary_num"));

        ((EditText) secretary.findViewById(R.id.edit_advisoryFrag)).setText("And his partner?");
        secretary.findViewById(R.id.sendMsg_advisoryFrag).performClick();
        // With no helps left, the second question is refused with a toast.
        assertTrue(TestSupport.idleUntil(() -> "小秘书次数不足".equals(ShadowToast.getTextOfLatestToast())));
        // Only the seeded greeting and the first question are stored; the refused question is not.
        assertEquals(2, MessageRecords.where("secretaries", "uid", me).size());
    }

    /** The club notices among the system messages open their club. */
    @Test
    public void clubNoticesOpenTheirClub() {
        ActivityController<MainActivity> c = signingIn("13900000701");
        String me = MessageRecords.uid("13900000701");
        // A cid "4" notice points at club 77 through its detailId.
        notice(me, "4", "77", "the club meets on Friday");
        // A cid "8" notice must not show among the club notices.
        notice(me, "8", "10001", "a friend wrote");
        c.resume();
        // Fragment code 261 opens the club notices on PhoneBookSecActivity.
        Intent notices = new Intent(".friendly.activity.PhoneBookSecActivity").putExtra("currentFrag", 261);
        PhoneBookSecActivity clubNotices = Robolectric.buildActivity(PhoneBookSecActivity.class, notices).setup().get();
        assertTrue(TestSupport.idleUntil(() -> find(clubNotices, "the club meets on Friday") != null));
        assertNull(find(clubNotices, "a friend wrote"));
        row(find(clubNotices, "the club meets on Friday"), R.id.relate_msgNoticeItem).performClick();
        Intent club = shadowOf(clubNotices).getNextStartedActivity();
        // The club screen is started by action, with the notice's detailId as actId.
        assertEquals(".friendly.activity.PhoneBookClubActivity", club.getAction());
        assertEquals("77", club.getStringExtra("actId"));
    }

    /** The letters of recommendation the user received from friends, and the clubs' recommendations. */
    @Test
    public void recommendationLettersReceived() {
        // Signs in and resumes at once; the controller is not needed after that.
        signingIn("13900000711").resume();
        String me = MessageRecords.uid("13900000711");
        String friend = user("13900000712", "Qian Jiu");
        // A type '1' letter comes from a friend, named through recommendUid.
        MessageRecords.insert("letters", "{uid:'" + me + "',recommendUid:'" + friend + "',type:'1',content:'A partner you can trust',pic:''}");
        String clubId = MessageRecords.insert("clubs", "{name:'Harbour Club',logo:'',info:'',area:'',approve:'1'}");
        // A type '2' letter comes from a club, named through communityId, which is the inserted
        // club's id.
        MessageRecords.insert("letters", "{uid:'" + me + "',communityId:'" + clubId + "',type:'2',content:'Our treasurer for ten years',pic:''}");
        MsgMainActivity friends = Robolectric.buildActivity(MsgMainActivity.class,
                new Intent(".friendly.activity.MsgMainActivity").putExtra("currentFrag", 6)).setup().get();
        assertTrue(TestSupport.idleUntil(() -> find(friends, "A partner you can trust") != null && find(friends, "Qian Jiu") != null));
        assertNull(find(friends, "Our treasurer for ten years"));
        MsgMainActivity clubs = Robolectric.buildActivity(MsgMainActivity.class,
                new Intent(".friendly.activity.MsgMainActivity").putExtra("currentFrag", 7)).setup().get();
        assertTrue(TestSupport.idleUntil(() -> find(clubs, "Our treasurer for ten years") != null && find(clubs, "Harbour Club") != null));
    }

    /** Help and feedback lists the common questions the server starts with and sends advice; empty advice is refused. */
    @Test
    public void helpListsQuestionsAndSendsAdvice() {
        ActivityController<MainActivity> c = signingIn("13900000601");
        String me = MessageRecords.uid("13900000601");
        c.resume();
        MainActivity main = c.get();
        // The help row shows in the conversation list after sign-in, with no seeding.
        assertTrue(TestSupport.idleUntil(() -> find(main, "详细使用说明请点击查看更多") != null));
        row(find(main, "详细使用说明请点击查看更多"), R.id.relate_msgItem).performClick();
        MsgMainActivity help = follow(main, MsgMainActivity.class);
        // The common questions come from the server's starting records.
        assertTrue(TestSupport.idleUntil(() -> find(help, "1.如何添加好友？") != null));

        // Sending with the box empty shows a toast.
        help.findViewById(R.id.send_allListFrag).performClick();
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        ((EditText) help.findViewById(R.id.advice_allListFrag)).setText("More dark colours please");
        help.findViewById(R.id.send_allListFrag).performClick();
        // A successful send shows a success toast, stores the advice for the user and clears the
        // box.
        assertTrue(TestSupport.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("More dark colours please", MessageRecords.where("advices", "uid", me).get(0).getString("content"));
        assertEquals("", ((EditText) help.findViewById(R.id.advice_allListFrag)).getText().toString());
    }

    // ---- helpers

    private static String user(String mobile) {
        // Every user is registered with the password "secret1", which signingIn also uses. The uid
        // is then looked up by mobile.
        TestServer.user(mobile, "secret1");
        return MessageRecords.uid(mobile);
    }

    /** A registered user with a name on the profile. */
    private static String user(String mobile, String name) {
        // The name goes into the server profile's info map, and the chat and lists show it.
        TestServer.user(mobile, "secret1").info.put("name", name);
        return MessageRecords.uid(mobile);
    }

    /** Signs in (MainActivity open) so that a chat with the peer can be opened; returns the user's id. */
    private static String chatWith(String mobile, String peer) {
        // MainActivity is resumed after sign-in, and its controller is dropped; only the uid is
        // returned.
        signingIn(mobile).resume();
        return MessageRecords.uid(mobile);
    }

    /** The chat screen with the peer, as a friend row of the phone book opens it. */
    /** A forwarded card from the peer: a message with these attributes, in pairs of key and value. */
    private static void receiveCard(String peer, String me, String... attributes) {
        // The body text is fixed. The card's content is carried only in the attributes.
        EMMessage card = EMMessage.createTxtSendMessage("forward", me);
        // Attributes are read in key and value pairs. For example, ("type", "act", "id", "41")
        // sets type to act and id to 41. An odd count would index past the end of the array on the
        // last key.
        for (int i = 0; i < attributes.length; i += 2) card.setAttribute(attributes[i], attributes[i + 1]);
        // Delivered as received from the peer, so the card lists as an incoming message.
        EMClient.getInstance().chatManager().receiveMessage(peer, card);
    }

    /**
     * Opens the chat with the peer, with only paramID set, as a friend row of the phone book opens
     * it.
     */
    private static ChatActivity openChat(String peer) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("paramID", peer)).setup().get();
        // Gives the chat's loading time to run before any checks.
        TestSupport.idleFor(300);
        return chat;
    }

    private static EMConversation conversation(String peer) {
        // The false argument asks not to create a conversation, so a peer with no messages gives
        // no conversation.
        return EMClient.getInstance().chatManager().getConversation(peer, EMConversation.EMConversationType.Chat, false);
    }

    /** The message service MainActivity started, created as the system would. */
    private static void startedService() {
        // Takes the next service Intent the application started. Robolectric does not run started
        // services itself, so the test creates the service below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        // Only create runs, which is where the service is expected to set itself up.
        Robolectric.buildService(MyServiceMsgTask.class, started).create();
    }

    /** MainActivity open and paused while the user signs in; resume it to come back to it. */
    private static ActivityController<MainActivity> signingIn(String mobile) {
        // setup creates, starts and resumes MainActivity; the pause that follows leaves it open
        // behind the login screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.pause();
        TestServer.user(mobile, "secret1");
        // Logs in through the real LoginActivity with the fixed password.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.mobile_loginAct)).setText(mobile);
        ((EditText) login.get().findViewById(R.id.password_loginAct)).setText("secret1");
        login.get().findViewById(R.id.loginBtn_loginAct).performClick();
        // A finishing LoginActivity marks a successful login. Otherwise the assertion fails with
        // the message "login".
        assertTrue("login", TestSupport.idleUntil(() -> login.get().isFinishing()));
        // Tears down the login screen so it is not left open.
        login.pause().stop().destroy();
        return c;
    }

    /**
     * Builds the date without zero padding. Calendar months count from 0, so the third month on
     * the 5th gives year-3-5.
     */
    private static String today() {
        Calendar now = Calendar.getInstance();
        // This is the same format as the schedule rows' date and the form's start date.
        return now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
    }

    /** A system message for the user, as the back end leaves one when something happens (cid null: a custom one). */
    private static String notice(String uid, String cid, String detailId, String content) {
        // The row is built as a JSONObject so that a null value can be given. fastjson's
        // toJSONString leaves null fields out by default, so a null cid has no key at all.
        JSONObject row = new JSONObject();
        row.put("uid", uid);
        row.put("cid", cid);
        row.put("detailId", detailId);
        row.put("content", content);
        // The add time is the current time in seconds, as a string.
        row.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        // Returns the id of the inserted notice row.
        return MessageRecords.insert("systemMessages", row.toJSONString());
    }

    /**
     * Inserts a schedule with a fixed place, aid "0" and now as its start time, filed under the
     * given date string. Returns its id.
     */
    private static String schedule(String uid, String date, String title) {
        JSONObject row = new JSONObject();
        row.put("uid", uid);
        row.put("aid", "0");
        row.put("title", title);
        row.put("address", "Room 1");
        row.put("startTime", String.valueOf(System.currentTimeMillis() / 1000));
        row.put("date", date);
        // Returns the id of the inserted schedule row, which tests use to check its deletion.
        return MessageRecords.insert("schedules", row.toJSONString());
    }

    /**
     * Opens the screen that the given activity last started. Each call uses up one started Intent.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        // The activity is built from the started Intent, so it receives the same extras.
        T to = Robolectric.buildActivity(screen, next).setup().get();
        // Gives the new screen time to load before it is returned.
        TestSupport.idleFor(200);
        return to;
    }

    /** The shown TextView (not an input box) with this text on the activity's screen, or null. */
    private static TextView find(Activity activity, String text) {
        // The search starts at the decor view, so it covers the whole window.
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        // A hidden view prunes its whole subtree. Text in a gone or invisible view, or under one,
        // is never found.
        if (!view.isShown()) return null;
        // Input boxes are skipped, so typed text is not mistaken for a shown message.
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first in child order; the first match is returned.
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The enclosing view with this id (the row a text sits in). */
    private static View row(View view, int id) {
        while (view.getId() != id) view = (View) view.getParent();
        // Reached once the climb finds the id: the view itself if it carries the id, else its
        // nearest ancestor that does.
        return view;
    }

    /** A long press on the list item that holds the view, as the list reports it to its listener. */
    private static void longPressItem(Activity activity, int listId, View inItem) {
        ListView list = (ListView) activity.findViewById(listId);
        View item = inItem;
        while (item.getParent() != list) item = (View) item.getParent();
        // The item is the list's direct child that contains the given view, and its position comes
        // from the list.
        int position = list.getPositionForView(item);
        // The listener is called directly, with the position and the adapter's item id, so no
        // touch timing is involved.
        list.getOnItemLongClickListener().onItemLongClick(list, item, position, list.getItemIdAtPosition(position));
    }

    /** The days the calendar marks, read from its month view. */
    @SuppressWarnings("unchecked")
    private static List<String> marks(Activity plan) {
        // Reads the calendar's month view and its private marked list by reflection.
        try {
            View month = ((cn.aigestudio.datepicker.views.DatePicker) plan.findViewById(R.id.datePicker_msgDatePlanFrag)).monthView;
            java.lang.reflect.Field marked = month.getClass().getDeclaredField("marked");
            marked.setAccessible(true);
            // Returns the list object read from the month view, so it shows the marks as they are
            // at the time of the check.
            return (List<String>) marked.get(month);
        } catch (ReflectiveOperationException e) {
            // A failed lookup becomes an AssertionError, which fails the test.
            throw new AssertionError(e);
        }
    }
}
