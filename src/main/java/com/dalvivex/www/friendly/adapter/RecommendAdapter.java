/*
 * Turns each ad entry into a full-width image row. Its height comes from
 * image_size_height_ads_big, and the image is stretched to fit and loaded through
 * UrlPathUtils.toSetAdsPic.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AdsFriendInfoData;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class RecommendAdapter extends MyBaseAdapter<AdsFriendInfoData> {
    public RecommendAdapter(List<AdsFriendInfoData> mList, Context mContext) {
        super(mList, mContext);
    }

    @Override
    public View getView(int mPosition, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new ImageView(mContext);
            // The view tags itself, so getTag below returns the same ImageView for both new and
            // recycled rows.
            convertView.setTag(convertView);
        }
        ImageView imageView = (ImageView) convertView.getTag();
        // Layout params, scale type and background are reapplied on each bind.
        // AbsListView.LayoutParams suits a ListView or GridView parent.
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.image_size_height_ads_big)));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.color.colorWhite);
        UrlPathUtils.toSetAdsPic(imageView,mList.get(mPosition).getPic());
        return convertView;
    }
}
