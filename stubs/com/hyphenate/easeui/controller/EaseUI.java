// Stands for the IM UI kit's EaseUI (com.hyphenate.easeui.controller): holds the settings
// provider; the voice player asks it whether the speaker is on.
package com.hyphenate.easeui.controller;

import com.hyphenate.chat.EMMessage;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();

    private EaseSettingsProvider settingsProvider;

    public static EaseUI getInstance() {
        return instance;
    }

    public void setSettingsProvider(EaseSettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    public EaseSettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    public interface EaseSettingsProvider {
        boolean isMsgNotifyAllowed(EMMessage message);

        boolean isMsgSoundAllowed(EMMessage message);

        boolean isMsgVibrateAllowed(EMMessage message);

        boolean isSpeakerOpened();
    }
}
