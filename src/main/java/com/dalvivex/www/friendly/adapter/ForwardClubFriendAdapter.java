/*
 * Shows a single-choice list of forward targets: a "我的社团" header followed by club rows, then a
 * "我的好友" header followed by friend rows, with either section left out when its list is empty.
 * getItemCount caches the two list sizes, and onBindViewHolder uses them to turn a row position
 * into a header, a club or a friend. Checking a row stores its id and kind, records its position
 * as the only checked row, and passes the id and a club/friend flag to the listener. It also asks
 * the previously checked row to rebind, which clears that row's check box.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyItemClickForwardListener;
import com.dalvivex.www.friendly.bean.BookFriendInfo;
import com.dalvivex.www.friendly.bean.ClubJoinInfoData;
import com.dalvivex.www.friendly.customView.MyCheckBox;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

/**
 * 转发时选择社团或好友
 */

public class ForwardClubFriendAdapter extends RecyclerView.Adapter<ForwardClubFriendAdapter.ViewHolderClubSchool> {

    /**
     * Clubs shown after the club header, where club i sits at position i + 1; may be null, which
     * counts as no clubs.
     */
    private List<ClubJoinInfoData> mList;
    /**
     * Friends shown after the friend header; may be null, which counts as no friends.
     */
    private List<BookFriendInfo> bookFriendInfos;
    private Context mContext;
    private MyItemClickForwardListener myItemClickListener;


    /**
     * Position of the one row whose box is checked, or -1 before any choice; onBindViewHolder
     * checks only the row at this position.
     */
    private int lastPosition = -1;
    /**
     * Only ever read, in the log calls inside the check listeners.
     */
    private int currentPosition = -1;
    /**
     * Id of the club or friend most recently checked, sent to the listener together with isClub.
     */
    private String checkId;
    private boolean isClub;
    /**
     * Cached on every getItemCount call and read by onBindViewHolder to lay out the sections, so
     * binding relies on getItemCount having run first for the current lists.
     */
    private int clubSize, friendSize;

    public ForwardClubFriendAdapter(List<ClubJoinInfoData> mList, List<BookFriendInfo> bookFriendInfos, Context mContext) {
        this.mList = mList;
        this.bookFriendInfos = bookFriendInfos;
        this.mContext = mContext;
    }

    /**
     * Must be set before the user checks any row, because every check listener calls it without a
     * null test.
     */
    public void setMyItemClickListener(MyItemClickForwardListener myItemClickListener){
        this.myItemClickListener = myItemClickListener;
    }


    @Override
    public ViewHolderClubSchool onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolderClubSchool(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forward_club_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolderClubSchool holder, final int mPosition) {
        // Detaches the listener left by an earlier bind of this recycled holder, so the setChecked
        // calls below cannot fire a stale selection callback.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (mPosition==lastPosition){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }

        // With clubs, position 0 is the club header and positions 1..clubSize are clubs; the
        // friend header and friends follow only if friendSize > 0.
        if (clubSize>0){
            if (mPosition==0){//社团标题
                holder.linear.setVisibility(View.VISIBLE);
                holder.relate.setVisibility(View.GONE);
                holder.uicon.setImageResource(R.mipmap.group_account);
                holder.title.setText("我的社团");

            }else if (mPosition<=clubSize){//社团item
                holder.linear.setVisibility(View.GONE);
                holder.relate.setVisibility(View.VISIBLE);
                holder.nameEn.setVisibility(View.GONE);
                holder.job.setVisibility(View.GONE);
                holder.company.setVisibility(View.GONE);

                // Subtracts the one header row: with clubSize 3, positions 1, 2 and 3 read mList
                // indexes 0, 1 and 2.
                final ClubJoinInfoData data = mList.get(mPosition - 1);
                holder.name.setText(data.getName());
                UrlPathUtils.toSetLogoOrPic(holder.avatar, data.getLogo());


                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                   @Override
                   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                       if (isChecked) {
                           // Position 0 is always a header, so > 0 skips the initial -1. Updating
                           // lastPosition below before the rebind runs means the old row is
                           // redrawn unchecked.
                           if (lastPosition>0){
                               notifyItemChanged(lastPosition);
                           }
                           checkId = data.getId();
                           // Unchecking a box (isChecked false) does nothing, so a choice is only
                           // replaced, never cleared, by tapping rows.
                           lastPosition = mPosition;
                           isClub = true;

                           myItemClickListener.myItemClick(isClub,checkId);
                       }

                   }
               });

            }else if (friendSize>0){//好友标题
                // The friend header follows the last club, at position clubSize + 1.
                if (mPosition==clubSize+1){
                    holder.linear.setVisibility(View.VISIBLE);
                    holder.relate.setVisibility(View.GONE);
                    holder.uicon.setImageResource(R.mipmap.settings);
                    holder.title.setText("我的好友");
                }else {//好友item
                    holder.linear.setVisibility(View.GONE);
                    holder.relate.setVisibility(View.VISIBLE);
                    holder.nameEn.setVisibility(View.GONE);
                    holder.job.setVisibility(View.GONE);
                    holder.company.setVisibility(View.GONE);

                    // Subtracts the club header, the clubs and the friend header: with clubSize 3,
                    // positions 5 and 6 read friends 0 and 1.
                    final BookFriendInfo info = bookFriendInfos.get(mPosition - 2 - clubSize);
                    holder.name.setText(info.getName());
                    UrlPathUtils.toSetLogoOrPic(holder.avatar, info.getFace());

                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            MyLog.i("forwardAdapter","position:"+lastPosition +" "+currentPosition+"m " +mPosition);
                            if (isChecked) {
                                if (lastPosition>0){
                                    notifyItemChanged(lastPosition);
                                }
                                checkId = info.getId();
                                lastPosition = mPosition;
                                isClub = false;

                                myItemClickListener.myItemClick(isClub,checkId);
                            }

                        }
                    });


                }
            }
        }else {//没社团
            if (friendSize>0){
                if (mPosition==0){//好友标题
                    holder.linear.setVisibility(View.VISIBLE);
                    holder.relate.setVisibility(View.GONE);
                    holder.uicon.setImageResource(R.mipmap.settings);
                    holder.title.setText("我的好友");
                }else {//好友item
                    holder.linear.setVisibility(View.GONE);
                    holder.relate.setVisibility(View.VISIBLE);
                    holder.nameEn.setVisibility(View.GONE);
                    holder.job.setVisibility(View.GONE);
                    holder.company.setVisibility(View.GONE);

                    // clubSize is 0 in this branch, so only the friend header is subtracted:
                    // position 1 reads friend 0.
                    final BookFriendInfo info = bookFriendInfos.get(mPosition - 1 -clubSize);
                    holder.name.setText(info.getName());
                    UrlPathUtils.toSetLogoOrPic(holder.avatar, info.getFace());

                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            MyLog.i("forwardAdapter","position:"+lastPosition +" "+currentPosition+"m " +mPosition);
                            if (isChecked) {
                                // Same as in the club listener: rebinding the old row after
                                // lastPosition moves clears its check.
                                if (lastPosition>0){
                                    notifyItemChanged(lastPosition);
                                }
                                checkId = info.getId();
                                lastPosition = mPosition;
                                isClub = false;

                                myItemClickListener.myItemClick(isClub,checkId);
                            }

                        }


                    });

                }
            }

        }


    }


    @Override
    public int getItemCount() {

        // Null lists count as empty; these cached sizes drive the branches in onBindViewHolder.
        clubSize = mList != null ? mList.size() : 0;
        friendSize = bookFriendInfos != null ? bookFriendInfos.size() : 0;

        int size =0;

        // Each non-empty section adds one header row. For example, 3 clubs and 2 friends give 3 +
        // 2 + 2 = 7 rows, and 0 clubs with 0 friends give 0 rows.
        if (clubSize>0){
            // 社团标题 + 社团n=clubSize+1
            // 好友标题 +好友 n =friendSize+1
            if (friendSize>0){
                size = clubSize+friendSize+2;
            }else {
                size = clubSize+1;
            }
        }else {//clubSize==0
            if (friendSize>0){//friendSize>0
                size = friendSize+1;
            }
        }
        return size;
    }


    /**
     * Every row carries both the header views (linear) and the item views (relate);
     * onBindViewHolder shows one group and hides the other. nameEn, job and company are always
     * hidden here.
     */
    public class ViewHolderClubSchool extends RecyclerView.ViewHolder {
        public LinearLayout linear;
        public ImageView uicon;
        public TextView title;
        public RelativeLayout relate;
        public ImageView avatar;
        public TextView name;
        public TextView nameEn;
        public TextView job;
        public TextView company;
        public MyCheckBox checkBox;


        public ViewHolderClubSchool(View mView) {
            super(mView);
            mView.setTag(this);
            linear = (LinearLayout) mView.findViewById(R.id.title_forwardItem);
            uicon = (ImageView) mView.findViewById(R.id.icon_forwardItem);
            title = (TextView) mView.findViewById(R.id.text_forwardItem);

            relate = (RelativeLayout) mView.findViewById(R.id.info_forwardItem);
            avatar = (ImageView) mView.findViewById(R.id.avatar_forwardItem);
            name = (TextView) mView.findViewById(R.id.name_forwardItem);
            nameEn = (TextView) mView.findViewById(R.id.nameEn_forwardItem);
            job = (TextView) mView.findViewById(R.id.job_forwardItem);
            company = (TextView) mView.findViewById(R.id.company_forwardItem);
            checkBox = (MyCheckBox) mView.findViewById(R.id.check_forwardItem);

        }

    }

}
