/*
 * Verifies a phone number with an SMS code in one of two modes chosen by mParam1. When mParam1 is
 * "/sendCodeToPhone", it prefills the stored number and checks the current phone; otherwise it
 * checks a new number. The code button sends the typed number to the matching endpoint through
 * UrlPathUtils.sendCodeByUrl together with a TimerUtils bound to that button. The submit button
 * posts mobile and code to "/resetMobile" or "/resetnMobile". One HttpUtilsDownload callback
 * serves both submits and reads isCurrent, set just before each request, to decide between opening
 * the next screen and finishing with a success message.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.TimerUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AccModifyPhoneFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AccModifyPhoneFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccModifyPhoneFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @ViewInject(R.id.mobile_modifyMobileFrag)
    private EditText mobile;
    @ViewInject(R.id.getVerifyCode_modifyFrag)
    private Button getCode;
    @ViewInject(R.id.code_modifyMobileFrag)
    private EditText code;
    @ViewInject(R.id.imgPhone_modifyAct)
    private ImageView imgModify;
    @ViewInject(R.id.del_modifyFrag)
    private ImageView del;
    @ViewInject(R.id.title_modifyMobileFrag)
    private TextView title;
    /**
     * Intent built from an action string; it gets the extra "currentFrag" = 1553 when the
     * current-number check succeeds.
     */
    private Intent intentAllSec;

    private HttpUtilsDownload httpUtilsDownload;
    private String mParam1;
    private String mParam2;

    private TimerUtils timerUtils;
    /**
     * Which endpoint the last submit used: true for "/resetMobile", false for "/resetnMobile". The
     * shared response callback reads it to pick its branch.
     */
    private boolean isCurrent=true;

    private OnFragmentInteractionListener mListener;

    public AccModifyPhoneFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AccModifyPhoneFragment.
     */
    public static AccModifyPhoneFragment newInstance(String param1, String param2) {
        AccModifyPhoneFragment fragment = new AccModifyPhoneFragment();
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
            // mParam1 must be non-null, because onViewCreated and the click handler call equals on
            // it.
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_acc_modify_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wires both the @ViewInject fields and the @OnClick method below; the fields are null
        // before this.
        ViewUtils.inject(this,view);
        CommonUseUtils.showImageLogoByLocalUri(imgModify,"assets://login_logo.png");
        //实例化计时器
        timerUtils=new TimerUtils(60,getCode,true);
        intentAllSec=new Intent(".friendly.activity.AllSecActivity");
        // In current-number mode the stored mobile is filled in with the cursor at its end. del is
        // shown by hand because the text watcher is only added afterwards, so this setText does
        // not reach it.
        if(mParam1.equals("/sendCodeToPhone")){
            title.setText("验证当前手机号");
            String mb=ApplicationUtils.sharedPreferences.getString("mobile","");
            mobile.setText(mb);
            mobile.setSelection(mb.length());
            del.setVisibility(View.VISIBLE);
        }else{
            title.setText("验证新手机号");
        }
        // Clearing the field fires the watcher, which then hides del.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile.setText("");
            }
        });
        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps del visible exactly while the field has text.
                if(s.length()>0){
                    del.setVisibility(View.VISIBLE);
                }else{
                    del.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The getActivity checks skip UI work when a response arrives after the fragment has left
        // its activity.
        httpUtilsDownload=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                AllBeanInfo info= JSONObject.parseObject(result,AllBeanInfo.class);
                // On code 0, current-number mode opens the next screen with currentFrag 1553 and
                // finishes, returning early without finishing if detached. New-number mode shows a
                // toast, clears the stored "mobile" value and finishes. Any other code shows the
                // server's error message.
                if(info.getCode()==0){
                    if(isCurrent){
                        if(getActivity()==null) return;
                        intentAllSec.putExtra("currentFrag",1553);
                        startActivity(intentAllSec);
                    }else{
                        if(getActivity()!=null) Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        //清空本地缓存
                        ApplicationUtils.spEditor.putString("mobile","").apply();
                    }
                    if(getActivity()!=null) getActivity().finish();
                }else if(getActivity()!=null){
                    Toast.makeText(getContext(), info.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @OnClick({R.id.getVerifyCode_modifyFrag,R.id.modify_modifyMobileFrag})
    public void setupOnClick(View view){
        switch(view.getId()){
            case R.id.getVerifyCode_modifyFrag:
                String mb=mobile.getText().toString().trim();
                // The number is trimmed first, so whitespace-only input counts as empty and no
                // code is sent.
                if(TextUtils.isEmpty(mb)){
                    Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                }else{
                    // The path follows the mode: "/sendCodeToPhone" for the current number,
                    // "/renMobile" for a new one.
                    String path="/renMobile";
                    if(mParam1.equals("/sendCodeToPhone"))
                        path="/sendCodeToPhone";
                    UrlPathUtils.sendCodeByUrl(getContext(),path,mb,timerUtils);
                }
                break;
            case R.id.modify_modifyMobileFrag:
                String codeN=code.getText().toString().trim();
                String phone=mobile.getText().toString().trim();
                // Only the code is checked for emptiness; the phone is sent as typed, even if it
                // is empty.
                if(TextUtils.isEmpty(codeN)){
                    Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                }else{
                    String pathM="";
                    // isCurrent is set here, before the request goes out, so the callback can tell
                    // which flow is answering.
                    if(mParam1.equals("/sendCodeToPhone")){
                        isCurrent=true;
                        pathM="/resetMobile";
                    }else{
                        isCurrent=false;
                        pathM="/resetnMobile";
                    }
                    RequestParams params=UrlPathUtils.backUrlWithApi(pathM);
                    params.addBodyParameter("mobile",phone);
                    params.addBodyParameter("code",codeN);
                    httpUtilsDownload.downloadDataByNew(params);
                }
                break;
        }

    }

    /**
     * Forwards the Uri only while attached; mListener is null before onAttach and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching throws a
        // RuntimeException.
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
