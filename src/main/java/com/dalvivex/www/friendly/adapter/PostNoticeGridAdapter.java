/*
 * Renders one checkbox per club title. The checked state is kept per id in a map supplied by the
 * caller, so the caller sees every toggle.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.ClubTitleInfoData;

import java.util.List;
import java.util.Map;

public class PostNoticeGridAdapter extends MyBaseAdapter<ClubTitleInfoData> {
    /**
     * Keyed by ClubTitleInfoData id; true means checked.
     */
    private Map<String, Boolean> mSelect;

    public PostNoticeGridAdapter(Context mContext, List<ClubTitleInfoData> mList, Map<String, Boolean> select) {
        super(mList, mContext);
        mSelect = select;
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        ViewHolderPostNotice viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_notice_check, parent, false);
            viewHolder = new ViewHolderPostNotice(convertView);
        } else {
            viewHolder = (ViewHolderPostNotice) convertView.getTag();
        }
        final ClubTitleInfoData clubTitleInfoData = mList.get(mPosition);
        viewHolder.checkBox.setText(clubTitleInfoData.getName());
        // The listener is replaced before setChecked runs, so the restored state below is written
        // for this row's id and not for the id a recycled view was last bound to.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSelect.put(mList.get(mPosition).getId(), isChecked);
            }
        });
        // Unboxing the map value requires an entry for every item's id; a missing id would throw
        // NullPointerException here.
        if (mSelect.get(clubTitleInfoData.getId())) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        return convertView;
    }

    /**
     * 用来缓存convertView中的View对象
     */
    public class ViewHolderPostNotice {
        CheckBox checkBox;  //选择圈子核实按钮

        public ViewHolderPostNotice(View view) {
            view.setTag(this);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox_noticeItem);
        }
    }
}
