/*
 * Shows a paged list of service messages fetched from "/serviceList" and lets the user post a new
 * message to "/addService" from an edit box. onViewCreated injects the views, builds the
 * swipe-refresh listener and both HTTP helpers, and then requests page 1. A successful post resets
 * paging and reloads the list, so the list refreshes after each accepted message. The page,
 * isLoading and msgList fields are shared between the refresh listener, the send callback and the
 * list callback, and they decide whether a response replaces the list or is appended to it.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.AdvisoryMsgListAdapter;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.ServiceData;
import com.dalvivex.www.friendly.bean.ServiceInfo;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface.
 */
public class SystemAdvisoryFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private HttpUtilsDownload httpUtilsDownload;
    private RequestParams requestParams;
    @ViewInject(R.id.swipe_advisoryFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.listV_talkFrag)
    private ListView listV;
    @ViewInject(R.id.edit_talkFrag)
    private EditText editText;
    /**
     * Backing list for the adapter, taken from the first response; later responses clear or extend
     * this same list so the adapter keeps seeing it.
     */
    private List<ServiceData> msgList;
    private RequestParams params;
    private HttpUtilsDownload listHttpUtils;
    /**
     * When false, the next list response replaces msgList; the response handler sets it true, so
     * any further response is appended until a refresh or a successful send resets it.
     */
    private boolean isLoading = false;
    private boolean isHave = false;
    /**
     * Page number sent as the "page" body parameter; it is reset to 1 on refresh and after a
     * successful send.
     */
    private int page = 1;
    private AdvisoryMsgListAdapter adapter;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    public SystemAdvisoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     *
     * @return A new instance of fragment SystemAdvisoryFragment.
     */
    public static SystemAdvisoryFragment newInstance(String param1, String param2) {
        SystemAdvisoryFragment fragment = new SystemAdvisoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are only present when the fragment was created through newInstance; otherwise
        // both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_phone_book_talk, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection must run before anything below touches swipeRefreshLayout, listV or editText,
        // because those fields are filled from the layout by their ViewInject ids.
        ViewUtils.inject(this, view);
        // The listener reuses params and listHttpUtils, which are only assigned later in this
        // method by the HttpUtilsDownload construction and getAllMessageList, so a refresh depends
        // on those steps having run.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting isLoading makes the coming response replace the list rather than
                // append to it.
                isLoading = false;
                page = 1;

                // The old "page" entry is removed first so the request carries one page value, not
                // a growing set of them.
                params.removeParameter("page");
                params.addBodyParameter("page", "" + page);
                listHttpUtils.downloadDataByNew(params);
            }
        };
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout,onRefreshListener);
        sendMessageToCustom();
        setupListViewAdvisory();
        listHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("serviceInfo", "result list:" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject.getInteger("code") == 0) {
                        // A "data" value that parses as a plain String is ignored and only stops
                        // the spinner; only an object payload is mapped to ServiceInfo.
                        if (jsonObject.get("data").getClass().equals(String.class)) {

                        } else {
                            ServiceInfo serviceInfo = JSON.parseObject(result, ServiceInfo.class);
                            if (!isLoading) {
                                isLoading = true;
                                // On the first response the adapter is built around the returned
                                // list; afterwards the existing list is cleared and refilled so
                                // the same adapter instance stays attached.
                                if (adapter == null) {
                                    msgList = serviceInfo.getData().getData();
                                    adapter = new AdvisoryMsgListAdapter(msgList, getActivity());
                                    listV.setAdapter(adapter);
                                } else {
                                    msgList.clear();
                                    msgList.addAll(serviceInfo.getData().getData());
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                msgList.addAll(serviceInfo.getData().getData());
                                adapter.notifyDataSetChanged();
                            }

                            // isHave is true only while the current page is below the page figure
                            // the server reports, for example page 1 of 3 gives true and page 3 of
                            // 3 gives false.
                            if (page < serviceInfo.getData().getPage()) {
                                isHave = true;
                            } else {
                                isHave = false;
                            }
                            // Jumps to the newest entry at the bottom; with 20 rows the selection
                            // is index 19.
                            listV.setSelection(adapter.getCount() - 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, an ignored reply or a caught exception, so the refresh
                // spinner always stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Called last, after listHttpUtils exists, since getAllMessageList sends through it.
        getAllMessageList();
    }

    @OnClick({R.id.sendMsg_talkFrag})
    public void setUpOnClic(View v) {
        switch (v.getId()) {
            case R.id.sendMsg_talkFrag:
                // Empty input sends nothing and only moves focus back to the edit box.
                String s = editText.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    editText.requestFocus();
                    return;
                }
                editText.setText("");
                // requestParams is built once in sendMessageToCustom, so the previous "content"
                // value is removed before the new text is added.
                requestParams.removeParameter("content");
                requestParams.addBodyParameter("content",s);
                httpUtilsDownload.downloadDataByNew(requestParams);
                break;
            default:
                break;
        }
    }

    private void sendMessageToCustom() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("serviceInfo", "result:" + result);
                    AllBeanInfo backI = JSON.parseObject(result,AllBeanInfo.class);
                    // A non-zero code shows the failure toast; code 0 resets to page 1 in replace
                    // mode and reloads the list so the new message appears.
                    if(backI.getCode() != 0){
                        UrlPathUtils.setupToast(getContext(),getResources().getString(R.string.failed));
                    }else if(backI.getCode() == 0){
                        page = 1;
                        isLoading = false;
                        MyLog.i("serviceInfo", "result: code");
                        getAllMessageList();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // Built once and reused for every send; only its "content" parameter changes per click.
        requestParams = UrlPathUtils.backUrlWithApi("/addService");
    }

    public void setupListViewAdvisory() {
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // For the first visible position i, getChildAt(i) only yields the top row when i
                // is 0, which is the only case the check below relies on.
                View firstV = absListView.getChildAt(i);
                // Pull-to-refresh is enabled only when the list is at its very top, either with no
                // child view or with the first row flush at 0, so scrolling up inside the list
                // does not trigger a refresh.
                if (i == 0 && (firstV == null || firstV.getTop() == 0)) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    private void getAllMessageList() {
        // A fresh parameter set is created on each call, so the "page" value comes from the
        // current page field with no earlier entries left over.
        params = UrlPathUtils.backUrlWithApi("/serviceList");
        params.addBodyParameter("page", "" + page);
        listHttpUtils.downloadDataByNew(params);
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentInteractionListener; any other host makes
        // attachment throw a RuntimeException.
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
