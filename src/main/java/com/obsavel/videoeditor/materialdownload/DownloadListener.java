package com.obsavel.videoeditor.materialdownload;

/**
 * Callbacks of a material download; each object is the download's SiteInfoBean.
 */
public interface DownloadListener {

    void onProgress(Object object);

    void onDownloadError(Exception e, String message, Object object);

    void onMaterialUpdateFinish(Object object);
}
