/*
 * Takes a new password twice, checks it, and posts it with the mobile number and SMS code to one
 * of two endpoints, chosen by the saved isLogin flag. onCreate reads the mobile and code from the
 * arguments, onViewCreated falls back to the stored mobile and builds the response handler, and
 * the submit click validates, encodes and sends. A zero response code toasts success, tells the
 * host through onButtonPressed and finishes the host activity; other codes toast the server's
 * message.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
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
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.GetRandomUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * 设置新密码：the step after the SMS code. param1 is the mobile (sp "mobile" when empty), param2
 * the code. Logged out it is the forgotten password (/forgetCheckPwd), logged in the change of
 * password (/resetPwd).
 */
public class ResetPassWordFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Mobile number, replaced by the saved mobile in onViewCreated when it is empty.
     */
    private String mParam1;
    /**
     * SMS verification code, sent unchanged in the code field.
     */
    private String mParam2;

    @ViewInject(R.id.password_resetPwFrag)
    private EditText passwordEt;
    @ViewInject(R.id.verifyPw_resetPwFrag)
    private EditText verifyPwEt;
    private HttpUtilsDownload httpUtilsDownload;

    private OnFragmentResetPasswordListener mListener;

    public ResetPassWordFragment() {
        // Required empty public constructor
    }

    public static ResetPassWordFragment newInstance(String param1, String param2) {
        ResetPassWordFragment fragment = new ResetPassWordFragment();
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
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        // TextUtils.isEmpty covers both null and blank, so a missing argument falls back to the
        // stored mobile, or to an empty value if none was saved.
        if (TextUtils.isEmpty(mParam1)) {
            mParam1 = ApplicationUtils.sharedPreferences.getString("mobile", "");
        }
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("resetPassword", "result:" + result);
                try {
                    // A parse failure or a null bean is caught below, so nothing is toasted and
                    // the screen stays open.
                    AllBeanInfo bean = JSONObject.parseObject(result, AllBeanInfo.class);
                    if (bean.getCode() == 0) {
                        UrlPathUtils.setupToast(getContext(), "修改成功");
                        // Passes null as the Uri, so the host only learns that the reset finished.
                        onButtonPressed(null);
                        // Finishes the whole host activity, not just this fragment.
                        getActivity().finish();
                    } else {
                        UrlPathUtils.setupToast(getContext(), bean.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnClick(R.id.submit_resetPwFrag)
    public void setupOnClick(View view) {
        String password = passwordEt.getText().toString().trim();
        String verifyPw = verifyPwEt.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty. The empty check
        // runs before the match check, so the user sees only one message per click.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(verifyPw)) {
            UrlPathUtils.setupToast(getContext(), "密码不能为空");
        } else if (!password.equals(verifyPw)) {
            UrlPathUtils.setupToast(getContext(), "密码输入不一致");
        } else {
            // password is wrapped in random padding before Base64 encoding, as at login
            String password1 = Base64.encodeToString((GetRandomUtils.createRandom(false, 4) + password
                    + GetRandomUtils.createRandom(false, 4)).getBytes(), Base64.DEFAULT);
            // Each copy gets its own padding from GetRandomUtils.createRandom(false, 4), so
            // password1 and password2 encode the same password inside different random wrappers.
            // Base64.DEFAULT also adds line breaks to the encoded text.
            String password2 = Base64.encodeToString((GetRandomUtils.createRandom(false, 4) + password
                    + GetRandomUtils.createRandom(false, 4)).getBytes(), Base64.DEFAULT);
            // When logged in, the request goes to RESET_PASSWORD_URL. When logged out, or when the
            // flag was never saved, it goes to FORGET_PASSWORD_URL.
            RequestParams params = UrlPathUtils.backUrlWithApi(ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)
                    ? UrlPathUtils.RESET_PASSWORD_URL : UrlPathUtils.FORGET_PASSWORD_URL);
            params.addBodyParameter("mobile", mParam1);
            params.addBodyParameter("code", mParam2);
            params.addBodyParameter("password1", password1);
            params.addBodyParameter("password2", password2);
            // The reply arrives in the backInfo callback set up in onViewCreated.
            httpUtilsDownload.downloadDataByNew(params);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentResetPassword(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentResetPasswordListener; any other context makes
        // attaching fail with a RuntimeException.
        if (context instanceof OnFragmentResetPasswordListener) {
            mListener = (OnFragmentResetPasswordListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentResetPasswordListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the success path's onButtonPressed does nothing after detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentResetPasswordListener {
        void onFragmentResetPassword(Uri uri);
    }
}
