/*
 * Keeps a Hyphenate chat message listener registered for as long as the service lives: onCreate
 * adds it and onDestroy removes it. For each batch of received messages, the listener refreshes
 * MainActivity. It vibrates unless the chat activity's class is on top of the running task. It
 * posts one notification per message when the shared preference isBackGroundRun is true. The
 * IntentService work queue plays no part in any of this.
 */
package com.dalvivex.www.friendly.myService;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.dalvivex.www.friendly.MainActivity;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.NotificationUtils;

import java.util.List;

public class MyServiceMsgTask extends IntentService{
    private NotificationCompat.Builder builder = null;
    private NotificationManager manager = null;
    private Vibrator vibrator;
    private MyServiceMsgTask instance;


    public MyServiceMsgTask() {
        super("MyServiceTask");

    }

    public MyServiceMsgTask(String name) {
        super(name);

    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        EMClient.getInstance().chatManager().addMessageListener(emMessageListener);

    }

    private EMMessageListener emMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            MyLog.i("mainActInfo","message:"+ApplicationUtils.sharedPreferences.getBoolean("isBackGroundRun",false));
                MainActivity.instance.refreshUIWithMessage();


                if (!isForeground("com.dalvivex.www.friendly.activity.ChatActivity")) {//聊天界面不在前台时震动提醒
                    // Pattern values alternate off and on times in milliseconds: wait 100, vibrate
                    // 400, wait 100, vibrate 400; the repeat index -1 plays it once.
                    long[] pattern = {100,400,100,400};
                    vibrator.vibrate(pattern,-1);
                }
            // This test is independent of the foreground check above, so one batch can both
            // vibrate and notify.
            if(ApplicationUtils.sharedPreferences.getBoolean("isBackGroundRun",false)){

                for (EMMessage message : messages) {
                    NotificationUtils.sendNotice(ApplicationUtils.context,message);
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
        public void onMessageDelivered(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {

        }

    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns without calling the IntentService implementation, so no intent reaches
        // onHandleIntent and no worker stops the service; the listener stays registered until
        // onDestroy. If the process is killed, the system restarts the service and redelivers the
        // last intent, re-running onCreate.
        return START_REDELIVER_INTENT;
    }

    @Override
    protected void onHandleIntent(Intent intent) {


    }

    /**
     *  判断指定的Activity是否位于前台
     * @param pkgName Activity的完整类名
     * <uses-permission android:name="android.permission.GET_TASKS" />
     * @return 位于前台时返回true
     */
    private boolean isForeground(String pkgName) {
        boolean isForeground = false;
        if (ApplicationUtils.context != null && !TextUtils.isEmpty(pkgName)) {
            // 获取正在运行的任务
            ActivityManager am = (ActivityManager) ApplicationUtils.context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Asking for one task gives the most recent one, whose topActivity is compared below;
            // on newer platforms this list may hold only the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> runTasks = am.getRunningTasks(1);
            if (runTasks != null && runTasks.size() > 0) {
                ComponentName component = runTasks.get(0).topActivity;
                MyLog.i("mainActInfo","appName:"+component.getClassName());
                // This is an exact match on the fully qualified class name, not on a package.
                isForeground = pkgName.equals(component.getClassName());
                if(isForeground){
                    return true;
                }

            }
        }
        return false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the SDK from calling into a destroyed service; cancel stops any
        // pattern still playing.
        EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
        vibrator.cancel();
    }

    private static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (isEmojiCharacter(codePoint)) {
                return true;
            }
        }
        return false;
    }
    private static boolean isEmojiCharacter(char codePoint) {
        // Returns true for any char outside the listed ranges, for example a surrogate half such
        // as 0xD83D, which lies between 0xD7FF and 0xE000. So containsEmoji reports true for any
        // string holding a character stored as a surrogate pair.
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF)));
    }
}
