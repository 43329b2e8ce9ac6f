/*
 * Shows a paged list of clubs that match a search, loading each page over HTTP and appending it
 * when the user scrolls to the end. newInstance packs the endpoint path, keyword, filter array and
 * a flag into arguments that onCreate reads. onViewCreated injects the views, shows the progress
 * dialog and calls setupClubResultList, which binds an empty list to the adapter, sends the first
 * request and registers the scroll listener. Each response goes through the callback built in
 * getClubResultByUrl, which updates clubList, the paging flags and the no-data view, then
 * dismisses the dialog. The same requestParams object is reused for every later page.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.SearchResultClubAdapter;
import com.dalvivex.www.friendly.bean.ResultClubInfoData;
import com.dalvivex.www.friendly.bean.SearchClubResultInfo;
import com.dalvivex.www.friendly.bean.SearchClubResultInfoData;
import com.dalvivex.www.friendly.customView.DividerItemDecoration;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 搜索结果的俱乐部列表
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchClubResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchClubResultFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * Endpoint path and search keyword taken from the arguments; urlPath is turned into the
     * request by UrlPathUtils.backUrlWithApi.
     */
    private String urlPath,keyword;
    private boolean isStory;
    @ViewInject(R.id.recycler_searchResultFrag)
    private RecyclerView recyclerV;
    private SearchResultClubAdapter clubAdapter;
    @ViewInject(R.id.noData_searchResultFrag)
    private LinearLayout layout;
    private List<ResultClubInfoData> clubList;
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * Optional filters: when present, index 0 is sent as area_city and index 1 as class_id, so a
     * non-null array needs at least two entries.
     */
    private String[] params;
    /**
     * Built once in getClubResultByUrl and resent by the scroll listener for every further page,
     * so it must exist before a load-more can run.
     */
    private RequestParams requestParams;
    private ProgressDialog progressDialog;
    /**
     * isLoading stops list clearing once the first load-more fires and is never set back; isHave
     * means the server reported more pages than the current one; isShow lets the end-of-list toast
     * appear once per last-page response.
     */
    private boolean isLoading=false,isHave=false,isShow=false;
    /**
     * page is the 1-based page last requested and grows by one with each load-more.
     */
    private int page=1,total;
    /**
     * Handle of the most recent download; it is replaced on each load-more, and onDestroyView
     * cancels whichever one it holds.
     */
    private Callback.Cancelable cancelable;

    private OnFragmentSearchResultListener mListener;

    public SearchClubResultFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchClubResultFragment.
     */
    public static SearchClubResultFragment newInstance(String param1, String param2,String[] params,boolean isStory2) {
        // Values go into the argument Bundle rather than fields, so the framework can hand them
        // back when it recreates the fragment.
        SearchClubResultFragment fragment = new SearchClubResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putStringArray(ARG_PARAM3,params);
        args.putBoolean(ARG_PARAM4,isStory2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            urlPath = getArguments().getString(ARG_PARAM1);
            keyword = getArguments().getString(ARG_PARAM2);
            params = getArguments().getStringArray(ARG_PARAM3);
            isStory = getArguments().getBoolean(ARG_PARAM4);
        }

        // Built before the view exists, so onViewCreated and the scroll listener can show it and
        // the response callback can dismiss it; touches outside it do not close it.
        progressDialog=new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_result_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the @ViewInject fields recyclerV and layout from the inflated view; every later
        // use of them depends on this running first.
        ViewUtils.inject(this,view);

        // Shown before the first request; the response callback dismisses it whether or not
        // parsing succeeds.
        if(progressDialog!=null){
            progressDialog.show();
        }

        recyclerV.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerV.addItemDecoration(new DividerItemDecoration(getContext(),1));

        setupClubResultList();
    }

    /**
     * The adapter is given clubList itself, and the callback changes that list and then calls
     * notifyDataSetChanged.
     */
    public void setupClubResultList(){
        clubList=new ArrayList<>();
        clubAdapter=new SearchResultClubAdapter(clubList,getContext());
        recyclerV.setAdapter(clubAdapter);

        // The first page is requested before the listener is attached; the listener relies on the
        // httpUtilsDownload and requestParams this call creates.
        getClubResultByUrl();

        recyclerV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked only when scrolling stops; findLastVisibleItemPosition gives -1 when
                // nothing is shown, and with an empty list getItemCount()-1 is also -1, so an idle
                // empty list counts as being at the end.
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    RecyclerView.LayoutManager manager=recyclerView.getLayoutManager();
                    int lastVisibleItem=-1;
                    if(manager instanceof LinearLayoutManager){
                        lastVisibleItem=((LinearLayoutManager)manager).findLastVisibleItemPosition();
                    }

                    if(lastVisibleItem==(recyclerView.getLayoutManager().getItemCount()-1)){
                        // From here on, responses append to the list instead of replacing it.
                        isLoading=true;
                        if(isHave){
                            if(progressDialog!=null){
                                progressDialog.show();
                            }
                            // Pre-increment so the request asks for the next page, e.g. after page
                            // 1 it sends page=2.
                            requestParams.addBodyParameter("page",""+(++page));
                            cancelable=httpUtilsDownload.downloadDataByNew(requestParams);
                        }else{
                            // isShow is set only by a response that reported the last page and is
                            // cleared here, so the toast appears once until another such response
                            // arrives.
                            if(isShow){
                                UrlPathUtils.setupToast(getContext(),"已经到底部了");
                                isShow=false;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Creates the downloader with its response callback, then builds the first-page request and
     * sends it, keeping the handle in cancelable.
     */
    public void getClubResultByUrl(){
        httpUtilsDownload=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("clubResult","result:"+result);
                    SearchClubResultInfo resultInfo= JSONObject.parseObject(result,SearchClubResultInfo.class);
                    // Any code other than 0 leaves the list and flags unchanged; parse errors are
                    // logged and also fall through to the dialog dismissal.
                    if(resultInfo.getCode()==0){
                        if(!isLoading){
                            clubList.clear();
                        }
                        //总页数
                        if(page<resultInfo.getData().getPage()){
                            // data.page is the page count: with 3 pages, the responses for pages 1
                            // and 2 keep isHave true, and page 3 sets it false and arms the end
                            // toast.
                            isHave=true;
                        }else{
                            isHave=false;
                            isShow=true;
                        }

                        // Appended after the optional clear, so the first load replaces the list
                        // and later pages extend it.
                        clubList.addAll(resultInfo.getData().getData());

                        // The no-data view follows the size of the whole list, not just this page.
                        if(clubList.size()>0){
                            layout.setVisibility(View.GONE);
                        }else{
                            layout.setVisibility(View.VISIBLE);
                        }

                        clubAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Runs after both success and a caught failure, so the dialog closes once any
                // response has been handled.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }
        });
        requestParams= UrlPathUtils.backUrlWithApi(urlPath);

        requestParams.addBodyParameter("keyword",keyword);
        if(params!=null){
            requestParams.addBodyParameter("area_city",params[0]);
            requestParams.addBodyParameter("class_id",params[1]);
        }

        requestParams.addBodyParameter("page",""+page);

        cancelable=httpUtilsDownload.downloadDataByNew(requestParams);
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentSearchResult(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching throws and the fragment cannot
        // be used there.
        if (context instanceof OnFragmentSearchResultListener) {
            mListener = (OnFragmentSearchResultListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so onButtonPressed does nothing until the fragment is attached again.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentSearchResultListener {
        void onFragmentSearchResult(Uri uri);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pending request when the view goes away; page, flags and list stay in the
        // fragment's fields.
        if(cancelable!=null){
            cancelable.cancel();
        }
    }
}
