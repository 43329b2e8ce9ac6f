// Stands for aigestudio DatePicker's MonthView (the app's modified copy, with reFresh): a month
// grid, Sunday first. A horizontal swipe turns the month and reports both month and year; a tap
// picks a day ("yyyy-M-d") in SINGLE mode; the days given to reFresh get DPDecor.drawDecorTR.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.languages.DPLManager;
import cn.aigestudio.datepicker.cons.DPMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthView extends View {
    /**
     * Only fixed Gregorian dates are listed here, so lunar festivals such as the Spring Festival
     * never appear in this stub, unlike the library, whose Chinese calendar also shows lunar
     * festivals.
     */
    private static final String[] FESTIVALS = {"1-1 元旦", "2-14 情人节", "3-8 妇女节", "3-12 植树节",
            "5-1 劳动节", "5-4 青年节", "6-1 儿童节", "7-1 建党节", "8-1 建军节", "9-10 教师节",
            "10-1 国庆节", "12-25 圣诞节"};

    int year;
    int month;
    boolean todayDisplay;
    boolean festivalDisplay;
    DPMode mode;
    DPDecor decor;
    DatePicker.OnDatePickedListener onDatePickedListener;
    private OnDateChangeListener onDateChangeListener;
    private final DPLManager lManager;
    private final List<String> marked = new ArrayList<>();
    private String picked;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint decorPaint = new Paint();
    private final GestureDetector detector;

    public interface OnDateChangeListener {
        /** month is 1-12. */
        void onMonthChange(int month);

        void onYearChange(int year);
    }

    MonthView(Context context, DPLManager lManager) {
        super(context);
        this.lManager = lManager;
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        paint.setTextAlign(Paint.Align.CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                pick(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                turn(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        onDateChangeListener = listener;
    }

    /** Marks the given days ("yyyy-M-d", zero padding allowed) and redraws. */
    public void reFresh(List<String> dates) {
        marked.clear();
        for (String date : dates) {
            String[] parts = date.trim().split("[- ]");
            marked.add(Integer.parseInt(parts[0]) + "-" + Integer.parseInt(parts[1]) + "-" + Integer.parseInt(parts[2]));
        }
        invalidate();
    }

    private Calendar firstDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar;
    }

    private void turn(int delta) {
        month += delta;
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        invalidate();
        if (onDateChangeListener != null) {
            onDateChangeListener.onMonthChange(month);
            onDateChangeListener.onYearChange(year);
        }
    }

    private void pick(float x, float y) {
        float cell = getWidth() / 7f;
        if (mode != DPMode.SINGLE || y < cell * 0.6f) {
            return;
        }
        Calendar first = firstDay();
        int day = (int) ((y - cell * 0.6f) / cell) * 7 + (int) (x / cell) - (first.get(Calendar.DAY_OF_WEEK) - 1) + 1;
        if (day < 1 || day > first.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return;
        }
        picked = year + "-" + month + "-" + day;
        invalidate();
        if (onDatePickedListener != null) {
            onDatePickedListener.onDatePicked(picked);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (width / 7f * 6.6f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        float head = cell * 0.6f;
        paint.setTextSize(cell * 0.28f);
        paint.setColor(Color.GRAY);
        String[] week = lManager.titleWeek();
        for (int i = 0; i < 7; i++) {
            canvas.drawText(week[i], cell * (i + 0.5f), head * 0.7f, paint);
        }
        Calendar now = Calendar.getInstance();
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        Calendar first = firstDay();
        int offset = first.get(Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int col = (offset + day - 1) % 7;
            int row = (offset + day - 1) / 7;
            Rect rect = new Rect((int) (col * cell), (int) (head + row * cell), (int) ((col + 1) * cell), (int) (head + (row + 1) * cell));
            String date = year + "-" + month + "-" + day;
            if (date.equals(picked)) {
                paint.setColor(Color.rgb(0xbb, 0xde, 0xfb));
                canvas.drawCircle(rect.centerX(), rect.centerY(), cell * 0.42f, paint);
            }
            paint.setColor(todayDisplay && date.equals(today) ? Color.RED : col == 0 || col == 6 ? Color.GRAY : Color.DKGRAY);
            paint.setTextSize(cell * 0.36f);
            canvas.drawText(String.valueOf(day), rect.centerX(), rect.centerY() + cell * 0.12f, paint);
            if (festivalDisplay) {
                for (String festival : FESTIVALS) {
                    if (festival.startsWith(month + "-" + day + " ")) {
                        paint.setTextSize(cell * 0.2f);
                        canvas.drawText(festival.substring(festival.indexOf(' ') + 1), rect.centerX(), rect.centerY() + cell * 0.36f, paint);
                    }
                }
            }
            if (decor != null && marked.contains(date)) {
                decorPaint.reset();
                decorPaint.setAntiAlias(true);
                decor.drawDecorTR(canvas, new Rect(rect.centerX(), rect.top, rect.right, rect.centerY()), decorPaint, date);
            }
        }
    }
}
