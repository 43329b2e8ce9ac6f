/*
 * Searches for people or clubs by keyword and shows an ad carousel above the results.
 * onViewCreated starts the carousel and requests its ads, then builds both result lists with their
 * adapters and shows one adapter in the ListView. Switching the radio button swaps the adapter and
 * repeats the search. The search button calls searchByKeyword, which picks the endpoint from the
 * checked button. Each reply clears its own list, refills it, and writes its own message into the
 * shared no-data view. The post-ad button opens a separate screen through an intent action.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.MsgSearchClubAdapter;
import com.dalvivex.www.friendly.adapter.RecFriendAdapter;
import com.dalvivex.www.friendly.bean.AdsFriendInfo;
import com.dalvivex.www.friendly.bean.AdsFriendInfoData;
import com.dalvivex.www.friendly.bean.ResultClubInfoData;
import com.dalvivex.www.friendly.bean.ResultFriendInfoData;
import com.dalvivex.www.friendly.bean.SearchClubResultInfo;
import com.dalvivex.www.friendly.utils.CircleViewPagerUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 添加：按关键字找人脉或社团，并显示本页的广告
 */
public class MsgAddFriendClubFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    @ViewInject(R.id.viewPager_msgAddFriendFrag)
    private ViewPager viewPager;
    @ViewInject(R.id.radioG_msgAddFriendFrag)
    private RadioGroup radioGroup;
    @ViewInject(R.id.search_msgAddFriendFrag)
    private EditText search;
    @ViewInject(R.id.listV_msgAddFriendFrag)
    private ListView listV;
    @ViewInject(R.id.noData_msgAddFriendFrag)
    private LinearLayout noData;
    @ViewInject(R.id.noData_msgAddFrag)
    private TextView noDataText;
    /**
     * Shared with CircleViewPagerUtils, which pages over these entries.
     */
    private List<AdsFriendInfoData> adsList;
    private CircleViewPagerUtils vPUtils;
    /**
     * Each result list is bound to its own adapter. Only one adapter is on listV at a time.
     */
    private List<ResultFriendInfoData> friendList;
    private List<ResultClubInfoData> clubList;
    private RecFriendAdapter friendAdapter;
    private MsgSearchClubAdapter clubAdapter;
    /**
     * Built once and reused for every search and for the single ad request.
     */
    private HttpUtilsDownload adsHttpUtils, friendHttpUtils, clubHttpUtils;
    /**
     * Built once from an action string. The extras are written before each start, so repeated
     * presses overwrite the same keys.
     */
    private Intent intentFindSec;

    public MsgAddFriendClubFragment() {
        // Required empty public constructor
    }

    public static MsgAddFriendClubFragment newInstance(String param1, String param2) {
        MsgAddFriendClubFragment fragment = new MsgAddFriendClubFragment();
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
        return inflater.inflate(R.layout.fragment_msg_add_friend_club, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        intentFindSec = new Intent(".friendly.activity.FinderSecActivity");
        adsList = new ArrayList<AdsFriendInfoData>();
        vPUtils = new CircleViewPagerUtils(adsList, viewPager, 2, getActivity());
        // Sets up the pager before any ads arrive. The ad callback calls setupViewPager again with
        // the downloaded entries.
        vPUtils.setupViewPager();
        getAdsByUrl();

        friendList = new ArrayList<ResultFriendInfoData>();
        friendAdapter = new RecFriendAdapter(friendList, getContext());
        clubList = new ArrayList<ResultClubInfoData>();
        clubAdapter = new MsgSearchClubAdapter(clubList, getActivity());
        // The list starts with the people adapter. searchByKeyword chooses the endpoint from the
        // checked button, not from whichever adapter is shown.
        listV.setAdapter(friendAdapter);
        setupSearch();
        // Switching between people and clubs shows that list and searches it again.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both adapters keep their own results, so switching back shows the earlier list
                // until a new reply replaces it.
                listV.setAdapter(checkedId == R.id.club_msgAddFriendFrag ? clubAdapter : friendAdapter);
                // Hides the no-data message left by the other list. With an empty keyword no
                // search runs, so it stays hidden.
                noData.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(search.getText().toString().trim())) {
                    searchByKeyword();
                }
            }
        });
    }

    @OnClick({R.id.searchText_msgAddFriendFrag, R.id.postAds_msgAddFriendFrag})
    public void setUpOnClick(View v) {
        switch (v.getId()) {
            case R.id.searchText_msgAddFriendFrag:
                // A keyword of spaces only counts as empty: no request is sent and focus moves to
                // the search box.
                if (TextUtils.isEmpty(search.getText().toString().trim())) {
                    UrlPathUtils.setupToast(getContext(), getString(R.string.keyword));
                    search.requestFocus();
                } else {
                    searchByKeyword();
                }
                break;
            case R.id.postAds_msgAddFriendFrag:
                // The finder screen receives the id of this button as currentFrag.
                intentFindSec.putExtra("currentFrag", R.id.postAds_msgAddFriendFrag);
                intentFindSec.putExtra("postAdsPlace", 1);//表示添加页（news_search）的广告位
                startActivity(intentFindSec);
                break;
            default:
                break;
        }
    }

    private void setupSearch() {
        friendHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("msgAddFriend", "friend result:" + result);
                // Cleared first, so a failed reply leaves an empty list and shows the no-data
                // message.
                friendList.clear();
                try {
                    JSONObject resultJSON = JSON.parseObject(result);
                    if (resultJSON.getInteger("code") == 0) {
                        // The result rows sit two levels deep, under data.data.
                        JSONArray arrayJSON = resultJSON.getJSONObject("data").getJSONArray("data");
                        for (int i = 0; i < arrayJSON.size(); i++) {
                            JSONObject theFriendJSON = arrayJSON.getJSONObject(i);
                            // company is an object, or an empty array / string when there is none.
                            if (!(theFriendJSON.get("company") instanceof JSONObject)) {
                                // Removing the key means the conversion below only ever fills
                                // company from an object, and leaves the field at its default
                                // otherwise.
                                theFriendJSON.remove("company");
                            }
                            friendList.add(theFriendJSON.toJavaObject(ResultFriendInfoData.class));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                friendAdapter.notifyDataSetChanged();
                // Writes this list's message, so the shared no-data view names the kind of search
                // that came back empty.
                showNoData(friendList.size(), "没有找到相关的人脉");
            }
        });
        clubHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("msgAddFriend", "club result:" + result);
                clubList.clear();
                try {
                    SearchClubResultInfo resultInfo = JSON.parseObject(result, SearchClubResultInfo.class);
                    if (resultInfo.getCode() == 0) {
                        // Also nested under data.data. If data is missing, the call throws, the
                        // catch absorbs it, and the list stays empty from the clear above.
                        clubList.addAll(resultInfo.getData().getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clubAdapter.notifyDataSetChanged();
                showNoData(clubList.size(), "没有找到相关的社团");
            }
        });
    }

    //按关键字搜索当前选中的人脉或社团
    private void searchByKeyword() {
        // Trimmed the same way as in the empty-keyword check, so the server never gets leading or
        // trailing spaces.
        String keyword = search.getText().toString().trim();
        RequestParams params;
        if (radioGroup.getCheckedRadioButtonId() == R.id.club_msgAddFriendFrag) {
            params = UrlPathUtils.backUrlWithApi("/forwardCommunity");
            params.addBodyParameter("keyword", keyword);
            // Only the first page of results is requested, for both people and clubs.
            params.addBodyParameter("page", "1");
            clubHttpUtils.downloadDataByNew(params);
        } else {
            params = UrlPathUtils.backUrlWithApi("/user_search");
            params.addBodyParameter("keyword", keyword);
            params.addBodyParameter("page", "1");
            friendHttpUtils.downloadDataByNew(params);
        }
    }

    /**
     * Takes a count and a message. A count of 0 shows the view with that text, and anything above
     * 0 hides it.
     */
    private void showNoData(int size, String text) {
        noDataText.setText(text);
        noData.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
    }

    //本页的广告
    private void getAdsByUrl() {
        adsHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String json) {
                try {
                    AdsFriendInfo adsFriendInfo = JSONObject.parseObject(json, AdsFriendInfo.class);
                    // The carousel is refilled only on code 0. Otherwise it keeps the state set up
                    // in onViewCreated.
                    if (adsFriendInfo.getCode() == 0) {
                        vPUtils.setupViewPager(adsFriendInfo.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams adsParams = UrlPathUtils.backUrlWithApi("/getAd");
        // Selects this page's ad slot, the same one described as 1 in the post-ad extra.
        adsParams.addBodyParameter("ad_place", UrlPathUtils.ADS_PLACE_NEWS_SEARCH);
        // Ads use the cached download call, while the searches always use downloadDataByNew.
        adsHttpUtils.downloadDataByNewWithCache(adsParams);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws.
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
        // Cleared so onButtonPressed does nothing after detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
