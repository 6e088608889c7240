package com.obsavel.videoeditor.gsonentity;

import com.obsavel.videoeditor.materialdownload.DownloadListener;

import java.io.Serializable;

/**
 * State of one material download: what is fetched (id, versions), where it goes and how far it got.
 */
public class SiteInfoBean implements Serializable {

    public String materialID;
    public String sFileName;
    public String sFilePath;
    public int materialOldVerCode;
    public int materialVerCode;
    /** Download state; 6 = failed. */
    public int state;
    public long fileSize;
    public long downloadLength;
    /** The running download thread (a SiteFileFetch), null once finished. */
    public transient Thread siteFileFetch;
    /** 0: the file goes to sFilePath on external storage, 1: also created in the app's files. */
    public int place;
    public String materialName;
    /** Request id of the first probe, sent again with the download report. */
    public String logId;
    /** The download URL, to which the probe and the download append "&..." parameters. */
    public String zipUrl;
    public int materialType;
    /** 0 adds the app version and screen size to the download URL. */
    public int materialCategory;
    public int materialSort;
    /** 1 until the first probe of the length succeeded. */
    public int isFirstUrl = 1;
    public int downloadstateHeader;
    /** 1 while bytes are coming in. */
    public int flagProcess;
    public transient DownloadListener listener;
    /** Told of errors besides the listener. */
    public transient DownloadListener notification;

    /** Progress in percent (0..100). */
    public int getProgressText() {
        if (fileSize <= 0) {
            return 0;
        }
        return (int) (downloadLength * 100 / fileSize);
    }

    public void setFlagProcess(int flagProcess) {
        this.flagProcess = flagProcess;
    }

    /** Progress in tenths of a percent (0..1000). */
    public int getProgress() {
        if (fileSize <= 0) {
            return 0;
        }
        return (int) (downloadLength * 1000 / fileSize);
    }
}
