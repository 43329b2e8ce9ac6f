/*
 * Shows the detail of one club announcement or memorabilia item. The API path passed as the second
 * argument picks which, and the item id comes as the first. onViewCreated shows a progress dialog,
 * creates a callback for the matching path, then sends communityId and id to that same path. The
 * callback parses the reply into the matching bean, fills the image, title and content, and
 * dismisses the dialog. setupNotice or setupMemorabilia must run before setupHttpUrl, since only
 * they create httpUtilsDownload.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AnnounceDesInfo;
import com.dalvivex.www.friendly.bean.AnnounceInfoData;
import com.dalvivex.www.friendly.bean.MemorabiliaDesInfo;
import com.dalvivex.www.friendly.bean.MemorabiliaDesInfoData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * 社团公告和社团大事记的详情页面
 */
public class ClubNoticeDesFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * API path, used both to choose the parser and as the request URL.
     */
    private String mParam2;
    @ViewInject(R.id.img_noticeDesFrag)
    private ImageView img;
    @ViewInject(R.id.title_noticeDesFrag)
    private TextView title;
    @ViewInject(R.id.content_noticeDesFrag)
    private TextView content;
    /**
     * Holds ARG_PARAM1 for either kind of item and is sent as "id".
     */
    private String noticeId;//公告ID
    private ProgressDialog progressDialog;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private HttpUtilsDownload httpUtilsDownload;

    public static ClubNoticeDesFragment newInstance(String param1, String param2) {
        ClubNoticeDesFragment fragment = new ClubNoticeDesFragment();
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
            noticeId = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
        // Created in onCreate, which runs before onViewCreated shows it; touching outside does not
        // close it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_club_notice_des, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        if (progressDialog != null)
            progressDialog.show();
        // Only these two paths are handled; any other value leaves httpUtilsDownload null when
        // setupHttpUrl uses it.
        if (mParam2.equals("/communityAnnounceInfo")) {
            setupNotice();
        } else if (mParam2.equals("/memorabiliaInfo")) {
            setupMemorabilia();
        }
        setupHttpUrl();
    }

    //公告详情
    public void setupNotice() {
        // Only builds the callback; the request itself is sent by setupHttpUrl.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                // Parse errors or missing data are caught and printed, so the dialog below is
                // still dismissed.
                try {
                    AnnounceDesInfo desInfo = JSONObject.parseObject(result, AnnounceDesInfo.class);
                    // With a non-zero code the views keep what the layout gave them.
                    if (desInfo.getCode() == 0) {
                        AnnounceInfoData infoData = desInfo.getData();
                        UrlPathUtils.toSetAdsPic(img, infoData.getPic());
                        title.setText(infoData.getTitle());
                        content.setText(infoData.getContent());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissed whether or not parsing succeeded.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    //大事记详情
    public void setupMemorabilia() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    // Logs the raw reply before parsing.
                    MyLog.i("memorabiliaInfo", "result:" + result);
                    MemorabiliaDesInfo desInfo = JSONObject.parseObject(result, MemorabiliaDesInfo.class);
                    if (desInfo.getCode() == 0) {
                        MemorabiliaDesInfoData infoData = desInfo.getData();
                        UrlPathUtils.toSetAdsPic(img, infoData.getPic());
                        title.setText(infoData.getTitle());
                        content.setText(infoData.getContent());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    //接口  参数社团ID 公告ID  大事记ID
    public void setupHttpUrl() {
        // The same path chose the callback, so the request and the parser match.
        RequestParams requestParams = UrlPathUtils.backUrlWithApi(mParam2);
        requestParams.addBodyParameter("communityId", ApplicationUtils.sharedPreferences.getString("communityId", ""));
        requestParams.addBodyParameter("id", noticeId);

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
        // The host must implement the listener; otherwise attaching fails with a RuntimeException.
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
     * Dismisses the dialog before the view goes, so it is not left showing after the view is
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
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
