/*
 * Holds one feed entry together with its nested objects: the author as DynamicUserInfo, a
 * DynamicRecommend, and a list of DynamicComment. Fields are read and written through getters and
 * setters with no logic. The class never checks type, so callers must handle userInfo, recommend
 * or comment being null.
 */
package com.dalvivex.www.friendly.bean;

import java.util.List;

/**
 * A dynamic: type "0" post, "1" person recommendation, "2" club recommendation; pic is a comma-separated list.
 */
public class DynamicInfoDataList {
    private String id;
    private String type;
    private String content;
    /**
     * Splitting an empty string with String.split yields one empty element, not zero, so check pic
     * for null or empty before splitting it.
     */
    private String pic;
    /**
     * like_num and comment_num are text, so changing a count means parsing with Integer.parseInt
     * and writing the result back as a string. parseInt throws on null or non-digits.
     */
    private String like_num;
    private String comment_num;
    private String addtime;
    private DynamicUserInfo userInfo;
    private DynamicRecommend recommend;
    /**
     * comment is null, not an empty list, until it is set.
     */
    private List<DynamicComment> comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public DynamicUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(DynamicUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public DynamicRecommend getRecommend() {
        return recommend;
    }

    public void setRecommend(DynamicRecommend recommend) {
        this.recommend = recommend;
    }

    public List<DynamicComment> getComment() {
        return comment;
    }

    public void setComment(List<DynamicComment> comment) {
        this.comment = comment;
    }
}
