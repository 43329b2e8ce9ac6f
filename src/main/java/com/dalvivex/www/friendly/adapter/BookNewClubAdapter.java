/*
 * Shows a list of club rows in up to two sections, each under its own header row: invitations from
 * mList and the user's own join applications from applyList. getCount computes the two section
 * sizes into fields, and getView reads those fields to map a list position to a header or an item,
 * so getCount must run before getView after any data change. An invitation row's agree button
 * posts the invite id to the server. On a success code, agreeInvite removes that invite and calls
 * notifyDataSetChanged, which makes the list recount and rebind. Tapping any item row opens the
 * club detail page with its communityId.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.CommunityDesActivity;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.InviteClubInfo;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

import org.xutils.http.RequestParams;

public class BookNewClubAdapter extends MyBaseAdapter<InviteClubInfo> {
    /**
     * A single Intent is shared by every row, and each click overwrites its communityId extra
     * before starting the activity.
     */
    private Intent intentClubDes;
    private List<InviteClubInfo> applyList;
    /**
     * Set by getCount and read by getView; they stay stale until the adapter recounts.
     */
    private int applySize;
    private int inviteSize;
    private HttpUtilsDownload httpUtilsDownload;

    public BookNewClubAdapter(List<InviteClubInfo> list, List<InviteClubInfo> apply, Context context) {
        super(list, context);
        applyList = apply;
        intentClubDes = new Intent(context, CommunityDesActivity.class);
    }

    /*多返回值，提前把大小取出*/
    public int getCount() {
        // Each non-empty section adds one header row. With 2 invites and 3 applications the count
        // is 2 + 3 + 2 = 7; with only 3 applications it is 3 + 1 = 4; with both lists empty it is
        // 0.
        int size = 0;
        applySize = applyList != null ? applyList.size() : 0;
        inviteSize = mList != null ? mList.size() : 0;
        if (applySize > 0) {
            if (inviteSize > 0) {
                size = applySize + inviteSize + 2;
            } else {
                size = applySize + 1;
            }
        } else {
            if (inviteSize > 0) size = inviteSize + 1;
        }
        return size;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolderClub viewHolderClub;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_new_club_book, parent, false);
            viewHolderClub = new ViewHolderClub(view);
        } else {
            viewHolderClub = (ViewHolderClub) view.getTag();
        }
        // Only an invitation row sets the button's click; a recycled row must not keep it.
        viewHolderClub.addInvite.setOnClickListener(null);
        if (inviteSize > 0) {
            // Positions 0 to inviteSize cover the invitation header plus its items. With 2
            // invites, position 0 is the header and positions 1 and 2 map to mList indexes 0 and
            // 1.
            if (position <= inviteSize) { //if 判断显示的位置（是否是0，方便title）
                if (position == 0) { //title
                    viewHolderClub.title.setText("新的社团邀请");
                    viewHolderClub.layout.setVisibility(View.GONE);
                    viewHolderClub.title.setVisibility(View.VISIBLE);
                } else {
                    viewHolderClub.title.setVisibility(View.GONE);
                    viewHolderClub.layout.setVisibility(View.VISIBLE);
                    //有题头 所以数据数组习惯取值 需要-1
                    final InviteClubInfo info = mList.get(position - 1);
                    viewHolderClub.name.setText(info.getName());
                    UrlPathUtils.toSetLogoOrPic(viewHolderClub.avatar, info.getLogo());
                    // Captured as the mList index, not the list position, because agreeInvite
                    // looks the invite up in mList.
                    final int mPosition = position - 1;
                    viewHolderClub.addInvite.setText("同意");
                    viewHolderClub.addInvite.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            agreeInvite(info.getId(), mPosition);
                        }
                    });
                    viewHolderClub.layout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            intentClubDes.putExtra("communityId", info.getCommunityId());
                            mContext.startActivity(intentClubDes);
                        }
                    });
                }
            } else { //else 是否有第二条
                if (applySize > 0) {//是否是另外一个题头
                    // The second header follows the last invite. With 2 invites it sits at
                    // position 3, and positions 4 to 6 map to applyList indexes 4 - 2 - 2 = 0
                    // through 2.
                    if (position == inviteSize + 1) {
                        viewHolderClub.title.setText("申请加入社团");
                        viewHolderClub.layout.setVisibility(View.GONE);
                        viewHolderClub.title.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderClub.title.setVisibility(View.GONE);
                        viewHolderClub.layout.setVisibility(View.VISIBLE);
                        final InviteClubInfo info1 = applyList.get(position - inviteSize - 2);
                        viewHolderClub.name.setText(info1.getName());
                        UrlPathUtils.toSetLogoOrPic(viewHolderClub.avatar, info1.getLogo());
                        // Application rows only show a status label; the listener cleared above
                        // keeps them from acting on a click.
                        viewHolderClub.addInvite.setText("已申请");
                        viewHolderClub.layout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                intentClubDes.putExtra("communityId", info1.getCommunityId());
                                mContext.startActivity(intentClubDes);
                            }
                        });
                    }
                }
            }
        } else {
            // With no invitations, the applications section starts at position 0, so items are
            // offset by one header only.
            if (applySize > 0) {
                if (position == 0) {
                    viewHolderClub.title.setText("申请加入的社团");
                    viewHolderClub.layout.setVisibility(View.GONE);
                    viewHolderClub.title.setVisibility(View.VISIBLE);
                } else {
                    viewHolderClub.title.setVisibility(View.GONE);
                    viewHolderClub.layout.setVisibility(View.VISIBLE);
                    final InviteClubInfo info2 = applyList.get(position - 1);
                    viewHolderClub.name.setText(info2.getName());
                    UrlPathUtils.toSetLogoOrPic(viewHolderClub.avatar, info2.getLogo());
                    viewHolderClub.addInvite.setText("已申请");
                    viewHolderClub.layout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            intentClubDes.putExtra("communityId", info2.getCommunityId());
                            mContext.startActivity(intentClubDes);
                        }
                    });
                }
            }
        }

        return view;
    }
    //同意加入某社团的网络请求
    private void agreeInvite(String id, final int position) {
        // Each call replaces the field with a new downloader whose callback keeps this row's
        // invite.
        final InviteClubInfo target = mList.get(position);
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            public void backInfo(String result) {
                AllBeanInfo allBeanInfo = JSON.parseObject(result, AllBeanInfo.class);
                // A code of 0 means success. Any other code leaves the list unchanged and shows
                // the server's error message.
                if (allBeanInfo.getCode() == 0) {
                    mList.remove(target);
                    UrlPathUtils.setupToast(mContext, mContext.getResources().getString(R.string.success));
                    notifyDataSetChanged();
                } else {
                    UrlPathUtils.setupToast(mContext, allBeanInfo.getErrorMessage());
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/communityInvites");
        params.addBodyParameter("id", id);
        httpUtilsDownload.downloadDataByNew(params);
    }

    public class ViewHolderClub {
        public TextView name;
        TextView introduce;
        TextView addInvite;
        public ImageView avatar;
        public TextView title;
        public RelativeLayout layout;

        /**
         * Stores itself as the row view's tag so that getView can retrieve it when the view is
         * recycled.
         */
        public ViewHolderClub(View view) {
            view.setTag(this);
            avatar = (ImageView) view.findViewById(R.id.avatar_newClubBookItem);
            name = (TextView) view.findViewById(R.id.name_newClubBookItem);
            introduce = (TextView) view.findViewById(R.id.introduce_newClubBookItem);
            addInvite = (TextView) view.findViewById(R.id.invite_newClubBookItem);
            title = (TextView) view.findViewById(R.id.title_newClubItem);
            layout = (RelativeLayout) view.findViewById(R.id.layout_newClubItem);
        }
    }
}
