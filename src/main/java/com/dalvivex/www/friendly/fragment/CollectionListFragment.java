/*
 * Shows the user's collection list from "/myCollection" in a ListView, with pull-to-refresh and a
 * next-page load when the list is scrolled to its end. setupCollection builds one
 * HttpUtilsDownload and one RequestParams, and both are reused: refresh and scrolling only rewrite
 * the "page" parameter and send again. The scroll listener, the refresh listener and the response
 * callback share page, isHave and isLoading. Together these decide whether a response replaces or
 * extends the list and whether another page may be requested. A progress dialog covers the first
 * load and closes on the first response or on detach.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.ProgressDialog;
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

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.AccCollectAdapter;
import com.dalvivex.www.friendly.bean.CollectionInfo;
import com.dalvivex.www.friendly.bean.CollectionInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 a simple {@link Fragment} subclass.
 Activities that contain this fragment must implement the
 {@link CollectionListFragment.OnFragmentInteractionListener} interface
 to handle interaction events.
 Use the {@link CollectionListFragment#newInstance} factory method to
 create an instance of this fragment.
 */
public class CollectionListFragment extends Fragment {
    private static final String ARG_PARAM1 = "category";
    private static final String ARG_PARAM2 = "param2";

    private int category;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    @ViewInject(R.id.listV_accCollActFrag)
    private ListView listV;
    @ViewInject(R.id.swipe_collectFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.noData_listVFrag)
    private LinearLayout noData;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    private AccCollectAdapter collectAdapter;

    private List<CollectionInfoData> collectionList;

    private HttpUtilsDownload httpUtilsDownload;

    private RequestParams requestParams;

    /**
     * page counts from 1. isHave is true when the last response had rows and no page request is
     * pending, which keeps paging going. isLoading false means the next successful response replaces the list instead of
     * appending.
     */
    private int page=1;//默认page第一页
    private boolean isHave = false;
    private boolean isLoading = false;

    private ProgressDialog progressDialog;

    public CollectionListFragment() {
        // Required empty public constructor
    }

    /**
     Use this factory method to create a new instance of
     this fragment using the provided parameters.

     @param param1 Parameter 1.
     @param param2 Parameter 2.
     @return A new instance of fragment CollectionListFragment.
     */
    public static CollectionListFragment newInstance(int param1, String param2) {
        CollectionListFragment fragment = new CollectionListFragment();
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
            category = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Created in onCreate so it exists before onViewCreated shows it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acc_collect_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this,view);
        if (progressDialog != null) {
            progressDialog.show();
        }
        // A refresh goes back to page 1 and clears isLoading, so the next successful response
        // replaces the list instead of appending to it.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                page=1;
                isLoading = false;
                setupAdsHttpUrl();
            }
        };
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout, onRefreshListener);

        //listView
        setupListView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The adapter holds collectionList, which the response callback changes in place before
     * notifying. setupCollection runs before the scroll listener is attached because
     * setupAdsHttpUrl reuses the requestParams it creates.
     */
    public void setupListView(){
        collectionList = new ArrayList<>();
        collectAdapter = new AccCollectAdapter(collectionList,getActivity());
        listV.setAdapter(collectAdapter);

        setupCollection();

        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh is enabled only when position 0 is first and its child is absent
                // or sits at top 0. Otherwise it is disabled, so scrolling up inside the list is
                // not taken as a refresh.
                View firstChidView = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && (firstChidView == null || firstChidView.getTop() == 0)) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }

                // Reaching the end while isHave is true asks for the next page. isHave is cleared
                // first, so repeated onScroll calls at the same spot send only one request. For
                // example, page 1 has rows and scrolling to the bottom asks for page 2; if page 2
                // comes back empty, isHave stays false and paging stops until a refresh.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && isHave) {
                    isHave = false;
                    page++;
                    setupAdsHttpUrl();
                }

            }
        });

    }

    public void setupCollection(){
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                // A parse exception or a non-zero code leaves the list unchanged. The empty-view
                // switch, the refresh spinner and the progress dialog are still updated below.
                try{
                    CollectionInfo collectionInfo = JSONObject.parseObject(result,CollectionInfo.class);
                    MyLog.i("collectionInfo","result:" + result.toString());
                    if (collectionInfo.getCode() == 0){
                        // The first successful response after startup or a refresh clears the
                        // list, and later pages append to it.
                        if (!isLoading) {
                            collectionList.clear();//清空
                            isLoading = true;
                        }
                        if (collectionInfo.getData().size() > 0) {
                            isHave = true;
                        }else{
                            isHave = false;
                        }
                        collectionList.addAll(collectionInfo.getData());
                        collectAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The noData view replaces the list whenever the list is empty, including after a
                // failed first load.
                if (collectionList.size() > 0) {
                    listV.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                }else{
                    listV.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        // The first request sends page 1, since page starts at 1.
        requestParams = UrlPathUtils.backUrlWithApi("/myCollection");

        //page
        requestParams.addBodyParameter("page",""+page);

        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    //设置参数
    public void setupAdsHttpUrl(){
        //先移除，再添加
        requestParams.removeParameter("page");
        // The old page value is removed before the new one is added, so the reused params are left
        // with just the current page.
        requestParams.addBodyParameter("page",""+page);

        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Dismissed on detach so the loading dialog does not stay open after the fragment leaves
        // its activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        mListener = null;
    }

    /**
     this interface must be implemented by activities that contain this
     fragment to allow an interaction in this fragment to be communicated
     to the activity and potentially other fragments contained in that
     activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
