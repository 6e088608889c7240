package com.obsavel.videoeditor.gsonentity;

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

    /** Progress in tenths of a percent (0..1000). */
    public int getProgress() {
        if (fileSize <= 0) {
            return 0;
        }
        return (int) (downloadLength * 1000 / fileSize);
    }
}
