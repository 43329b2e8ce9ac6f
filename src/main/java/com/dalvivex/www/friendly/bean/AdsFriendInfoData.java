package com.dalvivex.www.friendly.bean;

/**
 * A banner ad of the carousels: picture and the page it opens.
 */
public class AdsFriendInfoData {
    private String pic;
    private String link;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
