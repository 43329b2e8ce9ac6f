/*
 * Shows a paged list of community activities fetched from the /communityActivityList endpoint,
 * with pull-to-refresh and a tap-to-load-more footer. One RequestParams object holds the community
 * id and page number and is reused for every request: refresh resets page to 1, and a footer click
 * increments it. Every response lands in the single callback built by setupHttpUrl. That callback
 * appends to actList, which the adapter reads, empties it first on the first response after a
 * refresh, and decides whether the footer may load another page. The scroll listener enables
 * refresh only at the very top of the list and arms the footer.
 */
package com.dalvivex.www.friendly.fragment;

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
import com.dalvivex.www.friendly.adapter.ClubActsAdapter;
import com.dalvivex.www.friendly.bean.ActivityInfo;
import com.dalvivex.www.friendly.bean.ActivityInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ClubActivityFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ClubActivityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ClubActivityFragment extends Fragment {
    /**
     * Bundle keys for the two string arguments written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @ViewInject(R.id.listV_clubActFrag)
    private ListView listV;

    @ViewInject(R.id.swipe_clubActFrag)
    private VpSwipeRefreshLayout swipeRefreshLay;

    @ViewInject(R.id.noData_clubActFrag)
    private LinearLayout noData;

    private String mParam1;
    private String mParam2;
    private String mCurrent;
    /**
     * Footer row inflated once per view creation; it is added to the list only after a response
     * brings at least one activity, and removed when the list ends up empty.
     */
    private View footer;
    private TextView more;

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    private ClubActsAdapter mAdapter;
    /**
     * Shared by refresh, footer clicks and the initial load, so the page parameter must be
     * replaced before each send.
     */
    private RequestParams requestParams;
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * Built with an action string and reused for every item click; each click overwrites the same
     * extras before starting it.
     */
    private Intent intentBookClubSec;
    //控制listView的footerView是否能够按下
    private boolean isHave = false;
    //控制列表刷新。 * false：则清除原有数据
    private boolean isLoading = false;
    /**
     * One-based page of the last request sent; the callback steps it back when a next-page request
     * fails.
     */
    private int page = 1;

    /**
     * Backing list handed to ClubActsAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<ActivityInfoData> actList;
    private OnFragmentInteractionListener mListener;
    private int mPosition;

    public ClubActivityFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClubActivityFragment.
     */
    public static ClubActivityFragment newInstance(String param1, String param2) {
        ClubActivityFragment fragment = new ClubActivityFragment();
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

        intentBookClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");

        footer = LayoutInflater.from(getActivity()).inflate(R.layout.item_more_footer, null);
        more = (TextView) footer.findViewById(R.id.more_footerItem);

        // Built before setupListViewActivity and init because init sends the first request with
        // these parameters; the community id is read once from shared preferences, with an empty
        // string posted when none is stored.
        requestParams = UrlPathUtils.backUrlWithApi("/communityActivityList");
        requestParams.addBodyParameter("communityId", ApplicationUtils.sharedPreferences.getString("communityId",""));
        requestParams.addBodyParameter("page", "" + page);

        setupListViewActivity();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void init() {
        // Must run first, because the refresh listener, the footer click and the initial download
        // below all call httpUtilsDownload, which exists only after this.
        setupHttpUrl();

        mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing isLoading makes the next successful response empty actList before
                // appending, so page 1 replaces the old rows instead of adding to them.
                isLoading = false;
                page = 1;
                // The old page value is removed before the new one is added, so the body carries a
                // single page parameter.
                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page", "" + page);
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        };
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLay, mRefreshListener);

        /**监听listView滚动*/
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                View childAt = absListView.getChildAt(i);
                // Refresh is allowed only when the first visible item is position 0 and its view
                // is missing or flush with the top, so a pull gesture in mid-list scrolls instead
                // of refreshing.
                if (i == 0 && (childAt == null || childAt.getTop() == 0)) {
                    swipeRefreshLay.setEnabled(true);
                } else {
                    swipeRefreshLay.setEnabled(false);
                }
                // Arm the footer while the last row is visible and the previous response reported
                // more pages. A footer click clears isHave, so only the next response can arm it
                // again.
                if ((i + i1) >= i2 && isHave) {
                    more.setText(getString(R.string.more));
                    footer.setClickable(true);
                } else {
                    more.setText(getString(R.string.footer));
                    footer.setClickable(false);
                }
            }
        });


        /**监听footer按钮，获取数据*/
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disarmed at once so repeated taps send no further pages before the response
                // arrives; the pre-increment sends page+1 and keeps it, e.g. page 1 becomes 2.
                isHave = false;
                requestParams.removeParameter("page");
                requestParams.addBodyParameter("page", "" + (++page));
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });

        /**下载数据*/
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    /**
     * 设置listView显示数据
     */
    public void setupListViewActivity() {
        // List and adapter are created before init starts any download, so the callback always has
        // actList and mAdapter to fill.
        actList = new ArrayList<ActivityInfoData>();
        mAdapter = new ClubActsAdapter(actList, getActivity(), false);
        listV.setAdapter(mAdapter);
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Skips the footer row, whose position equals the number of activities; other rows
                // look up the activity by the row id l cast to an index, not by position i.
                if (i != actList.size()) {
                    // Passes a view id under currentFrag together with the chosen activity's id
                    // and title.
                    intentBookClubSec.putExtra("currentFrag", R.id.actsRelate_actsListItem);
                    intentBookClubSec.putExtra("actId", actList.get((int) l).getAid());
                    intentBookClubSec.putExtra("name", actList.get((int) l).getTitle());
                    startActivity(intentBookClubSec);
                }
            }
        });
    }

    /**
     * Builds the one response handler used for every request from this fragment; it tells refresh,
     * initial and next-page loads apart only through isLoading and page.
     */
    public void setupHttpUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String param) {
                /**
                 *数据解析
                 */
                try {
                    ActivityInfo actInfo = JSONObject.parseObject(param, ActivityInfo.class);
                    // A non-zero code or a parse failure leaves the list as it was, re-arms the
                    // footer for a page that failed to load, and stops the refresh indicator.
                    if (actInfo.getCode() == 0) {
                        // A further page exists while the requested page is below the page value
                        // in the response data, e.g. page 2 with 3 gives true and page 3 with 3
                        // gives false.
                        isHave = (page < actInfo.getData().getPage()) ? true : false;
                        // Only the first success after a refresh clears the list, and so does the
                        // first load, since isLoading starts false; later pages append.
                        if (!isLoading) {
                            actList.clear();
                            isLoading = true;
                        }
                        actList.addAll(actInfo.getData().getData());
                        if (actList.size() > 0) {
                            noData.setVisibility(View.GONE);
                            // The footer count check keeps the footer from being added again on
                            // each later page.
                            if (listV.getFooterViewsCount() == 0) {
                                listV.addFooterView(footer);
                            }
                        } else {
                            // An empty result shows the placeholder and drops the footer, so the
                            // empty state has no load-more row.
                            noData.setVisibility(View.VISIBLE);
                            listV.removeFooterView(footer);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (page > 1) {
                        // Stepping back lets the next footer tap retry the same page, e.g. a
                        // failed page 3 restores page 2, and the tap sends 3 again.
                        page--;
                        isHave = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (page > 1) {
                        page--;
                        isHave = true;
                    }
                } finally {
                    // Runs on every outcome, including parse failures, so the refresh spinner is
                    // always stopped.
                    swipeRefreshLay.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Forwards a Uri to the host while attached; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other host throws.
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
