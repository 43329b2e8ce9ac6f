/*
 * Shows the user's joined clubs and their friends in one ListView. The list's header holds the
 * new-friend and new-club entries and a friend search box, and its footer is a no-data message
 * that appears only while the friend list is empty. Loading starts in onViewCreated: the
 * /manageCommunity response fills the club rows and then loads friends, from the in-memory map in
 * ApplicationUtils on the first load and from /friend after any refresh. Pull-to-refresh,
 * refreshFriendClubList and onResume (when the "refreshFriend" preference is set) all rerun that
 * chain through setupHttpUrlFriend. Searches query UserDao on a two-thread pool and hand their
 * results to the main-thread handler. The host activity must implement OnFragmentMainBookListener
 * and receives -1 from the header entries.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.MainActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.MainPBookClubAdapter;
import com.dalvivex.www.friendly.bean.ApplyClubInfo;
import com.dalvivex.www.friendly.bean.BookFriendInfo;
import com.dalvivex.www.friendly.bean.ClubJoinInfo;
import com.dalvivex.www.friendly.bean.ClubJoinInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.db.UserDao;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.EaseCommonUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.http.RequestParams;

/**
 * {@link Fragment} subclass.
 * Use the {@link MainPhoneBookFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainPhoneBookFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RequestParams friendParams;
    /**
     * httpUtilsFriend handles the /friend response and is created in onViewCreated. httpUtilsApply
     * is only used by getApplyClub.
     */
    private HttpUtilsDownload httpUtilsFriend, httpUtilsApply;

    private String mParam1;
    private String mParam2;

    private OnFragmentMainBookListener mListener;
    private TextView noDataText;
    private View header, footer;
    private RelativeLayout newFriend, newClub;
    private ImageView redFriend, redClub, delete;
    private EditText searchInput;
    private TextView startS;

    @ViewInject(R.id.listV_mainBookFrag)
    private ListView listV;
    private MainPBookClubAdapter adapter;
    /**
     * Client for /manageCommunity, built in setupHttpUrl during onViewCreated and reused by
     * setupHttpUrlFriend, so a refresh can only be requested once the view has been created.
     */
    private HttpUtilsDownload httpUtilsDownload;
    private RequestParams requestParams;
    /**
     * Club rows and friend rows handed to the adapter; the response callbacks and the handler
     * clear and refill these lists in place rather than replacing them.
     */
    private List<ClubJoinInfoData> mClubList;
    private List<BookFriendInfo> bookFriendInfos;
    private ProgressDialog progressDialog;
    private UserDao userDao;
    protected List<EaseUser> contactList = new ArrayList<EaseUser>();
    private Map<String, EaseUser> contactsMap;
    private Map<String, BookFriendInfo> friendsMap;
    /**
     * isMoveC starts true and isMoveF false, so the first tap on the new-friend entry already
     * reports -1 to the host. A tap on new-club reports -1 only after new-friend has been tapped;
     * both flags stay true once set.
     */
    private boolean isMoveC = true;
    private boolean isMoveF = false;
    private ExecutorService executorService;
    /**
     * Mirrors the search box text on every change; the search task reads it later from a pool
     * thread.
     */
    private String keyword = new String("");
    private InputMethodManager manager;
    /**
     * isClub becomes true after a successful club response. isFriend is initialised true and not
     * reassigned in this class, so every successful club response reloads the friends.
     */
    private boolean isClub = false;
    private boolean isFriend = true;
    /**
     * False until setupHttpUrlFriend first runs and never reset afterwards, so from then on each
     * club response fetches /friend from the network instead of reading the cached map.
     */
    private boolean isRefresh = false;
    @ViewInject(R.id.swipe_mainPBFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;


    /**
     * One implicit intent addressed by action string, shared by both header entries; each click
     * overwrites its "currentFrag" extra before starting it.
     */
    private Intent intentNew;

    public MainPhoneBookFragment() {
        // Required empty public constructor
    }

    public static MainPhoneBookFragment newInstance(String param1, String param2) {
        MainPhoneBookFragment fragment = new MainPhoneBookFragment();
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
        mClubList = new ArrayList<>();
        bookFriendInfos = new ArrayList<>();
        userDao = new UserDao(getContext());
        // The loading dialog is created here but shown in onViewCreated and dismissed by the first
        // club response.
        progressDialog =  new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
        // Two worker threads serve search queries; the pool is shut down in onDestroy.
        executorService = Executors.newFixedThreadPool(2);
        // Cleared on creation, so the onResume that follows onViewCreated does not start a second
        // load on top of the one already under way.
        ApplicationUtils.spEditor.putBoolean("refreshFriend", false).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_phone_book, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before anything touches listV or swipeRefreshLayout, because only the
        // annotations assign them.
        ViewUtils.inject(this, view);
        if (progressDialog != null) {
            // The dialog stays up until the /manageCommunity callback runs. That callback
            // dismisses it whether parsing succeeded or failed.
            progressDialog.show();
        }
        intentNew = new Intent(".friendly.activity.PhoneBookMainActivity");
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the text also fires the TextWatcher, which resets keyword and hides the
                // clear button, so the refresh shows the full list instead of search results.
                searchInput.setText("");
                setupHttpUrlFriend();
                MainActivity.instance.hideWaring();
            }
        };
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout, onRefreshListener);
        // The header is built before setupListViewClub sets the adapter. footer and noDataText
        // must exist before any response callback toggles or changes them.
        setupListViewHeader();
        setupListViewClub();
        // For the /friend response, the same data array is parsed twice: once for
        // ApplicationUtils.getFriendList and once into bookFriendInfos. A non-zero code leaves the
        // list and the spinner unchanged. A parse failure still notifies the adapter and stops the
        // spinner.
        httpUtilsFriend = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("loginFriend", "result:" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getInteger("code");
                    if (code == 0) {//好友列表返回
                        ApplicationUtils.getFriendList(JSONObject.parseArray(jsonObject.getString("data"), BookFriendInfo.class));
                        if (bookFriendInfos != null) {
                            bookFriendInfos.clear();
                        } else {
                            bookFriendInfos = new ArrayList<>();
                        }
                        bookFriendInfos.addAll(JSONObject.parseArray(jsonObject.getString("data"), BookFriendInfo.class));
                        // The footer is attached only while the list is empty, and the count
                        // checks stop it being added twice or removed when absent. For example, 3
                        // friends removes it and 0 friends adds it.
                        if (bookFriendInfos.size() > 0) {
                            if (listV.getFooterViewsCount() > 0) {
                                listV.removeFooterView(footer);
                            }
                        } else {
                            if (listV.getFooterViewsCount() == 0) {
                                listV.addFooterView(footer);
                            }
                        }
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    cancelSwipeRefreshing();
                }
            }
        });
        // Starts the first club-then-friends load.
        setupHttpUrl();
    }

    /**
     * Lets the host trigger the same reload as a pull-to-refresh, but without clearing the search
     * box.
     */
    public void refreshFriendClubList() {
        setupHttpUrlFriend();
    }

    public void setRedFriend() {
        if (redFriend != null) {
            redFriend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.i("adapterInfoBook", "onResume:");
        // Another screen can set "refreshFriend" to request a reload on return. The flag is reset
        // right after the reload starts, so each request triggers one load.
        if (ApplicationUtils.sharedPreferences.getBoolean("refreshFriend", false)) {
            setupHttpUrlFriend();
            ApplicationUtils.spEditor.putBoolean("refreshFriend", false).apply();
        }
    }

    public void cancelSwipeRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void setupListViewHeader() {
        header = LayoutInflater.from(getContext()).inflate(R.layout.header_main_book, null);
        listV.addHeaderView(header);
        //刷新控件滚动处理
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible position. Refresh is enabled only when position 0 is
                // visible with its top flush at 0; for example, i=0 and top=0 enables it, while
                // i=0 with top=-40 or i=3 disables it, so pulling mid-list scrolls instead of
                // refreshing. When getChildAt(i) returns null, the enabled state is left as it
                // was.
                View firstChild = absListView.getChildAt(i);
                if (firstChild != null) {
                    int pad = firstChild.getTop();
                    if (i == 0 && (firstChild == null || pad == 0)) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        });

        footer = LayoutInflater.from(getContext()).inflate(R.layout.no_data_layout, null);
        // The footer text switches between the empty-friends message set by the club callback and
        // the search-miss message set when a search starts.
        noDataText = (TextView) footer.findViewById(R.id.noData_msgAddFrag);
        newFriend = (RelativeLayout) header.findViewById(R.id.friend_phoneBookHeader);
        redFriend = (ImageView) header.findViewById(R.id.redPoint_mainBookHeader);
        redClub = (ImageView) header.findViewById(R.id.redClubPoint_mainBookHeader);
        newClub = (RelativeLayout) header.findViewById(R.id.newOrg_phoneBookHeader);
        searchInput = (EditText) header.findViewById(R.id.search_mainPbHeader);
        startS = (TextView) header.findViewById(R.id.start_mainPbHeader);
        delete = (ImageView) header.findViewById(R.id.clear_pBookFrag);
        manager = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box holds text.
                if (s.length() > 0) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
                keyword = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });
        startS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the search so the result list is not covered.
                manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                noDataText.setText("未搜索到好友");
                // The database query runs on the pool, and message 1 hands the found friends and the
                // view update to the handler.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        handler.obtainMessage(1, userDao.queryFriendByName(keyword)).sendToTarget();
                    }
                });
            }
        });
        newFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra carries the tapped entry's view id, so the started screen can tell
                // which header entry opened it.
                intentNew.putExtra("currentFrag", R.id.friend_phoneBookHeader);
                if (redFriend.getVisibility() == View.VISIBLE) {
                    redFriend.setVisibility(View.GONE);
                }
                isMoveF = true;
                if (isMoveC) {
                    mListener.onFragmentMainBook(-1);
                }
                startActivity(intentNew);
            }
        });
        newClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same shared intent as the new-friend entry, now carrying the new-club view id.
                intentNew.putExtra("currentFrag", R.id.newOrg_phoneBookHeader);
                if (redClub.getVisibility() == View.VISIBLE) {
                    redClub.setVisibility(View.GONE);
                }
                isMoveC = true;
                if (isMoveF) {
                    mListener.onFragmentMainBook(-1);
                }
                startActivity(intentNew);
            }
        });
    }

    public void setupListViewClub() {
        // Both lists are the same objects the callbacks refill, so notifyDataSetChanged after each
        // refill is enough to redraw.
        adapter = new MainPBookClubAdapter(mClubList, bookFriendInfos, getActivity());
        listV.setAdapter(adapter);
    }

    public void setupHttpUrl() {
        // On code 0 the club rows are replaced, then friends are reloaded: from the cached map
        // through getFriendList before any refresh, and from /friend through httpUtilsFriend after
        // one. Because bookFriendInfos is cleared first, only clubs show until the friend reload
        // finishes. A non-zero code or a parse error leaves both lists untouched, but the dialog
        // is still dismissed.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("bookInfo", "club result:" + result);
                    ClubJoinInfo clubInfo = JSONObject.parseObject(result, ClubJoinInfo.class);
                    if (clubInfo.getCode() == 0) {
                        if (mClubList == null) {
                            mClubList = new ArrayList<>();
                        }
                            mClubList.clear();
                        if (clubInfo.getData().size() > 0) {
                            mClubList.addAll(clubInfo.getData());
                        }
                        isClub = true;
                        if (isFriend) {
                            bookFriendInfos.clear();
                            // Replaces any earlier search-miss text, since the list is about to
                            // show all friends again.
                            noDataText.setText("暂无好友");
                            if (!isRefresh) {
                                getFriendList();
                            } else {
                                friendParams = UrlPathUtils.backUrlWithApi("/friend");
                                httpUtilsFriend.downloadDataByNew(friendParams);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        requestParams = UrlPathUtils.backUrlWithApi("/manageCommunity");
        httpUtilsDownload.downloadDataByNew(requestParams);

    }

    public void setupHttpUrlFriend() {
        // Set before the request so the club callback takes the network path for friends.
        isRefresh = true;
        requestParams = UrlPathUtils.backUrlWithApi("/manageCommunity");
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    private void getApplyClub() {
        httpUtilsApply = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    ApplyClubInfo applyClubInfo = JSON.parseObject(result, ApplyClubInfo.class);
                    if (applyClubInfo != null) {
                        if (applyClubInfo.getCode() == 0) {
                            if (applyClubInfo.getData().size() > 0) {
                                mListener.onFragmentMainBook(0);
                                if (redClub.getVisibility() != View.VISIBLE) {
                                    redClub.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (redClub.getVisibility() != View.GONE) {
                                    redClub.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/communityAudit");
        httpUtilsApply.downloadDataByNew(params);
    }

    /**
     * A Handler built without a Looper binds to the creating thread's Looper, normally the main
     * thread, so handleMessage can touch the list and views.
     */
    private  Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 serves both searches (obj holds the DAO result) and getFriendList (obj
                // is null and the list is already filled). A null obj keeps the current contents,
                // so only the footer, spinner and adapter are updated.
                case 1:
                    if (msg.obj != null) {
                        bookFriendInfos.clear();
                        bookFriendInfos.addAll((List<BookFriendInfo>) msg.obj);
                    }
                    if (bookFriendInfos.size() > 0) {
                        if (listV.getFooterViewsCount() > 0) {
                            listV.removeFooterView(footer);
                        }
                    } else {
                        if (listV.getFooterViewsCount() == 0) {
                            listV.addFooterView(footer);
                        }
                    }

                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    MyLog.i("adapterInfoBook", mClubList.size() + "club 1 result:" + bookFriendInfos.size());
                    adapter.notifyDataSetChanged();
                    break;
                case 0:
                    if (bookFriendInfos == null) {
                        bookFriendInfos  = new ArrayList<>();
                    }
                    bookFriendInfos.clear();
                    if (userDao != null && userDao.queryFriendByName("") != null) {
                        bookFriendInfos.addAll(userDao.queryFriendByName(""));
                    }
                    if (bookFriendInfos.size() > 0) {
                        if (footer != null && listV.getFooterViewsCount() == 1) {
                            listV.removeFooterView(footer);
                        }
                    } else {
                        if (footer != null && listV.getFooterViewsCount() == 0) {
                            listV.addFooterView(footer);
                        }
                    }

                    MyLog.i("adapterInfoBook", mClubList.size() + "club 0 result:" + bookFriendInfos.size());
                    adapter.notifyDataSetChanged();
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    /**
     * Rebuilds the friends from the ApplicationUtils map while holding the map's monitor. It skips
     * the four reserved keys and any username on the EMClient blacklist, and sets the initial
     * letter on each friend it keeps. If the map is null, the list stays empty and no message is
     * sent, so the footer and adapter are not updated.
     */
    private void getFriendList() {
        bookFriendInfos.clear();
        friendsMap = ApplicationUtils.getInstance().getFriendList();
        if (friendsMap != null) {
            synchronized (friendsMap) {
                Iterator<Map.Entry<String, BookFriendInfo>> entryIterator = friendsMap.entrySet().iterator();
                List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, BookFriendInfo> entry = entryIterator.next();
                    if (!entry.getKey().equals("item_new_friends")
                            && !entry.getKey().equals("item_groups")
                            && !entry.getKey().equals("item_chatroom")
                            && !entry.getKey().equals("item_robots") && !blackList.contains(entry.getKey())) {
                        BookFriendInfo user = entry.getValue();
                        EaseCommonUtils.setUserInitialLetter(user);
                        bookFriendInfos.add(user);
                    }
                }
                // Sends message 1 with no object, so the handler keeps the list just built and
                // only updates the footer and adapter.
                handler.sendEmptyMessage(1);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Forwards any number to the host; does nothing while detached.
     */
    public void onButtonPressed(int number) {
        if (mListener != null) {
            mListener.onFragmentMainBook(number);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner so it is not still showing when the fragment returns.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails immediately with a
        // RuntimeException.
        if (context instanceof OnFragmentMainBookListener) {
            mListener = (OnFragmentMainBookListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached activity.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued search tasks finish but accepts no new ones.
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentMainBookListener {
        /**
         * Header clicks pass -1; onButtonPressed passes whatever number it is given.
         */
        void onFragmentMainBook(int number);
    }
}
