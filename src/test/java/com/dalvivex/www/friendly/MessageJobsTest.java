package com.dalvivex.www.friendly;

import android.app.Activity;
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
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MessageJobsTest {
    static {
        TestServer.start();
    }

    /** M1: signed in, the messages tab shows the conversations, the unread system-message count and today's schedules. */
    @Test
    public void m1_messagesTabShowsConversationsNoticesAndTodaysSchedules() {
        String peer = user("13900000102");
        ActivityController<MainActivity> c = signingIn("13900000101");
        String me = MessageRecords.uid("13900000101");
        notice(me, "8", peer, "a friend wrote");
        schedule(me, today(), "meet the team");
        EMClient.getInstance().chatManager().receiveMessage(peer, EMMessage.createTxtSendMessage("hi there", me));
        c.resume();
        MainActivity main = c.get();
        TextView count = (TextView) main.findViewById(R.id.content_msgHeaderItem);
        TextView badge = (TextView) main.findViewById(R.id.dateNum_msgHeaderItem);
        assertTrue(TestSupport.idleUntil(() -> count.getText().toString().equals("【1条】") && badge.isShown()
                && find(main, "hi there") != null));
        assertEquals("1", badge.getText().toString());
        View row = row(find(main, "hi there"), R.id.relate_msgItem);
        assertTrue(row.findViewById(R.id.tips_msgItem).isShown());
    }

    /** M1: logged out, the messages tab shows the official recommendations; tapping one asks to log in. */
    @Test
    public void m1_loggedOutShowsOfficialRecommendations() {
        MessageRecords.insert("clubs", "{name:'Harbour Club',logo:'',info:'sailing friends',area:'Ningbo',approve:'1'}");
        MessageRecords.insert("activities", "{title:'Spring Fair',pic:'',start_time:'2030-04-01',address:'Hall 2'}");
        MessageRecords.insert("supplies", "{title:'Steel for sale',pic:'',addtime:'2030-03-01',content:'ten tons'}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> find(main, "Harbour Club") != null && find(main, "Spring Fair") != null
                && find(main, "Steel for sale") != null));
        row(find(main, "Harbour Club"), R.id.official_officialItem).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** M3: the system messages list; opening one marks it viewed and goes where it points; one or all can be deleted. */
    @Test
    public void m3_systemMessagesListOpenAndDelete() {
        String peer = user("13900000302");
        ActivityController<MainActivity> c = signingIn("13900000301");
        String me = MessageRecords.uid("13900000301");
        String chatNotice = notice(me, "8", peer, "your friend wrote");
        notice(me, null, null, "welcome aboard");
        notice(me, "5", "1", "a club invites you");
        c.resume();
        MainActivity main = c.get();
        TestSupport.idleUntil(() -> ((TextView) main.findViewById(R.id.content_msgHeaderItem)).getText().toString().equals("【3条】"));
        main.findViewById(R.id.relate_msgHeaderItem).performClick();
        SystemMessageActivity list = follow(main, SystemMessageActivity.class);
        assertTrue(TestSupport.idleUntil(() -> find(list, "a club invites you") != null));
        assertNotNull(find(list, "welcome aboard"));

        row(find(list, "your friend wrote"), R.id.relate_msgNoticeItem).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(peer, chat.getStringExtra("paramID"));
        assertTrue(TestSupport.idleUntil(() -> "1".equals(MessageRecords.where("systemMessages", "id", chatNotice).get(0).getString("viewed"))));

        row(find(list, "welcome aboard"), R.id.relate_msgNoticeItem).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_longTalkDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> MessageRecords.where("systemMessages", "uid", me).size() == 2 && find(list, "welcome aboard") == null));

        list.findViewById(R.id.finish_systemMsgAct).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_auditDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> MessageRecords.where("systemMessages", "uid", me).isEmpty()));
        assertTrue(TestSupport.idleUntil(() -> list.findViewById(R.id.noData_systemMsgAct).isShown()));
        assertEquals(0, ((ListView) list.findViewById(R.id.listV_systemMsgAct)).getAdapter().getCount());
    }

    /** M4: the schedule calendar marks the days of the month, lists a day's schedules and deletes one. */
    @Test
    public void m4_scheduleCalendarMarksListsAndDeletes() throws Exception {
        ActivityController<MainActivity> c = signingIn("13900000401");
        String me = MessageRecords.uid("13900000401");
        Calendar now = Calendar.getInstance();
        String other = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + (now.get(Calendar.DATE) == 1 ? 2 : 1);
        String first = schedule(me, today(), "meet the team");
        schedule(me, other, "call the bank");
        c.resume();
        MainActivity main = c.get();
        TestSupport.idleUntil(() -> main.findViewById(R.id.dateNum_msgHeaderItem).isShown());
        main.findViewById(R.id.datePlan_msgHeaderItem).performClick();
        MsgMainActivity plan = follow(main, MsgMainActivity.class);
        assertTrue(TestSupport.idleUntil(() -> find(plan, "meet the team") != null));
        assertNull(find(plan, "call the bank"));
        assertTrue(TestSupport.idleUntil(() -> marks(plan).contains(other) && marks(plan).contains(today())));

        longPressItem(plan, R.id.listV_msgDatePlanFrag, find(plan, "meet the team"));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_longTalkDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> MessageRecords.where("schedules", "id", first).isEmpty() && find(plan, "meet the team") == null));
        TestSupport.idleFor(1000);
        System.out.println("MARKS " + marks(plan) + " " + today() + " " + other);
        assertTrue(TestSupport.idleUntil(() -> !marks(plan).contains(today()) && marks(plan).contains(other)));
    }

    /** M4: a new schedule needs a title and a place; then it is saved for the day picked in the calendar. */
    @Test
    public void m4_newScheduleChecksTitleAndPlace() {
        ActivityController<MainActivity> c = signingIn("13900000411");
        String me = MessageRecords.uid("13900000411");
        c.resume();
        MainActivity main = c.get();
        main.findViewById(R.id.datePlan_msgHeaderItem).performClick();
        MsgMainActivity plan = follow(main, MsgMainActivity.class);
        TestSupport.idleFor(500);
        plan.findViewById(R.id.newPlan_msgPlanItem).performClick();
        PhoneBookSecActivity form = follow(plan, PhoneBookSecActivity.class);
        assertEquals(today(), ((TextView) form.findViewById(R.id.dateStart_scheduleFrag)).getText().toString());

        form.findViewById(R.id.save_scheduleFrag).performClick();
        assertEquals("请输入日程", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.theme_scheduleFrag)).setText("visit the plant");
        form.findViewById(R.id.save_scheduleFrag).performClick();
        assertEquals("请输入地点", ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(300);
        assertTrue(MessageRecords.where("schedules", "uid", me).isEmpty());

        ((EditText) form.findViewById(R.id.address_scheduleFrag)).setText("East gate");
        form.findViewById(R.id.save_scheduleFrag).performClick();
        assertTrue(TestSupport.idleUntil(form::isFinishing));
        List<JSONObject> saved = MessageRecords.where("schedules", "uid", me);
        assertEquals(1, saved.size());
        assertEquals("visit the plant", saved.get(0).getString("title"));
        assertEquals(today(), saved.get(0).getString("date"));
        assertTrue(ApplicationUtils.sharedPreferences.getBoolean("onRefresh", false));
    }

    /** M6: help and feedback lists the common questions and sends advice; empty advice is refused. */
    @Test
    public void m6_helpListsQuestionsAndSendsAdvice() {
        MessageRecords.insert("questions", "{title:'How do I add a friend',content:'<p>Tap +</p>'}");
        ActivityController<MainActivity> c = signingIn("13900000601");
        String me = MessageRecords.uid("13900000601");
        c.resume();
        MainActivity main = c.get();
        assertTrue(TestSupport.idleUntil(() -> find(main, "欢迎您登录“星桥”！") != null));
        row(find(main, "欢迎您登录“星桥”！"), R.id.relate_msgItem).performClick();
        MsgMainActivity help = follow(main, MsgMainActivity.class);
        assertTrue(TestSupport.idleUntil(() -> find(help, "1.How do I add a friend") != null));

        help.findViewById(R.id.send_allListFrag).performClick();
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        ((EditText) help.findViewById(R.id.advice_allListFrag)).setText("More dark colours please");
        help.findViewById(R.id.send_allListFrag).performClick();
        assertTrue(TestSupport.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("More dark colours please", MessageRecords.where("advices", "uid", me).get(0).getString("content"));
        assertEquals("", ((EditText) help.findViewById(R.id.advice_allListFrag)).getText().toString());
    }

    // ---- helpers

    private static String user(String mobile) {
        TestServer.user(mobile, "secret1");
        return MessageRecords.uid(mobile);
    }

    /** MainActivity open and paused while the user signs in; resume it to come back to it. */
    private static ActivityController<MainActivity> signingIn(String mobile) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.pause();
        TestSupport.signIn(mobile, "secret1");
        return c;
    }

    private static String today() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
    }

    /** A system message for the user, as the back end leaves one when something happens (cid null: a custom one). */
    private static String notice(String uid, String cid, String detailId, String content) {
        JSONObject row = new JSONObject();
        row.put("uid", uid);
        row.put("cid", cid);
        row.put("detailId", detailId);
        row.put("content", content);
        row.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        return MessageRecords.insert("systemMessages", row.toJSONString());
    }

    private static String schedule(String uid, String date, String title) {
        JSONObject row = new JSONObject();
        row.put("uid", uid);
        row.put("aid", "0");
        row.put("title", title);
        row.put("address", "Room 1");
        row.put("startTime", String.valueOf(System.currentTimeMillis() / 1000));
        row.put("date", date);
        return MessageRecords.insert("schedules", row.toJSONString());
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        T to = Robolectric.buildActivity(screen, next).setup().get();
        TestSupport.idleFor(200);
        return to;
    }

    /** The shown TextView with this text on the activity's screen, or null. */
    private static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The enclosing view with this id (the row a text sits in). */
    private static View row(View view, int id) {
        while (view.getId() != id) view = (View) view.getParent();
        return view;
    }

    /** A long press on the list item that holds the view, as the list reports it to its listener. */
    private static void longPressItem(Activity activity, int listId, View inItem) {
        ListView list = (ListView) activity.findViewById(listId);
        View item = inItem;
        while (item.getParent() != list) item = (View) item.getParent();
        int position = list.getPositionForView(item);
        list.getOnItemLongClickListener().onItemLongClick(list, item, position, list.getItemIdAtPosition(position));
    }

    /** The days the calendar marks, read from its month view. */
    @SuppressWarnings("unchecked")
    private static List<String> marks(Activity plan) {
        try {
            View month = ((cn.aigestudio.datepicker.views.DatePicker) plan.findViewById(R.id.datePicker_msgDatePlanFrag)).monthView;
            java.lang.reflect.Field marked = month.getClass().getDeclaredField("marked");
            marked.setAccessible(true);
            return (List<String>) marked.get(month);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
