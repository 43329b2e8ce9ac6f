// Stands for the WeChat SDK's WXAPIFactory (billing stand-in): its IWXAPI answers that WeChat is
// not installed and not supported, and sendReq makes no payment.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Log.i("IWXAPI", "WeChat is not installed: no payment for prepay id " + req.prepayId);
                return false;
            }
        };
    }
}
