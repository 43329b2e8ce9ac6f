package com.dalvivex.www.friendly.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.dalvivex.www.friendly.R;

/**
 * Texts with a part in another colour or size, for setText.
 */
public class TextColorSizeUtils {

    /**
     * A price such as "30元": the amount large and golden, the "元" after it as it is.
     */
    public static CharSequence setTextColorSize(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        int end = text.length() - 1;
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGoldenAds)), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.5f), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The characters from start to end small and grey, as the month after the day in "18 五月".
     */
    public static CharSequence setTextColorSizeByNeed(Context context, String text, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGrayPublish)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.6f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The characters from start to the end of text in gold, as the count in "特权短信：5条" (the
     * VIP screen's counts are gold).
     */
    public static CharSequence setTextPartColor(String text, int start) {
        return setTextPartColorByNeed(text, start, text.length(), ContextCompat.getColor(ApplicationUtils.context, R.color.colorGoldenAds));
    }

    /**
     * The characters from start to end in color (a colour value, not a resource id).
     */
    public static CharSequence setTextPartColorByNeed(String text, int start, int end, int color) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
