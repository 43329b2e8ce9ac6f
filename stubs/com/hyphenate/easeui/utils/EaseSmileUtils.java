// Stands for the IM UI kit's EaseSmileUtils (com.hyphenate.easeui.utils): text with its emoji
// ready to show. The emoji are Unicode characters the TextView draws itself, so no image spans are
// added.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
