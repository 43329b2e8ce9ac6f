/*
 * Shows a search screen for activities: an ad carousel filled from a cached "/getAd" request, a
 * paged list of recommended activities from "/forwardActivity", and filter controls for area,
 * activity class and start time. Each filter choice is kept in a field, and searchAct sends those
 * fields with the typed keyword to a results activity through an intent. The fields page,
 * isLoading and isHave, together with the shared requestParams, are read and changed by the footer
 * click, the swipe refresh and the list response callback. onViewCreated has to inject views, add
 * the header and footer, and only then set the adapter. The host activity must implement
 * OnFragmentActClubSupplyListener, because the address dialog is handed to it.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.RecActsAdapter;
import com.dalvivex.www.friendly.bean.ActClassInfo;
import com.dalvivex.www.friendly.bean.AdsFriendInfo;
import com.dalvivex.www.friendly.bean.AdsFriendInfoData;
import com.dalvivex.www.friendly.bean.RecActInfo;
import com.dalvivex.www.friendly.bean.RecActInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.CircleViewPagerUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyDialogUtils;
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
 * {@link SearchActFragment.OnFragmentActClubSupplyListener} interface
 * to handle interaction events.
 */
public class SearchActFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_PARAM2 = "param2";
    private int category;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed does nothing while
     * it is null.
     */
    private OnFragmentActClubSupplyListener mListener;

    private List<AdsFriendInfoData> adsInfos;
    private Intent intentFindSec;
    private Intent intentAllSec;

    @ViewInject(R.id.swipe_searchActFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.address_searchFrag)
    private TextView address;
    private String addressName;        //当前位置
    @ViewInject(R.id.time_searchFrag)
    private TextView timePost;
    @ViewInject(R.id.category_searchFrag)
    private TextView categoryTv;
    @ViewInject(R.id.supplyMsg_searchFrag)
    private TextView supplyMsg;         //发布信息

    //listView
    @ViewInject(R.id.listV_msgSearchFriendFrag)
    private ListView listV;
    private View headerView;            //listViewHeader
    private View footer;                //加载更多

    @ViewInject(R.id.clear_msgSearchFrag)
    private ImageView clear;
    @ViewInject(R.id.search_msgSearchFrag)
    private EditText search;

    private InputMethodManager manager;
    /**
     * Id picked in the start-time dialog, empty until a choice is made; searchAct sends it as
     * params[2].
     */
    private String postDateId = "";
    //发布位置
    private int adsPlace = 6;
    private String urlPath;         //跳转链接
    private int resultFrag;
    private String title;
    /**
     * Four filter slots for the results screen; searchAct fills the first three, and the fourth
     * keeps its initial value.
     */
    private String[] params = new String[]{"", "", "", ""};
    private String paramUrl;
    private RequestParams requestParams;
    private int total;
    /**
     * One-based page of the recommended list: the footer increments it, a refresh resets it to 1,
     * and a failed footer load steps it back.
     */
    private int page = 1;
    /**
     * True when the last response reported more pages than the current one; the scroll listener
     * enables the footer only while it is true.
     */
    private boolean isHave = false;
    private ProgressBar progressBar;
    private TextView more;
    /**
     * While false, the next successful list response replaces actList instead of appending; the
     * callback then sets it true so later pages append.
     */
    private boolean isLoading = false;

    private HttpUtilsDownload httpUtilsDownload;
    private HttpUtilsDownload httpUtilsActClass;
    /**
     * Three slots shared by reference with the address dialog and the host listener; searchAct
     * reads slot 1 when it builds the search.
     */
    private String[] areaArr = new String[]{"", "", ""};
    private MyDialogUtils myDialogUtils;
    private MyDialogUtils getMyDialogUtils;
    private DialogAddressFragment addressFragment;
    private String classId = "";
    private ProgressDialog progressDialog;
    /**
     * Handle for the first recommended-list request only, cancelled in onDestroy.
     */
    private Callback.Cancelable cancelable;

    //dialog
    private ArrayList<String> list;
    private Dialog postDateDialog;
    private Dialog classDialog;

    //activity
    private List<RecActInfoData> actList;
    private RecActsAdapter actAdapter;
    @ViewInject(R.id.img_searchFrag)
    private ImageView imgRecom;
    @ViewInject(R.id.recom_msgSearchFriendFrag)
    private TextView recom;

    @ViewInject(R.id.addressTitle_searchFrag)
    private TextView adsTitle;
    private HttpUtilsDownload adsHttpUtils;
    private String adsPlaceGet;
    private RequestParams adsParams;
    @ViewInject(R.id.viewPager_searchActClubFrag)
    private ViewPager viewPager;
    private CircleViewPagerUtils vPUtils;

    /**
     * Current address label split on "-", passed to the address dialog as the preselected area.
     */
    private String[] areaName;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;


    public SearchActFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchActFragment.
     */
    public static SearchActFragment newInstance(int param1, String param2) {
        SearchActFragment fragment = new SearchActFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getInt(ARG_CATEGORY);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Created here, before the view exists, so onViewCreated can show it; the first list
        // response dismisses it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_msg_search_act_club, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any @ViewInject field is touched, since every later step uses those
        // views.
        ViewUtils.inject(this, view);
        if (progressDialog != null) {
            progressDialog.show();
        }

        // The header is added before setupListViewActivity calls setAdapter; older ListView
        // versions reject addHeaderView after an adapter is set.
        setupListViewHeader();

        adsInfos = new ArrayList<>();

        // The carousel starts with an empty list; the ads response later fills it through vPUtils.
        setupViewPager(adsInfos);

        manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        getAdsByUrl();

        // Implicit intents matched by action string; they are reused, so each search or post
        // overwrites the extras set earlier.
        intentFindSec = new Intent(".friendly.activity.FinderSecActivity");
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");

        setupEditText();
        setUpActPostDate();

        categoryTv.setVisibility(View.VISIBLE);
        supplyMsg.setVisibility(View.GONE);
        timePost.setVisibility(View.VISIBLE);

        urlPath = "/activity_search";
        adsTitle.setText("活动举办地");
        categoryTv.setText("活动分类");
        recom.setText("推荐活动");
        imgRecom.setImageResource(R.mipmap.act_account);

        setupActClass();

        // classDialog stays null until the class list arrives with code 0, so taps before then do
        // nothing.
        categoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classDialog != null) {
                    classDialog.show();
                }
            }
        });
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.item_more_footer, null);
        progressBar = (ProgressBar) footer.findViewById(R.id.progress_bar_footerItem);
        more = (TextView) footer.findViewById(R.id.more_footerItem);
        // A visible progress bar means a page request is in flight, so a second tap is ignored
        // rather than requesting the same page twice.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
                // Removing the old value first keeps a single "page" parameter. The page is
                // incremented before the request and stepped back if that footer load fails.
                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page", ++page + "");
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });
        // Added before the adapter is set in setupListViewActivity, for the same ordering reason
        // as the header.
        listV.addFooterView(footer);

        setupListViewActivity();

        // Resets page to 1 and isLoading to false, so the response replaces the list instead of
        // appending to it; the ad request is sent again as well.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adsHttpUtils.downloadDataByNew(adsParams);
                isLoading = false;
                page = 1;
                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page", page + "");
                httpUtilsDownload.downloadDataByNew(requestParams);

                adsHttpUtils.downloadDataByNew(adsParams);
            }
        };
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout, onRefreshListener);

    }

    public void setupListViewHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_act_club_search, null);
        listV.addHeaderView(headerView);
        // Second injection binds the fields whose views sit in the header layout, which was not
        // attached yet when the fragment view was injected.
        ViewUtils.inject(this, headerView);
    }

    @OnClick({R.id.address_searchFrag,R.id.searchText_msgSearchFrag,R.id.clear_msgSearchFrag,
            R.id.time_searchFrag,R.id.postAds_msgSearchFrag})
    public void setupOnClick(View v){
        switch (v.getId()) {
            // The placeholder label means no area has been chosen yet, so areaName keeps its old
            // value; a label "A-B-C" becomes {"A","B","C"}.
            case R.id.address_searchFrag:
                //弹出当前地址
                addressName = address.getText().toString().trim();
                if (!addressName.equals("选择地区")){
                    areaName = addressName.split("-");
                }
                setAddress(address);
                break;
            case R.id.time_searchFrag:
                postDateDialog.show();
                // Applied after show so the dialog window is full width and sits at the bottom.
                MyDialogUtils.setFullWidth(postDateDialog, Gravity.BOTTOM);
                break;
            case R.id.searchText_msgSearchFrag:
                // Hides the keyboard before leaving for the results screen.
                manager.hideSoftInputFromWindow(search.getWindowToken(), 0);
                searchAct();
                break;
            case R.id.clear_msgSearchFrag:
                search.setText("");
                break;
            case R.id.postAds_msgSearchFrag:
                // Opens the post-ad screen, passing the ad place.
                intentFindSec.putExtra("currentFrag", R.id.postAds_finderFrag);
                intentFindSec.putExtra("postAdsPlace",adsPlace);
                startActivity(intentFindSec);
                break;
            default:
                break;
        }
    }

    /**
     * Collects the current filter state. For example, areaArr[1]="x", classId="3" and
     * postDateId="" give params {"x","3","",""}. resultFrag 533 and paramUrl "/forwardActivity"
     * come from setupListViewActivity, which must have run first.
     */
    public void searchAct() {
        intentFindSec.putExtra("keyword", search.getText().toString().trim());
        params[0] = areaArr[1];
        params[1] = classId;
        params[2] = postDateId;
        intentFindSec.putExtra("name", params);
        intentFindSec.putExtra("clubTitle", title);
        intentFindSec.putExtra("currentFrag", resultFrag);
        intentFindSec.putExtra("urlPath", paramUrl);
        startActivity(intentFindSec);
    }

    /**
     * A new dialog is built on every tap from the current areaArr and areaName; the dialog, the
     * label and areaArr then go to the host, which handles the result.
     */
    public void setAddress(TextView areaTv) {
        //弹出地址dialog
        addressFragment = DialogAddressFragment.newInstance(areaArr, areaName);
        addressFragment.show(getChildFragmentManager(), "DialogAddressFragment");
        onButtonPressed(addressFragment, areaTv, areaArr);
    }

    /**
     * Builds the class dialog once from a cached request. A selection stores its id in classId for
     * searchAct and shows the name on the category label.
     */
    public void setupActClass() {
        myDialogUtils = new MyDialogUtils(getContext(), new MyDialogUtils.OnBackTitleClubListener() {
            @Override
            public void onBackTitleClub(String name, String id) {
                classId = id;
                categoryTv.setText("活动分类:\t" + name);
            }
        });
        httpUtilsActClass = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                ActClassInfo actClassInfo = JSONObject.parseObject(result, ActClassInfo.class);
                if (actClassInfo.getCode() == 0) {
                    classDialog = myDialogUtils.setupActClassDialog(actClassInfo.getData());
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/getActivityClass");
        httpUtilsActClass.downloadDataByNewWithCache(params);
    }

    /**
     * The order of these options is the order the start-time dialog lists them in; a pick stores
     * its id in postDateId and updates the label.
     */
    public void setUpActPostDate() {     //设置活动发布时间
        list = new ArrayList<>();
        list.add("全部");
        list.add("今天");
        list.add("三天内");
        list.add("一周内");
        list.add("十五天内");
        getMyDialogUtils = new MyDialogUtils(getContext(), new MyDialogUtils.OnBackTitleClubListener() {
            @Override
            public void onBackTitleClub(String name, String id) {
                timePost.setText("开始时间：" + name);
                postDateId = id;
            }
        });
        postDateDialog = getMyDialogUtils.setupActPostDateDialog(list);
    }

    /**
     * Sets the values searchAct forwards, attaches the adapter after the header and footer, starts
     * the first page request and wires the item clicks.
     */
    public void setupListViewActivity() {
        adsPlace = 6;
        paramUrl = "/forwardActivity";
        resultFrag = 533;
        title = "活动搜索结果";
        actList = new ArrayList<>();
        actAdapter = new RecActsAdapter(actList, getActivity(), true);
        listV.setAdapter(actAdapter);
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer is active only when the last row is visible and more pages exist.
                // With 12 rows in total, first visible 3 and 9 visible, 3+9>=12, so it reads
                // "more" if isHave.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && isHave) {
                    more.setText(getString(R.string.more));
                    footer.setClickable(true);
                } else {
                    more.setText(getString(R.string.footer));
                    footer.setClickable(false);
                }

            }
        });
        getRecommendActByUrl();
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows report id -1 through ListView's header wrapper. The id is
                // used as the index into actList, and the size check keeps get in range.
                if (id != -1&&id<actList.size()) {
                    intentAllSec.putExtra("currentFrag", 770);
                    intentAllSec.putExtra("actId", actList.get((int) id).getId());
                    intentAllSec.putExtra("actCategory", -2);
                    startActivity(intentAllSec);
                }
            }
        });
    }

    /**
     * One downloader serves the first load, the footer pages and refreshes; its callback decides
     * between replace and append, and it clears every spinner.
     */
    private void getRecommendActByUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    MyLog.i("actRecommendInfo", "result:" + jsonObject.toString());
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        RecActInfo recActInfo = JSON.parseObject(jsonObject.getString("data"), RecActInfo.class);
                        // The first response after a refresh or first load clears old rows once;
                        // later pages skip this and append.
                        if (!isLoading) {
                            actList.clear();
                            isLoading = true;
                        }
                        // Compares the current page with the page count in the response: page 2 of
                        // 5 sets isHave true, page 5 of 5 sets it false.
                        if (page < recActInfo.getPage()) {
                            isHave = true;
                        } else {
                            isHave = false;
                        }
                        actList.addAll(recActInfo.getData());
                        if (progressBar != null) {
                            more.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                        actAdapter.notifyDataSetChanged();
                    } else if (isLoading && page > 1) {
                        page--;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // A parse failure rolls the page back the same way as a non-zero code.
                    if (isLoading && page > 1) {
                        page--;
                    }
                }
                // Runs on success and failure alike, so the refresh spinner, the loading dialog
                // and the footer spinner are always cleared.
                if (swipeRefreshLayout!=null&&swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (more != null && progressBar != null) {
                    more.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Kept in a field so the footer and refresh handlers can replace its "page" parameter and
        // send it again.
        requestParams = UrlPathUtils.backUrlWithApi("/forwardActivity");
        requestParams.addBodyParameter("page", page + "");
        cancelable = httpUtilsDownload.downloadDataByNew(requestParams);
    }

    public void setupEditText() {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Scrolls the list contents to a vertical offset of 20 pixels before each edit.
                listV.scrollTo(0, 20);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field holds text.
                if (!search.getText().toString().equals("")) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change installs a fresh key listener, replacing the previous one.
                search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            //发布到后台，未做。
                            Toast.makeText(getContext(), "搜索", Toast.LENGTH_SHORT).show();
                        }
                        // Returning false leaves the key event unconsumed, so the EditText still
                        // handles Enter itself.
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Requests ads for the "find_activity" place with caching; code 0 hands the data to the
     * carousel, and parse errors are only printed. Refresh sends adsParams again.
     */
    public void getAdsByUrl() {
        adsHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("adsPlaceData", "result:" + result);
                    AdsFriendInfo adsFriendInfo = JSONObject.parseObject(result, AdsFriendInfo.class);
                    if (adsFriendInfo.getCode() == 0) {
                        vPUtils.setupViewPager(adsFriendInfo.getData());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        adsParams = UrlPathUtils.backUrlWithApi("/getAd");
        adsParams.addBodyParameter("ad_place", "find_activity");
        adsHttpUtils.downloadDataByNewWithCache(adsParams);
    }

    public void setupViewPager(List<AdsFriendInfoData> adsInfoList) {
        // Replaces any earlier carousel helper with one bound to the given list and the ViewPager.
        vPUtils = new CircleViewPagerUtils(adsInfoList, viewPager, 2, getActivity());
        vPUtils.setupViewPager();
    }

    /**
     * Forwards the address dialog, its label and the shared areaArr to the host when one is
     * attached.
     */
    public void onButtonPressed(DialogAddressFragment choseAddress, TextView address, String[] areaArr) {
        if (mListener != null) {
            mListener.onFragmentActClubSupply(choseAddress, address, areaArr);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host lacks the interface, so later calls through mListener
        // only need a null check.
        if (context instanceof OnFragmentActClubSupplyListener) {
            mListener = (OnFragmentActClubSupplyListener) context;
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
        // Only the first list request is cancelled; later page requests go through the same
        // downloader without a stored handle.
        if (cancelable!=null){
            cancelable.cancel();
        }
        // Drops the xUtils in-memory image cache when the fragment is destroyed.
        x.image().clearMemCache();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentActClubSupplyListener {
        /**
         * Called with the dialog just shown, the TextView that shows the area and the areaArr that
         * searchAct reads.
         */
        void onFragmentActClubSupply(DialogAddressFragment choseAddress, TextView address, String[] areaArr);
    }
}
