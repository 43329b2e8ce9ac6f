/*
 * Lists club class names, one centered text per row, and reuses rows through a holder kept in each
 * view's tag.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.ClubClassInfoData;

import java.util.List;

public class ClubClassAdapter extends MyBaseAdapter<ClubClassInfoData>{

    public ClubClassAdapter(List<ClubClassInfoData> mList, Context mContext) {
        super(mList, mContext);
    }

    /**
     * A row is inflated only when none is recycled; otherwise the holder saved as its tag is
     * reused. mList and mInflater come from MyBaseAdapter.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderAdsPlace viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_only_text, parent,
                    false);
            viewHolder = new ViewHolderAdsPlace(convertView);
        } else
            viewHolder = (ViewHolderAdsPlace) convertView.getTag();

        viewHolder.text.setText(mList.get(position).getName());

        return convertView;
    }

    public class ViewHolderAdsPlace {
        public TextView text;

        /**
         * Storing the holder as the tag lets getView recover it from recycled views, and the text
         * is centered once, when the row is created.
         */
        public ViewHolderAdsPlace(View v) {
            v.setTag(this);

            text = (TextView) v.findViewById(R.id.text_textAdapter);

            text.setGravity(Gravity.CENTER);

        }
    }
}
