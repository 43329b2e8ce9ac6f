/*
 * Shows a paged list of supply search results for a keyword (and optional area and type filters)
 * and loads further pages as the user scrolls. The fragment's arguments give the request path and
 * filters; onViewCreated builds the list and adapter, sends the page-1 request, then installs a
 * scroll listener. Every response, whether for the first page or a later one, goes through the one
 * callback created in getSupplyResultByUrl, which parses the JSON, appends or replaces rows and
 * updates the paging flags. The scroll listener and that callback share page, isLoading, isHave,
 * isShow and isRequesting, and the listener reuses the same RequestParams and HttpUtilsDownload
 * built for the first request.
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
import com.dalvivex.www.friendly.adapter.SearchResultSupplyAdapter;
import com.dalvivex.www.friendly.bean.ResultSupplyInfo;
import com.dalvivex.www.friendly.bean.ResultSupplyInfoData;
import com.dalvivex.www.friendly.customView.DividerItemDecoration;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SearchSupplyResultFragment.OnFragmentSearchResultListener} interface
 * to handle interaction events.
 */
public class SearchSupplyResultFragment extends Fragment {
    /**
     * Bundle keys: param1 holds the request path, param2 the keyword, param3 the filter array and
     * param4 the isStory flag.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    private String urlPath;
    private String keyword;
    /**
     * When non-null, entry 0 is sent as area_city and entry 1 as type, so the array needs at least
     * two elements.
     */
    private String[] params;
    private boolean isStory = false;

    private ProgressDialog progressDialog;
    private HttpUtilsDownload httpUtilsDownload;
    private RequestParams requestParams;
    private Callback.Cancelable cancelable;

    private List<ResultSupplyInfoData> supplyList;
    /**
     * Set to true on the first reach of the list bottom and never reset in this class, so from
     * then on responses append to supplyList instead of replacing it.
     */
    private boolean isLoading = false;
    /**
     * True while the response says more pages exist beyond the current one; only then does
     * reaching the bottom request another page.
     */
    private boolean isHave = false;
    private int total = 1;
    /**
     * Page number sent with the next request; starts at 1, rises before each scroll-triggered
     * request and drops back by one if that response cannot be handled.
     */
    private int page = 1;
    /**
     * Set when the last page arrives and cleared once the end-of-list toast has shown, so the
     * toast appears once per last-page response.
     */
    private boolean isShow = false;
    /**
     * True while a next-page request from the scroll listener is waiting for its response.
     */
    private boolean isRequesting = false;

    @ViewInject(R.id.noData_searchResultFrag)
    private LinearLayout layout;

    @ViewInject(R.id.recycler_searchResultFrag)
    private RecyclerView recyclerV;

    private SearchResultSupplyAdapter supplyAdapter;

    private OnFragmentSearchResultListener mListener;

    public SearchSupplyResultFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     */
    public static SearchSupplyResultFragment newInstance(String param1, String param2,String[] param3,boolean param4) {
        SearchSupplyResultFragment fragment = new SearchSupplyResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putStringArray(ARG_PARAM3, param3);
        args.putBoolean(ARG_PARAM4,param4);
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_result_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this,view);

        if (progressDialog != null){
            progressDialog.show();
        }

        recyclerV.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerV.addItemDecoration(new DividerItemDecoration(getContext(),1));

        // Must run before the scroll listener is added, because the listener reuses the
        // requestParams and httpUtilsDownload that this call creates.
        setupSupplyResultList();
        recyclerV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With an empty list both sides of the check below are -1
                    // (findLastVisibleItemPosition gives -1 and itemCount - 1 is -1), so an idle
                    // scroll on an empty list also counts as reaching the bottom.
                    int lastVisibleItem = -1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                        lastVisibleItem = linearManager.findLastVisibleItemPosition();
                    }

                    // For example, with 10 rows loaded and row 9 the last one visible, 9 == 10 - 1
                    // and the next-page logic runs.
                    if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1) {
                        isLoading = true;
                        if (!isHave){
                            // The toast shows at most once for each last-page response, because
                            // isShow is cleared right after it.
                            if (isShow){
                                UrlPathUtils.setupToast(getContext(),"已经到底部了");
                                isShow = false;
                            }
                        }else if (!isRequesting){
                            isRequesting = true;
                            if (progressDialog != null){
                                progressDialog.show();
                            }
                            // The page number rises before sending; if the response fails to
                            // parse, the callback lowers it again so the next bottom reach asks
                            // for the same page.
                            page ++;
                            requestParams.addBodyParameter("page",page+"");
                            // The reused HttpUtilsDownload delivers this response to the same
                            // backInfo callback as the first page, and the new handle replaces the
                            // old one for cancellation.
                            cancelable = httpUtilsDownload.downloadDataByNew(requestParams);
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
     * Creates the backing list and adapter once and binds them to the RecyclerView, then starts
     * the first load; the adapter holds supplyList itself, so the callback changes that list and
     * then calls notifyDataSetChanged.
     */
    public void setupSupplyResultList(){
        supplyList = new ArrayList<>();
        supplyAdapter = new SearchResultSupplyAdapter(supplyList,getContext());
        recyclerV.setAdapter(supplyAdapter);
        getSupplyResultByUrl();
    }

    /**
     * Builds the shared response callback and the request for the current page, then sends it.
     */
    public void getSupplyResultByUrl(){
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("supplyResult", "result:" + result);
                    ResultSupplyInfo supplyInfo = JSONObject.parseObject(result, ResultSupplyInfo.class);
                    // Responses with a nonzero code change nothing but still reach the
                    // isRequesting reset and dialog dismissal below.
                    if (supplyInfo.getCode() == 0) {
                        total = Integer.parseInt(supplyInfo.getData().getCount());
                        // Before the first bottom reach, a response replaces the rows; afterwards
                        // rows are appended.
                        if (!isLoading){
                            supplyList.clear();
                        }
                        // Compares the page just requested with the page value in the response:
                        // requested 1 and response 3 gives isHave true; requested 3 and response 3
                        // gives isHave false and arms the end-of-list toast.
                        if (page < supplyInfo.getData().getPage()){
                            isHave = true;
                        }else {
                            isHave = false;
                            isShow = true;
                        }
                        supplyList.addAll(supplyInfo.getData().getData());
                        // The empty-data layout shows only when the list is still empty after
                        // adding this response's rows.
                        if (supplyList.size() > 0) {
                            layout.setVisibility(View.GONE);
                        } else {
                            layout.setVisibility(View.VISIBLE);
                        }
                        supplyAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Any exception, such as unparsable JSON or a non-numeric count, rolls the
                    // page back so the failed page is requested again; page 1 is never lowered.
                    if (page > 1){
                        page --;
                    }
                }
                isRequesting = false;
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        });
        requestParams = UrlPathUtils.backUrlWithApi(urlPath);
        requestParams.addBodyParameter("keyword",keyword);
        if (params != null) {
            requestParams.addBodyParameter("area_city", params[0]);
            requestParams.addBodyParameter("type", params[1]);
        }
        requestParams.addBodyParameter("page",page+"");
        // The handle is stored so onDestroyView can cancel it. Page requests sent from the scroll
        // listener store their handle here too.
        cancelable = httpUtilsDownload.downloadDataByNew(requestParams);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentSearchResult(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement OnFragmentSearchResultListener, so the fragment
        // can only be attached to such a host.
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
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only the most recently sent request, since each scroll-triggered request
        // overwrites cancelable.
        if (cancelable != null){
            cancelable.cancel();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentSearchResultListener {
        void onFragmentSearchResult(Uri uri);
    }
}
