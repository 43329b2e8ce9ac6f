package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.PhoneBookMainActivity;
import com.dalvivex.www.friendly.adapter.BookEnlistFriendAdapter;
import com.dalvivex.www.friendly.adapter.ClubApplyJoinAdapter;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.ApplyClubData;
import com.dalvivex.www.friendly.bean.ApplyPeopleInfo;
import com.dalvivex.www.friendly.bean.EnlistData;
import com.dalvivex.www.friendly.bean.EnlistInfo;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Shows a reviewed tab (index 0) and a pending tab (index 1), either for club join applications or
 * for a signup list. Each tab has its own paged ListView, and a shared swipe refresh reloads
 * whichever tab is showing.
 */
public class EnlistAuditFragment extends Fragment {
    private static final String ARG_PARAM1 = "category";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String communityId;
    @ViewInject(R.id.tab_enlistAuditFrag)
    private TabLayout tabLay;
    @ViewInject(R.id.listV_enlistAuditFrag)
    private ListView listV;
    @ViewInject(R.id.listVAll_enlistAuditFrag)
    private ListView listVAll;
    @ViewInject(R.id.vpSwipe_enlistAuditFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    @ViewInject(R.id.audited_enlistAuditFrag)
    private TextView audited;
    @ViewInject(R.id.noData_enlistAuditFrag)
    private LinearLayout noData;
    private List<EnlistData> enlist;
    private List<EnlistData> auditEnlist;
    private List<ApplyPeopleInfo> applyList;
    private List<ApplyPeopleInfo> applyAllList;
    private BookEnlistFriendAdapter adapter;
    private BookEnlistFriendAdapter auditAdapter;
    private ClubApplyJoinAdapter applyAdapter;
    private ClubApplyJoinAdapter applyAllAdapter;
    /**
     * True while the reviewed tab (index 0) is selected; it decides which list a swipe refresh
     * reloads.
     */
    private boolean isAlso = false;
    /**
     * Set when the server reports a page beyond the current one, and cleared as soon as a further
     * page is requested.
     */
    private boolean isHave = false;
    private boolean isHaveAlso = false;
    private HttpUtilsDownload httpUtilsDownload;
    private HttpUtilsDownload httpUtilsAudit;
    private RequestParams requestParams;
    private RequestParams auditParams;
    private RequestParams enlistAlsoParams;
    private OnFragmentInteractionListener mListener;
    /**
     * false means the next pending-list response replaces the list; true means it appends.
     */
    protected boolean isLoading = false; //是否正在加载
    protected boolean isLoadingAlso = false; //是否正在加载
    /**
     * Pending list page number, starting at 1.
     */
    private int page = 1;
    /**
     * Reviewed list page number, starting at 1.
     */
    private int pageAlso = 1;
    private String urlPath;
    private ApplyClubData applyClubData;
    private ApplyClubData applyALlClubData;

    /**
     * param1 is either "club_apply" or the id sent with the signup list requests; param2 is stored
     * as communityId.
     */
    public static EnlistAuditFragment newInstance(String param1, String param2) {
        EnlistAuditFragment fragment = new EnlistAuditFragment();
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
            communityId = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_enlist_audit, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this,view);
        setupTabLayout();
        // Adding the first tab auto-selects tab 0 before any listener is registered, so no
        // callback fires then. Selecting tab 1 here is a real change, so it runs onTabSelected and
        // sets up the pending list, the header count and the empty view.
        tabLay.getTabAt(1).select();
        // onRefreshListener is only assigned inside setupTabLayout, so this call must come after
        // it; moved earlier, a null listener would be passed in.
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout,onRefreshListener);
        // When the host activity reports that an edit finished, the reviewed application list is
        // fetched again.
        PhoneBookMainActivity.setmListener(new EditFinishListener() {
            @Override
            public void editFinish(int result) {
                getAllMember();
            }
        });
    }

    public void setupTabLayout() {
        tabLay.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.colorCyanBtnText));
        tabLay.setTabTextColors(ContextCompat.getColor(getContext(), R.color.colorBlackTextAll), ContextCompat.getColor(getContext(), R.color.colorCyanBtnText));
        tabLay.addTab(tabLay.newTab().setText("已审核"));
        tabLay.addTab(tabLay.newTab().setText("未审核"));
        //查看入会申请的
        if (mParam1.equals("club_apply")) {
            setupListViewApply();
            onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // While the reviewed tab is showing (isAlso), a swipe reloads that list from
                    // page 1. Otherwise the pending list restarts at page 1 and replaces its rows.
                    if (isAlso) {
                        refreshApplyList();
                    } else {
                        isLoading = false;
                        //获取未审核报名会员列表
                        requestParams.removeParameter("page");
                        page = 1;
                        requestParams.addBodyParameter("page", "" + page);
                        httpUtilsDownload.downloadDataByNew(requestParams);
                    }
                }
            };
            httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
                @Override
                public void backInfo(String result) {
                    MyLog.i("applyClub", "result:" + result);
                    JSONObject object = JSON.parseObject(result);
                    if (object != null) {
                        if (object.getInteger("code") == 0) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            // isLoading false means this response starts a fresh list: the old
                            // rows are dropped once, then later pages are appended. A refresh
                            // resets the flag together with page = 1.
                            if (!isLoading) {
                                isLoading = true;
                                applyList.clear();
                            }
                            applyClubData = new ApplyClubData();
                            applyClubData.setCount(jsonObject.getString("count"));
                            applyClubData.setPage(jsonObject.getInteger("page"));
                            // The server's page field is compared with the local page number. For
                            // example, a server page of 3 with local page 1 sets isHave, and
                            // reaching the end of the list requests page 2. Once the local page
                            // reaches the server value, paging stops.
                            if (applyClubData.getPage() <= page) {
                                isHave = false;
                            } else {
                                isHave = true;
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Without a data array, the header, the empty view and the adapter are
                            // left unchanged, though the list may already have been cleared above.
                            if (jsonArray != null) {
                                JSONObject object1;
                                ApplyPeopleInfo peopleInfo;
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    object1 = jsonArray.getJSONObject(i);
                                    peopleInfo = new ApplyPeopleInfo();
                                    peopleInfo.setId(object1.getString("id"));
                                    peopleInfo.setCommunityId(object1.getString("communityId"));
                                    peopleInfo.setUid(object1.getString("uid"));
                                    peopleInfo.setMobile(object1.getString("mobile"));
                                    peopleInfo.setInfo(object1.getString("info"));
                                    peopleInfo.setStatus(object1.getString("status"));
                                    peopleInfo.setName(object1.getString("name"));
                                    peopleInfo.setEnglish_name(object1.getString("english_name"));
                                    peopleInfo.setFace(object1.getString("face"));
                                    if (object1.get("company") != null) {
                                        JSONObject jsonCompanyObject = object1.getJSONObject("company");
                                        UserInfoCompany company = new UserInfoCompany();
                                        company.setIndustry(jsonCompanyObject.getString("industry"));
                                        company.setJobName(jsonCompanyObject.getString("jobName"));
                                        company.setIndustryName(jsonCompanyObject.getString("industryName"));
                                        company.setName(jsonCompanyObject.getString("name"));
                                        peopleInfo.setCompany(company);
                                    }
                                    applyList.add(peopleInfo);
                                }
                                applyClubData.setData(applyList);
                                if (!isAlso) {
                                    setupTextColor("未审核：" + applyList.size() + "人");
                                    if (applyList.size() > 0) {
                                        noData.setVisibility(View.GONE);
                                    } else {
                                        noData.setVisibility(View.VISIBLE);
                                    }
                                }
                                applyAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                    // The refresh spinner is stopped whatever the response held, including a null
                    // parse result or a non-zero code.
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                }
            });
            //获取未审核报名会员列表
            requestParams = UrlPathUtils.backUrlWithApi("/communityAuditInfo");
            requestParams.addBodyParameter("communityId", communityId);
            requestParams.addBodyParameter("page", "" + page);
            httpUtilsDownload.downloadDataByNew(requestParams);
            tabLay.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        isAlso = true;
                        listV.setVisibility(View.GONE);
                        listVAll.setVisibility(View.VISIBLE);
                        setupTextColor("已审核：" + applyAllList.size() + "人");
                        if (applyAllList.size() > 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                        }
                        // Only the club_apply branch reports the selected tab index to the host.
                        onButtonPressed(0);
                    } else {
                        isAlso = false;
                        listV.setVisibility(View.VISIBLE);
                        listVAll.setVisibility(View.GONE);
                        setupTextColor("未审核：" + applyList.size() + "人");
                        if (applyList.size() > 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                        }
                        onButtonPressed(1);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            //查看会员的，查看报名的
            urlPath = "/activity_signup_manage";
            onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (isAlso) {
                        refreshAlsoEnlist();
                    } else {
                        isLoading = false;
                        //获取未审核报名会员列表
                        requestParams.removeParameter("page");
                        page = 1;
                        requestParams.addBodyParameter("page", "" + page);
                        httpUtilsDownload.downloadDataByNew(requestParams);
                    }
                }
            };
            setupListView();
            httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
                @Override
                public void backInfo(String result) {
                    // Any parse or access failure is printed and ignored, and the spinner is still
                    // stopped below.
                    try {
                        MyLog.i("enlistInfo", "result:" + result);
                        EnlistInfo enlistInfo = JSONObject.parseObject(result, EnlistInfo.class);
                        if (enlistInfo.getCode() == 0) {
                            if (!isLoading) {
                                enlist.clear();
                                isLoading = true;
                            }
                            if (enlistInfo.getData().getPage() > page) {
                                isHave = true;
                            } else {
                                isHave = false;
                            }
                            enlist.addAll(enlistInfo.getData().getData());
                            if (!isAlso) {
                                setupTextColor("未审核：" + enlist.size() + "人");
                                if (enlist.size() > 0) {
                                    noData.setVisibility(View.GONE);
                                } else {
                                    noData.setVisibility(View.VISIBLE);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                }
            });
            //获取未审核报名会员列表
            requestParams = UrlPathUtils.backUrlWithApi(urlPath);
            requestParams.addBodyParameter("id", mParam1);
            // Type 0 requests the pending signups; getAlsoAudit sends type 1 for the reviewed
            // ones.
            requestParams.addBodyParameter("type", "0");
            requestParams.addBodyParameter("page", "" + page);
            httpUtilsDownload.downloadDataByNew(requestParams);
            tabLay.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        isAlso = true;
                        listV.setVisibility(View.GONE);
                        listVAll.setVisibility(View.VISIBLE);
                        auditAdapter.notifyDataSetChanged();
                        setupTextColor("已审核：" + auditEnlist.size() + "人");
                        if (auditEnlist.size() > 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        isAlso = false;
                        listV.setVisibility(View.VISIBLE);
                        listVAll.setVisibility(View.GONE);
                        setupTextColor("未审核：" + enlist.size() + "人");
                        if (enlist.size() > 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    public void setupListView() {
        enlist = new ArrayList<>();
        auditEnlist = new ArrayList<>();
        adapter = new BookEnlistFriendAdapter(enlist, getActivity(), 2, audited,mParam1);
        adapter.setmEditListener(new EditFinishListener() {
            @Override
            public void editFinish(int result) {
                // Result 0 shows the empty view before reloading; result 1 only reloads. Either
                // way only the reviewed list is fetched again, not the pending one.
                if (result == 0) {
                    if (noData != null)
                        noData.setVisibility(View.VISIBLE);
                    refreshAlsoEnlist();
                } else if (result == 1) {
                    refreshAlsoEnlist();
                }
            }
        });
        auditAdapter = new BookEnlistFriendAdapter(auditEnlist, getActivity(), 1, audited,mParam1);
        listV.setAdapter(adapter);
        listVAll.setAdapter(auditAdapter);
        // This starts the first reviewed-list request right away, alongside the pending one
        // started later in setupTabLayout.
        getAlsoAudit();
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The arguments are first visible, visible count and total count, so this fires
                // once the last row is on screen. isHave is cleared before the request so the many
                // scroll events that follow don't send the same page again; the response sets it
                // again if more pages remain.
                if (i2 > 0 && i + i1 >= i2 && isHave) {
                    isHave = false;
                    requestParams.removeParameter("page");
                    requestParams.addBodyParameter("page", "" + ++page);
                    httpUtilsDownload.downloadDataByNew(requestParams);
                }
            }
        });
        listVAll.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (i2 > 0 && i + i1 >= i2 && isHaveAlso) {
                    isHaveAlso = false;
                    enlistAlsoParams.removeParameter("page");
                    enlistAlsoParams.addBodyParameter("page", "" + ++pageAlso);
                    httpUtilsAudit.downloadDataByNew(enlistAlsoParams);
                }
            }
        });
    }

    /**
     * Restarts the reviewed signup list at page 1 and lets the next response replace its rows.
     */
    private void refreshAlsoEnlist() {
        //获取已审核报名会员列表
        isLoadingAlso = false;
        enlistAlsoParams.removeParameter("page");
        pageAlso = 1;
        enlistAlsoParams.addBodyParameter("page", "" + pageAlso);
        httpUtilsAudit.downloadDataByNew(enlistAlsoParams);
    }

    private void getAlsoAudit() {
        httpUtilsAudit = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("enlistInfo", "result also:" + result);
                    EnlistInfo enlistInfo = JSONObject.parseObject(result, EnlistInfo.class);
                    if (enlistInfo.getCode() == 0) {
                        if (!isLoadingAlso) {
                            auditEnlist.clear();
                            isLoadingAlso = true;
                        }
                        // Same rule as the pending list, written the other way round: more
                        // reviewed pages exist while pageAlso is below the server page.
                        if (pageAlso < enlistInfo.getData().getPage()) {
                            isHaveAlso = true;
                        } else {
                            isHaveAlso = false;
                        }
                        auditEnlist.addAll(enlistInfo.getData().getData());
                        auditAdapter.notifyDataSetChanged();
                        // The header text is updated only while the reviewed tab is showing, so a
                        // background load doesn't overwrite the pending count.
                        if (isAlso){
                            setupTextColor("已审核：" + auditEnlist.size() + "人");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });

        //获取已审核报名会员列表
        enlistAlsoParams = UrlPathUtils.backUrlWithApi(urlPath);
        enlistAlsoParams.addBodyParameter("id", mParam1);
        enlistAlsoParams.addBodyParameter("type", "1");
        enlistAlsoParams.addBodyParameter("page", "" + pageAlso);
        httpUtilsAudit.downloadDataByNew(enlistAlsoParams);
    }

    public void setupListViewApply() {
        applyList = new ArrayList<>();
        applyAllList = new ArrayList<>();
        applyAdapter = new ClubApplyJoinAdapter(applyList, getContext(), 2, audited, communityId);
        applyAllAdapter = new ClubApplyJoinAdapter(applyAllList, getContext(), 1, audited, communityId);
        applyAdapter.setmEditListener(new EditFinishListener() {
            @Override
            public void editFinish(int result) {
                // Same handling as the signup list: result 0 shows the empty view first, and both
                // results reload the reviewed applications.
                if (result == 0) {
                    if (noData != null)
                        noData.setVisibility(View.VISIBLE);
                    refreshApplyList();
                } else if (result == 1) {
                    refreshApplyList();
                }
            }
        });
        listV.setAdapter(applyAdapter);
        listVAll.setAdapter(applyAllAdapter);
        // This fetches the first reviewed page at once; the scroll listener below depends on
        // auditParams and httpUtilsAudit created by this call.
        getAllMember();
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (i2 > 0 && i + i1 >= i2 && isHave) {
                    isHave = false;
                    requestParams.removeParameter("page");
                    requestParams.addBodyParameter("page", "" + ++page);
                    httpUtilsDownload.downloadDataByNew(requestParams);
                }
            }
        });
        listVAll.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (i2 > 0 && i + i1 >= i2 && isHaveAlso) {
                    isHaveAlso = false;
                    auditParams.removeParameter("page");
                    auditParams.addBodyParameter("page", "" + ++pageAlso);
                    httpUtilsAudit.downloadDataByNew(auditParams);
                }
            }
        });
    }

    /**
     * Restarts the reviewed application list at page 1, using the request built by the latest
     * getAllMember call.
     */
    private void refreshApplyList() {
        //获取已审核报名会员列表
        isLoadingAlso = false;
        auditParams.removeParameter("page");
        pageAlso = 1;
        auditParams.addBodyParameter("page", "" + pageAlso);
        httpUtilsAudit.downloadDataByNew(auditParams);
    }

    public void getAllMember() {
        // This restarts the reviewed list at page 1, and the next response replaces its rows.
        pageAlso = 1;
        isLoadingAlso = false;
        // Each call replaces httpUtilsAudit and auditParams, so later scroll paging and
        // refreshApplyList use the objects from the most recent call.
        httpUtilsAudit = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("applyClub", "result:" + result);
                // The rows are dropped only when the list restarts, as marked by isLoadingAlso.
                JSONObject object = JSON.parseObject(result);
                if (object != null) {
                    if (object.getInteger("code") == 0) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        if (!isLoadingAlso) {
                            isLoadingAlso = true;
                            applyAllList.clear();
                        }
                        applyALlClubData = new ApplyClubData();
                        applyALlClubData.setCount(jsonObject.getString("count"));
                        applyALlClubData.setPage(jsonObject.getInteger("page"));
                        if (applyALlClubData.getPage() <= pageAlso) {
                            isHaveAlso = false;
                        } else {
                            isHaveAlso = true;
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null) {
                            JSONObject object1;
                            ApplyPeopleInfo peopleInfo;
                            for (int i = 0; i < jsonArray.size(); i++) {
                                object1 = jsonArray.getJSONObject(i);
                                peopleInfo = new ApplyPeopleInfo();
                                peopleInfo.setId(object1.getString("id"));
                                peopleInfo.setCommunityId(object1.getString("communityId"));
                                peopleInfo.setUid(object1.getString("uid"));
                                peopleInfo.setMobile(object1.getString("mobile"));
                                peopleInfo.setInfo(object1.getString("info"));
                                peopleInfo.setStatus(object1.getString("status"));
                                peopleInfo.setName(object1.getString("name"));
                                peopleInfo.setEnglish_name(object1.getString("english_name"));
                                peopleInfo.setFace(object1.getString("face"));
                                if (object1.get("company") != null) {
                                    JSONObject jsonCompanyObject = object1.getJSONObject("company");
                                    UserInfoCompany company = new UserInfoCompany();
                                    company.setIndustry(jsonCompanyObject.getString("industry"));
                                    company.setJobName(jsonCompanyObject.getString("jobName"));
                                    company.setIndustryName(jsonCompanyObject.getString("industryName"));
                                    company.setName(jsonCompanyObject.getString("name"));
                                    peopleInfo.setCompany(company);
                                }
                                applyAllList.add(peopleInfo);
                            }
                            applyALlClubData.setData(applyAllList);
                            // The empty view is touched only while the reviewed tab is showing, so
                            // it keeps matching the visible list.
                            if (isAlso){
                                if (applyAllList.size() > 0) {
                                    noData.setVisibility(View.GONE);
                                } else {
                                    noData.setVisibility(View.VISIBLE);
                                }
                            }
                            applyAllAdapter.notifyDataSetChanged();
                        }
                    }
                }
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
        //获取已审核报名会员列表
        auditParams = UrlPathUtils.backUrlWithApi("/audit");
        auditParams.addBodyParameter("communityId", communityId);
        auditParams.addBodyParameter("page", "" + pageAlso);
        httpUtilsAudit.downloadDataByNew(auditParams);
    }

    /**
     * The first four characters are the label; the rest is drawn in the accent color.
     */
    public void setupTextColor(String content) {
        // Colors from index 4 to the end, which skips the four-character label prefix. For
        // example, in "未审核：12人" (length 7) characters 4 to 7, "12人", are colored.
        Context context = getContext();
        if (context == null) {
            return;
        }
        audited.setText(TextColorSizeUtils.setTextPartColorByNeed(content, 4, content.length(), ContextCompat.getColor(context, R.color.colorCyanBtnText)));
    }

    /**
     * The argument carries the tab index, not a page number.
     */
    public void onButtonPressed(int page) {
        if (mListener != null) {
            mListener.onFragmentInteraction(page);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The host activity must implement OnFragmentInteractionListener, or attaching fails
            // with this exception.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onButtonPressed does nothing until the fragment is attached again.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int page);
    }
}
