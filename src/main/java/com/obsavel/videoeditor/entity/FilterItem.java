package com.obsavel.videoeditor.entity;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * One cell of the capture screen's filter/material lists.
 */
public class FilterItem {
    /** Icon drawable. */
    public int imageRes;
    public String title;
    /** 1 = locked until the user is VIP or has bought the unlock. */
    public int lockType;
    /** Theme id (0 = no theme). */
    public int id;
    public int musicId;
    /** 1 = still to be downloaded (new or newer version on the server). */
    public int downloadState;
    /** 1 = the cell shows an animated preview. */
    public int gifState;
    public int verCode;
    public int isPro;
    /** 1 = a VIP theme entry (vipFlag) that only opens the purchase screen. */
    public int type;
    public int vipFlag;
    public int proFlag;
    /** Folder of the unpacked theme, or the icon URL of a theme not downloaded yet. */
    public String path;
    /** Server material to download for this item, if any. */
    public Material material;

    public void setMaterial(Material material) {
        this.material = material;
    }
}
