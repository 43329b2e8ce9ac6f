/*
 * Lists club gathering entries with a picture, title and content, and starts another screen when a
 * row's layout is tapped. One Intent is built in the constructor from an action string and shared
 * by every row. Each click writes the current fragment value and the tapped entry's id into it
 * before starting, so earlier values under those keys are overwritten.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.MemorabiliaInfoData;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

/**
 * 我的俱乐部——圈子的“聚会”
 */
public class ClubPartyMAdapter extends MyBaseAdapter<MemorabiliaInfoData> {
    /**
     * This single Intent is shared by all rows; because putExtra replaces an earlier value under
     * the same key, each start carries only the last tapped entry's id.
     */
    private Intent intentBookClubSec;

    public ClubPartyMAdapter(List<MemorabiliaInfoData> list, Context context) {
        super(list, context);
        // The Intent is created from an action string rather than a class, so the target is
        // resolved by matching that action.
        intentBookClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderMClubParty viewHolderMyClubParty;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_club_party_adapter, parent, false);
            viewHolderMyClubParty = new ViewHolderMClubParty(convertView);
        } else {
            viewHolderMyClubParty = (ViewHolderMClubParty) convertView.getTag();
        }
        final MemorabiliaInfoData myClubParty = mList.get(position);
        UrlPathUtils.toSetLogoOrPic(viewHolderMyClubParty.img, myClubParty.getPic());
        viewHolderMyClubParty.title.setText(myClubParty.getTitle());
        viewHolderMyClubParty.content.setText(myClubParty.getContent());
        // A fresh listener is set on every bind and replaces the one a recycled row held, so the
        // captured position matches the row now shown.
        viewHolderMyClubParty.relate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentBookClubSec.putExtra("currentFrag", 773);
                // The entry is looked up again by position when the click happens, not taken from
                // the item captured above, so the id comes from whatever sits at that index at
                // click time.
                intentBookClubSec.putExtra("actId", mList.get(position).getId());
                mContext.startActivity(intentBookClubSec);
            }
        });

        return convertView;
    }

    /**
     * 圈子——聚会的item
     */
    public class ViewHolderMClubParty {
        public ImageView img, flag;
        public TextView title, content;
        public RelativeLayout relate;

        /**
         * Tags the row with itself first so that getView can reuse these lookups when the row is
         * recycled.
         */
        public ViewHolderMClubParty(View convertView) {
            convertView.setTag(this);
            img = (ImageView) convertView.findViewById(R.id.img_clubPartyItem);
            title = (TextView) convertView.findViewById(R.id.title_clubPartyItem);
            content = (TextView) convertView.findViewById(R.id.content_clubPartyItem);
            flag = (ImageView) convertView.findViewById(R.id.flag_clubPartyItem);
            relate = (RelativeLayout) convertView.findViewById(R.id.relate_clubPartyItem);
        }
    }
}
