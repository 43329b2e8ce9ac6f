/*
 * Keeps two separate lists of SystemMessageInfo, one named customize and one named trigger, each
 * stored and returned as the same list object with no merging or copying.
 */
package com.dalvivex.www.friendly.bean;

import java.util.List;

public class SystemMessage {
    private List<SystemMessageInfo> customize;
    private List<SystemMessageInfo> trigger;

    /**
     * Prints both lists using their own toString.
     */
    @Override
    public String toString() {
        return "SystemMessage{" +
                "customize=" + customize +
                ", trigger=" + trigger +
                '}';
    }

    public List<SystemMessageInfo> getCustomize() {
        return customize;
    }

    public void setCustomize(List<SystemMessageInfo> customize) {
        this.customize = customize;
    }

    public List<SystemMessageInfo> getTrigger() {
        return trigger;
    }

    public void setTrigger(List<SystemMessageInfo> trigger) {
        this.trigger = trigger;
    }
}
