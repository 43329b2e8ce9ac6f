/*
 * Robolectric tests that drive the app's screens through starting up, the "+" menu, search,
 * registration with a profile, login, forced logout, password reset, changing the bound phone,
 * account settings, logging out, and the terms and help pages. A TestServer, started once by the
 * static initializer, answers the app's requests and holds users, SMS codes, sessions and profile
 * fields, so tests create users there and read the stored results back from it. Every test begins
 * from a freshly set-up MainActivity, clicks views, and follows the Intents the app starts: next
 * and started pull them off the application's started-activity queue, and open builds the target
 * activity from its Intent. Asynchronous replies are awaited with idleUntil, and the app's own
 * state is read through the shared preferences that ApplicationUtils exposes.
 */
package com.dalvivex.www.friendly;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvivex.www.friendly.activity.AccMainActivity;
import com.dalvivex.www.friendly.activity.AccSecActivity;
import com.dalvivex.www.friendly.activity.AllSecActivity;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.activity.CropPhotoActivity;
import com.dalvivex.www.friendly.activity.EditInfoActivity;
import com.dalvivex.www.friendly.activity.ForgetPasswordActivity;
import com.dalvivex.www.friendly.activity.LoginActivity;
import com.dalvivex.www.friendly.activity.MsgMainActivity;
import com.dalvivex.www.friendly.activity.OutLookWindowActivity;
import com.dalvivex.www.friendly.activity.PhoneBookMainActivity;
import com.dalvivex.www.friendly.activity.RegisterActivity;
import com.dalvivex.www.friendly.fragment.DialogAddressFragment;
import com.dalvivex.www.friendly.fragment.MainMessageFragment;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.zxing.MipcaActivityCapture;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import camera.CameraStandIn;
import server.SignInRecords;
import server.Store;
import server.TestServer;

import static com.dalvivex.www.friendly.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of starting, signing in and the account's safety. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    static {
        // Runs once when the class loads, before any @Before, so the server is answering before
        // the first MainActivity is set up. This class removes no users it creates, and no two
        // tests here use the same phone number.
        TestServer.start();
    }

    /**
     * Kept so tests can drive main's lifecycle: pause().resume() reruns its resume work,
     * pause().stop() puts it behind another screen, and newIntent(...).restart().resume() brings
     * it back with the Intent the app started.
     */
    private ActivityController<MainActivity> mainCtl;
    private MainActivity main;
    /**
     * The app's own preferences object, so reads here see exactly what the app wrote: isLogin,
     * userId, userCookie, mobile, code, loginOut and isOpen.
     */
    private SharedPreferences sp;

    @Before
    public void openTheApp() {
        // setup() takes the activity through create, start and resume, and makes it visible, so
        // its views can be clicked right away.
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainCtl.get();
        // Read once MainActivity is set up.
        sp = ApplicationUtils.sharedPreferences;
    }

    @After
    public void takeThePictureAway() {
        CameraStandIn.setPicture(null);
    }

    /** The "+" menu's four items: add friend, my QR code, scanning it back, help and feedback. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void plusMenuOpensItsFourItems() {
        // Created first so that the uid the scanned QR code must lead to is known.
        Store.User me = TestServer.user("13910000101", "pass101");
        signIn("13910000101", "pass101");
        ListView menu = plusMenu();
        // Adapter order; the positions picked below (0, 2, 1, 3) rely on it.
        assertEquals(Arrays.asList("加好友", "扫一扫", "我的二维码", "帮助与反馈"), items(menu));

        // Position 0 must start PhoneBookMainActivity; open fails the test if it was not started.
        pick(menu, 0);
        assertEquals("新的好友", text(open(PhoneBookMainActivity.class), R.id.title_pBookAct));

        // After position 2 shows its dialog, a qr.jpg is expected in the cache directory; that
        // file becomes the camera's picture below.
        pick(plusMenu(), 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        File qr = new File(main.getCacheDir(), "qr.jpg");
        assertTrue(qr.exists());

        // Granted beforehand so the scan item goes straight to the scanner rather than to the
        // permission prompt that plusMenuNeedsLoginAndTheCamera exercises.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraStandIn.setPicture(BitmapFactory.decodeFile(qr.getPath()));
        // Drops the intents queued by the earlier picks, so the next started intent read below is
        // the scanner's.
        clearStarted();
        pick(plusMenu(), 1);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // Compared by resolving the intent, because the app's intents may name an action rather
        // than a class, like the ".friendly.activity..." intents built in this file.
        assertEquals(MipcaActivityCapture.class.getName(), scan.intent.resolveActivity(main.getPackageManager()).getClassName());
        // Robolectric does not launch the activity, so the scanner is built from a copy of the
        // request's intent; it reads the picture that CameraStandIn now holds.
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, new Intent(scan.intent)).setup().get();
        // The looper runs until the scanner finishes on its own after reading the code.
        assertTrue(idleUntil(capture::isFinishing));
        // Hands the scanner's result code and data back to main as the answer to its original
        // request, which is how a real return from the scanner arrives.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The scanned code leads to the profile list of the user whose QR it was; with the picture
        // cleared or wrong, no such intent would be found and started would fail.
        assertEquals(me.uid, started(BookTaDescribeListActivity.class).getStringExtra("userId"));

        // Position 3 must open the help screen, identified by its title.
        pick(plusMenu(), 3);
        MsgMainActivity help = open(MsgMainActivity.class);
        assertEquals("帮助与反馈", text(help, R.id.title_msgMainAct));
    }

    /** A guest is sent to log in; scanning first asks for the camera, and a refusal is told. */
    @Test
    public void plusMenuNeedsLoginAndTheCamera() {
        // Tapped as a guest: no one has signed in yet in this test, so the plus button must start
        // the login screen instead of the menu.
        main.findViewById(R.id.addMsg_mainAct).performClick();
        open(LoginActivity.class);

        // CAMERA is not granted in this test, so the scan item must ask first.
        signIn("13910000102", "pass102");
        pick(plusMenu(), 1);
        // The latest dialog is the app's explanation, checked by its message text before anything
        // is requested.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.get_camera_permissions), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Confirming leads to the system request; the short idle lets it run.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        // 1545 is the request code the app passed; the denial fed in below must carry the same
        // code to reach the same branch.
        assertEquals(1545, shadowOf(main).getLastRequestedPermission().requestCode);
        // Robolectric grants or refuses nothing by itself, so the refusal is delivered by calling
        // the callback directly.
        main.onRequestPermissionsResult(1545, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("获取相机权限被拒绝"));
        // The refusal must stop the flow: no scanner intent is anywhere in the queue.
        assertNull(next(MipcaActivityCapture.class));
    }

    /** The title bar's search opens "添加", which finds people by a keyword, and clubs when switched to them. */
    @Test
    public void searchFromTheTitleBarFindsPeopleAndClubs() {
        // The name is stored on the server side so that the people search finds this user by a
        // part of it.
        Store.User founder = TestServer.user("13910000111", "pass111");
        founder.info.put("name", "司徒远航");
        // Creates a club record owned by the founder; the returned key is what remove needs.
        String club = SignInRecords.club(founder, "远航商会");
        // The finally removes the club even when an assertion fails, so it does not outlive this
        // test.
        try {
            searchPeopleAndClubs();
        } finally {
            SignInRecords.remove("clubs", club);
        }
    }

    private void searchPeopleAndClubs() {
        // A different user searches, so the founder is found as someone else.
        signIn("13910000112", "pass112");
        main.findViewById(R.id.search_mainAct).performClick();
        MsgMainActivity add = open(MsgMainActivity.class);
        assertEquals("添加", text(add, R.id.title_msgMainAct));
        // The keyword is part of both the founder's name and the club's name, so one keyword
        // serves both searches.
        type(add, R.id.search_msgAddFriendFrag, "远航");
        add.findViewById(R.id.searchText_msgAddFriendFrag).performClick();
        ListView found = add.findViewById(R.id.listV_msgAddFriendFrag);
        // The people tab is the default; results come back asynchronously, so the test waits until
        // the name appears among the list's texts.
        assertTrue(idleUntil(() -> TestSupport.texts(found).contains("司徒远航")));

        ((RadioButton) add.findViewById(R.id.club_msgAddFriendFrag)).performClick();
        // The same ListView is reused for clubs after the radio switch.
        assertTrue(idleUntil(() -> TestSupport.texts(found).contains("远航商会")));
        // The club results replace the people results instead of being added to them.
        assertFalse(TestSupport.texts(found).contains("司徒远航"));
    }

    /** A guest is sent to log in; an empty keyword is refused; no match says so. */
    @Test
    public void searchChecks() {
        // A guest is sent to the login screen before any search screen opens.
        main.findViewById(R.id.search_mainAct).performClick();
        open(LoginActivity.class);

        signIn("13910000113", "pass113");
        main.findViewById(R.id.search_mainAct).performClick();
        MsgMainActivity add = open(MsgMainActivity.class);
        ((RadioButton) add.findViewById(R.id.club_msgAddFriendFrag)).performClick();
        // An empty keyword is refused with a toast at once, without idling, so no request is made.
        add.findViewById(R.id.searchText_msgAddFriendFrag).performClick();
        assertEquals(add.getString(R.string.keyword), ShadowToast.getTextOfLatestToast());
        // A keyword no club has, so the server's reply is empty.
        type(add, R.id.search_msgAddFriendFrag, "没有这个社团");
        add.findViewById(R.id.searchText_msgAddFriendFrag).performClick();
        // The "no data" view only appears after the empty reply is handled, hence the wait.
        assertTrue(idleUntil(() -> add.findViewById(R.id.noData_msgAddFriendFrag).getVisibility() == View.VISIBLE));
        assertEquals("没有找到相关的社团", text(add, R.id.noData_msgAddFrag));
    }

    /** Register with the phone, its SMS code and a password; then the profile with a photo, which is uploaded and saved. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerThenProfileAndPhoto() throws Exception {
        // The register screen is reached as a guest would: search, then the login screen's
        // register button.
        main.findViewById(R.id.search_mainAct).performClick();
        open(LoginActivity.class).findViewById(R.id.registerBtn_loginAct).performClick();
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.mobile_registerAct, "13910000601");
        register.findViewById(R.id.getCode_registerAct).performClick();
        // TestServer.code stays null until the app's code request arrives; the test then types the
        // code the server sent, without knowing it in advance.
        assertTrue(idleUntil(() -> TestServer.code("13910000601") != null));
        type(register, R.id.code_registerAct, TestServer.code("13910000601"));
        type(register, R.id.password_registerAct, "pass601");
        register.findViewById(R.id.registerNext_registerAct).performClick();
        // The controller is kept because the profile must later be paused and resumed after the
        // crop screen closes.
        ActivityController<EditInfoActivity> profileCtl = Robolectric.buildActivity(EditInfoActivity.class, started(EditInfoActivity.class)).setup();
        EditInfoActivity profile = profileCtl.get();
        // registered returns the stored user only once registration reached the server; the
        // password proves the typed one was sent.
        Store.User me = TestServer.registered("13910000601");
        assertEquals("pass601", me.password);
        assertEquals("个人资料", text(profile, R.id.title_editInfoAct));

        // The avatar opens the crop screen, whose title is checked.
        profile.findViewById(R.id.avatar_editInfoFrag).performClick();
        CropPhotoActivity crop = open(CropPhotoActivity.class);
        assertEquals("设置头像", text(crop, R.id.title_cropPhotoAct));
        // Tapping the picture shows a choice dialog; item 1 must be the gallery, which the
        // ACTION_PICK check below confirms.
        crop.findViewById(R.id.main_frag_picture_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // No gallery runs here, so the request is answered with a file URI to a PNG written by
        // picture(), as a gallery would return it.
        shadowOf(crop).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(crop))));
        // Saving finishes the crop screen at once; no idle is needed before the check.
        crop.findViewById(R.id.save_mainFrag).performClick();
        assertTrue(crop.isFinishing());
        // Reruns the profile's resume work after the crop screen closed, as happens when the user
        // returns to it.
        profileCtl.pause().resume();

        type(profile, R.id.name_editInfoFrag, "欧阳明");
        ((RadioButton) profile.findViewById(R.id.sexG_editInfoFrag)).performClick();
        // Residence: the profile stores the picked city as a code, checked as area_city below.
        pickArea(profile, R.id.provinceLab_editInfoFrag, "广东省", "广州市");
        // Native place, stored as native_city; both pickers share pickArea because only the label
        // differs.
        pickArea(profile, R.id.cityLab_editInfoFrag, "浙江省", "杭州市");
        profile.findViewById(R.id.completeReg_editInfoFrag).performClick();
        assertTrue(idleUntil(profile::isFinishing));
        assertEquals("欧阳明", me.info.getString("name"));
        // The sexG radio is sent as "2".
        assertEquals("2", me.info.getString("sex"));
        assertEquals("4401", me.info.getString("area_city"));
        assertEquals("3301", me.info.getString("native_city"));
        // A non-empty face field shows the uploaded photo's reference reached the profile.
        assertFalse(me.info.getString("face").isEmpty());
        // The default is true, so this passes only if the app wrote isLogin as false; after
        // registering, the user must log in, which the started login screen confirms.
        assertFalse(sp.getBoolean("isLogin", true));
        assertNotNull(next(LoginActivity.class));
    }

    /** The register form's checks, a wrong code, a phone already registered; the profile's checks. */
    @Test
    public void registerChecks() {
        // An existing user, so that asking a code for this phone is refused.
        TestServer.user("13910000602", "pass602");
        // Built straight from its action intent, skipping the guest path that
        // registerThenProfileAndPhoto walks.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(".friendly.activity.RegisterActivity")).setup().get();
        register.findViewById(R.id.getCode_registerAct).performClick();
        // An empty phone is refused locally, before any request.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(register, R.id.mobile_registerAct, "13910000602");
        register.findViewById(R.id.getCode_registerAct).performClick();
        // The "already registered" refusal comes from the server, so it is awaited.
        assertTrue(idleUntil(() -> ShadowToast.showedToast("该手机号已注册")));

        type(register, R.id.mobile_registerAct, "13910000603");
        register.findViewById(R.id.getCode_registerAct).performClick();
        assertTrue(idleUntil(() -> TestServer.code("13910000603") != null));
        // The code is checked before the password: with both empty, the code's toast comes first.
        register.findViewById(R.id.registerNext_registerAct).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Always a wrong code: if the server sent "000000", "111111" is typed, otherwise "000000".
        type(register, R.id.code_registerAct, "000000".equals(TestServer.code("13910000603")) ? "111111" : "000000");
        register.findViewById(R.id.registerNext_registerAct).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(register, R.id.password_registerAct, "pass603");
        register.findViewById(R.id.registerNext_registerAct).performClick();
        // The password is checked locally before the code goes to the server, which then refuses
        // it.
        assertTrue(idleUntil(() -> ShadowToast.showedToast("验证码错误")));
        // A refused code creates no user.
        assertNull(TestServer.registered("13910000603"));

        // Opened with currentFrag set to the register button's id, so the form with
        // completeReg_editInfoFrag appears without registering first.
        EditInfoActivity profile = Robolectric.buildActivity(EditInfoActivity.class, new Intent(".friendly.activity.EditInfoActivity")
                .putExtra("currentFrag", R.id.registerNext_registerAct)).setup().get();
        profile.findViewById(R.id.completeReg_editInfoFrag).performClick();
        // The name is checked first, then the residence; each check stops the send.
        assertEquals("中文名不能为空", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.name_editInfoFrag, "欧阳明");
        profile.findViewById(R.id.completeReg_editInfoFrag).performClick();
        assertEquals("选择居住地", ShadowToast.getTextOfLatestToast());
        // A failed check keeps the profile screen open.
        assertFalse(profile.isFinishing());
    }

    /** A guest's tap on the account tab asks to log in, on a screen that shows its logo; the login keeps the session cookie, logs in to IM,
     *  loads the profile with the cookie and brings the home screen back on the messages tab. */
    @Test
    public void logInToImAndKeepTheCookie() throws Exception {
        Store.User me = TestServer.user("13910000201", "pass201");
        ((RadioButton) main.findViewById(R.id.account_mainAct)).performClick();
        // Lets the account tab's fragment show before its row is tapped.
        TestSupport.idleFor(300);
        // A guest's tap on this row starts the login screen.
        main.findViewById(R.id.accAndSafe_accMainFrag).performClick();
        // Main is stopped as it would be behind the login screen, so that restart later acts as a
        // return to it.
        mainCtl.pause().stop();
        LoginActivity login = open(LoginActivity.class);
        // The logo is loaded asynchronously; the test waits until the ImageView has a drawable.
        assertTrue(idleUntil(() -> ((ImageView) login.findViewById(R.id.imgLogin_loginAct)).getDrawable() != null));
        type(login, R.id.mobile_loginAct, "13910000201");
        type(login, R.id.password_loginAct, "pass201");
        login.findViewById(R.id.loginBtn_loginAct).performClick();

        // The profile's code field reaches the preferences only after the profile request
        // succeeds, and that request carries the kept cookie, so this wait covers the whole login.
        assertTrue(idleUntil(() -> me.info.getString("code").equals(sp.getString("code", ""))));
        assertTrue(sp.getBoolean("isLogin", false));
        assertEquals(me.uid, sp.getString("userId", ""));
        // The stored cookie must map to this user's session on the server.
        assertEquals(me.uid, TestServer.session(sp.getString("userCookie", "")).uid);
        // The IM client's current user is the app's uid.
        assertEquals(me.uid, ApplicationUtils.getInstance().getCurrentUserName());
        // This call throws HyphenateException when IM has no signed-in user, as
        // forcedLogoutWhenTheAccountIsRemoved shows, so returning normally proves the IM login.
        EMClient.getInstance().contactManager().getAllContactsFromServer();
        Intent home = started(MainActivity.class);
        assertTrue(login.isFinishing());
        // The home intent is delivered to the existing main rather than a new one, then main
        // restarts and resumes as a real return would.
        mainCtl.newIntent(home).restart().resume();
        TestSupport.idleFor(300);
        assertTrue(((RadioButton) main.findViewById(R.id.msg_mainAct)).isChecked());
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only MainMessageFragment may be visible among main's fragments; the fragment's own
            // text names it in a failure.
            assertEquals(f.toString(), f instanceof MainMessageFragment, f.isVisible());
        }
    }

    /** The clear button empties the password and leaves the cursor there; empty fields are refused before any request; a wrong password or an unknown phone is refused by the server. */
    @Test
    public void loginChecksItsFields() {
        TestServer.user("13910000202", "pass202");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.password_loginAct, "pass202");
        // The clear button empties the field, keeps focus on it, and hides itself once the field
        // is empty.
        login.findViewById(R.id.delPw_loginAct).performClick();
        assertEquals("", text(login, R.id.password_loginAct));
        assertTrue(login.findViewById(R.id.password_loginAct).isFocused());
        assertEquals(View.GONE, login.findViewById(R.id.delPw_loginAct).getVisibility());
        // The phone is checked before the password, so an empty phone gives its toast first.
        login.findViewById(R.id.loginBtn_loginAct).performClick();
        assertEquals(login.getString(R.string.User_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.mobile_loginAct, "13910000202");
        login.findViewById(R.id.loginBtn_loginAct).performClick();
        assertEquals(login.getString(R.string.Password_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        // A wrong password passes the local checks and is refused by the server.
        type(login, R.id.password_loginAct, "wrong");
        login.findViewById(R.id.loginBtn_loginAct).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("密码错误")));
        // The password is kept, but the phone is unknown to the server.
        type(login, R.id.mobile_loginAct, "13910000203");
        login.findViewById(R.id.loginBtn_loginAct).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("该用户不存在")));
        // Neither refusal logs in or leaves the login screen.
        assertFalse(sp.getBoolean("isLogin", false));
        assertFalse(login.isFinishing());
    }

    /** When IM says the account was removed, the app logs out (keeping the phone) and asks to log in again. */
    @Test
    public void forcedLogoutWhenTheAccountIsRemoved() {
        signIn("13910000301", "pass301");
        // Reruns main's resume work now that the user is signed in.
        mainCtl.pause().resume();
        // Clears the intents from signing in, so next below cannot match the login screen opened
        // then.
        clearStarted();

        // The removed-account reason is reported as the disconnect cause.
        EMClient.getInstance().disconnected(EMError.USER_REMOVED);
        assertTrue(idleUntil(() -> next(LoginActivity.class) != null));
        assertTrue(ShadowToast.showedToast("帐号已经被移除"));
        assertFalse(sp.getBoolean("isLogin", false));
        // The cookie is cleared, while the phone is kept for the next login and loginOut is set.
        assertEquals("", sp.getString("userCookie", ""));
        assertEquals("13910000301", sp.getString("mobile", ""));
        assertTrue(sp.getBoolean("loginOut", false));
        // IM must be signed out too; the call below throws only when no user is left.
        try {
            EMClient.getInstance().contactManager().getAllContactsFromServer();
            fail("IM still has a user");
        } catch (HyphenateException expected) {
        }
    }

    /** Any other disconnect only shows the warning banner and keeps the user logged in. */
    @Test
    public void otherDisconnectsShowTheBanner() {
        signIn("13910000302", "pass302");
        mainCtl.pause().resume();
        View banner = main.findViewById(R.id.waring_mainAct);
        // The banner is hidden once the connection is up after login.
        assertTrue(idleUntil(() -> banner.getVisibility() == View.GONE));

        // Any code other than USER_REMOVED takes the banner path.
        int serverNotReachable = 300;
        EMClient.getInstance().disconnected(serverNotReachable);
        // One task at a time: the login's connection report may still be queued and hide the banner right after.
        long end = System.currentTimeMillis() + 30000;
        // Stops at the first task after which the banner shows; when the looper is idle it waits
        // 20 ms instead of spinning, and gives up after 30 seconds so the assertion reports the
        // failure.
        while (banner.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) LockSupport.parkNanos(20_000_000L);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(sp.getBoolean("isLogin", false));
    }

    /** "Forgot password" on the login screen sets a new password with an SMS code. */
    @Test
    public void forgotPasswordWithAnSmsCode() {
        Store.User me = TestServer.user("13910000401", "old401");
        // Reaches the login screen as a guest, through the search button.
        main.findViewById(R.id.search_mainAct).performClick();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.forgetPw_loginAct).performClick();
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        assertEquals("忘记密码", text(forget, R.id.title_forgetPwAct));

        type(forget, R.id.phone_ForgetPwFrag, "13910000401");
        forget.findViewById(R.id.getVerifyCode_forgetPwFrag).performClick();
        assertTrue(idleUntil(() -> TestServer.code("13910000401") != null));
        type(forget, R.id.password_ForgetPwFrag, "new401");
        type(forget, R.id.verifyPw_ForgetPwFrag, "new401");
        // The code is typed after both passwords, so the server's code is typed last.
        type(forget, R.id.code_forgetPwFrag, TestServer.code("13910000401"));
        forget.findViewById(R.id.forgetPwNext_forgetPwFrag).performClick();
        // The screen finishes only on the server's success.
        assertTrue(idleUntil(forget::isFinishing));
        assertTrue(ShadowToast.showedToast("修改成功"));
        assertEquals("new401", me.password);
        // Logs in with the new password, which proves the server took it; unlike this class's
        // signIn, it does not wait for the profile.
        TestSupport.signIn("13910000401", "new401");
    }

    /** The form's checks, and the server's refusal of a wrong code or an unknown phone. */
    @Test
    public void passwordFormChecks() {
        TestServer.user("13910000402", "old402");
        // Built straight from its action intent, without the login screen.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent(".friendly.activity.ForgetPasswordActivity").putExtra("currentFrag", 1555)).setup().get();
        // An unknown phone is refused at the code request.
        type(forget, R.id.phone_ForgetPwFrag, "13910000403");
        forget.findViewById(R.id.getVerifyCode_forgetPwFrag).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("该用户不存在")));

        type(forget, R.id.phone_ForgetPwFrag, "13910000402");
        forget.findViewById(R.id.getVerifyCode_forgetPwFrag).performClick();
        assertTrue(idleUntil(() -> TestServer.code("13910000402") != null));
        // Local checks run in order: empty password, then empty code, then the two passwords must
        // match.
        forget.findViewById(R.id.forgetPwNext_forgetPwFrag).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.password_ForgetPwFrag, "new402");
        type(forget, R.id.verifyPw_ForgetPwFrag, "new402");
        forget.findViewById(R.id.forgetPwNext_forgetPwFrag).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Always a wrong code, as in registerChecks, typed together with a mismatched
        // confirmation.
        type(forget, R.id.code_forgetPwFrag, "000000".equals(TestServer.code("13910000402")) ? "111111" : "000000");
        type(forget, R.id.verifyPw_ForgetPwFrag, "other");
        forget.findViewById(R.id.forgetPwNext_forgetPwFrag).performClick();
        // The mismatch is caught locally, before the wrong code is sent.
        assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.verifyPw_ForgetPwFrag, "new402");
        forget.findViewById(R.id.forgetPwNext_forgetPwFrag).performClick();
        // With matching passwords, the wrong code goes to the server and is refused.
        assertTrue(idleUntil(() -> ShadowToast.showedToast("验证码错误")));
        // The refusal leaves the stored password as it was.
        assertEquals("old402", TestServer.registered("13910000402").password);
        assertFalse(forget.isFinishing());
    }

    /** Account and safety → phone: prove the current phone with a code, then bind a new one with its code. */
    @Test
    public void changeTheBoundPhone() {
        Store.User me = TestServer.user("13910000501", "pass501");
        signIn("13910000501", "pass501");
        // The phone row of the account and safety screen.
        accountAndSafety().findViewById(R.id.phone_accAnSafeFrag).performClick();
        AccSecActivity current = open(AccSecActivity.class);
        assertEquals("验证当前手机号", text(current, R.id.title_accSecAct));
        // The current phone is filled in from the signed-in user, so only the code has to be
        // typed.
        assertEquals("13910000501", text(current, R.id.mobile_modifyMobileFrag));
        current.findViewById(R.id.getVerifyCode_modifyFrag).performClick();
        assertTrue(idleUntil(() -> TestServer.code("13910000501") != null));
        type(current, R.id.code_modifyMobileFrag, TestServer.code("13910000501"));
        current.findViewById(R.id.modify_modifyMobileFrag).performClick();
        // Proving the current phone finishes this screen and starts the one for the new phone.
        assertTrue(idleUntil(current::isFinishing));

        AllSecActivity renew = open(AllSecActivity.class);
        assertEquals("验证新手机号", text(renew, R.id.title_allSecAct));
        type(renew, R.id.mobile_modifyMobileFrag, "13910000502");
        renew.findViewById(R.id.getVerifyCode_modifyFrag).performClick();
        assertTrue(idleUntil(() -> TestServer.code("13910000502") != null));
        type(renew, R.id.code_modifyMobileFrag, TestServer.code("13910000502"));
        renew.findViewById(R.id.modify_modifyMobileFrag).performClick();
        assertTrue(idleUntil(renew::isFinishing));
        assertTrue(ShadowToast.showedToast("修改成功"));
        // The user now has the new number, and the old one no longer finds anyone.
        assertEquals("13910000502", me.mobile());
        assertNull(TestServer.registered("13910000501"));
        // The default is "x", so this passes only if the app wrote the stored phone as empty.
        assertEquals("", sp.getString("mobile", "x"));
    }

    /** An empty or wrong code is refused, and a new phone that is already registered gets no code. */
    @Test
    public void phoneChangeChecks() {
        // Registered beforehand so that the new phone typed below is already taken.
        TestServer.user("13910000503", "pass503");
        signIn("13910000504", "pass504");
        // Built straight from its intent, with currentFrag set to the phone row's id as the row
        // would send it.
        AccSecActivity current = Robolectric.buildActivity(AccSecActivity.class,
                new Intent(".friendly.activity.AccSecActivity").putExtra("currentFrag", R.id.phone_accAnSafeFrag)).setup().get();
        // With no code typed, the app refuses locally.
        current.findViewById(R.id.modify_modifyMobileFrag).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // No phone is typed, yet the code goes to the signed-in user's phone.
        current.findViewById(R.id.getVerifyCode_modifyFrag).performClick();
        assertTrue(idleUntil(() -> TestServer.code("13910000504") != null));
        // Always a wrong code, as in registerChecks.
        type(current, R.id.code_modifyMobileFrag, "000000".equals(TestServer.code("13910000504")) ? "111111" : "000000");
        current.findViewById(R.id.modify_modifyMobileFrag).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("验证码错误")));
        // A refused code keeps the screen open.
        assertFalse(current.isFinishing());

        // The new-phone screen, built straight from its intent.
        AllSecActivity renew = Robolectric.buildActivity(AllSecActivity.class,
                new Intent(".friendly.activity.AllSecActivity").putExtra("currentFrag", 1553)).setup().get();
        type(renew, R.id.mobile_modifyMobileFrag, "13910000503");
        renew.findViewById(R.id.getVerifyCode_modifyFrag).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("该手机号已注册")));
        // The refusal comes before any code is sent for the taken number.
        assertNull(TestServer.code("13910000503"));
    }

    /** Account and safety: the password row changes the password with an SMS code; the privacy row saves the choice. */
    @Test
    public void accountAndSafetyRows() {
        Store.User me = TestServer.user("13910001401", "pass1401");
        signIn("13910001401", "pass1401");
        AccMainActivity safety = accountAndSafety();
        assertEquals("账号与安全", text(safety, R.id.title_accMainAct));

        safety.findViewById(R.id.password_accAnSafeFrag).performClick();
        ForgetPasswordActivity change = open(ForgetPasswordActivity.class);
        assertEquals("修改密码", text(change, R.id.title_forgetPwAct));
        // The phone is filled in from the account, unlike the forgot-password form, where it is
        // typed.
        assertEquals("13910001401", text(change, R.id.phone_ForgetPwFrag));
        change.findViewById(R.id.getVerifyCode_forgetPwFrag).performClick();
        assertTrue(idleUntil(() -> TestServer.code("13910001401") != null));
        type(change, R.id.password_ForgetPwFrag, "new1401");
        type(change, R.id.verifyPw_ForgetPwFrag, "new1401");
        type(change, R.id.code_forgetPwFrag, TestServer.code("13910001401"));
        change.findViewById(R.id.forgetPwNext_forgetPwFrag).performClick();
        assertTrue(idleUntil(change::isFinishing));
        assertEquals("new1401", me.password);

        // The account and safety screen is still open, so its privacy row can be tapped after the
        // password screen finished.
        safety.findViewById(R.id.privacy_accAnSafeFrag).performClick();
        AccSecActivity privacy = open(AccSecActivity.class);
        assertEquals("隐私策略", text(privacy, R.id.title_accSecAct));
        // The third choice of the privacy group; it is saved as "2" both in the preferences and on
        // the server.
        RadioButton secret = (RadioButton) ((android.widget.RadioGroup) privacy.findViewById(R.id.radioG_privacyItem)).getChildAt(2);
        secret.performClick();
        privacy.findViewById(R.id.btn_privacyItem).performClick();
        assertTrue(idleUntil(privacy::isFinishing));
        assertTrue(ShadowToast.showedToast("设置成功"));
        assertEquals("2", sp.getString("isOpen", ""));
        assertEquals("2", me.info.getString("open"));
    }

    /** Account and safety → 退出登录 ends the session; the home screen comes back logged out; the user logs in again. */
    @Test
    public void logOutFromAccountAndSafety() {
        TestServer.user("13910001411", "pass1411");
        signIn("13910001411", "pass1411");
        // Read before logging out, to check afterwards that the server ended this very session.
        String cookie = sp.getString("userCookie", "");
        AccMainActivity safety = accountAndSafety();
        // Main is stopped as it would be behind the account and safety screen.
        mainCtl.pause().stop();
        safety.findViewById(R.id.loginOut_accAnSafeFrag).performClick();
        assertTrue(idleUntil(safety::isFinishing));
        // The old cookie no longer maps to a session on the server.
        assertNull(TestServer.session(cookie));
        assertFalse(sp.getBoolean("isLogin", false));
        assertTrue(sp.getBoolean("loginOut", false));
        // As with forced logout, the phone is kept while isLogin is cleared and loginOut is set.
        assertEquals("13910001411", sp.getString("mobile", ""));
        // Main is brought back with the intent the logout started.
        mainCtl.newIntent(started(MainActivity.class)).restart().resume();
        TestSupport.idleFor(300);
        // The account tab shows the guest text once logged out.
        assertEquals("请登录", text(main, R.id.name_mainAccFrag));

        signIn("13910001411", "pass1411");
        assertTrue(sp.getBoolean("isLogin", false));
        // Logging in again opens a new session on the server.
        assertNotNull(TestServer.session(sp.getString("userCookie", "")));
    }

    /** The secretary's welcome row shows the welcome terms from the server; a common question of help and feedback, as the server starts with them, shows its answer. */
    @Test
    public void termsAndFaqPages() {
        signIn("13910001501", "pass1501");
        // Reruns main's resume work, after which the messages list shows the secretary's rows.
        mainCtl.pause().resume();
        // Waits until the welcome row appears among main's shown views.
        assertTrue(idleUntil(() -> view(main, "“友好”小秘书欢迎您！") != null));
        // The tap must land on the row container, not on its inner text, hence messageRow.
        messageRow("“友好”小秘书欢迎您！").performClick();
        OutLookWindowActivity terms = open(OutLookWindowActivity.class);
        assertTrue(text(terms, R.id.title_outLookAct).startsWith("欢迎使用"));
        WebView page = terms.findViewById(R.id.webV_outLookAct);
        // The page is loaded as data through loadDataWithBaseURL, which Robolectric records; the
        // test waits for that call and then reads its data.
        assertTrue(idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("欢迎使用"));

        // Another row of the secretary's list opens help and feedback.
        messageRow("详细使用说明请点击查看更多").performClick();
        MsgMainActivity help = open(MsgMainActivity.class);
        assertTrue(idleUntil(() -> view(help, "如何加入社团？") != null));
        ArrayList<View> rows = new ArrayList<>();
        // Several shown views may carry the question; view() would return the first, while this
        // test taps the last one found.
        help.getWindow().getDecorView().findViewsWithText(rows, "如何加入社团？", View.FIND_VIEWS_WITH_TEXT);
        rows.get(rows.size() - 1).performClick();
        OutLookWindowActivity faq = open(OutLookWindowActivity.class);
        assertEquals("如何加入社团？", text(faq, R.id.title_outLookAct));
        WebView answer = faq.findViewById(R.id.webV_outLookAct);
        // The answer page is checked by a phrase of its content rather than the whole page.
        assertTrue(shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("社团审核通过后即成为成员"));
    }

    // ---- helpers

    /** Logs in through the login screen and waits until the profile (/getInfo) is kept. */
    private void signIn(String mobile, String password) {
        // The wait ends when the stored phone equals the given one, which this class takes to mean
        // the profile has been kept.
        TestSupport.signIn(mobile, password);
        assertTrue(idleUntil(() -> mobile.equals(sp.getString("mobile", ""))));
    }

    private ListView plusMenu() {
        main.findViewById(R.id.addMsg_mainAct).performClick();
        // The menu is a PopupWindow, found through the application shadow's latest popup; it must
        // be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.list_popupLayout);
    }

    private static List<String> items(ListView menu) {
        List<String> out = new ArrayList<>();
        // Each adapter item goes through String.valueOf, so the labels are compared as text
        // whatever the items' type.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) out.add(String.valueOf(menu.getAdapter().getItem(i)));
        return out;
    }

    private static void pick(ListView list, int position) {
        // No row view is passed; the listener gets the position and the adapter's id, which is
        // enough for the menu. The short idle lets the click's work run.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        TestSupport.idleFor(100);
    }

    /** The row of the messages tab's list that shows this text. */
    private View messageRow(String text) {
        // The text must be shown inside a row whose id is relate_msgItem; the loop climbs parents
        // until it reaches that container.
        View row = view(main, text);
        while (row.getId() != R.id.relate_msgItem) row = (View) row.getParent();
        return row;
    }

    /** A picture in the files, as the gallery would hand it. */
    private static File picture(Activity activity) throws Exception {
        // A 200 by 160 bitmap filled with one color; PNG is lossless, so the quality of 100
        // changes nothing.
        Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        // The same file name in the files directory is overwritten on each call.
        File file = new File(activity.getFilesDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the label, then the province and the city in the area picker, then its save. */
    private static void pickArea(EditInfoActivity profile, int label, String province, String city) {
        profile.findViewById(label).performClick();
        TestSupport.idleFor(100);
        // The area picker is a dialog fragment in the child manager of the fragment in
        // frame_editInfoAct, found by its tag.
        Fragment info = profile.getSupportFragmentManager().findFragmentById(R.id.frame_editInfoAct);
        DialogAddressFragment areas = (DialogAddressFragment) info.getChildFragmentManager().findFragmentByTag("DialogAddressFragment");
        // The province comes first, as the city rows for it only appear after it is picked.
        pickRow(areas, province);
        pickRow(areas, city);
        areas.getDialog().findViewById(R.id.save_adsDialogFrag).performClick();
        // Saved areas show as "province - city", such as "广东省 - 广州市", and only after the save is
        // handled.
        assertTrue(idleUntil(() -> ((TextView) profile.findViewById(label)).getText().toString().equals(province + " - " + city)));
    }

    private static void pickRow(DialogAddressFragment areas, String name) {
        RecyclerView list = areas.getDialog().findViewById(R.id.recycler_adsDialogFrag);
        // Rows may still be loading, so the test waits; the name labels a failure.
        assertTrue(name, idleUntil(() -> row(list, name) != null));
        row(list, name).performClick();
    }

    private static View row(RecyclerView list, String name) {
        // Only the RecyclerView's current children are searched, so a name scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name_areaItem)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    /** Account tab → "账号与安全". */
    private AccMainActivity accountAndSafety() {
        ((RadioButton) main.findViewById(R.id.account_mainAct)).performClick();
        // Lets the account tab's fragment show before its row is tapped.
        TestSupport.idleFor(300);
        main.findViewById(R.id.accAndSafe_accMainFrag).performClick();
        return open(AccMainActivity.class);
    }

    /** The next started activity that resolves to cls, or null; others started before it are skipped. */
    private static Intent next(Class<? extends Activity> cls) {
        Application app = RuntimeEnvironment.getApplication();
        // Each intent read is taken off the queue, so those skipped are lost to later calls; an
        // intent that resolves to no activity is skipped as well.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName c = i.resolveActivity(app.getPackageManager());
            if (c != null && c.getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** The next started activity that resolves to cls, waiting for it while requests come back. */
    private static Intent started(Class<? extends Activity> cls) {
        Intent[] i = new Intent[1];
        // The one-element array lets the lambda keep what next found; if idleUntil gives up, the
        // assertion below fails with the missing class's name.
        idleUntil(() -> (i[0] = next(cls)) != null);
        assertNotNull(cls.getSimpleName() + " was not started", i[0]);
        return i[0];
    }

    private static <T extends Activity> T open(Class<T> cls) {
        // The activity is built from the started intent, so its action and extras reach it; the
        // short idle lets its first requests go out.
        T activity = Robolectric.buildActivity(cls, started(cls)).setup().get();
        TestSupport.idleFor(100);
        return activity;
    }

    private static void clearStarted() {
        // Empties the application's started-activity queue, so later next or started calls see
        // only newer intents.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Works for any TextView, EditText included, as text returns its current content.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown TextView with this text under the activity's window, or null. */
    private static View view(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case,
        // and only descends into visible views; the first match is returned.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}
