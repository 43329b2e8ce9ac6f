/*
 * Shows one community's detail screen. A request for the community's info decides whether the user
 * has already joined, builds the list adapter, and then starts two more requests: one for paged
 * member entries and one for friends in the community. Each request has its own HttpUtilsDownload,
 * whose callback parses the JSON and updates the shared memberList, friendList and flags. The
 * adapter holds those same lists, so callbacks change them in place and then notify it.
 * Pull-to-refresh resets paging and the flags, then repeats the info request, which chains the
 * other two again.
 */
package com.dalvivex.www.friendly.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.ClubDesFriendAdapter;
import com.dalvivex.www.friendly.bean.ClubFriendInfoData;
import com.dalvivex.www.friendly.bean.ClubMemberData;
import com.dalvivex.www.friendly.bean.ClubMemberInfo;
import com.dalvivex.www.friendly.bean.CommunityInfo;
import com.dalvivex.www.friendly.bean.CommunityInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

@ContentView(R.layout.activity_community_des)
public class CommunityDesActivity extends AppCompatActivity {
    /*申请加入*/
    @ViewInject(R.id.apply_clubDesAct)
    private Button applyJoinIn;

    /*无数据提示*/
    @ViewInject(R.id.noData_communityDesAct)
    private LinearLayout noData;
    /**
     * Its text is set once in onCreate, while its container noData is shown or hidden by the
     * member callback depending on whether memberList is empty.
     */
    @ViewInject(R.id.noData_msgAddFrag)
    private TextView noDataText;

    /*成员列表*/
    @ViewInject(R.id.swipe_clubDesAct)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.recycler_clubDesAct)
    private RecyclerView recyclerView;

    /*创建变量*/
    private Intent intentAccMain;
    /**
     * These intents are built by action string in onCreate and reused on every launch, so extras
     * put on them stay from one launch to the next.
     */
    private Intent intentPBSec;
    private Intent intentBookClub;
    /**
     * Read from the launching Intent's "communityId" extra; it is sent with all three requests and
     * passed to the join screen.
     */
    private String communityId;
    /**
     * Holds members gathered across pages: it is cleared on the first successful member response
     * after create or refresh and appended to after that. The adapter receives this same list
     * object.
     */
    private List<ClubMemberData> memberList;
    /**
     * Replaced as a whole on each successful friend response.
     */
    private List<ClubMemberData> friendList;
    private ClubDesFriendAdapter bookFriendAdapter;
    private CommunityDesActivity instance;
    /**
     * Each flag is set true by its own callback and reset by pull-to-refresh; whichever response
     * arrives second sees the other flag set and redraws the list.
     */
    private boolean isFriend = false;
    private boolean isMember = false;
    private CommunityInfoData data;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * Decides what the dialog button does: when false it opens the account screen, when true it
     * only closes the dialog.
     */
    private boolean isFindMember = false;

    /*弹窗*/
    private Dialog dialog;
    /**
     * Views inside the single dialog, reused for both the profile prompt and the end-of-list
     * prompt.
     */
    private TextView textView;
    private TextView sure;
    private ProgressBar progressBar;

    /*Http*/
    private HttpUtilsDownload getFriendData;
    private HttpUtilsDownload clubHttpUtils;
    private HttpUtilsDownload getMemberData;
    private RequestParams clubParams;
    private RequestParams friendParams;
    private RequestParams memberParams;

    //加载动画
    private ProgressDialog progressDialog;

    //分页加载
    private boolean isHave = false;
    /**
     * isHave means another member page may be requested on reaching the bottom; isShow means the
     * end-of-list prompt should appear instead. Both are recomputed on every member response.
     */
    private boolean isShow = false;
    /**
     * One-based page number sent as the "page" body parameter of memberParams.
     */
    private int page = 1;

    /*成员列表刷新*/
    private LinearLayoutManager linearLayoutManager;
    /**
     * Stays false until the first successful member response after create or refresh; it guards
     * the one-time clearing of memberList and dismissal of the loading dialog.
     */
    private boolean isLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The dialog must exist before anything can show it, and the lists
        // must exist before the info callback hands them to the adapter. setupHttpUrl fires the
        // info request at once, and its callback uses getMemberData and memberParams, which
        // getClubMember assigns just afterwards.
        super.onCreate(savedInstanceState);
        //注解绑定
        ViewUtils.inject(this);
        //创建变量
        intentPBSec = new Intent(".friendly.activity.PhoneBookSecActivity");
        intentAccMain = new Intent(".friendly.activity.AccMainActivity");
        intentBookClub = new Intent(".friendly.activity.PhoneBookClubActivity");
        communityId = getIntent().getStringExtra("communityId");
        instance = CommunityDesActivity.this;
        //设置提示
        noDataText.setText("\u6682\u65e0\u540d\u5f55");
        //初始化弹窗
        waringAlertDialog();
        //新建ProgressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u2026\u2026");
        progressDialog.setCanceledOnTouchOutside(false);
        // The loading dialog stays up until the first successful member response, or until
        // onDestroy.
        if (progressDialog != null) {
            progressDialog.show();
        }
        //swipeRefreshLayout 下拉刷新监听
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing both flags makes the refreshed member and friend responses wait for
                // each other again; clearing isLoading lets the next member response empty the old
                // list.
                isMember = false;
                isFriend = false;
                isLoading = false;
                page = 1;
                // The page parameter is removed before being added again so the request carries
                // only page 1.
                memberParams.removeParameter("page");
                memberParams.addBodyParameter("page", page + "");
                // Only the info request is repeated; its callback re-issues the member and friend
                // requests.
                clubHttpUtils.downloadDataByNew(clubParams);
            }
        };
        //swipeRefreshLayout 设置
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout, onRefreshListener);
        //recyclerView
        setupRecyclerView();
        //设置地址
        setupHttpUrl();
        //有名单成员
        getClubMember();
        //获取朋友成员
        getFriendClub();

    }

    @OnClick({R.id.back_clubDesAct, R.id.apply_clubDesAct})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.back_clubDesAct://返回
                finish();
                break;
            case R.id.apply_clubDesAct://申请加入
                // Reads a stored boolean defaulting to false. When it is true, the phone-book
                // screen opens with currentFrag 2048 and this community id; otherwise the dialog
                // asks the user to finish their profile.
                if (ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave", false)) {
                    intentPBSec.putExtra("currentFrag", 2048);
                    intentPBSec.putExtra("communityId", communityId);
                    startActivity(intentPBSec);
                } else {
                    progressBar.setVisibility(View.GONE);
                    sure.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    // With isFindMember false, the dialog button sends the user to the account
                    // screen with currentFrag set to the avatar view id.
                    isFindMember = false;
                    textView.setText("\u8bf7\u60a8\u5b8c\u5584\u4e2a\u4eba\u8d44\u6599-\u516c\u53f8\u4fe1\u606f");
                    sure.setText("\u53bb\u5b8c\u5584");
                    // Checked so that show is not called on a dialog that is already visible.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    //提示弹窗
    private void waringAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert_audit, null);
        textView = (TextView) view.findViewById(R.id.text_alertDialog);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        sure = (TextView) view.findViewById(R.id.sure_auditDialog);
        builder.setView(view);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the profile prompt navigates away; the end-of-list prompt just closes.
                if (!isFindMember) {
                    intentAccMain.putExtra("currentFrag", R.id.avatar_accMainFrag);
                    startActivity(intentAccMain);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog = builder.create();
        // Centred, and it cannot be closed by tapping outside, so it closes only through its
        // button.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
    }

    //设置recyclerView
    public void setupRecyclerView() {
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Created here, before any response arrives, so the info callback can hand these exact
        // objects to the adapter.
        memberList = new ArrayList<>();
        friendList = new ArrayList<>();
        //自动获取更多数据
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //当屏幕滚动到底部时
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                recyclerView.getScrollState();
                // The bottom is reached when at least one child is laid out and the last visible
                // position is the last index, for example position 19 of 20 items. onScrolled
                // fires repeatedly while at the bottom, so each flag below is cleared before it
                // acts, which prevents duplicate loads or repeated prompts.
                if (visibleItemCount > 0 && lastVisibleItem == totalItemCount - 1) {
                    if (isHave) {//还有下一页
                        isHave = false;
                        memberParams.removeParameter("page");
                        // Pre-increment, so from page 1 the request asks for page 2.
                        memberParams.addBodyParameter("page", (++page) + "");
                        getMemberData.downloadDataByNew(memberParams);
                    } else if (isShow) {
                        // Marks this as the end-of-list prompt, so the button only dismisses the
                        // dialog.
                        isFindMember = true;
                        isShow = false;
                        textView.setText("\u67e5\u770b\u66f4\u591a\u793e\u56e2\u540d\u5f55\uff0c\u8bf7\u7533\u8bf7\u52a0\u5165\u8be5\u793e\u56e2!");
                        sure.setText("\u786e\u5b9a");
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                }
            }
        });
    }

    //会员有名单
    public void getClubMember() {
        getMemberData = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String jsonString) {
                try {
                    ClubMemberInfo info = JSONObject.parseObject(jsonString, ClubMemberInfo.class);
                    // Only code 0 is handled; other codes leave everything unchanged, and parse
                    // errors are printed and ignored.
                    if (info.getCode() == 0) {
                        // Only the first successful response after create or refresh replaces the
                        // list; later pages fall through and append.
                        if (!isLoading) {
                            isLoading = true;
                            memberList.clear();
                            //去除新建ProgressDialog
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                        // Page results are appended after the existing entries.
                        memberList.addAll(info.getData().getData());
                        if (memberList.size() > 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                        }
                        // Worked example with 3 total pages. After page 1, page < 2 and page < 3,
                        // so isHave is true and page 2 can load. After page 2, page >= 2, so
                        // isShow is true and the next bottom reach shows the prompt. With only 1
                        // total page, both flags are false. So at most two pages are fetched.
                        if (page < 2 && page < info.getData().getPage()) {
                            isHave = true;
                            isShow = false;
                        } else if (page >= 2) {
                            isHave = false;
                            isShow = true;
                        } else {
                            isHave = false;
                            isShow = false;
                        }
                        if (bookFriendAdapter != null) {
                            // Passes the total member count from the response to the adapter.
                            bookFriendAdapter.setAllMember(info.getData().getCount());
                        }
                        isMember = true;
                        // Redraw and stop the spinner only if the friend data has already arrived;
                        // otherwise the friend callback does it.
                        if (isFriend) {//已经获取朋友数据
                            bookFriendAdapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        memberParams = UrlPathUtils.backUrlWithApi("/communityMemberInfo");
        memberParams.addBodyParameter("communityId", communityId);
        memberParams.addBodyParameter("page", page + "");
    }

    //获取朋友
    private void getFriendClub() {
        getFriendData = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String jsonString) {
                try {
                    ClubFriendInfoData data = JSONObject.parseObject(jsonString, ClubFriendInfoData.class);
                    if (data.getCode() == 0) {
                        // Cleared and refilled in place so the adapter's reference to this list
                        // stays valid.
                        friendList.clear();
                        friendList.addAll(data.getData());
                        isFriend = true;
                        // Mirrors the member callback: whichever of the two responses finishes
                        // second triggers the redraw.
                        if (isMember) {//已经获取会员数据
                            bookFriendAdapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        friendParams = UrlPathUtils.backUrlWithApi("/communityFriend");
        friendParams.addBodyParameter("id", communityId);
    }


    //设置http网址
    public void setupHttpUrl() {
        clubHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String jsonString) {
                try {
                    JSONObject jsonObject = JSON.parseObject(jsonString);
                    // The response is first read generically so the "data" field's type can be
                    // checked before mapping.
                    if (jsonObject.getInteger("code") == 0) {
                        // The response is mapped to CommunityInfo only when "data" is a JSON
                        // object; any other shape is ignored.
                        if (jsonObject.get("data").getClass().equals(JSONObject.class)) {
                            CommunityInfo info = JSONObject.parseObject(jsonString, CommunityInfo.class);
                            MyLog.i("communityInfo", "communityInfo:" + info.toString());
                            if (info.getCode() == 0) {//成功获取到社团信息
                                data = info.getData();
                                // A new adapter is built on each successful info response, sharing
                                // friendList and memberList with the callbacks and taking the
                                // is_member value.
                                bookFriendAdapter = new ClubDesFriendAdapter(communityId, data, friendList, memberList, data.getIs_member());
                                recyclerView.setAdapter(bookFriendAdapter);
                                // The member and friend requests are chained here, so they run
                                // only after the community info has loaded.
                                getMemberData.downloadDataByNew(memberParams);
                                getFriendData.downloadDataByNew(friendParams);
                                // is_member 0 means not joined and keeps the join button active.
                                // Any other value stores the community id in shared preferences,
                                // opens the club screen and finishes this one.
                                if (data.getIs_member() == 0) {//未加入
                                    applyJoinIn.setClickable(true);
                                    applyJoinIn.setText("\u7533\u8bf7\u52a0\u5165");
                                    applyJoinIn.setTextColor(ContextCompat.getColor(instance, R.color.colorWhite));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        applyJoinIn.setBackground(ContextCompat.getDrawable(instance, R.drawable.selector_button_solid_bg));
                                    } else {
                                        applyJoinIn.setBackgroundDrawable(ContextCompat.getDrawable(instance, R.drawable.selector_button_solid_bg));
                                    }
                                } else {//已经加入
                                    intentBookClub.putExtra("actId", data.getId());
                                    ApplicationUtils.spEditor.putString("communityId", data.getId()).commit();
                                    startActivity(intentBookClub);
                                    finish();
                                    applyJoinIn.setClickable(false);
                                    applyJoinIn.setText("\u5df2\u52a0\u5165");
                                    applyJoinIn.setTextColor(ContextCompat.getColor(instance, R.color.colorGrayClubSearch));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        applyJoinIn.setBackground(ContextCompat.getDrawable(instance, R.drawable.selector_gray_button_solid_bg));
                                    } else {
                                        applyJoinIn.setBackgroundDrawable(ContextCompat.getDrawable(instance, R.drawable.selector_gray_button_solid_bg));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Built once and reused by pull-to-refresh.
        clubParams = UrlPathUtils.backUrlWithApi("/communityInfo");
        clubParams.addBodyParameter("communityId", communityId);
        // Fires the first info request as soon as the params are ready.
        clubHttpUtils.downloadDataByNew(clubParams);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the xUtils image memory cache, and dismisses the loading dialog if it is still
        // showing as the activity goes away.
        x.image().clearMemCache();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
