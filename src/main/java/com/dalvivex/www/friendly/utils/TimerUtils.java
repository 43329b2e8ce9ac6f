package com.dalvivex.www.friendly.utils;

import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.dalvivex.www.friendly.R;

/**
 * The countdown of a "get code" button: once a code is sent the button is disabled and shows the
 * seconds left, then it can be pressed again.
 */
public class TimerUtils {

    private final int seconds;
    private final Button button;
    /** True greys the button's text while it counts down. */
    private final boolean grayText;

    public TimerUtils(int seconds, Button button, boolean grayText) {
        this.seconds = seconds;
        this.button = button;
        this.grayText = grayText;
    }

    public void setupGetCodeButton() {
        final CharSequence text = button.getText();
        final ColorStateList colors = button.getTextColors();
        button.setEnabled(false);
        if (grayText) {
            button.setTextColor(ContextCompat.getColor(button.getContext(), R.color.colorGrayClubSearch));
        }
        new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setTextColor(colors);
                button.setEnabled(true);
            }
        }.start();
    }
}
