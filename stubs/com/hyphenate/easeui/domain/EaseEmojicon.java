// Stands for the IM UI kit's EaseEmojicon (com.hyphenate.easeui.domain): one emoji of the emoji
// menu, given as its text.
package com.hyphenate.easeui.domain;

public class EaseEmojicon {
    public enum Type {NORMAL, BIG_EXPRESSION}

    private final String emojiText;
    private final Type type;

    public EaseEmojicon(String emojiText, Type type) {
        this.emojiText = emojiText;
        this.type = type;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public Type getType() {
        return type;
    }
}
