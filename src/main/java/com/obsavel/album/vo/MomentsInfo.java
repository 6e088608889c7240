/*
 * Keeps one day's moment record as a row of momentsInfo and as a Parcelable that carries all five
 * columns.
 */
package com.obsavel.album.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One day's moment: its image count and an optional draft; one row per dateStr.
 */
@Table(name = "momentsInfo")
public class MomentsInfo implements Parcelable {

    /**
     * The database generates this on insert, so a new MomentsInfo is saved without setting it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    @Column(name = "dateStr")
    public String dateStr;
    @Column(name = "isDraft")
    public int isDraft;
    @Column(name = "draftPath")
    public String draftPath;
    @Column(name = "imageCount")
    public int imageCount;

    public MomentsInfo() {
    }

    /**
     * Reads the five fields in the same order writeToParcel writes them, so any new field must go
     * at the same position in both.
     */
    protected MomentsInfo(Parcel in) {
        id = in.readInt();
        dateStr = in.readString();
        isDraft = in.readInt();
        draftPath = in.readString();
        imageCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(dateStr);
        dest.writeInt(isDraft);
        dest.writeString(draftPath);
        dest.writeInt(imageCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MomentsInfo> CREATOR = new Creator<MomentsInfo>() {
        @Override
        public MomentsInfo createFromParcel(Parcel in) {
            return new MomentsInfo(in);
        }

        @Override
        public MomentsInfo[] newArray(int size) {
            return new MomentsInfo[size];
        }
    };
}
