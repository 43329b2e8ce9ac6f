/*
 * Lists the activities found by a keyword search, with optional city, class and start-time
 * filters, and loads further pages as the user scrolls to the end. getActResultByUrl builds one
 * RequestParams with page 1 and sends it; the scroll listener reuses that object and swaps in the
 * next page number. isHave says whether more pages exist, isLoading switches responses from
 * replacing the list to appending to it, and isShow lets the end-of-list toast appear once. A
 * progress dialog covers each request, and onDestroyView cancels the latest request.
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
import com.dalvivex.www.friendly.adapter.SearchResultActsAdapter;
import com.dalvivex.www.friendly.bean.SearchResultActInfo;
import com.dalvivex.www.friendly.bean.SearchResultActInfoData;
import com.dalvivex.www.friendly.customView.DividerItemDecoration;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 搜索结果的活动列表
 * Activities that contain this fragment must implement the
 * {@link SearchActResultFragment.OnFragmentSearchResultListener} interface.
 */
public class SearchActResultFragment extends Fragment {
    /**
     * Argument keys: param1 is the API path, param2 the keyword, param3 the filter array
     * {city, class id, start time id, ""} and param4 the story flag.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    private String urlPath, keyword;
    private boolean isStory;
    @ViewInject(R.id.recycler_searchResultFrag)
    private RecyclerView recyclerV;
    @ViewInject(R.id.noData_searchResultFrag)
    private LinearLayout layout;
    private SearchResultActsAdapter actsAdapter;
    private List<SearchResultActInfoData> actList;
    private HttpUtilsDownload httpUtilsDownload;
    private String[] params;
    private RequestParams requestParams;
    private ProgressDialog progressDialog;
    /**
     * isLoading becomes true at the first scroll to the end and never resets, so every later
     * response appends. isHave is true while the page just loaded is below the server's page
     * count. isShow allows the bottom toast once after the final page arrives.
     */
    private boolean isLoading = false, isHave = false, isShow = false;
    /**
     * Number of the last page requested; it starts at 1 and only grows.
     */
    private int page = 1;
    /**
     * Handle of the latest request, kept so onDestroyView can cancel it.
     */
    private Callback.Cancelable cancelable;

    private OnFragmentSearchResultListener mListener;

    public SearchActResultFragment() {
        // Required empty public constructor
    }

    public static SearchActResultFragment newInstance(String param1, String param2, String[] params, boolean isStory2) {
        SearchActResultFragment fragment = new SearchActResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putStringArray(ARG_PARAM3, params);
        args.putBoolean(ARG_PARAM4, isStory2);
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
        // Created here, before any view exists, so that onViewCreated can show it ahead of the
        // first request.
        progressDialog = new ProgressDialog(getContext());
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
        ViewUtils.inject(this, view);
        // Shown before the first request; backInfo dismisses it after every response, whether or
        // not it succeeded.
        if (progressDialog != null) {
            progressDialog.show();
        }
        recyclerV.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerV.addItemDecoration(new DividerItemDecoration(getContext(), 1));

        setupActResultList();
    }

    public void setupActResultList() {
        // The adapter keeps this list; responses change it in place.
        actList = new ArrayList<>();
        actsAdapter = new SearchResultActsAdapter(actList, getContext());
        recyclerV.setAdapter(actsAdapter);

        // Must run before the scroll listener can fire, because the listener uses the
        // httpUtilsDownload and requestParams created there.
        getActResultByUrl();

        recyclerV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    // Stays -1 when the manager is not linear. With an empty list itemCount - 1 is
                    // also -1, so an idle scroll on an empty result can still count as reaching
                    // the end.
                    int lastVisibleItem = -1;
                    if (manager instanceof LinearLayoutManager) {
                        lastVisibleItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    }
                    if (lastVisibleItem == (manager.getItemCount() - 1)) {
                        // Set even when no request follows, so every response from here on appends
                        // rather than replaces.
                        isLoading = true;
                        if (isHave) {
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                            // The old value is removed first so that the body carries a single
                            // page value.
                            requestParams.removeParameter("page");
                            // Example: the server reports 3 pages. Page 1 loads with isHave true,
                            // and scrolling requests pages 2 and then 3. The response to page 3
                            // sets isHave false and isShow true, so the next scroll to the end
                            // toasts once.
                            requestParams.addBodyParameter("page", "" + (++page));
                            cancelable = httpUtilsDownload.downloadDataByNew(requestParams);
                        } else if (isShow) {
                            UrlPathUtils.setupToast(getContext(), "已经到底部了");
                            isShow = false;
                        }
                    }
                }
            }
        });
    }

    public void getActResultByUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("actResult", "result:" + result);
                    SearchResultActInfo resultInfo = JSONObject.parseObject(result, SearchResultActInfo.class);
                    if (resultInfo.getCode() == 0) {
                        // The first load replaces the list; paged loads append to it.
                        if (!isLoading) {
                            actList.clear();
                        }
                        //总页数
                        if (page < resultInfo.getData().getPage()) {
                            isHave = true;
                        } else {
                            isHave = false;
                            isShow = true;
                        }
                        // Rows are added to the list the adapter holds, after the clear above,
                        // which happens only on the first load.
                        actList.addAll(resultInfo.getData().getData());
                        // The no-data view follows the list size only on code 0; other codes leave
                        // the list and the view as they were.
                        if (actList.size() > 0) {
                            layout.setVisibility(View.GONE);
                        } else {
                            layout.setVisibility(View.VISIBLE);
                        }
                        actsAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try so the dialog closes after every response, including nonzero
                // codes and parse failures.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        requestParams = UrlPathUtils.backUrlWithApi(urlPath);
        requestParams.addBodyParameter("keyword", keyword);
        // Filters are sent only when an array was passed. Entries 0 to 2 are used, and the fourth
        // is not sent.
        if (params != null) {
            requestParams.addBodyParameter("area_city", params[0]);
            requestParams.addBodyParameter("class_id", params[1]);
            requestParams.addBodyParameter("start_time", params[2]);
        }
        // The first request always carries page 1; the scroll listener replaces this value for
        // later pages.
        requestParams.addBodyParameter("page", "" + page);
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
        // The host must implement OnFragmentSearchResultListener; any other context makes
        // attaching fail with a RuntimeException.
        if (context instanceof OnFragmentSearchResultListener) {
            mListener = (OnFragmentSearchResultListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentSearchResultListener");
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
        // Cancels the latest page request and closes any dialog still showing, since both belong
        // to the view being torn down.
        if (cancelable != null) {
            cancelable.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentSearchResultListener {
        void onFragmentSearchResult(Uri uri);
    }
}
