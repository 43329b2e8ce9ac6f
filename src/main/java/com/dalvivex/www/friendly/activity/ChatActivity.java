/*
 * Runs a one-to-one chat screen on top of the Hyphenate chat SDK. It loads the stored conversation
 * into msgList, which is the same list the adapter shows. Text, emoji text, voice, image and
 * forwarded-card messages are sent and then appended to that list, and incoming messages are
 * appended when the SDK listener delivers them. Send callbacks and listener events arrive off the
 * main thread and reach the views only through handlerMsg or runOnUiThread. A settings popup
 * offers these actions: view the contact's details, block or unblock them, delete them through a
 * server call followed by SDK and database removal, or report them. onCreate must build the emoji
 * menu, the report dialog and the popup before the list, because those steps create the dialogs,
 * adapters and HTTP helpers the handlers use.
 */
package com.dalvivex.www.friendly.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayClickListener;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenuBase;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.VoiceRecorder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.TalkMsgListAdapter;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.BookFriendInfo;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.db.UserDao;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.EaseCommonUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.NotificationUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {

    @ViewInject(R.id.title_chatAct)
    private TextView name;
    @ViewInject(R.id.enName_chatAct)
    private TextView enName;
    @ViewInject(R.id.setting_chatAct)
    private ImageView setting;
    @ViewInject(R.id.listV_chatAct)
    private ListView listV;
    // 语音
    @ViewInject(R.id.voice_chatAct)
    private ImageView voice;
    @ViewInject(R.id.edit_chatAct)
    private EditText editText;
    // 录音
    @ViewInject(R.id.voiceImg_chatAct)
    private ImageView voiceImg;
    // 表情菜单
    @ViewInject(R.id.emojicon_chatAct)
    private EaseEmojiconMenu easeEmojiconMenu;
    // 相册
    @ViewInject(R.id.img_chatAct)
    private ImageView img;
    // 拍照
    @ViewInject(R.id.camera_chatAct)
    private ImageView camera;
    @ViewInject(R.id.sendMsg_chatAct)
    private TextView sendMsg;

    /**
     * Wraps msgList directly, so adding to msgList and then calling notifyDataSetChanged is how
     * every new row appears.
     */
    private TalkMsgListAdapter adapter;

    /**
     * Read from the "paramID" extra and used as the SDK conversation id, as the message recipient,
     * and as the uid or tid sent to the server.
     */
    private String toChatUsername;
    // emoji集合
    private List<EaseEmojiconGroupEntity> emojiconGroupList;
    /**
     * Opened in getAllMessage with create set to true, so it exists even for a contact with no
     * history.
     */
    private EMConversation conversation;

    /**
     * Built in reportFriend; its callback shows the report result and closes the report dialog.
     */
    private HttpUtilsDownload httpUtilsReport;

    private UserDao userDao;
    private BookFriendInfo info;
    private Intent intentTaDes;
    // 录音动画
    private AnimationDrawable animationDrawable;

    /**
     * message type
     */
    private int chatType = 1;
    /**
     * Upper bound for the messages getAllMessage keeps in memory when the screen opens.
     */
    protected int pagesize = 20;
    /**
     * Holds this activity so anonymous listeners and background runnables can reach it.
     */
    private ChatActivity instance;
    /**
     * Passed to the image picker as the preselected paths, refilled from the picker result, and
     * cleared after each image is sent.
     */
    private ArrayList<String> mSelectPath;
    /**
     * Request code for the picker, matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;
    // 相册判断是否显示相机
    private boolean showCamera = false;
    /**
     * Request code for the storage request made in pickImage; a grant in
     * onRequestPermissionsResult reopens the picker.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    // 隐藏输入和显示emoj
    private boolean isShow = false;
    /**
     * Used to close the soft keyboard when the list scrolls, the popup opens, or the voice or
     * emoji button is pressed.
     */
    private InputMethodManager manager;
    /**
     * Shared deleting-progress dialog, created in toDelFriend, shown when the delete item is
     * picked and dismissed in deleteContact.
     */
    private ProgressDialog pd;
    /**
     * Adapter over lists for the popup menu; the blacklist methods notify it after changing the
     * label at index 1.
     */
    private ArrayAdapter strAdapter;
    /**
     * Loaded from resources in toDelFriend; the failure text is shown when deleteContact throws.
     */
    private String deletingText,deleteFailedText;
    /**
     * Sends the /delFriend request; its callback, set in toDelFriend, starts deleteContact when
     * the server answers code 0.
     */
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * Cached pool created in toDelFriend; deleteContact runs its blocking SDK and database work on
     * it.
     */
    private ExecutorService executorService;
    /**
     * Menu opened from the setting icon; built in setupPopupWindow with a size derived from the
     * measured list.
     */
    private PopupWindow popupWindow;
    /**
     * Popup labels by position: 0 details, 1 block or unblock, 2 leave friend, 3 report.
     */
    private List<String> lists;
    private String photoUrl;
    /**
     * Blacklist notice built and shown by rejustDialog.
     */
    private Dialog dialogBlack;
    /**
     * Static, so one request object is held across instances; reportDialog's OK handler replaces
     * it on each submit.
     */
    private static RequestParams reportParams;
    private Button cancel, ok;
    private EditText contentEdit;
    private Dialog dialog;
    private TextView sure;
    private TextView textView;

    /**
     * Created with handler in onCreate; it starts on ACTION_DOWN and is stopped on ACTION_UP to
     * give the duration and file path.
     */
    private VoiceRecorder recorder;
    /**
     * Request code used for the RECORD_AUDIO permission request despite its name.
     */
    protected static final int REQUEST_CODE_ASK_CALL_PHONE = 103;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
    /**
     * Set once recording starts or audio permission is granted; ACTION_UP only stops and sends
     * when it is true.
     */
    private boolean isRecorder = false;

    /**
     * Screen-dim lock held from the start of a recording until release, cancel or a start failure.
     */
    protected PowerManager.WakeLock wakeLock;
    /**
     * Reset to true at the start of each recording attempt.
     */
    private boolean isFlag = true;
    /**
     * Read from "forwardCategory", with -1 when the extra is absent.
     */
    private int category;
    /**
     * Forwarded card whose fields become attributes of the message built in setExtrasMessage.
     */
    private ForwardInfo forwardInfo;
    /**
     * Handed to VoiceRecorder; handleMessage only defers to the default behaviour.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Value returned by stopRecoding, then cast to int as the voice duration; values below 1 are
     * not sent.
     */
    private long length = 0;
    /**
     * Set in onCreate from blackListIsHave; while true, the voice and emoji buttons return before
     * doing anything.
     */
    private boolean isBlackList = false;
    private String TAG = "talkInfoAdapter";
    /**
     * Used to buzz for messages that belong to other conversations.
     */
    private Vibrator vibrator;

    //用于消息更新
    private final int MSG_RESULT = 0;
    /**
     * Resets the adapter and jumps to the last row, used after a received message.
     */
    private final int MSG_RECIVE = 1;
    /**
     * A Handler built with no looper binds to the creating thread, which is the main thread for an
     * activity, so SDK callbacks from other threads reach the views safely through it.
     */
    private Handler handlerMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESULT) {
                adapter.notifyDataSetChanged();
            } else if (msg.what == MSG_RECIVE) {
                // 消息接受
                if (msgList.size() > 0) {
                    // Setting the adapter again rebuilds every row before the selection moves to
                    // the last message, and this happens only when the list is non-empty.
                    listV.setAdapter(adapter);
                    listV.setSelection(msgList.size() - 1);
                }
            }
        }
    };


    /**
     * The list returned by conversation.getAllMessages, so appending to it also adds to the
     * conversation's in-memory message list.
     */
    private List<EMMessage> msgList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because every view field used below is null until it is injected.
        ViewUtils.inject(this);

        voiceImg.setBackgroundResource(R.drawable.voice_anim);
        // The animation is the background that was just set, so it can be started and stopped
        // while recording.
        animationDrawable = (AnimationDrawable) voiceImg.getBackground();
        voiceImg.setVisibility(View.INVISIBLE);

        //电源服务
        PowerManager pm = (PowerManager) ApplicationUtils.context.getSystemService(Context.POWER_SERVICE);
        // A screen-dim lock keeps the screen on during recording; it is only acquired in
        // startRecorder.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "chatapp");

        //震动
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // The userId extra is added just before the intent is launched from the popup.
        intentTaDes = new Intent(this, BookTaDescribeListActivity.class);
        instance = this;
        mSelectPath = new ArrayList<>();
        //初始化表情
        setupEmojicon();

        // 隐藏输入
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 得到用户名
        toChatUsername = getIntent().getStringExtra("paramID");

        //清除通知栏的通知消息
        NotificationUtils.cancelAllNoticeInfo(toChatUsername);

        //初始化举报
        reportDialog();

        // 得到用户头像
        photoUrl = getIntent().getStringExtra("user_photo_url");
        // 设置最上面 为用户名信息
        if (!TextUtils.isEmpty(photoUrl) && !TextUtils.isEmpty(getIntent().getStringExtra("paramName"))) {
            // 通知栏跳转
            name.setText(getIntent().getStringExtra("paramName"));
            // The subtitle reads company followed by the job in parentheses, for example "Shop"
            // and "Clerk" give "Shop(Clerk)"; with no company it is left empty, even when a job
            // name is present.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("companyInfo"))) {
                if (!TextUtils.isEmpty(getIntent().getStringExtra("jobName"))) {
                    enName.setText(getIntent().getStringExtra("companyInfo") + "(" + getIntent().getStringExtra("jobName") + ")");
                } else {
                    enName.setText(getIntent().getStringExtra("companyInfo"));
                }
            } else {
                enName.setText("");
            }
        } else {
            // 内部跳转
            userDao = new UserDao(this);
            info = userDao.queryFriend(toChatUsername);
            if (info != null) {
                photoUrl = info.getFace();
                name.setText(info.getName());

                if (!TextUtils.isEmpty(info.getCompanyName())) {
                    if (!TextUtils.isEmpty(info.getJobName())) {
                        enName.setText(info.getCompanyName() + "(" + info.getJobName() + ")");
                    } else {
                        enName.setText(info.getCompanyName());
                    }
                } else {
                    enName.setText("");
                }
            }

        }

        //判断黑名单
        if (blackListIsHave(toChatUsername)) {
            // 在黑名单里面
            setupPopupWindow(true);
            // The popup was built with the "unblock" label, and this flag disables voice and emoji
            // input.
            isBlackList = true;
            // 禁止发送和点击表情，语音
            rejustDialog();


        } else {
            isBlackList = false;
            // The popup is built with the "block" label for a contact who is not blacklisted.
            setupPopupWindow(false);
        }

        //注册消息接受
        EMClient.getInstance().chatManager().addMessageListener(msgListener);

        // Opens the conversation, fills msgList and attaches the adapter; every send method
        // depends on these fields.
        setupListViewTalk();

        //转发信息
        if (getIntent().getBooleanExtra("forward", false)) {
            // The forward extras are sent at once as an attribute-carrying text message.
            category = getIntent().getIntExtra("forwardCategory", -1);
            forwardInfo = (ForwardInfo) getIntent().getParcelableExtra("actId");
            setExtrasMessage(forwardInfo);
        }
        // 添加好友
        if (getIntent().getBooleanExtra("newFriendAdd", false)) {
            // Sends a fixed greeting string to a newly added friend.
            setMessage(getString(R.string.add_friend_msg));
        }
        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable text = editText.getText();
                // Empty input sends nothing; an Editable is a Spannable, so the Spannable overload
                // of setMessage is chosen.
                if (!TextUtils.isEmpty(text)) {
                    setMessage(text);
                }
            }
        });
        //相册
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery only: the picker opens without its camera tile.
                showCamera = false;
                isHavePermissionCamera();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same picker, opened with the camera tile shown.
                showCamera = true;
                isHavePermissionCamera();
            }
        });

        recorder = new VoiceRecorder(handler);
        voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Pressing the button checks the audio permission and starts recording if it
                    // is granted.
                    case MotionEvent.ACTION_DOWN:
                        // 开始录音
                        toSetRecorder();
                        break;
                    case MotionEvent.ACTION_UP:
                        // If permission was only just requested on this press, isRecorder is still
                        // false and nothing is stopped or sent.
                        if (isRecorder){
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                            }
                            voiceImg.setVisibility(View.INVISIBLE);
                            if (wakeLock.isHeld())
                                wakeLock.release();
                            // isFlag turns false when this press's recording start failed; releasing
                            // the button then sends nothing.
                            if (isFlag){
                                // 发送语音
                                length = recorder.stopRecoding();
                                // Durations below 1 are rejected, so a returned 0 shows the "too
                                // short" toast and no message is sent.
                                if (length >= 1){
                                    sendVoiceMessage();
                                }else {
                                    UrlPathUtils.setupToast(getApplicationContext(),"录制时间太短");
                                }
                            }

                        }
                        break;
                    // A cancelled gesture hides the indicator and frees the lock, and sends
                    // nothing.
                    case MotionEvent.ACTION_CANCEL:
                        voiceImg.setVisibility(View.INVISIBLE);
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();
                        }
                        break;
                    default:
                        break;
                }

                // Returning false leaves the touch unconsumed, so the view's click handling,
                // including setupOnClick, still runs for the same press.
                return false;
            }
        });
    }

    /**
     * Registered by ViewUtils.inject from these ids.
     */
    @OnClick({R.id.back_chatAct, R.id.voice_chatAct, R.id.emoji_chatAct, R.id.edit_chatAct})
    public void setupOnClick(View v) {
        switch (v.getId()) {
            case R.id.back_chatAct:
                finish();
                break;
            case R.id.voice_chatAct:
                //发送语音
                if (isBlackList) {
                    return;
                }
                manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                break;
            case R.id.emoji_chatAct:
                if (isBlackList) {
                    return;
                }
                // Toggles the emoji menu, and on open closes the keyboard and scrolls to the last
                // row so the newest message stays visible above the menu.
                if (!isShow) {
                    manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    isShow = true;
                    easeEmojiconMenu.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    if (msgList.size() > 0) {
                        listV.setSelection(adapter.getCount() - 1);
                    }
                } else {
                    isShow = false;
                    easeEmojiconMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.edit_chatAct:
                // 输入框 隐藏emoj 图标
                if (isShow) {
                    isShow = false;
                    easeEmojiconMenu.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }
    }


    /**
     * getAllMessage must run first, because it assigns conversation, which the next line reads.
     */
    public void setupListViewTalk() {
        getAllMessage();
        // The adapter holds this same list, so later sends and receives only need to add to it.
        msgList = conversation.getAllMessages();
        adapter = new TalkMsgListAdapter(msgList, this, photoUrl, toChatUsername);
        listV.setAdapter(adapter);
        listV.setSelection(adapter.getCount() - 1);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Any scroll state change closes the keyboard.
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 只要开始ListView 滑动，就要隐藏输入法
                manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
    /**
     * Loads a first page of history. Example: 5 messages in memory, 50 stored, pagesize 20 gives
     * 15 older messages loaded before the first one's id; with none in memory, msgId stays null
     * and up to the 20 latest are loaded.
     */
    protected void getAllMessage(){
        try {
            // 获取此会话的所有消息
            conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
            // 标记所有消息已读
            conversation.markAllMessagesAsRead();
            final List<EMMessage> allMsgs = conversation.getAllMessages();
            int msgCount = allMsgs != null ? allMsgs.size() : 0;
            // Loads only when the store holds more than memory and memory is below one page; at 20
            // or more in memory nothing is loaded.
            if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
                String msgId = null;
                if (allMsgs != null && allMsgs.size() > 0) {
                    msgId = allMsgs.get(0).getMsgId();
                }
                conversation.loadMoreMsgFromDB(msgId, pagesize - msgCount);
            }
        }catch (Exception e){
            // Failures are only printed, so conversation keeps whatever value it had before.
            e.printStackTrace();
        }

    }

    // 发送消息
    private void setMessage(Spannable content) {
        // toString keeps the characters typed or appended from the emoji menu and drops the image
        // spans.
        EMMessage emMessage = EMMessage.createTxtSendMessage(content.toString(), toChatUsername);
        // 群聊
        if (chatType == 2) {
            emMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        // 表示发送消息
        emMessage.setDirection(EMMessage.Direct.SEND);
        // The callbacks only post MSG_RESULT, so the row redraws with its new status on the main
        // thread on success or error; progress is only logged.
        emMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                handlerMsg.sendEmptyMessage(MSG_RESULT);
                MyLog.i("chatInfo", "MessageStatus onSuccess :");
            }

            @Override
            public void onError(int i, String s) {
                handlerMsg.sendEmptyMessage(MSG_RESULT);
                MyLog.i("chatInfo", "MessageStatus onError :");
            }

            @Override
            public void onProgress(int i, String s) {
                MyLog.i("chatInfo", "MessageStatus onProgress :");
            }
        });
        // The send is asynchronous; the row is added right away and its status changes later
        // through the callback above.
        EMClient.getInstance().chatManager().sendMessage(emMessage);
        // 必须先添加集合 在刷新视图
        msgList.add(emMessage);
        // Marking the message as read keeps it out of the conversation's unread count.
        conversation.markMessageAsRead(emMessage.getMsgId());
        adapter.notifyDataSetChanged();
        if (msgList.size() > 0) {
            // 显示最后一行
            listV.setSelection(adapter.getCount() - 1);
        }
        // The field is cleared only after the message has been built from its text.
        editText.setText("");
        editText.clearFocus();
    }

    /**
     * String form of the send, used for the friend-added greeting; it follows the same steps as
     * the Spannable form.
     */
    private void setMessage(String content) {
        EMMessage emMessage = EMMessage.createTxtSendMessage(content, toChatUsername);
        // 群聊
        if (chatType == 2) {
            emMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        // 表示发送消息
        emMessage.setDirection(EMMessage.Direct.SEND);
        emMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                handlerMsg.sendEmptyMessage(MSG_RESULT);
                MyLog.i("chatInfo", "MessageStatus onSuccess :");
            }

            @Override
            public void onError(int i, String s) {
                handlerMsg.sendEmptyMessage(MSG_RESULT);
                MyLog.i("chatInfo", "MessageStatus onError :");
            }

            @Override
            public void onProgress(int i, String s) {
                MyLog.i("chatInfo", "MessageStatus onProgress :");
            }
        });
        EMClient.getInstance().chatManager().sendMessage(emMessage);
        // 必须先添加集合 在刷新视图
        msgList.add(emMessage);
        conversation.markMessageAsRead(emMessage.getMsgId());
        adapter.notifyDataSetChanged();
        if (msgList.size() > 0) {
            // 显示最后一行
            listV.setSelection(adapter.getCount() - 1);
        }
        editText.setText("");
        editText.clearFocus();

    }

    public void sendVoiceMessage() {
        // Uses the file the recorder just wrote and the duration in length, cast to int; unlike
        // text messages no chat type is set.
        EMMessage message = EMMessage.createVoiceSendMessage(recorder.getVoiceFilePath(), (int) length, toChatUsername);
        message.setDirection(EMMessage.Direct.SEND);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                handlerMsg.sendEmptyMessage(MSG_RESULT);
                MyLog.i("chatInfo", "MessageStatus onSuccess :");
            }

            @Override
            public void onError(int i, String s) {
                handlerMsg.sendEmptyMessage(MSG_RESULT);
                MyLog.i("chatInfo", "MessageStatus onError :");
            }

            @Override
            public void onProgress(int i, String s) {
                MyLog.i("chatInfo", "MessageStatus onProgress :");
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        // 必须先添加集合 在刷新视图
        msgList.add(message);
        conversation.markMessageAsRead(message.getMsgId());
        adapter.notifyDataSetChanged();
        if (msgList.size() > 0) {
            // 显示最后一行
            listV.setSelection(adapter.getCount() - 1);
        }
    }

    public void sendImageMessage(String filePath) {
        // Sends the picked file path to the same recipient and adds the row before any upload
        // progress is reported.
        EMMessage message = EMMessage.createImageSendMessage(filePath, true, toChatUsername);
        message.setDirection(EMMessage.Direct.SEND);

        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                handlerMsg.sendEmptyMessage(MSG_RESULT);
                MyLog.i("chatInfo", "MessageStatus onSuccess :");
            }

            @Override
            public void onError(int i, String s) {
                handlerMsg.sendEmptyMessage(MSG_RESULT);
                MyLog.i("chatInfo", "MessageStatus onError :");
            }

            @Override
            public void onProgress(int i, String s) {
                MyLog.i("chatInfo", "MessageStatus onProgress :");
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        // 必须先添加集合 在刷新视图
        msgList.add(message);
        conversation.markMessageAsRead(message.getMsgId());
        adapter.notifyDataSetChanged();
        if (msgList.size() > 0) {
            // 显示最后一行
            listV.setSelection(adapter.getCount() - 1);
        }
        // Cleared after each send so the next picker opens with nothing preselected.
        mSelectPath.clear();
    }

    private void setExtrasMessage(ForwardInfo info) {
        MyLog.i("chatInfo", "info:" + info.toString());
        // The body is the literal "forward" and the card content travels in the attributes below,
        // which a receiving row has to read back.
        EMMessage emMessage = EMMessage.createTxtSendMessage("forward", toChatUsername);
        emMessage.setAttribute("type", info.getType());
        emMessage.setAttribute("title", info.getTitle());
        emMessage.setAttribute("time", info.getTime());
        emMessage.setAttribute("address", info.getAddress());
        emMessage.setAttribute("pic", info.getPic());
        emMessage.setAttribute("id", info.getId());
        // 群聊
        if (chatType == 2) {
            emMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        // 表示发送消息
        emMessage.setDirection(EMMessage.Direct.SEND);
        emMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                handlerMsg.sendEmptyMessage(MSG_RESULT);
                MyLog.i("chatInfo", "MessageStatus onSuccess :");
            }

            @Override
            public void onError(int i, String s) {
                handlerMsg.sendEmptyMessage(MSG_RESULT);
                MyLog.i("chatInfo", "MessageStatus onError :");
            }

            @Override
            public void onProgress(int i, String s) {
                MyLog.i("chatInfo", "MessageStatus onProgress :");
            }
        });
        EMClient.getInstance().chatManager().sendMessage(emMessage);
        // 必须先添加集合 在刷新视图
        msgList.add(emMessage);
        // Unlike the other send methods, this one does not call markMessageAsRead.
        adapter.notifyDataSetChanged();
        if (msgList.size() > 0) {
            // 显示最后一行
            listV.setSelection(adapter.getCount() - 1);
        }
        editText.setText("");
        editText.clearFocus();
    }

    /**
     * On M and later a missing camera grant leads to a request with code 1545; when no rationale
     * is called for, an explanation dialog comes first and its OK button makes that same request.
     * A grant later reopens pickImage.
     */
    private void isHavePermissionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(instance, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(instance, Manifest.permission.CAMERA)) {
                    showMessageOKCancel(getString(R.string.get_camera_permissions),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestCameraPermission();
                                }
                            });
                } else {
                    requestCameraPermission();
                }
            } else {
                pickImage();
            }
        } else {
            pickImage();
        }

    }

    /**
     * Opens the single-image picker only when both read-storage and camera are granted; otherwise
     * it requests storage and comes back here from onRequestPermissionsResult.
     */
    private void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The storage permission is requested when storage or camera is denied. Only when both
            // are granted does the picker open straight away.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            } else {
                // count(1) with single() allows one pick, and the result returns to
                // onActivityResult under REQUEST_IMAGE.
                MultiImageSelector selector = MultiImageSelector.create(this);
                // 是否显示拍照
                selector.showCamera(showCamera);
                // 最多选择的张数
                selector.count(1);
                selector.single();
                selector.origin(mSelectPath);
                selector.start(this, REQUEST_IMAGE);
            }

        } else {
            // Below Jelly Bean no runtime check is made and the picker opens directly.
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(showCamera);
            selector.count(1);
            selector.single();
            selector.origin(mSelectPath);
            selector.start(this, REQUEST_IMAGE);
        }
    }

    /**
     * Only reached from the branch guarded by SDK_INT >= M.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        // 1545 is the request code matched in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1545);
    }


    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * 语音
     */
    private void toSetRecorder() {
        // On M and later without RECORD_AUDIO this press only requests the permission; a grant
        // sets isRecorder but does not start recording, so the user must press again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_CALL_PHONE);
            } else {
                isRecorder = true;
                startRecorder();
            }
        }else {
            isRecorder = true;
            startRecorder();
        }

    }

    /**
     * With no SD card it returns before touching the wake lock or isFlag; otherwise any voice
     * playing in the list is stopped so playback and recording do not overlap.
     */
    private synchronized void startRecorder() {
        if (!com.hyphenate.easeui.utils.EaseCommonUtils.isSdcardExist()) {
            Toast.makeText(ApplicationUtils.context, R.string.Send_voice_need_sdcard_support, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Cleared only by the catch below, so a good start on this press allows a send on
            // release.
            isFlag = true;
            wakeLock.acquire();
            if (EaseChatRowVoicePlayClickListener.isPlaying) {
                EaseChatRowVoicePlayClickListener.currentPlayListener.stopPlayVoice();
            }
            voiceImg.setVisibility(View.VISIBLE);
            if (!animationDrawable.isRunning())
                animationDrawable.start();
            recorder.startRecording("YOUR_EASEMOB_APP_KEY", toChatUsername, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            // Undoes the acquire above so a failed start does not keep the screen on.
            if (wakeLock.isHeld())
                wakeLock.release();
            if (recorder != null)
                recorder.discardRecording();
            // Blocks sending on this press's button release; see the ACTION_UP branch.
            isFlag = false;
            Toast.makeText(ApplicationUtils.context, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When a rationale is due, a dialog explains it and its OK button requests again; otherwise
     * the request is made straight away under the same request code.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.permission_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //re-request
                            ActivityCompat.requestPermissions(ChatActivity.this,
                                    new String[]{permission, "android.hardware.camera"},
                                    requestCode);
                        }
                    })
                    .setNegativeButton(R.string.permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Routes each result by request code; only the first entry of grantResults is checked, and
        // an empty array counts as denied.
        switch (requestCode) {
            case 1545:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera granted: pickImage still checks storage and may request it next.
                    pickImage();
                } else {
                    Toast.makeText(instance, "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();

                }
                break;
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A storage denial does nothing and the picker stays closed.
                    pickImage();
                }
                break;
            case REQUEST_CODE_ASK_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant only arms isRecorder; recording starts on the next press.
                    isRecorder = true;
                } else {
                    isRecorder = false;
                    Toast.makeText(this, "请在安全中心授权录音权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPath.clear();
            mSelectPath.addAll(data.getStringArrayListExtra("select_result"));
            // Iterates over a copy because sendImageMessage clears mSelectPath after the first
            // send.
            for (String path : new ArrayList<>(mSelectPath)) {
                sendImageMessage(path);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the SDK would keep calling a listener that touches destroyed views.
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        vibrator.cancel();
    }

    /**
     * Fills the menu with one group of default emoji, where picks insert their text form into
     * editText and the delete key erases from it.
     */
    public void setupEmojicon() {
        emojiconGroupList = new ArrayList<>();
        emojiconGroupList.add(new EaseEmojiconGroupEntity(R.drawable.ee_1, Arrays.asList(EaseDefaultEmojiconDatas.getData())));
        easeEmojiconMenu.init(emojiconGroupList);
        easeEmojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {

            @Override
            public void onExpressionClicked(EaseEmojicon emojiconn) {
                // Big expressions are ignored; only emoji with a text form are inserted as smiley
                // spans.
                if (emojiconn.getType() != EaseEmojicon.Type.BIG_EXPRESSION) {
                    if (emojiconn.getEmojiText() != null) {
                        // 把表情数据添加到输入框
                        editText.append(EaseSmileUtils.getSmiledText(ApplicationUtils.context, emojiconn.getEmojiText()));
                    }
                }
            }

            @Override
            public void onDeleteImageClicked() {
                // Sends a DEL key-down to the field so it deletes the way the keyboard's delete
                // key does; an empty field is left alone.
                if (!TextUtils.isEmpty(editText.getText())) {
                    KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                    editText.dispatchKeyEvent(event);
                }
            }
        });
    }

    /**
     * flag chooses the label at index 1. The item handler compares id, which an ArrayAdapter sets
     * to the position, so the ids follow the order of the labels: 0 details, 1 block toggle, 2
     * delete, 3 report.
     */
    public void setupPopupWindow(final boolean flag) {

        View popupView = LayoutInflater.from(this).inflate(R.layout.popupwidows_layout, null);
        ListView popupList = (ListView) popupView.findViewById(R.id.list_popupLayout);
        lists = new ArrayList<String>();
        lists.add("查看详情");
        if (flag) {
            lists.add("解除屏蔽");
        } else {
            lists.add("屏蔽对方");
        }
        lists.add("退出好友");
        lists.add("举报对方");
        strAdapter = new ArrayAdapter(this, R.layout.popupwindows_item_layout, R.id.text_popupWindowsItem, lists);
        popupList.setAdapter(strAdapter);

        // Measuring with no constraint gives the list's own width and height, which size the popup
        // below.
        popupList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Creates pd, the executor and the delete HTTP helper that item 2 relies on.
        toDelFriend();
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Deletion starts with a server call; only a code 0 reply in toDelFriend's
                // callback removes the contact from the SDK and the database.
                if (id == 2) {
                    // 删除好友

                    pd.show();
                    RequestParams params = UrlPathUtils.backUrlWithApi("/delFriend");
                    params.addBodyParameter("uid", toChatUsername);
                    httpUtilsDownload.downloadDataByNew(params);

                } else if (id == 1) {
                    // 屏蔽或解除屏蔽
                    if (flag) {
                        removeOutBlacklist(toChatUsername);
                    } else {
                        moveToBlacklist(toChatUsername);
                    }
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                } else if (id == 0) {
                    // 查看详情
                    intentTaDes.putExtra("userId", toChatUsername);
                    startActivity(intentTaDes);
                } else if (id == 3) {
                    // 举报
                    if (!dialog.isShowing()){
                        dialog.show();
                    }
                }

            }
        });
        // The height is the measured list height times the label count plus one, for example times
        // 5 with 4 labels; true makes the popup focusable.
        this.popupWindow = new PopupWindow(popupView, popupList.getMeasuredWidth(), popupList.getMeasuredHeight() * (lists.size() + 1), true);

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens just under the setting icon, shifted up 5 pixels, and closes the keyboard.
                popupWindow.showAsDropDown(setting, 0, -5);
                manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        // With a background set and outside touches enabled, a touch outside the popup dismisses
        // it.
        this.popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_popupwindow));
        this.popupWindow.setOutsideTouchable(true);

    }

    /**
     * 移入黑名单
     */
    protected void moveToBlacklist(final String username) {
        final ProgressDialog pd = new ProgressDialog(this);
        String st1 = getResources().getString(R.string.Is_moved_into_blacklist);
        final String st2 = getResources().getString(R.string.Move_into_blacklist_success);
        final String st3 = getResources().getString(R.string.Move_into_blacklist_failure);
        pd.setMessage(st1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    //加入到黑名单
                    EMClient.getInstance().contactManager().addUserToBlackList(username, true);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            lists.add(1, "解除屏蔽");
                            lists.remove(2);
                            strAdapter.notifyDataSetChanged();

                            pd.dismiss();
                            Toast.makeText(ApplicationUtils.context, st2, Toast.LENGTH_SHORT).show();
                            // Closing the chat on success means a reopened screen reads the new
                            // blacklist state.
                            instance.finish();
                        }
                    });
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(ApplicationUtils.context, st3, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }


    /**
     * Mirrors moveToBlacklist: the label goes back to "block" and the activity closes, with no
     * success toast; a failure only shows a toast.
     */
    void removeOutBlacklist(final String tobeRemoveUser) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.be_removing));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 移出黑名单
                    EMClient.getInstance().contactManager().removeUserFromBlackList(tobeRemoveUser);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            lists.add(1, "屏蔽对方");
                            lists.remove(2);
                            strAdapter.notifyDataSetChanged();
                            pd.dismiss();
                            instance.finish();
                        }
                    });
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.Removed_from_the_failure, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // commit writes synchronously, so the flag is stored before the next screen resumes and
        // reads it.
        ApplicationUtils.spEditor.putBoolean("refreshMessage", true).commit();
    }

    // 举报人事件
    public synchronized Dialog reportDialog() {
        // Must come first so httpUtilsReport exists before OK can be tapped.
        reportFriend();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_report, null);
        cancel = (Button) view.findViewById(R.id.cancel_reportDialog);
        ok = (Button) view.findViewById(R.id.ok_reportDialog);
        contentEdit = (EditText) view.findViewById(R.id.text_reportDialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = contentEdit.getText().toString().trim();
                // Input is trimmed first, so whitespace alone counts as empty and keeps the dialog
                // open.
                if (TextUtils.isEmpty(s)) {
                    contentEdit.requestFocus();
                    UrlPathUtils.setupToast(ApplicationUtils.context, "举报内容不能为空");
                } else {
                    // 这里执行内容
                    reportParams = UrlPathUtils.backUrlWithApi("/report");
                    // The report sends the trimmed text as content and the chat partner's id as
                    // tid.
                    reportParams.addBodyParameter("content", s);
                    reportParams.addBodyParameter("tid", toChatUsername);
                    httpUtilsReport.downloadDataByNew(reportParams);
                }
            }
        });
        builder.setView(view);
        dialog = builder.create();
        // Touches outside do not close the dialog; only cancel or a finished request do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("举报用户");
        return dialog;
    }

    /**
     * The callback toasts success and clears the text on code 0, or shows errorMessage otherwise;
     * either way it then closes the keyboard and the dialog, even when parsing threw.
     */
    private synchronized void reportFriend() {
        httpUtilsReport = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                JSONObject json = null;
                try {
                    json = JSON.parseObject(result);
                    if (json != null && json.getInteger("code") == 0) {
                        UrlPathUtils.setupToast(ApplicationUtils.context, getResources().getString(R.string.success));
                        contentEdit.setText("");
                    } else {
                        UrlPathUtils.setupToast(ApplicationUtils.context, json.getString("errorMessage"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 隐藏输入键盘
                InputMethodManager imm = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        // A placeholder request; reportDialog's OK handler builds a new one on each submit.
        reportParams = UrlPathUtils.backUrlWithApi("/report");
    }


    //判断是否在黑名单
    private synchronized boolean blackListIsHave(String loadUserName){
        // Checked once in onCreate; a block or unblock made later on this screen finishes the
        // activity instead of updating the flag.
        return ApplicationUtils.getBlackList(loadUserName);
    }


    //删除好友
    public void deleteContact() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 删除sdk好友
                    EMClient.getInstance().contactManager().deleteContact(toChatUsername);
                    // 删除本地数据库
                    new UserDao(instance).deleteContact(toChatUsername);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();

                            // Asks for the friend list to be reloaded, and the stored flag tells
                            // the next screen to refresh.
                            ApplicationUtils.setupHttpUrlFriend();
                            ApplicationUtils.spEditor.putBoolean("refreshFriend", true).commit();
                        }
                    });
                    // The activity closes once the deletion succeeded.
                    instance.finish();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(ApplicationUtils.context, deleteFailedText, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Must run before the delete item is used; it creates the progress dialog, the executor and
     * the /delFriend callback that leads to deleteContact.
     */
    public void toDelFriend() {
        deletingText = getResources().getString(R.string.deleting);
        deleteFailedText = getResources().getString(R.string.Delete_failed);
        pd = new ProgressDialog(this);
        pd.setMessage(deletingText);
        pd.setCanceledOnTouchOutside(false);
        executorService = Executors.newCachedThreadPool();
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("delFriend", "result:" + result);
                try {
                    AllBeanInfo info = JSONObject.parseObject(result, AllBeanInfo.class);
                    // Only code 0 moves on to the local deletion; any other code shows the
                    // server's errorMessage.
                    if (info.getCode() == 0) {
                        // 删除
                        deleteContact();
                    } else {
                        UrlPathUtils.setupToast(ApplicationUtils.context, info.getErrorMessage());
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * One worker that delays MSG_RECIVE so the list is rebuilt after the posted add.
     */
    ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);

    /**
     * Called by the SDK off the main thread, so every view change below is posted to the main
     * thread.
     */
    private EMMessageListener msgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                String username = null;
                // group message
                if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                    username = message.getTo();
                } else {
                    username = message.getFrom();
                }
                if (username.equals(toChatUsername) || message.getTo().equals(toChatUsername)) {
                    message.setDirection(EMMessage.Direct.RECEIVE);
                    // Marked read so a message shown on this open screen does not count as unread.
                    conversation.markMessageAsRead(message.getMsgId());
                    final EMMessage received = message;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 消息监听成功后，必须把本条消息添加到集合中，否则下次开启的时候，无法获得最近的消息
                            msgList.add(received);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    if (msgList.size() > 0) {
                        // 100 ms after the add has been posted, MSG_RECIVE resets the adapter and
                        // scrolls to the newest row.
                        scheduledThreadPool.schedule(new Runnable() {
                            @Override
                            public void run() {
                                //首先刷新UI内容
                                handlerMsg.sendEmptyMessage(MSG_RECIVE);
                            }
                        }, 100, TimeUnit.MILLISECONDS);
                    }
                } else {
                    // 其他会话的消息：振动
                    long[] pattern = new long[]{100, 400, 100, 400};
                    // Waits 100 ms, buzzes 400 ms, pauses 100 ms, buzzes 400 ms, and -1 means the
                    // pattern runs once.
                    vibrator.vibrate(pattern, -1);
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
            // Delivery reports are only logged; rows are refreshed by the send callbacks.
            for (EMMessage message : messages) {
                if (message != null) {
                    MyLog.i("chatInfoMsg", "change:" + message.getBody().toString());
                }
            }
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            if (change != null) {
                MyLog.i("chatInfoMsg", "change:" + change.toString());
            }
        }
    };

    /**
     * Shown once on opening a blacklisted chat; its confirm text closes it, while isBlackList
     * keeps voice and emoji disabled.
     */
    private void rejustDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_alert_audit, null);
        textView = (TextView) v.findViewById(R.id.text_alertDialog);
        sure = (TextView) v.findViewById(R.id.sure_auditDialog);
        textView.setText("该好友已被加入黑名单，无法发送消息！");

        b.setView(v);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogBlack.isShowing()){
                    dialogBlack.dismiss();
                }
            }
        });
        dialogBlack = b.create();
        // Centres the notice on the screen instead of using the dialog's default placement.
        dialogBlack.getWindow().setGravity(Gravity.CENTER);
        dialogBlack.show();
    }

}
