/*
 * Fills club or school rows with fixed sample text chosen by category, not with the strings in the
 * list. Category 0 shows the avatar and state with a club name, and category 1 hides both and
 * shows a school name.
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
 * 编辑个人信息——关联公司，关联俱乐部的
 * 添加企业人脉中的公司
 */
public class EditInfoClubSchoolAdapter extends MyBaseAdapter<String> {
    /**
     * For any value other than 0 or 1, getView changes nothing, and the row keeps what the layout
     * or an earlier bind left.
     */
    private int category;//0是俱乐部；1是学校

    public EditInfoClubSchoolAdapter(List<String> list, Context context, int category) {
        super(list, context);
        this.category = category;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderClubSchool viewHolderClubSchool;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_club_list_school, parent, false);
            viewHolderClubSchool= new ViewHolderClubSchool(convertView);
        }
        // The holder is read from the tag on both paths; for a new row its constructor has just
        // set that tag, so new and recycled rows end up with the same kind of holder.
        viewHolderClubSchool = (ViewHolderClubSchool) convertView.getTag();
        if (category == 0) {
            // Visibility is set explicitly in both branches, so a recycled row never keeps the
            // other category's state.
            viewHolderClubSchool.avatar.setVisibility(View.VISIBLE);
            viewHolderClubSchool.name.setText("上海游艇会社团");
            viewHolderClubSchool.state.setVisibility(View.VISIBLE);
        } else if (category == 1) {
            viewHolderClubSchool.avatar.setVisibility(View.GONE);
            viewHolderClubSchool.name.setText("山海华东师范大学");
            viewHolderClubSchool.state.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 俱乐部item
     */
    public class ViewHolderClubSchool {
        public ImageView avatar;
        public TextView name,
                state;

        public ViewHolderClubSchool(View convertView) {
            convertView.setTag(this);
            avatar = (ImageView) convertView.findViewById(R.id.avatar_clubSchoolItem);
            name = (TextView) convertView.findViewById(R.id.name_clubSchoolItem);
            state = (TextView) convertView.findViewById(R.id.state_clubSchoolItem);
        }
    }
}
