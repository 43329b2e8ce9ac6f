/*
 * Builds a friend-search screen: a list whose header holds an ad carousel, search filters (current
 * area, hometown, industry, job, a story checkbox) and a keyword box, and whose rows are
 * recommended users loaded page by page from "/forewardUser". onViewCreated injects views, then
 * builds the header, the text box, the tabs, a footer that fetches the next page, the list with
 * its scroll listener, and a pull-to-refresh handler that reloads page 1 and the ads. Each tab
 * resets all filter state and sets the hint, the visible filter rows and the path passed on. The
 * search button packs the keyword, that path and a five-slot filter array into an intent for
 * another screen. The area dialog is handed to the host activity through
 * OnFragmentSearchFriendListener, which onAttach requires.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.IndustryActivity;
import com.dalvivex.www.friendly.adapter.RecFriendAdapter;
import com.dalvivex.www.friendly.bean.AdsFriendInfo;
import com.dalvivex.www.friendly.bean.AdsFriendInfoData;
import com.dalvivex.www.friendly.bean.ResultFriendInfoData;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.CircleViewPagerUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 寻找好友fragment
 */
public class SearchFriendFragment extends Fragment{

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_PARAM2 = "param2";
    private int category;
    private String mParam2;

    /**
     * ViewUtils.inject runs on both the fragment root and the inflated header, so each annotated
     * field is filled from whichever of the two trees holds its id.
     */
    @ViewInject(R.id.search_searchFriendFrag)
    private EditText search;
    @ViewInject(R.id.clear_searchFriendFrag)
    private ImageView clear;
    @ViewInject(R.id.tab_searchFriendFrag)
    private TabLayout tabLay;
    @ViewInject(R.id.story_friendSearch)
    private TextView story;
    @ViewInject(R.id.check_friendSearch)
    private CheckBox checkBox;
    @ViewInject(R.id.icon_searchFriendFrag)
    private  ImageView imgRecom;
    @ViewInject(R.id.industry_searchFriendHeader)
    private TextView industry;
    @ViewInject(R.id.job_searchFriendHeader)
    private TextView job;
    @ViewInject(R.id.address_searchHeader)
    private TextView address;
    @ViewInject(R.id.listV_searchFriendFrag)
    private ListView listV;
    @ViewInject(R.id.frame_friendHeader)
    private FrameLayout frameAd;
    @ViewInject(R.id.viewPager_searchFriendFrag)
    private ViewPager viewPager;
    @ViewInject(R.id.swipeLayout_searchFriendFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.originLay_searchFriendFrag)
    private LinearLayout origin;
    @ViewInject(R.id.originAds_searchFriendFrag)
    private TextView originAds;
    @ViewInject(R.id.story_searchFriendFrag)
    private FrameLayout frame;
    /**
     * Two downloaders, one for the paged user list and one for carousel ads; each keeps its own
     * callback and params, so the footer, refresh and first load can resend the same request
     * object.
     */
    private HttpUtilsDownload httpUtilsDownload,adsHttpUtilsDownload;
    /**
     * Holds only the handle of the first user-list request; onDestroy cancels it.
     */
    private Callback.Cancelable cancelable;
    /**
     * requestParams is built once in getRecommendFriendByUrl and reused; before each resend its
     * "page" body parameter is removed and added again, so only one page value goes out.
     */
    private RequestParams requestParams,adsParams;
    private RecFriendAdapter adapter;
    /**
     * Backing list shared with RecFriendAdapter; the callback fills it in place and then notifies
     * the adapter.
     */
    private List<ResultFriendInfoData> recFriendList;
    private List<AdsFriendInfoData> adsFriendInfoDatas;
    /**
     * Sent to the results screen as "urlPath". It starts as "/user_search", but adding the first
     * tab with selection runs onTabSelected, which sets it to "/forewardUser" before any click is
     * possible.
     */
    private String paramUrl = "/user_search";
    private OnFragmentSearchFriendListener mListener;
    private InputMethodManager manager;
    /**
     * Created once in onViewCreated and reused, so extras put by one click stay on the intent for
     * later starts unless the same key is overwritten.
     */
    private Intent intentFindSec,intentAllSec,intentIndustry;
    private TextView more;
    /**
     * page is the last requested page, starting at 1; count is the total page count from the
     * server's data.page; num is sent to the picker as "paramNum".
     */
    private int num=1,page=1,count;
    private DialogAddressFragment addressFragment;
    /**
     * isHaveRec means the server has more pages and enables the footer; isLoading false makes the
     * next user response replace the list instead of appending; isNative picks whether the area
     * dialog edits the hometown or the current-area array.
     */
    private boolean isHaveRec =false,isLoading=false,isNative=true;
    /**
     * params has five slots for the results screen: city, hometown, industry id, job id, story
     * flag. areaName is the tapped label split on "-"; areaArr holds the current-area levels and
     * areaNative the hometown levels; both go to the dialog and listener and are later read at
     * index 1.
     */
    private String isHave, type, industryId, jobId, params[]={"","","","",""},areaName[]={"","",""},areaArr[]={"","",""},areaNative[]={"","",""};
    /**
     * True only on the hometown tab; it decides whether params[1] gets areaNative[1] or an empty
     * string.
     */
    private boolean haveNative=false;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private ProgressDialog progressDialog;
    private CircleViewPagerUtils vPUtils;
    private View footer;
    private ProgressBar progressBar;
    private View header;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param category Category.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchFriendFragment.
     */
    public static SearchFriendFragment newInstance(int category, String param2) {
        // Puts both values in a Bundle so they survive re-creation, when the framework uses the
        // empty constructor and onCreate reads them back.
        SearchFriendFragment fragment = new SearchFriendFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public SearchFriendFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getInt(ARG_CATEGORY);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Created here, shown in onViewCreated, and dismissed by the first user-list response or
        // by onDestroy.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any injected field is touched; setupHeaderListView injects the
        // separately inflated header again.
        ViewUtils.inject(this,view);
        if(progressDialog!=null){
            progressDialog.show();
        }
        // These two intents carry action strings, so they start whichever activity declares a
        // matching intent filter.
        intentFindSec = new Intent(".friendly.activity.FinderSecActivity");
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        intentIndustry = new Intent(getContext(), IndustryActivity.class);

        // The header is added here, before setupListViewFriend sets the adapter, and it creates
        // vPUtils, which the ads callback needs. setupTabLayout comes after both injections
        // because selecting the first tab writes to injected text views.
        setupHeaderListView();
        setupEditText();
        setupTabLayout();
        // Used only by the search button to hide the keyboard.
        manager = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        swipeRefreshLayout.setEnabled(true);
        // Inflated without a parent; its label and spinner swap while a next-page request is
        // pending.
        footer= LayoutInflater.from(getActivity()).inflate(R.layout.item_more_footer,null);
        more = (TextView) footer.findViewById(R.id.more_footerItem);
        progressBar = (ProgressBar) footer.findViewById(R.id.progress_bar_footerItem);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible spinner means a page request is pending, so repeated taps are ignored;
                // the response callback hides the spinner again.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
                // Example: after the first load page is 1; a tap removes the old value and sends
                // page=2, and because isLoading is already true the callback appends the new rows.
                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page",++page+"");
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });
        setupListViewFriend();
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets isLoading so the next user response clears the list, and rewinds page to
                // 1 so the list restarts from the first page; ads are requested again through the
                // uncached method.
                adsHttpUtilsDownload.downloadDataByNew(adsParams);
                isLoading =false;
                page=1;
                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page",page+"");
                httpUtilsDownload.downloadDataByNew(requestParams);
                adsHttpUtilsDownload.downloadDataByNew(adsParams);
            }
        };
        // Registers the refresh listener on the swipe layout through a helper.
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout, onRefreshListener );
        listV.addFooterView(footer);
    }

    /**
     * Inflates the header and injects its fields, clears the industry and job selections held by
     * CommonUseUtils, starts the carousel with an empty list, requests ads, and hooks the story
     * checkbox.
     */
    public void setupHeaderListView() {
        header = LayoutInflater.from(getContext()).inflate(R.layout.header_friend_search,null);
        ViewUtils.inject(this,header);
        // Replaces the selection lists kept by CommonUseUtils with empty ones, so picks made
        // before this view was built don't carry over.
        CommonUseUtils.setSelectIndustry(new ArrayList<>());
        CommonUseUtils.setSelectJob(new ArrayList<>());
        adsFriendInfoDatas = new ArrayList<>();
        // vPUtils must exist before getAdsByUrl, whose callback passes the fetched ads to
        // vPUtils.setupViewPager.
        setupViewPager(adsFriendInfoDatas);
        getAdsByUrl();
        listV.addHeaderView(header);
        // The checkbox toggles the story label colour and sets isHave to "1" or "0"; isHave
        // becomes params[4]. Tab selection also sets it to "0".
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true){
                    story.setTextColor(ContextCompat.getColor(getContext(),R.color.colorBlackTextAll));
                    isHave="1";
                }else{
                    story.setTextColor(ContextCompat.getColor(getContext(),R.color.colorGrayTextAll));
                    isHave="0";
                }
            }
        });
    }

    @OnClick({R.id.searchText_searchFriendHeader,R.id.jobLay_searchFriendHeader,R.id.addressLay_searchFriendHeader,R.id.industryLay_searchFriendHeader,R.id.clear_searchFriendFrag,R.id.originLay_searchFriendFrag,R.id.postAds_searchFriendFrag,R.id.addPhone_searchFriendFrag})
    public void setupOnClick(View view){
        switch (view.getId()){
            case R.id.addPhone_searchFriendFrag:
                intentAllSec.putExtra("currentFrag",515);
                startActivity(intentAllSec);
                break;
            // Hometown row: the label is split on "-" into areaName. With one part or none (empty
            // text splits to [""], length 1), the hometown selection is reset to three empty
            // levels before the dialog opens.
            case R.id.originLay_searchFriendFrag:
                MyLog.i("searchFriend","result originLay:"+originAds.getText().toString());
                isNative = true;
                areaName = originAds.getText().toString().trim().split("-");
                if(areaName.length<=1){
                    areaNative = new String[]{"","",""};
                }
                setAddress(originAds);
                break;
            // Same as the hometown row, but for the current-area label and areaArr.
            case R.id.addressLay_searchFriendHeader:
                MyLog.i("searchFriend","result addressLay:"+address.getText().toString());
                isNative = false;
                areaName = address.getText().toString().trim().split("-");
                if(areaName.length<=1){
                    areaArr = new String[]{"","",""};
                }
                setAddress(address);
                break;
            // type "0" tells onActivityResult to fill the industry fields. The shared industry
            // list is cleared right after the call, which returns at once, so the cleared list is
            // what the picker sees.
            case R.id.industryLay_searchFriendHeader:
                type = "0";
                num=1;
                intentIndustry.putExtra("type",type);
                intentIndustry.putExtra("paramNum",num);
                intentIndustry.putExtra("title","选择行业");
                startActivityForResult(intentIndustry,2321);
                CommonUseUtils.getSelectIndustry().clear();
                break;
            // type "1" routes the picker result to jobId and the job label; the shared job list is
            // cleared the same way as for industry.
            case R.id.jobLay_searchFriendHeader:
                type = "1";
                num=1;
                intentIndustry.putExtra("paramNum",num);
                intentIndustry.putExtra("type",type);
                intentIndustry.putExtra("title","选择职务职能");
                startActivityForResult(intentIndustry,2321);
                CommonUseUtils.getSelectJob().clear();
                break;
            // Packs the filters: params[0] is the second level of the current area, params[1] the
            // second level of the hometown only on the hometown tab, then industry id, job id and
            // story flag. The keyword box is cleared after the screen starts.
            case R.id.searchText_searchFriendHeader:
                manager.hideSoftInputFromWindow(search.getWindowToken(), 0); //强制隐藏键盘
                intentFindSec.putExtra("clubTitle","人脉搜索结果");
                intentFindSec.putExtra("currentFrag",531);
                intentFindSec.putExtra("urlPath",paramUrl);
                intentFindSec.putExtra("keyword",search.getText().toString().trim());
                params[0] = areaArr[1];
                if(haveNative){
                    params[1] = areaNative[1];
                }else{
                    params[1] = new String("");
                }
                params[2] = industryId;
                params[3] = jobId;
                params[4] = isHave;
                intentFindSec.putExtra("name",params);
                intentFindSec.putExtra("story",false);
                startActivity(intentFindSec);
                search.setText("");
                MyLog.i("searchFriend","city:"+params[0]+"native:"+params[1]+"industryId:"+params[2]+"jobId:"+params[3]);
                break;
            case R.id.clear_searchFriendFrag:
                search.setText("");
                break;
            // Reuses intentFindSec, so keyword, name and urlPath from an earlier search stay on
            // it; only currentFrag and postAdsPlace are set here.
            case R.id.postAds_searchFriendFrag:
                intentFindSec.putExtra("currentFrag",R.id.postAds_finderFrag);
                intentFindSec.putExtra("postAdsPlace",4);//表示找人脉里面广告位
                startActivity(intentFindSec);
                break;
            default:
                break;
        }
    }
    //回掉
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2321 with result code 2322 is handled. type still holds what was set
        // when the picker opened; for example, the job picker sets "1", so paramID goes to jobId
        // and paramName to the job label.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2321 && resultCode == 2322){
            Bundle bundle = data.getBundleExtra("bundle");
            if(type.equals("0")){
                industryId = bundle.getString("paramID");
                industry.setText(bundle.getString("paramName"));
            }else{
                jobId = bundle.getString("paramID");
                job.setText(bundle.getString("paramName"));
            }
        }
    }
    //选择地区
    public void setAddress(TextView address){
        // Both branches show the same dialog; they differ only in which three-level array,
        // hometown or current area, goes to the dialog and then to the host listener together with
        // the label to update.
        if(isNative){
            addressFragment = DialogAddressFragment.newInstance(areaNative,areaName);
            addressFragment.show(getChildFragmentManager(),"DialogAddressFragment");
            onButtonPressed(addressFragment,address,areaNative);
        }else{
            addressFragment = DialogAddressFragment.newInstance(areaArr,areaName);
            addressFragment.show(getChildFragmentManager(),"DialogAddressFragment");
            onButtonPressed(addressFragment,address,areaArr);
        }

    }
    //listView
    public void setupListViewFriend() {
        // The adapter keeps this list object, so responses change it in place and call
        // notifyDataSetChanged instead of replacing it.
        recFriendList = new ArrayList<>();
        adapter = new RecFriendAdapter(recFriendList, getContext());
        listV.setAdapter(adapter);
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getChildAt takes an index among the visible children; when firstVisibleItem is 0
                // this is the first visible child, which is the only case the check below needs.
                View firstView = view.getChildAt(firstVisibleItem);
                if (firstView != null) {
                    MyLog.i("firstView", "y:" + firstView.getTop());
                }
                // Refresh is enabled only at the very top, with the first item visible and its top
                // at 0, so a pull-down inside the list scrolls it instead of refreshing.
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
                //        如果拉到头了
                if (firstVisibleItem + visibleItemCount >= totalItemCount && isHaveRec) {
                    more.setText(getString(R.string.more));
                    footer.setClickable(true);
                } else {
                    more.setText(getString(R.string.footer));
                    footer.setClickable(false);
                }

            }
        });
        //      请求数据
        getRecommendFriendByUrl();
    }

    /**
     * Sets up the user-list downloader and sends page 1. On code 0 the callback reads the page
     * count, clears the list on the first response after a reset, updates isHaveRec and maps each
     * user. Whether or not parsing succeeds, it then stops the refresh spinner, dismisses the
     * loading dialog and restores the footer.
     */
    private void getRecommendFriendByUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String json) {
                try {
                    JSONObject parseObject = JSON.parseObject(json);
                    JSONArray jsonArray;
                    if (parseObject != null && parseObject.getInteger("code") == 0) {
                        JSONObject data = parseObject.getJSONObject("data");
                        // Example: data.page "3" with page 1 sets isHaveRec true; after two footer
                        // taps page is 3, 3 < 3 fails, and the footer stops accepting taps.
                        count = Integer.parseInt(data.getString("page"));
                        // isLoading false marks the first response after a reset or refresh: the
                        // old rows are dropped once, and later pages append.
                        if (!isLoading) {
                            recFriendList.clear();
                            isLoading = true;
                        }
                        if (page < count) {
                            isHaveRec = true;
                        } else {
                            isHaveRec = false;
                        }

                        jsonArray = (JSONArray) data.getJSONArray("data");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            ResultFriendInfoData resultFriendInfoData = new ResultFriendInfoData();
                            JSONObject jsonObjectUserInfo = jsonArray.getJSONObject(i);
                            resultFriendInfoData.setId(jsonObjectUserInfo.getString("id"));
                            resultFriendInfoData.setAccount(jsonObjectUserInfo.getString("account"));
                            resultFriendInfoData.setName(jsonObjectUserInfo.getString("name"));
                            resultFriendInfoData.setEnglish_name(jsonObjectUserInfo.getString("english_name"));
                            resultFriendInfoData.setFace(jsonObjectUserInfo.getString("face"));
                            // A user without a company carries a JSON array under "company"; only
                            // an object is mapped, otherwise the row has no company. A missing key
                            // makes get return null and the call throws, so the catch skips the
                            // rest of the page.
                            if (!jsonObjectUserInfo.get("company").getClass().equals(JSONArray.class)) {
                                UserInfoCompany userInfoCompany = new UserInfoCompany();
                                JSONObject company = jsonObjectUserInfo.getJSONObject("company");
                                userInfoCompany.setName(company.getString("name"));
                                userInfoCompany.setOther(company.getString("ohter"));
                                userInfoCompany.setIntroduce(company.getString("introduce"));
                                userInfoCompany.setIndustry(company.getString("industry"));
                                userInfoCompany.setJob(company.getString("job"));
                                userInfoCompany.setJobName(company.getString("jobName"));
                                userInfoCompany.setIndustryName(company.getString("industryName"));
                                resultFriendInfoData.setCompany(userInfoCompany);
                            }
                            // "school" follows the same rule: an array means no school, anything
                            // else is read as a string.
                            if (!jsonObjectUserInfo.get("school").getClass().equals(JSONArray.class)) {
                                resultFriendInfoData.setSchool(jsonObjectUserInfo.getString("school"));
                            }
                            recFriendList.add(resultFriendInfoData);
                        }
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These clean-up steps run after every response, even when parsing throws, so the
                // spinners and dialog don't stay up.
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
        });//获取数据
        // The list always comes from "/forewardUser" whatever tab is selected; requestParams is
        // kept for the footer and refresh.
        requestParams = UrlPathUtils.backUrlWithApi("/forewardUser");//请求路径
        requestParams.addBodyParameter("page",page+"");
        cancelable = httpUtilsDownload.downloadDataByNew(requestParams);
    }
    //标签切换监听
    public void setupTabLayout(){
        // Sets colours, registers the listener, then adds the three tabs; each selection resets
        // every filter, the labels and the keyword.
        tabLay.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(),R.color.colorCyanBtnText));
        tabLay.setTabTextColors(ContextCompat.getColor(getContext(),R.color.colorBlackTextAll),ContextCompat.getColor(getContext(),R.color.colorCyanBtnText));
        tabLay.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch(tab.getPosition()){
                    case 0:
                        // Name-search tab: the hometown row is hidden, the story filter shown;
                        // unlike the other tabs it leaves the checkbox as it is.
                        haveNative = false;
                        search.setHint("姓名关键字");
                        origin.setVisibility(View.GONE);
                        frame.setVisibility(View.VISIBLE);
                        paramUrl = "/forewardUser";
                        //清空选择内容
                        originAds.setText("");
                        address.setText("");
                        industry.setText("");
                        job.setText("");
                        params = new String[]{"","","","",""};
                        areaName = new String[]{"", "", ""};
                        areaArr = new String[]{"", "", ""};
                        areaNative = new String[]{"", "", ""};

                        industryId = new String("");
                        jobId = new String("");
                        search.setText("");
                        isHave = "0";
                        break;
                    case 1:
                        // Hometown tab: haveNative makes the search send areaNative[1]; the
                        // hometown row is shown and the story filter hidden.
                        haveNative = true;
                        search.setHint("姓名关键字");
                        origin.setVisibility(View.VISIBLE);
                        frame.setVisibility(View.GONE);
                        paramUrl = "/forewardUser";
                        originAds.setText("");
                        address.setText("");
                        industry.setText("");
                        job.setText("");
                        industryId = new String("");
                        jobId = new String("");
                        params = new String[]{"","","","",""};
                        areaName = new String[]{"", "", ""};
                        areaArr = new String[]{"", "", ""};
                        areaNative = new String[]{"", "", ""};

                        checkBox.setChecked(false);
                        search.setText("");
                        isHave = "0";
                        break;
                    case 2:
                        // School tab: both filter rows are hidden and the path passed on becomes
                        // "/school_search".
                        haveNative = false;
                        search.setHint("学校关键字");
                        origin.setVisibility(View.GONE);
                        frame.setVisibility(View.GONE);
                        paramUrl = "/school_search";
                        originAds.setText("");
                        address.setText("");
                        industry.setText("");
                        job.setText("");
                        industryId = new String("");
                        jobId = new String("");
                        params = new String[]{"","","","",""};
                        areaName = new String[]{"", "", ""};
                        areaArr = new String[]{"", "", ""};
                        areaNative = new String[]{"", "", ""};

                        checkBox.setChecked(false);
                        search.setText("");
                        isHave = "0";
                        break;
                }
                // Every tab switch sends the list back to its first row.
                listV.setSelection(0);
                listV.scrollTo(0, 0);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The listener is registered first, so adding tab 0 with selected true runs the tab-0
        // reset at once.
        tabLay.addTab(tabLay.newTab().setText("搜索人脉"),true);
        tabLay.addTab(tabLay.newTab().setText("搜索老乡"),false);
        tabLay.addTab(tabLay.newTab().setText("搜索校友"),false);
    }
    //文本改变监听
    public void setupEditText() {
        // Shows the clear icon only while the box has text, and sets a key listener that shows a
        // toast on Enter.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Shifts the list's own scroll offset by 20 pixels before each edit.
                listV.scrollTo(0, 20);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!search.getText().toString().equals("")) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The key listener is set again after every edit, each time replacing the last;
                // returning false leaves the key event to the EditText's default handling.
                search.setOnKeyListener(new View.OnKeyListener() {//按回车键时提示搜索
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
    /**
     * Ads request for the "find_contacts" placement, first sent through the cached download
     * method; refresh resends adsParams through the uncached one. On code 0 the callback hands the
     * ad list to vPUtils and stops the refresh spinner; parse errors are only printed.
     */
    public void getAdsByUrl(){
        adsHttpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String json) {
                try {
                        AdsFriendInfo adsFriendInfo = JSONObject.parseObject(json,AdsFriendInfo.class);
                    if(adsFriendInfo.getCode()==0){
                        vPUtils.setupViewPager(adsFriendInfo.getData());
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        adsParams = UrlPathUtils.backUrlWithApi("/getAd");
        adsParams.addBodyParameter("ad_place","find_contacts");
        adsHttpUtilsDownload.downloadDataByNewWithCache(adsParams);
    }
    //设置轮播图
    public void setupViewPager(List<AdsFriendInfoData> datas){
        // Builds the carousel helper over the given list and starts it; getAdsByUrl later passes
        // it the fetched ads.
        vPUtils = new CircleViewPagerUtils(datas, viewPager, 0, getActivity());
        vPUtils.setupViewPager();
    }
    public void onButtonPressed(DialogAddressFragment fragment,TextView view,String[] places) {
        // Forwards the dialog, the label to update and the area array to the host activity; after
        // onDetach the listener is null and nothing is sent.
        if (mListener != null) {
            mListener.onFragmentSearchFriend(fragment,view,places);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentSearchFriendListener; if not, attaching
        // throws, so this fragment can only be placed in such an activity.
        if (context instanceof OnFragmentSearchFriendListener) {
            mListener = (OnFragmentSearchFriendListener) context;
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
        // Cancels the first user request, closes the loading dialog if still showing, and clears
        // the xUtils image memory cache.
        if(cancelable != null){
            cancelable.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        x.image().clearMemCache();
    }

    /**
     * Implemented by the host activity, which receives the area dialog, the label it should fill
     * and the array of area levels to edit.
     */
    public interface OnFragmentSearchFriendListener {
        void onFragmentSearchFriend(DialogAddressFragment fragment, TextView view,String[] places);
    }
}
