/*
 * Shows two paged lists of supply entries from the "/getSupply" endpoint: the type "1" list goes
 * into listV and the type "2" list into listVS. A radio group chooses which list is visible, and
 * isApply records that choice. Each list has its own HttpUtilsDownload, RequestParams, page
 * counter and flags, and its request object is built once and reused with only its "page" body
 * parameter swapped. Response callbacks either replace or append to the backing list depending on
 * the loading flag. Pull-to-refresh and onResume reload the visible list from page 1, and
 * scrolling to the end of a list requests its next page.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.AccMainActivity;
import com.dalvivex.www.friendly.adapter.AccMsgActAdapter;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.SupplyData;
import com.dalvivex.www.friendly.bean.SupplyInfo;
import com.dalvivex.www.friendly.bean.SupplyInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class AccMessageFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @ViewInject(R.id.listV_accMsgFrag)
    private ListView listV;
    @ViewInject(R.id.listVS_accMsgFrag)
    private ListView listVS;
    @ViewInject(R.id.vpSwipe_accMsgFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.radioG_accMsgFrag)
    private RadioGroup radioG;
    @ViewInject(R.id.noData_listV)
    private LinearLayout noData;

    /**
     * adapter shows supplyList in listV and msAdapter shows mSList in listVS; notifyDataSetChanged
     * must be called after a list is changed for its ListView to redraw.
     */
    private AccMsgActAdapter adapter,msAdapter;
    /**
     * The unprefixed downloader, list and request serve the type "1" list, and the ms/mS-prefixed
     * ones serve the type "2" list.
     */
    private HttpUtilsDownload httpUtilsDownload,mSHttpUtils;
    private List<SupplyData> supplyList,mSList;
    private RequestParams requestParams,msRequest;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    /**
     * Child index of the radio button checked during view setup; -1 selects index 0, and without
     * arguments it stays 0.
     */
    private int mParam1;
    private String mParam2;
    private int total = 1;
    /**
     * Last page number requested for each list, starting at 1; a refresh resets it to 1, and
     * reaching the end of the list increments it before sending.
     */
    private int page=1,sPage=1;
    /**
     * isHave/isSHave mean more pages remain and none is being requested. While
     * isLoading/isSLoading is false, the next successful response replaces the list instead of
     * appending to it. isRefresh and isMsRefresh are set by edit callbacks.
     */
    private boolean isHave=false, isSHave=false, isLoading=false, isSLoading=false,
        isApply=false,isRefresh=false,isMsRefresh=false;

    private OnFragmentInteractionListener mListener;

    public AccMessageFragment() {
        // Required empty public constructor
    }

    public static AccMessageFragment newInstance(int param1, String param2) {
        AccMessageFragment fragment = new AccMessageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // This callback only marks isRefresh; the reload itself waits for onResume, which reloads
        // whichever list is visible.
        AccMainActivity.setupListener(new EditFinishListener() {
            @Override
            public void editFinish(int position) {
                isRefresh=true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_acc_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before anything below touches the annotated view fields, which are null until
        // injection.
        ViewUtils.inject(this,view);
        // Reloads only the list of the selected tab. Clearing that list's loading flag makes the
        // response replace the list, and "page" is removed before being added again so the reused
        // request carries a single page value of 1.
        onRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(isApply){
                    isSLoading=false;
                    msRequest.removeParameter("page");
                    sPage=1;
                    msRequest.addBodyParameter("page", ""+sPage);
                    mSHttpUtils.downloadDataByNew(msRequest);
                }else{
                    isLoading = false;
                    requestParams.removeParameter("page");
                    page = 1;
                    requestParams.addBodyParameter("page", "" + page);
                    httpUtilsDownload.downloadDataByNew(requestParams);
                }
            }
        };
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout,onRefreshListener);
        // Order matters: setupListView creates the lists that the radio listener reads on its
        // first check, and the two setup*HttpUrl calls then send the first page-1 requests whose
        // callbacks fill those lists.
        setupListView();
        setupRadioGroup();
        setupHttpUrl();
        setupSHttpUrl();
    }

    public void setupListView(){
        // These list fields are not reassigned after this; responses clear and refill them in
        // place.
        supplyList=new ArrayList<SupplyData>();
        mSList=new ArrayList<SupplyData>();
        adapter=new AccMsgActAdapter(supplyList,getActivity());
        // An edit reported by either adapter only sets a flag; onResume then clears both flags and
        // reloads the list of the visible tab.
        adapter.setmListener(new EditFinishListener() {
            @Override
            public void editFinish(int position) {
                isRefresh=true;
            }
        });
        msAdapter=new AccMsgActAdapter(mSList,getActivity());
        msAdapter.setmListener(new EditFinishListener() {
            @Override
            public void editFinish(int position) {
                isMsRefresh=true;
            }
        });
        listV.setAdapter(adapter);
        listVS.setAdapter(msAdapter);
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View fristView=view.getChildAt(firstVisibleItem);
                if(fristView!=null){
                    MyLog.i("firstView","y:"+fristView.getTop());
                }
                // Swipe-to-refresh is enabled only while the list shows its first item with that
                // view at the top edge, or with no such view; otherwise a downward drag scrolls
                // the list. Example: firstVisibleItem 0 with top 0 enables it, and
                // firstVisibleItem 3 disables it. Both lists' listeners drive the same layout.
                if(firstVisibleItem==0&&(fristView==null||fristView.getTop()==0)){
                    swipeRefreshLayout.setEnabled(true);
                }else{
                    swipeRefreshLayout.setEnabled(false);
                }
                //下拉加载更多数据
                if(firstVisibleItem+visibleItemCount>=totalItemCount&&isHave){
                    // Runs once the last visible row reaches the end, e.g. 5 + 10 >= 15, and
                    // another page remains. isHave is cleared before sending so that repeated
                    // onScroll calls don't request the same page twice, and the response sets it
                    // again. ++page moves the counter first, so after page 1 the request asks for
                    // page 2.
                    requestParams.removeParameter("page");
                    isHave=false;
                    requestParams.addBodyParameter("page",""+(++page));
                    httpUtilsDownload.downloadDataByNew(requestParams);
                }

            }
        });
        listVS.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View fristView=view.getChildAt(firstVisibleItem);
                if(fristView!=null){
                    MyLog.i("firstView","y:"+fristView.getTop());
                }
                if(firstVisibleItem==0&&(fristView==null||fristView.getTop()==0)){
                    swipeRefreshLayout.setEnabled(true);
                }else{
                    swipeRefreshLayout.setEnabled(false);
                }
                //下拉加载更多数据
                if(firstVisibleItem+visibleItemCount>=totalItemCount&&isSHave){
                    // Same paging as the type "1" list, using sPage and isSHave.
                    msRequest.removeParameter("page");
                    isSHave=false;
                    msRequest.addBodyParameter("page",""+(++sPage));
                    mSHttpUtils.downloadDataByNew(msRequest);
                }

            }
        });
    }

    public void setupRadioGroup(){
        // Registered before the initial setChecked below, so that first check also sets isApply,
        // the list visibility and the empty view.
        radioG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.sale_mainMsgFrag:
                        isApply=false;
                        listVS.setVisibility(View.GONE);
                        listV.setVisibility(View.VISIBLE);
                        // The empty view is shared by both tabs, so each switch recomputes it from
                        // the size of the newly shown list.
                        if(supplyList.size()>0){
                            noData.setVisibility(View.GONE);
                        }else{
                            noData.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.buy_mainMsgFrag:
                        isApply=true;
                        listVS.setVisibility(View.VISIBLE);
                        listV.setVisibility(View.GONE);
                        if(mSList.size()>0){
                            noData.setVisibility(View.GONE);
                        }else{
                            noData.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
        // The child at mParam1 must be a RadioButton or the cast throws ClassCastException; an
        // index past the last child gives null and a NullPointerException.
        if(mParam1!=-1){
            ((RadioButton)radioG.getChildAt(mParam1)).setChecked(true);
        }else{
            ((RadioButton)radioG.getChildAt(0)).setChecked(true);
        }

    }

    private void setupHttpUrl(){
        // The callback parses the body into SupplyInfo and treats the data page as the number of
        // pages available.
        httpUtilsDownload=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("supplyInfo","result:"+result);
                try {
                    SupplyInfo info= JSONObject.parseObject(result,SupplyInfo.class);
                    // Only code 0 is handled. Any other code leaves the list untouched and the
                    // spinner running. Parse errors are printed and stop the spinner.
                    if(info.getCode()==0){
                        // The first response after the initial request or a refresh clears the
                        // list and sets isLoading, so later page responses append instead.
                        if(!isLoading){
                            supplyList.clear();
                            isLoading=true;
                        }
                        // Example: with page 2 and a data page of 3, isHave becomes true and
                        // reaching the end asks for page 3; with page 3 it becomes false and
                        // paging stops.
                        isHave=page<info.getData().getPage();
                        // A data page of 0 shows the empty view on the sale tab and adds nothing.
                        if(info.getData().getPage()>0){
                            if(!isApply) noData.setVisibility(View.GONE);
                            supplyList.addAll(((SupplyInfoData) info.getData()).getData());
                            adapter.notifyDataSetChanged();
                        }else{
                            if(!isApply) noData.setVisibility(View.VISIBLE);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Kept in the field and reused by refresh, scrolling and onResume, which swap only the
        // "page" parameter while "type" stays "1".
        requestParams=UrlPathUtils.backUrlWithApi("/getSupply");
        requestParams.addBodyParameter("type","1");
        requestParams.addBodyParameter("page",""+page);
        // The first page is requested as soon as the view is set up.
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    private void setupSHttpUrl(){
        // Unlike the type "1" callback, this one appends whatever data arrives without checking
        // the page count, and it shows the empty view only when the resulting list is empty.
        mSHttpUtils=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("supplyInfo","result:"+result);
                    SupplyInfo info= JSONObject.parseObject(result,SupplyInfo.class);
                    if(info.getCode()==0){
                        // This one toggles the empty view only while the buy tab is visible. It
                        // stops the spinner even on a non-zero code or a parse failure.
                        if(!isSLoading){
                            mSList.clear();
                            isSLoading=true;
                        }
                        isSHave=sPage<info.getData().getPage();
                        mSList.addAll(((SupplyInfoData) info.getData()).getData());
                        msAdapter.notifyDataSetChanged();
                        if(isApply){
                            noData.setVisibility(mSList.size()>0?View.GONE:View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        //求购信息
        msRequest=UrlPathUtils.backUrlWithApi("/getSupply");
        // Same endpoint as the other list, told apart only by type "2".
        msRequest.addBodyParameter("type","2");
        msRequest.addBodyParameter("page",""+sPage);
        mSHttpUtils.downloadDataByNew(msRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible list is reloaded from page 1. Both flags are cleared afterwards, so one
        // edit triggers one reload.
        if(isRefresh||isMsRefresh){
            if(isApply){
                isSLoading=false;
                msRequest.removeParameter("page");
                sPage=1;
                msRequest.addBodyParameter("page", ""+sPage);
                mSHttpUtils.downloadDataByNew(msRequest);
            }else{
                isLoading = false;
                requestParams.removeParameter("page");
                page = 1;
                requestParams.addBodyParameter("page", "" + page);
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
            isRefresh=false;
            isMsRefresh=false;
        }
    }

    /**
     * Forwards the Uri to the host only while attached; mListener is null before onAttach and
     * after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // attaching fail with a RuntimeException.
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
