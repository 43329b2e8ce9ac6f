/*
 * Shows one club's member list under a header with a title filter, a keyword search, the
 * pending-application count and a button for handling applications. A single RequestParams built
 * in setupHttpUrl is shared by the first load, the title dialog, the search button, the scroll
 * listener and onResume. Each of these changes only its own parameters, so the title, keyword and
 * page filters combine. Every member response goes through one callback, which either replaces or
 * extends memberList depending on isLoading and sets isHave to allow the next page on scroll. A
 * separate request fills the application count once when the view is created.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.ClubManagerAdapter;
import com.dalvivex.www.friendly.adapter.MemberClubAdapter;
import com.dalvivex.www.friendly.bean.ClubMemberData;
import com.dalvivex.www.friendly.bean.ClubMemberInfo;
import com.dalvivex.www.friendly.bean.ClubTitleInfoData;
import com.dalvivex.www.friendly.bean.ManagerInfoData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyDialogUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 成员管理中的成员列表
 */
public class ClubMemberManagerFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    private List<ClubTitleInfoData> titleList;
    private MyDialogUtils myDialogUtils;
    private Dialog dialog;
    private RelativeLayout relate;// 点击查看titleList的弹框
    private TextView byTitle;// 显示点击选中之后的title
    private TextView inviteMembers;//邀请成员
    private Button solveApply;//处理申请
    private TextView applyCount;//申请数量
    private TextView total;//显示头部总人数
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Reused for every click on the apply button; its extras are put again before each start.
     */
    private Intent intentBookMain;
    private List<ManagerInfoData> managerInfoDatas;
    /**
     * Backing list handed to the adapter; the member callback clears and refills it in place, so
     * the adapter keeps the same reference.
     */
    private List<ClubMemberData> memberList;
    private ClubManagerAdapter managerAdapter;
    private MemberClubAdapter adapter;
    @ViewInject(R.id.listV_clubMemberFrag)
    private ListView listV;

    private HttpUtilsDownload httpUtilsMember;
    private HttpUtilsDownload httpUtilsApply;
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * Created in setupHttpUrl and changed by every later member request; the listeners that touch
     * it only fire after onViewCreated has set it.
     */
    private RequestParams requestParams;

    private String titleId;//职位ID
    private String keyword;//搜索的内容

    private EditText search;//搜索
    private TextView searchBtn;//搜索按钮
    private ImageView clear; //清除搜索内容

    private InputMethodManager inputMethodManager;

    /**
     * Set by each member-list response: true while the page just loaded is below the server's page
     * count. Cleared while a next-page request is in flight.
     */
    private boolean isHave = false;//是否有下一页
    /**
     * False means the next member response replaces memberList; the callback sets it true after
     * that replace so later pages append, and every reset point sets it back to false together
     * with page = 1.
     */
    private boolean isLoading = false;//是否在加载更多
    /**
     * Page last requested, starting at 1; the callback compares it with the server's page count.
     */
    private int page = 1;//页码

    /**
     * param1 is handed to MemberClubAdapter; param2 is only stored.
     */
    public static ClubMemberManagerFragment newInstance(String param1, String param2) {
        ClubMemberManagerFragment fragment = new ClubMemberManagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_club_member_manager, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);

        // Empty strings, so the first request in setupHttpUrl sends an empty titleId and keyword
        // rather than null.
        titleId = new String("");
        keyword = new String("");

        intentBookMain = new Intent(".friendly.activity.PhoneBookMainActivity");
        //点击职位跳出pop框
        myDialogUtils = new MyDialogUtils(getContext(), new MyDialogUtils.OnBackTitleClubListener() {
            // Runs when a title is picked in the dialog: shows its name, maps it to titleId and
            // reloads from page 1 while keeping the current keyword.
            @Override
            public void onBackTitleClub(String s, String id) {
                byTitle.setText(s);
                // The manager entry is matched by its display text and sent as the literal
                // "manager"; other entries send their id, or an empty string when the id is empty.
                if (s.equals(getString(R.string.manager))) {
                    titleId = "manager";
                } else {
                    //判断id是否为空
                    if (!TextUtils.isEmpty(id))
                        titleId = id;
                    else
                        titleId = new String();
                }
                // The replace-instead-of-append flag, the local counter and the page parameter
                // are reset.
                page = 1;
                isLoading = false;
                // Each parameter is removed before being added again, so the request carries only
                // the new value.
                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page", "" + page);
                requestParams.removeParameter("titleId");
                requestParams.addBodyParameter("titleId", titleId);
                httpUtilsMember.downloadDataByNew(requestParams);
            }
        });
        //添加 “全部成员”   和职位信息  给titleList
        titleList = new ArrayList<>();
        // The dialog list is the stored club titles with two fixed entries in front: all members
        // at index 0 and manager at index 1.
        titleList.addAll(CommonUseUtils.getClubTitle());
        titleList.add(0, new ClubTitleInfoData(getString(R.string.all_member)));
        titleList.add(1, new ClubTitleInfoData(getString(R.string.manager)));
        // Built once here; later clicks on the header only show this same dialog.
        dialog = myDialogUtils.setupDialog(titleList);

        // Must run before any member response arrives, since it creates memberList and adapter and
        // binds the header views the callback writes to.
        setupListView();

        //处理返回的成员列表数据
        httpUtilsMember = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                //数据转换为 “ClubMemberInfo” 类型的bean
                ClubMemberInfo memberInfo = JSONObject.parseObject(result, ClubMemberInfo.class);

                // Any other code leaves the list, total and isHave as they were.
                if (memberInfo.getCode() == 0) {

                    // The first response after a reset clears the old rows; later ones, from
                    // scrolling, are appended.
                    if (!isLoading) {
                        memberList.clear();
                        isLoading = true;
                    }
                    // Rows are added to the list the adapter holds; isHave then follows, e.g. page
                    // 2 with a server page count of 3 gives true so the next bottom scroll asks
                    // for page 3, while page 3 gives false.
                    memberList.addAll(memberInfo.getData().getData());
                    //是否有下一页
                    isHave = page < memberInfo.getData().getPage();
                    // The header shows the server's total count, e.g. "(25)", not the number of
                    // rows loaded.
                    total.setText("(" + memberInfo.getData().getCount() + ")");

                    adapter.notifyDataSetChanged();
                }

            }
        });

        // Runs after httpUtilsMember is created because it sends the first request through it.
        setupHttpUrl();
        //申请
        setupHttpUrlApply();
    }

    @Override
    public void onResume() {
        super.onResume();
        //是否刷新
        if (ApplicationUtils.sharedPreferences.getBoolean("refreshMember", false)) {
            // Another screen can set this flag to force a reload from page 1 on return; it is
            // cleared after the request is sent, so the reload happens once.
            isLoading = false;
            page = 1;

            requestParams.removeParameter("page");
            requestParams.addBodyParameter("page", "" + page);
            httpUtilsMember.downloadDataByNew(requestParams);

            ApplicationUtils.spEditor.putBoolean("refreshMember", false).commit();

        }
    }

    //获取listView的header，
    public void setupListView() {
        // Inflated without a parent; it reaches the screen only through addHeaderView below.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.item_header_club_member, null);

        relate = (RelativeLayout) header.findViewById(R.id.rela_clubMemItem);
        byTitle = (TextView) header.findViewById(R.id.byTitle_clubMemItem);
        byTitle.setText(getString(R.string.all_member));
        inviteMembers = (TextView) header.findViewById(R.id.addMembers_memberMagHeader);
        solveApply = (Button) header.findViewById(R.id.memberMag_clubMemberItem);
        applyCount = (TextView) header.findViewById(R.id.applyCount_clubMemItem);
        total = (TextView) header.findViewById(R.id.total_memberHeader);

        search = (EditText) header.findViewById(R.id.search_searchClubItem);
        searchBtn = (TextView) header.findViewById(R.id.searchText_searchFriendFrag);
        clear = (ImageView) header.findViewById(R.id.clear_searchFriendItem);
        inputMethodManager = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the text; the TextWatcher then empties keyword, but no request is
                // sent until the search button is pressed.
                search.setText("");
            }
        });

        solveApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //处理申请1541
                intentBookMain.putExtra("currentFrag", 1541);
                intentBookMain.putExtra("communityId", ApplicationUtils.sharedPreferences.getString("communityId", ""));
                startActivity(intentBookMain);
            }
        });
        //点击显示title的pop框
        relate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                MyDialogUtils.setFullWidth(dialog, Gravity.CENTER);
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
                // keyword follows the box on every change, yet it is only sent on the search
                // click.
                keyword = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //点击搜索 把关键字传给服务器获取并更新
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search restarts from page 1 with the current titleId still applied.
                isLoading = false;
                page = 1;

                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page", "" + page);
                requestParams.removeParameter("keyword");
                requestParams.addBodyParameter("keyword", keyword);
                httpUtilsMember.downloadDataByNew(requestParams);

                // Hides the keyboard opened by the search box once the request is sent.
                inputMethodManager.hideSoftInputFromWindow(search.getWindowToken(), 0);
            }
        });

        inviteMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The header is added before setAdapter, which older ListView versions require; it also
        // counts in totalItemCount in onScroll.
        listV.addHeaderView(header);
        memberList = new ArrayList<>();
        // The adapter holds memberList itself, so notifyDataSetChanged after in-place changes is
        // enough.
        adapter = new MemberClubAdapter(memberList, getActivity(), mParam1);
        listV.setAdapter(adapter);
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断是否滑到底部
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Reached once the last row is on screen.
                    if (isHave) {
                        // Cleared before the request so further scroll events don't ask for the
                        // same page again; the response sets it anew.
                        isHave = false;
                        requestParams.removeParameter("page");
                        // Pre-increment advances page first, e.g. from 1 it stores and sends 2.
                        requestParams.addBodyParameter("page", "" + ++page);
                        httpUtilsMember.downloadDataByNew(requestParams);
                    }
                }
            }
        });


    }

    //接口 根据社团ID 页码 得到成员列表
    public void setupHttpUrl() {
        // Builds the shared parameters from scratch with communityId from preferences and the
        // current page, titleId and keyword, then requests the first page.
        requestParams = UrlPathUtils.backUrlWithApi("/communityMemberInfo");
        requestParams.clearParams();
        requestParams.addBodyParameter("communityId", ApplicationUtils.sharedPreferences.getString("communityId", ""));
        requestParams.addBodyParameter("page", "" + page);
        requestParams.addBodyParameter("titleId", titleId);
        requestParams.addBodyParameter("keyword", keyword);
        httpUtilsMember.downloadDataByNew(requestParams);
    }

    //接口 处理申请 获取申请人数
    public void setupHttpUrlApply() {
        httpUtilsApply = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                // A null result is skipped; with code 0 the count field of data is shown as text.
                JSONObject resultJson = JSON.parseObject(result);
                if (resultJson != null) {
                    int code = resultJson.getInteger("code");
                    if (code == 0) {
                        JSONObject dataObj = resultJson.getJSONObject("data");
                        applyCount.setText(dataObj.getString("count"));
                    }
                }
            }
        });

        // Uses its own params object, separate from the shared member request.
        RequestParams requestParams1 = UrlPathUtils.backUrlWithApi("/communityAuditInfo");
        requestParams1.addBodyParameter("communityId", ApplicationUtils.sharedPreferences.getString("communityId", ""));
        httpUtilsApply.downloadDataByNew(requestParams1);
    }


    /**
     * Forwards the uri to the host only while it is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
