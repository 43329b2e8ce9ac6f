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

import com.dalvivex.www.friendly.fragment.AccCreateClubFragment;
import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.utils.ApplicationUtils;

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

import server.ClubRecords;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The club jobs C1–C6: create a club, its pages, my clubs and the management menu, settings, members and titles, reviews. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClubJobsTest {
    static {
        TestServer.start();
    }

    /** C1: phone book → new clubs → find clubs → "+", then logo, name, class, place, intro, two proofs and create. */
    @Test
    public void c1_createAClubWithItsLogoAndProofs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13900000101", "secret1");
        grantPictures();
        ActivityController<? extends Activity> host = openCreateClub(main);
        Activity form = host.get();

        form.findViewById(R.id.avatar_createClubFrag).performClick();
        pickLogo(next(form, "CropPhotoActivity"));
        host.pause().resume();
        ((RadioButton) form.findViewById(R.id.agree_createClubFrag)).performClick();
        ((EditText) form.findViewById(R.id.inputClub_createClubFrag)).setText("海风商会");
        ((EditText) form.findViewById(R.id.introduce_createClubFrag)).setText("做外贸的朋友");
        form.findViewById(R.id.class_createClubFrag).performClick();
        clickRow(ShadowDialog.getLatestDialog(), R.id.listV_listOnlyItem, 0);
        pickArea(form, R.id.address_createClubFrag);
        form.findViewById(R.id.clubProve_createClubFrag).performClick();
        pickPicture(form);
        form.findViewById(R.id.originProve_createClubFrag).performClick();
        pickPicture(form);
        form.findViewById(R.id.create_createClubFrag).performClick();

        assertTrue(TestSupport.idleUntil(() -> shown(R.id.result_createClubDia).contains("创建完成")));
        JSONObject club = ClubRecords.rows("clubs", "name", "海风商会").get(0);
        assertTrue(club.getString("logo").startsWith("upload/"));
        assertTrue(club.getString("prove").startsWith("upload/") && club.getString("organization").startsWith("upload/"));
        assertEquals("做外贸的朋友", club.getString("info"));
        assertEquals("广东省 - 广州市", club.getString("area"));
        assertEquals("1", ClubRecords.rows("clubMembers", "communityId", club.getString("id")).get(0).getString("isManager"));
    }

    // ---- helpers ----

    /** The user lets the app use the camera and read pictures. */
    private static void grantPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Phone-book tab → "新的社团" → its search button (the club finder) → "+": the create-club form. */
    private static ActivityController<? extends Activity> openCreateClub(MainActivity main) throws Exception {
        ((RadioButton) main.findViewById(R.id.phoneBook_mainAct)).performClick();
        TestSupport.idleFor(300);
        main.findViewById(R.id.newOrg_phoneBookHeader).performClick();
        Activity newClubs = build(next(main, "PhoneBookMainActivity")).get();
        newClubs.findViewById(R.id.setting_pBookMainAct).performClick();
        Activity finder = build(next(newClubs, "FinderActivity")).get();
        finder.findViewById(R.id.add_finderMainAct).performClick();
        ActivityController<? extends Activity> form = build(next(finder, "FinderSecActivity"));
        assertNotNull(fragment(form.get(), AccCreateClubFragment.class));
        return form;
    }

    /** The crop screen: its picture → "从相册选择" → a picture from the gallery → save. */
    private static void pickLogo(Intent crop) throws Exception {
        Activity cropAct = build(crop).get();
        cropAct.findViewById(R.id.main_frag_picture_iv).performClick();
        clickItem(ShadowDialog.getLatestDialog(), 1);
        ShadowActivity.IntentForResult pick = forResult(cropAct, Intent.ACTION_PICK);
        shadowOf(cropAct).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.BLUE))));
        TestSupport.idleFor(200);
        cropAct.findViewById(R.id.save_mainFrag).performClick();
    }

    /** The picker stand-in answers with one picture in "select_result". */
    private static void pickPicture(Activity host) throws Exception {
        ShadowActivity.IntentForResult pick = forResult(host, "MultiImageSelectorActivity");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture(Color.RED).getPath());
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        TestSupport.idleUntil(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The area sheet: the first province, its first city, save. */
    private static void pickArea(Activity host, int opener) {
        host.findViewById(opener).performClick();
        TestSupport.idleFor(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView list = sheet.findViewById(R.id.recycler_adsDialogFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        TestSupport.idleFor(300);
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        sheet.findViewById(R.id.save_adsDialogFrag).performClick();
        TestSupport.idleFor(100);
    }

    /** The text of this view in the dialog shown last, "" when no dialog is up. */
    private static String shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(id) : null;
        return view == null ? "" : view.getText().toString();
    }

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
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.idleFor(100);
    }

    private static void clickItem(Dialog dialog, int position) {
        ListView list = ((android.support.v7.app.AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.idleFor(100);
    }

    /** The last started activity whose action or class name holds this text (the started ones are all dropped). */
    private static Intent next(Activity from, String what) {
        Intent last = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (String.valueOf(i.getAction()).contains(what) || i.getComponent() != null && i.getComponent().getClassName().contains(what)) last = i;
        }
        assertNotNull("no start of " + what, last);
        return last;
    }

    /** The request for a result whose action or class name holds this text (the requests before it are dropped). */
    private static ShadowActivity.IntentForResult forResult(Activity from, String what) {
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
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing handles " + intent.getAction(), info);
            name = info.activityInfo.name;
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        TestSupport.idleFor(300);
        return c;
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
