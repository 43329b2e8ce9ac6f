/*
 * Holds one leader entry of a club party page as seven strings and makes it Parcelable so it can
 * pass between components in an Intent or Bundle. The Parcel constructor reads id, party_id,
 * communityId, name, pic, duties and content in the same order writeToParcel writes them. The two
 * must change together because Parcel values are matched by position only. CREATOR rebuilds single
 * objects and arrays for the platform.
 */
package com.dalvivex.www.friendly.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A leader of a club party page.
 */
public class PartyLeaderInfoData implements Parcelable {
    private String id;
    private String party_id;
    private String communityId;
    private String name;
    private String pic;
    /**
     * duties and content are free text; the class sets no length or format limit on them.
     */
    private String duties;
    private String content;

    /**
     * Leaves every field null; the setters fill them.
     */
    public PartyLeaderInfoData() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected PartyLeaderInfoData(Parcel in) {
        id = in.readString();
        party_id = in.readString();
        communityId = in.readString();
        name = in.readString();
        pic = in.readString();
        duties = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so unset fields survive the round
        // trip as null.
        dest.writeString(id);
        dest.writeString(party_id);
        dest.writeString(communityId);
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeString(duties);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    public static final Creator<PartyLeaderInfoData> CREATOR = new Creator<PartyLeaderInfoData>() {
        @Override
        public PartyLeaderInfoData createFromParcel(Parcel in) {
            return new PartyLeaderInfoData(in);
        }

        @Override
        public PartyLeaderInfoData[] newArray(int size) {
            return new PartyLeaderInfoData[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParty_id() {
        return party_id;
    }

    public void setParty_id(String party_id) {
        this.party_id = party_id;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDuties() {
        return duties;
    }

    public void setDuties(String duties) {
        this.duties = duties;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
