/*
 * Shows the secretary conversation about one user, whose id is mParam1, and lets the user send a
 * new question. getMessageList posts a page number to the list endpoint. Each such request gets
 * its own HttpUtilsDownload, whose callback records the requested page in responsePage and then
 * hands the reply to the shared listBackInfo. listBackInfo clears the list for page 1 or appends
 * older messages for later pages, then updates page and isHave. Pulling down at the top loads the
 * next page while isHave is true; a successful send clears the input and reloads page 1.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 求助小秘书：就某位用户（param1 为其 id）向小秘书求助的对话
 */
public class AdvisoryFragment extends Fragment {
    /**
     * Bundle keys read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * User id sent as the "id" field in both the list and the send request.
     */
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    @ViewInject(R.id.swipe_advisoryFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.listV_advisoryFrag)
    private ListView listV;
    @ViewInject(R.id.edit_advisoryFrag)
    private EditText editText;
    private List<ServiceData> msgList;
    private AdvisoryMsgListAdapter adapter;
    /**
     * listHttpUtils is replaced on every page request; sendHttpUtils is built once in
     * onViewCreated and reused for each send.
     */
    private HttpUtilsDownload listHttpUtils, sendHttpUtils;
    /**
     * page is the last page shown successfully. responsePage is the page the reply being handled
     * was requested for; getMessageList's callback sets it just before listBackInfo runs.
     */
    private int page = 1;
    private int responsePage = 1;
    private HttpUtilsDownload.BackInfoInterface listBackInfo;
    /**
     * True while the last page shown is below the server's page count, i.e. older messages remain.
     */
    private boolean isHave = false;

    public AdvisoryFragment() {
        // Required empty public constructor
    }

    public static AdvisoryFragment newInstance(String param1, String param2) {
        AdvisoryFragment fragment = new AdvisoryFragment();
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
        return inflater.inflate(R.layout.fragment_advisory, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        msgList = new ArrayList<ServiceData>();
        adapter = new AdvisoryMsgListAdapter(msgList, getActivity());
        listV.setAdapter(adapter);
        // Pulling at the top loads the next older page while the server has one, else page 1 again.
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessageList(isHave ? page + 1 : 1);
            }
        });
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Refresh is enabled only when item 0 is first visible and sits flush with the
                // top; a null first child covers an empty list.
                View firstV = absListView.getChildAt(0);
                swipeRefreshLayout.setEnabled(i == 0 && (firstV == null || firstV.getTop() == 0));
            }
        });
        listBackInfo = new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("secretaryInfo", "result list:" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    // A string data means no message yet.
                    if (jsonObject.getInteger("code") == 0 && !(jsonObject.get("data") instanceof String)) {
                        ServiceInfo serviceInfo = JSON.parseObject(result, ServiceInfo.class);
                        // The server sends the newest first; later pages are older and go after.
                        if (responsePage == 1) {
                            msgList.clear();
                        }
                        msgList.addAll(serviceInfo.getData().getData());
                        // E.g. a reply for page 2 with a server page count of 3 sets isHave true;
                        // a reply for page 3 sets it false, so the next pull reloads page 1.
                        isHave = responsePage < serviceInfo.getData().getPage();
                        // page moves only on a good reply, so after a failed request the next pull
                        // asks for the same page again.
                        page = responsePage;
                        adapter.notifyDataSetChanged();
                        // Only a fresh first page scrolls the list to its last item.
                        if (responsePage == 1) {
                            listV.setSelection(adapter.getCount() - 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the spinner stops even when the reply fails to parse or
                // carries an error code.
                swipeRefreshLayout.setRefreshing(false);
            }
        };
        sendHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("secretaryInfo", "result:" + result);
                    AllBeanInfo backI = JSON.parseObject(result, AllBeanInfo.class);
                    // On success the input is cleared and page 1 is reloaded, so the sent message
                    // appears and paging starts over.
                    if (backI.getCode() == 0) {
                        editText.setText("");
                        getMessageList(1);
                    } else {
                        UrlPathUtils.setupToast(getContext(), backI.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getMessageList(1);
    }

    @OnClick({R.id.sendMsg_advisoryFrag})
    public void setUpOnClick(View v) {
        switch (v.getId()) {
            case R.id.sendMsg_advisoryFrag:
                // Blank input only focuses the field; nothing is sent.
                String s = editText.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    editText.requestFocus();
                    return;
                }
                //向小秘书求助，每次求助用去一次小秘书次数
                RequestParams requestParams = UrlPathUtils.backUrlWithApi("/addsecretary");
                requestParams.addBodyParameter("id", mParam1);
                requestParams.addBodyParameter("content", s);
                sendHttpUtils.downloadDataByNew(requestParams);
                break;
            default:
                break;
        }
    }

    //获取与小秘书的对话
    private void getMessageList(int p) {
        // Captured by this request's callback so each reply is tagged with the page it was asked
        // for, even if another page request started meanwhile.
        final int requestPage = p;
        RequestParams params = UrlPathUtils.backUrlWithApi("/secretaryList");
        params.addBodyParameter("id", mParam1);
        params.addBodyParameter("page", "" + requestPage);
        listHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                // Written here and read by listBackInfo straight after, so listBackInfo sees the
                // page this reply belongs to.
                responsePage = requestPage;
                listBackInfo.backInfo(result);
            }
        });
        listHttpUtils.downloadDataByNew(params);
    }

    public void onButtonPressed(Uri uri) {
        // Forwards a Uri to the host when one is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException if the host does not implement the
        // listener.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
