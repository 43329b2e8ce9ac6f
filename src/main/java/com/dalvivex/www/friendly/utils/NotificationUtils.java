/*
 * Posts one status-bar notification per incoming chat message. Its text depends on the message
 * type and a custom type attribute, and tapping it opens ChatActivity for the sender. The sender
 * ID is parsed as an int and used as both the PendingIntent request code and the notification id.
 * A newer message from the same sender therefore replaces the earlier notification, and
 * cancelAllNoticeInfo can remove it by that ID. The NotificationManager is fetched lazily inside
 * the synchronized sendNotice and then reused.
 */
package com.dalvivex.www.friendly.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.ChatActivity;

/**
 * @Description: 发送通知栏消息帮助类
 */

public class NotificationUtils {
    /**
     * Set only by sendNotice; until then cancelAllNoticeInfo does nothing.
     */
    private static NotificationManager manager;

    public synchronized static void sendNotice(Context context, EMMessage message) {
        String content;
        if (message.getType() == EMMessage.Type.TXT) {
            // Fallback kept when reading the attribute throws; it sends the message down the
            // plain-text branch.
            String type = "else";
            try {

                type = message.getStringAttribute("type");//区分显示类型
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            if (type.equals("community")){
                content = context.getResources().getString(R.string.community);
            }else if(type.equals("act")) {
                content = context.getResources().getString(R.string.activity);
            }else if (type.equals("supply")){
                content = context.getResources().getString(R.string.supply);
            }else if (type.equals("friend")){
                content = context.getResources().getString(R.string.friend);
            }else {
                // Plain text: the body is rendered with smiley spans and turned back into a
                // string. Any character flagged by the check below collapses the whole preview to
                // a placeholder.
                content = EaseSmileUtils.getSmiledText(context, ((EMTextMessageBody) message.getBody()).getMessage()).toString();
                if (containsEmoji(content)) {//含有表情时替换为文字说明
                    content = "[表情]";
                }
            }
        }else if (message.getType() == EMMessage.Type.IMAGE){
            content = context.getResources().getString(R.string.picture);
        } else if(message.getType() == EMMessage.Type.VOICE){
            content = context.getResources().getString(R.string.voice);
        }else {
            content = "";
        }

        Intent intent = new Intent(context,ChatActivity.class);
        intent.putExtra("paramID",message.getFrom());
        intent.putExtra("paramName","");
        intent.putExtra("user_photo_url","");

        // Requires a numeric sender ID; a non-numeric one throws NumberFormatException before
        // anything is posted.
        PendingIntent contentIntent = PendingIntent.getActivity(context,Integer.parseInt(message.getFrom()),intent,0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.app_icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentText(content)
                .setContentIntent(contentIntent);

        if(null == manager) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        manager.notify(Integer.parseInt(message.getFrom()), builder.build());

    }

    /**
     * 根据发送者ID删除通知
     * @param id
     */
    public static void cancelAllNoticeInfo(String id){
        // id must parse as an int, the same value sendNotice used for that sender.
        if(null != manager) {
            manager.cancel(Integer.parseInt(id));
        }
    }


    private static boolean containsEmoji(String string) {
        for (int i = 0, len = string.length(); i < len; i++) {
            if (isEmojiCharacter(string.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    // 不在普通字符范围内的字符视为表情
    private static boolean isEmojiCharacter(char codePoint) {
        // A char counts as emoji when it lies outside the listed ranges. For example, 'A' (0x41)
        // falls in 0x20 to 0xD7FF and is not flagged. Either half of a surrogate pair (0xD800 to
        // 0xDFFF) is flagged, so any character beyond the Basic Multilingual Plane marks the text.
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }
}
