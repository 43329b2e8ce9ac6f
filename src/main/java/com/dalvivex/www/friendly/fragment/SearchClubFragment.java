/*
 * Runs a club search screen: a paged list of recommended clubs, an ad carousel, a club-category
 * picker dialog, an address picker and a keyword box whose search opens another activity.
 * onViewCreated binds the views, adds the list header and footer, and sets up pull-to-refresh. It
 * then starts three requests: club categories, ads and page 1 of the clubs. Each answers through
 * its own HttpUtilsDownload callback. The paging fields page, total, isLoading and isHave are
 * shared by the footer click, pull-to-refresh, the scroll listener and the club response handler.
 * The host activity must implement OnFragmentActClubSupplyListener, otherwise onAttach throws.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.dalvivex.www.friendly.adapter.MsgSearchClubAdapter;
import com.dalvivex.www.friendly.bean.AdsFriendInfo;
import com.dalvivex.www.friendly.bean.AdsFriendInfoData;
import com.dalvivex.www.friendly.bean.ClubClassInfo;
import com.dalvivex.www.friendly.bean.ClubClassInfoData;
import com.dalvivex.www.friendly.bean.RecClubInfo;
import com.dalvivex.www.friendly.bean.ResultClubInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.CircleViewPagerUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyDialogUtils;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SearchClubFragment.OnFragmentActClubSupplyListener} interface
 * to handle interaction events.
 * Use the {@link SearchClubFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchClubFragment extends Fragment {
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_PARAM2 = "param2";

    private int category;
    private String mParam2;

    private OnFragmentActClubSupplyListener mListener;

    /**
     * Sent as the postAdsPlace extra when posting. setupListViewClub overwrites it with 5 during
     * onViewCreated, so the initial 6 applies only before the view exists.
     */
    private int adsPlace = 6;
    private String adsPlaceGet;

    /**
     * Set by the category dialog callback and sent as params[1] on search. It stays null until the
     * user picks a category.
     */
    private String clubClassId;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    @ViewInject(R.id.swipe_searchActFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;

    //listView以及，listView的Adapter;以及对应的数据
    @ViewInject(R.id.listV_msgSearchFriendFrag)
    private ListView listV;

    private MsgSearchClubAdapter clubAdapter;
    /**
     * Backs clubAdapter. The club response handler clears and refills it in place, so the
     * adapter's reference stays valid.
     */
    private List<ResultClubInfoData> clubList;

    /**
     * paramUrl, title and resultFrag are assigned in setupListViewClub and only forwarded as
     * extras of the search intent.
     */
    private String paramUrl;
    private String title;
    private int resultFrag;

    //进入搜索界面后一个软键盘的EditText
    @ViewInject(R.id.search_msgSearchFrag)
    private EditText search;
    @ViewInject(R.id.clear_msgSearchFrag)
    private ImageView clear;

    //地址选择的dialogFragment
    private DialogAddressFragment addressFragment;
    private InputMethodManager manager;
    ///mDialog-社团类别设置-弹回类名和id,dialog,holder TextView
    private MyDialogUtils myDialogUtils;
    /**
     * Category entries from the /community_class response. They are handed to MyDialogUtils to
     * build the picker dialog.
     */
    private List<ClubClassInfoData> mList;
    private Dialog dialog;

    /**
     * address区域名称切割
     */
    //地址名称//首页查询中地址的区域名称的TextView绑定
    private String addressName;
    /**
     * The address text split on "-". It is passed to DialogAddressFragment.newInstance and keeps
     * its earlier value, null at first, while the text is still the placeholder.
     */
    private String[] areaName;

    @ViewInject(R.id.address_searchFrag)
    private TextView address;

    //用来接收发起请求的返回的数据
    private List<AdsFriendInfoData> adsData;

    //用来发起请求的params
    private RequestParams requestParams;
    /**
     * Kept in a field so pull-to-refresh can resend the same ad request.
     */
    private RequestParams adsParams;

    @ViewInject(R.id.addressTitle_searchFrag)
    private TextView adsTitle;
    @ViewInject(R.id.category_searchFrag)
    private TextView categoryTv;
    @ViewInject(R.id.supplyMsg_searchFrag)
    private TextView supplyMsg;
    @ViewInject(R.id.img_searchFrag)
    private ImageView imgRecom;
    @ViewInject(R.id.recom_msgSearchFriendFrag)
    private TextView recom;

    @ViewInject(R.id.viewPager_searchActClubFrag)
    private ViewPager viewPager;
    @ViewInject(R.id.time_searchFrag)
    private TextView timePost;

    //获取网络数据
    private HttpUtilsDownload getClubClass;
    private HttpUtilsDownload httpUtilsDownload;
    private HttpUtilsDownload adsHttpUtils;

    //地址分区用到的数组
    private String[] params = {"", "", "", ""};
    /**
     * Slot 1 is what a search sends as the area. The same array object is passed to
     * DialogAddressFragment.newInstance and to the host listener.
     */
    private String[] areaArr = {"", "", ""};

    private TextView more;
    private ProgressBar progressBar;
    private View footer;
    private View headerView;
    /**
     * False means the next successful club response replaces the list. It is set true after a
     * success, so later footer pages append instead.
     */
    private boolean isLoading = false;
    /**
     * True while page < total. The scroll listener uses it to make the footer clickable.
     */
    private boolean isHave = false;
    /**
     * Page numbers are 1-based and hold the last page requested, or the last page loaded after a
     * failed footer load.
     */
    private int page = 1;
    /**
     * Page count reported by the last successful club response.
     */
    private int total = 1;
    /**
     * Created in onCreate, shown in onViewCreated, and dismissed by the club response handler
     * whether the load succeeded or not.
     */
    private ProgressDialog progressDialog;
    /**
     * One intent object is reused for every click, so extras put by an earlier click stay on it
     * for later ones.
     */
    private Intent intentFindSec;
    private CircleViewPagerUtils vPUtils;

    public SearchClubFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param category Parameter 1.
     * @param param2   Parameter 2.
     * @return A new instance of fragment SearchClubFragment.
     */
    public static SearchClubFragment newInstance(int category, String param2) {
        SearchClubFragment fragment = new SearchClubFragment();
        Bundle args = new Bundle();
        // The arguments bundle survives fragment re-creation, and onCreate reads both values back
        // from it.
        args.putInt(ARG_CATEGORY, category);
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
        // setCanceledOnTouchOutside(false) keeps the dialog up until the first club response
        // dismisses it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
        manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_msg_search_act_club, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @ViewInject fields from the inflated layout. It must run before any of them is
        // used below.
        ViewUtils.inject(this, view);

        // Stays visible until the first club response arrives.
        if (progressDialog != null) {
            progressDialog.show();
        }

        //setHeadView
        setupListViewHeader();

        //点击跳转intent
        intentFindSec = new Intent(".friendly.activity.FinderSecActivity");

        //edit检索信息数组;listener
        setupEditText();

        //设置分类、发布对应的隐藏展示
        categoryTv.setVisibility(View.VISIBLE);
        supplyMsg.setVisibility(View.GONE);
        timePost.setVisibility(View.GONE);

        //设置地点、分类、推荐名称
        adsTitle.setText("社团所在地");
        categoryTv.setText("社团分类");
        recom.setText("推荐社团");
        //获取社团类别//dialog,holder
        setUpClubClass();
        //设置图标
        imgRecom.setImageResource(R.mipmap.find_group);

        //listView-Footer-加载更多
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.item_more_footer, null);
        more = (TextView) footer.findViewById(R.id.more_footerItem);
        progressBar = (ProgressBar) footer.findViewById(R.id.progress_bar_footerItem);
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A visible progress bar means a page request is still pending, so a second tap is
                // ignored.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
                // Removing the old value first leaves exactly one page parameter. The
                // pre-increment sends the next page: after page 1 the request carries "2". If that
                // load fails, the handler steps page back to 1.
                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page", "" + ++page);
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });
        // Header and footer are both added before setupListViewClub calls setAdapter, which older
        // Android versions require.
        listV.addFooterView(footer);
        //listView,以及adapter初始化
        setupListViewClub();

        //VpSwipeRefresh 下拉刷新
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adsHttpUtils.downloadDataByNew(adsParams);
                // isLoading is reset before the request, so the response clears the list instead
                // of appending page 1 to the old rows.
                isLoading = false;
                page = 1;
                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page", "" + page);
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        };
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout, onRefreshListener);

        //把一个list赋值给需要向网络请求的ads
        adsData = new ArrayList<>();
        setupViewPager(adsData);
        getAdsByUrl();

    }

    public void setupListViewHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_act_club_search, null);
        listV.addHeaderView(headerView);
        // Binds annotated fields against the header view as well, so fields whose ids live only in
        // the header layout also get filled.
        ViewUtils.inject(this, headerView);
    }

    /**
     * xUtils routes clicks on these four ids here. The switch dispatches on the clicked view's id.
     */
    @OnClick({R.id.searchText_msgSearchFrag, R.id.clear_msgSearchFrag, R.id.postAds_msgSearchFrag, R.id.address_searchFrag})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.address_searchFrag://地址
                addressName = address.getText().toString().trim();
                // "选择地区" is the unset placeholder. Splitting it would give no area parts, so
                // areaName keeps its previous value.
                if(!addressName.equals("选择地区")){
                    areaName = addressName.split("-");
                }
                setAddress(address);
                break;
            case R.id.searchText_msgSearchFrag://点击检索
                manager.hideSoftInputFromWindow(search.getWindowToken(), 0);
                intentFindSec.putExtra("clubTitle", title);
                intentFindSec.putExtra("currentFrag", resultFrag);
                intentFindSec.putExtra("keyword", search.getText().toString().trim());
                //地址、类别
                params[0] = areaArr[1];
                params[1] = clubClassId;
                intentFindSec.putExtra("name", params);
                intentFindSec.putExtra("urlPath", paramUrl);
                startActivity(intentFindSec);
                break;
            case R.id.clear_msgSearchFrag://取消检索
                search.setText("");
                break;
            case R.id.postAds_msgSearchFrag://点击发布
                // Overwrites the currentFrag extra a previous search may have set, so the target
                // activity opens its posting page.
                intentFindSec.putExtra("currentFrag", R.id.postAds_finderFrag);
                intentFindSec.putExtra("postAdsPlace", adsPlace);
                startActivity(intentFindSec);
                break;
            default:
                break;
        }
    }

    public void setAddress(TextView address) {
        // The dialog gets both the shared areaArr and the current area parts. The host is then
        // told about the dialog, the address TextView and areaArr.
        addressFragment = DialogAddressFragment.newInstance(areaArr, areaName);
        addressFragment.show(getChildFragmentManager(), "DialogAddressFragment");
        onButtonPressed(addressFragment, address, areaArr);
    }

    /**
     * 设置社团类别
     */
    public void setUpClubClass() {
        getClubClass = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                ClubClassInfo clubClassInfo = JSONObject.parseObject(result, ClubClassInfo.class);

                // Only code 0 builds the dialog. Until then categoryTv has no click listener, so
                // tapping it does nothing.
                if (clubClassInfo != null && clubClassInfo.getCode() == 0) {
                    mList = clubClassInfo.getData();
                    setupClassClubDialog();
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/community_class");
        getClubClass.downloadDataByNewWithCache(params);
    }

    /**
     * dialog处理,设置社团类别
     */
    public void setupClassClubDialog() {
        // The callback reports the chosen category name and id. The name goes on categoryTv and
        // the id is kept for the next search.
        myDialogUtils = new MyDialogUtils(getContext(), new MyDialogUtils.OnBackTitleClubListener() {

            @Override
            public void onBackTitleClub(String name, String positionClubClass) {
                categoryTv.setText("社团分类\t" + name);
                clubClassId = positionClubClass;
            }
        });

        //获取dialog对象，把list数据传入
        dialog = myDialogUtils.setupClubClassDialog(mList);

        categoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }

    /**
     * Besides the list, this sets the search and posting constants the click handler forwards. It
     * also starts the first club request.
     */
    public void setupListViewClub() {
        //其他变量
        adsPlaceGet = "find_community";
        adsPlace = 5;
        paramUrl = "/forwardCommunity";
        resultFrag = 535;
        title = "社团搜索结果";

        clubList = new ArrayList<>();
        clubAdapter = new MsgSearchClubAdapter(clubList, getActivity());
        listV.setAdapter(clubAdapter);
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row, counting the footer, is on screen and more pages exist.
                // Example: firstVisibleItem 10 plus visibleItemCount 5 reaches totalItemCount 15,
                // so with isHave true the footer shows "more" and becomes clickable.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && isHave) {
                    more.setText(getString(R.string.more));
                    footer.setClickable(true);
                } else {
                    // Otherwise the footer shows its plain text and taps are ignored, which blocks
                    // paging past the last page.
                    more.setText(getString(R.string.footer));
                    footer.setClickable(false);
                }
            }
        });

        //获取网络数据
        getRecommendClubByUrl();

    }

    private void getRecommendClubByUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("clubRecInfo", "result:" + result);
                    JSONObject resultJson = JSON.parseObject(result);
                    // The envelope is parsed first, and its "data" string is parsed again as
                    // RecClubInfo.
                    if (resultJson != null && resultJson.getInteger("code") == 0) {
                        RecClubInfo clubRecInfo = JSON.parseObject(resultJson.getString("data"), RecClubInfo.class);
                        total = clubRecInfo.getPage();
                        MyLog.i("clubRecInfo", "total:" + total);
                        // With page 1 and total 3, isHave becomes true. With page 3 and total 3,
                        // it becomes false and the footer stops offering more.
                        if (page < total) {
                            isHave = true;
                        } else {
                            isHave = false;
                        }
                        // A first load or a refresh replaces the rows, while footer loads append
                        // to them.
                        if (!isLoading) {
                            clubList.clear();
                        }
                        clubList.addAll(clubRecInfo.getData());
                        clubAdapter.notifyDataSetChanged();
                        isLoading = true;
                    } else if (isLoading && page > 1) {
                        page--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isLoading && page > 1) {
                        page--;
                    }
                }
                // These steps run after success and failure alike. They stop the refresh spinner,
                // dismiss the loading dialog and restore the footer text in place of its progress
                // bar.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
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
        // The params object is kept in a field so the footer and refresh handlers can swap its
        // page value and resend it.
        requestParams = UrlPathUtils.backUrlWithApi("/forwardCommunity");
        requestParams.addBodyParameter("page", "" + page);
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    /**
     * 关键词输入改变的监听
     */
    public void setupEditText() {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Scrolls the list's content to a vertical offset of 20 pixels whenever the text
                // is about to change.
                listV.scrollTo(0, 20);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is shown only while the box holds text.
                if (!search.getText().toString().equals("")) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //按下回车键后提示
                search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            Toast.makeText(getContext(), "搜索", Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    }
                });
            }
        });
    }

    public void getAdsByUrl() {
        adsHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("adsPlaceData", "result:" + result);
                AdsFriendInfo adsFriendInfo = JSONObject.parseObject(result, AdsFriendInfo.class);
                // Only code 0 replaces the carousel contents. Any other code leaves the empty or
                // cached pages in place.
                if (adsFriendInfo.getCode() == 0) {
                    vPUtils.setupViewPager(adsFriendInfo.getData());
                }
            }
        });
        adsParams = UrlPathUtils.backUrlWithApi("/getAd");
        // Uses the same place key that setupListViewClub stores in adsPlaceGet.
        adsParams.addBodyParameter("ad_place", "find_community");
        adsHttpUtils.downloadDataByNewWithCache(adsParams);
    }

    public void setupViewPager(List<AdsFriendInfoData> adsData) {
        // Rebuilds the carousel helper around the given list and viewPager.
        vPUtils = new CircleViewPagerUtils(adsData, viewPager, 2, getActivity());
        vPUtils.setupViewPager();
    }

    public void onButtonPressed(DialogAddressFragment dialog, TextView clubAddressName, String[] areaArr) {
        // Does nothing when no host is attached, for example after onDetach.
        if (mListener != null) {
            mListener.onFragmentActClubSupply(dialog, clubAddressName, areaArr);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the callback interface, because address
        // picking relies on it.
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
        // Dropped so that later callbacks cannot reach a detached activity.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the xUtils image memory cache when the fragment is destroyed.
        x.image().clearMemCache();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentActClubSupplyListener {
        /**
         * Receives the address dialog, the TextView showing the address, and the shared areaArr
         * each time the address picker opens.
         */
        void onFragmentActClubSupply(DialogAddressFragment dialog, TextView clubAddressName, String[] areaArr);
    }
}
