/*
 * Loads thumbnails and remote images into ImageViews, serving cached bitmaps at once and decoding
 * misses on a pool of five background threads. displayImageRefresh checks the MemoryCache under
 * the key url+startTime; on a miss it records that key as the view's pending request, shows a
 * placeholder and queues a BitmapLoader. The loader decodes through decodeBitmap, caches the
 * result and posts a BitmapDisplayer to the UI thread. Both runnables first compare the view's
 * pending key with their own, so a view reused for another item never shows an older result.
 */
package com.obsavel.videoeditor.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.util.ThumbnailHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    MemoryCache memoryCache = new MemoryCache();
    /**
     * Maps each view to the cache key it is waiting for; weak keys let discarded views drop out,
     * and the map is synchronized because loader threads read it.
     */
    private Map<ImageView, String> viewRequests = Collections.synchronizedMap(new WeakHashMap<>());
    ExecutorService executor;
    int placeholderRes = R.drawable.empty_photo;
    Context context;

    /**
     * Target thumbnail size, scaled up from 480x320 on screens wider than 1080 px and computed
     * once when the class loads. Example: screenWidth 1440 gives 1440*480/1080 = 640 wide and
     * 460800/1080 = 426 high after integer division.
     */
    public static int imageWidth = (VideoEditorApplication.screenWidth > 1080
            )?(VideoEditorApplication.screenWidth*480/1080):480;
    public static int imageHeight = (VideoEditorApplication.screenWidth > 1080
            )?(VideoEditorApplication.screenWidth*320/1080):320;

    public ImageLoader(Context context) {
        this.context = context;
        new DiskCacheDir(context);
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Loads the item at offset 0; the refresh flag passed on is only written to the log.
     */
    public void displayImage(String url, ImageView imageView, String type) {
        displayImageRefresh(url, 0, imageView, type,true);
    }

    public void displayImageRefresh(String url,int startTime, ImageView imageView,
                                    String type, boolean forceFefreshUI) {

        LogUtil.debug(null,"Optimize imgcache ImageLoader.DisplayImageAction url:" + url + " type:" + type
                + " forceFefreshUI:" + forceFefreshUI);

        placeholderRes = R.drawable.empty_photo;

        // Cache keys join url and startTime as text, e.g. "/a.mp4" with 2000 gives "/a.mp42000",
        // so each frame offset of a video is cached separately.
        Bitmap bitmap = memoryCache.get(url+startTime);

        if (null != bitmap && !bitmap.isRecycled()) {
            // Forget any pending request so a late result for an older item is dropped.
            viewRequests.remove(imageView);
            LogUtil.debug(null,"Optimize imgcache ImageLoader.DisplayImageAction show image directly");
            imageView.setImageBitmap(bitmap);
        } else {
            viewRequests.put(imageView, url+startTime);

            LogUtil.debug(null,"Optimize imgcache ImageLoader.DisplayImageAction show image prepare to decode");
            // Bumps the key's reference count in MemoryCache; the count plays no part in which
            // bitmaps get evicted.
            memoryCache.updateRefCount(url+startTime, false);
            queueLoad(url, startTime, imageView, type);

            // Setting the placeholder can itself run out of memory; the user then gets a toast
            // instead of a crash.
            try {
                imageView.setImageResource(placeholderRes);
            } catch (OutOfMemoryError e) {
                ToastHelper.showTextWithDuration(context.getResources().getString(R.string.export_outofmemory),-1,1);
            }
        }

    }

    private void queueLoad(String url, int startTime, ImageView imageView, String type) {
        PhotoToLoad photoToLoad = new PhotoToLoad(url, startTime, imageView, type);
        executor.submit(new BitmapLoader(photoToLoad));
    }

    /**
     * Decodes one bitmap by type on a loader thread and returns null when the source yields
     * nothing. width is the screen width capped at imageWidth, and the size branches treat a
     * result of 0 as a screen size not yet known, reading DisplayMetrics and storing it back into
     * VideoEditorApplication.
     */
    public static Bitmap decodeBitmap(String url,int startTime, Context context, String type) {
        Bitmap bitmap = null;
        int width = VideoEditorApplication.screenWidth;
        width = width > imageWidth ? imageWidth : width;
        // Remote images: only a 200 response is decoded, with a 10 s connect timeout; any other
        // status or an IO error falls through to return null, and the stream and connection are
        // closed in both cases.
        if (type.equals("http") || type.equals("adv_http")) {
            try {
                URL uri = new URL(url);
                HttpURLConnection connection = (HttpURLConnection)
                        uri.openConnection();
                try {
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("GET");

                    if (connection.getResponseCode() == 200) {
                        InputStream is = connection.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(is);
                        } finally {
                            is.close();
                        }
                        return bitmap;
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type.equals("hsview") || type.equals("sortclip")) {
            // Square thumbnails a quarter of the width, e.g. width 480 gives 120 x 120 pixels.
            int thumbSize = width / 4;
            if (thumbSize == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                dm = context.getResources().getDisplayMetrics();
                VideoEditorApplication.screenWidth = dm.widthPixels;
                VideoEditorApplication.screenHeight = dm.heightPixels;
                width = VideoEditorApplication.screenWidth;
                width = width > imageWidth ? imageWidth : width;
                thumbSize = width / 4;
            }
            if (Tools.isVideoFile(url)) {
                bitmap = ThumbnailHelper.createVideoThumbnail(url, startTime, thumbSize, thumbSize);
            } else {
                // Only the last flag passed to createImageThumbnail differs between sortclip and
                // hsview.
                if(type.equals("sortclip")){
                    bitmap = ThumbnailHelper.createImageThumbnail(url, thumbSize, thumbSize, false);
                }else{
                    bitmap = ThumbnailHelper.createImageThumbnail(url, thumbSize, thumbSize, true);
                }
            }
        } else if (type.equals("hsview_big")) {
            if (width == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                dm = context.getResources().getDisplayMetrics();
                VideoEditorApplication.screenWidth = dm.widthPixels;
                VideoEditorApplication.screenHeight = dm.heightPixels;
                width = VideoEditorApplication.screenWidth;
                width = width > imageWidth ? imageWidth : width;
            }

            // Keeps the imageWidth:imageHeight ratio at this width, e.g. 480 wide with 480x320
            // gives 320; videos still get a square width x width frame.
            int sizeY = imageHeight * width / imageWidth;

            if (Tools.isVideoFile(url)) {
                bitmap = ThumbnailHelper.createVideoThumbnail(url, startTime, width, width);
            } else {
                bitmap = ThumbnailHelper.createImageThumbnail(url, width, sizeY, true);
            }
        } else if (type.equals("sticker_small")) {
            // Decodes at up to 256 px, then crops to 150 x 150; OPTIONS_RECYCLE_INPUT frees the
            // intermediate bitmap.
            bitmap = ThumbnailHelper.createImageThumbnail(
                    url, 256, 256, false);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 150, 150,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else if (type.equals("editor_choose_image")) {
            // Here url holds a numeric MediaStore image id; a non-numeric value throws
            // NumberFormatException, which BitmapLoader catches and treats as no result.
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(url),
                    MediaStore.Images.Thumbnails.MICRO_KIND, options);
        } else if (type.equals("editor_choose_video")) {
            // url is a file path here; the system builds a MICRO_KIND video thumbnail.
            bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MICRO_KIND);
        } else if (type.equals("editor_choose_detail_image")) {
            int thumbSize = width / 4;
            if (thumbSize == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                dm = context.getResources().getDisplayMetrics();
                VideoEditorApplication.screenWidth = dm.widthPixels;
                VideoEditorApplication.screenHeight = dm.heightPixels;
                width = VideoEditorApplication.screenWidth;
                width = width > imageWidth ? imageWidth : width;
                thumbSize = width / 4;
            }
            // Fetches the MediaStore MINI_KIND thumbnail for the numeric id, then center-crops it
            // to a thumbSize square.
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(url),
                    MediaStore.Images.Thumbnails.MINI_KIND, new BitmapFactory.Options());
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else if (type.equals("editor_choose_detail_video")) {
            int thumbSize = width / 4;
            if (thumbSize == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                dm = context.getResources().getDisplayMetrics();
                VideoEditorApplication.screenWidth = dm.widthPixels;
                VideoEditorApplication.screenHeight = dm.heightPixels;
                width = VideoEditorApplication.screenWidth;
                width = width > imageWidth ? imageWidth : width;
                thumbSize = width / 4;
            }
            bitmap = ThumbnailHelper.createVideoThumbnail(url, startTime, thumbSize, thumbSize);
        } else {
            // Every other type: "image" is read from MediaStore by numeric id and cropped square;
            // anything else is treated as a video path and a frame at startTime is extracted.
            int thumbSize = width / 4;
            if (thumbSize == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                dm = context.getResources().getDisplayMetrics();
                VideoEditorApplication.screenWidth = dm.widthPixels;
                VideoEditorApplication.screenHeight = dm.heightPixels;
                width = VideoEditorApplication.screenWidth;
                width = width > imageWidth ? imageWidth : width;
                thumbSize = width / 4;
            }

            if (type.equals("image")) {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(url),
                        MediaStore.Images.Thumbnails.MINI_KIND, new BitmapFactory.Options());
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } else {
                bitmap = ThumbnailHelper.createVideoThumbnail(url, startTime, thumbSize, thumbSize);
            }
        }

        return bitmap;
    }

    /**
     * Decodes a bitmap off the UI thread, caches it and hands it to the view.
     **/
    class BitmapLoader implements Runnable {
        PhotoToLoad photoToLoad;

        BitmapLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            // Skipping stale requests before decoding saves the work when the view has already
            // moved on.
            if (isRequestStale(photoToLoad)) {
                return;
            }

            Bitmap bitmap = null;
            try {
                // Decode failures are logged and dropped; the view keeps its placeholder.
                bitmap = decodeBitmap(photoToLoad.path, photoToLoad.offset, context, photoToLoad.type);
            } catch (Exception e) {
                LogUtil.debug("xxw", "ImageLoader GetBitmap currsor:" + e);
                e.printStackTrace();
                return;
            }

            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            // Cached before the second staleness check so a decode finished for a rebound view can
            // still be served from memory next time.
            memoryCache.put(photoToLoad.path+photoToLoad.offset, bitmap);

            if (isRequestStale(photoToLoad))
                return;

            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            BitmapDisplayer bd = new BitmapDisplayer(bitmap, photoToLoad);
            // The view's Context must be an Activity, since the cast is what lets the displayer be
            // posted to the UI thread.
            Activity a = (Activity) photoToLoad.view.getContext();
            a.runOnUiThread(bd);

            LogUtil.debug("ImageLoader", "ImageLoader decode success! path:" + photoToLoad.path);
        }
    }

    /**
     * Returns true when the view no longer waits for this request.
     */
    boolean isRequestStale(PhotoToLoad photoToLoad) {
        // A null entry means the request was served, the view was bound to a cached bitmap
        // instead, or the view was never registered.
        String request = viewRequests.get(photoToLoad.view);
        return (request == null || !request.equals(photoToLoad.path+photoToLoad.offset));
    }

    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;

        public BitmapDisplayer(Bitmap bitmap, PhotoToLoad photoToLoad) {
            this.bitmap = bitmap;
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            // Checked again on the UI thread because the view may have been rebound between
            // posting and running.
            if (isRequestStale(photoToLoad)) {
                return;
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                photoToLoad.view.setImageBitmap(bitmap);
            } else {
                photoToLoad.view.setImageResource(placeholderRes);
            }

            try {
                // the request has been served, forget it
                viewRequests.remove(photoToLoad.view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One request: offset carries the startTime used both in the cache key and for picking a video
     * frame.
     */
    private class PhotoToLoad {
        public String path;
        public ImageView view;
        public String type;
        public int offset;

        public PhotoToLoad(String path, int offset, ImageView view, String type) {
            this.path = path;
            this.view = view;
            this.type = type;
            this.offset = offset;
        }
    }

}
