/*
 * Loads and shows a party branch screen: branch info, leaders and memorabilia in one RecyclerView,
 * or a no-data view when the community has no branch. onViewCreated shows a loading dialog, sets
 * up the list, sends the branch-info request and builds the leader and memorabilia request
 * helpers. When branch info arrives its id is saved and both list requests are fired with it. A
 * Handler builds the adapter on message 0, and on message 1 it closes the dialog and refreshes the
 * adapter. Memorabilia are paged by scrolling to the bottom, and after the adapter reports an
 * edit, onResume reloads both lists from page one.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.PartyMagRecyclerAdapter;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.ClubPartyInfo;
import com.dalvivex.www.friendly.bean.ClubPartyInfoData;
import com.dalvivex.www.friendly.bean.MemorabiliaInfo;
import com.dalvivex.www.friendly.bean.MemorabiliaInfoData;
import com.dalvivex.www.friendly.bean.PartyLeaderInfo;
import com.dalvivex.www.friendly.bean.PartyLeaderInfoData;
import com.dalvivex.www.friendly.customView.DividerItemDecoration;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PartyManagerFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PartyManagerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PartyManagerFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    @ViewInject(R.id.listV_partyMagFrag)
    private RecyclerView listV;//显示列表
    @ViewInject(R.id.noData_partyManager)
    private LinearLayout noData;
    @ViewInject(R.id.noData_msgAddFrag)
    private TextView noPartyData;
    /**
     * Branch id from the partyInfo response, sent as "id" in every leader and memorabilia request.
     */
    private String partyId;
    /**
     * Created in the setup methods and handed to the adapter on message 0; the callbacks clear and
     * refill these same objects before the adapter is refreshed.
     */
    private List<PartyLeaderInfoData> listLeader;
    private List<MemorabiliaInfoData> listMemorabilia;
    private ProgressDialog progressDialog;//加载提示对话框
    /**
     * Each of the three requests has its own helper and callback.
     */
    private HttpUtilsDownload httpUtilsDownload;//获取支部信息
    private HttpUtilsDownload httpUtilsLeader;
    private HttpUtilsDownload httpUtilsMemorabilia;
    /**
     * Kept as fields so later loads can replace the page and id values.
     */
    private RequestParams leaderParams;
    private RequestParams requestParamsM;
    private PartyMagRecyclerAdapter recyclerAdapter;
    /**
     * Set by the adapter's edit callback; onResume reloads once and clears it.
     */
    private boolean isRefresh = false;
    /**
     * Branch record parsed from partyInfo and passed to the adapter.
     */
    private ClubPartyInfoData data;

    /**
     * Created with no Looper argument, so it handles messages on the looper of the thread that
     * built the fragment; the download callbacks post to it instead of touching the adapter
     * themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Built as soon as branch info is parsed; the lists may still be empty and are
                    // filled in later.
                    recyclerAdapter = new PartyMagRecyclerAdapter(listLeader, listMemorabilia, data, getContext());
                    listV.setAdapter(recyclerAdapter);
                    recyclerAdapter.setmListener(new EditFinishListener() {
                        @Override
                        public void editFinish(int position) {
                            isRefresh = true;
                        }
                    });
                    break;
                case 1:
                    // Message 1 is also sent after every partyInfo response, so the dialog closes
                    // even when there is no branch.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * False means the next memorabilia response replaces the list, true means it appends.
     */
    private boolean isLoading = false;
    /**
     * Current memorabilia page, starting at 1.
     */
    private int page = 1;
    /**
     * True while more pages remain and no next-page request is in progress.
     */
    private boolean isHave = false;
    /**
     * Set after the first successful response of each list; message 1 from a list callback waits
     * until both are set.
     */
    private boolean isMFinish = false;
    private boolean isLFinish = false;
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PartyManagerFragment.
     */
    public static PartyManagerFragment newInstance(String param1, String param2) {
        PartyManagerFragment fragment = new PartyManagerFragment();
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
        // Built here so onViewCreated can show it right away.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_party_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        if (progressDialog != null) {
            progressDialog.show();
        }
        noPartyData.setText(getString(R.string.no_data_party));
        setupListView();
    }

    public void setupListView() {
        // Order matters: getPartyInfo sends its request at once, and its callback uses
        // requestParamsM, leaderParams and both helpers, which the two following calls create, so
        // those calls must finish before a response is handled.
        initListHeader();
        getPartyInfo();
        setupListViewLeader();
        setupMemorabiliaRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.i("memorabilia", "isRefresh:" + isRefresh);
        // After an edit, reload once: page goes back to 1 and isLoading to false, so the first
        // page replaces the list instead of appending.
        if (isRefresh) {
            isLoading = false;
            if (httpUtilsMemorabilia != null) {
                page = 1;
                // Each key is removed before being re-added so only the new value remains.
                requestParamsM.removeParameter("page");
                requestParamsM.addBodyParameter("page", "" + page);
                requestParamsM.removeParameter("id");
                requestParamsM.addBodyParameter("id", partyId);
                httpUtilsMemorabilia.downloadDataByNew(requestParamsM);
            }
            if (httpUtilsLeader != null) {
                leaderParams.removeParameter("id");
                leaderParams.addBodyParameter("id", partyId);
                httpUtilsLeader.downloadDataByNew(leaderParams);
            }
            isRefresh = false;
        }
    }


    /**
     * 初始化列表，滑到底部时加载下一页
     */
    public void initListHeader() {
        listV.setLayoutManager(new LinearLayoutManager(getContext()));
        listV.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        listV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page only when scrolling stops with the last item visible and
                // isHave set. Example: on page 1 of 3, reaching the bottom clears isHave and
                // requests page 2; that response sets isHave again since 2 is below 3, and after
                // page 3 it stays false.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItem = -1;
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1 && isHave) {
                        // Cleared before sending, so further scroll stops cannot request the same
                        // page again while the response is pending.
                        isHave = false;
                        requestParamsM.removeParameter("page");
                        requestParamsM.addBodyParameter("page", "" + ++page);
                        requestParamsM.removeParameter("id");
                        requestParamsM.addBodyParameter("id", partyId);
                        httpUtilsMemorabilia.downloadDataByNew(requestParamsM);
                    }
                }
            }
        });
    }

    /**
     * 获取党建初始化信息
     */
    public void getPartyInfo() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String string) {
                JSONObject object = JSON.parseObject(string);
                // For any other code only message 1 is sent.
                if (object.getInteger("code") == 0) {
                    // A JSON object under data means the community has a branch; null or an array
                    // means it has none.
                    if (object.get("data") != null && !object.get("data").getClass().equals(JSONArray.class)) {
                        // 已加入支部：显示支部信息
                        noData.setVisibility(View.GONE);
                        listV.setVisibility(View.VISIBLE);
                        ClubPartyInfo info = JSONObject.parseObject(string, ClubPartyInfo.class);
                        data = info.getData();
                        handler.sendEmptyMessage(0);

                        // Saved to shared preferences, where PartyLeaderAddFragment reads
                        // "partyId" in add mode.
                        partyId = data.getId();
                        ApplicationUtils.spEditor.putString("partyId", partyId).commit();
                        // The first time "id" is added; onResume and paging remove and re-add it.
                        requestParamsM.addBodyParameter("id", partyId);
                        httpUtilsMemorabilia.downloadDataByNew(requestParamsM);
                        leaderParams.addBodyParameter("id", partyId);
                        httpUtilsLeader.downloadDataByNew(leaderParams);
                    } else {
                        // 未加入支部：显示无数据界面
                        listV.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }
                handler.sendEmptyMessage(1);
            }
        });
        RequestParams requestParams = UrlPathUtils.backUrlWithApi("/partyInfo");
        // Falls back to an empty value when no community id is stored.
        requestParams.addBodyParameter("communityId", ApplicationUtils.sharedPreferences.getString("communityId", ""));
        setupHttpUrl(requestParams);
    }

    /**
     * 设置大事记列表
     */
    public void setupMemorabiliaRecyclerView() {
        listMemorabilia = new ArrayList<>();
        httpUtilsMemorabilia = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String string) {
                MemorabiliaInfo info = JSONObject.parseObject(string, MemorabiliaInfo.class);
                if (info.getCode() == 0) {
                    // After a reset (the first load or onResume) the first response clears old
                    // entries; later pages append.
                    if (!isLoading) {
                        listMemorabilia.clear();
                        isLoading = true;
                    }
                    // More pages remain while the current page is below the page value the server
                    // returns.
                    if (page < info.getData().getPage()) {
                        isHave = true;
                    } else {
                        isHave = false;
                    }
                    listMemorabilia.addAll(info.getData().getData());
                    isMFinish = true;
                }
                // Refreshes only once leaders have also arrived and the adapter exists; otherwise
                // the leader callback sends the message later.
                if (isLFinish && recyclerAdapter != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        });

        // Initial params hold community and page; "id" is added once the branch is known.
        requestParamsM = UrlPathUtils.backUrlWithApi("/partyMemorabiliaInfo");
        requestParamsM.addBodyParameter("communityId", ApplicationUtils.sharedPreferences.getString("communityId", ""));
        requestParamsM.addBodyParameter("page", "" + page);
    }

    public void setupListViewLeader() {
        listLeader = new ArrayList<>();
        httpUtilsLeader = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String string) {
                PartyLeaderInfo info = JSONObject.parseObject(string, PartyLeaderInfo.class);
                if (info.getCode() == 0) {
                    // Leaders are not paged: each successful response replaces the whole list.
                    listLeader.clear();
                    listLeader.addAll(info.getData());
                    isLFinish = true;
                }
                // Mirrors the memorabilia callback, so whichever list arrives second triggers the
                // refresh.
                if (isMFinish && recyclerAdapter != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        });

        leaderParams = UrlPathUtils.backUrlWithApi("/partyLeaderInfo");
        // "id" is added later, from the partyInfo callback.
        leaderParams.addBodyParameter("communityId", ApplicationUtils.sharedPreferences.getString("communityId", ""));
    }

    //发送请求
    private void setupHttpUrl(RequestParams requestParams) {
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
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
        // Dropping the host reference makes onButtonPressed do nothing after detach.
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
