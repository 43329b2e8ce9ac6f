/*
 * Shows the account-and-security screen and handles its logout itself. Clicks arrive through the
 * xUtils @OnClick binding set up in onViewCreated. Any row other than logout is forwarded by view
 * id to the host activity, which onAttach requires to implement the listener. Logout is a chain: a
 * server request, then on success the IM logout through ApplicationUtils, then on the UI thread
 * the stored preferences are reset and MainActivity is brought to the top before this host
 * finishes.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.MainActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.io.File;

/**
 * A simple {@link Fragment} subclass.
 * "账号与安全": rows for the password, the bound phone and the privacy setting, and "退出登录". A tapped
 * row's view id goes to the host through {@link OnFragmentSafeAndAccListener}, which opens its screen;
 * the logout row logs out here.
 * Use the {@link AccAndSafeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccAndSafeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentSafeAndAccListener mListener;

    public AccAndSafeFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments go into a Bundle so they survive the fragment being recreated; onCreate reads
     * them back.
     */
    public static AccAndSafeFragment newInstance(String param1, String param2) {
        AccAndSafeFragment fragment = new AccAndSafeFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acc_and_safe, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection binds the @OnClick method to the four row views of the inflated layout. Before
        // this call, taps do nothing here.
        ViewUtils.inject(this, view);
    }

    @OnClick({R.id.password_accAnSafeFrag, R.id.phone_accAnSafeFrag, R.id.privacy_accAnSafeFrag, R.id.loginOut_accAnSafeFrag})
    public void setupOnClick(View view) {
        // Logout is handled locally. Only the other three rows reach the listener, and only while
        // attached, since onDetach clears it.
        if (view.getId() == R.id.loginOut_accAnSafeFrag) {
            loginOut();
        } else if (mListener != null) {
            mListener.onFragmentSafeAndAcc(view.getId());
        }
    }

    /**
     * 退出登录: the server ends the session, then the IM logs out and the stored login is cleared as on a
     * forced logout (the mobile number kept), and the home screen comes back in its logged-out state.
     */
    private void loginOut() {
        new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    AllBeanInfo info = JSONObject.parseObject(result, AllBeanInfo.class);
                    // A nonzero code stops the chain and shows the server's message, so the IM
                    // session and stored data stay as they were.
                    if (info.getCode() != 0) {
                        UrlPathUtils.setupToast(getContext(), info.getErrorMessage());
                        return;
                    }
                } catch (Exception e) {
                    // A reply that fails to parse also stops the chain here, with no message to
                    // the user.
                    e.printStackTrace();
                    return;
                }
                ApplicationUtils.getInstance().logout(false, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // Preference edits, the activity start and the finish run through
                        // runOnUiThread, whatever thread delivers this callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new File(ApplicationUtils.context.getCacheDir() + "/qr.jpg").delete();
                                // The mobile number is read before the clear so it can be written
                                // back. Editor.clear takes effect first at commit, so the put that
                                // follows it survives.
                                String mobile = ApplicationUtils.sharedPreferences.getString("mobile", "");
                                ApplicationUtils.spEditor.clear();
                                ApplicationUtils.spEditor.putString("mobile", mobile).apply();
                                // Each flag is committed on its own. After the reset, these flags
                                // and mobile are the only keys this editor has written.
                                ApplicationUtils.spEditor.putBoolean("refreshMessage", true).commit();
                                ApplicationUtils.spEditor.putBoolean("refreshFriend", true).commit();
                                ApplicationUtils.spEditor.putBoolean("loginOut", true).commit();
                                ApplicationUtils.spEditor.putBoolean("refreshAccount", true).commit();
                                ApplicationUtils.spEditor.putBoolean("isFirst", true).commit();
                                // CLEAR_TOP finishes any activities above an existing
                                // MainActivity, and SINGLE_TOP delivers the intent to that
                                // instance instead of creating another.
                                startActivity(new Intent(getActivity(), MainActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                getActivity().finish();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, final String message) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On an IM logout failure only the message is shown. The server
                                // session has already been ended, and the preferences are left
                                // untouched.
                                UrlPathUtils.setupToast(getContext(), message);
                            }
                        });
                    }
                });
            }
        }).downloadDataByNew(UrlPathUtils.backUrlWithApi(UrlPathUtils.LOGIN_OUT_URL));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentSafeAndAccListener) {
            mListener = (OnFragmentSafeAndAccListener) context;
        } else {
            // A host without the listener fails here at attach time rather than at the first row
            // tap.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentSafeAndAccListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that taps after detaching are not forwarded to a host that is gone.
        mListener = null;
    }

    public interface OnFragmentSafeAndAccListener {
        void onFragmentSafeAndAcc(int viewId);
    }
}
