/*
 * Shows one of several account lists in a ListView, chosen by the category argument: posted
 * activities (1), joined activities (2), recommended ads (3) or posted ads (5). onViewCreated
 * injects the views and calls setupListView, which runs the matching setup method. Each setup
 * method builds a list, an adapter, a refresh listener and an HttpUtilsDownload whose callback
 * parses the JSON reply, clears the list on a reset or appends otherwise, and sets isHave when
 * more pages remain. The page counter, isLoading and isHave are shared by every category, and a
 * single scroll listener asks for the next page once the last row is visible. Pull-to-refresh and
 * onResume reload page 1, and the posted-ads list also waits for a separate ad place request
 * before it redraws.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.AccMainActivity;
import com.dalvivex.www.friendly.activity.basic.AdsDesActivity;
import com.dalvivex.www.friendly.adapter.AccPostActAdapter;
import com.dalvivex.www.friendly.adapter.AccTakeInActAdapter;
import com.dalvivex.www.friendly.adapter.PostAdsAdapter;
import com.dalvivex.www.friendly.adapter.RecommendAdapter;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.api.MyDialogSelectListener;
import com.dalvivex.www.friendly.bean.AdsData;
import com.dalvivex.www.friendly.bean.AdsFindMoreInfo;
import com.dalvivex.www.friendly.bean.AdsFriendInfoData;
import com.dalvivex.www.friendly.bean.AdsPostPlaceInfo;
import com.dalvivex.www.friendly.bean.AdsPostPlaceInfoData;
import com.dalvivex.www.friendly.bean.MineAdsInfo;
import com.dalvivex.www.friendly.bean.MyPostActInfo;
import com.dalvivex.www.friendly.bean.MyPostActInfoData;
import com.dalvivex.www.friendly.bean.MyPostActInfoDataInfo;
import com.dalvivex.www.friendly.bean.MyTakeInActData;
import com.dalvivex.www.friendly.bean.MyTakeInActInfo;
import com.dalvivex.www.friendly.bean.MyTakeInActInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.DeleteItemUtils;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AccListFragment.OnFragmentAccListListener} interface
 * to handle interaction events.
 * Use the {@link AccListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class AccListFragment extends Fragment {

    /**
     * Argument key for the list kind; the int stored under it is read in onCreate into category.
     */
    private static final String ARG_PARAM1 = "category";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Selects the list shown: 1 posted activities, 2 joined activities, 3 recommended ads, 5
     * posted ads. Any other value leaves the list without an adapter or a data request.
     */
    private int category;
    private String mParam2;
    /**
     * Row index captured by a long click in the joined list; the delete callback removes the row
     * at this index.
     */
    private int delPosition;

    /**
     * Marker stored in adsId for rows that may not be deleted; the dialog callback compares
     * against it before deleting.
     */
    private final String NO_DEL = "noDel";
    /**
     * One-based page number sent as the page body parameter. Refreshes reset it to 1, and each
     * next-page request pre-increments it.
     */
    private int page = 1;
    /**
     * isHave is true only while the server reports more pages (for ads, while a page comes back
     * full), and it is cleared before each next-page request so further scroll events don't fire
     * duplicates. isLoading false means the next successful response replaces the list instead of
     * appending to it.
     */
    private boolean isHave = false, isLoading = false,  isHaveHttpUtils = false, isRefresh = false,
            isPlace = false, isAdsInfo = false;

    /**
     * adsList holds the ads from /adList. adsOverList is also handed to the ad adapter, and
     * long-click deletions look up ids in it and remove rows from it.
     */
    private List<AdsData> adsList, adsOverList;
    private List<AdsFriendInfoData> listRec;
    /**
     * Implicit intents addressed by action string. Each is reused for every launch, so extras put
     * on an earlier click stay on the object.
     */
    private Intent intentAllSec, intentPBClubSec;
    private ProgressDialog progressDialog;
    private DialogUtils dialogUtils;
    private Dialog dialog;
    private DeleteItemUtils deleteItemUtils;

    /**
     * Ids of the row picked by the latest long click, read when a dialog option is chosen.
     */
    private String mTakeInId, adsId;
    /**
     * Ad place data from /ad_place. getAdsPlacePrice creates this list before the ad adapter is
     * built, so the adapter holds the same list that the place callback fills later.
     */
    private List<AdsPostPlaceInfoData> adsPlace;
    private int adsPosition;

    @ViewInject(R.id.listV_accCollActFrag)
    private ListView listV;
    @ViewInject(R.id.swipe_collectFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.noData_listVFrag)
    private LinearLayout noData;

    //接口回调交互 -----------------------------------------------
    private OnFragmentAccListListener mListener;


    //参与的活动-------------
    private AccTakeInActAdapter adapterTakeIn;
    private HttpUtilsDownload takeInAct;
    private RequestParams takeInParams;
    private List<MyTakeInActData> takeInList;

    //发布的活动-------------------------
    private List<MyPostActInfoDataInfo> postList;
    private AccPostActAdapter postAdapter;
    private HttpUtilsDownload minePostAct;
    private RequestParams minePostParams;

    //发布的广告-------------------------
    private PostAdsAdapter adsAdapter;
    private HttpUtilsDownload mineAdsHttpUtils;
    private RequestParams mineAdsParams;

    //推荐好友
    protected RequestParams recAdsParams;
    private RecommendAdapter recAdapter;
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * Assigned by whichever setup method runs. setupListView must finish before onViewCreated
     * hands this to the swipe layout, or the layout receives null.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    public AccListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param category Parameter 1.
     * @param param2   Parameter 2.
     * @return A new instance of fragment AccListFragment.
     */
    public static AccListFragment newInstance(int category, String param2) {
        // Arguments go in a Bundle rather than in constructor fields so the framework can rebuild
        // the fragment with the same category.
        AccListFragment fragment = new AccListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, category);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, category stays 0 and no list setup runs.
        if (getArguments() != null) {
            category = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        // Shown in onViewCreated and dismissed by each list's response callback.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
        // Marks the first onResume. That resume follows the initial request sent from
        // onViewCreated, so it is skipped rather than loading page 1 twice.
        isHaveHttpUtils = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_acc_collect_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @ViewInject fields. Every later step uses listV, swipeRefreshLayout and
        // noData, so this must come first.
        ViewUtils.inject(this, view);

        intentPBClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
        if (progressDialog != null) {
            progressDialog.show();
        }
        // Runs before the swipe setup because the category setup method assigns onRefreshListener.
        setupListView();
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout,onRefreshListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHaveHttpUtils) {
            isHaveHttpUtils = false;
        } else {
            // After the first resume, posted activities reload page 1 when an edit set isRefresh
            // or another screen left the shared onRefresh flag true. The flag is then cleared so
            // the reload happens once, and isLoading false makes the reply replace the list.
            if (category == 1 && (isRefresh || ApplicationUtils.sharedPreferences.getBoolean("onRefresh", false))) {
                isLoading = false;
                isRefresh = false;
                page = 1;
                // The page parameter is reset here by hand and again inside refreshParams; both
                // leave a single page=1 entry.
                minePostParams.removeParameter("page");
                minePostParams.addBodyParameter("page", "" + page);
                minePostAct.downloadDataByNewWithCache(refreshParams(minePostParams,page));
                ApplicationUtils.spEditor.putBoolean("onRefresh", false).apply();
            } else if(category == 5 && (isRefresh || ApplicationUtils.sharedPreferences.getBoolean("onRefresh", false))){
                isLoading = false;
                isRefresh = false;
                page = 1;
                mineAdsHttpUtils.downloadDataByNew(refreshParams(mineAdsParams,page));
                ApplicationUtils.spEditor.putBoolean("onRefresh", false).apply();
            }
        }
    }

    public void setupListView() {
        if (category == 1) {
            setupMineActs();
        } else if (category == 2) {
            setupTakeInAct();
        } else if (category == 3) {
            setupRecommend();
        } else if(category == 5){
            setupMinePostAds();
        }
        // A single scroll listener serves every category.
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstView = view.getChildAt(firstVisibleItem);
                if (firstView != null) {
                    MyLog.i("firstView", "y:" + firstView.getTop());
                }
                // Pull-to-refresh is enabled only while the first row sits at the top, so a
                // downward swipe inside the list scrolls the list instead of refreshing it.
                if (firstVisibleItem == 0 &&
                        (firstView == null || firstView.getTop() == 0)) {
                    swipeRefreshLayout.setEnabled(true);
                } else
                    swipeRefreshLayout.setEnabled(false);

                // When the last row is visible and more pages remain, isHave is cleared at once so
                // that repeated scroll events send only one request; the matching callback sets it
                // again. Example: with page 1 of 3 loaded, page becomes 2 and page 2 is requested.
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && isHave) {
                    isHave = false;
                    if(category == 1){
                        minePostAct.downloadDataByNewWithCache(refreshParams(minePostParams, ++page));
                    } else if (category == 2) {
                        takeInAct.downloadDataByNew(refreshParams(takeInParams, ++page));
                    } else if (category == 3) {
                        httpUtilsDownload.downloadDataByNew(refreshParams(recAdsParams, ++page));
                    } else if (category == 5){
                        mineAdsHttpUtils.downloadDataByNew(refreshParams(mineAdsParams, ++page));
                    }
                }
            }
        });
    }

    public void setupMineActs() {
        // Registers with the host activity so that a finished edit marks the list for reload at
        // the next onResume.
        AccMainActivity.setupListener(new EditFinishListener() {
            @Override
            public void editFinish(int RequestCode) {
                isRefresh = true;
            }
        });
        postList = new ArrayList<>();
        minePostParams = UrlPathUtils.backUrlWithApi("/myActivity");
        // Pull-to-refresh clears isLoading so that the page 1 reply replaces the list rather than
        // appending to it.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoading = false;
                page = 1;
                minePostParams.removeParameter("page");
                minePostParams.addBodyParameter("page", "" + page);
                minePostAct.downloadDataByNewWithCache(refreshParams(minePostParams,page));
            }
        };


        postAdapter = new AccPostActAdapter(postList, getActivity());
        // Adapter events: a refresh request sets isRefresh for onResume, LISTENER_FLAG_ACC is
        // passed on to the host activity, and LISTENER_FLAG_ACC_NO shows the empty view.
        postAdapter.setMListener(new EditFinishListener() {
            @Override
            public void editFinish(int RequestCode) {
                switch (RequestCode) {
                    case AccPostActAdapter.LISTENER_FLAG_REFRESH:
                        isRefresh = true;
                        break;
                    case AccPostActAdapter.LISTENER_FLAG_ACC:
                        onButtonPressed(RequestCode);
                        break;
                    case AccPostActAdapter.LISTENER_FLAG_ACC_NO:
                        if (noData != null) {
                            noData.setVisibility(View.VISIBLE);
                        }
                        break;
                }

            }
        });
        listV.setAdapter(postAdapter);

        // Reply handler for /myActivity. The same handler serves the first load, refreshes and
        // next pages.
        minePostAct = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {

                try {
                    MyLog.i("actInfo", "result:" + result + page);
                    // A reply that fails to parse or lacks data throws into the catch below, which
                    // only logs. The spinner and the dialog are still closed afterwards.
                    MyPostActInfo postActInfo = JSONObject.parseObject(result, MyPostActInfo.class);
                    if (postActInfo.getCode() == 0) {
                        // The first successful reply after a reset clears the old rows; later
                        // pages find isLoading true and append.
                        if (!isLoading) {
                            postList.clear();
                            isLoading = true;
                        }
                        postList.addAll(postActInfo.getData().getData());
                        // getPage is compared as the page count. With page 2 and a count of 2,
                        // isHave becomes false and scrolling stops asking for more.
                        if (page < postActInfo.getData().getPage()) {
                            isHave = true;
                        } else
                            isHave = false;
                        if (postList.size() > 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                        }
                        postAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        if (postList.size() > 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on every reply, including non-zero codes and parse failures, so the loading
                // indicators are always closed.
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        // The first request uses the current page, which is 1 at this point.
        minePostParams.addBodyParameter("page", "" + page);
        minePostAct.downloadDataByNewWithCache(minePostParams);
    }

    public void setupTakeInAct() {
        takeInList = new ArrayList<>();
        takeInParams = UrlPathUtils.backUrlWithApi("/myPartakeActivity");
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoading = false;
                page = 1;
                takeInAct.downloadDataByNewWithCache(refreshParams(takeInParams, page));
            }
        };
        // Reply handler for /myPartakeActivity. It follows the same clear-or-append and page-count
        // rules as the posted list.
        takeInAct = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                MyTakeInActInfo takeInActInfo = JSONObject.parseObject(result, MyTakeInActInfo.class);
                if (takeInActInfo.getCode() == 0) {
                    if (!isLoading) {
                        takeInList.clear();
                        isLoading = true;
                    }
                    takeInList.addAll(takeInActInfo.getData().getData());
                    adapterTakeIn.notifyDataSetChanged();
                    if (takeInList.size() > 0) {
                        noData.setVisibility(View.GONE);
                    } else {
                        noData.setVisibility(View.VISIBLE);
                    }
                    if (page < takeInActInfo.getData().getPage()) {
                        isHave = true;
                    } else
                        isHave = false;
                }
                // Checked again outside the success branch, so a non-zero code still shows the
                // empty view when no rows are held.
                if (takeInList.size() > 0) {
                    noData.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.VISIBLE);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        takeInParams.addBodyParameter("page", "" + page);
        takeInAct.downloadDataByNew(takeInParams);


        // Backed by takeInList, so the callbacks change that list in place and only need
        // notifyDataSetChanged.
        adapterTakeIn = new AccTakeInActAdapter(takeInList, getActivity());
        listV.setAdapter(adapterTakeIn);
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only actId depends on the clicked row; the other extras are constants.
                intentAllSec.putExtra("currentFrag", 770);
                intentAllSec.putExtra("actId", takeInList.get(position).getAid());
                intentAllSec.putExtra("actCategory", 2309);
                intentAllSec.putExtra("editActDetails", false);
                startActivity(intentAllSec);
            }
        });

        dialogUtils = new DialogUtils(getContext(), 2306);
        // Callback given to DeleteItemUtils. It removes the row at delPosition, the one picked by
        // the last long click.
        deleteItemUtils = new DeleteItemUtils(new DeleteItemUtils.OnDialogItemListener() {
            @Override
            public void onDialogItem() {
                takeInList.remove(delPosition);
                adapterTakeIn.notifyDataSetChanged();
            }
        }, getContext());

        // The option code passed to the listener decides the action: 2312 starts a delete of
        // mTakeInId through /delPartake, and 2320 starts intentPBClubSec.
        dialog = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int resID) {
                switch (resID) {
                    case 2312:
                        deleteItemUtils.setupDelete(mTakeInId, "/delPartake");
                        break;
                    case 2320:
                        intentPBClubSec.putExtra("currentFrag", 263);
                        startActivity(intentPBClubSec);
                        break;
                }
            }
        });
        listV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id serves as the index into takeInList. Returning true consumes the long
                // press, so no item click follows.
                delPosition = (int) id;
                mTakeInId = takeInList.get(delPosition).getId();
                dialog.show();
                return true;
            }
        });
    }

    public void setupRecommend(){
        listRec = new ArrayList<>();
        recAdapter = new RecommendAdapter(listRec, getActivity());
        listV.setAdapter(recAdapter);

        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String urlStr = listRec.get((int)id).getLink();

                Intent intent = new Intent(getContext(), AdsDesActivity.class);
                if (!urlStr.contains("http")) {
                    intent.putExtra("adsUrlDesAct", "http://" + urlStr);
                } else {
                    intent.putExtra("adsUrlDesAct", urlStr);
                }
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    UrlPathUtils.setupToast(ApplicationUtils.context, "网址不正确");
                }

                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Loading starts only after the adapter and the click handler are in place.
        getAdsByUrl();
    }

    public void getAdsByUrl() {

        // Built fresh on each call, with the current page as its first page parameter.
        recAdsParams = UrlPathUtils.backUrlWithApi("/getFindMoreAd");
        recAdsParams.addBodyParameter("page",""+page);
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoading = false;
                recAdsParams.removeParameter("page");
                page = 1;
                recAdsParams.addBodyParameter("page", "" + page);
                // Refresh sends the params after they have been rewritten to page 1, using the
                // cached download method.
                httpUtilsDownload.downloadDataByNewWithCache(recAdsParams);
            }
        };
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("adsPlaceData", "result:" + result);
                try {
                    AdsFindMoreInfo adsData = JSONObject.parseObject(result, AdsFindMoreInfo.class);
                    if (adsData.getCode() == 0) {
                        if (!isLoading) {
                            listRec.clear();
                            isLoading = true;
                        }
                        listRec.addAll(adsData.getData().getData());
                        if (listRec.size() > 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                        }
                        recAdapter.notifyDataSetChanged();

                        // Same rule as the other lists: more pages remain while page is below the
                        // server's page count.
                        isHave = page < adsData.getData().getPage() ? true : false;
                    }
                    if (listRec.size() > 0) {
                        noData.setVisibility(View.GONE);
                    } else {
                        noData.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        httpUtilsDownload.downloadDataByNew(recAdsParams);
    }

    private void setupMinePostAds(){
        // Must run before the adapter is built. It creates adsPlace, which the adapter receives,
        // and its reply later fills that same list.
        getAdsPlacePrice();
        adsList = new ArrayList<>();
        adsOverList = new ArrayList<>();
        adsAdapter = new PostAdsAdapter(adsPlace,adsList,adsOverList,getActivity());
        // Edits in the ad adapter set isRefresh so that onResume reloads page 1.
        adsAdapter.setMListener(new EditFinishListener() {
            @Override
            public void editFinish(int RequestCode) {
                isRefresh = true;
            }
        });

        listV.setAdapter(adsAdapter);
        mineAdsParams = UrlPathUtils.backUrlWithApi("/adList");
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoading = false;
                page = 1;
                mineAdsHttpUtils.downloadDataByNew(refreshParams(mineAdsParams,page));
            }
        };

        dialogUtils = new DialogUtils(getContext(), 2312);
        // The delete callback removes the row saved in adsPosition from adsOverList and shows a
        // success toast.
        deleteItemUtils = new DeleteItemUtils(new DeleteItemUtils.OnDialogItemListener() {
            @Override
            public void onDialogItem() {
                adsOverList.remove(adsPosition);
                adsAdapter.notifyDataSetChanged();
                UrlPathUtils.setupToast(getContext(),"删除成功");
            }
        }, getContext());

        dialog = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int resID) {
                // The NO_DEL marker blocks the delete request and shows a toast instead.
                if(!adsId.equals(NO_DEL)) {
                    deleteItemUtils.setupDelete(adsId, "/delAd");
                }else {
                    UrlPathUtils.setupToast(getContext(),"当前广告不可删除");
                }
            }
        });

        // Row spacing comes from the border dimension resource.
        listV.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.border));
        listV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                adsPosition = (int)id;
                // Rows before adsList.size() come from adsList and get the NO_DEL marker, so they
                // cannot be deleted. Rows from that index onward take their id from adsOverList at
                // the same index.
                if(adsPosition >= adsList.size()){
                    adsId = adsOverList.get(adsPosition).getId();
                }else {
                    adsId = NO_DEL;
                }
                dialog.show();
                return true;
            }
        });

        // Reply handler for /adList. isAdsInfo records that ads have arrived, so the place
        // callback knows it may redraw.
        mineAdsHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("adsInfo","result:" + result);
                    MineAdsInfo adsInfo = JSONObject.parseObject(result,MineAdsInfo.class);
                    if(adsInfo.getCode() == 0){
                        isAdsInfo = true;
                        if(!isLoading){
                            adsList.clear();
                            isLoading = true;
                        }
                        adsList.addAll(adsInfo.getData());
                        // The reply holds no page count. Ten ads are asked for per page, so a full
                        // page may have more after it.
                        isHave = adsInfo.getData().size() >= 10;

                        if(adsList.size() > 0){
                            noData.setVisibility(View.GONE);
                        }else
                            noData.setVisibility(View.VISIBLE);
                        // The adapter is redrawn only once place data is in. If the ads arrive
                        // first, the place callback does the redraw instead.
                        if(isPlace){
                            adsAdapter.notifyDataSetChanged();
                        }
                    }
                    if(adsList.size() > 0){
                        noData.setVisibility(View.GONE);
                    }else
                        noData.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }

                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        // Asks for ten ads per page, which matches the page-full test in the reply handler.
        mineAdsParams.addBodyParameter("is_community","0");
        mineAdsParams.addBodyParameter("page","" + page);
        mineAdsParams.addBodyParameter("size","10");
        mineAdsHttpUtils.downloadDataByNew(mineAdsParams);
    }
    public void getAdsPlacePrice(){
        adsPlace = new ArrayList<>();
        RequestParams adsPlaceParams = UrlPathUtils.backUrlWithApi("/ad_place");
        // A separate xUtils GET for ad places. It does not touch page, isLoading or isHave.
        x.http().get(adsPlaceParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {

                // Returning false declines the cached copy, so only onSuccess fills adsPlace.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                AdsPostPlaceInfo adsData = JSONObject.parseObject(result, AdsPostPlaceInfo.class);
                // Sets isPlace, and redraws only if the ads have already arrived; otherwise the
                // ads callback redraws once it sees isPlace.
                if (adsData.getCode() == 0) {
                    adsPlace.clear();
                    adsPlace.addAll(adsData.getData());
                    isPlace = true;
                    if(isAdsInfo) {
                        adsAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only a log line is written. isPlace stays false, so the ads callback
                // will not redraw the adapter.
                MyLog.i("adsPlace","adsPlace Throwable:" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {


            }
        });



    }
    /**
     * Removes any existing page value before adding the new one, so the request carries exactly
     * one page. It changes and returns the same params object; for example, page 3 yields page=3.
     */
    private RequestParams refreshParams(RequestParams params,int page){
        params.removeParameter("page");
        params.addBodyParameter("page", "" + page);
        return params;
    }
    /**
     * Forwards an adapter event code to the host activity. It does nothing after onDetach has
     * cleared mListener.
     */
    public void onButtonPressed(int RequestCode) {
        if (mListener != null) {
            mListener.onFragmentAccList(RequestCode);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the callback
        // interface, since onButtonPressed relies on it.
        if (context instanceof OnFragmentAccListListener) {
            mListener = (OnFragmentAccListListener) context;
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the xUtils in-memory image cache when the fragment is destroyed.
        x.image().clearMemCache();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentAccListListener {
        /**
         * Receives the codes sent through onButtonPressed, such as the posted-activity adapter's
         * LISTENER_FLAG_ACC.
         */
        void onFragmentAccList(int RequestCode);
    }
}
