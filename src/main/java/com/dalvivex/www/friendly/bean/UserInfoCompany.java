/*
 * Holds a user's company and job as seven strings and a list of picture strings, and carries every
 * field through an Android Parcel. writeToParcel and the Parcel constructor must keep the same
 * order of the eight values, and CREATOR uses that constructor to rebuild an object.
 */
package com.dalvivex.www.friendly.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.alibaba.fastjson.annotation.JSONField;
import java.util.List;

/**
 * A company of a user with the job held there. The key of other is spelt "ohter" by the server.
 */
public class UserInfoCompany implements Parcelable {
    private String name;
    private String jobName;
    private String job;
    private String industry;
    private String industryName;
    private String introduce;
    /**
     * Only the JSON name changes; the Java field, getter and setter all stay other, and the parcel
     * is written by position, not by key.
     */
    @JSONField(name = "ohter")
    private String other;
    /**
     * May be null; writeStringList and createStringArrayList carry a null list through the parcel
     * as null.
     */
    private List<String> pic;

    public UserInfoCompany() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected UserInfoCompany(Parcel in) {
        name = in.readString();
        jobName = in.readString();
        job = in.readString();
        industry = in.readString();
        industryName = in.readString();
        introduce = in.readString();
        other = in.readString();
        // createStringArrayList builds a new ArrayList, so the list read here is not the object
        // that was written.
        pic = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(jobName);
        dest.writeString(job);
        dest.writeString(industry);
        dest.writeString(industryName);
        dest.writeString(introduce);
        dest.writeString(other);
        dest.writeStringList(pic);
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no special content flags are reported.
        return 0;
    }

    /**
     * Lets Android, and any parcelable that holds this class, rebuild an instance from a parcel.
     */
    public static final Creator<UserInfoCompany> CREATOR = new Creator<UserInfoCompany>() {
        @Override
        public UserInfoCompany createFromParcel(Parcel in) {
            return new UserInfoCompany(in);
        }

        @Override
        public UserInfoCompany[] newArray(int size) {
            return new UserInfoCompany[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public List<String> getPic() {
        return pic;
    }

    public void setPic(List<String> pic) {
        this.pic = pic;
    }
}
