/*
 * Builds a supply-and-demand search screen: an ad carousel, a category picker, an area picker, a
 * search box that opens a results activity, and a paged list of recommended supply entries loaded
 * from the server. onViewCreated wires everything in a fixed order: it injects the views, adds the
 * list header, prepares the intents and category dialog, builds the load-more footer, fires the
 * first list request, then sets up the carousel and requests the ads. Paging state (requestParams,
 * page, total, isHave, isLoading) is shared by the footer click, pull-to-refresh and the single
 * list response callback. The hosting activity must implement OnFragmentActClubSupplyListener,
 * which handles area selection.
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
import com.dalvivex.www.friendly.adapter.MsgSearchSupplyAdapter;
import com.dalvivex.www.friendly.adapter.RecSupplyInfo;
import com.dalvivex.www.friendly.bean.ActClassInfoData;
import com.dalvivex.www.friendly.bean.AdsFriendInfo;
import com.dalvivex.www.friendly.bean.AdsFriendInfoData;
import com.dalvivex.www.friendly.bean.ResultSupplyInfoData;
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

public class SearchSupplyFragment extends Fragment {
    
    /**
     * Bundle keys used by newInstance to store the arguments and by onCreate to read them back.
     */
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_PARAM2 = "param2";
    
    private int category;
    private String mParam2;
    
    public SearchSupplyFragment() {
        // Required empty public constructor
    }
    
    /** viewPager广告页面*/
    @ViewInject(R.id.viewPager_searchActClubFrag) private ViewPager viewPager;
    private List<AdsFriendInfoData> adsFriendInfoDatas;
    private String adsPlaceGet;
    /**
     * Starts at 6, but setupListViewSupply sets it to 7 before it is ever sent as the
     * "postAdsPlace" extra.
     */
    private int adsPlace = 6;
    private HttpUtilsDownload adsHttpUtils;
    private CircleViewPagerUtils vPUtils;
    
    /** 供求左右选取两边空白处TextView显示*/
    @ViewInject(R.id.supplyMsg_searchFrag) private TextView supplyMsg;
    @ViewInject(R.id.address_searchFrag) private TextView address;
    @ViewInject(R.id.time_searchFrag) private TextView timePost;
    @ViewInject(R.id.category_searchFrag) private TextView categoryTv;
    @ViewInject(R.id.recom_msgSearchFriendFrag) private TextView recom;
    /**
     * Injected with the same id as supplyMsg, so both fields refer to one TextView; the category
     * dialog callback writes its text through this field.
     */
    @ViewInject(R.id.supplyMsg_searchFrag) private TextView classSupply;
    @ViewInject(R.id.img_searchFrag) private ImageView imgRecom;
    @ViewInject(R.id.addressTitle_searchFrag) private TextView adsTitle;
    
    /** 选取信息供求类别*/
    private List<ActClassInfoData> classList;
    private MyDialogUtils myDialogUtils;
    private Dialog classDialog;
    
    /** listView的headerView View*/
    private View headerView;
    
    /** 供求listView底部View*/
    private View footer;
    private ProgressBar progressBar;
    private TextView more;
    
    /** 输入框*/
    @ViewInject(R.id.search_msgSearchFrag) private EditText search;
    @ViewInject(R.id.clear_msgSearchFrag) private ImageView clear;
    
    private InputMethodManager manager;
    private OnFragmentActClubSupplyListener mListener;
    
    /** 供求listView*/
    @ViewInject(R.id.listV_msgSearchFriendFrag) private ListView listV;
    private List<ResultSupplyInfoData> supplyList;
    private MsgSearchSupplyAdapter supplyAdapter;
    
    private String paramUrl;
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * total is the page count reported by the server; page is the page last requested, starting at
     * 1 and reset to 1 on refresh.
     */
    private int total,page = 1;
    private int resultFrag;
    private String title;
    /**
     * True while page < total; the scroll listener reads it to decide whether the footer offers
     * another page.
     */
    private boolean isHave = false;
    private ProgressDialog progressDialog;
    
    /** 下拉刷新*/
    private boolean isLoading = false;
    @ViewInject(R.id.swipe_searchActFrag) private VpSwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    
    private RequestParams requestParams;
    private String urlPath;
    /** 地址选取*/
    private String[] areaName;
    private String addressName;
    private DialogAddressFragment addressFragment;
    /** 地址选对话框传参*/
    private String[] params = new String[4];
    /**
     * Passed by reference to the address dialog and the host listener; its second entry is read as
     * the area when a search is started.
     */
    private String[] areaArr = {"","",""};
    /**
     * Holds only the latest list request, so onDestroy can cancel it; ad requests are not tracked
     * here.
     */
    private Callback.Cancelable cancelable;
    
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchSupplyFragment.
     */
    public static SearchSupplyFragment newInstance(int param1, String param2) {
        // Stores both values as arguments so that they survive when the system recreates the
        // fragment, and onCreate reads them back.
        SearchSupplyFragment fragment = new SearchSupplyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, category keeps 0 and mParam2 stays null.
        if (getArguments() != null) {
            category = getArguments().getInt(ARG_CATEGORY);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Created here and shown in onViewCreated; the list response callback dismisses it whether
        // parsing succeeds or fails.
        progressDialog =  new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
        manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_msg_search_act_club,container,false);
        
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any injected field is used, or the view fields below would still be
        // null.
        ViewUtils.inject(this,view);
        
        if (progressDialog != null) {
            progressDialog.show();
        }
        
        // Adds the header before setupListViewSupply sets the adapter, and injects the header's
        // own annotated views.
        setupListViewHeader();
        
        /**传入参数后的跳转对象实例化*/
        intentFindSec = new Intent(".friendly.activity.FinderSecActivity");
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        
        /** 供求类别*/
        setupSupplyClassDialog();
        
        setupEditText();
        
        categoryTv.setVisibility(View.GONE);
        supplyMsg.setVisibility(View.VISIBLE);
        timePost.setVisibility(View.GONE);
        
        /**服务器数据请求处理*/
        urlPath = "/supply_search";
        
        adsTitle.setText("发布地区");
        recom.setText("推荐信息");
        imgRecom.setImageResource(R.mipmap.msg_account);
    
        /** 上拉加载更多底部View*/
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.item_more_footer, null);
        progressBar = (ProgressBar) footer.findViewById(R.id.progress_bar_footerItem);
        more = (TextView) footer.findViewById(R.id.more_footerItem);
        
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks while a page is already loading, which prevents duplicate
                // requests and skipped page numbers.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
                
                /** 修改页码*/
                requestParams.removeParameter("page");
                page = page + 1;
                requestParams.addBodyParameter("page", page + "");
                
                // The response is appended to the list, because isLoading is already true after
                // the first load.
                cancelable = httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });
    
        // Creates httpUtilsDownload and requestParams and fires the first request. The footer and
        // refresh listeners depend on both, but they run only after user input.
        setupListViewSupply();
        /** 下拉刷新监听*/
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        
            @Override
            public void onRefresh() {
                // Clears the keyword and resets isLoading and page, so the response replaces the
                // list starting again from page 1.
                search.setText("");
                isLoading = false;
                page = 1;
                
                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page", page + "");
                cancelable = httpUtilsDownload.downloadDataByNew(requestParams);
                
                // Also reloads the carousel, using the ad place key set in setupListViewSupply.
                adsHttpUtils.downloadAdsByNewWithCache(adsPlaceGet);
            }
        };
        /** 刷新控件是设置*/
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout,onRefreshListener);
        /** 上拉加载更多附加项*/
        listV.addFooterView(footer);
        // The carousel helper is created with an empty list first, because the ad callback in
        // getAdsByUrl calls vPUtils and must find it already set.
        adsFriendInfoDatas = new ArrayList<>();
        setupViewPager(adsFriendInfoDatas);
        getAdsByUrl();
    }
    
    /**
     * Inflates the list header and adds it to the ListView, then injects the annotated fields that
     * live inside the header layout.
     */
    public void setupListViewHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_act_club_search, null);
        listV.addHeaderView(headerView);
        ViewUtils.inject(this, headerView);
    }
    
    private Intent intentFindSec;
    private Intent intentAllSec;
    
    /**
     * Routes clicks from the annotated ids: the category dialog, the area picker, starting a
     * search, clearing the box and the post-ad screen. The time id is listed but falls through to
     * default.
     */
    @OnClick({R.id.supplyMsg_searchFrag, R.id.address_searchFrag, R.id.searchText_msgSearchFrag,
            R.id.clear_msgSearchFrag, R.id.postAds_msgSearchFrag,R.id.time_searchFrag})
    public void setupOnClick(View v) {
        switch (v.getId()) {
            case R.id.supplyMsg_searchFrag:
                classDialog.show();
                break;
            case R.id.address_searchFrag:
                addressName = address.getText().toString().trim();
                // areaName is only replaced when the label is not the placeholder; for example
                // "A-B" gives ["A","B"]. Otherwise it keeps its previous value, which starts as
                // null.
                if(!addressName .equals( "选择地区")){
                    areaName = addressName.split("-");
                }
                setAddress(address);
                break;
            case R.id.searchText_msgSearchFrag:
                // Hides the keyboard before switching screens.
                manager.hideSoftInputFromWindow(search.getWindowToken(), 0);
                intentFindSec.putExtra("clubTitle",title);
                intentFindSec.putExtra("currentFrag",resultFrag);
                intentFindSec.putExtra("keyword",search.getText().toString().trim());
                params[0] = areaArr[1];
                // classId is still "" until a category has been picked in the dialog.
                params[1] = classId;
                intentFindSec.putExtra("name",params);
                intentFindSec.putExtra("urlPath",paramUrl);
                startActivity(intentFindSec);
                break;
            case R.id.clear_msgSearchFrag:
                search.setText("");
                break;
            case R.id.postAds_msgSearchFrag:
                // The same Intent object is reused, so extras from an earlier search stay on it;
                // only currentFrag is overwritten here.
                intentFindSec.putExtra("currentFrag", R.id.postAds_finderFrag);
                intentFindSec.putExtra("postAdsPlace",adsPlace);
                startActivity(intentFindSec);
                break;
            default:
                break;
        }
    }
    
    /**
     * 选取地址二级对话框及监听
     * */
    public void setAddress(TextView tv) {
        // Opens the area dialog seeded with areaArr and the split label, then hands the dialog,
        // target TextView and areaArr to the host.
        addressFragment = DialogAddressFragment.newInstance(areaArr,areaName);
        addressFragment.show(getChildFragmentManager(), "DialogAddressFragment");
    
        onButtonPressed(addressFragment,tv,areaArr);
    }
    
    /**
     * Fixes the supply-specific values (ad place key, result path, result screen code, title),
     * binds the adapter and scroll listener, then requests the first page. adsPlaceGet must be set
     * here before getAdsByUrl reads it.
     */
    public void setupListViewSupply() {
        adsPlaceGet = "find_supply";
        adsPlace = 7;/** 供求广告位置*/
        
        paramUrl = "/forwardSupply";
        resultFrag = 534;
        title = "供求搜索结果";
    
        supplyList = new ArrayList<>();
        supplyAdapter = new MsgSearchSupplyAdapter(supplyList,getActivity());
        listV.setAdapter(supplyAdapter);
    
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            
            }
        
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible row, i1 the visible count and i2 the total including
                // header and footer; for example 3 + 7 >= 10 means the end is visible. Only then,
                // and only if more pages exist, does the footer become clickable.
                if (i + i1 >= i2) {
                    if (isHave) {
                        more.setText(getString(R.string.more));
                        footer.setClickable(true);
                    } else {
                        more.setText(getString(R.string.footer));
                        footer.setClickable(false);
                    }
                } else {
                    more.setText(getString(R.string.footer));
                    footer.setClickable(false);
                }
            }
        });
        
        getRecommendSupplyByUrl();
    }
    private void getRecommendSupplyByUrl() {
        // One callback serves the first load, footer paging and refresh. It parses the response,
        // updates the paging flags, fills the list, and then stops every loading indicator.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("supplyRecInfo", "result:" + result);
                    JSONObject resultJson = JSON.parseObject(result);
    
                    if (resultJson != null) {
                        // A code of 0 means success; any other code leaves the list untouched.
                        int code = resultJson.getInteger("code");
                        if (code == 0) {
                            RecSupplyInfo resultInfo = JSON.parseObject(resultJson.getString("data"),RecSupplyInfo.class);
                            // Example: page 2 with total 3 sets isHave true, while page 3 with
                            // total 3 sets it false.
                            total = resultInfo.getPage();
                            if (page < total) {
                                isHave = true;
                            } else {
                                isHave = false;
                            }
        
                            if (!isLoading) {
                                isLoading = true;
                                supplyList.clear();
                            }
                            supplyList.addAll(resultInfo.getData());
                            supplyAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
    
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Restores the footer label and hides its spinner after each response.
                if (more != null && progressBar !=null) {
                    more.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Built once; paging and refresh later only swap its "page" parameter.
        requestParams = UrlPathUtils.backUrlWithApi("/forwardSupply");
        requestParams.addBodyParameter("page", page + "");
    
        cancelable = httpUtilsDownload.downloadDataByNew(requestParams);
    }
    
    public void setupEditText() {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Scrolls the list content to a fixed 20-pixel offset before every edit.
                listV.scrollTo(0, 20);
            }
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the box holds text.
                if (!search.getText().toString().equals("")) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }
        
            @Override
            public void afterTextChanged(Editable s) {
                // A new key listener is installed after each edit, replacing the previous one.
                // Enter only shows a toast, and returning false lets the key go on to default
                // handling.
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
    
    /** 请求广告信息*/
    public void getAdsByUrl() {
        // Fetches the carousel ads for adsPlaceGet through the cache-aware download, and on code 0
        // passes the data to the existing vPUtils.
        adsHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("adsPlaceData","result:"+result);
                try {
                    AdsFriendInfo adsInfo = JSONObject.parseObject(result, AdsFriendInfo.class);
                    if (adsInfo.getCode() == 0) {
                        vPUtils.setupViewPager(adsInfo.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        adsHttpUtils.downloadAdsByNewWithCache(adsPlaceGet);
    }
    
    /**
     * 广告控件
     * */
    public  void setupViewPager(List<AdsFriendInfoData> linList) {
        // Binds the given list to the ViewPager; getAdsByUrl later replaces the data through this
        // same helper.
        vPUtils = new CircleViewPagerUtils(linList, viewPager, 2, getActivity());
        vPUtils.setupViewPager();
    }
    
    /**
     * 选取类别对话框及监听
     * */
    private String classId = "";
    public void setupSupplyClassDialog() {
        classList = new ArrayList<>();
        // Two fixed categories, ids "1" and "2"; the dialog callback returns the chosen id and
        // title.
        classList.add(new ActClassInfoData("1", "供（销售）"));
        classList.add(new ActClassInfoData("2", "求（采购）"));
        myDialogUtils = new MyDialogUtils(getContext(), new MyDialogUtils.OnBackTitleClubListener() {
            @Override
            public void onBackTitleClub(String title,String id) {
                classId = id;
                classSupply.setText("信息类别类\t\t"+title);
            }
        });
        classDialog = myDialogUtils.setupActClassDialog(classList);
    }
    
    /**
     * 地址选取监听器回调
     */
    public void onButtonPressed(DialogAddressFragment setAddressFragment,TextView tv,String[] areaArr) {
        // Does nothing once onDetach has cleared the listener.
        if (mListener != null) {
            mListener.onFragmentActClubSupply(setAddressFragment, tv,areaArr);
        }
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host activity does not implement the callback interface, because
        // area selection depends on it.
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
        // Cleared so the fragment stops calling back into a detached activity.
        mListener = null;
    }
    
    /**
     * 活动监听器回调接口
     * */
    public interface OnFragmentActClubSupplyListener {
        void onFragmentActClubSupply(DialogAddressFragment setAddressFragment,final TextView tv,String[] areaArr);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the most recent list request held in cancelable.
        if (cancelable != null) {
            cancelable.cancel();
        }
        // Also clears the in-memory image cache of the xUtils image loader.
        x.image().clearMemCache();
    }
}
