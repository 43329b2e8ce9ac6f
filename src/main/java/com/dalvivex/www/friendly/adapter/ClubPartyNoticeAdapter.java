/*
 * Shows club announcements as rows of picture, title and content, and reuses recycled rows through
 * a holder stored in each view's tag. Every bind rewrites all three views from the item at the
 * given position.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AnnounceInfoData;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

/**
 * 俱乐部聚会界面的，俱乐部公告数据
 */
public class ClubPartyNoticeAdapter extends MyBaseAdapter<AnnounceInfoData> {
    private int imgWidth;

    public ClubPartyNoticeAdapter(List<AnnounceInfoData> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderParty viewHolderParty;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_club_notices_list, parent, false);
            viewHolderParty = new ViewHolderParty(convertView);
        } else {
            // On this path the holder comes back from the tag set in its constructor, which skips
            // repeating the view lookups.
            viewHolderParty = (ViewHolderParty) convertView.getTag();
        }
        // All three views are set on every bind, so a recycled row shows the current item's title
        // and content rather than the previous one's.
        UrlPathUtils.toSetLogoOrPic(viewHolderParty.img, mList.get(position).getPic());
        viewHolderParty.title.setText(mList.get(position).getTitle());
        viewHolderParty.content.setText(mList.get(position).getContent());
        return convertView;
    }

    /**
     * 聚会的holder
     */
    public class ViewHolderParty {
        public ImageView img;
        public TextView flag, title, content;

        /**
         * Only img, title and content are looked up, and these are the only views that getView
         * fills.
         */
        public ViewHolderParty(View convertView) {
            convertView.setTag(this);
            img = (ImageView) convertView.findViewById(R.id.avatar_clubNoticeItem);
            title = (TextView) convertView.findViewById(R.id.theme_clubNoticeItem);
            content = (TextView) convertView.findViewById(R.id.details_clubNoticeItem);
        }
    }
}
