/*
 * Lists a club's announcements with title and time. A tap opens the announcement in the club
 * phone-book screen. A long press records the row's position and id and shows a confirm dialog,
 * whose selection sends a delete request to /communityDelAnnounce. On the success callback the
 * stored position is removed from the list and the rows are redrawn. The pending position and id
 * live in shared fields, so only one deletion is tracked at a time.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyDialogSelectListener;
import com.dalvivex.www.friendly.bean.AnnounceInfoData;
import com.dalvivex.www.friendly.utils.DeleteItemUtils;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

/**
 * 商会活动公告管理
 */
public class ClubNoticeMagAdapter extends MyBaseAdapter<AnnounceInfoData> {
    private Intent intentBookClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
    /**
     * Set by a long press and read later when the delete callback removes the row. A second long
     * press before that point replaces them.
     */
    private int delPosition;
    private String noticeId;

    private Dialog dialog;
    private DialogUtils dialogUtils;
    private DeleteItemUtils deleteItemUtils;

    public ClubNoticeMagAdapter(final List<AnnounceInfoData> mList, final Context mContext) {
        super(mList, mContext);
        // Runs after the delete request reports success. Removing by the stored index changes the
        // same list the adapter shows.
        deleteItemUtils = new DeleteItemUtils(new DeleteItemUtils.OnDialogItemListener() {
            @Override
            public void onDialogItem() {
                mList.remove(delPosition);
                notifyDataSetChanged();
                UrlPathUtils.setupToast(mContext, "删除成功");
            }
        }, mContext);

        // The dialog is built once per adapter. Any selected option triggers the delete, because
        // which is not checked.
        dialogUtils = new DialogUtils(mContext, 2312);
        dialog = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int which) {
                deleteItemUtils.setupDeleteClub(noticeId, "/communityDelAnnounce");
                dialog.dismiss();
            }
        });
    }

    @Override
    public View getView(final int mPosition, View view, ViewGroup group) {
        ViewHolderClubMag viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_notice_mag, group, false);
            viewHolder = new ViewHolderClubMag(view);
        } else {
            viewHolder = (ViewHolderClubMag) view.getTag();
        }
        final AnnounceInfoData data = mList.get(mPosition);
        viewHolder.notice.setText(data.getTitle());
        viewHolder.date.setText(data.getAddtime());
        viewHolder.lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is shared, so actId is rewritten on every tap.
                intentBookClubSec.putExtra("currentFrag", 769);
                intentBookClubSec.putExtra("actId", data.getId());
                mContext.startActivity(intentBookClubSec);
            }
        });
        viewHolder.lay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delPosition = mPosition;
                noticeId = data.getId();
                dialog.show();
                // Returning true consumes the long press so the tap listener does not also fire.
                return true;
            }
        });
        return view;
    }

    public class ViewHolderClubMag {
        public TextView notice, date;
        public RelativeLayout lay;

        public ViewHolderClubMag(View view) {
            view.setTag(this);
            notice = (TextView) view.findViewById(R.id.notice_noticeMagItem);
            date = (TextView) view.findViewById(R.id.time_noticeMagItem);
            lay = (RelativeLayout) view.findViewById(R.id.lay_noticeMagItem);
        }
    }


}
