package com.dalvivex.www.friendly.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dalvivex.www.friendly.utils.ApplicationUtils;

/**
 * WeChat pay's callback screen: it keeps the outcome in sp "payResult", which SubmitOrderActivity
 * reads on resume. The WeChat stand-in makes no payment, so no response says paid: false.
 */
public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationUtils.spEditor.putBoolean("payResult", false).commit();
        finish();
    }
}
