package com.dalvivex.www.friendly.bean;

/**
 * A club text post with a picture: a memorabilia entry, and the shape the club party and notice records share.
 */
public class MemorabiliaInfoData {
    private String id;
    private String title;
    private String content;
    private String pic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
