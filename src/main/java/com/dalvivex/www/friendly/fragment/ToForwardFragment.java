/*
 * Shows a selectable list of friends, and of joined groups when the first argument is true, so
 * that a ForwardInfo item can be forwarded to one of them. newInstance stores the boolean and the
 * ForwardInfo in the arguments, onCreate reads them back, and onViewCreated injects the views,
 * sets up swipe-to-refresh and calls setupForward, which builds the shared adapter lists and
 * starts the downloads. The two download callbacks fill their lists independently, and the
 * isFriend and isClubFinish flags hold off the list refresh until every needed request has
 * succeeded. A tap on an item only records the chosen id and its kind; the host activity's
 * tab-change callback then does the forward, either through a group request or by opening the chat
 * screen.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.ChatActivity;
import com.dalvivex.www.friendly.activity.PhoneBookClubSecActivity;
import com.dalvivex.www.friendly.adapter.ForwardClubFriendAdapter;
import com.dalvivex.www.friendly.api.MyItemClickForwardListener;
import com.dalvivex.www.friendly.api.MyTabChangeListener;
import com.dalvivex.www.friendly.bean.BookFriendInfo;
import com.dalvivex.www.friendly.bean.ClubJoinInfo;
import com.dalvivex.www.friendly.bean.ClubJoinInfoData;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.customView.NoAlphaItemAnimator;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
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

import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentToForwardListener} interface
 * to handle interaction events.
 * Use the {@link ToForwardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ToForwardFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the first argument. When true, both groups and friends are loaded and group
     * forwards use the activity endpoint; when false, only friends are loaded and the supply
     * endpoint is used.
     */
    private boolean isAct;
    // 转发信息
    private ForwardInfo mParam2;

    private Intent intentChat;

    private OnFragmentToForwardListener mListener;

    @ViewInject(R.id.swipe_toForward)
    private VpSwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.recyclerV_toForwardFrag)
    private RecyclerView recyclerView;
    // 没有好友数据的提示
    @ViewInject(R.id.noData_toForwardFrag)
    private LinearLayout noData;
    // 没有数据提示信息
    @ViewInject(R.id.noData_msgAddFrag)
    private TextView noDataText;
    // 加好友
    @ViewInject(R.id.addFriend_noDataLay)
    private Button noDataAdd;

    /**
     * An implicit intent built from an action string, started by the add-friend button in the
     * empty state.
     */
    private Intent intentMainFind;// 进行 finder 的跳转

    // 好友请求的参数
    private RequestParams requestParamsFriend;
    // 群组请求参数
    private RequestParams requestParamsClub;

    // 好友请求后台数据
    private HttpUtilsDownload httpUtilsFriend;
    // 群组列表数据
    private HttpUtilsDownload httpUtilsDownload;
    // 群组和好友 adapter
    private ForwardClubFriendAdapter adapterForward;

    // 显示在界面的集合
    private List<BookFriendInfo> bookFriendInfos;// 好友
    private List<ClubJoinInfoData> mClubList;// 群组

    private Map<String, BookFriendInfo> friendsMap;


    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * Each flag is set only when its request succeeds and is never reset here. Each callback
     * checks the other's flag, so whichever response arrives last refreshes the list.
     */
    private boolean isFriend = false;// 好友加载成功
    private boolean isClubFinish = false;

    /**
     * Set together with checkIdF by the adapter's click listener.
     */
    private boolean isClubF = false;// 点击的 item 是否是群组

    // 要转发的对象
    private String checkIdF;
    /**
     * checkIdF stays null until the user taps an item, and the tab-change callback refuses to
     * forward while it is empty.
     */
    public ToForwardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ToForwardFragment.
     */
    public static ToForwardFragment newInstance(boolean param1, ForwardInfo param2) {
        // param1 becomes isAct and param2 becomes mParam2; the ForwardInfo goes into the Bundle as
        // a Parcelable.
        ToForwardFragment fragment = new ToForwardFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        args.putParcelable(ARG_PARAM2,param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isAct = getArguments().getBoolean(ARG_PARAM1);
            mParam2 = getArguments().getParcelable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_to_forward, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this,view);
        MyLog.i("forwardAdapter","isAct:"+isAct);
        intentChat = new Intent(getContext(),ChatActivity.class);
        // The number extra added on click is passed on as-is to whatever activity resolves this
        // action.
        intentMainFind = new Intent(".friendly.activity.FinderActivity");
        noDataText.setText("暂无好友");
        noDataAdd.setVisibility(View.VISIBLE);
        noDataAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentMainFind.putExtra("finderFragment",517);
                startActivity(intentMainFind);
                // Finishing the host right after starting the finder takes the forward screen off
                // the back stack.
                getActivity().finish();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        // Repeats the requests chosen at setup: only friends when isAct is false, groups and
        // friends otherwise. The null checks skip any downloader that was not built, such as
        // httpUtilsDownload, which stays null when isAct is false.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isAct){
                    if (httpUtilsFriend!=null){
                        httpUtilsFriend.downloadDataByNew(requestParamsFriend);
                    }
                }else {
                    if (httpUtilsDownload!=null){
                        httpUtilsDownload.downloadDataByNew(requestParamsClub);
                    }
                    if (httpUtilsFriend!=null){
                        httpUtilsFriend.downloadDataByNew(requestParamsFriend);
                    }
                }
            }
        };
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout,onRefreshListener);
        // 设置数据
        setupForward();
    }
    /**
     * Wires the confirm action, the adapter and its selection listener, then starts the requests
     * that the mode calls for.
     */
    public void setupForward(){
        // 让 activity 的标签切换触发转发
        PhoneBookClubSecActivity.instance.setMyTabListener(new MyTabChangeListener() {
            @Override
            public void onChangeSelect(int position) {
                // The position argument is ignored, so any tab change works as the confirm action
                // for the current selection.
                if (!TextUtils.isEmpty(checkIdF)){
                    if (isClubF){// 群组
                        if (isAct){
                            // Groups are forwarded by a request helper with an endpoint picked by
                            // isAct. mParam2 must be non-null here because its id is read.
                            UrlPathUtils.toForwardClub(checkIdF,mParam2.getId(),"/activity_forward_community",getActivity());
                        }else {
                            UrlPathUtils.toForwardClub(checkIdF,mParam2.getId(),"/supply_forward_community",getActivity());
                        }
                    }else {
                        // 跳转到聊天界面
                        intentChat.putExtra("forward",true);
                        // The chat screen receives the friend id and the whole ForwardInfo, and
                        // this screen then finishes.
                        intentChat.putExtra("paramID",checkIdF);
                        intentChat.putExtra("actId", mParam2);
                        startActivity(intentChat);
                        getActivity().finish();
                    }
                }else {
                    UrlPathUtils.setupToast(getContext(),"请选择转发对象");
                }
            }
        });
        // The callbacks clear and refill these same two list instances instead of reassigning
        // them, and then notify the adapter.
        mClubList = new ArrayList<>();
        bookFriendInfos = new ArrayList<>();
        adapterForward = new ForwardClubFriendAdapter(mClubList, bookFriendInfos, getActivity());
        adapterForward.setMyItemClickListener(new MyItemClickForwardListener() {
            @Override
            public void myItemClick(boolean isClub, String id) {
                // A click only records the selection; nothing is sent until a tab change.
                isClubF = isClub;
                checkIdF = id;
            }
        });
        recyclerView.setAdapter(adapterForward);
        if (!isAct){// 转发供求
            setupHttpUrlFriend();
        }else {// 转发活动
            // In activity mode both requests run at once, and either may finish first.
            setupClubInfoByUrl();
            setupHttpUrlFriend();
        }

    }

    // 从后台获取群
    public void setupClubInfoByUrl(){
        // 从网络获取群列表
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("forward","club result:"+result);
                    // A parse failure or an unexpected response throws inside the try and is
                    // caught, which leaves the list and isClubFinish unchanged.
                    ClubJoinInfo clubJoin = JSONObject.parseObject(result, ClubJoinInfo.class);
                    if (clubJoin.getCode() == 0) {
                        mClubList.clear();
                        mClubList.addAll(clubJoin.getData());
                        isClubFinish = true;
                        // If friends have already arrived, this is the last response, so the list
                        // is shown now. Otherwise the friends callback shows it once it sees
                        // isClubFinish.
                        if (isFriend){// 好友列表获取数据成功
                            swipeRefreshLayout.setRefreshing(false);
                            adapterForward.notifyDataSetChanged();
                            // The empty state appears only when both lists are empty, and the host
                            // is sent code -1.
                            if ((mClubList==null||mClubList.size()<=0)&&bookFriendInfos.size()<=0){
                                noData.setVisibility(View.VISIBLE);
                                onButtonPressed(-1);
                            }else {
                                noData.setVisibility(View.GONE);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        requestParamsClub = UrlPathUtils.backUrlWithApi("/manageCommunity");
        httpUtilsDownload.downloadDataByNew(requestParamsClub);
    }


    /**
     * 从 ApplicationUtils 获取好友列表
     */
    private void getFriendList() {
        // Fills the friend list from the app-wide cached map rather than from the network. It
        // skips four fixed placeholder keys and any username on the chat SDK blacklist, and sets
        // the initial letter of each entry it keeps.
        bookFriendInfos.clear();
        friendsMap = ApplicationUtils.getInstance().getFriendList();
        if (friendsMap != null) {// 成功则更新界面
            // Iterating while holding the map's own monitor shuts out writers that synchronize on
            // the same map.
            synchronized (friendsMap) {
                Iterator<Map.Entry<String, BookFriendInfo>> iterator = friendsMap.entrySet().iterator();
                List<String> blackListUsernames = EMClient.getInstance().contactManager().getBlackListUsernames();
                while (iterator.hasNext()){
                    Map.Entry<String, BookFriendInfo> entry = iterator.next();
                    if (!entry.getKey().equals("item_new_friends")&&!entry.getKey().equals("item_groups")
                            &&!entry.getKey().equals("item_chatroom")&&!entry.getKey().equals("item_robots")
                            &&!blackListUsernames.contains(entry.getKey())){
                        BookFriendInfo info = entry.getValue();
                        // 设置首字母
                        EaseCommonUtils.setUserInitialLetter(info);
                        bookFriendInfos.add(info);
                    }
                }
                // Only the friends-only mode stops the refresh spinner here.
                if (!isAct){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    public void setupHttpUrlFriend(){
        httpUtilsFriend = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {

                MyLog.i("loginFriend", "result:" + result);

                JSONObject object = JSON.parseObject(result);
                // A null parse result or any non-zero code leaves the current friends and isFriend
                // unchanged.
                if (object != null && object.getInteger("code") == 0) {
                    bookFriendInfos.clear();
                    // The data array replaces the friend list as a whole.
                    bookFriendInfos.addAll(JSONObject.parseArray(object.getString("data"), BookFriendInfo.class));
                    isFriend = true;
                    // 好友列表和群组列表加载成功
                    // 供需加载（好友成功/活动 好友群组加载成功）
                    if (!isAct||isClubFinish){
                        swipeRefreshLayout.setRefreshing(false);
                        adapterForward.notifyDataSetChanged();
                        if ((mClubList==null||mClubList.size()<=0)&&bookFriendInfos.size()<=0){
                            noData.setVisibility(View.VISIBLE);
                            onButtonPressed(-1);
                        }else {
                            noData.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        requestParamsFriend = UrlPathUtils.backUrlWithApi("/friend");
        httpUtilsFriend.downloadDataByNew(requestParamsFriend);
    }
    /**
     * Reports a code to the host; both calls in this class pass -1 when no friends or groups
     * exist. Once mListener is cleared on detach, this does nothing.
     */
    public void onButtonPressed(int code) {
        if (mListener != null) {
            mListener.onFragmentToForward(code);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, otherwise attaching throws a
        // RuntimeException.
        if (context instanceof OnFragmentToForwardListener) {
            mListener = (OnFragmentToForwardListener) context;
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
    public interface OnFragmentToForwardListener {
        void onFragmentToForward(int code);
    }
}
