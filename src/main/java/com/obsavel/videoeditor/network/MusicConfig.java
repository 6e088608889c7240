package com.obsavel.videoeditor.network;

/**
 * The music store's settings: the version of the cached category reply (a cached reply of another
 * version is not used) and the server actions, each appended to ConfigServer's base URL.
 */
public class MusicConfig {
    public static int musicCategoryVersion = 1;

    public static final String ACTION_ALL_TAGS = "/musicClient/getMusicAllTagList.htm?";
    public static final String ACTION_MATERIAL_LIST = "/musicClient/getMusicMaterialList.htm?";
    public static final String ACTION_REPORT_DOWNLOAD = "/musicClient/reportMaterialDownload.htm?";
}
