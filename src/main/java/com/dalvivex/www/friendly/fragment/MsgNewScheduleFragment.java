/*
 * Form for a new schedule entry, collecting a title, address, start date and start time and
 * posting them to "/addSchedule". The date starts from the year, zero-based month and day given to
 * newInstance, and the time from the current clock; MyDateDialog and MyTimeDialog callbacks
 * overwrite the shown text. Fields are checked in order and only the first failure is toasted. On
 * success the "onRefresh" preference is set and the activity finishes, which MsgDatePlanFragment
 * reads in onResume to reload its list.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.dialog.MyDateDialog;
import com.dalvivex.www.friendly.dialog.MyTimeDialog;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.Calendar;
import java.util.Date;

import org.xutils.http.RequestParams;

public class MsgNewScheduleFragment extends Fragment {
    @ViewInject(R.id.dateStart_scheduleFrag)
    private TextView startDate;
    @ViewInject(R.id.timeStart_scheduleFrag)
    private TextView startTime;
    @ViewInject(R.id.theme_scheduleFrag)
    private EditText theme;
    /**
     * getAddress and address bind the same view id; addSchedule reads getAddress.
     */
    @ViewInject(R.id.address_scheduleFrag)
    private EditText getAddress;
    @ViewInject(R.id.address_scheduleFrag)
    private EditText address;

    private Dialog dialog,timePickerDialog;
    private MyDateDialog dateDialog;
    private MyTimeDialog timeDialog;
    private HttpUtilsDownload httpUtilsDownload;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * month is zero-based, as MsgDatePlanFragment passes it, and is shown with one added.
     */
    private int year,month,day;


    private OnFragmentInteractionListener mListener;

    public MsgNewScheduleFragment() {
        // Required empty public constructor
    }
    public static MsgNewScheduleFragment newInstance(int year, int month, int day) {
        MsgNewScheduleFragment fragment = new MsgNewScheduleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, year);
        args.putInt(ARG_PARAM2, month);
        args.putInt(ARG_PARAM3, day);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            year = getArguments().getInt(ARG_PARAM1);
            month = getArguments().getInt(ARG_PARAM2);
            day = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_msg_new_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this,view);

        // The date dialog opens at the passed day, and the field shows it straight away.
        dateDialog = new MyDateDialog(getContext());
        dateDialog.setDayMonthYear(year,month,day);
        dialog = dateDialog.setupDateDialog();
        startDate.setText(year+"-"+(month+1)+"-"+day);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Hour and minute are not zero-padded, e.g. 9 hours 5 minutes shows "9:5".
        startTime.setText(calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE));

        dateDialog.setMListener(new MyDateDialog.OnBackDateListener() {
            @Override
            public void onBackData(String date) {
                    startDate.setText(date);
            }
        });

        timeDialog = new MyTimeDialog(getContext());
        timePickerDialog = timeDialog.setupTimeDialog();
        timeDialog.setMListener(new MyTimeDialog.OnBackTimeListener() {
            @Override
            public void onBackTime(String time) {
                startTime.setText(time);
            }
        });
    }

    /**
     * One handler serves the date field, the time field and the save button, dispatched by view
     * id.
     */
    @OnClick({R.id.dateStart_scheduleFrag,R.id.timeStart_scheduleFrag,R.id.save_scheduleFrag})
    public void setupOnClick(View view){
        switch (view.getId()){
            case R.id.dateStart_scheduleFrag:
                dialog.show();
                break;
            case R.id.timeStart_scheduleFrag:
                timePickerDialog.show();
                break;
            case R.id.save_scheduleFrag:
                addSchedule();
                break;
        }
    }

    public void addSchedule(){
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                // Code 0 means saved; any other code toasts the server's message and leaves the
                // form open.
                MyLog.i("datePlan","add result:"+result);      AllBeanInfo allBeanInfo = JSONObject.parseObject(result,AllBeanInfo.class);

                    if(allBeanInfo.getCode() == 0){
                        // The flag is written before the activity finishes so the date plan screen
                        // sees it on resume.
                        ApplicationUtils.spEditor.putBoolean("onRefresh", true).commit();
                        getActivity().finish();
                    }else{
                        UrlPathUtils.setupToast(getContext(),allBeanInfo.getErrorMessage());
                    }
            }
        });

        String date = startDate.getText().toString().trim();
        String time = startTime.getText().toString().trim();
        String title = theme.getText().toString().trim();
        String address = getAddress.getText().toString().trim();

        // Date and time are compared with the start_date and start_time placeholder strings; since
        // onViewCreated fills both fields, those checks fail only if the text matches a
        // placeholder.
        if(TextUtils.isEmpty(title)){
            UrlPathUtils.setupToast(getContext(),"请输入日程");
        }else if(TextUtils.isEmpty(address)){
            UrlPathUtils.setupToast(getContext(),"请输入地点");
        }else if(date.equals(getString(R.string.start_date))){
            UrlPathUtils.setupToast(getContext(),"请选择开始日期");
        }else if(time.equals(getString(R.string.start_time))){
            UrlPathUtils.setupToast(getContext(),"请选择开始时间");
        }else{
            RequestParams params = UrlPathUtils.backUrlWithApi("/addSchedule");
            params.addBodyParameter("title",title);
            params.addBodyParameter("address",address);
            params.addBodyParameter("startDate",date);
            params.addBodyParameter("startTime",time);
            httpUtilsDownload.downloadDataByNew(params);
        }
    }

    /**
     * Passes the uri to the host while attached; does nothing once onDetach has cleared mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, otherwise attaching throws.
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
