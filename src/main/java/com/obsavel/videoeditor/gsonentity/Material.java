package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

/**
 * One item of the material server's list (theme, music, ...), filled by Gson from the reply and
 * kept in the material database once downloaded.
 */
public class Material implements Serializable {

    private int id;
    private String material_name;
    private int material_type;
    private int music_id;
    private String save_path;
    private int ver_code;
    private int is_pro;
    private String material_icon;
    private String material_pic;
    private String tag_name_merge;
    /** Where the material is downloaded from (a store reply's field). */
    private String down_zip_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public int getMaterial_type() {
        return material_type;
    }

    public void setMaterial_type(int material_type) {
        this.material_type = material_type;
    }

    public int getMusic_id() {
        return music_id;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public String getSave_path() {
        return save_path;
    }

    public void setSave_path(String save_path) {
        this.save_path = save_path;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public void setIs_pro(int is_pro) {
        this.is_pro = is_pro;
    }

    public String getMaterial_icon() {
        return material_icon;
    }

    public void setMaterial_icon(String material_icon) {
        this.material_icon = material_icon;
    }

    public String getMaterial_pic() {
        return material_pic;
    }

    public void setMaterial_pic(String material_pic) {
        this.material_pic = material_pic;
    }

    public String getTag_name_merge() {
        return tag_name_merge;
    }

    /**
     * The downloaded music file of a music material: its saved path, or the file inside it when the
     * download was placed in a folder.
     */
    public String getMusicPath() {
        if (save_path != null) {
            java.io.File[] files = new java.io.File(save_path).listFiles();
            if (files != null && files.length > 0) {
                return files[0].getPath();
            }
        }
        return save_path;
    }

    public String getDown_zip_url() {
        return down_zip_url;
    }
}
