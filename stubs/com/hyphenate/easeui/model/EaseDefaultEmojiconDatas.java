// Stands for the IM UI kit's default emoji data (com.hyphenate.easeui.model): a small set of
// Unicode emoji, sent and shown as plain text.
package com.hyphenate.easeui.model;

import com.hyphenate.easeui.domain.EaseEmojicon;

public class EaseDefaultEmojiconDatas {
    private static final String[] EMOJI = {
            "\uD83D\uDE0A", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE01", "\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0B",
            "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE0F", "\uD83D\uDE12", "\uD83D\uDE14",
            "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE20", "\uD83D\uDE31", "\uD83D\uDE33", "\uD83D\uDE34", "\uD83D\uDC4D"};

    public static EaseEmojicon[] getData() {
        EaseEmojicon[] data = new EaseEmojicon[EMOJI.length];
        for (int i = 0; i < EMOJI.length; i++) {
            data[i] = new EaseEmojicon(EMOJI[i], EaseEmojicon.Type.NORMAL);
        }
        return data;
    }
}
