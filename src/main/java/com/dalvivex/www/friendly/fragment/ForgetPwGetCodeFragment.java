/*
 * Resets a forgotten password in two steps on one screen. First the user requests a verification
 * code for the phone number via UrlPathUtils.sendCodeByUrl, using mParam1 as the code endpoint.
 * Then the user submits a new password twice plus the code. When the two passwords match, each is
 * padded with random characters, Base64-encoded and posted to an endpoint chosen from mParam1. The
 * response handler built in onViewCreated closes the screen on success or shows the server's error
 * message.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.dalvivex.www.friendly.utils.TimerUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

public class ForgetPwGetCodeFragment extends Fragment {
    @ViewInject(value = R.id.getVerifyCode_forgetPwFrag)
    private Button btn;
    @ViewInject(value = R.id.phone_ForgetPwFrag)
    private EditText mobile;
    @ViewInject(value = R.id.password_ForgetPwFrag)
    private EditText passwordEt;
    @ViewInject(value = R.id.verifyPw_ForgetPwFrag)
    private EditText verifyPwEt;
    @ViewInject(value = R.id.code_forgetPwFrag)
    private EditText code;
    /**
     * urlPath is the submit endpoint chosen from mParam1; phoneNumber is the number the code was
     * last requested for.
     */
    private String urlPath, phoneNumber;
    private HttpUtilsDownload httpUtilsDownload;
    private TimerUtils timerUtils;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentGetCodeListener mListener;

    public ForgetPwGetCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ForgetPwGetCodeFragment.
     */
    public static ForgetPwGetCodeFragment newInstance(String param1, String param2) {
        ForgetPwGetCodeFragment fragment = new ForgetPwGetCodeFragment();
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
        return inflater.inflate(R.layout.fragment_forget_pw_get_code, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        // Built with 60, the code button and false, then passed to sendCodeByUrl with each code
        // request.
        timerUtils = new TimerUtils(60, btn, false);
        // Prefills the phone field from the saved "mobile" preference (empty when absent) and puts
        // the cursor at its end.
        String string = ApplicationUtils.sharedPreferences.getString("mobile", "");
        mobile.setText(string);
        mobile.setSelection(string.length());
        // mParam1 must have been supplied through newInstance, since it is dereferenced here;
        // "/forgetCodeToPhone" selects "/forgetCheckPwd", and any other value selects "/resetPwd".
        if (mParam1.equals("/forgetCodeToPhone")) {
            urlPath = "/forgetCheckPwd";
        } else {
            urlPath = "/resetPwd";
        }
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("resetPassword", "result:" + result);
                // Skips responses that arrive after the fragment has left its activity, where
                // toasts and finish() would have no activity to use.
                if (getActivity() == null) {
                    return;
                }
                AllBeanInfo bean = JSONObject.parseObject(result, AllBeanInfo.class);
                // Code 0 is success and closes the screen; any other code shows the server's
                // errorMessage text.
                if (bean.getCode() == 0) {
                    UrlPathUtils.setupToast(getContext(), "修改成功");
                    getActivity().finish();
                } else {
                    UrlPathUtils.setupToast(getContext(), bean.getErrorMessage());
                }
            }
        });
    }

    @OnClick(value = {R.id.getVerifyCode_forgetPwFrag, R.id.forgetPwNext_forgetPwFrag})
    public void setupOnclic(View view) {
        switch (view.getId()) {
            case R.id.getVerifyCode_forgetPwFrag:
                phoneNumber = mobile.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    UrlPathUtils.setupToast(getContext(), "手机号不能为空");
                    mobile.requestFocus();
                } else {
                    UrlPathUtils.sendCodeByUrl(getContext(), mParam1, phoneNumber, timerUtils);
                }
                break;
            case R.id.forgetPwNext_forgetPwFrag:
                String password = passwordEt.getText().toString().trim();
                String verifyPw = verifyPwEt.getText().toString().trim();
                String verifyCode = code.getText().toString().trim();
                // Checks run in order: both password fields, then the code, then whether the
                // passwords match; only the first failure is reported.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(verifyPw)) {
                    UrlPathUtils.setupToast(getContext(), "密码不能为空");
                } else if (TextUtils.isEmpty(verifyCode)) {
                    UrlPathUtils.setupToast(getContext(), "验证码不能为空");
                    code.requestFocus();
                } else {
                    MyLog.i("resetPassword", "checking password confirmation");
                    if (password.equals(verifyPw)) {
                        // password is wrapped in random padding before Base64 encoding
                        String password1 = Base64.encodeToString((GetRandomUtils.createRandom(false, 4) + password
                                + GetRandomUtils.createRandom(false, 4)).getBytes(), Base64.DEFAULT);
                        // The second copy gets its own random padding, so password1 and password2
                        // differ on the wire even though the typed passwords match; for "abc",
                        // each encodes 4+3+4 = 11 characters, and Base64.DEFAULT adds a trailing
                        // newline.
                        String password2 = Base64.encodeToString((GetRandomUtils.createRandom(false, 4) + password
                                + GetRandomUtils.createRandom(false, 4)).getBytes(), Base64.DEFAULT);
                        RequestParams params = UrlPathUtils.backUrlWithApi(urlPath);
                        // The number is read from the field again at submit time rather than taken
                        // from phoneNumber.
                        params.addBodyParameter("mobile", mobile.getText().toString().trim());
                        params.addBodyParameter("code", verifyCode);
                        params.addBodyParameter("password1", password1);
                        params.addBodyParameter("password2", password2);
                        httpUtilsDownload.downloadDataByNew(params);
                    } else {
                        UrlPathUtils.setupToast(getContext(), "密码输入不一致");
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws a RuntimeException, so
        // the host activity must implement OnFragmentGetCodeListener.
        if (context instanceof OnFragmentGetCodeListener) {
            mListener = (OnFragmentGetCodeListener) context;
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
    public interface OnFragmentGetCodeListener {
        void onFragmentGetCode(String code);
    }
}
