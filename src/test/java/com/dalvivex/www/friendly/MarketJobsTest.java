/*
 * Robolectric end-to-end tests of the market screens: posting supplies and ads, paid top
 * placement, collecting a supply, deleting and editing one's own posts, and the activity, club and
 * supply searches. Server data is seeded through MarketData and the private helpers supply, ad,
 * activity and club, and the UI is then driven from a freshly built MainActivity. Screens are
 * chained by next, which takes the next started intent from the application's shadow, and by
 * build, which resolves and sets up the activity that intent names. Assertions read both the views
 * and the rows that MarketData returns.
 */
package com.dalvivex.www.friendly;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.fragment.DialogAddressFragment;
import com.dalvivex.www.friendly.fragment.SupplyMsgDesFragment;
import com.dalvivex.www.friendly.utils.ApplicationUtils;

import org.junit.Before;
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
import java.util.List;

import server.MarketData;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market jobs: supplies, ads, top placement, and the searches for activities, clubs and supplies. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {
    static {
        // Runs when the class loads, so the server is started before the first test seeds data or
        // builds an activity.
        TestServer.start();
    }

    /**
     * Runs before each test. The camera and external-storage read permissions are granted to the
     * application, and pickPicture then expects the form to have started its picker for a result.
     */
    @Before
    public void allowTheCameraAndPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The finder's supply screen → "+", the form with a picture and paid top placement, posted: its order opens. */
    @Test
    public void postASupplyWithTopPlacement() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signing in after the activity is built follows TestSupport.signIn's flow, in which the
        // login screen reopens the main screen.
        signInWithCompany("13700000701");
        Activity search = openFinder(main, R.id.post_finderFrag);
        search.findViewById(R.id.add_finderMainAct).performClick();
        // The "+" button starts the supply form; next takes its intent and build brings the form
        // up.
        Activity form = build(next(search)).get();
        fill(form, "出售挖掘机", "挖掘机", "八成新，可试机", "13700000701");
        form.findViewById(R.id.class_supplyFrag).performClick();
        // Row 0 of the class dialog makes this a sale: the stored row's type is "1" below, while
        // row 1 in the purchase test opens the purchase tab.
        clickRow(ShadowDialog.getLatestDialog(), R.id.listV_listOnlyItem, 0);
        // The picture button must be clicked before pickPicture, which takes the picker intent
        // that this click started.
        form.findViewById(R.id.default_postSupplyFrag).performClick();
        pickPicture(form);

        form.findViewById(R.id.highPost_postSupplyFrag).performClick();
        GridView days = form.findViewById(R.id.days_postSupplyFrag);
        // Waits until the days grid has at least two entries, because index 1 is picked next.
        assertTrue(TestSupport.idleUntil(() -> days.getAdapter().getCount() > 1));
        days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
        pickArea(form, R.id.area_postSupplyFrag);
        // The total-people line gets its "总人数：" text only once an area has been chosen, so this
        // waits for the area sheet's result to arrive.
        assertTrue(TestSupport.idleUntil(() -> text(form, R.id.allPeople_postSupplyFrag).startsWith("总人数：")));
        form.findViewById(R.id.post_supplyFrag).performClick();

        // Waits until exactly one supply row with this title exists.
        assertTrue(TestSupport.idleUntil(() -> MarketData.rows("supplies", "title", "出售挖掘机").size() == 1));
        JSONObject supply = MarketData.rows("supplies", "title", "出售挖掘机").get(0);
        // The temporary picture was uploaded, and the row keeps its server path, not the local
        // cache path.
        assertTrue(supply.getString("pic").startsWith("upload/"));
        assertEquals("1", supply.getString("type"));
        // The placement is recorded under "senior" while is_top stays "0", because nothing has
        // been paid yet.
        assertEquals("0", supply.getString("is_top"));
        JSONObject top = supply.getJSONObject("senior");
        // pickArea chose one province and one city, which the placement stores as one area.
        assertEquals(1, top.getJSONArray("area").size());
        Intent order = next(form);
        // The intent and its extras go into the failure message. The order screen needs
        // methodClass, aid (the supply's id) and money (the placement's amount).
        assertEquals(order.toString() + order.getExtras(), "/buySupply", order.getStringExtra("methodClass"));
        assertEquals(supply.getString("id"), order.getStringExtra("aid"));
        assertEquals(top.getString("amount"), order.getStringExtra("money"));
        // The form finishes itself once it has opened the order.
        assertTrue(form.isFinishing());
    }

    /** The form needs a company first, then a phone, a title, the details, keywords, a class and a picture. */
    @Test
    public void postingNeedsACompanyAndEveryField() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This user has no company, so the first post press shows the warning dialog and never
        // reaches the field checks.
        signIn("13700000702");
        Activity form = openSupplyForm(main);
        form.findViewById(R.id.post_supplyFrag).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(form.getString(R.string.complete_info), ((TextView) warning.findViewById(R.id.text_alertDialog)).getText().toString());

        // A fresh home screen for a second user who has a company, whose form gets as far as the
        // field checks.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signInWithCompany("13700000703");
        form = openSupplyForm(main);
        // toasts[i] is expected after step i. Steps 0 to 4 fill the row fields[i], given as title,
        // keywords, details, tel: with everything empty the phone is reported, with the phone
        // filled the title is reported, then the details, then the keywords. Step 4 fills every
        // field and gets the class toast. Step 5 keeps those fields, picks class row 1 and gets
        // the picture toast, so the checks run phone, title, details, keywords, class, picture.
        String[] toasts = {form.getString(R.string.tel_empty), form.getString(R.string.title_empty), form.getString(R.string.details_content),
                form.getString(R.string.keyword), form.getString(R.string.select_class), "请选择图片"};
        String[][] fields = {{"", "", "", ""}, {"", "", "", "13700000703"}, {"标题", "", "", "13700000703"},
                {"标题", "", "详情", "13700000703"}, {"标题", "关键词", "详情", "13700000703"}};
        for (int i = 0; i < toasts.length; i++) {
            if (i < fields.length) fill(form, fields[i][0], fields[i][1], fields[i][2], fields[i][3]);
            if (i == 5) {
                form.findViewById(R.id.class_supplyFrag).performClick();
                clickRow(ShadowDialog.getLatestDialog(), R.id.listV_listOnlyItem, 1);
            }
            form.findViewById(R.id.post_supplyFrag).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // None of the six refused presses stored a supply.
        assertEquals(0, MarketData.rows("supplies", "title", "标题").size());
    }

    /** A purchase posted without top placement opens my supplies on the purchase tab, which lists it. */
    @Test
    public void postedPurchaseShowsOnMyPurchaseTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signInWithCompany("13700000704");
        Activity form = openSupplyForm(main);
        fill(form, "求购挖掘机", "挖掘机", "要八成新的", "13700000704");
        form.findViewById(R.id.class_supplyFrag).performClick();
        clickRow(ShadowDialog.getLatestDialog(), R.id.listV_listOnlyItem, 1);
        // No top placement is chosen here, so the form's next intent opens my supplies rather than
        // an order.
        form.findViewById(R.id.default_postSupplyFrag).performClick();
        pickPicture(form);
        form.findViewById(R.id.post_supplyFrag).performClick();

        // The controller is kept so the screen can be stopped and restarted later.
        ActivityController<? extends Activity> mineScreen = build(next(form));
        Activity mine = mineScreen.get();
        ListView buys = mine.findViewById(R.id.listVS_accMsgFrag);
        // Class row 1 made this a purchase, so it lands on the purchase list, which is shown while
        // its no-data view is hidden.
        assertTrue(TestSupport.idleUntil(() -> buys.getCount() == 1));
        assertTrue(buys.isShown());
        assertTrue(!mine.findViewById(R.id.noData_listV).isShown());

        // Back from a purchase's top placement, the purchase tab reloads.
        buys.getAdapter().getView(0, null, buys).findViewById(R.id.highPost_supplyMsg).performClick();
        // Takes the top-placement screen's intent without building it, which stands for leaving
        // the list and coming back.
        next(mine);
        mineScreen.pause().stop();
        // A second purchase is added on the server while the list screen is stopped; the count of
        // 2 after the restart shows that the list reloaded.
        supply("13700000704", "求购叉车", "2", "叉车");
        mineScreen.restart().resume();
        assertTrue(TestSupport.idleUntil(() -> buys.getCount() == 2));
    }

    /** A supply found in the finder's supply list opens its page, which collects it once. */
    @Test
    public void aSupplysPageCollectsIt() throws Exception {
        // Posted by a different user before the viewer signs in, so the viewer sees someone else's
        // supply.
        String id = supply("13700000801", "二手叉车出售", "1", "九成新叉车");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn("13700000802");
        Activity search = openFinder(main, R.id.post_finderFrag);
        ListView list = search.findViewById(R.id.listV_msgSearchFriendFrag);
        assertTrue(TestSupport.idleUntil(() -> rowWith(list, "二手叉车出售") != null));
        // The click goes to the row's inner layout, which carries the listener that opens the
        // page.
        rowWith(list, "二手叉车出售").findViewById(R.id.lay_msgRecItem).performClick();
        Activity page = build(next(search)).get();
        assertNotNull(fragment(page, SupplyMsgDesFragment.class));
        assertTrue(TestSupport.idleUntil(() -> "二手叉车出售".equals(text(page, R.id.title_supplyFrag))));
        // The helper stored type "1", shown here as "供（销售）"; the contact shows the poster's
        // number, which supply() also sends as tel.
        assertEquals("供（销售）", text(page, R.id.category_supplyDesFrag));
        assertEquals("13700000801", text(page, R.id.linked_supplyDesFrag));
        TextView collect = page.findViewById(R.id.collect_supplyFrag);
        // A supply this user has not collected starts with the text "收藏".
        assertTrue(TestSupport.idleUntil(() -> "收藏".equals(collect.getText().toString())));

        collect.performClick();
        assertTrue(TestSupport.idleUntil(() -> "已收藏".equals(collect.getText().toString())));
        // One collection row points at the supply by cid, and its type is "2".
        assertEquals(1, MarketData.rows("collections", "cid", id).size());
        assertEquals("2", MarketData.rows("collections", "cid", id).get(0).getString("type"));
        // Opening the page once counted one view on the server.
        assertTrue(TestSupport.idleUntil(() -> MarketData.find("supplies", id).getIntValue("views") == 1));

        // Reopening the page with the same intent reads the collection back: the button shows
        // "已收藏" and is disabled, and the count staying at 1 shows that no duplicate was stored.
        Activity again = build(page.getIntent()).get();
        TextView collected = again.findViewById(R.id.collect_supplyFrag);
        assertTrue(TestSupport.idleUntil(() -> "已收藏".equals(collected.getText().toString()) && !collected.isEnabled()));
        assertEquals(1, MarketData.rows("collections", "cid", id).size());
    }

    /** My supply posts, sale and purchase tabs; mine opens for editing, and the edit is saved. */
    @Test
    public void mySupplyPostsOpenForEditing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signInWithCompany("13700000803");
        // Type "1" goes to the sale list and type "2" to the purchase list, giving one row in
        // each.
        String sale = supply("13700000803", "出售旧车床", "1", "车床");
        supply("13700000803", "求购新车床", "2", "车床");
        Activity mine = openAccount(main, R.id.msgLay_accMainFrag);
        assertEquals("我发布的供求", text(mine, R.id.title_accMainAct));
        ListView sales = mine.findViewById(R.id.listV_accMsgFrag), buys = mine.findViewById(R.id.listVS_accMsgFrag);
        assertTrue(TestSupport.idleUntil(() -> sales.getCount() == 1 && buys.getCount() == 1));
        // The sale tab is the one shown first; the purchase radio button swaps which list is
        // visible.
        assertTrue(sales.isShown() && !buys.isShown());
        ((RadioButton) mine.findViewById(R.id.buy_mainMsgFrag)).performClick();
        assertTrue(buys.isShown() && TestSupport.texts(buys.getAdapter().getView(0, null, buys)).contains("求购新车床"));
        ((RadioButton) mine.findViewById(R.id.sale_mainMsgFrag)).performClick();

        // The info area of my own sale opens its page.
        sales.getAdapter().getView(0, null, sales).findViewById(R.id.info_accMsgItem).performClick();
        Activity page = build(next(mine)).get();
        assertTrue(TestSupport.idleUntil(() -> "出售旧车床".equals(text(page, R.id.title_supplyFrag))));
        // On the owner's own page, the edit button is shown and the collect button is hidden.
        assertTrue(page.findViewById(R.id.finish_accSecAct).isShown());
        assertTrue(!page.findViewById(R.id.collectAdd_supplyMsgDesFrag).isShown());
        page.findViewById(R.id.finish_accSecAct).performClick();
        // The edit form opens filled in from the stored supply.
        Activity form = build(next(page)).get();
        assertEquals("出售旧车床", text(form, R.id.theme_supplyFrag));
        ((EditText) form.findViewById(R.id.theme_supplyFrag)).setText("出售二手车床");
        form.findViewById(R.id.post_supplyFrag).performClick();

        // Only the title was changed, and saving updated the same row while its content stayed
        // "车床".
        assertTrue(TestSupport.idleUntil(() -> "出售二手车床".equals(MarketData.find("supplies", sale).getString("title"))));
        assertEquals("车床", MarketData.find("supplies", sale).getString("content"));
        Intent list = next(form);
        // After the edit of this sale, the form opens the list with currentFrag 1536 and
        // supplyCategory 0.
        assertEquals(1536, list.getIntExtra("currentFrag", -1));
        assertEquals(0, list.getIntExtra("supplyCategory", -1));
    }

    /** A long press on one of my supplies deletes it. */
    @Test
    public void deleteOneOfMySupplies() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signInWithCompany("13700000804");
        String id = supply("13700000804", "出售旧货架", "1", "货架");
        Activity mine = openAccount(main, R.id.msgLay_accMainFrag);
        ListView sales = mine.findViewById(R.id.listV_accMsgFrag);
        assertTrue(TestSupport.idleUntil(() -> sales.getCount() == 1));
        // A long press on the row's info area opens the dialog that offers delete.
        sales.getAdapter().getView(0, null, sales).findViewById(R.id.info_accMsgItem).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_longTalkDialog).performClick();
        // Both must hold: the row is gone from the server and the list has emptied.
        assertTrue(TestSupport.idleUntil(() -> MarketData.find("supplies", id) == null && sales.getCount() == 0));
    }

    /** The finder home's "post an ad": place, picture, title, link, dates and city give the price; the order stays unpaid; my ads list it. */
    @Test
    public void postAnAdAndItsOrderStaysUnpaid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn("13700000905");
        Activity form = openFinder(main, R.id.postAds_finderFrag);
        // The place defaults to "商机首页", which is stored as ad_place "find_home" below.
        assertTrue(TestSupport.idleUntil(() -> "商机首页".equals(text(form, R.id.address_postAdsFrag))));
        // The unit price 8.00 is the one the total is checked against below.
        assertEquals("单价：8.00元/天", text(form, R.id.price_findPostAdsFrag));
        // The picture button must be clicked before pickPicture takes the picker intent that it
        // starts.
        form.findViewById(R.id.default_postAdsFrag).performClick();
        pickPicture(form);
        ((EditText) form.findViewById(R.id.title_postAdsFrag)).setText("叉车租赁");
        ((EditText) form.findViewById(R.id.link_postAdsFrag)).setText("www.example.com/rent");
        form.findViewById(R.id.end_postAdsFrag).performClick();
        pickDate(2);
        pickArea(form, R.id.city_postAdsFrag);
        // 24.0 is 3 × 8.00: with only the end date set, two days ahead, the expected total counts
        // three days.
        assertTrue(TestSupport.idleUntil(() -> "24.0".equals(text(form, R.id.money_postAdsFrag))));
        form.findViewById(R.id.post_postAdsFrag).performClick();

        assertTrue(TestSupport.idleUntil(() -> MarketData.rows("ads", "title", "叉车租赁").size() == 1));
        JSONObject ad = MarketData.rows("ads", "title", "叉车租赁").get(0);
        assertEquals("find_home", ad.getString("ad_place"));
        // The server keeps the same total with two decimals.
        assertEquals("24.00", ad.getString("amount"));
        Intent orderIntent = next(form);
        assertEquals("/buyAd", orderIntent.getStringExtra("methodClass"));
        assertEquals(ad.getString("id"), orderIntent.getStringExtra("aid"));
        Activity order = build(orderIntent).get();
        ((RadioButton) order.findViewById(R.id.aliPay_payOrderFrag)).performClick();
        order.findViewById(R.id.payBtn_payOrderFrag).performClick();
        TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.text_alertDialog);
        assertTrue(TestSupport.idleUntil(() -> "支付失败".equals(result.getText().toString())));
        // The ad remains unpaid.
        assertEquals("0", ad.getString("payStatus"));

        // The home screen is still available, so the account tab can be opened from it after the
        // order screen.
        Activity mine = openAccount(main, R.id.ads_accMainFrag);
        ListView list = mine.findViewById(R.id.listV_accCollActFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getCount() == 1));
        // Gives the row's bound content time to arrive after the count first reaches 1.
        TestSupport.idleFor(200);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(TestSupport.texts(row).contains("叉车租赁"));
        assertTrue(TestSupport.texts(row).contains("发布位置：商机首页"));
        // The unpaid ad's row shows its flag view.
        assertTrue(row.findViewById(R.id.flag_adsPostItem).getVisibility() == View.VISIBLE);
    }

    /** The ad form needs a link, a picture and a title; dates out of order are refused and the end date cleared. */
    @Test
    public void anAdNeedsItsFieldsAndDatesInOrder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn("13700000906");
        Activity form = openFinder(main, R.id.postAds_finderFrag);
        assertTrue(TestSupport.idleUntil(() -> "商机首页".equals(text(form, R.id.address_postAdsFrag))));
        // With everything empty the link is reported first, then the title, then the period: each
        // press below fills one more field.
        form.findViewById(R.id.post_postAdsFrag).performClick();
        assertEquals("链接不可为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.link_postAdsFrag)).setText("www.example.com/a");
        form.findViewById(R.id.post_postAdsFrag).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.title_postAdsFrag)).setText("标题");
        form.findViewById(R.id.post_postAdsFrag).performClick();
        assertEquals("选择发布时段", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.start_postAdsFrag).performClick();
        // The start date is set three days ahead and the end date one day ahead, so the end comes
        // before the start.
        pickDate(3);
        form.findViewById(R.id.end_postAdsFrag).performClick();
        pickDate(1);
        assertTrue(TestSupport.idleUntil(() -> "结束日期不能早于开始日期".equals(ShadowToast.getTextOfLatestToast())));
        // The refused end date is cleared, so posting again is stopped at the period check.
        assertEquals("", text(form, R.id.end_postAdsFrag));
        form.findViewById(R.id.post_postAdsFrag).performClick();
        assertEquals("选择发布时段", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MarketData.rows("ads", "title", "标题").size());
    }

    /** My ads come ten at a time; the list's end brings the rest. */
    @Test
    public void myAdsPageOnAtTheListsEnd() throws Exception {
        // Twelve ads, three days each from today, all for one user, which is more than one page of
        // the list.
        for (int i = 1; i <= 12; i++) ad("13700000907", "find_home", "www.example.com/ad" + i, 0, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn("13700000907");
        ListView list = openAccount(main, R.id.ads_accMainFrag).findViewById(R.id.listV_accCollActFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getCount() > 0));
        // Selecting the last row reaches the list's end, which loads the rest until all 12 are
        // present.
        list.setSelection(list.getCount() - 1);
        assertTrue(TestSupport.idleUntil(() -> list.getCount() == 12));
    }

    /** The finder's "recommended" lists the published find-more ads; one opens its page. */
    @Test
    public void findMoreAdsOpenTheirPage() throws Exception {
        // Only this ad is published; the second stays unpublished and is expected to be left out.
        String shown = ad("13700000901", "find_more", "www.example.com/forklift", 0, 3);
        ad("13700000901", "find_more", "www.example.com/unpaid", 0, 3);
        MarketData.publish(shown);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn("13700000902");
        Activity more = openFinder(main, R.id.recommend_finderFrag);
        assertEquals("发现更多", text(more, R.id.title_accMainAct));
        ListView list = more.findViewById(R.id.listV_accCollActFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getCount() > 0));
        // The extra idle lets any late rows arrive before the count is checked to be exactly 1.
        TestSupport.idleFor(200);
        assertEquals(1, list.getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = next(more);
        assertEquals("http://www.example.com/forklift", page.getStringExtra("adsUrlDesAct"));
        Activity ad = build(page).get();
        assertEquals("http://www.example.com/forklift", shadowOf((android.webkit.WebView) ad.findViewById(R.id.webV_adsDesAct)).getLastLoadedUrl());
    }

    /** A carousel shows the published ads of its own place that run today, and no others. */
    @Test
    public void carouselShowsThePublishedAdsOfItsPlace() throws Exception {
        // Published, for the supply place, running today and tomorrow: the one ad expected in the
        // carousel.
        MarketData.publish(ad("13700000903", "find_supply", "www.example.com/steel", 0, 2));
        // Also published for the same place, but starting tomorrow, so it does not run today.
        MarketData.publish(ad("13700000903", "find_supply", "www.example.com/later", 1, 2));
        // Published and running today, but for the home place.
        MarketData.publish(ad("13700000903", "find_home", "www.example.com/home", 0, 2));
        // Same place and dates as the first, but never published.
        ad("13700000903", "find_supply", "www.example.com/unpaid", 0, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn("13700000904");
        Activity search = openFinder(main, R.id.post_finderFrag);
        android.support.v4.view.ViewPager pager = search.findViewById(R.id.viewPager_searchActClubFrag);
        assertTrue(TestSupport.idleUntil(() -> pager.getAdapter().getCount() > 0));
        TestSupport.idleFor(200);
        // After the extra idle, exactly one page is left, and clicking it opens the first ad's
        // link.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertEquals("http://www.example.com/steel", next(search).getStringExtra("adsUrlDesAct"));
    }

    /** My supply posts → "top placement": days and an area, submitted, open the order for it. */
    @Test
    public void topPlacementOfMySupply() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signInWithCompany("13700001001");
        String id = supply("13700001001", "出售冷库", "1", "冷库");
        // Stores the home values "44" and "4401" for this user before the placement screen is
        // opened.
        MarketData.home("13700001001", "44", "4401");
        Activity mine = openAccount(main, R.id.msgLay_accMainFrag);
        ListView sales = mine.findViewById(R.id.listV_accMsgFrag);
        assertTrue(TestSupport.idleUntil(() -> sales.getCount() == 1));
        sales.getAdapter().getView(0, null, sales).findViewById(R.id.highPost_supplyMsg).performClick();
        Activity high = build(next(mine)).get();
        GridView days = high.findViewById(R.id.days_accHighFrag);
        // At least three day options are needed, because index 2 is picked next.
        assertTrue(TestSupport.idleUntil(() -> days.getAdapter().getCount() > 2));
        days.performItemClick(days.getAdapter().getView(2, null, days), 2, 2);
        pickArea(high, R.id.area_highPostFrag);
        // The total must be a positive whole number of people followed by "人"; a zero count would
        // not match the pattern.
        assertTrue(TestSupport.idleUntil(() -> text(high, R.id.allPeople_highFrag).matches("总人数：[1-9]\\d*人")));
        high.findViewById(R.id.sure_highPublishFrag).performClick();

        // Waits until the server has recorded the placement on the supply.
        assertTrue(TestSupport.idleUntil(() -> MarketData.find("supplies", id).getJSONObject("senior") != null));
        JSONObject top = MarketData.find("supplies", id).getJSONObject("senior");
        Intent order = next(high);
        assertEquals(order.toString() + order.getExtras(), "/buySupply", order.getStringExtra("methodClass"));
        assertEquals(id, order.getStringExtra("aid"));
        assertEquals(top.getString("amount"), order.getStringExtra("money"));
        // As with a new post, is_top stays "0" until the order is paid.
        assertEquals("0", MarketData.find("supplies", id).getString("is_top"));
    }

    /** My posted activities → "top placement" works the same way and opens the activity's order. */
    @Test
    public void topPlacementOfMyActivity() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn("13700001002");
        // The home values are stored before the activity is posted and before its placement screen
        // is opened.
        MarketData.home("13700001002", "44", "4401");
        String id = activity("13700001002", "冷链论坛", 5);
        Activity mine = openAccount(main, R.id.post_mainAccFrag);
        ListView list = mine.findViewById(R.id.listV_accCollActFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getCount() == 1));
        list.getAdapter().getView(0, null, list).findViewById(R.id.postHigh_itemAct).performClick();
        Activity high = build(next(mine)).get();
        GridView days = high.findViewById(R.id.days_accHighFrag);
        // Any day option will do here; the first one is picked.
        assertTrue(TestSupport.idleUntil(() -> days.getAdapter().getCount() > 0));
        days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
        pickArea(high, R.id.area_highPostFrag);
        assertTrue(TestSupport.idleUntil(() -> text(high, R.id.allPeople_highFrag).matches("总人数：[1-9]\\d*人")));
        high.findViewById(R.id.sure_highPublishFrag).performClick();

        Intent order = next(high);
        assertEquals("/buyActivity", order.getStringExtra("methodClass"));
        assertEquals(id, order.getStringExtra("aid"));
        // The amount sent to the order is the one stored on the activity's placement.
        assertEquals(MarketData.find("activities", id).getJSONObject("senior").getString("amount"), order.getStringExtra("money"));
    }

    /** The activity finder recommends activities; a keyword and a start within a week find the match. */
    @Test
    public void searchActivities() throws Exception {
        // Three activities: a shipping one in 2 days, another shipping one in 30 days, and an
        // unrelated one tomorrow.
        activity("13700001101", "海运物流交流会", 2);
        activity("13700001101", "海运物流年会", 30);
        activity("13700001101", "电商沙龙", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn("13700001102");
        // The keyword "海运" rules out the third activity and time row 3 rules out the one 30 days
        // away, which leaves only the one in 2 days; the two names passed first must be listed
        // before the search runs.
        RecyclerView found = search(main, R.id.participate_finderFrag, "海运物流年会", "电商沙龙", "海运", R.id.time_searchFrag, 3);
        assertEquals("活动搜索结果", ((TextView) found.getRootView().findViewById(R.id.title_finderSecAct)).getText().toString());
        assertEquals(1, found.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(found).contains("海运物流交流会"));
    }

    /** Signed up from the recommended activities, only that activity reads signed up: its row shown again for another activity offers sign-up. */
    @Test
    public void recommendedActivitySignUpMarksOnlyItsRow() throws Exception {
        activity("13700001103", "海员联谊会", 2);
        activity("13700001103", "船东沙龙", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signInWithCompany("13700001104");
        ListView list = openFinder(main, R.id.participate_finderFrag).findViewById(R.id.listV_msgSearchFriendFrag);
        assertTrue(TestSupport.idleUntil(() -> rowWith(list, "海员联谊会") != null && rowWith(list, "船东沙龙") != null));
        View row = rowWith(list, "海员联谊会");
        TextView enlist = row.findViewById(R.id.enlists_actsListItem);
        enlist.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_enlistDialog).performClick();
        // Waits until the row's own sign-up text reads "已报名" after confirming in the dialog.
        assertTrue(TestSupport.idleUntil(() -> "已报名".equals(enlist.getText().toString())));

        int other = 0;
        while (!TestSupport.texts(list.getAdapter().getView(other, null, list)).contains("船东沙龙")) other++;
        // Passing the signed-up row as convertView rebinds the same views to the other activity,
        // so enlist must lose the signed-up state it was given.
        list.getAdapter().getView(other, row, list);
        assertEquals("船东沙龙", ((TextView) row.findViewById(R.id.theme_actsListItem)).getText().toString());
        assertEquals("立即报名", enlist.getText().toString());
        assertTrue(enlist.isEnabled());
    }

    /** The club finder recommends clubs; a keyword and a class find the match. */
    @Test
    public void searchClubs() throws Exception {
        // Two trade clubs of classes "1" and "2" and an unrelated club.
        club("13700001201", "宁波外贸商会", "1");
        club("13700001202", "宁波外贸协会", "2");
        club("13700001203", "杭州茶友会", "4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn("13700001204");
        // "外贸" matches both trade clubs and filter row 1 keeps only the class "2" one.
        RecyclerView found = search(main, R.id.expert_finderFrag, "杭州茶友会", "宁波外贸商会", "外贸", R.id.category_searchFrag, 1);
        assertEquals(1, found.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(found).contains("宁波外贸协会"));
    }

    /** The supply finder lists the newest supplies; a keyword and a class find the matching one. */
    @Test
    public void searchSupplies() throws Exception {
        // A sale and a purchase of steel, and a sale of wood.
        supply("13700001301", "出售钢材", "1", "螺纹钢");
        supply("13700001301", "求购钢材", "2", "要螺纹钢");
        supply("13700001301", "出售木材", "1", "松木");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn("13700001302");
        // "钢材" matches both steel supplies and filter row 1 keeps only the purchase, as class row
        // 1 does in the post form.
        RecyclerView found = search(main, R.id.post_finderFrag, "出售木材", "求购钢材", "钢材", R.id.supplyMsg_searchFrag, 1);
        assertEquals(1, found.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(found).contains("求购钢材"));
    }

    // ---- helpers ----

    /** Signs in through the login screen, which then reopens the main screen. */
    private static void signIn(String mobile) {
        // Each user in these tests is registered with the password "secret1", which is also the
        // one the seeding helpers use.
        TestSupport.signIn(mobile, "secret1");
    }

    /** Signs in a user who has a company, so the app lets him post supplies. */
    private static void signInWithCompany(String mobile) {
        // The user and the company must exist on the server before the sign-in, so that the app
        // can learn of the company when the user signs in.
        TestServer.user(mobile, "secret1");
        MarketData.company(mobile, "机械公司");
        signIn(mobile);
        // Waits until the app has stored companyInfoHave; without it the post form shows the
        // complete-info warning instead.
        assertTrue(TestSupport.idleUntil(() -> ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave", false)));
    }

    /** The finder tab → supply → "+": the supply form. */
    private static Activity openSupplyForm(MainActivity main) throws Exception {
        // Opens the supply finder, then its "+", and returns the form that the "+" starts.
        Activity search = openFinder(main, R.id.post_finderFrag);
        search.findViewById(R.id.add_finderMainAct).performClick();
        return build(next(search)).get();
    }

    /**
     * Sets the form's four text fields, in the order title, keywords, details, tel; the fields
     * table in the validation test uses the same order.
     */
    private static void fill(Activity form, String title, String keywords, String details, String tel) {
        ((EditText) form.findViewById(R.id.theme_supplyFrag)).setText(title);
        ((EditText) form.findViewById(R.id.keyWord_supplyFrag)).setText(keywords);
        ((EditText) form.findViewById(R.id.content_supplyFrag)).setText(details);
        ((EditText) form.findViewById(R.id.tel_supplyFrag)).setText(tel);
    }

    /** The account tab → one of its rows: the screen it opens. */
    private static Activity openAccount(MainActivity main, int row) throws Exception {
        ((RadioButton) main.findViewById(R.id.account_mainAct)).performClick();
        // Gives the account fragment time to appear, so the row can be found by id.
        TestSupport.idleFor(300);
        main.findViewById(row).performClick();
        return build(next(main)).get();
    }

    /** The picker stand-in answers with one picture in "select_result" (the camera is allowed). */
    private static void pickPicture(Activity host) throws Exception {
        // The form must already have started its picker for a result; that pending intent is what
        // the result answers.
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("no picker", pick);
        // A small real PNG in the cache directory, so the form can read and upload the picked
        // file.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        // The picker launch also sits in the queue of started activities, which the application
        // shares; taking it out here keeps the later next() calls from returning the picker.
        shadowOf(host).getNextStartedActivity();
        // RESULT_OK with a one-path "select_result" list is the answer that the form reads.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        TestSupport.idleFor(100);
    }

    /** The area sheet: the first province, its first city, save. */
    private static void pickArea(Activity host, int opener) {
        // Opens the sheet and idles, so that its fragment exists before it is looked up.
        host.findViewById(opener).performClick();
        TestSupport.idleFor(300);
        // The address sheet is found at any depth under the host's fragment manager.
        View sheet = fragment(((FragmentActivity) host).getSupportFragmentManager(), DialogAddressFragment.class).getView();
        RecyclerView list = sheet.findViewById(R.id.recycler_adsDialogFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0));
        // Remembers the province texts, so that the switch to the city list can be detected.
        List<String> provinces = TestSupport.texts(list);
        list.getChildAt(0).performClick();
        // The list counts as switched once its children's texts differ from the remembered
        // provinces; the failure message shows both.
        assertTrue(provinces + " " + TestSupport.texts(sheet), TestSupport.idleUntil(() -> list.getChildCount() > 0 && !TestSupport.texts(list).equals(provinces)));
        // The first city of the first province is picked, then the choice is saved.
        list.getChildAt(0).performClick();
        sheet.findViewById(R.id.save_adsDialogFrag).performClick();
        TestSupport.idleFor(300);
    }

    /** The date dialog just opened: the day this many days from today, confirmed. */
    private static void pickDate(int fromToday) {
        // Only valid right after a click that opened a DatePickerDialog, since the latest dialog
        // is cast to that type.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, fromToday);
        // The picker is set to the day computed by Calendar, so crossing into a new month or year
        // is handled.
        dialog.getDatePicker().updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
    }

    /** An activity posted by a user, starting this many days from today, as the post form sends it; its id. */
    private static String activity(String mobile, String title, int fromToday) throws Exception {
        // The poster is registered first; the cast assumes MarketData.post returns the new id as a
        // String.
        TestServer.user(mobile, "secret1");
        return (String) MarketData.post(mobile, "/activity", "title", title, "area_province", "44", "area_city", "4401", "area_country", "",
                "address", "会展中心", "start_date", day(fromToday), "start_time", "9:30", "class_id", "1", "people_num", "50",
                "audit", "0", "content", "欢迎参加", "pic", "upload/1.png");
    }

    /** A club founded by another user, as the create-club form sends it. */
    private static void club(String mobile, String name, String classId) throws Exception {
        // Registers the founder, then posts the club in province "33", city "3302".
        TestServer.user(mobile, "secret1");
        MarketData.post(mobile, "/addCommunity", "categoryId", classId, "info", "简介", "name", name, "logo", "upload/1.png",
                "pic", "upload/2.png", "prove", "upload/2.png", "organization", "", "area_province", "33", "area_city", "3302");
    }

    /** An ad of this place posted by the user (days from today to its start, days it runs); its id. */
    private static String ad(String mobile, String place, String link, int from, int days) throws Exception {
        // endDate is day(from + days - 1), so both ends count: from 0 and days 3 run from today
        // through two days ahead.
        TestServer.user(mobile, "secret1");
        return (String) MarketData.post(mobile, "/ad", "is_community", "0", "title", "广告", "link", link,
                "startDate", day(from), "endDate", day(from + days - 1), "pic", "upload/1.png", "ad_place", place,
                "area_city", "4401", "area_province", "44");
    }

    /** The date this many days from today, as the app's date picker writes it. */
    private static String day(int fromToday) {
        // Counts from today's date on the test machine, as pickDate does.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, fromToday);
        // Calendar.MONTH is zero-based, hence the +1; there is no zero padding, so month 3, day 5
        // gives "…-3-5".
        return c.get(java.util.Calendar.YEAR) + "-" + (c.get(java.util.Calendar.MONTH) + 1) + "-" + c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** A supply posted by another user (registered with a company), as the post form sends it; its id. */
    private static String supply(String mobile, String title, String type, String content) throws Exception {
        // Registers the poster together with a company and sends the title as tags, with empty
        // area fields.
        TestServer.user(mobile, "secret1");
        MarketData.company(mobile, "钢铁公司");
        return (String) MarketData.post(mobile, "/supply", "tel", mobile, "title", title, "content", content,
                "tags", title, "type", type, "pic", "upload/1.png", "area_province", "", "area_city", "");
    }

    /** The finder tab → one of its buttons: the finder screen it opens. */
    /**
     * The finder's search screen, from its button on the finder tab, once it lists the two rows; then the keyword,
     * the filter's dialog row and 搜索: the results the search opens, once they came.
     */
    private static RecyclerView search(MainActivity main, int button, String listed, String alsoListed, String keyword,
            int filter, int filterRow) throws Exception {
        // The results screen is checked only after the finder list shows both given rows, then the
        // keyword, the filter row and the search button are applied in that order.
        Activity search = openFinder(main, button);
        ListView list = search.findViewById(R.id.listV_msgSearchFriendFrag);
        assertTrue(TestSupport.idleUntil(() -> rowWith(list, listed) != null && rowWith(list, alsoListed) != null));
        // The list settles: its footer's text, set on every scroll that the list reports while it lays out, asks for no new layout.
        assertTrue(TestSupport.idleUntil(() -> list.findViewById(R.id.more_footerItem) != null && !list.findViewById(R.id.more_footerItem).isLayoutRequested()));
        ((EditText) search.findViewById(R.id.search_msgSearchFrag)).setText(keyword);
        // The filter button opens a dialog of rows, and clickRow picks one of them.
        search.findViewById(filter).performClick();
        clickRow(ShadowDialog.getLatestDialog(), R.id.listV_listOnlyItem, filterRow);
        search.findViewById(R.id.searchText_msgSearchFrag).performClick();
        // The search starts a results screen, built from its intent, whose recycler holds the
        // matches.
        RecyclerView found = build(next(search)).get().findViewById(R.id.recycler_searchResultFrag);
        assertTrue(TestSupport.idleUntil(() -> found.getAdapter().getItemCount() > 0));
        // Lets any further results bind before the caller counts them.
        TestSupport.idleFor(200);
        return found;
    }

    /**
     * Switches to the finder tab, idles so its buttons exist, clicks one and returns the screen it
     * starts.
     */
    private static Activity openFinder(MainActivity main, int button) throws Exception {
        ((RadioButton) main.findViewById(R.id.finder_mainAct)).performClick();
        TestSupport.idleFor(300);
        main.findViewById(button).performClick();
        return build(next(main)).get();
    }

    /** A row of the list (its adapter's view) that holds this text. */
    private static View rowWith(ListView list, String text) {
        // Skips header and footer positions. Each row comes from getView with no convertView, so
        // it is a newly bound view rather than a child on screen, and clicks on it go through the
        // listeners the adapter sets. Returns null when no row holds the text.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (TestSupport.texts(row).contains(text)) return row;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickRow(Dialog dialog, int listId, int position) {
        ListView list = dialog.findViewById(listId);
        // The position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.idleFor(100);
    }

    /** The next activity the app starts (waiting for it); activities start through one instrumentation. */
    private static Intent next(Activity from) {
        // A one-element array lets the lambda store the intent it polls for. idleUntil's result is
        // not checked here, so the assertNotNull below supplies the failure message.
        Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("no activity started", started[0]);
        return started[0];
    }

    /** Builds the activity an intent names (by class or by action) and brings it up. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        // Uses the intent's explicit class when it has one; otherwise the intent is resolved by
        // its action through the package manager, as with the login screen.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing handles " + intent.getAction(), info);
            name = info.activityInfo.name;
        }
        // setup() takes the activity through create, start and resume with the given intent, and
        // the idle after it lets its first loads run.
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        TestSupport.idleFor(300);
        return c;
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Delegates to the manager search below, starting from the activity's support fragment
        // manager.
        return fragment(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    /** The fragment of this type under the manager, at any depth. */
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // Depth-first search over each fragment and its child manager, returning the first
        // instance of the type, or null when there is none.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = fragment(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }
}
