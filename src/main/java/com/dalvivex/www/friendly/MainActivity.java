/*
 * Runs the app's main screen: four tab fragments swapped inside one frame by a radio group, a
 * top-bar popup menu that adds friends, scans and shows QR codes and opens a message screen, and
 * red-dot badges for messages and friend requests. Login state is read from shared preferences at
 * each click, while the cached isLogin field is reconciled in onResume and decides whether the
 * handler acts at all. Listeners registered with the chat client in onCreate turn connection and
 * contact events into a warning banner, local database rows, in-memory contact maps and fragment
 * refreshes, or into preference flags when the fragment concerned is not on screen. Callbacks from
 * other threads post their badge and banner changes through runOnUiThread or the handler, and the
 * listeners and message service started in onCreate are released in onDestroy.
 */
package com.dalvivex.www.friendly;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.util.NetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.activity.LoginActivity;
import com.dalvivex.www.friendly.activity.MsgMainActivity;
import com.dalvivex.www.friendly.adapter.MsgClickAddAdapter;
import com.dalvivex.www.friendly.bean.BookFriendInfo;
import com.dalvivex.www.friendly.bean.FriendInfo;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.db.InviteMessage;
import com.dalvivex.www.friendly.db.InviteMessageDao;
import com.dalvivex.www.friendly.db.UserDao;
import com.dalvivex.www.friendly.dialog.MyQRDialog;
import com.dalvivex.www.friendly.fragment.MainAccountFragment;
import com.dalvivex.www.friendly.fragment.MainFinderFragment;
import com.dalvivex.www.friendly.fragment.MainMessageFragment;
import com.dalvivex.www.friendly.fragment.MainPhoneBookFragment;
import com.dalvivex.www.friendly.myService.MyServiceMsgTask;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.http.RequestParams;

/**
 * The layout comes from the ContentView annotation and the ViewInject fields are filled by
 * ViewUtils.inject in onCreate, so none of these views may be used before that call.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements MainAccountFragment.OnFragmentInteractionListener,
        MainFinderFragment.OnFragmentFinderMainListener, MainMessageFragment.OnFragmentMsgListener, MainPhoneBookFragment.OnFragmentMainBookListener {

    @ViewInject(R.id.nav_mainAct)
    private RadioGroup mRadioG;
    @ViewInject(R.id.search_mainAct)
    private ImageView search;
    @ViewInject(R.id.addMsg_mainAct)
    private ImageView addMsg;
    @ViewInject(R.id.theme_mainAct)
    private TextView theme;
    @ViewInject(R.id.msg_mainAct)
    private RadioButton msg;
    /**
     * Warning banner for a lost chat server connection; only the handler changes its visibility.
     */
    @ViewInject(R.id.waring_mainAct)
    private TextView waring;

    /**
     * Badges over the message and contacts tabs; fragments toggle them through onFragmentMsg and
     * onFragmentMainBook, and logout hides both in onResume.
     */
    @ViewInject(R.id.redPointMsg_mainAct)
    private ImageView redPointMsg;
    @ViewInject(R.id.redPointBook_mainAct)
    private ImageView redPointBook;

    /**
     * Index of the tab last shown, 0 to 3. It is used as a child index into the radio group to
     * re-check the previous tab when a logged-out user picks contacts, so the four buttons must be
     * the group's first four children in tab order.
     */
    private int rgId = 0;
    /**
     * Shared intent to MsgMainActivity; the search button and the last popup item each overwrite
     * its "currentFrag" extra (5 and 262) just before starting it, so the value left from one use
     * never reaches the other.
     */
    private Intent intent;
    private Intent intentPBMain;
    private PopupWindow popupWindow;
    /**
     * The fragment now visible. switchContent hides it, and the contact and connection callbacks
     * check its type to choose between refreshing at once and setting a preference flag.
     */
    private Fragment currentFrag;
    private Dialog dialog;
    private FragmentManager fragmentManager;
    /**
     * Only the message fragment is built in init; the other three stay null until their tab is
     * first chosen, which is why every use is null-checked.
     */
    private MainMessageFragment msgFrag;
    private MainFinderFragment findFrag;
    private MainPhoneBookFragment bookFrag;
    private MainAccountFragment accFrag;
    /**
     * Cached login state; onResume compares it with the stored "isLogin" preference to notice a
     * login or logout made on another screen.
     */
    private boolean isLogin;
    /**
     * Time in milliseconds of the last back press that only showed the exit toast.
     */
    private long lastTime = 0;
    /**
     * Set in onCreate so other activities and the nested listeners can reach this screen and use
     * it as a Context; it points at the most recently created instance.
     */
    public static MainActivity instance;
    private Intent intentServiceMsg;
    // 声明线程池
    private ExecutorService executorThreadPool;
    /**
     * Tab request read from CommonUseUtils in onRestart.
     */
    private int flag;
    /**
     * Built each time the scan item is chosen and kept so onRequestPermissionsResult can launch
     * the same scan once the camera permission is granted.
     */
    private Intent intentCapture;

    //http请求获取数据的工具类
    private HttpUtilsDownload httpUtilsDownload;

    /**
     * Handler codes: HANDLER_MSG_G hides the warning banner and HANDLER_MSG_V shows it; code 0,
     * sent after a forced logout, opens the login screen.
     */
    private final int HANDLER_MSG_G = 1;
    private final int HANDLER_MSG_V = 2;

    /**
     * The daos are created after init; the invite callbacks create inviteMessageDao themselves if
     * it is still null.
     */
    private InviteMessageDao inviteMessageDao;
    private UserDao userDao;
    private MyConnectionListener connectionListener;
    private MyContactListener contactListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must come before init, which uses the injected views; setupListener runs first
        // so connection and contact events are caught from the start.
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setupListener();
        intent = new Intent(this, MsgMainActivity.class);
        // Implicit intent by action string, reused by the first popup item with its own extra.
        intentPBMain = new Intent(".friendly.activity.PhoneBookMainActivity");
        // 获取线程池
        executorThreadPool = Executors.newCachedThreadPool();
        init();
        inviteMessageDao = new InviteMessageDao(this);
        userDao = new UserDao(this);
        //用于其他Activity调用接口
        instance = this;
        // Stopped again in onDestroy through the kept intentServiceMsg.
        startMyServiceMessage();
        getSmallestSW();

        // Reports the app start to the push library's agent.
        PushAgent.getInstance(this).onAppStart();
    }

    private void startMyServiceMessage() {
        intentServiceMsg = new Intent(this, MyServiceMsgTask.class);
        startService(intentServiceMsg);

    }

    public void init() {
        // Snapshot that onResume later compares with the preference to detect a login change.
        isLogin = ApplicationUtils.sharedPreferences.getBoolean("isLogin", false);
        fragmentManager = getSupportFragmentManager();
        msgFrag = MainMessageFragment.newInstance("", "");
        // The message tab is the default: it is checked and its fragment added before
        // setupRadioGroup attaches the change listener, so this setChecked does not trigger a
        // switch.
        currentFrag = msgFrag;
        msg.setChecked(true);
        fragmentManager.beginTransaction().add(R.id.frame_mainAct, currentFrag).commit();
        setupRadioGroup();
        setupPopupWindow();

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is read from preferences at click time rather than from isLogin, so a
                // login made elsewhere counts even before onResume has run.
                if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                    intent.putExtra("currentFrag", 5);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(instance, LoginActivity.class));
                }
            }
        });

        if (isLogin) {

        }
    }

    //监听 与环信的连接情况  同时在联系人列表中 实现 好友请求情况的监听
    public void setupListener() {
        //注册一个监听连接状态的listener
        connectionListener = new MyConnectionListener();
        // Both registrations are paired with removals in onDestroy.
        EMClient.getInstance().addConnectionListener(connectionListener);

        //注册一个监听联系人相关变化的listener
        contactListener = new MyContactListener();
        EMClient.getInstance().contactManager().setContactListener(contactListener);
    }


    public void setupRadioGroup() {

        mRadioG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each case sets the title and top-bar buttons, creates its fragment on first use,
                // swaps it in with switchContent and records the tab index in rgId; only the
                // message tab shows search and add.
                switch (checkedId) {
                    case R.id.msg_mainAct:
                        theme.setText("示例");
                        addMsg.setVisibility(View.VISIBLE);
                        search.setVisibility(View.VISIBLE);
                        switchContent(msgFrag);
                        rgId = 0;

                        if (msgFrag != null) {
                            // Restarts the message fragment's periodic work each time its tab is
                            // shown again.
                            msgFrag.startMsgHandlerCircle();
                        }
                        break;
                    case R.id.finder_mainAct:
                        theme.setText("商机");
                        addMsg.setVisibility(View.GONE);
                        search.setVisibility(View.GONE);
                        if (findFrag == null) {
                            findFrag = MainFinderFragment.newInstance("", "");
                        }
                        switchContent(findFrag);
                        rgId = 1;

                        break;
                    case R.id.phoneBook_mainAct:
                        // The contacts tab needs login. When logged out it opens the login screen
                        // and re-checks the button at rgId, which fires this listener again for
                        // that tab and reruns its case, so the visible fragment stays the same.
                        if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                            theme.setText("通讯录");
                            addMsg.setVisibility(View.GONE);
                            search.setVisibility(View.GONE);
                            if (bookFrag == null) {
                                bookFrag = MainPhoneBookFragment.newInstance("", "");
                            }
                            switchContent(bookFrag);
                            rgId = 2;
                        } else {
                            startActivity(new Intent(".friendly.activity.LoginActivity"));
                            ((RadioButton) group.getChildAt(rgId)).setChecked(true);
                        }
                        break;
                    case R.id.account_mainAct:
                        theme.setText("个人中心");
                        addMsg.setVisibility(View.GONE);
                        search.setVisibility(View.GONE);
                        if (accFrag == null) {
                            accFrag = MainAccountFragment.newInstance("", "");
                        }
                        switchContent(accFrag);
                        rgId = 3;

                        break;
                }
            }
        });
    }

    //隐藏/显示与两个返回键Fragment的切换方法
    public void switchContent(Fragment targetFrag) {
        // Fragments are hidden and shown instead of replaced, so each keeps its views and state; a
        // target not yet attached is added to the frame on its first switch and only shown on
        // later ones.
        if (currentFrag != targetFrag) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            if (!targetFrag.isAdded()) {       //现在添加 目标Fragment
                trans.hide(currentFrag).add(R.id.frame_mainAct, targetFrag).commit();
            } else {                                //之前已经添加过了
                trans.hide(currentFrag).show(targetFrag).commit();
            }
            // Updated right after the commit so the next switch hides the right fragment. When the
            // target is already current no transaction is made, but the swipe cancels below still
            // run.
            currentFrag = targetFrag;
        }
        // Any pull-to-refresh spinner in the message, finder or contacts fragment is stopped on
        // every call, visible or not; the account fragment is not touched.
        if (msgFrag != null) {
            msgFrag.cancelSwipeRefreshing();
        }
        if (findFrag != null) {
            findFrag.cancelSwipeRefreshing();
        }
        if (bookFrag != null) {
            bookFrag.cancelSwipeRefreshing();
        }
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms: a press at 10000 ms stores lastTime, a second at
        // 11500 ms (gap 1500) finishes, while one at 12500 ms (gap 2500) only shows the toast
        // again and restarts the window.
        if ((System.currentTimeMillis() - lastTime) < 2000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "再按一次，退出程序", Toast.LENGTH_SHORT).show();
            lastTime = System.currentTimeMillis();
        }
    }


    public void refreshUIWithMessage() {
        // Posting to the UI thread lets callers on any thread use this method; nothing happens
        // while the message fragment is still null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msgFrag != null) {
                    msgFrag.refresh();
                    redPointMsg.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The state saved at onStop is stale now: the tab switch below may commit before onStart.
        onStateNotSaved();
        // A flag set elsewhere picks the tab to show on return: the message tab's view id selects
        // child 0 and the literal 3 selects child 3. Each is reset to -1 so it acts once, and
        // checking a button runs the radio group listener, which switches fragments. While logged
        // out nothing here runs and the flag stays pending.
        flag = CommonUseUtils.getMainFlag();
        if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {

            if (flag == R.id.msg_mainAct) {
                ((RadioButton) mRadioG.getChildAt(0)).setChecked(true);
                CommonUseUtils.setMainFlag(-1);
            }
            if (flag == 3) {
                ((RadioButton) mRadioG.getChildAt(3)).setChecked(true);
                CommonUseUtils.setMainFlag(-1);
            }

            MyLog.i("mainActVpInfo", "onRestart:");
            // Restarts periodic work only for the fragment now on screen.
            if (msgFrag != null && currentFrag instanceof MainMessageFragment) {
                msgFrag.startMsgHandlerCircle();
            }

            if (findFrag != null && currentFrag instanceof MainFinderFragment) {
                findFrag.startMsgHandlerCircle();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.i("mainActInfo", "onResume:");
        // A changed login preference is copied into isLogin first, so the handler and the later
        // checks see the new state.
        if (isLogin != ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
            isLogin = ApplicationUtils.sharedPreferences.getBoolean("isLogin", false);

            // After a logout the QR dialog and both badges are cleared.
            if (!isLogin) {   //退出登录
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (redPointBook.getVisibility() == View.VISIBLE) {
                    redPointBook.setVisibility(View.GONE);
                }

                if (redPointMsg.getVisibility() == View.VISIBLE) {
                    redPointMsg.setVisibility(View.GONE);
                }
            } else {          //登录成功
                if (msgFrag != null) {      //加载消息
                    msgFrag.refresh();
                }
                // The account fragment reloads at once only when visible; otherwise the
                // "refreshAccount" flag asks it to reload when next needed.
                if (accFrag != null && currentFrag instanceof MainAccountFragment) {      //加载个人信息 和菜单
                    accFrag.refreshInfo(2);
                } else {
                    ApplicationUtils.spEditor.putBoolean("refreshAccount", true).apply();
                }
            }
        } else {
            // With no change but still logged out, the same cleanup runs on every resume so
            // nothing from a logged-in session stays on screen.
            if (!isLogin) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (redPointBook.getVisibility() == View.VISIBLE) {
                    redPointBook.setVisibility(View.GONE);
                }

                if (redPointMsg.getVisibility() == View.VISIBLE) {
                    redPointMsg.setVisibility(View.GONE);
                }
            }
        }
    }

    public void hideWaring() {
        // Sends code 1, the value of HANDLER_MSG_G, so the warning banner is hidden, and only
        // while isLogin is true.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.i("mainActInfo", "onPause:");

    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.i("mainActInfo", "onStop:");
        if (msgFrag != null && bookFrag != null) {
        }
    }

    // 获取当前布局中占空间最小的边的长度
    public void getSmallestSW() {
        // Only logs the smallest screen width in dp; nothing reads the value.
        MyLog.i("smallest", "smallest width : " + getResources().getConfiguration().smallestScreenWidthDp);
    }

    public void setupPopupWindow() {
        // Built once from init and reused; the four labels are set here and the item click switch
        // below decides what each does.
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.popupwidows_layout, null);
        ListView list_popupLayout = (ListView) view.findViewById(R.id.list_popupLayout);
        List<String> popwinList = new ArrayList<String>();
        popwinList.add("加好友");
        popwinList.add("扫一扫");
        popwinList.add("我的二维码");
        popwinList.add("帮助与反馈");

        MsgClickAddAdapter adapter = new MsgClickAddAdapter(popwinList, this);
        list_popupLayout.setAdapter(adapter);

        // A spec of 0 means unspecified in both directions, so the list reports its own size
        // without a parent.
        list_popupLayout.measure(0, 0);
        int widows = list_popupLayout.getMeasuredWidth();
        int height = list_popupLayout.getMeasuredHeight();

        // The window height is the measured list height times the item count plus one: with four
        // items and a measured height of 60 px it is 5 * 60 = 300 px.
        int height2 = (popwinList.size() + 1) * height;

        // The last argument makes the window focusable so it takes touches and the back key while
        // open.
        popupWindow = new PopupWindow(view, widows, height2, true);

        addMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                    startActivity(new Intent(MainActivity.instance, LoginActivity.class));
                } else {
                    // Drops below the add button, raised by 5 px.
                    popupWindow.showAsDropDown(addMsg, 0, -5);
                }
            }
        });

        // With a background set and outside touches allowed, a touch outside the window dismisses
        // it.
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.bg_popupwindow));
        popupWindow.setOutsideTouchable(true);
        //给弹出框添加监听事件
        list_popupLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The switch reads the adapter's item id cast to int, not the position argument.
                switch ((int) id) {
                    case 0:
                        intentPBMain.putExtra("currentFrag", 517);      //加好友
                        startActivity(intentPBMain);
                        break;
                    case 1:
                        intentCapture = new Intent(".friendly.MipcaActivityCapture");
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing scan screen to the top,
                        // closing activities above it, instead of stacking a new one.
                        intentCapture.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // From M on the camera permission is checked at run time. When missing,
                        // the method returns before the scan starts and before the popup is
                        // dismissed, and the scan is started later from
                        // onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(MainActivity.instance, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // shouldShowRequestPermissionRationale is false on the first
                                // request and after the user chose not to be asked again, so in
                                // those cases the dialog appears and its OK makes the request;
                                // when it is true the request is made at once.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.instance, Manifest.permission.CAMERA)) {
                                    // Show an explanation to the user before requesting the permission.
                                    showMessageOKCancel(getString(R.string.get_camera_permissions), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestCameraPermission();
                                        }
                                    });
                                    return;
                                }
                                requestCameraPermission();
                                return;
                            }
                            // Request code 0x900 must match the case in onActivityResult that
                            // reads the scan result.
                            startActivityForResult(intentCapture, 0x900);
                        } else {
                            // Below Android M all permissions are granted at install time and are already available.
                            startActivityForResult(intentCapture, 0x900);
                            break;
                        }
                        break;
                    case 2:
                        // The QR dialog is reused only if one was built before and the cached
                        // image qr.jpg exists; otherwise a new one is built. The forced-logout
                        // paths delete that file, so the next use after login builds a fresh
                        // dialog.
                        String filepath = ApplicationUtils.context.getCacheDir() + "/qr.jpg";
                        File file = new File(filepath);
                        if (dialog != null && file != null && file.exists()) {
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        } else {
                            dialog = MyQRDialog.getDialog(MainActivity.instance);
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                        break;
                    case 3:
                        intent.putExtra("currentFrag", 262);
                        startActivity(intent);
                        break;
                }
                // Reached by every case that breaks, but not by the permission paths that return
                // early.
                popupWindow.dismiss();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1545 is the code passed by requestCameraPermission. The result arrays are empty when the
        // request is cancelled, hence the length check, and the launch reuses intentCapture from
        // the scan item.
        if (requestCode == 1545) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Start camera preview Activity.
                startActivityForResult(intentCapture, 0x900);
            } else {
                // Permission request was denied.
                Toast.makeText(instance, "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called only from inside the SDK check for M and later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        // Request the permission. The result will be received in onRequestPermissionsResult().
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1545);
    }

    /**
     * Cancel has no listener, so it only closes the dialog and no permission request is made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0x900 with result code 0x912 is handled; the scan screen has to return
        // exactly that code with a "result" extra.
        switch (requestCode) {
            case 0x900:     //跳转到 CaptureActivity 请求的扫描结果
                if (resultCode == 0x912) {
                    String result = data.getStringExtra("result");
                    MyLog.i("mainActresult", "main:" + result);

                    // For a registration link the user id is the second field of the second "&"
                    // piece: "x?registered=1&uid=42" gives pieces "x?registered=1" and "uid=42",
                    // then "uid" and "42", and "42" is passed as userId. Without an "&" or an "="
                    // in that piece nothing opens.
                    if (result.contains("https://www.app-host.example/weregister/viewpage?registered=")) {
                        String[] getResult = result.split("&");
                        String[] split = getResult.length > 1 ? getResult[1].split("=") : new String[0];
                        if (split.length > 1) {
                            Intent intentBookTa = new Intent(instance, BookTaDescribeListActivity.class);
                            intentBookTa.putExtra("userId", split[1]);
                            startActivity(intentBookTa);
                        }
                    } else if (result.startsWith("vcode")) {
                        // A result starting with "vcode" opens the account screen with every
                        // "vcode" removed from the text as the code, so "vcode123" gives "123".
                        Intent accIntent = new Intent(".friendly.activity.AccMainActivity");
                        accIntent.putExtra("currentFrag", 9);
                        accIntent.putExtra("code", result.replace("vcode", ""));
                        accIntent.putExtra("isRequest", -2);
                        startActivity(accIntent);
                    }

                }

                break;
        }
    }

    /**
     * Empty bodies required by the fragment listener interfaces.
     */
    @Override
    public void onFragmentFinderMain(Uri uri) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentMsg(int flag) {
        // -1 hides the message badge and 0 shows it; any other value leaves it as it is.
        if (flag == -1 && redPointMsg.getVisibility() == View.VISIBLE) {
            redPointMsg.setVisibility(View.GONE);
        } else if (flag == 0 && redPointMsg.getVisibility() != View.VISIBLE) {
            redPointMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFragmentMainBook(int flag) {
        // -1 hides the contacts badge and any other value shows it.
        if (flag == -1) {
            if (redPointBook.getVisibility() == View.VISIBLE) {
                redPointBook.setVisibility(View.GONE);
            }
        } else if (redPointBook.getVisibility() != View.VISIBLE) {
            redPointBook.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Connection callbacks; banner changes go through the handler and the disconnect handling runs
     * on the UI thread.
     */
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            // The banner is hidden first, then only the fragment now on screen reloads its network
            // data; hidden fragments are not reloaded here.
            handler.sendEmptyMessage(HANDLER_MSG_G);
            if (msgFrag != null && currentFrag instanceof MainMessageFragment) {
                msgFrag.getAdsByUrl();      //消息界面连接成功再加载 联网数据
            }

            if (bookFrag != null && currentFrag instanceof MainPhoneBookFragment) {
                bookFrag.setupHttpUrl();
            }

            //主界面的个人信息界面的重新加载
            if (accFrag != null && currentFrag instanceof MainAccountFragment) {
                accFrag.initUserInfo(-1);
            }
            MyLog.i("mainActInfoMsg", "onConnected:");
        }

        @Override
        public void onDisconnected(final int error) {
            MyLog.i("mainActInfoMsg", "onDisconnected:");

            runOnUiThread(new Runnable() {
                public void run() {
                    // A removed account and a login on another device both force a logout on the
                    // thread pool; any other error only shows the warning banner.
                    if (error == EMError.USER_REMOVED) {
                        UrlPathUtils.setupToast(ApplicationUtils.context, "帐号已经被移除");
                        executorThreadPool.execute(new Runnable() {

                            @Override
                            public void run() {
                                // On success the cached QR image is deleted and preferences are
                                // wiped except "mobile", then refresh and first-run flags are set
                                // so each screen reloads on next use, and code 0 opens the login
                                // screen, which the handler does only while isLogin is still true.
                                ApplicationUtils.getInstance().logout(false, new EMCallBack() {

                                    @Override
                                    public void onSuccess() {
                                        String filePath = ApplicationUtils.context.getCacheDir() + "/qr.jpg";
                                        File qrFile = new File(filePath);
                                        if (qrFile != null && qrFile.exists() && qrFile.isFile()) {
                                            qrFile.delete();
                                        }
                                        String account = ApplicationUtils.sharedPreferences.getString("mobile", "");
                                        // clear() is applied together with the put that follows,
                                        // and clearing runs before the puts, so "mobile" survives
                                        // the wipe.
                                        ApplicationUtils.spEditor.clear();
                                        ApplicationUtils.spEditor.putString("mobile", account).apply();
                                        ApplicationUtils.spEditor.putBoolean("refreshMessage", true).commit();
                                        ApplicationUtils.spEditor.putBoolean("refreshFriend", true).commit();
                                        ApplicationUtils.spEditor.putBoolean("loginOut", true).commit();
                                        ApplicationUtils.spEditor.putBoolean("refreshAccount", true).commit();
                                        ApplicationUtils.spEditor.putBoolean("isFirst", true).commit();
                                        handler.sendEmptyMessage(0);
                                    }

                                    @Override
                                    public void onProgress(int progress, String status) {
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        // A failed logout only shows a toast on the UI thread;
                                        // preferences are left unchanged.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                UrlPathUtils.setupToast(instance, "unbind devicetokens failed");

                                            }
                                        });
                                    }
                                });

                            }
                        });

                    } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) { // 帐号在其他设备登录
                        UrlPathUtils.setupToast(ApplicationUtils.context, "帐号在其他设备登录");
                        executorThreadPool.execute(new Runnable() {

                            @Override
                            public void run() {
                                // Same logout steps as for a removed account.
                                ApplicationUtils.getInstance().logout(false, new EMCallBack() {

                                    @Override
                                    public void onSuccess() {
                                        String filePath = ApplicationUtils.context.getCacheDir() + "/qr.jpg";
                                        File qrFile = new File(filePath);
                                        if (qrFile != null && qrFile.exists() && qrFile.isFile()) {
                                            qrFile.delete();
                                        }
                                        String account = ApplicationUtils.sharedPreferences.getString("mobile", "");
                                        //将控制是否第一次登录账号的数据清除
                                        ApplicationUtils.spEditor.clear();
                                        ApplicationUtils.spEditor.putString("mobile", account).apply();
                                        ApplicationUtils.spEditor.putBoolean("refreshMessage", true).commit();
                                        ApplicationUtils.spEditor.putBoolean("refreshFriend", true).commit();
                                        ApplicationUtils.spEditor.putBoolean("loginOut", true).commit();
                                        ApplicationUtils.spEditor.putBoolean("refreshAccount", true).commit();
                                        ApplicationUtils.spEditor.putBoolean("isFirst", true).commit();
                                        handler.sendEmptyMessage(0);
                                    }

                                    @Override
                                    public void onProgress(int progress, String status) {
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                UrlPathUtils.setupToast(instance, "unbind devicetokens failed");
                                            }
                                        });
                                    }
                                });

                            }
                        });

                    } else {
                        // The banner is shown in both branches; the extra toast appears only when
                        // the device has no network at all.
                        if (NetUtils.hasNetwork(instance)) {
                            //连接不到聊天服务器
                            handler.sendEmptyMessage(HANDLER_MSG_V);
                        } else {
                            UrlPathUtils.setupToast(ApplicationUtils.context, getString(R.string.the_current_network));
                            handler.sendEmptyMessage(HANDLER_MSG_V);//连接不到聊天服务器
                        }

                    }

                }
            });
        }
    }

    //设置环信警告信息
    private Handler handler = new Handler() {
        // Created while the activity is constructed on the main thread, so messages are handled
        // there; every code is ignored while isLogin is false.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isLogin) {
                switch (msg.what) {
                    case 0:
                        startActivity(new Intent(".friendly.activity.LoginActivity"));
                        break;
                    case HANDLER_MSG_G:
                        waring.setVisibility(View.GONE);
                        break;
                    case HANDLER_MSG_V:
                        waring.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;

                }
            }
        }
    };


    /**
     * Added and deleted contacts are processed on the thread pool; the invite callbacks do their
     * database work on the calling thread and post only the badge change.
     */
    public class MyContactListener implements EMContactListener {

        @Override
        public void onContactAdded(final String username) {
            executorThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // The shared contact map always gets the user, but the database row is written
                    // only when the name was not already in the map.
                    Map<String, EaseUser> localUsers = ApplicationUtils.getInstance().getContactList();
                    Map<String, EaseUser> toAddUsers = new HashMap<String, EaseUser>();
                    EaseUser user = new EaseUser(username);
                    // 添加user
                    if (!localUsers.containsKey(username)) {
                        userDao.saveContact(user);
                    }
                    toAddUsers.put(username, user);

                    localUsers.putAll(toAddUsers);

                    //通过手机号获取该姓名信息   环信的手机号作为username
                    getFriendInfo(username);

                }
            });
        }

        @Override
        public void onContactDeleted(final String username) {
            executorThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // Removes the contact from the shared map, its invite messages and its friend
                    // row, then refreshes the contacts and conversation lists if visible, or sets
                    // "refreshFriend" and "refreshMessage" for later.
                    Map<String, EaseUser> localUsers = ApplicationUtils.getInstance().getContactList();
                    localUsers.remove(username);
                    inviteMessageDao.deleteMessage(username);

                    userDao.deleteFriend(username);
                    //赋予通讯录界面加载网址
                    ApplicationUtils.setupHttpUrlFriend();
                    // 刷新联系人详情页面和联系人列表
                    if (bookFrag != null && currentFrag instanceof MainPhoneBookFragment) {
                        bookFrag.refreshFriendClubList();
                    } else {
                        ApplicationUtils.spEditor.putBoolean("refreshFriend", true).apply();
                    }

                    if (msgFrag != null && currentFrag instanceof MainMessageFragment) {
                        msgFrag.refresh(username);
                    } else {
                        ApplicationUtils.spEditor.putBoolean("refreshMessage", true).apply();
                    }


                }
            });
        }

        @Override
        public void onContactInvited(String username, final String reason) {
            //重复好友申请时的处理
            if (inviteMessageDao == null) {
                inviteMessageDao = new InviteMessageDao(MainActivity.this);
            }

            List<InviteMessage> msgs = inviteMessageDao.getMessagesList();

            // Earlier one-to-one invites from the same user, those with a null group id, are
            // deleted so only the newest request is kept.
            for (InviteMessage m : msgs) {
                if (m.getGroupId() == null && m.getFrom().equals(username)) {
                    inviteMessageDao.deleteMessage(username);
                }
            }
            // 自己封装的javabean
            InviteMessage msg = new InviteMessage();
            msg.setFrom(username);
            msg.setTime(System.currentTimeMillis());
            msg.setReason(reason);

            // 设置相应status
            msg.setStatus(InviteMessage.InviteMessageStatus.BEINVITEED);
            // The invite is stored before the badge appears; the contacts fragment, if built, also
            // marks the new request.
            notifyNewIviteMessage(msg);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bookFrag != null) {
                        bookFrag.setRedFriend();
                    }
                    redPointBook.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onFriendRequestAccepted(String username) {
            // An acceptance is recorded only when no invite message of any kind from that user is
            // stored yet.
            if (inviteMessageDao == null) {
                inviteMessageDao = new InviteMessageDao(MainActivity.this);
            }
            List<InviteMessage> msgs = inviteMessageDao.getMessagesList();
            for (InviteMessage inviteMessage : msgs) {
                if (inviteMessage.getFrom().equals(username)) {
                    return;
                }
            }
            // 自己封装的javabean
            InviteMessage msg = new InviteMessage();
            msg.setFrom(username);
            msg.setTime(System.currentTimeMillis());
            msg.setStatus(InviteMessage.InviteMessageStatus.BEAGREED);
            notifyNewIviteMessage(msg);

            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }

        @Override
        public void onFriendRequestDeclined(String username) {
            // Declines are only logged, with the user name as the log tag.
            MyLog.d(username, username + "拒绝了你的好友请求");
        }

    }


    //通过关键字  查询朋友信息  在回调方法中 处理  添加联系人时相应参数的添加   环信的username为手机号
    private void getFriendInfo(String account) {
        // The HttpUtilsDownload field is replaced on each call. The callback parses the response
        // and ignores it unless "code" is 0.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String backParam) {
                // Each callback, even one whose code is not 0, hides the warning banner.
                handler.sendEmptyMessage(HANDLER_MSG_G);

                JSONObject jsonObject = JSON.parseObject(backParam);
                if (jsonObject != null) {
                    int code = jsonObject.getInteger("code");
                    if (code != 0) {
                        return;
                    }
                    //封装自己的好友信息
                    FriendInfo friendInfo = JSONObject.parseObject(jsonObject.getString("data"), FriendInfo.class);

                    //进行再次封装
                    BookFriendInfo bookFriendInfo = new BookFriendInfo();
                    // Name, English name, uid and face are copied; job and company name come from
                    // the first company entry only when the list is not empty.
                    bookFriendInfo.setName(friendInfo.getName());
                    bookFriendInfo.setEnglish_name(friendInfo.getEnglish_name());
                    bookFriendInfo.setId(friendInfo.getUid());
                    bookFriendInfo.setFace(friendInfo.getFace());

                    if (friendInfo.getCompany() != null && friendInfo.getCompany().size() > 0) {
                        UserInfoCompany infoCompany = friendInfo.getCompany().get(0);
                        bookFriendInfo.setJobName(infoCompany.getJobName());
                        bookFriendInfo.setCompanyName(infoCompany.getName());
                        bookFriendInfo.setCompany(friendInfo.getCompany());
                    }

                    //添加好友数据
                    Map<String, BookFriendInfo> localFriendInfos = ApplicationUtils.getInstance().getFriendList();
                    // Friend info is keyed by uid: the database row is saved only for a uid not
                    // yet in the shared map, while the map entry is always replaced.
                    Map<String, BookFriendInfo> toAddUsers = new HashMap<String, BookFriendInfo>();

                    // 添加好友
                    if (!localFriendInfos.containsKey(friendInfo.getUid())) {
                        userDao.saveFriend(bookFriendInfo);
                    }
                    toAddUsers.put(friendInfo.getUid(), bookFriendInfo);

                    localFriendInfos.putAll(toAddUsers);

                    // Refreshes the contacts list at once if it is on screen, otherwise sets
                    // "refreshFriend".
                    if (bookFrag != null && currentFrag instanceof MainPhoneBookFragment) {
                        bookFrag.refreshFriendClubList();
                    } else {
                        ApplicationUtils.spEditor.putBoolean("refreshFriend", true).apply();
                    }
                }

            }
        });
        // The phone number, used as the chat user name, is posted as "id" to the "/getFriendInfo"
        // API.
        RequestParams requestParams = UrlPathUtils.backUrlWithApi("/getFriendInfo");
        requestParams.addBodyParameter("id", account);
        httpUtilsDownload.downloadDataByNew(requestParams);
    }


    //保存好友邀请消息
    private void notifyNewIviteMessage(InviteMessage msg) {
        if (inviteMessageDao == null) {
            inviteMessageDao = new InviteMessageDao(this);
        }

        // Every stored invite, whether a request or an acceptance, also calls
        // saveUnreadMessageCount with 1.
        inviteMessageDao.saveMessage(msg);
        // 未读数加1
        inviteMessageDao.saveUnreadMessageCount(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes startMyServiceMessage and both registrations made in setupListener.
        stopService(intentServiceMsg);
        EMClient.getInstance().removeConnectionListener(connectionListener);
        EMClient.getInstance().contactManager().removeContactListener(contactListener);
    }
}
