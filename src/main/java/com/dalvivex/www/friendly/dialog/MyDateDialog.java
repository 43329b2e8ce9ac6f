/*
 * Builds a holo-light DatePickerDialog whose earliest selectable day is the day this object was
 * constructed. Its positive button sends the picked date to a listener as year-month-day text.
 * Construction captures today, and setDayMonthYear may change the initial selection. Both must
 * happen before setupDateDialog, which reads these fields once. setMListener must be called before
 * the positive button is tapped, since the listener is used without a check.
 */
package com.dalvivex.www.friendly.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.dalvivex.www.friendly.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择控件
 *
 */

public class MyDateDialog {

    private DatePickerDialog dateDialog;
    /**
     * Initial selection of the picker; the month is zero-based, as from Calendar.MONTH.
     */
    private int yearC;
    private int monthC;
    private int dayC;
    private DatePicker datePicker;
    private String resultDate;
    private Context mContext;
    private Calendar calendar;

    private OnBackDateListener mListener;

    public interface OnBackDateListener {
        void onBackData(String date);
    }

    /**
     * 初始化
     *
     * @param context
     */
    public MyDateDialog(Context context) {
        mContext = context;
        // calendar keeps the day of construction (from its first moment). It is used below as the
        // earliest pickable date, even after setDayMonthYear.
        calendar = Calendar.getInstance();
        Date d = new Date();
        calendar.setTime(d);
        //获取年月日
        yearC = calendar.get(Calendar.YEAR);
        monthC = calendar.get(Calendar.MONTH);
        dayC = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear(); calendar.set(yearC, monthC, dayC);
    }

    /**
     * 设置自定义年月日
     *
     * @param year
     * @param month
     * @param day
     */
    public void setDayMonthYear(int year, int month, int day) {
        // Changes only the initial selection, not the minimum date, and takes effect only if
        // called before setupDateDialog.
        yearC = year;
        monthC = month;
        dayC = day;
    }

    public void setMListener(OnBackDateListener listener) {

        mListener = listener;
    }

    /**
     * 初始化弹出框
     */
    public DatePickerDialog setupDateDialog() {
        DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

            // Left empty; the picked date is delivered by the positive button handler instead.
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

            }

            /**
             * 验证输入是否合法
             */
            private boolean isDateBefore(DatePicker dp) {
                //年小于，月小于，日小于今天不合法，也可以根据需求进行修改
                if (dp.getYear() < yearC || dp.getMonth() < monthC
                        || dp.getDayOfMonth() < dayC) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        dateDialog = new DatePickerDialog(mContext, AlertDialog.THEME_HOLO_LIGHT, myDateListener,
                yearC, monthC, dayC);
        dateDialog.setCanceledOnTouchOutside(true);
        // Days before the day of construction cannot be picked.
        dateDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // Kept so the positive button handler can read the picker's current values.
        datePicker = dateDialog.getDatePicker();
        // Replaces the default negative button with a resource label; tapping it just closes the
        // dialog.
        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.dialog_button_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //可以做一些事，不方便透传 可使用抽象类，接口实现回调机制。
            }
        });
        dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.dialog_button_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // getMonth is zero-based, so 1 is added, and months below 10 get a leading zero
                // while the day is never padded. Example: March 5 gives getMonth 2, sent as
                // year-03-5; November 5 is sent as year-11-5.
                if (datePicker.getMonth() + 1 > 9) {
                    mListener.onBackData(datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());

                } else {
                    mListener.onBackData(datePicker.getYear() + "-0" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());

                }
            }
        });

        return dateDialog;
    }
}
