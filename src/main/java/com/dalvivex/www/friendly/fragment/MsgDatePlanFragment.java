/*
 * Shows a month calendar with marked days and, beneath it, the schedule list for one selected
 * date, fed by two server requests: "/getSchedule" fills the list for a date and
 * "/getMonthSchedule" fetches the marks for a month and redraws the calendar. onViewCreated sets
 * today as the selected date and shown month, then runs setupDatePicker, setupListView (which
 * builds and sends the date request via getDatePlanByUrl) and the first month fetch. Date picks,
 * month and year changes, deletions and onResume send these requests again. A long-press opens a
 * confirm dialog whose callback deletes the entry, drops the row and refetches the month. Footer
 * buttons open other screens, passing the selected date as year, zero-based month and day.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;
import cn.aigestudio.datepicker.views.MonthView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.MsgDatePlanAdapter;
import com.dalvivex.www.friendly.api.MyDialogSelectListener;
import com.dalvivex.www.friendly.bean.ScheduleDataList;
import com.dalvivex.www.friendly.bean.ScheduleInfo;
import com.dalvivex.www.friendly.bean.ScheduleMonthInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.DeleteItemUtils;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * The hosting context must implement OnFragmentMsgDatePlanListener, or onAttach throws.
 */
public class MsgDatePlanFragment extends Fragment {

    @ViewInject(R.id.datePicker_msgDatePlanFrag)
    private DatePicker datePicker;
    /**
     * Today's year and 1-based month, fixed in onViewCreated; getMonthSchedule compares against
     * them to tell the host whether the current month is shown.
     */
    private int currentYear;
    private int currentMonth;

    //datePlan
    @ViewInject(R.id.listV_msgDatePlanFrag)
    private ListView listV;
    private Button newPlan,searchAct,postAct;
    private Intent intentFind,intentSecFind,intentNewPlan,intentAllSec;
    private List<ScheduleDataList> listData;
    private MsgDatePlanAdapter adapter;
    private HttpUtilsDownload httpUtilsDateOnly,httpUtilsDownload;
    private DialogUtils dialogUtils;
    private RequestParams paramsDateOnly;
    private Dialog dialog;
    /**
     * selectId holds the long-pressed row's id for "/delSchedule"; date is the selected day as
     * "year-month-day" with an unpadded 1-based month, built in onViewCreated and replaced by the
     * picker's string on each pick, and the footer buttons split it on '-'.
     */
    private String selectId="",date;
    private DeleteItemUtils deleteItemUtils;
    /**
     * Index into listData of the long-pressed row, read when a delete succeeds; -1 until a row is
     * long-pressed.
     */
    private int mPosition = -1;
    /**
     * lastMonth and lastYear track the month the calendar shows, starting at today; deletion and
     * onResume refetch marks for this pair.
     */
    private int lastMonth;
    private int lastYear;
    /**
     * Month entries handed to monthView.reFresh so the calendar can mark those days.
     */
    private List<String> dataPlan;
    private ProgressDialog progressDialog;
    /**
     * Set by the month and year change listeners; whichever of the two reports second sends the
     * month request, and the month callback clears both once a response arrives.
     */
    private boolean isMoth = false;
    private boolean isYear = false;

    /**
     * Download callbacks post here so adapter.notifyDataSetChanged runs on the looper of the
     * thread that created the fragment.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            adapter.notifyDataSetChanged();
        }
    };


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentMsgDatePlanListener mListener;

    public MsgDatePlanFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments Bundle and are read back into mParam1 and mParam2 in
     * onCreate.
     */
    public static MsgDatePlanFragment newInstance(String param1, String param2) {
        MsgDatePlanFragment fragment = new MsgDatePlanFragment();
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

        // Created here so onViewCreated and each date pick can show it; the date-list callback
        // dismisses it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_msg_date_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds datePicker and listV; they stay null until this runs, so it must precede every
        // other step below.
        ViewUtils.inject(this,view);

        if(progressDialog != null){
            progressDialog.show();
        }

        // Implicit intents resolved by action string; the footer buttons and row clicks add extras
        // before starting them.
        intentFind = new Intent(".friendly.activity.FinderActivity");
        intentSecFind = new Intent(".friendly.activity.FinderSecActivity");
        intentNewPlan = new Intent(".friendly.activity.PhoneBookSecActivity");
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");

        //deletePlan
        listData = new ArrayList<>();

        // Runs after a confirmed delete succeeds: removes the row at mPosition, then refetches the
        // shown month so its mark reflects the removal.
        deleteItemUtils = new DeleteItemUtils(new DeleteItemUtils.OnDialogItemListener() {
            @Override
            public void onDialogItem() {
                listData.remove(mPosition);
                adapter.notifyDataSetChanged();
                getMonthSchedule(lastYear+"-"+lastMonth);
                dialog.dismiss();
                UrlPathUtils.setupToast(getContext(),getContext().getResources().getString(R.string.delete_success));
            }
        },getContext());

        // Confirming the dialog sends the delete for selectId; the code passed to myDialogSelect
        // is ignored.
        dialogUtils = new DialogUtils(getContext(), 2312);
        dialog = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int code) {
                deleteItemUtils.setupDelete(selectId,"/delSchedule");
            }
        });

        // Calendar.MONTH is zero-based, so the month is shifted by one for both the date string
        // and currentMonth.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        this.date = year+"-"+(month+1)+"-"+day;

        currentMonth = calendar.get(Calendar.MONTH)+1;
        currentYear = calendar.get(Calendar.YEAR);
        lastMonth = currentMonth;
        lastYear = currentYear;
        dataPlan = new ArrayList<>();

        // setupListView must run before any pick is handled, since onDatePicked uses
        // paramsDateOnly and httpUtilsDateOnly, which getDatePlanByUrl creates.
        setupDatePicker();
        setupListView();
        getMonthSchedule(currentYear + "-" + currentMonth);
    }

    public void setupDatePicker() {
        datePicker.setDate(currentYear, currentMonth);
        datePicker.setFestivalDisplay(true);
        datePicker.setTodayDisplay(true);
        datePicker.setHolidayDisplay(false);
        datePicker.setDeferredDisplay(true);
        datePicker.setMode(DPMode.SINGLE);
        // Draws a red filled circle in the top-right decoration slot with a radius of a quarter of
        // its width, e.g. a 40px-wide rect gets a 10px radius.
        datePicker.setDPDecor(new DPDecor() {
            @Override
            public void drawDecorTR(Canvas canvas, Rect rect, Paint paint, String s) {
                super.drawDecorTR(canvas, rect, paint, s);
                paint.setColor(Color.RED);
                canvas.drawCircle(rect.centerX(),rect.centerY(),rect.width()/4,paint);
            }
        });

        datePicker.monthView.setOnDateChangeListener(new MonthView.OnDateChangeListener() {
            @Override
            public void onMonthChange(int month) {
                // month is 1-based while the title array is indexed from zero, so month 1 takes
                // entry 0.
                datePicker.tvMonth.setText(datePicker.mLManager.titleMonth()[month - 1]);
                lastMonth = month;
                isMoth = true;
                if(isYear) {
                    getMonthSchedule(lastYear + "-" + month);
                }
            }

            @Override
            public void onYearChange(int year) {
                String y = String.valueOf(year);
                // A negative year has its minus sign replaced by the BC title; the month request
                // then sends this display string rather than the number.
                if (y.startsWith("-")) {// 公元前
                    y = y.replace("-", datePicker.mLManager.titleBC());
                }
                datePicker.tvYear.setText(y);
                isYear = true;
                lastYear = year;
                if(isMoth){
                    getMonthSchedule(y+"-"+lastMonth);
                }
            }
        });

        datePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                if(progressDialog != null){
                    progressDialog.show();
                }
                MsgDatePlanFragment.this.date = date;
                // The old "date" is removed first so the request carries only the newly picked
                // date.
                paramsDateOnly.removeParameter("date");
                paramsDateOnly.addBodyParameter("date", MsgDatePlanFragment.this.date);
                httpUtilsDateOnly.downloadDataByNew(paramsDateOnly);
            }
        });
    }

    public void setupListView(){
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.item_msg_date_plan_footer,null);
        newPlan = (Button) footer.findViewById(R.id.newPlan_msgPlanItem);
        searchAct = (Button) footer.findViewById(R.id.searchAct_msgPlanItem);
        postAct = (Button) footer.findViewById(R.id.postAct_msgPlanItem);
        listV.addFooterView(footer);

        newPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month goes out zero-based and the day is taken from the last split part,
                // e.g. "Y-3-7" gives month 2 and day 7.
                intentNewPlan.putExtra("currentFrag",260);
                String[] params = date.split("-");
                intentNewPlan.putExtra("datePlanYear",Integer.parseInt(params[0]));
                // The month is passed zero-based; year, month and day all follow the picked
                // date.
                intentNewPlan.putExtra("datePlanMonth",Integer.parseInt(params[1])-1);
                intentNewPlan.putExtra("datePlanDay",Integer.parseInt(params[params.length-1]));
                startActivity(intentNewPlan);
            }
        });
        searchAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentFind.putExtra("finderFragment",R.id.searchAct_finderFrag);
                startActivity(intentFind);
            }
        });
        postAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same split as the new-plan button, but the day is read from index 2.
                intentSecFind.putExtra("currentFrag",520);
                String[] docPlanDate = date.split("-");
                intentSecFind.putExtra("datePlanYear",Integer.parseInt(docPlanDate[0]));
                intentSecFind.putExtra("datePlanMonth",Integer.parseInt(docPlanDate[1])-1);
                intentSecFind.putExtra("datePlanDay",Integer.parseInt(docPlanDate[2]));
                startActivity(intentSecFind);
            }
        });

        // The adapter holds listData itself, so the list callbacks only mutate listData and signal
        // a refresh.
        adapter = new MsgDatePlanAdapter(listData,getActivity());
        listV.setAdapter(adapter);

        getDatePlanByUrl();

        // The adapter id is used as the index into listData; selectId and mPosition stay set until
        // another long-press.
        listV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectId = listData.get((int) id).getId();
                mPosition = (int) id;
                dialog.show();
                return true;
            }
        });

        //listV add onItemClick
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView reports a negative id for its footer, so footer clicks are skipped
                // here.
                if (id < 0) return;
                ScheduleDataList data = listData.get((int) id);
                // A row whose aid is "0" opens nothing; any other aid opens the activity details
                // screen for that id.
                if(!data.getAid().equals("0")){
                    intentAllSec.putExtra("currentFrag",770);
                    intentAllSec.putExtra("actId",data.getAid());
                    intentAllSec.putExtra("actCategory",2309);
                    intentAllSec.putExtra("editActDetails",false);
                    startActivity(intentAllSec);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // "onRefresh" is set by MsgNewScheduleFragment after a save; when present the selected
        // date's list is reloaded and the flag is cleared so it runs once.
        if(ApplicationUtils.sharedPreferences.getBoolean("onRefresh", false)){
            paramsDateOnly.removeParameter("date");
            paramsDateOnly.addBodyParameter("date", date);
            httpUtilsDateOnly.downloadDataByNew(paramsDateOnly);
            ApplicationUtils.spEditor.putBoolean("onRefresh", false).apply();
        }

        // Runs on every resume, including the first one straight after onViewCreated, so the month
        // can be requested twice at startup.
        getMonthSchedule(lastYear + "-" + lastMonth);
    }

    public void getDatePlanByUrl(){

        // Code 0 replaces listData with the server list and posts a refresh; any other code toasts
        // the error message, and the progress dialog is dismissed either way.
        httpUtilsDateOnly = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("datePlan","result:"+result);
                ScheduleInfo scheduleInfo = JSONObject.parseObject(result, ScheduleInfo.class);

                if(scheduleInfo.getCode() == 0){
                    listData.clear();
                    listData.addAll(scheduleInfo.getData().getList());
                    handler.sendEmptyMessage(0);

                }else{
                    UrlPathUtils.setupToast(getContext(),scheduleInfo.getErrorMessage());
                }

                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });

        // paramsDateOnly is kept so later picks and onResume can swap its date and resend it.
        paramsDateOnly = UrlPathUtils.backUrlWithApi("/getSchedule");
        paramsDateOnly.addBodyParameter("date", date);
        httpUtilsDateOnly.downloadDataByNew(paramsDateOnly);
    }

    /**
     * month is "year-month"; the host is told true only when it equals currentYear-currentMonth,
     * and a new downloader replaces httpUtilsDownload on each call.
     */
    private synchronized void getMonthSchedule(String month){
        onButtonPressed(month.equals(currentYear+"-"+currentMonth));
        MyLog.i("schedule","month:"+month);

        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {

                // Parse or refresh failures are printed and swallowed so the flags below are still
                // cleared.
                try {
                    MyLog.i("schedule","result:"+result);

                    ScheduleMonthInfo scheduleMonthInfo = JSON.parseObject(result,ScheduleMonthInfo.class);
                    // Marks are replaced only on code 0; otherwise the calendar keeps its previous
                    // marks.
                    if(scheduleMonthInfo.getCode()==0){
                        dataPlan.clear();
                        dataPlan.addAll(scheduleMonthInfo.getData());

                        datePicker.monthView.reFresh(dataPlan);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                isMoth = false;
                isYear = false;
            }
        });

        RequestParams params = UrlPathUtils.backUrlWithApi("/getMonthSchedule");
        params.addBodyParameter("date",month);

        httpUtilsDownload.downloadDataByNew(params);
    }

    // 日历 事件
    public void onButtonPressed(boolean flag) {
        // Does nothing after onDetach has cleared mListener.
        if (mListener != null) {
            mListener.onFragmentMsgDatePlan(flag);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentMsgDatePlanListener) {
            mListener = (OnFragmentMsgDatePlanListener) context;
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
     * Receives true when the requested month is today's month, false otherwise.
     */
    public interface OnFragmentMsgDatePlanListener {
        void onFragmentMsgDatePlan(boolean wantToCloseDetection);
    }
}
