/*
 * Carries one collection entry as nine plain String fields with getters and setters and no logic.
 * Because type and addtime are text, callers compare or parse them themselves. The class
 * implements neither Parcelable nor Serializable, so it cannot go into an Intent or Bundle as it
 * is.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A collected item: type "1" activity, "2" supply, "3" person, "4" club; id is the item, collection_id the collection.
 */
public class CollectionInfoData {
    private String collection_id;
    private String type;
    private String id;
    private String name;
    private String title;
    private String pic;
    /**
     * company and job are flat strings here, unlike the nested UserInfoCompany object that the
     * recommendation, author and friend-request records use.
     */
    private String company;
    private String job;
    private String addtime;

    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
