/*
 * Wraps a 24-hour, holo-light TimePickerDialog that starts at the current time and sends the
 * picked time to a listener as hour:minute text. setupTimeDialog reads the clock each time it is
 * called and builds a new dialog. setMListener must be called before the user confirms, since the
 * listener is used without a check.
 */
package com.dalvivex.www.friendly.dialog;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.dalvivex.www.friendly.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择控件
 */

public class MyTimeDialog {

    private TimePickerDialog timePickerDialog;
    private Context mContext;

    private OnBackTimeListener mListener;

    public interface OnBackTimeListener {
        void onBackTime(String time);
    }

    /**
     * 初始化
     *
     * @param context
     */
    public MyTimeDialog(Context context) {
        mContext = context;
    }

    public void setMListener(OnBackTimeListener listener) {

        mListener = listener;
    }

    /**
     * 初始化弹出框
     */
    public TimePickerDialog setupTimeDialog() {
        // Hour and minute are read when the dialog is built, not when it is shown.
        Calendar calendar = Calendar.getInstance();
        Date d = new Date();
        calendar.setTime(d);
        //获取时分
        int hour = calendar.get(Calendar.HOUR_OF_DAY);//小时
        int minute = calendar.get(Calendar.MINUTE);//分

        TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {


                //设置你的时间
                if (minuteOfHour > 9) {
                    mListener.onBackTime(hourOfDay + ":" + minuteOfHour);

                } else {
                    mListener.onBackTime(hourOfDay + ":0" + minuteOfHour);
                }

            }
        };
        // The final true selects the 24-hour view.
        timePickerDialog = new TimePickerDialog(mContext, AlertDialog.THEME_HOLO_LIGHT, myTimeListener, hour, minute, true);

        timePickerDialog.setCanceledOnTouchOutside(true);

        // Replaces the default negative button with a resource label; it closes without calling
        // the listener.
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.dialog_button_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                timePickerDialog.dismiss();
            }
        });

        return timePickerDialog;
    }

}
