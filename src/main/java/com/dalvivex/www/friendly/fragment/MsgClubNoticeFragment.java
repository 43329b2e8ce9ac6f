/*
 * Shows the club-related subset of the user's system messages in a pull-to-refresh list. Once the
 * view exists, it builds one /getMessage request, sends it straight away and resends that same
 * request on every pull. Each response unwraps the nested data string into a SystemMessage, keeps
 * only the trigger entries whose cid is in CLUB_CIDS, and refills the list the adapter already
 * holds. The host activity must implement OnFragmentInteractionListener, or attaching fails.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.MsgNoticeListAdapter;
import com.dalvivex.www.friendly.bean.SystemMessage;
import com.dalvivex.www.friendly.bean.SystemMessageInfo;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 社团通知：系统消息中与社团有关的通知
 */
public class MsgClubNoticeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * 社团类通知的 cid（MsgNoticeListAdapter 以 system_message_club 显示的几类）
     */
    private static final List<String> CLUB_CIDS = Arrays.asList("1", "4", "5", "9");

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    @ViewInject(R.id.swipe_msgClubNoticeFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.listV_msgClubNoticeFrag)
    private ListView listV;
    @ViewInject(R.id.noData_msgClubNoticeFrag)
    private LinearLayout noData;
    /**
     * This is the same list instance the adapter was given. Responses clear and refill it in
     * place, so notifyDataSetChanged shows the new rows without replacing the adapter.
     */
    private List<SystemMessageInfo> noticeList;
    private MsgNoticeListAdapter adapter;
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * Built once in onViewCreated and reused unchanged for the first load and for each
     * pull-to-refresh.
     */
    private RequestParams requestParams;

    public MsgClubNoticeFragment() {
        // Required empty public constructor
    }

    public static MsgClubNoticeFragment newInstance(String param1, String param2) {
        MsgClubNoticeFragment fragment = new MsgClubNoticeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg_club_notice, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @ViewInject fields from the inflated view. Everything below uses listV, noData
        // and swipeRefreshLayout, so this call must come first.
        ViewUtils.inject(this, view);
        noticeList = new ArrayList<SystemMessageInfo>();
        adapter = new MsgNoticeListAdapter(noticeList, getActivity());
        listV.setAdapter(adapter);
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("clubNotice", "result:" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    // On a nonzero code only the server's errorMessage is toasted and the old rows
                    // stay. A missing code or malformed JSON throws and lands in the catch below.
                    if (jsonObject.getInteger("code") == 0) {
                        // As in SystemMessageActivity, "data" holds a JSON string whose own "data"
                        // is the SystemMessage.
                        SystemMessage systemMessage = JSON.parseObject(JSON.parseObject(
                                jsonObject.getString("data")).getString("data"), SystemMessage.class);
                        // Cleared only after both parse steps succeed, so a bad payload leaves the
                        // previous rows in place.
                        noticeList.clear();
                        for (SystemMessageInfo info : systemMessage.getTrigger()) {
                            // Example: trigger entries with cid 4, 2 and 9 leave two rows, the
                            // ones with 4 and 9.
                            if (CLUB_CIDS.contains(info.getCid())) {
                                noticeList.add(info);
                            }
                        }
                    } else {
                        UrlPathUtils.setupToast(getContext(), jsonObject.getString("errorMessage"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These three steps sit outside the try so that, on success or failure, the empty
                // view matches the list size, the adapter redraws and the refresh spinner stops.
                noData.setVisibility(noticeList.size() > 0 ? View.GONE : View.VISIBLE);
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        requestParams = UrlPathUtils.backUrlWithApi("/getMessage");
        // Pull-to-refresh resends the same request, and its results come back through backInfo
        // above.
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });
        // Initial load, sent without waiting for a pull.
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
        // The host must implement the listener; any other context makes attaching fail with a
        // RuntimeException.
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
        // Cleared so that onButtonPressed does nothing after detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
