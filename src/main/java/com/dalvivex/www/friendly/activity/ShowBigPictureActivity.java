/*
 * Shows the paths of the "imagePathList" extra as full-screen pages of a ViewPager, creating one
 * ImageView per page on demand and removing it when the pager lets it go. Each path goes either to
 * a local-file loader or to the server loader, and tapping any page finishes the activity.
 */
package com.dalvivex.www.friendly.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;

/**
 * 查看大图：the pictures of "imagePathList" full screen, one page each, opened at "imagePosition".
 * A tap closes the screen.
 */
@ContentView(R.layout.activity_show_big_picture)
public class ShowBigPictureActivity extends BaseActivity {
    @ViewInject(R.id.viewPager_showBigAct)
    private ViewPager viewPager;

    private ArrayList<String> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        imageList = getIntent().getStringArrayListExtra("imagePathList");
        // A missing extra becomes an empty list, so getCount returns 0 and the pager shows nothing
        // instead of throwing.
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key returned by instantiateItem is the ImageView itself, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView img = new ImageView(ShowBigPictureActivity.this);
                String path = imageList.get(position);
                // Local files as the picture grids tell them apart; everything else from the server.
                if (path.contains("storage") || path.contains("ImageCache") || path.startsWith("/data/data")) {
                    CommonUseUtils.showImageByLocalUri(img, path, ImageView.ScaleType.FIT_CENTER);
                } else {
                    UrlPathUtils.toSetBigPic(img, path);
                }
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Applied after the adapter is set, because ViewPager ignores setCurrentItem while it has
        // no adapter; the default 0 opens the first picture.
        viewPager.setCurrentItem(getIntent().getIntExtra("imagePosition", 0));
    }
}
