/*
 * Drives a RecyclerView page for one chamber of commerce. Row 0 is a header with the club's logo,
 * name, area, verification badge, action buttons and an ad carousel. It is followed by the rows of
 * friendList, then a title row, then the rows of mList. getItemCount stores friendList's size in
 * the shared size field, and onBindViewHolder relies on that value to split the member rows
 * between the two lists, so the count must be taken before binding. Non-members lose the manager
 * and search sections, get no profile clicks and see at most 20 rows. Ads are requested when the
 * header holder is built and fill the pager when the response arrives.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.bean.AdsFriendInfo;
import com.dalvivex.www.friendly.bean.AdsFriendInfoData;
import com.dalvivex.www.friendly.bean.ClubMemberData;
import com.dalvivex.www.friendly.bean.CommunityInfoData;
import com.dalvivex.www.friendly.utils.CircleViewPagerUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 商会具体页的成员、商会
 */
public class ClubDesFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The action-string intents are created once in the constructor and reused for every click.
     * Extras are put again before each start, so a later click overwrites the earlier values under
     * the same keys.
     */
    private Intent
            intentBookSec,
            intentPBClubSec,
            intentAccSec,
            intentClubMag,
            intentTaDes;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder to pick the
     * layout.
     */
    private int ITEM_NORMAL = 1, ITEM_TITLE = 2, ITEM_HEADER = 3;
    private Context mContext;
    /**
     * friendList fills rows 1 to size, and mList fills the rows after the title row.
     */
    private List<ClubMemberData>
            friendList,
            mList;
    /**
     * Written by getItemCount and read by onBindViewHolder to find where the first list ends and
     * the title row sits.
     */
    private int size;//商会朋友数量
    /**
     * Gates the header's manager and search sections, the profile click listeners and the 20-row
     * cap.
     */
    private boolean isMember;

    /**
     * Starts as an empty list so the carousel can be built before any ad arrives.
     */
    private List<AdsFriendInfoData> adsData;
    private CircleViewPagerUtils circleVPUtils;
    private HttpUtilsDownload adsHttpUtils;
    private RequestParams adsParams;
    private String allMember;
    private String communityId;

    private CommunityInfoData communityInfo;//商会信息

    /**
     * A status of 0 marks a non-member. Both lists are kept by reference, not copied.
     */
    public ClubDesFriendAdapter(String communityId, CommunityInfoData communityInfo, List<ClubMemberData> data, List<ClubMemberData> data2, int status) {
        this.friendList = data;
        this.mList = data2;
        isMember = status != 0;
        intentBookSec = new Intent(".friendly.activity.PhoneBookSecActivity");
        intentPBClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
        intentAccSec = new Intent(".friendly.activity.AccSecActivity");
        intentClubMag = new Intent(".friendly.activity.ClubMainActivity");
        this.communityInfo = communityInfo;
        this.communityId = communityId;
    }

    public void setAllMember(String allMember) {
        this.allMember = allMember;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with three friends: 0 is the header, 1 to 3 are friends, 4 is the title, and 5
        // onward are mList rows.
        return position == 0 ? ITEM_HEADER : position == friendList.size() + 1 ? ITEM_TITLE : ITEM_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent here, before the holder is built, because the
        // header holder's constructor calls setupViewPager, which hands mContext to
        // CircleViewPagerUtils.
        mContext = parent.getContext();
        // Rebuilt for each new holder, and the profile clicks of all rows share it.
        intentTaDes = new Intent(mContext, BookTaDescribeListActivity.class);
        return viewType == ITEM_TITLE ?
                new ViewHolderClubTitleDes(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_club, parent, false)) :
                (viewType == ITEM_HEADER ?
                        new ViewHolderClubHeaderDes(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_club_book, parent, false)) :
                        new ViewHolderClubFriendDes(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false)));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderClubHeaderDes) {
            ViewHolderClubHeaderDes des = (ViewHolderClubHeaderDes) holder;
            if (!isMember) {//如果不是会员
                des.managerLay.setVisibility(View.GONE);
                des.searchLay.setVisibility(View.GONE);
            }
            // Without community info the header keeps its layout defaults and gets no click
            // listeners.
            if (communityInfo != null) {
                UrlPathUtils.toSetLogoOrPic(des.logo, communityInfo.getLogo());
                des.nameClub.setText(communityInfo.getName());
                des.introduce.setText(communityInfo.getArea());
                // The badge shows only when approve is exactly "1"; null or any other value hides
                // it.
                if (communityInfo.getApprove() != null && communityInfo.getApprove().equals("1")) {
                    des.isVerify.setVisibility(View.VISIBLE);
                } else des.isVerify.setVisibility(View.GONE);
                // Each button opens its screen with a fixed currentFrag code and the community id;
                // the club-description button also passes the club name.
                des.manager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentAccSec.putExtra("currentFrag", 1539);
                        intentAccSec.putExtra("actId", communityId);
                        mContext.startActivity(intentAccSec);
                    }
                });
                des.allMag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentPBClubSec.putExtra("currentFrag", 514);
                        intentPBClubSec.putExtra("communityId", communityId);
                        mContext.startActivity(intentPBClubSec);
                    }
                });
                des.clubDes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentClubMag.putExtra("currentFrag", 4);
                        intentClubMag.putExtra("communityId", communityId);
                        intentClubMag.putExtra("clubTitle", communityInfo.getName());
                        mContext.startActivity(intentClubMag);
                    }
                });
            }

        } else if (holder instanceof ViewHolderClubFriendDes) {
            ViewHolderClubFriendDes des = (ViewHolderClubFriendDes) holder;
            if (position < size + 1) {//第一类朋友数据
                // Row 1 maps to index 0, so the header offset of one is subtracted.
                final ClubMemberData userInfoData = friendList.get(position - 1);
                UrlPathUtils.toSetLogoOrPic(des.avatar, userInfoData.getFace());
                des.name.setText(userInfoData.getName());
                des.state.setText(userInfoData.getTitle());
                // Company name and job are filled only when a company object is present.
                if (userInfoData.getCompany() != null) {
                    des.company.setText(userInfoData.getCompany().getName());
                    des.job.setText(userInfoData.getCompany().getJobName());
                }
                // Non-members get no click listener, so tapping a member does nothing.
                if (isMember) {
                    des.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null or empty id blocks the navigation.
                            if (userInfoData.getId() != null && !userInfoData.getId().equals("")) {
                                MyLog.i("clubBook", "position:" + userInfoData.getUid());
                                intentTaDes.putExtra("userId", userInfoData.getId());
                                mContext.startActivity(intentTaDes);
                            }
                        }
                    });
                }
            } else if (position > size + 1) {//第二类朋友数据
                // Skips the header, the size friend rows and the title. With size 3, position 5
                // becomes mList index 0.
                position = position - size - 2;
                final ClubMemberData userInfoData = mList.get(position);
                // A null entry returns early and leaves the row as it was last bound.
                if (userInfoData == null) {
                    return;
                }
                UrlPathUtils.toSetLogoOrPic(des.avatar, userInfoData.getFace());
                des.name.setText(userInfoData.getName());
                // Rows from the second list show no title text.
                des.state.setText("");
                if (userInfoData.getCompany() != null) {
                    des.company.setText(userInfoData.getCompany().getName());
                    des.job.setText(userInfoData.getCompany().getJobName());
                }
                if (isMember) {
                    des.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (userInfoData.getId() != null && !userInfoData.getId().equals("")) {
                                intentTaDes.putExtra("userId", userInfoData.getUid());
                                mContext.startActivity(intentTaDes);
                            }
                        }
                    });
                }
            }

        } else if (holder instanceof ViewHolderClubTitleDes) {
            ((ViewHolderClubTitleDes) holder).title.setText("商会名录");
        }
    }


    /**
     * The total is header plus friendList plus title plus mList. Members see every row, while for
     * non-members the total is used only while it is at most 22, otherwise the count stays 20.
     * Example: 5 friends and 10 others give 17 rows, but 15 and 10 give 27, so a non-member sees
     * 20.
     */
    @Override
    public int getItemCount() {
        //非会员最多显示20条
        int i = 20;
        size = friendList.size();
        if (friendList != null) {
            if (mList != null) {
                if (isMember || size + mList.size() + 2 <= 22) {
                    i = size + mList.size() + 2;
                }
            } else if (isMember || size + 1 <= 21) {
                i = size + 1;
            }
        } else if (mList != null) {
            if (isMember || size + 1 <= 21) {
                i = mList.size() + 1;
            }
        } else {
            // With neither list, only the header row is counted.
            i = 1;
        }
        return i;
    }


    /**
     * Holder for a member row; it stores itself in the view's tag.
     */
    public class ViewHolderClubFriendDes extends RecyclerView.ViewHolder {
        public TextView msg, name, company, job, state;
        public ImageView avatar;
        public RelativeLayout layout;

        public ViewHolderClubFriendDes(View view) {
            super(view);
            view.setTag(this);
            name = (TextView) view.findViewById(R.id.name_friend);
            avatar = (ImageView) view.findViewById(R.id.avatar_friend);
            company = (TextView) view.findViewById(R.id.company_friend);
            job = (TextView) view.findViewById(R.id.job_friend);
            msg = (TextView) view.findViewById(R.id.msg_friend);
            state = (TextView) view.findViewById(R.id.state_friend);
            layout = (RelativeLayout) view.findViewById(R.id.layout_friendItem);
        }
    }

    public class ViewHolderClubTitleDes extends RecyclerView.ViewHolder {
        public TextView title;

        public ViewHolderClubTitleDes(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title_clubItem);
        }
    }

    /**
     * Header holder. It hides the search icon and the manager button on creation and starts the ad
     * carousel, so ads are requested once for each header holder created.
     */
    public class ViewHolderClubHeaderDes extends RecyclerView.ViewHolder {
        private ImageView searchIcon;
        private RelativeLayout searchLay;
        private ImageView logo, isVerify;
        private Button manager;
        private RelativeLayout allMag, clubDes, managerLay;//查看所有成员
        private boolean isSearchShow = false;
        private ViewPager viewPager;
        private TextView nameClub, introduce;

        public ViewHolderClubHeaderDes(View view) {
            super(view);
            searchIcon = (ImageView) view.findViewById(R.id.searchIcon_clubBookHeader);
            searchLay = (RelativeLayout) view.findViewById(R.id.searchLay_clubBookHeader);
            logo = (ImageView) view.findViewById(R.id.logoClub_clubBookHeader);
            nameClub = (TextView) view.findViewById(R.id.name_clubBookHeader);
            introduce = (TextView) view.findViewById(R.id.introduce_clubBookHeader);
            isVerify = (ImageView) view.findViewById(R.id.isVerify_clubBookHeader);
            manager = (Button) view.findViewById(R.id.manager_clubBookHeader);
            allMag = (RelativeLayout) view.findViewById(R.id.allMag_clubBookHeader);
            viewPager = (ViewPager) view.findViewById(R.id.viewPager_clubBookHeader);
            clubDes = (RelativeLayout) view.findViewById(R.id.association_clubBookHeader);
            managerLay = (RelativeLayout) view.findViewById(R.id.managerLay_clubBookHeader);

            //将搜索、管理隐藏
            searchIcon.setVisibility(View.GONE);
            manager.setVisibility(View.GONE);
            setupViewPager(viewPager);
        }
    }

    /**
     * Each call creates a fresh empty ad list and carousel, replacing the fields, and then fetches
     * ads.
     */
    private void setupViewPager(ViewPager viewPager) {
        adsData = new ArrayList<>();
        circleVPUtils = new CircleViewPagerUtils(adsData, viewPager, 2, mContext);
        circleVPUtils.setupViewPager();
        getAdsByUrl();
    }

    /**
     * Posts ad_place=community and the community id to the /getAd endpoint. The callback parses
     * the reply with fastjson and feeds the carousel only when the code is 0. A parsing error or a
     * null parse result is caught and only printed, which leaves the carousel as it was.
     */
    public void getAdsByUrl() {
        adsHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("adsPlaceData", "result:" + result);
                    AdsFriendInfo adsInfo = JSONObject.parseObject(result, AdsFriendInfo.class);
                    if (adsInfo.getCode() == 0) {
                        circleVPUtils.setupViewPager(adsInfo.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } );
        adsParams =  UrlPathUtils.backUrlWithApi("/getAd");
        adsParams.addBodyParameter("ad_place", "community");
        adsParams.addBodyParameter("communityId", communityId);
        adsHttpUtils.downloadDataByNew(adsParams);
    }

}
