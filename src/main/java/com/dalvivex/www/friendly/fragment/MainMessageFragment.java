/*
 * Shows the home message tab: a list whose header holds an ad carousel, a system-message notice
 * and today's schedule count, and whose body switches between official recommendations for
 * logged-out users and chat conversations for logged-in users. The "isLogin" value in
 * ApplicationUtils.sharedPreferences picks the mode, and setupListView and refresh set the header
 * rows and the list adapter to match. onResume compares the cached isLogin field with the stored
 * value to notice a login or logout made elsewhere. Network answers come back through
 * HttpUtilsDownload callbacks that refill shared lists and post to the Handler, which swaps
 * adapters, notifies them and closes the progress dialog and pull-to-refresh. Conversations are
 * read from the EMClient chat manager on a thread pool, sorted newest first and handed back to the
 * main thread through MSG_CONVER_HANDLER.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMConversationListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.MainActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.LoginActivity;
import com.dalvivex.www.friendly.activity.MsgMainActivity;
import com.dalvivex.www.friendly.activity.SystemMessageActivity;
import com.dalvivex.www.friendly.adapter.MainMsgListAdapter;
import com.dalvivex.www.friendly.adapter.OfficialRecommendAdapter;
import com.dalvivex.www.friendly.bean.AdsFriendInfo;
import com.dalvivex.www.friendly.bean.AdsFriendInfoData;
import com.dalvivex.www.friendly.bean.RecommendSupplyInfo;
import com.dalvivex.www.friendly.bean.ResultActInfo;
import com.dalvivex.www.friendly.bean.ResultActInfoData;
import com.dalvivex.www.friendly.bean.ResultClubInfo;
import com.dalvivex.www.friendly.bean.ResultClubInfoData;
import com.dalvivex.www.friendly.bean.ResultSupplyInfoData;
import com.dalvivex.www.friendly.bean.ScheduleInfo;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.db.UserDao;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CircleViewPagerUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.http.RequestParams;

/**
 * 主界面信息
 */
public class MainMessageFragment extends Fragment {
    /**
     * Bundle keys that newInstance uses to store its two strings and onCreate uses to read them
     * back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Host activity, cast in onAttach and cleared in onDetach; initStatic passes it to
     * MainMsgListAdapter when it builds that adapter.
     */
    private OnFragmentMsgListener mListener;

    /**
     * Filled by ViewUtils.inject in onViewCreated, so this and listMsg are null until then;
     * cancelSwipeRefreshing checks for that.
     */
    @ViewInject(R.id.swipeLay_msgFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.listV_msgFrag)
    private ListView listMsg;
    /**
     * recommendAdapter shows the three recommendation lists when logged out, msgAdapter shows
     * conversationList when logged in; the Handler and setupListView swap them on listMsg.
     */
    private OfficialRecommendAdapter recommendAdapter;
    private MainMsgListAdapter msgAdapter;
    /**
     * The same list object msgAdapter was built with, so it is only cleared and refilled in place,
     * never replaced, and the adapter sees each change after notifyDataSetChanged.
     */
    private List<EMConversation> conversationList;

    private ViewPager viewPager;
    private TextView systemMsg;
    /**
     * Starts empty and is handed to setupViewPager; getAdsByUrl only builds the ad request while
     * this list is empty, and startMsgHandlerCircle checks its size.
     */
    private List<AdsFriendInfoData> adsData;

    /**
     * Built in onCreate, shown in onViewCreated and whenever onResume sees the login state change;
     * the Handler dismisses it on MSG_REFRESH_OFFICAL_HANDLER or MSG_CONVER_HANDLER.
     */
    protected ProgressDialog progressDialog;

    /**
     * Header views found in initStatic: relative is the schedule row and layNotice the
     * system-message row, both shown only when logged in, while clubLay and datePlan are shown
     * only when logged out.
     */
    private View headerView;
    private RelativeLayout layNotice, relative, clubLay;
    private Button datePlan;
    private TextView planNum;
    private TextView date;
    /**
     * Text for the date TextView when logged in; onViewCreated writes it with Chinese
     * year/month/day marks and onResume rewrites it in hyphen form, so the format seen depends on
     * whether the fragment has resumed.
     */
    private String dateNow;

    /**
     * Built once by getAdsByUrl and reused by initStatic and pull-to-refresh, which start a new
     * download with the same paramsAds.
     */
    private HttpUtilsDownload httpUtilsDownloadAds;
    private RequestParams paramsAds;
    /**
     * Reassigned by each of the three getRecommend methods, so it holds whichever downloader was
     * built last.
     */
    private HttpUtilsDownload httpUtilsDownload;       //获取官方推荐的网络请求
    private HttpUtilsDownload msgHttpUtils;       //获取系统消息的网络请求
    private HttpUtilsDownload dateGetHttpUtils;     //获取日程安排的网络请求(在首界面)

    /**
     * Rebuilt for /getMessage before each call on an existing msgHttpUtils; getMessageByUrl sets
     * it when it creates the downloader.
     */
    private RequestParams msgParams;

    /**
     * Cached copy of the stored login value; setupListView and pull-to-refresh read this field, so
     * callers update it first, and onResume compares it with the stored value to detect a change.
     */
    private boolean isLogin;
    private RequestParams dateParams;
    /**
     * Both built once in onViewCreated; the schedule row click adds the "currentFrag" extra to
     * intentMsg before starting it.
     */
    private Intent intentMsg, intentSystemMsg;
    /**
     * Created in onCreate and queried from the background task in loadConversationList.
     */
    private UserDao userDao;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * Set to the current time only in onViewCreated, so every later date string and schedule
     * request reuses that moment.
     */
    private Calendar calendar;
    /**
     * Replaced by each setupViewPager call; onPause stops its auto-scroll and
     * startMsgHandlerCircle starts it again.
     */
    private CircleViewPagerUtils circleVPUtils;
    private ExecutorService executorThreadPool;
    /**
     * Handler codes: 0 rebinds msgAdapter and reloads conversations, 3 shows recommendations, 4
     * delivers a loaded conversation list; handleMessage has no action for 1 and 2.
     */
    private final int MSG_REFRESH_HANDLER = 0;
    private final int MSG_REFRESH_OFFICAL_HANDLER = 3;
    private final int MSG_STOP_CIRCLE_HANDLER = 1;
    private final int MSG_START_CIRCLE_HANDLER = 2;
    private final int MSG_CONVER_HANDLER = 4;          //conversation

    /**
     * Owned here and shared with recommendAdapter; the callbacks clear and refill them in place so
     * the adapter keeps valid references.
     */
    private List<ResultClubInfoData> clubList;
    private List<ResultSupplyInfoData> supplyList;
    private List<ResultActInfoData> actList;

    /**
     * Set by refresh(String) and read once by loadConversationList, which resets it before the
     * background task starts.
     */
    private String nameId;   //被删除的会话用户ID
    /**
     * Set true in onPause; onResume restarts the carousel only when it is set.
     */
    private boolean is_stop;
    protected List<Integer> delPosition;

    /**
     * Fragments need a public no-argument constructor; arguments come only through newInstance.
     */
    public MainMessageFragment() {
        delPosition = new ArrayList<>();
        is_stop = false;
    }

    /**
     * Packs both strings into the arguments Bundle so they survive the fragment being recreated by
     * the system.
     */
    public static MainMessageFragment newInstance(String param1, String param2) {
        MainMessageFragment fragment = new MainMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The pool, UserDao and dialog are made before any view exists; getContext already works here
     * because onAttach has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        executorThreadPool = Executors.newCachedThreadPool();

        userDao = new UserDao(getContext());

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Only the bare layout; the header is added to the list later in initStatic.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_msg, container, false);
    }

    //刷新
    public void refresh() {
        // Reads the stored value rather than the cached field, so a refresh always follows the
        // current login state.
        isLogin = ApplicationUtils.sharedPreferences.getBoolean("isLogin", false);
        MyLog.i("refreshInfoMain", "refresh:" + isLogin);

        // Logged out: header set to the login prompt, recommendations adapter attached and all
        // three recommendation lists fetched again.
        if (!isLogin) {
            clubLay.setVisibility(View.VISIBLE);
            relative.setVisibility(View.GONE);
            date.setText("你目前没有活动安排");
            datePlan.setVisibility(View.VISIBLE);
            planNum.setVisibility(View.GONE);
            layNotice.setVisibility(View.GONE);

            listMsg.setAdapter(recommendAdapter);

            getRecommendClubByUrl();
            getRecommendSupplyByUrl();
            getRecommendActByUrl();
        } else {
            relative.setVisibility(View.VISIBLE);
            clubLay.setVisibility(View.GONE);
            datePlan.setVisibility(View.GONE);
            planNum.setVisibility(View.GONE);
            layNotice.setVisibility(View.VISIBLE);

            // When the downloader does not exist yet, getDatePlanByUrl creates it together with
            // dateParams already holding the date, so the else branch only starts it.
            if (dateGetHttpUtils != null) {
                dateParams = UrlPathUtils.backUrlWithApi("/getSchedule");
                // Calendar.MONTH is zero-based, hence the +1; parts are not zero-padded, so month
                // index 2 and day 5 give "...-3-5".
                String s_date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
                dateParams.addBodyParameter("date", s_date);
                dateGetHttpUtils.downloadDataByNew(dateParams);
            } else {
                getDatePlanByUrl();
                dateGetHttpUtils.downloadDataByNew(dateParams);
            }
            date.setText(dateNow);
            // Posted instead of reloading directly, so the conversation reload runs from the main
            // looper after the current work finishes.
            handler.sendEmptyMessage(MSG_REFRESH_HANDLER);
        }
    }

    /**
     * Only when logged in: stores the conversation id that the next load should delete and
     * triggers that reload.
     */
    public void refresh(String id) {
        if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
            nameId = id;
            handler.sendEmptyMessage(MSG_REFRESH_HANDLER);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first, since every view field annotated with ViewInject is null until this
        // runs.
        ViewUtils.inject(this, view);

        // Stays up until the first list answer reaches the Handler.
        if (progressDialog != null) {
            progressDialog.show();
        }

        intentMsg = new Intent(getActivity(), MsgMainActivity.class);
        intentSystemMsg = new Intent(getContext(), SystemMessageActivity.class);

        calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Calendar.MONTH is zero-based, so month index 0 is shown as 1 before the 月 mark.
        dateNow = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1)
                + "月" + calendar.get(Calendar.DATE) + "日";

        // Pull-to-refresh: re-applies the view mode, downloads ads again only when logged in
        // (otherwise stops the spinner at once), then initData refetches recommendations if logged
        // out.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setupListView();
                // Uses the cached field, so the choice follows the last refresh, resume or
                // initData rather than the stored value.
                boolean flag = isLogin;

                if (httpUtilsDownloadAds != null & flag) {
                    httpUtilsDownloadAds.downloadDataByNew(paramsAds);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }

                initData();

                MainActivity.instance.hideWaring();
            }
        };

        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout, onRefreshListener);

        // Registered here and removed in onDestroy; its callback calls initData.
        EMClient.getInstance().chatManager().addConversationListener(conversationListener);

        // initStatic must run before setupListView, which uses the header views and adapters that
        // initStatic creates.
        initStatic();
        setupListView();
    }

    //初始化静态的东西（界面）
    public void initStatic() {
        // Inflated with no parent and attached later with addHeaderView.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_msg_header, null);
        systemMsg = (TextView) headerView.findViewById(R.id.content_msgHeaderItem);
        layNotice = (RelativeLayout) headerView.findViewById(R.id.relate_msgHeaderItem);
        relative = (RelativeLayout) headerView.findViewById(R.id.datePlan_msgHeaderItem);
        clubLay = (RelativeLayout) headerView.findViewById(R.id.cluLay_msgHeaderItem);
        datePlan = (Button) headerView.findViewById(R.id.acts_msgHeaderItem);
        planNum = (TextView) headerView.findViewById(R.id.dateNum_msgHeaderItem);
        date = (TextView) headerView.findViewById(R.id.date_msgHeaderItem);
        viewPager = (ViewPager) headerView.findViewById(R.id.viewPager_mainMsgFrag);

        // The carousel is set up on an empty list first so circleVPUtils exists before any ad
        // answer arrives; the ad callback fills it.
        adsData = new ArrayList<>();
        setupViewPager(adsData);

        //获取广告
        if (httpUtilsDownloadAds == null) {
            getAdsByUrl();
        } else {
            httpUtilsDownloadAds.downloadDataByNew(paramsAds);
        }

        // The header is added before any adapter is set on listMsg, which older ListView versions
        // require; setupListView sets the adapter afterwards.
        listMsg.addHeaderView(headerView);
        clubList = new ArrayList<>();
        supplyList = new ArrayList<>();
        actList = new ArrayList<>();

        layNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intentSystemMsg);
            }
        });

        clubLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });

        // Opens the message screen only when the stored flag says logged in, passing 259 under
        // "currentFrag" for that activity to read.
        relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                    intentMsg.putExtra("currentFrag", 259);
                    startActivity(intentMsg);
                }
            }
        });

        // Both adapters keep the list references passed here, so later in-place changes show after
        // notifyDataSetChanged.
        recommendAdapter = new OfficialRecommendAdapter(clubList, actList, supplyList, getActivity());

        conversationList = new ArrayList<>();
        msgAdapter = new MainMsgListAdapter(conversationList, getActivity(), mListener);

        // First data load for the logged-out case; the logged-in load comes from setupListView and
        // the Handler.
        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Also refreshes the cached flag; when logged in, that update is all this method does,
        // which is also the case when the conversation listener calls it.
        isLogin = ApplicationUtils.sharedPreferences.getBoolean("isLogin", false);

        if (!isLogin) {
            getRecommendClubByUrl();
            getRecommendSupplyByUrl();
            getRecommendActByUrl();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.i("mainActVpInfo", "onResume");
        // Rewrites dateNow in hyphen form, for example month index 0 becomes "-1-", so after a
        // resume the header shows this form.
        dateNow = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        // A mismatch means the user logged in or out while away: show the dialog, switch the view
        // mode, then load the data for the new mode.
        if (isLogin != ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
            if (progressDialog != null) {
                progressDialog.show();
            }

            isLogin = ApplicationUtils.sharedPreferences.getBoolean("isLogin", false);

            setupListView();
            if (isLogin) {
                handler.sendEmptyMessage(MSG_REFRESH_HANDLER);
            } else {
                getRecommendClubByUrl();
                getRecommendSupplyByUrl();
                getRecommendActByUrl();

                handler.sendEmptyMessage(MSG_REFRESH_OFFICAL_HANDLER);
            }
            // After switching to logged in, fetches the system-message count and today's schedule
            // count; both downloaders are created on first use.
            if (isLogin) {
                if (msgHttpUtils != null) {
                    msgParams = UrlPathUtils.backUrlWithApi("/getMessage");
                    msgHttpUtils.downloadDataByNew(msgParams);
                } else {
                    getMessageByUrl();
                    msgHttpUtils.downloadDataByNew(msgParams);
                }

                if (dateGetHttpUtils != null) {
                    dateParams = UrlPathUtils.backUrlWithApi("/getSchedule");
                    String date1 = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
                    dateParams.addBodyParameter("date", date1);
                    dateGetHttpUtils.downloadDataByNew(dateParams);
                } else {
                    getDatePlanByUrl();
                    dateGetHttpUtils.downloadDataByNew(dateParams);
                }
            }

        } else {
            // "refreshMessage" is a one-shot request stored elsewhere; it is set back to false
            // after refresh so it fires once.
            if (ApplicationUtils.sharedPreferences.getBoolean("refreshMessage", false)) {
                refresh();
                ApplicationUtils.spEditor.putBoolean("refreshMessage", false).commit();
            } else if (isLogin) {
                // With no mode change and logged in, reloads conversations and the system-message
                // count on every resume.
                if (conversationList == null) {
                    conversationList = new ArrayList<>();
                }
                conversationList.clear();
                loadConversationList();
                if (msgHttpUtils != null) {
                    msgParams = UrlPathUtils.backUrlWithApi("/getMessage");
                    msgHttpUtils.downloadDataByNew(msgParams);
                } else {
                    getMessageByUrl();
                    msgHttpUtils.downloadDataByNew(msgParams);
                }
            }
        }
        // Only restarts the carousel after onPause has stopped it.
        if (is_stop) {
            startMsgHandlerCircle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.i("msgInfo", "onPause");
        swipeRefreshLayout.setRefreshing(false);
        //处理移动界面
        is_stop = true;
        // Auto-scroll stops while the fragment is not in front; onResume restarts it.
        circleVPUtils.stopCircleHandlerViewPager();
    }

    /**
     * is_stop is cleared only when there are ads, while auto-scroll is started in every case.
     */
    public void startMsgHandlerCircle() {
        if (circleVPUtils != null) {
            if (adsData.size() > 0) {
                is_stop = false;
            }
        }
        circleVPUtils.startCircleHandlerViewPager();
    }

    /**
     * 取消刷新
     */
    public void cancelSwipeRefreshing() {
        // Null check lets outside callers use this before the views are injected.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    //更新listView内容
    public void setupListView() {
        // Reads the cached isLogin, so callers set it before calling; logged in, it also starts a
        // schedule request for today.
        if (!isLogin) {
            clubLay.setVisibility(View.VISIBLE);
            relative.setVisibility(View.GONE);
            date.setText("你目前没有活动安排");
            datePlan.setVisibility(View.VISIBLE);
            planNum.setVisibility(View.GONE);
            layNotice.setVisibility(View.GONE);

            listMsg.setAdapter(recommendAdapter);
        } else {
            relative.setVisibility(View.VISIBLE);
            clubLay.setVisibility(View.GONE);
            datePlan.setVisibility(View.GONE);
            planNum.setVisibility(View.GONE);
            layNotice.setVisibility(View.VISIBLE);

            if (dateGetHttpUtils != null) {
                dateParams = UrlPathUtils.backUrlWithApi("/getSchedule");
                String s_date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
                dateParams.addBodyParameter("date", s_date);
                dateGetHttpUtils.downloadDataByNew(dateParams);
            } else {
                getDatePlanByUrl();
                dateGetHttpUtils.downloadDataByNew(dateParams);
            }
            date.setText(dateNow);
            listMsg.setAdapter(msgAdapter);

            // Pull-to-refresh is enabled only while the list is at its top, that is first visible
            // position 0 and that view missing or at top 0; otherwise a downward swipe scrolls the
            // list.
            listMsg.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    View firstVisibleItemView = view.getChildAt(firstVisibleItem);
                    if (firstVisibleItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            });

        }
    }

    /**
     * 获取系统消息
     */
    public void getMessageByUrl() {
        // Builds the downloader and msgParams but does not start it; every caller starts
        // downloadDataByNew(msgParams) right after.
        msgHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("systemMsgInfoMain", "result:" + result);
                    JSONObject jsonObj = JSON.parseObject(result);
                    // Code 0 is success; a non-zero count is shown as "【N条】" coloured red from the
                    // 【 to the end, so count 3 gives a red "【3条】"; count 0 clears the text, and
                    // any other code shows the errorMessage as a toast.
                    if (0 == jsonObj.getInteger("code")) {
                        JSONObject jsonSystem = JSON.parseObject(jsonObj.getString("data"));
                        if (0 != jsonSystem.getInteger("count")) {
                            String string = "【" + jsonSystem.getInteger("count") + "条】";
                            CharSequence s = TextColorSizeUtils.setTextPartColorByNeed(string, string.indexOf("【"), string.length(),
                                    ContextCompat.getColor(getContext(), R.color.colorRed));
                            systemMsg.setText(s);
                        } else {
                            systemMsg.setText("");
                        }
                    } else {
                        UrlPathUtils.setupToast(getContext(), jsonObj.getString("errorMessage"));
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, leaving the previous text in place.
                    e.printStackTrace();
                }
            }
        });
        msgParams = UrlPathUtils.backUrlWithApi("/getMessage");
    }

    /**
     * Captures the pending delete id on the main thread, loads, deletes and reloads on the pool,
     * then posts the result to the Handler.
     */
    protected void loadConversationList() {
        if (executorThreadPool == null) {
            executorThreadPool = Executors.newCachedThreadPool();
        }
        // Runs off the main thread; the loaded list is put into the adapter's list on the main
        // thread, by MSG_CONVER_HANDLER.
        final String pendingId = nameId;
        // Cleared right after capture so each id is used for a single load.
        nameId = new String();
        executorThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<EMConversation> loadList = loadAllConversation();
                MyLog.i("msgInfo", "load:" + loadList.size());
                String delId = pendingId;
                // Replaces a null or empty id with an empty string so the equals call below never
                // gets null.
                if (TextUtils.isEmpty(delId)) {
                    delId = new String("");
                }

                try {
                    for (int i = 0; i < loadList.size(); i++) {
                        // The conversation whose id matches the pending one is removed through the
                        // chat manager; a failing delete is logged and the loop goes on.
                        if (loadList.get(i).conversationId().equals(delId)) {
                            try {
                                EMClient.getInstance().chatManager().deleteConversation(delId, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (userDao.queryFriendByName(loadList.get(i).conversationId()).size() == 0) {
                            }
                        }
                    }

                    // The list is reloaded because the delete changed the SDK's conversation map.
                    handler.obtainMessage(MSG_CONVER_HANDLER, loadAllConversation()).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * get all conversation
     */
    private List<EMConversation> loadAllConversation() {
        // Snapshots the SDK's conversation map, skipping conversations with no messages, and
        // returns them ordered by last message time, newest first.
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // Holds the map's lock while iterating it.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        try {
            // The sort is skipped for an empty list; a failing sort is logged and the unsorted
            // order is returned.
            if (sortList.size() != 0) {
                sortConversationByLastChatTime(sortList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<EMConversation> arrayList = new ArrayList<>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            arrayList.add(sortItem.second);
        }
        return arrayList;
    }

    /**
     * sort conversations according time stamp of last message
     * @param conversationList
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        // Descending by last message time: when con2 is later, con1 goes after it, so times 100
        // and 200 come out as 200, 100.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                // The times are boxed Long values, so equals compares their values where == would
                // compare references.
                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * 获取日程安排数目
     */
    public void getDatePlanByUrl() {
        // Builds the schedule downloader and dateParams for today but does not start it; callers
        // start it right after.
        dateGetHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("datePlan", "result main:" + result);

                    ScheduleInfo scheduleInfo = JSONObject.parseObject(result, ScheduleInfo.class);
                    // Code 0 with a non-zero count shows that number in planNum, a count of 0
                    // hides it, and any other code shows the error as a toast.
                    if (0 == scheduleInfo.getCode()) {
                        if (scheduleInfo.getData().getCount() != 0) {
                            planNum.setVisibility(View.VISIBLE);
                            planNum.setText(scheduleInfo.getData().getCount() + "");
                        } else {
                            planNum.setVisibility(View.GONE);
                        }
                    } else {
                        UrlPathUtils.setupToast(getContext(), scheduleInfo.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        String s_date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        dateParams = UrlPathUtils.backUrlWithApi("/getSchedule");
        dateParams.addBodyParameter("date", s_date);
    }

    /**
     * 获取广告
     */
    public void getAdsByUrl() {
        // Builds the request only while adsData is empty; the first fetch may be answered from
        // cache, while later fetches go through downloadDataByNew.
        if (adsData != null && adsData.size() <= 0) {
            httpUtilsDownloadAds = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
                @Override
                public void backInfo(String result) {
                    MyLog.i("adsPlaceData", "result:" + result);

                    AdsFriendInfo adsFriendInfo = JSONObject.parseObject(result, AdsFriendInfo.class);
                    // On code 0 the ad list goes to circleVPUtils and a running pull-to-refresh
                    // spinner is stopped; any other code changes nothing.
                    if (0 == adsFriendInfo.getCode()) {
                        MainActivity.instance.hideWaring();
                        circleVPUtils.setupViewPager(adsFriendInfo.getData());
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            });
            paramsAds = UrlPathUtils.backUrlWithApi("/getAd");
            paramsAds.addBodyParameter("ad_place", "news_home");
            httpUtilsDownloadAds.downloadDataByNewWithCache(paramsAds);
        }
    }

    /**
     * 设置ViewPager和圆点
     */
    public void setupViewPager(final List<AdsFriendInfoData> data) {
        // Replaces any earlier helper with a new one bound to viewPager and this data list.
        circleVPUtils = new CircleViewPagerUtils(data, viewPager, 2, getActivity());
        circleVPUtils.setupViewPager();
    }

    /**
     * 获取官方推荐的供应信息
     */
    private void getRecommendSupplyByUrl() {
        // Supply list, request type "3"; the activity and club fetchers are the same except for
        // type and target list.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                RecommendSupplyInfo recommendSupplyInfo = JSONObject.parseObject(result, RecommendSupplyInfo.class);
                if (recommendSupplyInfo.getCode() == 0) {
                    supplyList.clear();
                    supplyList.addAll(recommendSupplyInfo.getData());
                    // Each answer redraws the list, so it shows whichever lists have come back,
                    // an empty one included.
                        handler.sendEmptyMessage(MSG_REFRESH_OFFICAL_HANDLER);
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                }
            }
        });

        // All three recommendation fetches use this endpoint and differ only in the type value:
        // "1" club, "2" activity, "3" supply.
        RequestParams params = UrlPathUtils.backUrlWithApi("/official_recommendation");
        params.addBodyParameter("type", "3");
        httpUtilsDownload.downloadDataByNew(params);

    }

    /**
     * 获取官方推荐的活动
     */
    private void getRecommendActByUrl() {
        // Activity list, request type "2"; on code 0 it refills actList in place.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                ResultActInfo resultActInfo = JSONObject.parseObject(result, ResultActInfo.class);
                if (resultActInfo.getCode() == 0) {
                    actList.clear();
                    actList.addAll(resultActInfo.getData());
                    // Same rule as the supply callback.
                        handler.sendEmptyMessage(MSG_REFRESH_OFFICAL_HANDLER);
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                }
            }
        });

        RequestParams params = UrlPathUtils.backUrlWithApi("/official_recommendation");
        params.addBodyParameter("type", "2");
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 获取官方推荐小队
     */
    private void getRecommendClubByUrl() {
        // Club list, request type "1"; on code 0 it refills clubList in place.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                ResultClubInfo recommendClubInfo = JSONObject.parseObject(result, ResultClubInfo.class);
                if (recommendClubInfo.getCode() == 0) {
                    clubList.clear();
                    clubList.addAll(recommendClubInfo.getData());
                    // Same rule as the supply callback.
                        handler.sendEmptyMessage(MSG_REFRESH_OFFICAL_HANDLER);
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                }
            }
        });

        RequestParams params = UrlPathUtils.backUrlWithApi("/official_recommendation");
        params.addBodyParameter("type", "1");
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * Created with no explicit Looper, so it runs messages on the thread that built the fragment;
     * background work reaches the UI only through here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Rebinds msgAdapter and empties the list before starting the load, so the old
                // rows disappear until MSG_CONVER_HANDLER brings the new ones.
                case MSG_REFRESH_HANDLER:
                    if (msgAdapter != null) {
                        listMsg.setAdapter(msgAdapter);
                        conversationList.clear();
                        loadConversationList();
                    }
                    break;
                case MSG_STOP_CIRCLE_HANDLER:

                    break;
                case MSG_START_CIRCLE_HANDLER:

                    break;
                // Shows the recommendations and closes the dialog, so the first of the three
                // answers to arrive dismisses it.
                case MSG_REFRESH_OFFICAL_HANDLER:
                    if (recommendAdapter != null) {
                        listMsg.setAdapter(recommendAdapter);
                        recommendAdapter.notifyDataSetChanged();
                    }

                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                // Posted by loadConversationList with the loaded list, which refills the adapter's. Also ends
                // pull-to-refresh and closes the progress dialog.
                case MSG_CONVER_HANDLER:
                    conversationList.clear();
                    // message.obj is the List built by loadAllConversation in
                    // loadConversationList, so the cast holds.
                    conversationList.addAll((List<EMConversation>) message.obj);
                    if (msgAdapter != null) {
                        listMsg.setAdapter(msgAdapter);
                        msgAdapter.notifyDataSetChanged();
                    }
                    if (swipeRefreshLayout != null) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    break;
            }
        }
    };

    /**
     * The host must implement OnFragmentMsgListener, otherwise attaching throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentMsgListener) {
            mListener = (OnFragmentMsgListener) context;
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
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed on a new pool rather than executorThreadPool; any exception is
        // logged.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().chatManager().removeConversationListener(conversationListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Implemented by the host activity, which onAttach checks; this class only passes it to
     * MainMsgListAdapter.
     */
    public interface OnFragmentMsgListener {
        public void onFragmentMsg(int type);
    }

    /**
     * On an SDK conversation update it calls initData, which refetches recommendations when logged
     * out and otherwise only refreshes isLogin.
     */
    private EMConversationListener conversationListener = new EMConversationListener() {
        @Override
        public void onCoversationUpdate() {
            initData();
        }
    };
}
