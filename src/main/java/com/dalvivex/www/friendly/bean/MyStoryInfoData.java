package com.dalvivex.www.friendly.bean;

/**
 * Payload of /getStory: the user's story text (HTML or plain), null until set.
 */
public class MyStoryInfoData {
    //故事
    private String story;

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }
}
