/*
 * Shows an auto-scrolling ad carousel above a row of entry buttons, with pull-to-refresh.
 * onViewCreated injects the views, builds three reusable intents and wires the refresh listener.
 * It then creates the carousel over an empty list and requests the "find_home" ads, first from
 * cache. The response callback refills that same list and rebuilds the carousel pages, and every
 * response ends the refresh spinner. onPause stops the auto-scroll and records it in is_Stop so
 * onResume can restart it, and button clicks open screens only when the stored login flag is true.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.MainActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.LoginActivity;
import com.dalvivex.www.friendly.bean.AdsFriendInfo;
import com.dalvivex.www.friendly.bean.AdsFriendInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CircleViewPagerUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MainFinderFragment.OnFragmentFinderMainListener} interface
 * to handle interaction events.
 * Use the {@link MainFinderFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainFinderFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; they stay null when no arguments bundle was set.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Filled by ViewUtils.inject in onViewCreated; null before that call.
     */
    @ViewInject(R.id.swipe_mainFindFrag)
    private VpSwipeRefreshLayout swipeLayout;

    @ViewInject(R.id.viewPager_mainFinderFrag)
    private ViewPager viewPager;
    @ViewInject(R.id.pointLinear_mainFinderFrag)
    private LinearLayout pointLay;
    @ViewInject(R.id.redPoint_dynamicFind)
    private ImageView redPoint;
    /**
     * One list object shared with the carousel helper: the ad callback clears and refills it in
     * place instead of replacing it.
     */
    private List<AdsFriendInfoData> adsData;
    /**
     * Each intent is built once and reused across clicks, so an extra put on a later click
     * overwrites the earlier value under the same key.
     */
    private Intent intentMainFind;
    private Intent intentSec;
    private Intent intentRec;
    /**
     * Both this helper and requestParams are created only in getAdsByUrl; the refresh listener
     * re-sends that same request.
     */
    private HttpUtilsDownload httpUtilsDownload;
    private CircleViewPagerUtils circleVPUtils;
    private RequestParams requestParams;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    /**
     * Message codes derived by adding one: refresh 0, stop 1, start 2.
     */
    private final int MSG_REFRESH_HANDLER=0X000;
    private final int MSG_STOP_CIRCLE_HANDLER=MSG_REFRESH_HANDLER+0X001;
    private final int MSG_START_CIRCLE_HANDLER=MSG_STOP_CIRCLE_HANDLER+0X001;

    private OnFragmentFinderMainListener mListener;

    public MainFinderFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainFinderFragment.
     */
    public static MainFinderFragment newInstance(String param1, String param2) {
        MainFinderFragment fragment = new MainFinderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_finder, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any injected field is touched below.
        ViewUtils.inject(MainFinderFragment.this, view);
        // Implicit intents that resolve by action string, not by class.
        intentMainFind = new Intent(".friendly.activity.FinderActivity");
        intentSec = new Intent(".friendly.activity.FinderSecActivity");
        intentRec = new Intent(".friendly.activity.AccMainActivity");

        // A pull hides the warning through MainActivity's static instance and re-sends the stored
        // ad request without the cache path. Until getAdsByUrl has run, the pull does nothing.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MainActivity.instance.hideWaring();
                if (httpUtilsDownload != null) {
                    httpUtilsDownload.downloadDataByNew(requestParams);
                }
            }
        };
        CommonUseUtils.setupSwipeRefreshLayout(swipeLayout, onRefreshListener);
        // The carousel must exist before getAdsByUrl, because the response callback calls
        // circleVPUtils.setupViewPager.
        adsData = new ArrayList<>();
        setupViewPager(adsData);
        getAdsByUrl();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts auto-scroll only when onPause stopped it earlier, so the first resume after
        // creation skips this.
        if (circleVPUtils!=null&&is_Stop){
            startMsgHandlerCircle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears a spinner left running by a refresh that had not answered before the pause.
        swipeLayout.setRefreshing(false);
        if (circleVPUtils!=null){
            circleVPUtils.stopCircleHandlerViewPager();
            is_Stop=true;
        }
    }

    /**
     * True after onPause stops the carousel; cleared again in startMsgHandlerCircle.
     */
    private boolean is_Stop=false;

    /**
     * The flag is cleared only when ads are loaded; the start call itself is made either way.
     */
    public void startMsgHandlerCircle(){
        if (circleVPUtils!=null&&adsData.size()>0){
            is_Stop=false;
        }
        circleVPUtils.startCircleHandlerViewPager();
    }

    /**
     * Ends the refresh spinner; it has no effect before the views are injected.
     */
    public void cancelSwipeRefreshing() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick({R.id.recommend_finderFrag,R.id.change_finderFrag,R.id.get_friend_finderFrag,R.id.
            post_finderFrag,R.id.participate_finderFrag,R.id.expert_finderFrag,
            R.id.postAds_finderFrag})
    public void setupOnClick(View view) {
        // 此处做限制，当没有获得user权限的时候不能进行这些操作
        if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
            // 两个界面的field不一样，因此需要putExtra用来区别哪个fragment触发了该操作
            switch (view.getId()) {
                // Recommend opens its own screen with the clicked id as "currentFrag", and the
                // return skips the shared FinderActivity launch below.
                case R.id.recommend_finderFrag:
                    intentRec.putExtra("currentFrag",R.id.recommend_finderFrag);
                    startActivity(intentRec);
                    return;
                // Change hides the red dot, then breaks to the shared launch, so it still opens
                // FinderActivity.
                case R.id.change_finderFrag:
                    redPoint.setVisibility(View.GONE);
                    break;
                // Post-ad opens the secondary finder screen with placement value 3 and returns
                // early.
                case R.id.postAds_finderFrag:
                    intentSec.putExtra("currentFrag",R.id.postAds_finderFrag);
                    intentSec.putExtra("postAdsPlace",3);
                    startActivity(intentSec);
                    return;
            }
            // Get-friend, post, participate, expert and change all reach this point and pass their
            // clicked view id so FinderActivity can tell them apart.
            intentMainFind.putExtra("finderFragment", view.getId());
            startActivity(intentMainFind);
        } else {
            // 点击之后跳转登录界面
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * 1.创建请求，得到广告数据
     */
    public void getAdsByUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    AdsFriendInfo adsFriendInfo = JSONObject.parseObject(result, AdsFriendInfo.class);
                    // Only a code of 0 replaces the ads. Any other code, or a parse exception,
                    // keeps the current pages.
                    if (adsFriendInfo.getCode() == 0) {
                        // Clear then addAll keeps the list object the carousel was built with.
                        adsData.clear();
                        adsData.addAll(adsFriendInfo.getData());
                        circleVPUtils.setupViewPager(adsFriendInfo.getData());
                        MyLog.i("adsPlaceData", "result:" + adsData.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both success and failure, so the spinner never stays on once a
                // response arrives.
                swipeLayout.setRefreshing(false);
            }
        });
        requestParams = UrlPathUtils.backUrlWithApi("/getAd");
        requestParams.addBodyParameter("ad_place", "find_home");
        // The first load uses the cached variant, while later pulls call downloadDataByNew with
        // these same params.
        httpUtilsDownload.downloadDataByNewWithCache(requestParams);
    }

    /**
     * 2.调用自定义工具类进行轮播图初始化
     *
     * @param adsData
     */
    public void setupViewPager(List<AdsFriendInfoData> adsData) {
        // Replaces any earlier helper; the helper is given the shared list, the pager and the host
        // activity.
        circleVPUtils = new CircleViewPagerUtils(adsData, viewPager, 2, getActivity());
        circleVPUtils.setupViewPager();
    }

    /**
     * Forwards the uri to the host, and does nothing while detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentFinderMain(uri);
        }
    }

    /**
     * Logs the current ads on MSG_REFRESH_HANDLER and ignores every other code.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_HANDLER:
                    MyLog.i("adsPlaceData", "result:" + adsData.toString());
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws.
        if (context instanceof OnFragmentFinderMainListener) {
            mListener = (OnFragmentFinderMainListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that onButtonPressed becomes a no-op afterwards.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentFinderMainListener {
        void onFragmentFinderMain(Uri uri);
    }
}
