/*
 * Shows a post's images read-only in a grid. Each tile is sized by what its path contains and, for
 * other paths, by how many images the post has. Tapping an image launches ShowBigPictureActivity
 * with the whole path list and the tapped index. The image count is read once in the constructor,
 * so later changes to the list do not change tile sizing.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.ShowBigPictureActivity;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

public class PostImageGridAdapter extends MyBaseAdapter<String> {
    /**
     * These are scratch values rewritten on every getView call; they carry nothing between rows.
     */
    private int size;
    private int width;
    private int height;
    /**
     * One intent is reused for every tap, and its extras are overwritten before each launch.
     */
    private Intent intentShowBig;

    public PostImageGridAdapter(Context mContext, List<String> mList) {
        super(mList, mContext);
        size = mList.size();
        intentShowBig = new Intent(mContext, ShowBigPictureActivity.class);//点击大图查看intent
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        ViewHolderPost viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_post_grid_image, parent, false);
            viewHolder = new ViewHolderPost(convertView);
        } else {
            viewHolder = (ViewHolderPost) convertView.getTag();
        }
        //点击大图查看
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the list passed in to be an ArrayList; otherwise the tap
                // throws ClassCastException.
                intentShowBig.putStringArrayListExtra("imagePathList", (ArrayList<String>) mList);
                intentShowBig.putExtra("imagePosition", mPosition);
                mContext.startActivity(intentShowBig);
            }
        });
        String path = mList.get(mPosition);
        // Paths containing storage or ImageCache, or under /data/data, get a large square whatever
        // the image count.
        if (path.contains("storage") || path.contains("ImageCache") || path.startsWith("/data/data")) {
            width = (int) mContext.getResources().getDimension(R.dimen.image_width_large);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            viewHolder.img.setLayoutParams(layoutParams);
            UrlPathUtils.toSetChangePic(viewHolder.img,path);
        } else {
            // Example: one image gets 200 by 110, two to four images get squares of
            // image_size_height_ads, and five or more get 64 by 64 squares.
            if (size == 1) {  //只有一张图片时，改变大小
                width = (int) mContext.getResources().getDimension(R.dimen.item_height_200);//图片外大小
                height = (int) mContext.getResources().getDimension(R.dimen.item_height_110);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                viewHolder.img.setLayoutParams(layoutParams);
            } else if (size <= 4) {  //显示两行
                width = (int) mContext.getResources().getDimension(R.dimen.image_size_height_ads);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
                viewHolder.img.setLayoutParams(layoutParams);
            } else {  //显示三行
                width = (int) mContext.getResources().getDimension(R.dimen.item_height_64);//图片外大小
                height = (int) mContext.getResources().getDimension(R.dimen.item_height_64);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                viewHolder.img.setLayoutParams(layoutParams);
            }
            UrlPathUtils.toSetChangePic(viewHolder.img,path);

        }
        return convertView;
    }

    /**
     * 用来缓存convertView中的View对象
     */
    public class ViewHolderPost {
        ImageView img;  //动态上传的图片
        ImageView del; //删除按钮

        public ViewHolderPost(View view) {
            img = (ImageView) view.findViewById(R.id.img_postItem);
            del = (ImageView) view.findViewById(R.id.del_postItem);
            // The delete icon is hidden, because this grid offers no removal.
            del.setVisibility(View.GONE);
            view.setTag(this);
        }
    }
}
