/*
 * Holds one question and its answer as title and content strings, and implements Parcelable so
 * they can be passed through an Intent or Bundle. The Parcel constructor must read title then
 * content, the same order writeToParcel uses. Swapping one side alone would put the answer in the
 * title.
 */
package com.dalvivex.www.friendly.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A question of the help list with its answer.
 */
public class QuestionsInfo implements Parcelable {
    private String title;
    private String content;

    /**
     * Leaves both fields null until the setters run.
     */
    public QuestionsInfo() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected QuestionsInfo(Parcel in) {
        title = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuestionsInfo> CREATOR = new Creator<QuestionsInfo>() {
        @Override
        public QuestionsInfo createFromParcel(Parcel in) {
            return new QuestionsInfo(in);
        }

        @Override
        public QuestionsInfo[] newArray(int size) {
            return new QuestionsInfo[size];
        }
    };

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
}
