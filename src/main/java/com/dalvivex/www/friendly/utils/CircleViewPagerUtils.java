package com.dalvivex.www.friendly.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvivex.www.friendly.activity.basic.AdsDesActivity;
import com.dalvivex.www.friendly.bean.AdsFriendInfoData;

import java.util.List;

/**
 * The ads carousel: a ViewPager with one page per ad picture, which turns to the next page by
 * itself every few seconds (after the last it goes back to the first). Each page shows dots for
 * the ads, its own one filled. A tap on an ad opens its link in AdsDesActivity.
 */
public class CircleViewPagerUtils {

    private static final int TURN_INTERVAL = 3000;

    private final List<AdsFriendInfoData> list;
    private final ViewPager viewPager;
    private final Context context;
    private PagerAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** True between startCircleHandlerViewPager and stopCircleHandlerViewPager. */
    private boolean running;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (list.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % list.size());
            }
            handler.postDelayed(this, TURN_INTERVAL);
        }
    };

    /**
     * list is the caller's ad list; setupViewPager(List) fills it with the new ads. Callers pass
     * type 2, or 0 for the friend search; nothing shows what it selects, so it changes nothing.
     */
    public CircleViewPagerUtils(List<AdsFriendInfoData> list, ViewPager viewPager, int type, Context context) {
        this.list = list;
        this.viewPager = viewPager;
        this.context = context;
        // The pager turns only while it is on screen.
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (running) {
                    startCircleHandlerViewPager();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(turn);
            }
        });
    }

    /** Builds the pages of the ads in the list and starts turning them. */
    public void setupViewPager() {
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // New ads replace every page.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(adapter);
        startCircleHandlerViewPager();
    }

    /** Shows the ads of data instead (they are copied into the caller's list). */
    public void setupViewPager(List<AdsFriendInfoData> data) {
        if (data != list) {
            list.clear();
            list.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    public void startCircleHandlerViewPager() {
        running = true;
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, TURN_INTERVAL);
    }

    public void stopCircleHandlerViewPager() {
        running = false;
        handler.removeCallbacks(turn);
    }

    /** The ad's picture, filling the page, with the row of dots at its bottom. */
    private View createPage(int position) {
        FrameLayout page = new FrameLayout(context);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        UrlPathUtils.toSetAdsPic(imageView, list.get(position).getPic());
        page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (list.size() > 1) {
            float density = context.getResources().getDisplayMetrics().density;
            int size = (int) (6 * density);
            LinearLayout dots = new LinearLayout(context);
            for (int i = 0; i < list.size(); i++) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
                View dotView = new View(context);
                dotView.setBackground(dot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 2, 0, size / 2, 0);
                dots.addView(dotView, params);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = size;
            page.addView(dots, params);
        }
        final String link = list.get(position).getLink();
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As the find-more ads list opens an ad: a link without a scheme gets "http://".
                Intent intent = new Intent(context, AdsDesActivity.class);
                try {
                    intent.putExtra("adsUrlDesAct", link.contains("http") ? link : "http://" + link);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    UrlPathUtils.setupToast(ApplicationUtils.context, "网址不正确");
                }
            }
        });
        return page;
    }
}
