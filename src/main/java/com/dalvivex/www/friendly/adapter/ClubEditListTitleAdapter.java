/*
 * Lists the data categories of a club's profile in a ListView, one row per ClubTitleInfoData
 * showing its name; the serial number is bound but its view is hidden.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.ClubTitleInfoData;

import java.util.List;

/**
 * 商会资料的数据分类
 */
public class ClubEditListTitleAdapter extends MyBaseAdapter<ClubTitleInfoData> {
    public ClubEditListTitleAdapter(List<ClubTitleInfoData> list, Context mContext) {
        super(list, mContext);
    }

    @Override
    public View getView(int mPosition, View view, ViewGroup group) {
        ViewHolderClubEdit viewHolder;
        // New rows are inflated and get a holder, while recycled rows reuse the holder stored in
        // their tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_club_edit_title, group, false);
            viewHolder = new ViewHolderClubEdit(view);
        } else {
            viewHolder = (ViewHolderClubEdit) view.getTag();
        }
        viewHolder.title.setText(mList.get(mPosition).getName());
        viewHolder.sort.setText(mList.get(mPosition).getSerial_num());
        return view;
    }

    public class ViewHolderClubEdit {
        public TextView title, sort;

        public ViewHolderClubEdit(View view) {
            view.setTag(this);
            title = (TextView) view.findViewById(R.id.title_clubEditItem);
            sort = (TextView) view.findViewById(R.id.sort_clubEditItem);
            // INVISIBLE hides the number but keeps its space in the row layout.
            sort.setVisibility(View.INVISIBLE);
        }
    }

}
