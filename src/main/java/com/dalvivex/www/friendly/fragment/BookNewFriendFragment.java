/*
 * Builds the new-friend list from two sources: friend requests from the server, plus invitations
 * stored locally by the messaging layer. Each resume sends the server request. Its callback clears
 * applyList, adds the server entries, then lets addInviteMessages append local invitations that
 * are not already present, and only then refreshes the adapter and empty view. The merge relies on
 * the server entries already being in applyList, because duplicates are checked against them.
 * Opening the view also resets the stored unread-invitation count to zero.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.BookNewFriendAdapter;
import com.dalvivex.www.friendly.bean.FriendApplyInfo;
import com.dalvivex.www.friendly.db.InviteMessage;
import com.dalvivex.www.friendly.db.InviteMessageDao;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的好友：服务器上的好友申请，加上环信收到、本地保存的好友邀请
 */
public class BookNewFriendFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    @ViewInject(R.id.listV_bookNewFriendFrag)
    private ListView listV;
    @ViewInject(R.id.noData_bookNewFriendFrag)
    private LinearLayout noData;
    /**
     * Shared with the adapter and changed in place, so its reference must never be replaced.
     */
    private List<FriendApplyInfo> applyList;
    private BookNewFriendAdapter adapter;
    /**
     * Created in onViewCreated. It supplies the stored invitations and keeps the unread counter.
     */
    private InviteMessageDao inviteMessageDao;
    private HttpUtilsDownload httpUtilsDownload;

    public BookNewFriendFragment() {
        // Required empty public constructor
    }

    public static BookNewFriendFragment newInstance(String param1, String param2) {
        BookNewFriendFragment fragment = new BookNewFriendFragment();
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
        return inflater.inflate(R.layout.fragment_book_new_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        inviteMessageDao = new InviteMessageDao(getContext());
        //已查看，未读的邀请数清零
        inviteMessageDao.saveUnreadMessageCount(0);
        applyList = new ArrayList<FriendApplyInfo>();
        adapter = new BookNewFriendAdapter(applyList, getActivity());
        listV.setAdapter(adapter);
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("friendApply", "result:" + result);
                // Cleared before parsing, so a failed or empty server reply still shows only the
                // local invitations, never stale server rows.
                applyList.clear();
                try {
                    // If code is missing, the comparison below throws while unboxing. The catch
                    // absorbs this, and the list keeps only what addInviteMessages adds.
                    JSONObject jsonObject = JSON.parseObject(result);
                    // data is an array of requests, or a string when there is none.
                    if (jsonObject.getInteger("code") == 0 && jsonObject.get("data") instanceof JSONArray) {
                        // The data field is turned back into text and parsed a second time as a
                        // typed FriendApplyInfo list.
                        applyList.addAll(JSON.parseArray(jsonObject.getString("data"), FriendApplyInfo.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the server entries are in place and whether or not parsing succeeded,
                // so local invitations always get merged.
                addInviteMessages();
                adapter.notifyDataSetChanged();
                // The size includes merged local invitations, so one stored invitation is enough
                // to hide the empty view.
                noData.setVisibility(applyList.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Reloaded on every resume, so a request accepted from the chat or the person's page updates.
     */
    @Override
    public void onResume() {
        super.onResume();
        httpUtilsDownload.downloadDataByNew(UrlPathUtils.backUrlWithApi("/friendApply"));
    }

    /**
     * Adds the invitations the IM service delivered (saved by MainActivity) whose sender is
     * neither in the server's list nor a friend already.
     */
    private void addInviteMessages() {
        // Each stored invitation becomes a row only if it passes the filters and its sender is not
        // already listed.
        for (InviteMessage msg : inviteMessageDao.getMessagesList()) {
            // Skips group invitations (those with a group id), invitations whose status is not
            // BEINVITEED, and senders already present in the app-wide friend map.
            if (msg.getGroupId() != null || msg.getStatus() != InviteMessage.InviteMessageStatus.BEINVITEED
                    || ApplicationUtils.getInstance().getFriendList().containsKey(msg.getFrom())) {
                continue;
            }
            boolean isHave = false;
            // Linear scan comparing the invitation's sender with each row's from_uid. Rows added
            // earlier in this loop are included, so two stored invitations from the same sender
            // give one row.
            for (FriendApplyInfo info : applyList) {
                if (msg.getFrom().equals(info.getFrom_uid())) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                FriendApplyInfo info = new FriendApplyInfo();
                info.setFrom_uid(msg.getFrom());
                // The sender id also serves as the display name, because the stored message
                // carries no other name.
                info.setName(msg.getFrom());
                // The invitation's reason is shown as the request text.
                info.setContent(msg.getReason());
                applyList.add(info);
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        // Forwarded only while a host is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once.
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
        // Cleared so late calls do nothing instead of reaching a detached host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
