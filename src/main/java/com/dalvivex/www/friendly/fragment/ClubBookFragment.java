/*
 * Shows a community's contact book, with a friend list and a paged, searchable member list, in a
 * RecyclerView with pull-to-refresh. onViewCreated builds three HTTP downloaders and their
 * parameters, then fires the community-info request. Its callback builds the adapter and then
 * requests members and friends. Each list callback sets its own flag, and whichever of the two
 * arrives second calls notifyDataSetChanged and stops the refresh spinner. Scrolling to the bottom
 * loads the next member page, and a keyword search from the adapter restarts paging at page 1.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.ClubBookFriendAdapter;
import com.dalvivex.www.friendly.api.MyItemClickForwardListener;
import com.dalvivex.www.friendly.bean.ClubFriendInfoData;
import com.dalvivex.www.friendly.bean.ClubMemberData;
import com.dalvivex.www.friendly.bean.ClubMemberInfo;
import com.dalvivex.www.friendly.bean.ClubMemberInfoData;
import com.dalvivex.www.friendly.bean.CommunityInfo;
import com.dalvivex.www.friendly.bean.CommunityInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * The host Activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class ClubBookFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Sent to the server as both communityId and id, so it selects the community for all three
     * requests.
     */
    private String mParam1;
    /**
     * Only the exact value "1" sets isManager.
     */
    private String mParam2;

    @ViewInject(R.id.swipe_clubBookFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.recycler_clubBookFrag)
    private RecyclerView recyclerView;
    private ClubBookFriendAdapter bookFriendAdapter;

    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    private HttpUtilsDownload getFriendData;
    private RequestParams friendParams;
    /**
     * Created in setupRecyclerView and passed to the adapter constructor; callbacks only clear and
     * refill these objects and never reassign them.
     */
    private List<ClubMemberData> friendList;

    private HttpUtilsDownload getMemberData;
    private RequestParams memberParams;
    private List<ClubMemberData> memberList;

    private CommunityInfoData data;
    private HttpUtilsDownload clubHttpUtils;
    private RequestParams clubParams;

    /**
     * Join flags for the two list requests; each callback notifies the adapter only when the other
     * flag is already true.
     */
    private boolean isFriend = false;
    private boolean isMember = false;
    private boolean isManager = false;
    /**
     * True when the last member response reported more pages; consumed by the scroll listener so
     * one bottom-reach sends one request.
     */
    private boolean isHave = false;
    /**
     * False means the next bottom-reach shows the "no more members" toast once; true suppresses
     * it.
     */
    private boolean isShowEnd = true;
    private int page = 1;
    /**
     * False marks the next member response as the first page of a fresh load, so the list is
     * cleared and the total count is reset.
     */
    private boolean isLoading = false;

    private OnFragmentInteractionListener mListener;
    private ProgressDialog progressDialog;
    public ClubBookFragment() {
        // Required empty public constructor
    }

    public static ClubBookFragment newInstance(String param1, String param2) {
        ClubBookFragment fragment = new ClubBookFragment();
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
        // Built here but shown in onViewCreated; it is dismissed by the first member response of a
        // load or in onDestroyView.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在加载……");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_club_book, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        if (progressDialog != null) {
            progressDialog.show();
        }
        // Passed to the adapter, so it takes effect when the adapter is built in the
        // community-info callback.
        isManager = mParam2 != null && mParam2.equals("1");
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing both join flags means the adapter is notified only after both lists
                // have come back again.
                isMember = false;
                isFriend = false;
                isLoading = false;
                isShowEnd = false;
                page = 1;
                // 删除参数
                memberParams.removeParameter("page");
                memberParams.addBodyParameter("page", "" + page);
                memberParams.removeParameter("keyword");
                memberParams.addBodyParameter("keyword", "");
                // Only community info is re-requested here; its callback rebuilds the adapter and
                // then re-requests members and friends.
                clubHttpUtils.downloadDataByNew(clubParams);
            }
        };
        // The onRefresh listener uses memberParams and clubParams, which are assigned in the calls
        // below; this is fine because a refresh can only start after onViewCreated returns.
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout, onRefreshListener);
        setupRecyclerView();
        // get clubFriendData
        getClubFriend();
        // Both list downloaders and their params must exist before setupHttpUrl, because that
        // method sends its request at once and its callback uses them.
        getFriendClub();
        // get Url
        setupHttpUrl();
    }

    public void setupRecyclerView() {
        // 创建线性布局管理器
        linearLayoutManager = new LinearLayoutManager(getContext());
        // 设置listView布局方式
        recyclerView.setLayoutManager(linearLayoutManager);
        memberList = new ArrayList<>();
        friendList = new ArrayList<>();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 获取最后一个可见的ItemPosition
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                MyLog.i("clubMember", "state:" + recyclerView.getScrollState() + " isHave:" + isHave);
                // 判断是否滑动到底
                if (visibleItemCount > 0 && lastVisibleItem == totalItemCount - 1) {
                    if (isHave) {
                        // Cleared before the request so further scroll events do nothing until the
                        // response decides whether more pages exist.
                        isHave = false;
                        memberParams.removeParameter("page");
                        memberParams.addBodyParameter("page", "" + ++page);
                        getMemberData.downloadDataByNew(memberParams);
                    } else if (!isShowEnd){
                        UrlPathUtils.setupToast(getContext(), "没有更多成员啦");
                        isShowEnd = true;
                    }
                }
            }
        });
    }

    public void getClubFriend() {
        getMemberData = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String clubInfo) {
                try {
                    ClubMemberInfo data = JSONObject.parseObject(clubInfo, ClubMemberInfo.class);
                    if (data.getCode() == 0) {
                        // Runs only on the first response after a reset; later pages skip it and
                        // are appended to the list.
                        if (!isLoading) {
                            progressDialog.dismiss();
                            memberList.clear();
                            isLoading = true;
                            // The count arrives as a string; a parse failure throws and is caught
                            // below, leaving the lists unchanged.
                            bookFriendAdapter.setTotalPeople(Integer.parseInt(data.getData().getCount()));
                        }
                        memberList.addAll(data.getData().getData());
                        MyLog.i("clubMember", "page:" + data.getData().getPage() + " " + data.getData().getData());
                        // For example, if the server reports 3 pages: pages 1 and 2 set isHave,
                        // and at page 3 the check 3 < 3 fails, so isHave becomes false and
                        // isShowEnd false, which arms the end toast.
                        if (page < data.getData().getPage()) {
                            isHave = true;
                            isShowEnd = true;
                        } else{
                            isHave = false;
                            isShowEnd = false;
                        }
                        isMember = true;
                        // If the friend response has not arrived yet, the refresh is left to the
                        // friend callback.
                        if (isFriend) {
                            bookFriendAdapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Only prepared here, with page 1 and an empty keyword; the first send happens in the
        // community-info callback.
        memberParams = UrlPathUtils.backUrlWithApi("/communityMemberInfo");
        memberParams.addBodyParameter("communityId", mParam1);
        memberParams.addBodyParameter("keyword", "");
        memberParams.addBodyParameter("page", "" + page);
    }

    private void getFriendClub() {
        getFriendData = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String friendInfo) {
                try {
                    MyLog.i("clubFriend", "result:" + friendInfo);
                    ClubFriendInfoData data = JSONObject.parseObject(friendInfo, ClubFriendInfoData.class);
                    if (data.getCode() == 0) {
                        // Friends are not paged; each response replaces the whole list.
                        friendList.clear();
                        friendList.addAll(data.getData());
                        isFriend = true;
                        if (isMember) {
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
        friendParams.addBodyParameter("id", mParam1);
    }

    public void setupHttpUrl() {
        clubHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String clubInfo) {
                try {
                    MyLog.i("communityInfo", "result:" + clubInfo);
                    JSONObject jsonObject = JSON.parseObject(clubInfo);
                    // A non-zero code, or an exception from parsing, leaves the adapter and the
                    // spinner as they are.
                    if (jsonObject.getInteger("code") == 0) {
                        // The adapter is built only when data is a JSON object; an array-valued
                        // data field skips the whole block.
                        if (!jsonObject.get("data").getClass().equals(JSONArray.class)) {
                            CommunityInfo communityInfo = JSONObject.parseObject(clubInfo, CommunityInfo.class);
                            data = communityInfo.getData();
                            MyLog.i("clubLogoImage", "logo_onResume Frag:" + data.getLogo().toString());
                            // A new adapter is created on every community-info response, including
                            // each pull-to-refresh, and it shares the same two list objects.
                            bookFriendAdapter = new ClubBookFriendAdapter(mParam1, data, friendList, memberList, isManager, new MyItemClickForwardListener() {
                                @Override
                                public void myItemClick(boolean isClick, String str) {
                                    // A search resets paging to page 1 and sets isLoading false,
                                    // so the reply clears the member list; isFriend stays true, so
                                    // the member reply alone refreshes the view.
                                    isLoading = false;
                                    isShowEnd = false;
                                    page = 1;
                                    // 删除参数
                                    memberParams.removeParameter("page");
                                    memberParams.addBodyParameter("page", "" + page);
                                    memberParams.removeParameter("keyword");
                                    memberParams.addBodyParameter("keyword", str);
                                    getMemberData.downloadDataByNew(memberParams);
                                }
                            }, getContext());
                            recyclerView.setAdapter(bookFriendAdapter);
                            // Both list requests start only after the adapter is attached, so
                            // their callbacks always find a non-null bookFriendAdapter.
                            getMemberData.downloadDataByNew(memberParams);
                            getFriendData.downloadDataByNew(friendParams);
                            bookFriendAdapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        clubParams = UrlPathUtils.backUrlWithApi("/communityInfo");
        clubParams.addBodyParameter("communityId", mParam1);
        clubHttpUtils.downloadDataByNew(clubParams);
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to this view's lifetime, so it is dismissed here if a load has not
        // finished.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A Context that does not implement the interface fails fast with a RuntimeException
        // naming that context.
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
        // Cleared on detach so onButtonPressed does nothing while the fragment is not attached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
