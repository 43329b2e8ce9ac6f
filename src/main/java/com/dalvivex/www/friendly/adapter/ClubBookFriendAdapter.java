/*
 * Shows a club's member directory in one RecyclerView: a header with the club's logo, name, area,
 * badge, ad carousel, search box and management buttons, then the friendList rows, a title row
 * with the member total, and the mList rows. Row positions depend on friendList's size, which
 * getItemCount caches in the size field before onBindViewHolder reads it. For a manager, binding
 * the header requests /authority and keeps the result for the management button. When the
 * "companyInfoHave" preference is false, a prompt dialog replaces the management action.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.api.MyItemClickForwardListener;
import com.dalvivex.www.friendly.bean.AdsFriendInfo;
import com.dalvivex.www.friendly.bean.AdsFriendInfoData;
import com.dalvivex.www.friendly.bean.ClubMemberData;
import com.dalvivex.www.friendly.bean.CommunityInfoData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CircleViewPagerUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class ClubBookFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder; they only need
     * to differ from each other.
     */
    private int ITEM_NORMAL = 1;
    private int ITEM_TITLE = 2;
    private int ITEM_HEADER = 3;
    /**
     * friendList fills positions 1 to friendList.size(); mList fills the positions after the title
     * row.
     */
    private List<ClubMemberData> friendList;
    private List<ClubMemberData> mList;
    /**
     * Copy of friendList.size(), refreshed on every getItemCount call; onBindViewHolder uses it to
     * tell which list a position belongs to.
     */
    private int size;
    private MyItemClickForwardListener mListener;
    /**
     * These intents are built once from action strings and reused, so extras put on them stay set
     * for later launches.
     */
    private Intent intentPBClubSec;
    private Intent intentAccSec;
    private Context mContext;
    private CircleViewPagerUtils circleVPUtils;
    private HttpUtilsDownload adsHttpUtils;
    private RequestParams adsParams;
    private String communityId;
    private List<AdsFriendInfoData> adsData;
    private CommunityInfoData communityInfo;
    private RequestParams requestParams;
    private HttpUtilsDownload managerHttpUtils;
    /**
     * Decides whether the header's manager button is visible and whether authority is fetched at
     * all.
     */
    private boolean isManager = false;
    private Intent intentClubMag;
    /**
     * Empty until the /authority response arrives; the manager button uses it to choose between
     * launching at once and fetching first.
     */
    private String authority = new String();
    private Intent intentAccMain;
    /**
     * Set when a manager click had to wait for authority, so the response callback launches the
     * screen once and then clears it.
     */
    private boolean isAgain = false;
    /**
     * Recreated in every onCreateViewHolder and shared by all member rows; each click overwrites
     * its "userId" extra before launching.
     */
    private Intent intentTaDes;
    /**
     * Member count for the title row; zero or less shows the title with no number.
     */
    private int total = 0;
    /**
     * Non-null only when the constructor built the complete-info prompt; while it exists the
     * manager button shows it instead of opening management.
     */
    private Dialog dialogAct;
    private TextView textViewSure;
    private TextView sure;
    private InputMethodManager managerInput;
    /**
     * Latest search text, written by the header's TextWatcher and passed on when the search button
     * is tapped.
     */
    private String keyword;

    public ClubBookFriendAdapter(String communityId, CommunityInfoData communityInfo,
                                 List<ClubMemberData> friendList, List<ClubMemberData> mList, boolean isManager,
                                 MyItemClickForwardListener mListener, Context context) {
        this.friendList = friendList;
        this.mList = mList;
        this.mListener = mListener;
        this.intentPBClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
        this.intentAccSec = new Intent(".friendly.activity.AccSecActivity");
        this.intentClubMag = new Intent(".friendly.activity.ClubMainActivity");
        this.communityInfo = communityInfo;
        this.communityId = communityId;
        this.isManager = isManager;
        this.mContext = context;

        MyLog.i("clubLogoImage", "logo_onResume:" + this.communityInfo.getLogo().toString());

        // The club-main intent is fully prepared here because the header's description row
        // launches it unchanged.
        intentClubMag.putExtra("club_logo_url", this.communityInfo.getLogo());
        intentClubMag.putExtra("currentFrag", 4);
        intentClubMag.putExtra("communityId", communityId);
        intentClubMag.putExtra("clubTitle", this.communityInfo.getName());

        // The prompt is only created here; it is shown later, from the manager button.
        if (!ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave", false)) {
            waringAlertDialog();
        }
    }

    /**
     * Only stores the value; the title row shows it the next time it is bound.
     */
    public void setTotalPeople(int total) {
        this.total = total;
    }

    @Override
    public int getItemViewType(int position) {
        // With a friendList of size 3, position 0 is the header, 4 is the title, and 1 to 3 and 5
        // onward are normal rows.
        return position == 0 ? ITEM_HEADER : position == (friendList.size() + 1) ? ITEM_TITLE : ITEM_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        intentTaDes = new Intent(mContext, BookTaDescribeListActivity.class);
        // Normal rows for both lists share the item_friend layout, so ViewHolderClubFriend serves
        // both.
        return viewType == ITEM_TITLE ? new ViewHolderClubTitle(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_club, parent, false)) : viewType == ITEM_HEADER ? new ViewHolderClubHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_club_book, parent, false)) : new ViewHolderClubFriend(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent,
                false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolderClubHeader) {
            final ViewHolderClubHeader viewHolderHeader = (ViewHolderClubHeader) holder;

            if (communityInfo != null) {
                // getManager runs on every header bind for a manager, creating a new request
                // client and fetching authority again.
                if (isManager) {//根据是否是管理者来设置这个按钮是否可见
                    viewHolderHeader.manager.setVisibility(View.VISIBLE);
                    getManager();
                } else {
                    viewHolderHeader.manager.setVisibility(View.GONE);
                }

                viewHolderHeader.manager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // While the complete-info prompt exists, this button only shows it, so
                        // management can be reached only after the prompt was never built.
                        if (dialogAct != null) {
                            if (!dialogAct.isShowing()) {
                                dialogAct.show();
                            }
                        } else {
                            // If authority is still empty, the click is remembered in isAgain and
                            // the request is sent again; the callback then launches with the
                            // result. managerHttpUtils and requestParams come from getManager,
                            // which ran when this header was bound for a manager.
                            intentAccSec.putExtra("currentFrag", 1539);
                            intentAccSec.putExtra("actId", communityId);
                            //去看authority是否有结果
                            if (TextUtils.isEmpty(authority) || authority.equals("")) {
                                //去请求，再进去管理界面
                                isAgain = true;
                                managerHttpUtils.downloadDataByNew(requestParams);
                            } else {
                                //直接带着结果进去
                                intentAccSec.putExtra("authority", authority);
                                mContext.startActivity(intentAccSec);
                            }


                        }


                    }
                });

                viewHolderHeader.allMag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentPBClubSec.putExtra("currentFrag", 514);
                        intentPBClubSec.putExtra("communityId", communityId);
                        mContext.startActivity(intentPBClubSec);
                    }
                });

                // The server logo is set first; a non-empty local path stored under
                // "club_logo_url" then replaces it with the decoded file.
                UrlPathUtils.toSetLogoOrPic(viewHolderHeader.logo, communityInfo.getLogo());

                viewHolderHeader.clubDes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(intentClubMag);
                    }
                });

                String logoUrl = ApplicationUtils.sharedPreferences.getString("club_logo_url", "");
                if (!logoUrl.equals("")) {
                    viewHolderHeader.logo.setImageBitmap(BitmapFactory.decodeFile(logoUrl));
                }

                viewHolderHeader.nameClub.setText(communityInfo.getName());
                viewHolderHeader.introduce.setText(communityInfo.getArea());

                // The badge shows only when approve is exactly "1"; null or any other value hides
                // it.
                if (communityInfo.getApprove() != null && communityInfo.getApprove().equals("1")) {
                    viewHolderHeader.isVerify.setVisibility(View.VISIBLE);
                } else {
                    viewHolderHeader.isVerify.setVisibility(View.GONE);
                }


            }

        } else if (holder instanceof ViewHolderClubFriend) {

            final ViewHolderClubFriend viewHolderClubFriend = (ViewHolderClubFriend) holder;

            // Positions 1 to size index friendList at position - 1; position size + 1 is the title
            // row and never reaches this holder.
            if (position < size + 1) {

                final ClubMemberData userInfoData = friendList.get(position - 1);

                UrlPathUtils.toSetLogoOrPic(viewHolderClubFriend.avatar, userInfoData.getFace());
                viewHolderClubFriend.name.setText(userInfoData.getName());
                if (userInfoData.getTitle() != null) {
                    viewHolderClubFriend.state.setText(userInfoData.getTitle());
                }

                if (userInfoData.getCompany() != null) {
                    if (TextUtils.isEmpty(userInfoData.getCompany().getName())) {
                        viewHolderClubFriend.company.setText("公司：");
                    } else {
                        viewHolderClubFriend.company.setText("公司：" + userInfoData.getCompany().getName());
                    }

                    if (TextUtils.isEmpty(userInfoData.getCompany().getJobName())) {
                        viewHolderClubFriend.job.setText("职位：");
                    } else {
                        viewHolderClubFriend.job.setText("职位：" + userInfoData.getCompany().getJobName());
                    }
                }


                viewHolderClubFriend.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a member with a non-empty id opens the detail screen, with that id
                        // sent as "userId".
                        if (userInfoData.getId() != null && !userInfoData.getId().equals("")) {
                            intentTaDes.putExtra("userId", userInfoData.getId());
                            mContext.startActivity(intentTaDes);
                        }
                    }
                });


            } else if (position > size + 1) {

                // Skips the header, the friendList rows and the title: with size 3, position 5
                // reads mList index 0.
                final ClubMemberData userInfoData = mList.get(position - size - 2);
                if (userInfoData != null) {


                    UrlPathUtils.toSetLogoOrPic(viewHolderClubFriend.avatar, userInfoData.getFace());
                    viewHolderClubFriend.name.setText(userInfoData.getName());
                    if (userInfoData.getTitle() != null) {
                        viewHolderClubFriend.state.setText(userInfoData.getTitle());
                    }
                    if (userInfoData.getCompany() != null) {
                        if (TextUtils.isEmpty(userInfoData.getCompany().getName())) {
                            viewHolderClubFriend.company.setText("公司：");
                        } else {
                            viewHolderClubFriend.company.setText("公司：" + userInfoData.getCompany().getName());
                        }
                        if (TextUtils.isEmpty(userInfoData.getCompany().getJobName())) {
                            viewHolderClubFriend.job.setText("职位：");
                        } else {
                            viewHolderClubFriend.job.setText("职位：" + userInfoData.getCompany().getJobName());
                        }
                    }

                    // Opens the detail screen only when the member's id is non-empty; the "userId"
                    // extra sent for these rows is the uid value.
                    viewHolderClubFriend.layout.setOnClickListener(new View.OnClickListener() {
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

        } else if (holder instanceof ViewHolderClubTitle) {

            ViewHolderClubTitle viewHolderClubTitle = (ViewHolderClubTitle) holder;
            // total comes from setTotalPeople; for example, 12 shows the title followed by "(12)".
            if (total > 0) {
                viewHolderClubTitle.title.setText("商会名录(" + total + ")");
            } else {
                viewHolderClubTitle.title.setText("商会名录");
            }

        }
    }

    @Override
    public int getItemCount() {
        // size has to be refreshed here because onBindViewHolder relies on it to split positions
        // between the lists.
        size = friendList.size();
        // With both lists present, the count is the header, both lists and the title: 3 and 5
        // entries give 10. With only friendList, the count is friendList's size plus 1, so the
        // title position falls outside the count.
        return friendList != null ? mList != null ? (friendList.size() + mList.size()) + 2 : (friendList.size() + 1) : (mList != null ? (mList.size() + 1) : 1);
    }


    /**
     * Called from the header holder's constructor, so each new header gets a fresh ad list and
     * carousel helper before the ads request is sent.
     */
    private void setupViewPager(ViewPager viewPager) {
        adsData = new ArrayList<>();

        circleVPUtils = new CircleViewPagerUtils(adsData, viewPager, 2, mContext);
        circleVPUtils.setupViewPager();

        getAdsByUrl();

    }

    /**
     * Posts ad_place "community" and the club id to /getAd through the cached download call; on
     * code 0 the returned list is handed to the carousel. Parse errors are printed and leave the
     * carousel as it was set up.
     */
    public void getAdsByUrl() {
        adsHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("adsPlaceData", "result:" + result);
                    AdsFriendInfo adsFriendInfo = JSONObject.parseObject(result, AdsFriendInfo.class);
                    if (adsFriendInfo.getCode() == 0) {
                        circleVPUtils.setupViewPager(adsFriendInfo.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        adsParams = UrlPathUtils.backUrlWithApi("/getAd");

        adsParams.addBodyParameter("ad_place", "community");
        adsParams.addBodyParameter("communityId", communityId);

        adsHttpUtils.downloadDataByNewWithCache(adsParams);
    }

    /**
     * Builds the client and the /authority params with the club id, then sends the request. The
     * callback stores data.authority and, when isAgain is set, clears the flag and opens the
     * management screen with the result.
     */
    private void getManager() {
        managerHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("clubManagerInfo", "result:" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject != null) {
                        int code = jsonObject.getInteger("code");
                        if (code == 0) {
                            JSONObject data = JSON.parseObject(jsonObject.getString("data"));
                            authority = data.getString("authority");
                            if (isAgain) {
                                isAgain = false;

                                intentAccSec.putExtra("authority", authority);
                                mContext.startActivity(intentAccSec);
                            }

                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        requestParams = UrlPathUtils.backUrlWithApi("/authority");
        requestParams.addBodyParameter("id", communityId);

        managerHttpUtils.downloadDataByNew(requestParams);
    }

    /**
     * Builds the complete-info prompt but does not show it. Its button opens the account main
     * screen on its avatar fragment and dismisses the dialog, and touches outside the dialog do
     * not cancel it.
     */
    private void waringAlertDialog() {
        intentAccMain = new Intent(".friendly.activity.AccMainActivity");

        AlertDialog.Builder builderAct = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_alert_audit, null);
        textViewSure = (TextView) view.findViewById(R.id.text_alertDialog);
        sure = (TextView) view.findViewById(R.id.sure_auditDialog);

        textViewSure.setText(mContext.getString(R.string.complete_info));
        sure.setText("去完善");

        builderAct.setView(view);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAccMain.putExtra("currentFrag", R.id.avatar_accMainFrag);
                mContext.startActivity(intentAccMain);
                if (dialogAct.isShowing()) {
                    dialogAct.dismiss();
                }
            }
        });

        dialogAct = builderAct.create();
        dialogAct.getWindow().setGravity(Gravity.CENTER);
        dialogAct.setCanceledOnTouchOutside(false);


    }

    /**
     * Holder for a member row from either list; it also stores itself as the view's tag.
     */
    public class ViewHolderClubFriend extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView avatar;
        public TextView company;
        public TextView job;
        public TextView msg;
        public TextView state;
        public RelativeLayout layout;

        public ViewHolderClubFriend(View v) {
            super(v);
            v.setTag(this);

            name = (TextView) v.findViewById(R.id.name_friend);
            avatar = (ImageView) v.findViewById(R.id.avatar_friend);
            company = (TextView) v.findViewById(R.id.company_friend);
            job = (TextView) v.findViewById(R.id.job_friend);
            msg = (TextView) v.findViewById(R.id.msg_friend);
            state = (TextView) v.findViewById(R.id.state_friend);
            layout = (RelativeLayout) v.findViewById(R.id.layout_friendItem);
        }

    }

    public class ViewHolderClubTitle extends RecyclerView.ViewHolder {
        public TextView title;

        public ViewHolderClubTitle(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title_clubItem);
        }
    }

    /**
     * The constructor wires the ad carousel and the search box once for each created header, while
     * onBindViewHolder fills in the club details on every bind.
     */
    public class ViewHolderClubHeader extends RecyclerView.ViewHolder {

        private ImageView searchIcon;
        private RelativeLayout searchLay;
        private EditText inputSearch;
        private TextView startSearch;
        private ImageView logo;
        private TextView nameClub;
        private TextView introduce;
        private ImageView isVerify;
        private Button manager;
        private RelativeLayout allMag;
        private ViewPager viewPager;
        private RelativeLayout clubDes;
        private ImageView delImg;
        private boolean isSearchShow = false;

        public ViewHolderClubHeader(View v) {
            super(v);

            searchIcon = (ImageView) v.findViewById(R.id.searchIcon_clubBookHeader);
            searchLay = (RelativeLayout) v.findViewById(R.id.searchLay_clubBookHeader);
            logo = (ImageView) v.findViewById(R.id.logoClub_clubBookHeader);
            nameClub = (TextView) v.findViewById(R.id.name_clubBookHeader);
            introduce = (TextView) v.findViewById(R.id.introduce_clubBookHeader);
            isVerify = (ImageView) v.findViewById(R.id.isVerify_clubBookHeader);
            this.manager = (Button) v.findViewById(R.id.manager_clubBookHeader);
            allMag = (RelativeLayout) v.findViewById(R.id.allMag_clubBookHeader);
            viewPager = (ViewPager) v.findViewById(R.id.viewPager_clubBookHeader);
            clubDes = (RelativeLayout) v.findViewById(R.id.association_clubBookHeader);


            inputSearch = (EditText) v.findViewById(R.id.search_clubBookHeader);
            startSearch = (TextView) v.findViewById(R.id.searchText_clubBookHeader);
            delImg = (ImageView) v.findViewById(R.id.clear_clubBookHeader);

            // Sends the ads request as soon as the header is created, before any bind.
            setupViewPager(viewPager);

            // Kept in an adapter field so the search click can hide the keyboard.
            managerInput = (InputMethodManager) inputSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);


            delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputSearch.setText("");
                }
            });

            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear icon shows only while the box has text; tapping it empties the
                    // box, which hides the icon again through this callback.
                    if (s.length() > 0) {
                        delImg.setVisibility(View.VISIBLE);
                    } else {
                        delImg.setVisibility(View.GONE);
                    }
                    keyword = s.toString();

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            startSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the stored keyword with false as the first argument; keyword is still
                    // null if nothing was ever typed.
                    mListener.myItemClick(false, keyword);
                    managerInput.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }

            });


        }

    }
}
