// Stands for aigestudio DatePicker's DatePicker (the app's modified copy, whose monthView, tvMonth,
// tvYear and mLManager are public): a year and month title over a MonthView grid.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.languages.DPLManager;
import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends LinearLayout {
    public DPLManager mLManager = new DPLManager();
    public MonthView monthView;
    public TextView tvYear;
    public TextView tvMonth;

    public interface OnDatePickedListener {
        /** date is "yyyy-M-d", not zero-padded. */
        void onDatePicked(String date);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout title = new LinearLayout(context);
        title.setGravity(Gravity.CENTER);
        tvYear = new TextView(context);
        tvMonth = new TextView(context);
        tvYear.setTextSize(18);
        tvMonth.setTextSize(18);
        tvYear.setPadding(0, 16, 24, 16);
        title.addView(tvYear);
        title.addView(tvMonth);
        addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        monthView = new MonthView(context, mLManager);
        addView(monthView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        monthView.setOnDateChangeListener(new MonthView.OnDateChangeListener() {
            @Override
            public void onMonthChange(int month) {
                showTitle();
            }

            @Override
            public void onYearChange(int year) {
                showTitle();
            }
        });
        showTitle();
    }

    private void showTitle() {
        tvMonth.setText(mLManager.titleMonth()[monthView.month - 1]);
        String y = String.valueOf(monthView.year);
        tvYear.setText(y.startsWith("-") ? y.replace("-", mLManager.titleBC()) : y);
    }

    /** month is 1-12. */
    public void setDate(int year, int month) {
        monthView.year = year;
        monthView.month = month;
        monthView.invalidate();
        showTitle();
    }

    public void setFestivalDisplay(boolean display) {
        monthView.festivalDisplay = display;
        monthView.invalidate();
    }

    public void setTodayDisplay(boolean display) {
        monthView.todayDisplay = display;
        monthView.invalidate();
    }

    /** The stand-in has no table of public holidays, so there is nothing to show or hide. */
    public void setHolidayDisplay(boolean display) {
    }

    /** The stand-in has no table of shifted working days, so there is nothing to show or hide. */
    public void setDeferredDisplay(boolean display) {
    }

    public void setMode(DPMode mode) {
        monthView.mode = mode;
    }

    public void setDPDecor(DPDecor decor) {
        monthView.decor = decor;
        monthView.invalidate();
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        monthView.onDatePickedListener = listener;
    }
}
