// Stands for the IM UI kit's EaseCommonUtils (com.hyphenate.easeui.utils): whether external
// storage is mounted.
package com.hyphenate.easeui.utils;

import android.os.Environment;

public class EaseCommonUtils {
    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
