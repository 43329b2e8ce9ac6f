package com.dalvivex.www.friendly.utils;

import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import com.dalvivex.www.friendly.bean.BookFriendInfo;
import com.hyphenate.chat.EMConversation;

public class EaseCommonUtils {
    private static Transliterator toLatin;

    /**
     * @param chatType 1 one-to-one, 2 group, else chat room
     */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == 1) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == 2) {
            return EMConversation.EMConversationType.GroupChat;
        } else {
            return EMConversation.EMConversationType.ChatRoom;
        }
    }

    /**
     * Sets the letter the friend is listed under: the first letter of the name (or of the id when
     * there is no name), of its pinyin for a Chinese name (Android 10 and later); "#" for anything else.
     */
    public static void setUserInitialLetter(BookFriendInfo user) {
        String letter = "#";
        String name = TextUtils.isEmpty(user.getName()) ? user.getId() : user.getName();
        if (!TextUtils.isEmpty(name)) {
            String first = name.substring(0, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (toLatin == null) {
                    toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                first = toLatin.transliterate(first);
            }
            char c = first.isEmpty() ? '#' : Character.toUpperCase(first.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                letter = String.valueOf(c);
            }
        }
        user.setInitialLetter(letter);
    }
}
