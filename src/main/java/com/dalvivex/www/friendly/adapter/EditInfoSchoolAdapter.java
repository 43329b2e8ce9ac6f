/*
 * Shows each string as the name in the shared club and school row layout. The avatar and state
 * views are hidden once when the holder is built, and only the name changes on each bind.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;

import java.util.List;

/**
 * 知识背景
 */
public class EditInfoSchoolAdapter extends MyBaseAdapter<String> {
    public EditInfoSchoolAdapter(List<String> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderClubSchool viewHolderClubSchool;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_club_list_school, parent, false);
            viewHolderClubSchool = new ViewHolderClubSchool(convertView);
        } else {
            viewHolderClubSchool = (ViewHolderClubSchool) convertView.getTag();
        }
        // Only the name is rebound; recycled rows keep the avatar and state hidden because nothing
        // here makes them visible.
        viewHolderClubSchool.name.setText(mList.get(position));
        return convertView;
    }

    /**
     * 俱乐部item
     */
    public class ViewHolderClubSchool {
        public ImageView avatar;
        public TextView name, state;

        /**
         * Hiding the avatar and state here, once per inflated row, means getView needs no
         * visibility calls on each bind.
         */
        public ViewHolderClubSchool(View convertView) {
            convertView.setTag(this);
            avatar = (ImageView) convertView.findViewById(R.id.avatar_clubSchoolItem);
            name = (TextView) convertView.findViewById(R.id.name_clubSchoolItem);
            state = (TextView) convertView.findViewById(R.id.state_clubSchoolItem);
            state.setVisibility(View.GONE);
            avatar.setVisibility(View.GONE);
        }
    }
}
