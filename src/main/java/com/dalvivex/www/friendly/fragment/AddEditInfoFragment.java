/*
 * Shows a friend-request screen and sends the request. The message box is prefilled with a
 * greeting built from the stored user name. Pressing send posts the target user id and the typed
 * message to the add-friend endpoint. Arguments are read in onCreate and views are injected in
 * onViewCreated, and sendApply needs both. The button stays disabled while a request is pending; a
 * success code closes the hosting activity, and any other code shows the server's error text.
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
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * 验证信息：向某人发送加好友申请（param1 为对方的用户 id）
 */
public class AddEditInfoFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores the arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Id of the user the request goes to, posted as the "id" body field; when it is null or empty,
     * sendApply returns without sending anything.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Host activity, cast in onAttach and cleared in onDetach so the fragment does not keep the
     * activity after detaching.
     */
    private OnFragmentInteractionListener mListener;
    @ViewInject(R.id.info_addEditInfoFrag)
    private EditText infoInput;
    @ViewInject(R.id.send_addEditInfoFrag)
    private Button send;
    /**
     * Replaced on every send, so each request gets its own callback.
     */
    private HttpUtilsDownload httpUtilsDownload;

    public AddEditInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Values go into the arguments Bundle rather than fields so they survive the system recreating
     * the fragment through the empty constructor.
     */
    public static AddEditInfoFragment newInstance(String param1, String param2) {
        AddEditInfoFragment fragment = new AddEditInfoFragment();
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
        return inflater.inflate(R.layout.fragment_add_edit_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before infoInput or send is touched: it fills the @ViewInject fields and wires
        // the @OnClick method to this view.
        ViewUtils.inject(this, view);
        //默认的验证信息
        infoInput.setText("我是" + ApplicationUtils.sharedPreferences.getString("userName", ""));
        // Puts the cursor after the prefilled text so typing appends to it.
        infoInput.setSelection(infoInput.getText().length());
    }

    @OnClick(R.id.send_addEditInfoFrag)
    public void setUpOnClick(View v) {
        switch (v.getId()) {
            case R.id.send_addEditInfoFrag:
                sendApply();
                break;
            default:
                break;
        }
    }

    //发送好友申请
    private void sendApply() {
        // Without a user id there is nobody to ask.
        if (TextUtils.isEmpty(mParam1)) {
            return;
        }
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                // Re-enabled before parsing, so a malformed reply that throws still leaves the
                // button usable.
                send.setEnabled(true);
                try {
                    MyLog.i("addFriend", "result:" + result);
                    AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                    // Code 0 counts as success; any other code shows the server's message and
                    // keeps the screen open for another try.
                    if (allBeanInfo.getCode() == 0) {
                        UrlPathUtils.setupToast(getContext(), "已发送");
                        getActivity().finish();
                    } else {
                        UrlPathUtils.setupToast(getContext(), allBeanInfo.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // backUrlWithApi builds the request for the given API path, and the id and optional
        // content are added as body fields.
        RequestParams params = UrlPathUtils.backUrlWithApi("/addFriend");
        params.addBodyParameter("id", mParam1);
        // An empty message is not sent; the receiver then shows the default request text.
        String content = infoInput.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            params.addBodyParameter("content", content);
        }
        // Disabled just before posting so repeated taps cannot send duplicate requests while one
        // is pending.
        send.setEnabled(false);
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * Forwards a Uri to the host; the null check covers calls made after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time with a
        // RuntimeException, not later on first use.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
