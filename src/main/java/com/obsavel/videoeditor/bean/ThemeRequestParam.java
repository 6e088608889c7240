/*
 * Carries the fields of one theme list request on top of BaseRequestParam. Each field has only a
 * setter, so a caller fills the object before the request is sent; a field that is never set keeps
 * its Java default, 0 for startId and null for every String field.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Parameters of the theme list request.
 */
public class ThemeRequestParam extends BaseRequestParam {
    private int startId;
    private String lang;
    private String materialType;
    private String osType;
    private String pkgName;
    private String versionCode;
    private String versionName;
    /**
     * Kept as a String, so the caller chooses how the resolution is written.
     */
    private String screenResolution;

    public void setStartId(int startId) {
        this.startId = startId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }
}
