// Stands for umeng share's WXCallbackActivity (WeChat's answer to a share): a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
