/*
 * Lets the user edit one profile field, keyed by the second argument and pre-filled with the given
 * value, and uploads the new value through the profile-edit request built by UrlPathUtils. Typing
 * shows or hides a clear button and reports each trimmed change to the host. On save, the field
 * key "school" goes through addSchool, which replaces one entry of the cached school list (or
 * appends one when the index is -1) and uploads the whole list as a JSON array; any other key
 * sends a single trimmed string. Both paths finish the host activity when the response code is 0.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentModifyInfoListener} interface
 * to handle interaction events.
 * Use the {@link UserModifyInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserModifyInfoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * newInstance stores its value parameter under ARG_PARAM3 and its param3 parameter under
     * ARG_PARAM4.
     */
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    private String mParam1;
    /**
     * The field key, used both as the "school" test and as the name of the body parameter. It must
     * be non-null, because init and the save handler call equals on it.
     */
    private String mParam2;
    /**
     * Position of the school to replace. -1 appends instead, and any other index outside the list
     * leaves every entry unchanged in the upload.
     */
    private int mParam4;// 数组的 index

    private OnFragmentModifyInfoListener mListener;

    @ViewInject(R.id.input_modifyFrag)
    private EditText input;// 输入框

    @ViewInject(R.id.delete_modifyFrag)
    private ImageView delete;// 清空输入框内容

    // 初始化数据
    private String value;

    /**
     * Taken from CommonUseUtils.userInfoData at save time and only read; the upload is built in a
     * separate JSONArray.
     */
    private List<String> schools;

    // 添加学校
    private HttpUtilsDownload httpUtilsDownload;

    public UserModifyInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment UserModifyInfoFragment.
     */
    public static UserModifyInfoFragment newInstance(String param1, String param2,String value,int param3) {
        // Arguments map as follows: param1 and param2 to the first two keys, value to ARG_PARAM3,
        // and param3 to ARG_PARAM4.
        UserModifyInfoFragment fragment = new UserModifyInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, value);
        args.putInt(ARG_PARAM4,param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            value = getArguments().getString(ARG_PARAM3);
            mParam4 = getArguments().getInt(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_modify_info, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this,view);

        // 初始化设置
        init();
    }
    // 当前内容初始化
    public void init(){
        input.setText(value);
        // The cursor is moved to the end only for non-empty text.
        if (!TextUtils.isEmpty(value)){
            input.setSelection(value.length());
        }

        // 非学校字段且有内容时显示删除按钮
        if (!mParam2.equals("school")&&value!=null){
            // Non-school fields start with the clear button shown when there is initial text.
            // School fields start without it, though typing can show it later.
            input.setSelection(value.length());
            if (value.length()>0){
                delete.setVisibility(View.VISIBLE);
            }
        }
        input.addTextChangedListener(new TextWatcher() {// 输入框改变监听事件
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!input.getText().toString().equals("")){// 不为空，出现删除按钮
                    delete.setVisibility(View.VISIBLE);
                }else {// 隐藏删除按钮
                    delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit pushes the trimmed text to the host through mListener, which is set
                // in onAttach and cleared in onDetach.
                mListener.onFragmentModifyInfo(input.getText().toString().trim());
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button and reports an
                // empty string to the host.
                input.setText("");
            }
        });
    }
    // 点击事件
    @OnClick({R.id.save_modifyFrag})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.save_modifyFrag:
                // The field key alone decides between the list upload and the single-value upload.
                if (mParam2.equals("school")){
                    addSchool();
                }else {
                    setupHttpUrl();
                }
                break;
        }
    }
    // 保存时添加学校 进行网络数据上传
    public void addSchool(){
        // 添加或者修改学校
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                // The response can arrive after the fragment has left its activity, so it returns
                // before touching a null activity.
                if (getActivity() == null) return;
                AllBeanInfo info = JSONObject.parseObject(result, AllBeanInfo.class);
                if(info.getCode()==0){
                    UrlPathUtils.setupToast(getContext(),"成功");
                    getActivity().finish();
                }else{
                    UrlPathUtils.setupToast(getContext(),"失败");
                }
            }
        });
        String school = input.getText().toString();
        // Empty input only focuses the field, and nothing is sent.
        if (TextUtils.isEmpty(school)){
            input.requestFocus();
        }else {
            schools = CommonUseUtils.userInfoData.getSchool();
            if (schools==null){schools = new ArrayList<>();}
            JSONArray array = new JSONArray();
            // Copies the cached list and swaps in the input at mParam4. For example, with schools
            // [A, B, C] and input X, mParam4 1 gives [A, X, C].
            for (int i = 0; i < schools.size(); i++) {
                if (i==mParam4){
                    array.add(school);
                }else{
                    array.add(schools.get(i));
                }
            }
            // With mParam4 -1 the loop copies the list unchanged and the input is appended, so [A,
            // B, C] becomes [A, B, C, X].
            if (mParam2.equals("school")&&mParam4==-1){
                array.add(school);
            }
            MyLog.i("school", array.toString());
            RequestParams requestParams = UrlPathUtils.backEditInfoRequest();
            // The whole list goes under the field key as one JSON array string, not only the
            // edited entry.
            requestParams.addBodyParameter(mParam2, array.toString());
            httpUtilsDownload.downloadDataByNew(requestParams);

        }
    }
    // 更新数据
    public void setupHttpUrl(){
        // Posts the trimmed text straight through xUtils. The error, cancel and finish callbacks
        // do nothing, so the screen stays open unless the code is 0.
        RequestParams params = UrlPathUtils.backEditInfoRequest();
        params.addBodyParameter(mParam2, input.getText().toString().trim());
        // 更新数据
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                AllBeanInfo allInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                MyLog.i("avatar", "allBeanInfo:" + allInfo.toString());
                if (allInfo.getCode() == 0 && getActivity() != null) {
                    // The host receives "success" through the same callback that also receives the
                    // typed text from the watcher.
                    mListener.onFragmentModifyInfo("success");
                    getActivity().finish();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Null-checked, unlike the watcher's direct mListener call, so it does nothing after detach.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentModifyInfo(title);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, otherwise attaching throws a
        // RuntimeException.
        if (context instanceof OnFragmentModifyInfoListener) {
            mListener = (OnFragmentModifyInfoListener) context;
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
    public interface OnFragmentModifyInfoListener {
        void onFragmentModifyInfo(String title);
    }
}
