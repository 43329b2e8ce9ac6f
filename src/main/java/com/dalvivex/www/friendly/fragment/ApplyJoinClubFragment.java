/*
 * Shows a form for applying to join a community and sends it to the server. newInstance stores two
 * string arguments and onCreate reads them back. onViewCreated injects the two input fields with
 * xUtils, so the submit click handler can read them. On submit, applyTakeIn checks the phone
 * number, fills in a default reason when none is given, and posts communityId (the first
 * argument), info and mobile to /addCommunityMember. The reply callback shows a toast and closes
 * the host activity when the returned code is 0. The host activity must implement
 * OnFragmentInteractionListener, or attaching throws.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * {@link ApplyJoinClubFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ApplyJoinClubFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ApplyJoinClubFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * mParam1 is the value later sent as communityId; both stay null if the fragment was created
     * without arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * These fields stay null until ViewUtils.inject runs in onViewCreated, so nothing may read
     * them before the view exists.
     */
    @ViewInject(R.id.reason_applyJoinInFrag)
    private EditText reasonInput;
    @ViewInject(R.id.mobile_applyJoinInFrag)
    private EditText mobileInput;

    private OnFragmentInteractionListener mListener;
    private HttpUtilsDownload httpUtilsDownload;

    public ApplyJoinClubFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ApplyJoinClubFragment.
     */
    public static ApplyJoinClubFragment newInstance(String param1, String param2) {
        ApplyJoinClubFragment fragment = new ApplyJoinClubFragment();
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

        return inflater.inflate(R.layout.fragment_apply_join_club, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection has to wait until the inflated view exists. It binds both EditText fields and
        // the @OnClick handler; without it, taps on submit never reach setUpOnClick.
        ViewUtils.inject(this,view);
    }

    @OnClick(R.id.submit_applyJoinInFrag)
    public void setUpOnClick(View v){
        // Only the submit button is bound here; any other id falls through and does nothing.
        switch (v.getId()){
            case R.id.submit_applyJoinInFrag:
                applyTakeIn();
                break;

            default:
                break;
        }
    }

    private void applyTakeIn() {
        // A new callback is built on each submit. It parses the reply into AllBeanInfo. Code 0
        // shows a fixed message and finishes the host activity; any other code shows the server's
        // error message. A reply that fails to parse is caught and printed, so the screen stays
        // open.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String info) {
                try {
                    MyLog.i("applyClub", "result:"+info);

                    AllBeanInfo allBeanInfo = JSONObject.parseObject(info, AllBeanInfo.class);
                    if(allBeanInfo.getCode() == 0){
                        UrlPathUtils.setupToast(getContext(), "申请成功");
                        getActivity().finish();
                    }else{
                        UrlPathUtils.setupToast(getContext(), allBeanInfo.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Both values are trimmed, so a phone number made only of spaces counts as empty below.
        String tel = mobileInput.getText().toString().trim();
        String reason = reasonInput.getText().toString().trim();
        // With no phone number, no request is sent: a toast is shown and the phone field takes
        // focus.
        if(TextUtils.isEmpty(tel)){
            UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.tel_empty));
            mobileInput.requestFocus();
        }else{
            // toString never returns null, so the length check is what matters: an empty reason
            // after trimming is replaced with a fixed default text.
            if(reason == null || reason.length() == 0)
                reason = "交流学习，共谋发展！";
            // backUrlWithApi builds the request params for the given API path; the three body
            // fields are added to them.
            RequestParams params = UrlPathUtils.backUrlWithApi("/addCommunityMember");
            params.addBodyParameter("communityId", mParam1);
            params.addBodyParameter("info", reason);
            params.addBodyParameter("mobile", tel);
            // The request starts only here, after validation; its reply arrives in the callback
            // created at the top of this method.
            httpUtilsDownload.downloadDataByNew(params);
        }
    }

    /**
     * The call is forwarded only while a listener is attached; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener interface; any other host makes attaching
        // fail with a RuntimeException.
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
        // Clearing the reference keeps the detached host from being called or held.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
