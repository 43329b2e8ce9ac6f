/*
 * Signs a user in with two steps: it posts the typed account and an encoded password to the app
 * server's login endpoint, and on a zero result code it logs into the Hyphenate chat client with
 * the returned uid and the same plain password. A chat success sets refresh flags and requests the
 * profile from getInfo, and that reply triggers getFriends. getFriends starts MainActivity and
 * finishes this screen while a single-thread executor pulls the contact list and blacklist. The
 * steps share state through ApplicationUtils preferences (cookie, userId, mobile, login flags) and
 * a single ProgressDialog that every failure exit dismisses.
 */
package com.dalvivex.www.friendly.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.MainActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.LoginInfo;
import com.dalvivex.www.friendly.bean.UserInfo;
import com.dalvivex.www.friendly.bean.UserInfoData;
import com.dalvivex.www.friendly.db.DemoDBManager;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.GetRandomUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.NetWorkUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The layout comes from this annotation and is applied by ViewUtils.inject in onCreate, not by a
 * setContentView call.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    /**
     * Fields marked ViewInject stay null until ViewUtils.inject runs, so nothing may touch them
     * before that call in onCreate.
     */
    @ViewInject(R.id.mobile_loginAct)
    private EditText mobile;
    @ViewInject(R.id.password_loginAct)
    private EditText password;
    @ViewInject(R.id.forgetPw_loginAct)
    private TextView forgetPwText;
    @ViewInject(R.id.delMobile_loginAct)
    private ImageView delMobile;
    @ViewInject(R.id.delPw_loginAct)
    private ImageView delPw;
    @ViewInject(R.id.imgLogin_loginAct)
    private ImageView imgLogin;

    private Intent intentMain;
    private Intent intentForgetPw;
    private InputMethodManager manager;

    /**
     * One dialog spans the whole chain from setLogin through loginToChat, the chat callbacks and
     * getFriends, so every path that ends a login attempt has to dismiss it.
     */
    private ProgressDialog pd;
    /**
     * Set true when the chat login starts and set false only by the dialog's cancel listener; the
     * chat onError shows its failure toast only while this is true.
     */
    private boolean progressShow = false;
    private HttpUtilsDownload httpUtilsDownload;
    public static final int REQUEST_CODE_SETNICK = 1;
    private UserInfoData userInfoData;
    /**
     * Holds this activity so the anonymous callbacks can pass it to UrlPathUtils.setupToast as the
     * context.
     */
    private LoginActivity instance;
    /**
     * Single worker thread used by getFriends; onDestroy shuts it down and nulls it, and
     * getFriends rebuilds it if it is null.
     */
    private ExecutorService executorService;

    private boolean autoLogin = false;

    private static final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        CommonUseUtils.showImageLogoByLocalUri(imgLogin, "assets://login_logo.png");
        instance = this;

        // Started by the forget-password link through an implicit action string, so the target is
        // resolved by intent filter rather than by class.
        intentForgetPw = new Intent(".friendly.activity.ForgetPasswordActivity");
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        pd = new ProgressDialog(this);
        // Touching outside cannot dismiss the dialog, but a back press still cancels it, which
        // runs the listener below.
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the flag makes the chat onError return before its toast, so a user who
                // cancelled the wait sees no late failure message.
                progressShow = false;
            }
        });
        pd.setMessage(getString(R.string.Is_landing));

        executorService = Executors.newFixedThreadPool(1);

        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each clear button shows only while its field holds text; typing one character
                // shows delMobile and deleting it hides the button again.
                if (s.length() > 0) {
                    delMobile.setVisibility(View.VISIBLE);
                } else {
                    delMobile.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    delPw.setVisibility(View.VISIBLE);
                } else {
                    delPw.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Filled after the watchers are attached, so a number saved by initUserInfo on an earlier
        // login also reveals the clear button; the empty default keeps it hidden.
        mobile.setText(ApplicationUtils.sharedPreferences.getString("mobile", ""));
    }

    @OnClick({R.id.delMobile_loginAct, R.id.delPw_loginAct, R.id.loginBtn_loginAct,
            R.id.registerBtn_loginAct, R.id.forgetPw_loginAct
    })
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.delMobile_loginAct:
                // Emptying the field fires the watcher above, which hides this button.
                mobile.setText("");
                mobile.requestFocus();
                break;
            case R.id.delPw_loginAct:
                password.setText("");
                password.requestFocus();
                break;
            case R.id.loginBtn_loginAct:
                // The keyboard is hidden first; the null checks cover the case of no focused view
                // or a view without a window token.
                if (manager != null) {
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
                // Exceptions thrown while building or sending the request are only printed and are
                // never shown to the user.
                try {
                    setLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.registerBtn_loginAct:
                startActivity(new Intent(".friendly.activity.RegisterActivity"));
                break;
            case R.id.forgetPw_loginAct:
                // Sends the fixed value 1555 under currentFrag for the target screen to read.
                intentForgetPw.putExtra("currentFrag", 1555);
                startActivity(intentForgetPw);
                break;
            default:
                break;
        }
    }

    public void setLogin() {
        // The dialog is shown before validation, so each early return below has to dismiss it
        // again.
        if (!pd.isShowing()) {
            pd.show();
        }
        // Both values are trimmed, so input made only of spaces counts as empty; the trimmed
        // password is also what loginToChat receives.
        final String account = mobile.getText().toString().trim();
        final String pwd = password.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getResources().getString(R.string.User_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
            mobile.requestFocus();
            pd.dismiss();
            return;
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, getResources().getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
            password.requestFocus();
            pd.dismiss();
            return;
        } else {
            RequestParams loginPath = UrlPathUtils.backUrlWithApi("/login");
            StringBuffer bfPw = new StringBuffer();
            // The password is placed between two createRandom(false, 4) values and the joined
            // string is Base64 encoded for the server; the plain pwd is kept separately for the
            // chat login.
            bfPw.append(GetRandomUtils.createRandom(false, 4)).append(pwd).append(GetRandomUtils.createRandom(false, 4));
            String strPW = bfPw.toString();
            String user_pwb64 = Base64.encodeToString(strPW.getBytes(), Base64.DEFAULT);
            loginPath.addBodyParameter("account", account);
            loginPath.addBodyParameter("password", user_pwb64);
            // The channel field is sent only when the push agent exists, as its registration id
            // prefixed by "a:".
            if (ApplicationUtils.mPushAgent != null) {
                loginPath.addBodyParameter("channel", "a:" + ApplicationUtils.mPushAgent.getRegistrationId());
            }
            // A connect timeout of 5000 ms; a timeout arrives in onError below.
            loginPath.setConnectTimeout(5000);
            x.http().post(loginPath, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        MyLog.i("loginInfo", "result:" + s);
                        LoginInfo fromJson = JSONObject.parseObject(s.trim(), LoginInfo.class);
                        // A code of 0 counts as success. The chat login is launched first, and the
                        // cookie, userId and loginOut writes follow in the same callback with
                        // commit.
                        if (fromJson.getCode() == 0) {
                            loginToChat(fromJson.getData().getUid(), pwd);
                            StringBuffer bf = new StringBuffer();
                            bf.append(fromJson.getData().getAll());
                            ApplicationUtils.spEditor.putString("userCookie", bf.toString()).commit();
                            ApplicationUtils.spEditor.putString("userId", fromJson.getData().getUid()).commit();
                            ApplicationUtils.spEditor.putBoolean("loginOut", false).commit();
                        } else {
                            UrlPathUtils.setupToast(instance, fromJson.getErrorMessage());
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }

                    } catch (Exception e) {
                        // A parse failure, a null data object or any other exception in the block
                        // above dismisses the dialog and toasts the exception's message.
                        e.printStackTrace();
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (e != null) {
                            UrlPathUtils.setupToast(instance, e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // Network failures and timeouts dismiss the dialog and toast the throwable's
                    // message.
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (throwable != null) {
                        UrlPathUtils.setupToast(instance, throwable.getMessage());
                    }
                }

                @Override
                public void onCancelled(CancelledException e) {
                    pd.dismiss();
                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    /**
     * Receives the server uid as the chat username and the plain password. pd is expected to be
     * showing already, and each check below dismisses it before returning. A chat success
     * continues the chain through initUserInfo.
     */
    public void loginToChat(String username, final String userPassword) {
        // Connectivity is checked only here, after the server login has already succeeded.
        if (!NetWorkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            pd.dismiss();
            return;
        }

        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
            pd.dismiss();
            return;
        }
        if (TextUtils.isEmpty(userPassword)) {
            Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
            pd.dismiss();
            return;
        }
        progressShow = true;
        DemoDBManager.getInstance().closeDB();
        ApplicationUtils.getInstance().setCurrentUserName(username);

        final long start = System.currentTimeMillis();
        // 调用sdk登陆方法登陆聊天服务器
        MyLog.d(TAG, "EMClient.getInstance().login");
        EMClient.getInstance().login(username, userPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                MyLog.d(TAG, "login: onSuccess");
                // Conversations are loaded, then isLogin and the refresh flags are set before the
                // profile request starts. MainActivity.instance is used directly, so it has to
                // exist when this runs.
                EMClient.getInstance().chatManager().loadAllConversations();
                // apply updates the in-memory preferences at once, so the isLogin read in
                // getFriends sees true even before the write reaches disk.
                ApplicationUtils.spEditor.putBoolean("isLogin", true).apply();
                ApplicationUtils.spEditor.putBoolean("refreshAccount", true).apply();
                ApplicationUtils.spEditor.putBoolean("refreshFriend", true).apply();
                ApplicationUtils.setupHttpUrlFriend();
                initUserInfo();
                MainActivity.instance.hideWaring();
            }

            @Override
            public void onProgress(int progress, String status) {
                MyLog.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                // A chat failure first logs out of chat; if that logout succeeds, the cached
                // qr.jpg is deleted and the preferences are reset on the UI thread.
                ApplicationUtils.getInstance().logout(false, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                File qrFile = new File(ApplicationUtils.context.getCacheDir() + "/qr.jpg");
                                if (qrFile != null && qrFile.exists() && qrFile.isFile()) {
                                    qrFile.delete();
                                }
                                String mobileOld = ApplicationUtils.sharedPreferences.getString("mobile", "");
                                // Editor.clear takes effect before the puts of the same edit, so
                                // the apply wipes every preference except the mobile number put
                                // back here. The commits that follow then set the reset flags.
                                ApplicationUtils.spEditor.clear();
                                ApplicationUtils.spEditor.putString("mobile", mobileOld).apply();
                                ApplicationUtils.spEditor.putBoolean("refreshMessage", true).commit();
                                ApplicationUtils.spEditor.putBoolean("refreshFriend", true).commit();
                                ApplicationUtils.spEditor.putBoolean("loginOut", true).commit();
                                ApplicationUtils.spEditor.putBoolean("refreshAccount", true).commit();
                                ApplicationUtils.spEditor.putBoolean("isFirst", true).commit();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // If the logout fails, the only step is to dismiss the dialog on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null) {
                                    pd.dismiss();
                                }
                            }
                        });
                    }
                });
                MyLog.d(TAG, "login: onError: " + code);
                // Returns without a toast when the user has cancelled the dialog.
                if (!progressShow) {
                    return;
                }
                // The dismissal and the toast run on the UI thread, with the SDK's message
                // appended to the failure text.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Called from the profile reply. The background task fetches contacts only when isLogin is
     * true, maps each username to a new EaseUser, stores the map and then fetches the blacklist.
     * The UI thread does not wait for it and goes straight on to dismiss the dialog, open
     * MainActivity and finish.
     */
    private void getFriends() {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(1);
        }
        executorService.execute(new Runnable() {
            public void run() {
                try {
                    boolean loginSuccess = ApplicationUtils.sharedPreferences.getBoolean("isLogin", false);
                    // A HyphenateException from either server call is only printed, and the
                    // contact list is then not set.
                    if (loginSuccess) {
                        // 获取好友列表
                        List<String> usernames = EMClient.getInstance().contactManager().getAllContactsFromServer();
                        Map<String, EaseUser> users = new HashMap<String, EaseUser>();
                        for (String username : usernames) {
                            EaseUser user = new EaseUser(username);
                            users.put(username, user);
                        }
                        ApplicationUtils.getInstance().setContactList(users);
                        // 获取黑名单列表
                        EMClient.getInstance().contactManager().getBlackListFromServer();
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        });
        // The isFinishing check avoids touching the dialog of an activity that is already closing.
        if (!isFinishing() && pd.isShowing()) {
            pd.dismiss();
        }
        intentMain = new Intent(instance, MainActivity.class);
        // Selects msg_mainAct as the main screen's flag before it is launched.
        CommonUseUtils.setMainFlag(R.id.msg_mainAct);
        startActivity(intentMain);
        // finish leads to onDestroy, whose shutdown does not cancel the queued contact fetch, so
        // that task can still complete.
        finish();
    }

    /**
     * Requests the profile from getInfo. Because getFriends runs before the try, the app moves to
     * MainActivity even when parsing fails. On success it stores the mobile number used to prefill
     * this screen next time, along with the user info and the company.
     */
    public void initUserInfo() {
        final RequestParams userInfoParams = UrlPathUtils.backUrlWithApi("/getInfo");
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("userInfo", "result:" + result);
                getFriends();
                try {
                    UserInfo fromJson = JSONObject.parseObject(result, UserInfo.class);
                    userInfoData = fromJson.getData();
                    ApplicationUtils.spEditor.putString("mobile", userInfoData.getMobile()).commit();
                    CommonUseUtils.saveUserInfo(userInfoData);
                    CommonUseUtils.saveCompany(userInfoData.getCompany());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        httpUtilsDownload.downloadDataByNew(userInfoParams);
    }


    @Override
    public void onBackPressed() {
        // Back opens MainActivity and closes this screen instead of only closing it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            executorService.shutdown();
            // Nulling the executor lets a later getFriends call build a fresh one.
            executorService = null;
        }
    }
}
