/*
 * Shows announcement images in a grid; tapping one opens ShowBigPictureActivity with the whole
 * path list and the tapped index. Paths that contain "storage" or "ImageCache", or start with
 * "/data/data", are shown through CommonUseUtils.showImageByUrlAssets. Every other path gets a
 * fixed square size from a dimension resource and is loaded through UrlPathUtils.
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
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告详情图片
 */
public class CompanyImageGridAdapter extends MyBaseAdapter<String> {
    private int width;
    /**
     * A single explicit Intent is reused for every tap, and its extras are replaced each time.
     */
    private Intent intentShowBig;

    public CompanyImageGridAdapter(Context context, List<String> list) {
        super(list, context);
        intentShowBig = new Intent(context, ShowBigPictureActivity.class);
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        ViewHolderPost viewHolderPost;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_post_grid_image, parent, false);
            viewHolderPost = new ViewHolderPost(convertView);
        } else {
            viewHolderPost = (ViewHolderPost) convertView.getTag();
        }
        viewHolderPost.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the list passed to the constructor to be an ArrayList. The
                // full list is sent along with the index.
                intentShowBig.putStringArrayListExtra("imagePathList", (ArrayList<String>) mList);
                intentShowBig.putExtra("imagePosition", mPosition);
                mContext.startActivity(intentShowBig);
            }
        });
        String imagePath = mList.get(mPosition);
        // Example: "/storage/emulated/0/a.jpg" passes the first test and takes the first branch,
        // while "img/a.jpg" matches none of the three tests and takes the else branch.
        if (imagePath.contains("storage") || imagePath.contains("ImageCache") || imagePath.startsWith("/data/data")) {
            CommonUseUtils.showImageByUrlAssets(viewHolderPost.img, imagePath);
        } else {
            // getDimension returns pixels as a float and the cast drops the fraction; the same
            // value is used for width and height, so the cell is square.
            width = (int) mContext.getResources().getDimension(R.dimen.item_height_64);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            viewHolderPost.img.setLayoutParams(params);
            UrlPathUtils.toSetChangePic(viewHolderPost.img, imagePath);
        }
        return convertView;
    }

    /**
     * 发公告——Gallery
     */
    public class ViewHolderPost {
        ImageView img;
        ImageView del;

        /**
         * The delete icon of the layout is hidden because nothing in this grid removes images.
         */
        public ViewHolderPost(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.img_postItem);
            del = (ImageView) convertView.findViewById(R.id.del_postItem);
            del.setVisibility(View.GONE);
            convertView.setTag(this);
        }
    }
}
