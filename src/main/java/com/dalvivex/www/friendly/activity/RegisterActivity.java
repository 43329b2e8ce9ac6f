/*
 * Registers a new account in two requests. The code button sends the trimmed mobile to the code
 * URL through UrlPathUtils.sendCodeByUrl with the shared timerUtils. The register button posts
 * mobile, code and padded Base64 password through httpUtilsDownload. The single callback built in
 * onCreate parses the answer as RegisterInfo; on code 0 it stores cookie, uid, mobile and login
 * flags in ApplicationUtils.spEditor, then opens the profile screen and closes this one. onCreate
 * must run before any click, since both the timer and the downloader are made there.
 */
package com.dalvivex.www.friendly.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.RegisterInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.GetRandomUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.TimerUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * 注册：mobile, SMS code and password go to /register; then the profile step (EditInfoActivity).
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.mobile_registerAct)
    private EditText mobile;
    @ViewInject(R.id.code_registerAct)
    private EditText code;
    @ViewInject(R.id.password_registerAct)
    private EditText password;
    @ViewInject(R.id.getCode_registerAct)
    private Button getCode;

    /**
     * Built once with 60 and the code button, and handed to every sendCodeByUrl call, so repeated
     * taps share the same object.
     */
    private TimerUtils timerUtils;
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * The activity itself, kept so the callback can pass a Context to setupToast; inside the
     * anonymous callback, this refers to the callback object.
     */
    private RegisterActivity instance;
    /**
     * Holds the last mobile read by either button; the callback saves this value as "mobile", so
     * it matches the number sent because the register branch reads it again just before posting.
     */
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        instance = this;
        timerUtils = new TimerUtils(60, getCode, false);
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("registerInfo", "result:" + result);
                try {
                    RegisterInfo info = JSONObject.parseObject(result, RegisterInfo.class);
                    // A null data object or unparseable text throws here or below and lands in the
                    // catch, which shows the generic failure toast instead of crashing.
                    if (info.getCode() == 0) {
                        // Kept as at login, so the profile step is saved with this user's cookie.
                        ApplicationUtils.spEditor.putString("userCookie", info.getData().getAll())
                                .putString("userId", info.getData().getUid())
                                .putString("mobile", account)
                                .putBoolean("loginOut", false)
                                .putBoolean("isLogin", true).commit();
                        // Started by an action string rather than a class, and passed the register
                        // button's id as currentFrag; finish() keeps this screen off the back
                        // stack.
                        Intent intent = new Intent(".friendly.activity.EditInfoActivity");
                        intent.putExtra("currentFrag", R.id.registerNext_registerAct);
                        startActivity(intent);
                        finish();
                    } else {
                        UrlPathUtils.setupToast(instance, info.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UrlPathUtils.setupToast(instance, "注册失败，请稍后重试");
                }
            }
        });
    }

    @OnClick({R.id.back_registerAct, R.id.getCode_registerAct, R.id.registerNext_registerAct})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.back_registerAct:
                finish();
                break;
            case R.id.getCode_registerAct:
                // Trimmed, so an input of only spaces counts as empty and no code request is sent.
                account = mobile.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    UrlPathUtils.setupToast(this, "手机号不能为空");
                    mobile.requestFocus();
                } else {
                    UrlPathUtils.sendCodeByUrl(this, UrlPathUtils.REGISTER_GET_CODE_URL, account, timerUtils);
                }
                break;
            case R.id.registerNext_registerAct:
                account = mobile.getText().toString().trim();
                String verifyCode = code.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    UrlPathUtils.setupToast(this, "手机号不能为空");
                    mobile.requestFocus();
                } else if (TextUtils.isEmpty(verifyCode)) {
                    UrlPathUtils.setupToast(this, "验证码不能为空");
                    code.requestFocus();
                } else if (TextUtils.isEmpty(pwd)) {
                    UrlPathUtils.setupToast(this, "密码不能为空");
                    password.requestFocus();
                } else {
                    // password is wrapped in random padding before Base64 encoding, as at login
                    RequestParams params = UrlPathUtils.backUrlWithApi(UrlPathUtils.REGISTER_URL);
                    params.addBodyParameter("account", account);
                    params.addBodyParameter("code", verifyCode);
                    // Each side of the password gets one createRandom(false, 4) value before the
                    // bytes are Base64-encoded with DEFAULT flags, which end the result with a
                    // newline.
                    params.addBodyParameter("password", Base64.encodeToString((GetRandomUtils.createRandom(false, 4)
                            + pwd + GetRandomUtils.createRandom(false, 4)).getBytes(), Base64.DEFAULT));
                    httpUtilsDownload.downloadDataByNew(params);
                }
                break;
            default:
                break;
        }
    }
}
