package com.dalvivex.www.friendly;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.fragment.SupplyMsgDesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.MarketData;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market jobs F7–F13: supplies, ads, top placement, and the searches for activities, clubs and supplies. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {
    static {
        TestServer.start();
    }

    /** F8: a supply found in the finder's supply list opens its page, which collects it once. */
    @Test
    public void f8_aSupplysPageCollectsIt() throws Exception {
        String id = supply("13700000801", "二手叉车出售", "1", "九成新叉车");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13700000802", "secret1");
        Activity search = openFinder(main, R.id.post_finderFrag);
        ListView list = search.findViewById(R.id.listV_msgSearchFriendFrag);
        assertTrue(TestSupport.idleUntil(() -> rowWith(list, "二手叉车出售") != null));
        rowWith(list, "二手叉车出售").findViewById(R.id.lay_msgRecItem).performClick();
        Activity page = build(next(search)).get();
        assertNotNull(fragment(page, SupplyMsgDesFragment.class));
        assertTrue(TestSupport.idleUntil(() -> "二手叉车出售".equals(text(page, R.id.title_supplyFrag))));
        assertEquals("供（销售）", text(page, R.id.category_supplyDesFrag));
        assertEquals("13700000801", text(page, R.id.linked_supplyDesFrag));
        TextView collect = page.findViewById(R.id.collect_supplyFrag);
        assertTrue(TestSupport.idleUntil(() -> "收藏".equals(collect.getText().toString())));

        collect.performClick();
        assertTrue(TestSupport.idleUntil(() -> "已收藏".equals(collect.getText().toString())));
        assertEquals(1, MarketData.rows("collections", "cid", id).size());
        assertEquals("2", MarketData.rows("collections", "cid", id).get(0).getString("type"));
        assertEquals(1, MarketData.find("supplies", id).getIntValue("views"));
    }

    /** F13: the supply finder lists the newest supplies; a keyword and a class find the matching one. */
    @Test
    public void f13_searchSupplies() throws Exception {
        supply("13700001301", "出售钢材", "1", "螺纹钢");
        supply("13700001301", "求购钢材", "2", "要螺纹钢");
        supply("13700001301", "出售木材", "1", "松木");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13700001302", "secret1");
        Activity search = openFinder(main, R.id.post_finderFrag);
        ListView list = search.findViewById(R.id.listV_msgSearchFriendFrag);
        assertTrue(TestSupport.idleUntil(() -> rowWith(list, "出售木材") != null && rowWith(list, "求购钢材") != null));

        ((EditText) search.findViewById(R.id.search_msgSearchFrag)).setText("钢材");
        search.findViewById(R.id.supplyMsg_searchFrag).performClick();
        clickRow(ShadowDialog.getLatestDialog(), R.id.listV_listOnlyItem, 1);
        search.findViewById(R.id.searchText_msgSearchFrag).performClick();
        Activity results = build(next(search)).get();
        RecyclerView found = results.findViewById(R.id.recycler_searchResultFrag);
        assertTrue(TestSupport.idleUntil(() -> found.getAdapter().getItemCount() > 0));
        TestSupport.idleFor(200);
        assertEquals(1, found.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(found).contains("求购钢材"));
    }

    /** F9: the finder's "recommended" lists the published find-more ads; one opens its page. */
    @Test
    public void f9_findMoreAdsOpenTheirPage() throws Exception {
        String shown = ad("13700000901", "find_more", "www.example.com/forklift", 0, 3);
        ad("13700000901", "find_more", "www.example.com/unpaid", 0, 3);
        MarketData.publish(shown);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13700000902", "secret1");
        Activity more = openFinder(main, R.id.recommend_finderFrag);
        assertEquals("发现更多", text(more, R.id.title_accMainAct));
        ListView list = more.findViewById(R.id.listV_accCollActFrag);
        assertTrue(TestSupport.idleUntil(() -> list.getCount() > 0));
        TestSupport.idleFor(200);
        assertEquals(1, list.getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = next(more);
        assertEquals("http://www.example.com/forklift", page.getStringExtra("adsUrlDesAct"));
        assertEquals("com.dalvivex.www.friendly.activity.basic.AdsDesActivity", page.getComponent().getClassName());
    }

    /** F9: a carousel shows the published ads of its own place that run today, and no others. */
    @Test
    public void f9_carouselShowsThePublishedAdsOfItsPlace() throws Exception {
        MarketData.publish(ad("13700000903", "find_supply", "www.example.com/steel", 0, 2));
        MarketData.publish(ad("13700000903", "find_supply", "www.example.com/later", 1, 2));
        MarketData.publish(ad("13700000903", "find_home", "www.example.com/home", 0, 2));
        ad("13700000903", "find_supply", "www.example.com/unpaid", 0, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signIn("13700000904", "secret1");
        Activity search = openFinder(main, R.id.post_finderFrag);
        android.support.v4.view.ViewPager pager = search.findViewById(R.id.viewPager_searchActClubFrag);
        assertTrue(TestSupport.idleUntil(() -> pager.getAdapter().getCount() > 0));
        TestSupport.idleFor(200);
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertEquals("http://www.example.com/steel", next(search).getStringExtra("adsUrlDesAct"));
    }

    // ---- helpers ----

    /** An ad of this place posted by the user (days from today to its start, days it runs); its id. */
    private static String ad(String mobile, String place, String link, int from, int days) throws Exception {
        TestServer.user(mobile, "secret1");
        return (String) MarketData.post(mobile, "/ad", "is_community", "0", "title", "广告", "link", link,
                "startDate", day(from), "endDate", day(from + days - 1), "pic", "upload/1.png", "ad_place", place,
                "area_city", "4401", "area_province", "44");
    }

    /** The date this many days from today, as the app's date picker writes it. */
    private static String day(int fromToday) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, fromToday);
        return c.get(java.util.Calendar.YEAR) + "-" + (c.get(java.util.Calendar.MONTH) + 1) + "-" + c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** A supply posted by another user (registered with a company), as the post form sends it; its id. */
    private static String supply(String mobile, String title, String type, String content) throws Exception {
        TestServer.user(mobile, "secret1");
        MarketData.company(mobile, "钢铁公司");
        return (String) MarketData.post(mobile, "/supply", "tel", mobile, "title", title, "content", content,
                "tags", title, "type", type, "pic", "upload/1.png", "area_province", "", "area_city", "");
    }

    /** The finder tab → one of its buttons: the finder screen it opens. */
    private static Activity openFinder(MainActivity main, int button) throws Exception {
        ((RadioButton) main.findViewById(R.id.finder_mainAct)).performClick();
        TestSupport.idleFor(300);
        main.findViewById(button).performClick();
        return build(next(main)).get();
    }

    /** A row of the list (its adapter's view) that holds this text. */
    private static View rowWith(ListView list, String text) {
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
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.idleFor(100);
    }

    /** The activity the app started last, from this activity or the application context. */
    private static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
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
