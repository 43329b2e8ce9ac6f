/*
 * Shows the recommendations the logged-in user has received, either as friend letters or as club
 * recommendations depending on the int argument, and loads /attestationList one page at a time.
 * onViewCreated picks the adapter, wires the scroll listener and calls getRecLetterByUrl, which
 * builds the handler and the single reusable request with page 1. Each response appends its rows.
 * isHave, set from the server's page count, decides whether reaching the bottom asks for the next
 * page.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.TaInfoRecClubAdapter;
import com.dalvivex.www.friendly.adapter.TaInfoRecFriendAdapter;
import com.dalvivex.www.friendly.bean.RecLetterInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 我收到的推荐信：param1 6 lists the letters friends wrote for the user, 7 the recommendations
 * of clubs. Both come from /attestationList for the logged-in user, a page at a time.
 */
public class SystemMsgDesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * A value of 7 selects club recommendations (club adapter, type 2); any other value selects
     * friend letters (friend adapter, type 1).
     */
    private int mParam1;
    private String mParam2;

    @ViewInject(R.id.listV_systemMsgDesFrag)
    private ListView listV;
    @ViewInject(R.id.noData_systemMsgDesFrag)
    private TextView noData;

    private List<RecLetterInfo> recList;
    /**
     * Typed as BaseAdapter because either adapter class may be stored here; both are given
     * recList.
     */
    private BaseAdapter adapter;
    private HttpUtilsDownload httpUtilsDownload;
    private RequestParams requestParams;
    private Callback.Cancelable cancelable;
    /**
     * Page last requested; it is increased before each next-page request.
     */
    private int page = 1;
    /**
     * False until a response reports more pages, so the list cannot page before the first reply
     * arrives.
     */
    private boolean isHave = false;

    private OnFragmentInteractionListener mListener;

    public SystemMsgDesFragment() {
        // Required empty public constructor
    }

    public static SystemMsgDesFragment newInstance(int param1, String param2) {
        SystemMsgDesFragment fragment = new SystemMsgDesFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_system_msg_des, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        recList = new ArrayList<>();
        // Only exactly 7 picks the club adapter; 0, which getInt returns when no argument was
        // given, picks the friend adapter.
        if (mParam1 == 7) {
            adapter = new TaInfoRecClubAdapter(recList, getContext());
        } else {
            adapter = new TaInfoRecFriendAdapter(recList, getContext());
        }
        listV.setAdapter(adapter);
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑到底部加载下一页
                if (scrollState == SCROLL_STATE_IDLE && isHave
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Cleared before the request goes out, so further idle scrolls send nothing
                    // until the response sets it again.
                    isHave = false;
                    // The old page value is removed first so that the body carries a single page
                    // value.
                    requestParams.removeParameter("page");
                    requestParams.addBodyParameter("page", "" + (++page));
                    cancelable = httpUtilsDownload.downloadDataByNew(requestParams);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        getRecLetterByUrl();
    }

    public void getRecLetterByUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("recLetter", "result:" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    // A nonzero code skips the update. A missing code throws and is caught below,
                    // so that response adds no rows.
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // Example: page 1 with a server page count of 3 gives true. After page 3
                        // loads, 3 < 3 gives false and scrolling stops fetching.
                        isHave = page < object.getInteger("page");
                        JSONArray jsonArray = object.getJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // company is read only when it is a JSON object.
                                if (!(item.get("company") instanceof JSONObject)) {
                                    // Removing the key means toJavaObject leaves company unset for
                                    // that row.
                                    item.remove("company");
                                }
                                // Rows are only appended, never cleared; the list starts empty in
                                // onViewCreated and each page adds to it.
                                recList.add(item.toJavaObject(RecLetterInfo.class));
                            }
                        }
                        // Redraws only on code 0; other outcomes still update the empty view
                        // below.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try so the empty view is set after every response, even a failed
                // one.
                noData.setVisibility(recList.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });
        requestParams = UrlPathUtils.backUrlWithApi("/attestationList");
        // The type value follows the same 7-or-not choice as the adapter above, so rows and
        // adapter always match.
        requestParams.addBodyParameter("type", mParam1 == 7 ? "2" : "1");
        // Recommendations are fetched for the user id saved in shared preferences, with an empty
        // value when none is stored.
        requestParams.addBodyParameter("id", ApplicationUtils.sharedPreferences.getString("userId", ""));
        requestParams.addBodyParameter("page", "" + page);
        cancelable = httpUtilsDownload.downloadDataByNew(requestParams);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other context makes attaching
        // fail with a RuntimeException.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the latest page request when the list it would fill goes away.
        if (cancelable != null) {
            cancelable.cancel();
        }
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
