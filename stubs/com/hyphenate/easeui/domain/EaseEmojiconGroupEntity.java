// Stands for the IM UI kit's EaseEmojiconGroupEntity (com.hyphenate.easeui.domain): a group of
// emoji for the emoji menu. The icon would label the group's tab; the menu shows its groups in one
// grid, with no tabs.
package com.hyphenate.easeui.domain;

import java.util.List;

public class EaseEmojiconGroupEntity {
    private final List<EaseEmojicon> emojiconList;

    public EaseEmojiconGroupEntity(int icon, List<EaseEmojicon> emojiconList) {
        this.emojiconList = emojiconList;
    }

    public List<EaseEmojicon> getEmojiconList() {
        return emojiconList;
    }
}
