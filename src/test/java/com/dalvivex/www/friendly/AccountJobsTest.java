/*
 * Robolectric tests of the account tab. They cover the VIP panel, profile editing, company
 * records, avatar, story and recommendation, QR codes, VIP purchase and recharge, and the
 * collection list, all against an in-process TestServer. Each test signs in through accountTab and
 * walks rows with open or openScreen. It catches each Intent a tap starts with
 * shadowOf(...).getNextStartedActivity() and builds the next screen from that Intent by hand.
 * Server answers arrive asynchronously, so the tests poll with TestSupport.idleUntil. They then
 * check what the server stored through info, AccountData and Store.
 */
package com.dalvivex.www.friendly;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.activity.AccMainActivity;
import com.dalvivex.www.friendly.activity.BatchVipActivity;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.activity.CropPhotoActivity;
import com.dalvivex.www.friendly.activity.EditInfoActivity;
import com.dalvivex.www.friendly.activity.IndustryActivity;
import com.dalvivex.www.friendly.activity.SubmitOrderActivity;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.bean.PrivacyInfo;
import com.dalvivex.www.friendly.customView.WheelView;
import com.dalvivex.www.friendly.fragment.DialogAddressFragment;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.fragment.MainAccountFragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import server.AccountData;
import server.Store;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    static {
        // Runs once when the class loads, before any test, so every test shares one server. Each
        // test signs in with its own mobile number, which keeps one test's records from affecting
        // another's.
        TestServer.start();
    }

    /** The account tab shows the user's name and, in the VIP panel, the VIP state and balances. */
    @Test
    public void accountHomeShowsVipStateAndCounts() {
        // Seeds a VIP record with 12 messages, 3 secretary uses and an end date. The panel texts
        // checked below are built from these three values.
        AccountData.vip("15800000061", "secret6", 12, 3, "2030-12-31");
        TestServer.user("15800000061", "secret6").info.put("name", "张三");
        MainActivity main = accountTab("15800000061", "secret6");
        // The name arrives with the server's info answer after the tab opens, so the test polls
        // instead of reading it straight away.
        assertTrue(TestSupport.idleUntil(() -> text(main, R.id.name_mainAccFrag).equals("张三")));

        // The VIP panel starts collapsed. This click expands it, and then the test waits for the
        // counts to fill in.
        main.findViewById(R.id.vipMag_mainAccFrag).performClick();
        assertTrue(TestSupport.idleUntil(() -> text(main, R.id.msgRecharge_mainAccFrag).equals("短信充值（剩余12条）")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.vipMagLay_mainAccFrag).getVisibility());
        assertEquals("小秘书充值（剩余3次）", text(main, R.id.secretaryRecharge_mainAccFrag));
        assertEquals("VIP会员(截止2030-12-31)", text(main, R.id.vip_mainAccFrag));

        main.findViewById(R.id.msgRecharge_mainAccFrag).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The recharge row passes its own view id as "currentFrag", together with the VIP flag, so
        // the next screen knows which page to show.
        assertEquals(R.id.msgRecharge_mainAccFrag, next.getIntExtra("currentFrag", 0));
        assertTrue(next.getBooleanExtra("isVip", false));
    }

    /** Logged out, a row leads to login; the recharge rows need a VIP; the panels open one at a time. */
    @Test
    public void accountHomeGatesRechargeAndPanels() {
        // No signIn call here, so the activity is logged out. A row tap is expected to start the
        // login screen, identified by its intent action.
        MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) out.findViewById(R.id.account_mainAct)).performClick();
        TestSupport.idleFor(300);
        out.findViewById(R.id.collect_mainAccFrag).performClick();
        // The activity is matched by action string rather than by class.
        assertEquals(".friendly.activity.LoginActivity", shadowOf(out).getNextStartedActivity().getAction());

        MainActivity main = accountTab("15800000062", "secret6");
        // Without this wait the tap below could land before the VIP state is known and be ignored
        // silently, which would make the test flaky.
        vipKnown(main);
        // This user has no VIP seed, so the secretary row shows the upgrade dialog instead of
        // starting a screen. The assertNull below proves that nothing was started.
        main.findViewById(R.id.secretaryRecharge_mainAccFrag).performClick();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertEquals("请先升级为VIP会员！", ((TextView) upgrade.findViewById(R.id.text_alertDialog)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Opening the home panel and then the activities panel must leave only the second one
        // visible, because opening one panel closes the other.
        main.findViewById(R.id.homeMag_mainAccFrag).performClick();
        main.findViewById(R.id.actsMag_mainAccFrag).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.homeMagLay_mainAccFrag).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.actsMagLay_mainAccFrag).getVisibility());
        main.findViewById(R.id.collect_mainAccFrag).performClick();
        assertEquals(R.id.collect_mainAccFrag, shadowOf(main).getNextStartedActivity().getIntExtra("currentFrag", 0));
    }

    /** The profile shows the user's fields; a text field is edited and the residence picked. */
    @Test
    public void editProfileFieldAndResidence() {
        TestServer.user("15800000071", "secret7").info.put("name", "李四");
        MainActivity main = accountTab("15800000071", "secret7");
        // The profile page is reached through the home panel's info row, and open returns the
        // AccMainActivity that the row starts.
        AccMainActivity profile = open(main, R.id.homeMag_mainAccFrag, R.id.infoSet_accMainFrag);
        assertTrue(TestSupport.idleUntil(() -> text(profile, R.id.name_accEditFrag).equals("李四")));
        assertEquals("15800000071", text(profile, R.id.phone_accEditFrag));

        profile.findViewById(R.id.name_accEditFrag).performClick();
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.input_modifyFrag)).setText(" 王五 ");
        edit.findViewById(R.id.save_modifyFrag).performClick();
        // EditInfoActivity finishes only after the server accepts the save, so waiting for
        // isFinishing also waits for the request.
        assertTrue(TestSupport.idleUntil(edit::isFinishing));
        assertEquals("王五", info("15800000071").getString("name"));

        profile.findViewById(R.id.address_accEditFrag).performClick();
        TestSupport.idleFor(100);
        // The area picker is a DialogFragment. It is shown from the child fragment manager of the
        // profile's first fragment and found there by its tag.
        DialogAddressFragment areas = (DialogAddressFragment) profile.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("DialogAddressFragment");
        pickArea(areas, "广东省");
        pickArea(areas, "广州市");
        areas.getDialog().findViewById(R.id.save_adsDialogFrag).performClick();
        // The screen joins province and city with " - ", while area_name on the server is joined
        // with "-" and no spaces, and area_city holds the city's code.
        assertTrue(TestSupport.idleUntil(() -> text(profile, R.id.address_accEditFrag).equals("广东省 - 广州市")));
        assertEquals("广东省-广州市", info("15800000071").getString("area_name"));
        assertEquals("4401", info("15800000071").getString("area_city"));
    }

    /** Sex from the wheel, privacy from the popup, schools edited and added; an emptied name is refused. */
    @Test
    public void profileSexPrivacySchoolsAndEmptyName() {
        MainActivity main = accountTab("15800000072", "secret7");
        ActivityController<AccMainActivity> screen = openScreen(main, R.id.homeMag_mainAccFrag, R.id.infoSet_accMainFrag);
        AccMainActivity profile = screen.get();
        assertTrue(TestSupport.idleUntil(() -> text(profile, R.id.phone_accEditFrag).equals("15800000072")));

        profile.findViewById(R.id.sex_accEditFrag).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wheel_dialog)).setCurrentItem(1);
        wheel.findViewById(R.id.finish_wheelDialog).performClick();
        assertEquals("女", text(profile, R.id.sex_accEditFrag));
        assertTrue(TestSupport.idleUntil(() -> "2".equals(info("15800000072").getString("sex"))));

        profile.findViewById(R.id.setWay_accEditInfoFrag).performClick();
        PopupWindow privacy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView ways = privacy.getContentView().findViewById(R.id.list_popupLayout);
        // Picks privacy option 2. The popup closes on its own, the server gets open "2", and the
        // adapter marks that item as checked.
        ways.performItemClick(ways.getChildAt(2), 2, 2);
        assertTrue(TestSupport.idleUntil(() -> !privacy.isShowing()));
        assertEquals("2", info("15800000072").getString("open"));
        assertTrue(((PrivacyInfo) ways.getAdapter().getItem(2)).isChecked());

        editField(profile, R.id.addSchool_accEditInfoFrag, "北京大学");
        // Pausing and resuming the profile reloads its data. Without it the school list would not
        // show the school just added.
        screen.pause().resume();
        ListView schools = profile.findViewById(R.id.listVSch_accEditInfoFrag);
        assertTrue(TestSupport.idleUntil(() -> schools.getCount() == 1));
        // Tapping an existing school row opens the edit screen for that entry, and saveField
        // replaces its text.
        schools.performItemClick(schools.getChildAt(0), 0, 0);
        saveField(profile, "清华大学");
        screen.pause().resume();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(schools).contains("清华大学")));
        editField(profile, R.id.addSchool_accEditInfoFrag, "复旦大学");
        // The edited school keeps its place and the new one is appended, so order matters in this
        // check.
        assertEquals(Arrays.asList("清华大学", "复旦大学"), info("15800000072").getJSONArray("school"));

        profile.findViewById(R.id.name_accEditFrag).performClick();
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // Saves without typing anything. The screen stays open and the stored name is still "", so
        // an empty name is refused.
        edit.findViewById(R.id.save_modifyFrag).performClick();
        TestSupport.idleFor(500);
        assertFalse(edit.isFinishing());
        assertEquals("", info("15800000072").getString("name"));
    }

    /** A company is added with the industry and job pickers, then edited from its row. */
    @Test
    public void addAndEditCompanyWithIndustryAndJob() {
        MainActivity main = accountTab("15800000081", "secret8");
        ActivityController<AccMainActivity> screen = openScreen(main, R.id.homeMag_mainAccFrag, R.id.infoSet_accMainFrag);
        AccMainActivity profile = screen.get();
        assertTrue(TestSupport.idleUntil(() -> text(profile, R.id.phone_accEditFrag).equals("15800000081")));

        profile.findViewById(R.id.addCompany_accEditInfoFrag).performClick();
        EditInfoActivity company = Robolectric.buildActivity(EditInfoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) company.findViewById(R.id.name_companyInfoFrag)).setText("星辰科技");
        ((EditText) company.findViewById(R.id.introduce_companyInfoFrag)).setText("专注企业软件开发");
        // pick runs the IndustryActivity round trip and returns its result to this form.
        pick(company, R.id.industry_companyInfoFrag, "软件开发");
        pick(company, R.id.job_companyInfoFrag, "工程师");
        assertEquals("软件开发", text(company, R.id.industry_companyInfoFrag));
        company.findViewById(R.id.end_editInfoAct).performClick();
        assertTrue(TestSupport.idleUntil(company::isFinishing));
        JSONObject saved = info("15800000081").getJSONArray("company").getJSONObject(0);
        assertEquals("星辰科技", saved.getString("name"));
        // The industry is stored as the picker's id rather than its label, while the form shows
        // the label.
        assertEquals("11", saved.getString("industry"));
        assertEquals("工程师", saved.getString("jobName"));

        screen.pause().resume();
        ListView companies = profile.findViewById(R.id.company_accEditInfoFrag);
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(companies).contains("星辰科技")));
        // Tapping the company row opens the form prefilled with that company. The introduction
        // check proves the prefill happened.
        companies.getChildAt(0).findViewById(R.id.linear_companyItem).performClick();
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("专注企业软件开发", text(edit, R.id.introduce_companyInfoFrag));
        ((EditText) edit.findViewById(R.id.name_companyInfoFrag)).setText("星辰软件");
        edit.findViewById(R.id.end_editInfoAct).performClick();
        assertTrue(TestSupport.idleUntil(edit::isFinishing));
        // Still one company after saving, so editing replaces the entry instead of adding one, and
        // the job chosen earlier is kept.
        assertEquals(1, info("15800000081").getJSONArray("company").size());
        assertEquals("星辰软件", info("15800000081").getJSONArray("company").getJSONObject(0).getString("name"));
        assertEquals("工程师", info("15800000081").getJSONArray("company").getJSONObject(0).getString("jobName"));
    }

    /** The company form needs a name and an introduction of six characters; nothing is sent otherwise. */
    @Test
    public void companyFormChecksNameAndIntroduction() {
        MainActivity main = accountTab("15800000082", "secret8");
        AccMainActivity profile = open(main, R.id.homeMag_mainAccFrag, R.id.infoSet_accMainFrag);
        assertTrue(TestSupport.idleUntil(() -> text(profile, R.id.phone_accEditFrag).equals("15800000082")));
        profile.findViewById(R.id.addCompany_accEditInfoFrag).performClick();
        EditInfoActivity company = Robolectric.buildActivity(EditInfoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // Saving a blank form is stopped by the name check first.
        company.findViewById(R.id.end_editInfoAct).performClick();
        assertEquals("公司名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) company.findViewById(R.id.name_companyInfoFrag)).setText("星辰科技");
        ((EditText) company.findViewById(R.id.introduce_companyInfoFrag)).setText("软件 ");
        company.findViewById(R.id.end_editInfoAct).performClick();
        assertEquals("公司介绍不少于6个字符", ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(300);
        assertFalse(company.isFinishing());
        // The company array is still absent on the server, so neither failed check sent anything.
        assertNull(info("15800000082").getJSONArray("company"));
    }

    /** The avatar is picked from the gallery, cropped, uploaded and saved as the user's face. */
    @Test
    public void changeAvatar() throws Exception {
        MainActivity main = accountTab("15800000091", "secret9");
        TestSupport.idleFor(500);
        // The avatar tap starts CropPhotoActivity. The test builds it from the Intent that the tap
        // started.
        main.findViewById(R.id.avatar_accountFrag).performClick();
        CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("修改头像", text(crop, R.id.title_cropPhotoAct));

        crop.findViewById(R.id.main_frag_picture_iv).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the source dialog must start an ACTION_PICK for result, so it is the gallery
        // choice.
        shadowOf(choice.getListView()).performItemClick(1);
        ShadowActivity.IntentForResult gallery = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Plays the gallery's answer: a file Uri pointing at a real PNG written by picture.
        shadowOf(crop).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(crop))));
        crop.findViewById(R.id.save_mainFrag).performClick();
        // The crop screen finishes at once, while the upload runs in the background. That is why
        // face and the sp "user_photo_url" are polled.
        assertTrue(crop.isFinishing());
        assertTrue(TestSupport.idleUntil(() -> info("15800000091").getString("face").startsWith("upload/")));
        // The stored photo URL ends with the server's face path, so the app keeps a full URL built
        // on that path.
        assertTrue(TestSupport.idleUntil(() -> ApplicationUtils.sharedPreferences.getString("user_photo_url", "")
                .endsWith(info("15800000091").getString("face"))));
    }

    /** The story is written in edit mode; the recommendation gets a picture and a reason. */
    @Test
    public void writeStoryAndRecommendation() throws Exception {
        MainActivity main = accountTab("15800000101", "secret10");
        AccMainActivity story = open(main, R.id.homeMag_mainAccFrag, R.id.story_accMainFrag);
        // The first tap of the finish button only switches the story page into edit mode, which
        // changes its label to "完成". The second tap saves.
        story.findViewById(R.id.finish_accMainAct).performClick();
        TestSupport.idleFor(300);
        assertEquals("完成", text(story, R.id.finish_accMainAct));
        ((EditText) story.findViewById(R.id.story_accStoryFrag)).setText("从小店做起");
        story.findViewById(R.id.finish_accMainAct).performClick();
        assertTrue(TestSupport.idleUntil(story::isFinishing));
        assertEquals("从小店做起", info("15800000101").getString("story"));

        // Camera and storage permissions are granted first, so that the picture row opens the
        // image selector directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        AccMainActivity letter = open(main, R.id.homeMag_mainAccFrag, R.id.recommend_accMainFrag);
        letter.findViewById(R.id.finish_accMainAct).performClick();
        assertTrue(TestSupport.idleUntil(() -> letter.findViewById(R.id.rec_accRecFrag).getVisibility() == View.VISIBLE));
        letter.findViewById(R.id.default_accRecommFrag).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(letter).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        // MultiImageSelectorActivity answers with a list of file paths in "select_result". Here
        // the list holds one path.
        shadowOf(letter).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture(letter).getPath()))));
        ((EditText) letter.findViewById(R.id.rec_accRecFrag)).setText("好用的国产软件");
        letter.findViewById(R.id.finish_accMainAct).performClick();
        assertTrue(TestSupport.idleUntil(letter::isFinishing));
        assertEquals("好用的国产软件", info("15800000101").getString("recommended_reason"));
        // The stored picture name ends in .jpg even though the picked file is a PNG.
        assertTrue(info("15800000101").getString("product_pict").endsWith(".jpg"));
    }

    /** The story needs text; the recommendation needs a reason and a picture. */
    @Test
    public void storyAndRecommendationNeedTheirContent() {
        MainActivity main = accountTab("15800000102", "secret10");
        AccMainActivity story = open(main, R.id.homeMag_mainAccFrag, R.id.story_accMainFrag);
        // The first tap enters edit mode and the second tap, with no text, must be refused with a
        // toast.
        story.findViewById(R.id.finish_accMainAct).performClick();
        TestSupport.idleFor(300);
        story.findViewById(R.id.finish_accMainAct).performClick();
        assertEquals("请输入我的故事", ShadowToast.getTextOfLatestToast());

        AccMainActivity letter = open(main, R.id.homeMag_mainAccFrag, R.id.recommend_accMainFrag);
        letter.findViewById(R.id.finish_accMainAct).performClick();
        assertTrue(TestSupport.idleUntil(() -> letter.findViewById(R.id.rec_accRecFrag).getVisibility() == View.VISIBLE));
        // Checks run reason first, then picture. With neither present, the reason toast appears.
        letter.findViewById(R.id.finish_accMainAct).performClick();
        assertEquals("请输入推荐理由", ShadowToast.getTextOfLatestToast());
        ((EditText) letter.findViewById(R.id.rec_accRecFrag)).setText("好用的国产软件");
        letter.findViewById(R.id.finish_accMainAct).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(300);
        assertFalse(story.isFinishing() || letter.isFinishing());
        // Both fields are absent on the server, so none of the refused saves reached it.
        assertNull(info("15800000102").getString("story"));
        assertNull(info("15800000102").getString("recommended_reason"));
    }

    /** My QR code carries my register link; the VIP QR code (for a recorded user) carries my VIP code. */
    @Test
    public void myQrCodeAndVipQrCode() throws Exception {
        Store.User me = TestServer.user("15800000111", "secret11");
        // Setting is_record to "1" on the server is what makes the VIP QR row visible on the
        // profile. The test waits for that visibility below.
        me.info.put("is_record", "1");
        MainActivity main = accountTab("15800000111", "secret11");
        main.findViewById(R.id.vipMag_mainAccFrag).performClick();
        main.findViewById(R.id.qr_accMainFrag).performClick();
        // The expected register link is built from this user's server code and uid. The test
        // decodes the dialog's bitmap and compares it with that link.
        assertEquals("https://www.app-host.example/weregister/viewpage?registered=" + me.info.getString("code") + "&uid=" + me.uid,
                qrText(ShadowDialog.getLatestDialog()));

        AccMainActivity profile = open(main, R.id.homeMag_mainAccFrag, R.id.infoSet_accMainFrag);
        assertTrue(TestSupport.idleUntil(() -> profile.findViewById(R.id.qrCode_accEditFrag).getVisibility() == View.VISIBLE));
        profile.findViewById(R.id.qrCode_accEditFrag).performClick();
        // The VIP QR code carries "vcode" followed by the user's code.
        assertEquals("vcode" + me.info.getString("code"), qrText(ShadowDialog.getLatestDialog()));
    }

    /** The VIP screen that a scanned VIP code opens shows once its VIP lookup answers, even after going to the background. */
    @Test
    public void vipScreenOfAScannedCodeAnswersInTheBackground() {
        accountTab("15800000112", "secret11");
        ActivityController<AccMainActivity> vip;
        // The back end answers once the screen is in the background.
        synchronized (Store.class) {
            vip = Robolectric.buildActivity(AccMainActivity.class, new Intent()
                    .putExtra("currentFrag", 9).putExtra("code", "123456").putExtra("isRequest", -2)).setup().pause().stop();
        }
        assertTrue(TestSupport.idleUntil(() -> vip.get().getSupportFragmentManager().findFragmentById(R.id.frame_accMainAct) != null));
    }

    /** A non-VIP orders the first VIP class; the order is placed on the server and Alipay answers unpaid. */
    @Test
    public void buyVipLeavesTheOrderUnpaid() {
        MainActivity main = accountTab("15800000121", "secret12");
        // Waits for the VIP state, since the VIP rows ignore taps until it is known.
        vipKnown(main);
        AccMainActivity vip = open(main, R.id.vipMag_mainAccFrag, R.id.vip_mainAccFrag);
        assertEquals("您不是VIP，暂无增值服务", text(vip, R.id.stateAl_accVipFrag));
        // The price comes from the server, so it is polled.
        assertTrue(TestSupport.idleUntil(() -> text(vip, R.id.price_accVipFrag).equals("980")));
        // Without the checkbox ticked, "sure" starts nothing.
        vip.findViewById(R.id.sure_accVipFrag).performClick();
        assertNull(shadowOf(vip).getNextStartedActivity());
        vip.findViewById(R.id.checkbox_accVipFrag).performClick();
        vip.findViewById(R.id.sure_accVipFrag).performClick();
        Intent order = shadowOf(vip).getNextStartedActivity();
        // The order screen is told which server method places the order through "methodClass".
        assertEquals("/buyVip", order.getStringExtra("methodClass"));

        SubmitOrderActivity pay = Robolectric.buildActivity(SubmitOrderActivity.class, order).setup().get();
        assertEquals("合计:980元", text(pay, R.id.total_payOrderFrag));
        pay.findViewById(R.id.aliPay_payOrderFrag).performClick();
        pay.findViewById(R.id.payBtn_payOrderFrag).performClick();
        Dialog result = ShadowDialog.getLatestDialog();
        // The result dialog's text is filled in later, so the test keeps the dialog and polls its
        // text.
        assertTrue(TestSupport.idleUntil(() -> ((TextView) result.findViewById(R.id.text_alertDialog)).getText().toString().equals("支付失败")));
        JSONObject placed = AccountData.orders("15800000121").get(0);
        assertEquals("vip", placed.getString("kind"));
        assertEquals("980", placed.getString("amount"));
        assertEquals("unpaid", placed.getString("status"));
        // The order was placed with status unpaid, and is_vip is still 0, so an unpaid order
        // grants nothing.
        assertEquals(0, info("15800000121").getIntValue("is_vip"));
    }

    /** Recharge needs the minimum count and WeChat pays nothing; a batch VIP needs an amount and stays unpaid. */
    @Test
    public void rechargeAndBatchVipRules() {
        AccountData.vip("15800000122", "secret12", 12, 3, "2030-12-31");
        MainActivity main = accountTab("15800000122", "secret12");
        TestSupport.idleFor(500);
        main.findViewById(R.id.vipMag_mainAccFrag).performClick();
        assertTrue(TestSupport.idleUntil(() -> text(main, R.id.msgRecharge_mainAccFrag).equals("短信充值（剩余12条）")));
        AccMainActivity sms = open(main, R.id.vipMag_mainAccFrag, R.id.msgRecharge_mainAccFrag);
        assertTrue(TestSupport.idleUntil(() -> text(sms, R.id.msg_vipFrag).equals("特权短信：12条")));
        ((EditText) sms.findViewById(R.id.msgInput_vipFrag)).setText("9");
        sms.findViewById(R.id.create_vipFrag).performClick();
        // 9 is below the minimum of 10, so a toast refuses it and no order screen is started.
        assertEquals("购买数量不得少于10条（次）", ShadowToast.getTextOfLatestToast());
        ((EditText) sms.findViewById(R.id.msgInput_vipFrag)).setText("20");
        sms.findViewById(R.id.create_vipFrag).performClick();
        ActivityController<SubmitOrderActivity> payScreen = Robolectric.buildActivity(SubmitOrderActivity.class,
                shadowOf(sms).getNextStartedActivity()).setup();
        SubmitOrderActivity pay = payScreen.get();
        // Twenty messages give a total of 10.0, which is 0.5 each.
        assertEquals("合计:10.0元", text(pay, R.id.total_payOrderFrag));
        pay.findViewById(R.id.weChatPay_payOrderFrag).performClick();
        pay.findViewById(R.id.payBtn_payOrderFrag).performClick();
        // With no WeChat app installed, the pay button only shows a toast.
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.showedToast("请先安装微信应用")));
        // The order screen checks the payment outcome when it resumes, so pausing and resuming it
        // brings up the failure dialog.
        payScreen.pause().resume();
        assertEquals("支付失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_alertDialog)).getText().toString());
        JSONObject placed = AccountData.orders("15800000122").get(0);
        assertEquals("msg", placed.getString("kind"));
        assertEquals(20, placed.getIntValue("num"));
        assertEquals("unpaid", placed.getString("status"));

        AccMainActivity vip = open(main, R.id.vipMag_mainAccFrag, R.id.vip_mainAccFrag);
        assertTrue(TestSupport.idleUntil(() -> text(vip, R.id.dateAl_accVipFrag).equals("有效期至：2030-12-31")));
        vip.findViewById(R.id.batch_accVipFrag).performClick();
        BatchVipActivity batch = Robolectric.buildActivity(BatchVipActivity.class, shadowOf(vip).getNextStartedActivity()).setup().get();
        // An empty amount is refused before any order screen is started.
        batch.findViewById(R.id.sure_batchVipAct).performClick();
        assertEquals("请输入正确购买金额", ShadowToast.getTextOfLatestToast());
        ((EditText) batch.findViewById(R.id.money_batchVipAct)).setText("500");
        batch.findViewById(R.id.sure_batchVipAct).performClick();
        pay = Robolectric.buildActivity(SubmitOrderActivity.class, shadowOf(batch).getNextStartedActivity()).setup().get();
        assertEquals("批量购买Vip", text(pay, R.id.name_payOrderFrag));
        pay.findViewById(R.id.aliPay_payOrderFrag).performClick();
        pay.findViewById(R.id.payBtn_payOrderFrag).performClick();
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.idleUntil(() -> ((TextView) result.findViewById(R.id.text_alertDialog)).getText().toString().equals("支付失败")));
        assertEquals("500", AccountData.orders("15800000122").get(0).getString("amount"));
        // messages_num is still "12" after the earlier unpaid recharge of 20, so unpaid orders
        // change no balance.
        assertEquals("12", AccountData.vipRow("15800000122").getString("messages_num"));
    }

    /** My collection lists a collected person with the time as the app shows times; a row opens the person, forwards the card, and is deleted. */
    @Test
    public void myCollectionOpenForwardDelete() throws Exception {
        Store.User friend = TestServer.user("15800000132", "secret13");
        friend.info.put("name", "赵六");
        friend.info.put("company", JSON.parseArray("[{\"name\":\"星辰科技\",\"jobName\":\"工程师\",\"introduce\":\"专注企业软件开发\"}]"));
        TestServer.user("15800000131", "secret13");
        // Seeds one collected person for the user ahead of sign-in. The "3" argument is passed
        // through as it stands.
        AccountData.collect("15800000131", "3", friend.uid);
        MainActivity main = accountTab("15800000131", "secret13");
        AccMainActivity list = open(main, R.id.actsMag_mainAccFrag, R.id.collect_mainAccFrag);
        ListView rows = list.findViewById(R.id.listV_accCollActFrag);
        assertTrue(TestSupport.idleUntil(() -> rows.getChildCount() == 1));
        // The first three texts of the row are name, company and job, taken from the friend's
        // first company record.
        assertEquals(Arrays.asList("赵六", "星辰科技", "工程师"), TestSupport.texts(rows.getChildAt(0)).subList(0, 3));
        // The time must have the form yyyy-MM-dd HH:mm, which is the format the app shows times
        // in.
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.time_accCollectItem)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        View person = rows.getChildAt(0).findViewById(R.id.lay_collectItem);
        person.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(BookTaDescribeListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(friend.uid, open.getStringExtra("userId"));

        // A long press opens a dialog with forward and delete actions.
        person.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_longTalkDialog).performClick();
        Intent forward = shadowOf(list).getNextStartedActivity();
        // Forwarding starts a screen with currentFrag 263 and a ForwardInfo card describing the
        // friend.
        assertEquals(263, forward.getIntExtra("currentFrag", 0));
        ForwardInfo card = forward.getParcelableExtra("paramID");
        assertEquals("friend", card.getType());
        assertEquals(friend.uid, card.getId());
        assertEquals("赵六", card.getTitle());

        // A second long press opens the dialog again for deleting. The row must leave the list and
        // the server's collections.
        person.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_longTalkDialog).performClick();
        assertTrue(TestSupport.idleUntil(() -> rows.getAdapter().getCount() == 0));
        assertTrue(AccountData.collections("15800000131").isEmpty());
    }

    /** Waits for the Me tab's /getInfos answer: until it is in (the fragment's vipFinish), its VIP rows ignore a tap. */
    private static void vipKnown(MainActivity main) {
        // Polls until some MainAccountFragment's private vipFinish flag is true. It returns false
        // while no such fragment exists yet. A reflection failure throws AssertionError, so a
        // renamed field fails the test at once instead of timing out.
        assertTrue(TestSupport.idleUntil(() -> {
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof MainAccountFragment)) continue;
                try {
                    java.lang.reflect.Field done = MainAccountFragment.class.getDeclaredField("vipFinish");
                    done.setAccessible(true);
                    return done.getBoolean(f);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
            return false;
        }));
    }

    /**
     * Builds MainActivity before signing in, then opens the Me tab.
     */
    private static MainActivity accountTab(String mobile, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // TestSupport.signIn logs in with the given credentials.
        TestSupport.signIn(mobile, password);
        TestSupport.idleFor(300); // the IM connection reports in before the tab opens
        ((RadioButton) main.findViewById(R.id.account_mainAct)).performClick();
        TestSupport.idleFor(300);
        // Each getNextStartedActivity call removes one queued Intent. Draining the queue here
        // means later checks see only Intents started by the test's own taps.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop the screens the login opened
        }
        return main;
    }

    /** Opens the account-tab row (after its panel) and the AccMainActivity screen it starts. */
    private static AccMainActivity open(MainActivity main, int panel, int row) {
        return openScreen(main, panel, row).get();
    }

    /**
     * Clicks the panel, then the row, and expects the started Intent to carry the row id as
     * "currentFrag". It returns the set-up controller, so callers can pause and resume the screen.
     */
    private static ActivityController<AccMainActivity> openScreen(MainActivity main, int panel, int row) {
        main.findViewById(panel).performClick();
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(row, intent.getIntExtra("currentFrag", 0));
        return Robolectric.buildActivity(AccMainActivity.class, intent).setup();
    }

    /** Taps the profile row, types the value on the edit screen it opens and saves it. */
    private static void editField(AccMainActivity profile, int row, String value) {
        profile.findViewById(row).performClick();
        saveField(profile, value);
    }

    private static void saveField(AccMainActivity profile, String value) {
        // Uses the last started Intent, so it must run right after the tap that opens the edit
        // screen.
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.input_modifyFrag)).setText(value);
        edit.findViewById(R.id.save_modifyFrag).performClick();
        assertTrue(TestSupport.idleUntil(edit::isFinishing));
    }

    /** Opens the industry/job picker from the company form, taps the item and hands its answer back. */
    private static void pick(EditInfoActivity company, int field, String item) {
        company.findViewById(field).performClick();
        // The picker is started for result, so its answer has to be fed back by hand below.
        ShadowActivity.IntentForResult request = shadowOf(company).getNextStartedActivityForResult();
        IndustryActivity picker = Robolectric.buildActivity(IndustryActivity.class, request.intent).setup().get();
        View list = picker.findViewById(R.id.listV_industryAct);
        // The picker's items load asynchronously, so the test waits until the wanted label is
        // shown before searching for its view.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(list).contains(item)));
        viewWithText(list, item).performClick();
        picker.findViewById(R.id.end_industryAct).performClick();
        // Hands the picker's result code and Intent back to the form's onActivityResult, as the
        // framework would.
        shadowOf(company).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly. It
     * returns null if none matches.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the area picker's list to hold the name, then taps that row. */
    private static void pickArea(DialogAddressFragment areas, String name) {
        // The areas load after each tap, so the test waits for the name to appear first.
        RecyclerView list = areas.getDialog().findViewById(R.id.recycler_adsDialogFrag);
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(list).contains(name)));
        // Only children that are currently laid out are searched, and the first row whose texts
        // contain the name is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).findViewById(R.id.lay_areaItem).performClick();
                return;
            }
        }
    }

    /** A real picture file in the app's files folder. */
    private static File picture(Activity activity) throws IOException {
        // Writes a blank 800x600 PNG into the app's files folder. Each call overwrites the same
        // file.
        File picture = new File(activity.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** Reads the QR code the dialog shows. */
    private static String qrText(Dialog dialog) throws Exception {
        // PURE_BARCODE suits the dialog image, which holds nothing but a generated code with no
        // perspective or noise.
        assertTrue(dialog.isShowing());
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qr_msgQrDialog)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    private static JSONObject info(String mobile) {
        // Looks the user up by mobile and returns the same info object the server reads and
        // writes, so it reflects every save made so far.
        return TestServer.user(mobile, "").info;
    }

    /**
     * Assumes the view with that id is a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
