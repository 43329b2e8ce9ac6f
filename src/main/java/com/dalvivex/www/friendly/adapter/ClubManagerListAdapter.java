/*
 * Shows a club's membership settings as rows with a name and a lock icon. When built with isSet
 * true, tapping a row flips that item's lock flag in the shared list and redraws every row, so the
 * list itself carries the chosen state. With isSet false the rows are display-only.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.ClubIsLockInfo;

import java.util.List;

/**
 * 商会会员设置设置和查看
 */
public class ClubManagerListAdapter extends MyBaseAdapter<ClubIsLockInfo> {
    private LinearLayout.LayoutParams layoutParams;
    private int top = 0;
    private boolean isSet = false;

    public ClubManagerListAdapter(List<ClubIsLockInfo> list, Context mContext, boolean isSet) {
        super(list, mContext);
        this.isSet = isSet;
        // Full-width params whose height is the item_height dimension truncated to whole pixels.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , (int) mContext.getResources().getDimension(R.dimen.item_height));
    }

    @Override
    public View getView(final int mPosition, View view, ViewGroup group) {
        ViewHolderManager viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_club_setting, group, false);
            viewHolder = new ViewHolderManager(view);
        } else {
            viewHolder = (ViewHolderManager) view.getTag();
        }

        final ClubIsLockInfo clubIsLockInfo = mList.get(mPosition);
        viewHolder.normal.setText(clubIsLockInfo.getName());
        // A true lock flag shows the unlock icon, and false shows the lock icon.
        if (clubIsLockInfo.isLockIs()) {
            viewHolder.isLock.setImageResource(R.mipmap.unlock);
        } else {
            viewHolder.isLock.setImageResource(R.mipmap.lock);
        }
        if (isSet) {//如果是设置状态
            viewHolder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item again by position at click time and inverts its flag.
                    ClubIsLockInfo info = mList.get(mPosition);
                    if (info.isLockIs()) {
                        info.setLockIs(false);
                    } else {
                        info.setLockIs(true);
                    }
                    // Redraws all rows so the icon reflects the new flag.
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }

    public class ViewHolderManager {
        ImageView isLock;
        TextView normal;
        RelativeLayout lay;

        public ViewHolderManager(View view) {
            view.setTag(this);
            lay = (RelativeLayout) view.findViewById(R.id.lay_ClubSetItem);
            isLock = (ImageView) view.findViewById(R.id.isLock_clubSettingItem);
            normal = (TextView) view.findViewById(R.id.normal_clubSetItem);
        }
    }
}
