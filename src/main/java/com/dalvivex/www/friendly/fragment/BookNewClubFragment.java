/*
 * Shows the clubs that have invited the user and the clubs the user has applied to, both in one
 * ListView. Both lists are created in onViewCreated and handed to one adapter that reads them in
 * place. Each list has its own downloader, and its callback passes the reply to fillList for that
 * list only. onResume sends both requests each time, so onViewCreated must already have built the
 * downloaders. The replies may come back in either order, and each one refreshes the adapter and
 * the empty-state view.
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.BookNewClubAdapter;
import com.dalvivex.www.friendly.bean.ApplyClubInfo;
import com.dalvivex.www.friendly.bean.InviteClubInfo;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的社团：邀请我加入的社团（可同意），以及我申请加入的社团
 */
public class BookNewClubFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    @ViewInject(R.id.listV_bookNewClubFrag)
    private ListView listV;
    @ViewInject(R.id.noData_bookNewClubFrag)
    private LinearLayout noData;
    /**
     * Both lists hold InviteClubInfo and are shared with the adapter. They are changed in place
     * and never reassigned, because the adapter would keep showing the old objects.
     */
    private List<InviteClubInfo> inviteList, applyList;
    private BookNewClubAdapter adapter;
    /**
     * One downloader per endpoint, so each callback knows which list it fills without inspecting
     * the reply.
     */
    private HttpUtilsDownload inviteHttpUtils, applyHttpUtils;

    public BookNewClubFragment() {
        // Required empty public constructor
    }

    public static BookNewClubFragment newInstance(String param1, String param2) {
        BookNewClubFragment fragment = new BookNewClubFragment();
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
        return inflater.inflate(R.layout.fragment_book_new_club, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before listV or noData is touched, since those fields are filled only by this
        // injection.
        ViewUtils.inject(this, view);
        inviteList = new ArrayList<InviteClubInfo>();
        applyList = new ArrayList<InviteClubInfo>();
        adapter = new BookNewClubAdapter(inviteList, applyList, getActivity());
        listV.setAdapter(adapter);
        inviteHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("newClub", "invite result:" + result);
                fillList(inviteList, result);
            }
        });
        applyHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("newClub", "apply result:" + result);
                fillList(applyList, result);
            }
        });
    }

    /**
     * Reloaded on every resume, so a club joined from its page drops out of the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The two requests are independent. Their replies can arrive in any order, and neither
        // waits for the other.
        inviteHttpUtils.downloadDataByNew(UrlPathUtils.backUrlWithApi("/communityAudit"));
        applyHttpUtils.downloadDataByNew(UrlPathUtils.backUrlWithApi("/communityApply"));
    }

    //用返回的社团替换 list 中的社团
    private void fillList(List<InviteClubInfo> list, String result) {
        try {
            // A reply with code 0 replaces the list, and null data leaves it empty. A non-zero
            // code, or any exception while parsing, keeps the previous contents. For example, if
            // the second resume's invite reply has code 1, the invitations from the first resume
            // stay on screen.
            ApplyClubInfo applyClubInfo = JSON.parseObject(result, ApplyClubInfo.class);
            if (applyClubInfo.getCode() == 0) {
                list.clear();
                if (applyClubInfo.getData() != null) {
                    list.addAll(applyClubInfo.getData());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on success and on failure alike, so the adapter and empty view are refreshed after
        // every reply.
        adapter.notifyDataSetChanged();
        // Uses the adapter's count rather than this list's size, so the placeholder follows
        // everything the adapter reports and not one half only.
        noData.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing when no host is attached, for example after onDetach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws at once.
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
        // Dropped on detach so this fragment holds no reference to the old host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
