/*
 * Describes one folder album, stored in the imageInfo table and passed between components as a
 * Parcelable. Both parcel directions cover the eight column fields in the same order. images is
 * neither a column nor parcelled, so after a Parcel round trip it is null and has to be filled
 * again.
 */
package com.obsavel.album.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * One folder album (its media in images), and one row of the recent-image table. The images list is
 * not parcelled.
 */
@Table(name = "imageInfo")
public class ImageInfo implements Parcelable {

    /**
     * isId without autoGen, so the caller must set the key itself before saving.
     */
    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "name")
    public String name;
    /** Folder path. */
    @Column(name = "path")
    public String path;
    @Column(name = "thumbPath")
    public String thumbPath;
    @Column(name = "modifyTime")
    public long lastModified;
    @Column(name = "coverPath")
    public String coverPath;
    @Column(name = "count")
    public int count;
    /** 1 when pictures and videos of one folder were merged. */
    @Column(name = "mixed")
    public int mixed;
    public List<ImageDetailInfo> images;

    public ImageInfo() {
    }

    /**
     * The read order must match writeToParcel field for field. images is not read, so it keeps its
     * default null here.
     */
    protected ImageInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        thumbPath = in.readString();
        lastModified = in.readLong();
        coverPath = in.readString();
        count = in.readInt();
        mixed = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(thumbPath);
        dest.writeLong(lastModified);
        dest.writeString(coverPath);
        dest.writeInt(count);
        dest.writeInt(mixed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
