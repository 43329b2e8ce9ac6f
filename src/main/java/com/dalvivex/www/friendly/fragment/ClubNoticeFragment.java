/*
 * Shows a paged list of community announcements in a pull-to-refresh ListView, loaded from
 * "/communityAnnounceList" with the communityId from shared preferences. onViewCreated builds one
 * RequestParams object, wires the list and its footer, and then calls init, whose setupHttpUrl
 * sends the first request right away. Refresh and "more" both reuse that object, swapping its
 * "page" value, and share one response callback. The callback uses isLoading to choose between
 * replacing the list and appending to it. It also uses isHave to decide whether the footer offers
 * another page.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.ClubPartyNoticeAdapter;
import com.dalvivex.www.friendly.api.MyDialogSelectListener;
import com.dalvivex.www.friendly.bean.AnnounceInfo;
import com.dalvivex.www.friendly.bean.AnnounceInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.DeleteItemUtils;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class ClubNoticeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentNoticeListener mListener;
    @ViewInject(R.id.listV_clubActFrag)
    private ListView listV;
    @ViewInject(R.id.swipe_clubActFrag)
    private VpSwipeRefreshLayout swipeRefreshLay;
    @ViewInject(R.id.noData_clubActFrag)
    private LinearLayout noData;
    private List<AnnounceInfoData> aceList;
    private ClubPartyNoticeAdapter adapter;
    private View footer;
    /**
     * True only while the last successful response reported more pages than the current page
     * number; it gates the clickable "more" footer.
     */
    private boolean isHave = false;
    /**
     * False means the next successful response replaces the list, and true means it appends.
     * Refresh resets it to false, and the first response after that sets it back to true.
     */
    private boolean isLoading = false;
    private TextView more;
    private Intent intentBookClubSec;
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;
    private Dialog dialog;
    private String noticeId;
    private DialogUtils dialogUtils;
    private DeleteItemUtils deleteItemUtils;
    private int mPosition;
    private HttpUtilsDownload httpUtilsDownload;
    private RequestParams requestParams;
    /**
     * The page last requested, starting at 1; refresh resets it and each footer click raises it by
     * one.
     */
    private int page = 1;
    public ClubNoticeFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings travel in the arguments Bundle, so onCreate can read them back into mParam1
     * and mParam2.
     */
    public static ClubNoticeFragment newInstance(String param1, String param2) {
        ClubNoticeFragment fragment = new ClubNoticeFragment();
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_club_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        // One implicit Intent, addressed by action string, is built once and reused; each item
        // click overwrites its extras.
        intentBookClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.item_more_footer, null);
        more = (TextView) footer.findViewById(R.id.more_footerItem);
        MyLog.i("noticeInfo","id:"+ApplicationUtils.sharedPreferences.getString("communityId", ""));
        // The params must exist before init runs, because setupHttpUrl sends them immediately. A
        // missing communityId is sent as an empty string.
        requestParams = UrlPathUtils.backUrlWithApi("/communityAnnounceList");
        requestParams.addBodyParameter("communityId", ApplicationUtils.sharedPreferences.getString("communityId", ""));
        requestParams.addBodyParameter("page", page + "");
        // The list, adapter and footer are set up first because the response callback started by
        // init writes to aceList, adapter and listV.
        setupListVByClubNotice();
        init();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    public void init() {
        setupHttpUrl();
        // When the delete helper reports success, the row at mPosition is dropped locally and the
        // adapter redrawn.
        deleteItemUtils = new DeleteItemUtils(new DeleteItemUtils.OnDialogItemListener() {
            @Override
            public void onDialogItem() {
                aceList.remove(mPosition);
                adapter.notifyDataSetChanged();
            }
        }, getContext());
        dialogUtils = new DialogUtils(getContext(), 2312);
        // Selecting a dialog option asks the server to delete the announcement noticeId through
        // "/communityDelAnnounce", then closes the dialog.
        dialog = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int index) {
                //服务器删除
                deleteItemUtils.setupDeleteClub(noticeId, "/communityDelAnnounce");
                dialog.dismiss();
            }
        });
        mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing isLoading makes the response replace the list. Resetting page to 1 and
                // swapping the parameter restarts paging from the first page.
                isLoading = false;
                //加载数据放在这
                page = 1;
                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page",page+"");

                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        };
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLay, mRefreshListener);

    }
    //初始化公告列表
    public void setupListVByClubNotice() {
        aceList = new ArrayList<AnnounceInfoData>();
        adapter = new ClubPartyNoticeAdapter(aceList, getActivity());
        listV.setAdapter(adapter);
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits right after the data rows, so its position equals
                // aceList.size(). With 5 announcements, a tap at position 5 is the footer and
                // opens nothing.
                if (position != aceList.size()) {
                    intentBookClubSec.putExtra("currentFrag", 769);
                    intentBookClubSec.putExtra("actId", aceList.get((int) id).getId());
                    startActivity(intentBookClubSec);
                }
            }
        });
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only at the very top: first visible position 0 and
                // that row's top edge at 0, or no child laid out yet. Otherwise a downward swipe
                // mid-list scrolls instead of refreshing.
                View firstItemView = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && (firstItemView == null || firstItemView.getTop() == 0)) {
                    swipeRefreshLay.setEnabled(true);
                } else {
                    swipeRefreshLay.setEnabled(false);
                }
                // The footer becomes a clickable "more" only while the end of the list is visible
                // and the server reported further pages; a footer click clears isHave, so it asks
                // once per loaded page.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && isHave) {
                    more.setText(getString(R.string.more));
                    footer.setClickable(true);
                } else {
                    more.setText(getString(R.string.footer));
                    footer.setClickable(false);
                }
            }
        });
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isHave makes the next onScroll turn the footer back into a plain label
                // until a response reports further pages. Removing "page" before adding it keeps a
                // single page value in the reused params, for example going from 1 to 2.
                isHave = false;
                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page",""+(++page));
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });
    }

    /**
     * Only a response with code 0 changes the list; every response stops the refresh indicator;
     * parse errors are printed and otherwise ignored.
     */
    public void setupHttpUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("announceInfo", "result:" + result);
                    AnnounceInfo announceInfo = JSONObject.parseObject(result, AnnounceInfo.class);
                    if (announceInfo.getCode() == 0) {
                        // The response's page value is compared with the current page. Requesting
                        // page 1 of a response with page 3 gives true; requesting page 3 gives
                        // false.
                        isHave = page >= announceInfo.getData().getPage() ? false : true;
                        if (!isLoading) {
                            aceList.clear();
                            isLoading = true;
                        }
                        aceList.addAll(announceInfo.getData().getData());
                        if (aceList.size() > 0) {
                            noData.setVisibility(View.GONE);
                            MyLog.i("announceInfo","getFooterViewsCount:"+listV.getFooterViewsCount());
                            // The footer is added only when none is attached, so later pages do
                            // not stack extra footers.
                            if (listV.getFooterViewsCount() == 0)
                                listV.addFooterView(footer);
                        } else {
                            // An empty result shows the no-data view and takes the footer away, so
                            // nothing clickable is left under an empty list.
                            noData.setVisibility(View.VISIBLE);
                            listV.removeFooterView(footer);
                        }
                        adapter.notifyDataSetChanged();
                        swipeRefreshLay.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    swipeRefreshLay.setRefreshing(false);
                }
            }
        });
        // The first request goes out here, during init, with page 1.
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    /**
     * The Uri is forwarded to the host activity only while the fragment is attached, since
     * onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentNotice(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentNoticeListener fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentNoticeListener) {
            mListener = (OnFragmentNoticeListener) context;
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

    public interface OnFragmentNoticeListener {
        void onFragmentNotice(Uri uri);
    }
}
