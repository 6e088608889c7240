/*
 * Holds one media file both as an xUtils database row and as a Parcelable that can travel in an
 * Intent or Bundle. The Parcel constructor and writeToParcel must handle the same fields in the
 * same order and with the same types, and CREATOR rebuilds objects through that constructor.
 * bucketName, bucketId and selected have no @Column, so they are parcelled but not stored; tag is
 * neither stored nor parcelled.
 */
package com.obsavel.album.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One media file of an album, and one row of the imageDetailInfo table (imageType 1 = local record,
 * 2 = favourite). Equality stays by reference: lists remove items by identity.
 */
@Table(name = "imageDetailInfo")
public class ImageDetailInfo implements Parcelable {

    /**
     * The database generates this key on insert (autoGen), so callers leave it unset for new rows.
     */
    @Column(name = "rowId", isId = true, autoGen = true)
    public int rowId;
    /** MediaStore _ID. */
    @Column(name = "id")
    public int id;
    @Column(name = "path")
    public String path;
    @Column(name = "md5Path")
    public String md5Path;
    /** 1 = local record (moments source), 2 = favourite. */
    @Column(name = "imageType")
    public int imageType;
    @Column(name = "isDelete")
    public int isDelete;
    @Column(name = "favouriteTime")
    public long favouriteTime;
    /** Day key, FileTypeUtil.formatDate. */
    @Column(name = "date")
    public String date;
    @Column(name = "addTime")
    public long addedTime;
    /** 0 = video, 1 = image. */
    @Column(name = "mediaType")
    public int mediaType;
    @Column(name = "name")
    public String name;
    @Column(name = "size")
    public long size;
    @Column(name = "duration")
    public long duration;
    @Column(name = "modifiedTime")
    public long modifiedTime;
    public String bucketName;
    public int bucketId;
    /**
     * Neither a column nor parcelled, so it is lost whenever the object crosses a Parcel or is
     * reloaded from the table.
     */
    public Object tag;
    /** 1 while selected in the grid. */
    public int selected;

    public ImageDetailInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added in one place
     * but not at the same position in the other makes every later read take the wrong bytes, e.g.
     * a long read where an int was written.
     */
    protected ImageDetailInfo(Parcel in) {
        rowId = in.readInt();
        id = in.readInt();
        path = in.readString();
        md5Path = in.readString();
        imageType = in.readInt();
        isDelete = in.readInt();
        favouriteTime = in.readLong();
        date = in.readString();
        addedTime = in.readLong();
        mediaType = in.readInt();
        name = in.readString();
        size = in.readLong();
        duration = in.readLong();
        modifiedTime = in.readLong();
        bucketName = in.readString();
        bucketId = in.readInt();
        selected = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(md5Path);
        dest.writeInt(imageType);
        dest.writeInt(isDelete);
        dest.writeLong(favouriteTime);
        dest.writeString(date);
        dest.writeLong(addedTime);
        dest.writeInt(mediaType);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeLong(modifiedTime);
        dest.writeString(bucketName);
        dest.writeInt(bucketId);
        dest.writeInt(selected);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild objects. newArray lets typed arrays and
     * lists of ImageDetailInfo be read back.
     */
    public static final Creator<ImageDetailInfo> CREATOR = new Creator<ImageDetailInfo>() {
        @Override
        public ImageDetailInfo createFromParcel(Parcel in) {
            return new ImageDetailInfo(in);
        }

        @Override
        public ImageDetailInfo[] newArray(int size) {
            return new ImageDetailInfo[size];
        }
    };
}
