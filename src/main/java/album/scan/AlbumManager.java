/*
 * Keeps a process-wide cache of the device's media folders, built from MediaStore image and video
 * queries, and runs operations against it. scanMedia fills albumsByPath (folder path to album) and
 * albums through buildAlbums, then sorts each album newest first and picks its cover; loadAlbums
 * is the entry point that runs it. The other operations (detail lookups, delete, copy, rename,
 * recent refresh) read or edit the same cache and the files on disk, and report through
 * AlbumCallback, mostly from a new worker thread. Several of them need a prior scan: while
 * albumsByPath is still null they report onError or a null result.
 */
package album.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.videoeditor.event.EventDispatcher;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.media.MediaFileScanner;
import com.obsavel.videoeditor.util.MediaPathUtil;
import album.config.AlbumConfig;
import album.util.FileTypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 检测手机文件夹images中所有文件
 */
public class AlbumManager {

    /**
     * Created on the first getInstance call; every caller shares this one manager and its cache.
     */
    private static AlbumManager instance;
    //本地相册
    private List<ImageInfo> albums;
    //本地相册缓存
    private LinkedHashMap<String, ImageInfo> albumsByPath;
    /**
     * Rebuilt on each scan with every detail under DCIM, the sibling lowercase dcim folder or the
     * storage root's Photo folder, leaving out the V, 1V and 1F prefixes directly under DCIM.
     */
    private List<ImageDetailInfo> appImages;


    private AlbumManager() {
    }

    public static AlbumManager getInstance() {
        if (null == instance) {
            instance = new AlbumManager();
        }
        return instance;
    }

    /**
     * Returns the cached list itself, not a copy: null before the first scan or setAlbums,
     * replaced by later scans and edited by deleteAlbums and copyImagesToFolder.
     */
    public List<ImageInfo> getAlbums() {
        return albums;
    }

    /**
     * 通过基地址查询是否有条目,判断是否有手机图片
     */
    private List<ImageDetailInfo> findCameraPhotos(Cursor cursor, int type) {
        // Collects at most one photo, the first row whose path lies directly inside a Camera
        // folder, and then stops; hasCameraMedia only tests whether the result is non-empty.
        List<ImageDetailInfo> photos = new ArrayList<>();
        //移动到第一条
        if (cursor.moveToFirst()) {
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            do {
                String path = cursor.getString(pathIndex);
                // Skips "/Camera" (7 characters) plus the following separator, so
                // ".../Camera/a.jpg" leaves "a.jpg" and ".../Camera/sub/b.jpg" leaves "sub/b.jpg";
                // only the first has no slash and counts.
                String subPath = path.substring(path.indexOf("/Camera") + 8);
                if (subPath.indexOf("/") < 0) {
                    ImageDetailInfo imageDetail = new ImageDetailInfo();
                    imageDetail.path = path;
                    photos.add(imageDetail);
                    break;
                }
            } while (cursor.moveToNext());
        }
        // Closes the cursor it was given, so the caller must not use it afterwards.
        cursor.close();
        return photos;
    }

    /***
     * 获取相册列表
     */
    public List<ImageInfo> getAlbumsWithCover() {
        // Resets each album's cover to its first image; after a scan that is the newest by
        // addedTime, and it also refreshes covers that deleteImages left pointing at a removed
        // image. Albums with a null or empty image list keep their old cover.
        if (null != albums) {
            for (ImageInfo albumInfo : albums) {
                if (null != albumInfo.images) {
                    if (albumInfo.images.size() > 0) {
                        albumInfo.coverPath = albumInfo.images.get(0).path;
                    }
                }
            }
        }
        return this.albums;
    }

    /**
     * Replaces only the list; albumsByPath is untouched, so path lookups still see the last scan.
     */
    public void setAlbums(List<ImageInfo> albums) {
        this.albums = albums;
    }

    /***
     * 加载相册下的图片详情
     */
    public void loadAlbumDetails(final String path, final AlbumCallback callback) {
        // The callback runs on this new worker thread, not the caller's, and receives the album's
        // own image list (the cached reference) or null when no scan has run or the folder is
        // unknown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (albumsByPath != null && albumsByPath.containsKey(path)) {
                    List<ImageDetailInfo> imageDetailInfos = albumsByPath.get(path).images;
                    callback.onResult(imageDetailInfos, null);
                } else {
                    callback.onResult(null, null);
                }
            }
        }).start();

    }

    /**
     * Synchronous form of loadAlbumDetails, returning the same cached list or null.
     */
    public List<ImageDetailInfo> getAlbumDetails(String path) {
        if (albumsByPath != null && albumsByPath.containsKey(path)) {
            return albumsByPath.get(path).images;
        }
        return null;
    }

    /***
     * 获取相册数据
     */
    public void loadAlbums(final Context context, boolean refresh, final AlbumCallback callback) {
        // Rescans when asked to, or when the cache is null or empty, and the callback then runs on
        // a worker thread; otherwise it runs at once on the caller's thread with the cached list.
        // The rescan uses imageType 1 and no progress Handler.
        if (refresh || null == albums || albums.size() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<ImageInfo> imageInfos = scanMedia(context, 1, null);
                    callback.onResult(imageInfos, null);
                }
            }).start();
        } else {
            callback.onResult(albums, null);
        }
    }

    /**
     * 删除相册及图片
     */
    public void deleteAlbums(final Context context, final List<ImageInfo> selected, final AlbumCallback callback) {
        // For each selected album found in the cache, drops its favourites, deletes its files and
        // then its folder, removes it from both caches and has the media scanner revisit the
        // deleted paths. Albums missing from the cache are skipped and onResult still follows;
        // onError only covers an empty selection or no scan yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (selected != null && selected.size() > 0 && albumsByPath != null) {
                    for (ImageInfo albumInfo : selected) {
                        if (albumsByPath.containsKey(albumInfo.path)) {
                            List<ImageDetailInfo> imageDetailInfos = albumsByPath.get(albumInfo.path).images;
                            //删除数据库内收藏
                            AlbumDbManager.getInstance().deleteFavouriteImagesByPath(imageDetailInfos);
                            //删除文件
                            int size = imageDetailInfos.size();
                            String[] paths = new String[imageDetailInfos.size()];
                            for (int i = 0; i < size; i++) {
                                paths[i] = imageDetailInfos.get(i).path;
                                File file = new File(paths[i]);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            //物理删除数据
                            File file = new File(albumInfo.path);
                            // File.delete removes a directory only when it is empty, so a folder
                            // that still holds files outside this album's list stays on disk.
                            if (file.exists()) {
                                file.delete();
                            }
                            //从缓存中移除
                            synchronized (AlbumManager.this) {
                                // Runs under the manager's monitor, the same one the synchronized
                                // scanMedia holds, so this removal cannot interleave with a rescan
                                // rebuilding the caches; albums.remove matches by equals.
                                albums.remove(albumInfo);
                                albumsByPath.remove(albumInfo.path);
                            }
                            //更新媒体库
                            AlbumDbManager.getInstance().deleteImageInfo(albumInfo);
                            // Asks the media scanner to revisit the deleted file paths so the
                            // MediaStore reflects their removal.
                            MediaScannerConnection.scanFile(context, paths, null, null);
                        }
                    }
                    // The same event number is dispatched by deleteImages after its deletions.
                    EventDispatcher.getInstance().dispatch(32, null);
                    callback.onResult(null, null);
                } else {
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * 是否有相机拍摄图片
     */
    public boolean hasCameraMedia(Context context) {
        // Returns true when at least one matching file sits directly in DCIM/Camera rather than in
        // a subfolder of it; findCameraPhotos does the check and closes the cursor.
        String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
        ContentResolver contentResolver = context.getContentResolver();
        // The Images and Video DATA constants are the same _data column, so every extension in
        // this filter tests one field of the Images table.
        String whereExt = MediaStore.Images.ImageColumns.DATA + " LIKE  '" + cameraPath + "%' and (" +
                MediaStore.Images.ImageColumns.DATA + " LIKE  '%.jpg' or " +
                MediaStore.Images.ImageColumns.DATA + " LIKE  '%.jpeg' or " +
                MediaStore.Images.ImageColumns.DATA + " LIKE  '%.png' or " +
                MediaStore.Images.ImageColumns.DATA + " LIKE  '%.bmp'" +
                " or " + MediaStore.Video.VideoColumns.DATA + " LIKE  '%.mp4' or " +
                MediaStore.Video.VideoColumns.DATA + " LIKE  '%.3gp' or " +
                MediaStore.Video.VideoColumns.DATA + " LIKE  '%.m4v'" + ")";
        Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, whereExt, null, null);
        List<ImageDetailInfo> photos = findCameraPhotos(c, 1);
        if (null != photos && photos.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 检测手机中图片
     */
    private synchronized List<ImageInfo> scanMedia(Context context, int imageType, Handler handler) {
        // Both caches are replaced at the start, so each scan rebuilds them from scratch;
        // buildAlbums fills albumsByPath and appImages during the picture pass and then the video
        // pass.
        albumsByPath = new LinkedHashMap<>();
        appImages = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        List<ImageInfo> dataList = new ArrayList<>();
        // Every progress message uses what 1 and carries the running AlbumConfig.progress total: 3
        // here, 6 per query in the folder-limited mode, up to 20 across the rows of each
        // buildAlbums pass, 2 after merging and 6 after sorting.
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            AlbumConfig.progress += 3;
            msg.obj = AlbumConfig.progress;
            handler.sendMessage(msg);
        }

        List<ImageInfo> picAlbums = null;
        List<ImageInfo> videoAlbums = null;
        // imageType 1 takes every MediaStore image and video with a listed extension; any other
        // value limits both to DCIM and the storage root's Photo folder, modified no later than
        // the end of today, and turns on the camera-prefix filter in buildAlbums.
        if (imageType == 1) {
            String whereExt = MediaStore.Images.ImageColumns.DATA + " LIKE  '%.jpg' or " +
                    MediaStore.Images.ImageColumns.DATA + " LIKE  '%.jpeg' or " +
                    MediaStore.Images.ImageColumns.DATA + " LIKE  '%.png' or " +
                    MediaStore.Images.ImageColumns.DATA + " LIKE  '%.bmp'";
            // Rows come newest-modified first, so the first row of each folder supplies its
            // initial cover and album id.
            Cursor picCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, whereExt, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            picAlbums = buildAlbums(picCursor, 1, false, handler);
            String whereExtVideo = MediaStore.Video.VideoColumns.DATA + " LIKE  '%.mp4' or " +
                    MediaStore.Video.VideoColumns.DATA + " LIKE  '%.3gp' or " +
                    MediaStore.Video.VideoColumns.DATA + " LIKE  '%.m4v'";
            Cursor videoCusor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, whereExtVideo, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            videoAlbums = buildAlbums(videoCusor, 0, false, handler);

        } else {
            String externalRootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
            String photoRootPath = FileManager.getStorageRoot() + File.separator + "Photo" + File.separator;
            // End of today in local time, 23:59:59.999, is divided by 1000 because MediaStore
            // date_modified is stored in seconds.
            Calendar ca = Calendar.getInstance();
            ca.setTimeInMillis(System.currentTimeMillis());
            ca.set(Calendar.HOUR_OF_DAY, 23);
            ca.set(Calendar.MINUTE, 59);
            ca.set(Calendar.SECOND, 59);
            ca.set(Calendar.MILLISECOND, 999);
            long datemodifiedEnd = ca.getTimeInMillis() / 1000;
            String whereExt = "(" + MediaStore.Images.ImageColumns.DATA + " LIKE  '" + externalRootPath + "%' or " + MediaStore.Images.ImageColumns.DATA + " LIKE  '" + photoRootPath + "%') and date_modified <= " + datemodifiedEnd + " and (" +
                    MediaStore.Images.ImageColumns.DATA + " LIKE  '%.jpg' or " +
                    MediaStore.Images.ImageColumns.DATA + " LIKE  '%.jpeg' or " +
                    MediaStore.Images.ImageColumns.DATA + " LIKE  '%.png' or " +
                    MediaStore.Images.ImageColumns.DATA + " LIKE  '%.bmp'" + ")";
            Cursor picCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, whereExt, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (handler != null) {
                Message msg = new Message();
                msg.what = 1;
                AlbumConfig.progress += 6;
                msg.obj = AlbumConfig.progress;
                handler.sendMessage(msg);
            }
            picAlbums = buildAlbums(picCursor, 1, true, handler);
            whereExt = "(" + MediaStore.Video.VideoColumns.DATA + " LIKE  '" + externalRootPath + "%' or " + MediaStore.Video.VideoColumns.DATA + " LIKE  '" + photoRootPath + "%') " + "and date_modified <= " + datemodifiedEnd + "  and (" +
                    MediaStore.Video.VideoColumns.DATA + " LIKE  '%.mp4' or " +
                    MediaStore.Video.VideoColumns.DATA + " LIKE  '%.3gp' or " +
                    MediaStore.Video.VideoColumns.DATA + " LIKE  '%.m4v'" + ")";
            Cursor videoCusor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, whereExt, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            if (handler != null) {
                Message msg = new Message();
                msg.what = 1;
                AlbumConfig.progress += 6;
                msg.obj = AlbumConfig.progress;
                handler.sendMessage(msg);
            }
            videoAlbums = buildAlbums(videoCusor, 0, true, handler);
        }
        // Video albums come first in the result; a picture album whose path equals a video album's
        // is folded into it and flagged mixed, and only unmatched picture albums are appended.
        dataList.addAll(videoAlbums);
        for (ImageInfo imageInfo : picAlbums) {
            boolean insert = false;
            //同一目录下的图片合并进视频相册
            for (ImageInfo imageInfo2 : videoAlbums) {
                if (imageInfo2.path != null && imageInfo2.path.equals(imageInfo.path)) {
                    imageInfo2.images.addAll(imageInfo.images);
                    imageInfo2.mixed = 1;
                    imageInfo2.count += imageInfo.count;
                    insert = true;
                    break;
                }
            }
            if (insert == false) {
                dataList.add(imageInfo);
            }
        }
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            AlbumConfig.progress += 2;
            msg.obj = AlbumConfig.progress;
            handler.sendMessage(msg);
        }
        for (ImageInfo imageInfo : dataList) {
            List<ImageDetailInfo> imageDetailInfos = imageInfo.images;
            if (imageDetailInfos != null && imageDetailInfos.size() > 0) {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                // Orders newest first by addedTime: comparing rhs to lhs puts 2000 before 1000; a
                // null on either side compares as equal.
                Collections.sort(imageDetailInfos, new Comparator<ImageDetailInfo>() {
                    @Override
                    public int compare(ImageDetailInfo lhs, ImageDetailInfo rhs) {
                        int ret = 0;
                        if (lhs != null && rhs != null) {
                            ret = (new Date(rhs.addedTime)).compareTo(new Date(lhs.addedTime));
                        }
                        return ret;
                    }
                });
                // The first element is now the newest, so it replaces the first-row cover set in
                // buildAlbums.
                if (imageDetailInfos.get(0) != null) {
                    imageInfo.coverPath = imageDetailInfos.get(0).path;
                }
            }
        }
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            AlbumConfig.progress += 6;
            msg.obj = AlbumConfig.progress;
            handler.sendMessage(msg);
        }
        // albums is replaced only here, so until the scan ends it still holds the previous result
        // while albumsByPath was already reset at the start.
        albums = dataList;
        return albums;
    }

    /**
     * 构建相册
     */
    private List<ImageInfo> buildAlbums(Cursor cursor, int type, boolean cameraAlbum, Handler handler) {
        // Turns one cursor into per-folder albums, skipping rows it cannot use; type 1 marks
        // pictures and any other value videos, which also read a duration.
        List<ImageInfo> dataList = new ArrayList<ImageInfo>();
        // A null cursor yields an empty list, so that query adds no albums.
        if (cursor == null) return dataList;
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            // Unlike the OrThrow calls, getColumnIndex returns -1 when the bucket column is
            // missing.
            int albumNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
            // As named here, sizeIndex reads DATE_MODIFIED, addSizeIndex reads DATE_ADDED and
            // pathSizeIndex reads SIZE.
            int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
            int addSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
            int pathSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            boolean isPic = true;
            if (type != 1) {
                isPic = false;
            }
            int durationIndex = 0;
            // rootPath is the DCIM folder with a trailing separator for the prefix tests below;
            // photoRootPath is the Photo folder under FileManager's storage root.
            String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
            String photoRootPath = FileManager.getStorageRoot() + File.separator + "Photo" + File.separator;
            String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            // Swaps the last segment of the DCIM path for lowercase dcim: "/x/DCIM" becomes
            // "/x/dcim/".
            absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf("/")) + File.separator + "dcim" + File.separator;
            // Spreads a progress budget of 20 over the rows; it is computed only after moveToFirst
            // succeeded, so getCount is at least 1. With 10 rows each row adds 2.
            float noLen = 20f / cursor.getCount();
            do {
                String path = cursor.getString(pathIndex);
                //此文件已被删除 不再显示
                int notifyFlag = path.indexOf("/");
                if (notifyFlag == -1) {
                    continue;
                }
                // Files that FileTypeUtil.getFileSize reports as 0 bytes are left out.
                if (FileTypeUtil.getFileSize(path) == 0) {
                    continue;
                }
                // In the folder-limited mode, files directly in DCIM whose names start with V, 1V
                // or 1F are excluded.
                if (cameraAlbum == true) {
                    if (path.startsWith(rootPath + "V")
                            || path.startsWith(rootPath + "1V") || path.startsWith(rootPath + "1F")) {
                        continue;
                    }
                }

                int id = cursor.getInt(idIndex);
                String albumName = cursor.getString(albumNameIndex);
                String buketName = cursor.getString(albumNameIndex);
                // date_modified and date_added are in seconds and become milliseconds below, e.g.
                // 1500 becomes 1500000.
                long size = cursor.getLong(sizeIndex);
                long addSize = cursor.getLong(addSizeIndex);
                long pathSize = cursor.getLong(pathSizeIndex);
                long duration = 0;
                // Only videos look up and read the duration column; pictures keep duration 0.
                if (isPic == false) {
                    durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
                    duration = cursor.getLong(durationIndex);
                }
                ImageDetailInfo imageDetailInfo = new ImageDetailInfo();
                imageDetailInfo.mediaType = type;
                imageDetailInfo.id = id;
                imageDetailInfo.path = path;
                imageDetailInfo.name = MediaPathUtil.getFileName(path);
                imageDetailInfo.duration = duration;
                imageDetailInfo.bucketName = buketName != null ? buketName : "";
                imageDetailInfo.size = pathSize;
                // The album key is the parent folder: "/a/b/c.jpg" gives "/a/b".
                String albumPath = path.substring(0, path.lastIndexOf("/"));
                imageDetailInfo.modifiedTime = size * 1000;
                // A zero or negative date_added falls back to the modified time, so addedTime, the
                // sort key, is set on both branches.
                if (addSize > 0) {
                    imageDetailInfo.addedTime = addSize * 1000;
                } else {
                    imageDetailInfo.addedTime = imageDetailInfo.modifiedTime;
                }
                imageDetailInfo.date = FileTypeUtil.formatDate(imageDetailInfo.addedTime);
                ImageInfo imageInfo;
                // albumsByPath persists across the picture and video passes of one scan, so a
                // video in a folder already met in the picture pass joins that picture album, and
                // only albums first created in this pass go into dataList.
                if (albumsByPath.containsKey(albumPath)) {
                    imageInfo = albumsByPath.get(albumPath);
                } else {
                    imageInfo = new ImageInfo();
                    imageInfo.id = id;
                    imageInfo.name = albumName;
                    imageInfo.path = albumPath;
                    imageInfo.coverPath = path;
                    imageInfo.images = new ArrayList<ImageDetailInfo>();
                    File albumFile = new File(albumPath);
                    if (albumFile != null && albumFile.exists()) {
                        imageInfo.lastModified = albumFile.lastModified();
                    }
                    albumsByPath.put(albumPath, imageInfo);
                    dataList.add(imageInfo);
                }
                imageInfo.count++;
                imageInfo.images.add(imageDetailInfo);
                // Java precedence reads this as (under DCIM or the dcim sibling, and not one of
                // the V, 1V, 1F prefixes) or under photoRootPath, so the prefix exclusion does not
                // apply to the Photo folder.
                if ((path.startsWith(rootPath) || path.startsWith(absolutePath))
                        && (!(path.startsWith(rootPath + "V")
                        || path.startsWith(rootPath + "1V")
                        || path.startsWith(rootPath + "1F"))) || path.startsWith(photoRootPath)) {
                    appImages.add(imageDetailInfo);
                }
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    // The int cast truncates: with 40 rows the step is 0.5, so from 10 the result
                    // stays 10; progress moves only when a row's step reaches 1.
                    AlbumConfig.progress = (int) (AlbumConfig.progress + noLen);
                    msg.obj = AlbumConfig.progress;
                    handler.sendMessage(msg);
                }
            } while (cursor.moveToNext());


        }
        // Reached whether or not moveToFirst found rows, so a non-null cursor is closed here,
        // including on an empty result.
        cursor.close();
        return dataList;
    }

    /**
     * 删除相册内选中的图片
     */
    public void deleteImages(final Context context, final List<ImageDetailInfo> selected, final AlbumCallback callback) {
        // All selected items are looked up in the album of the first item's folder; an item from
        // another folder finds no match and is left untouched, yet onResult still follows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                context.getContentResolver();
                if (selected != null && selected.size() > 0 && albumsByPath != null) {
                    //所选图片所在的相册目录
                    String albumPath = selected.get(0).path.substring(0, selected.get(0).path.lastIndexOf("/"));
                    // The folder comes from the first item, e.g. "/a/b/c.jpg" gives "/a/b"; a
                    // folder missing from the cache ends in onError.
                    if (!albumsByPath.containsKey(albumPath)) {
                        callback.onError();
                        return;
                    }
                    ImageInfo albumInfo = albumsByPath.get(albumPath);
                    if (albumInfo != null) {
                        List<ImageDetailInfo> imageDetailInfos = albumInfo.images;
                        if (imageDetailInfos != null) {
                            for (ImageDetailInfo selectedInfo : selected) {
                                for (ImageDetailInfo imageDetailInfo : imageDetailInfos) {
                                    if (selectedInfo.path.equals(imageDetailInfo.path)) {
                                        File file = new File(imageDetailInfo.path);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        new MediaFileScanner(context, file);
                                        // Removing from the list inside its own for-each works
                                        // only because the break below leaves the loop at once;
                                        // continuing could throw ConcurrentModificationException.
                                        imageDetailInfos.remove(imageDetailInfo);
                                        albumInfo.count--;
                                        // Besides MediaFileScanner, a scan broadcast for the
                                        // deleted file's URI asks the system to update its
                                        // MediaStore entry.
                                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        mediaScanIntent.setData(Uri.fromFile(file));
                                        context.sendBroadcast(mediaScanIntent);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    EventDispatcher.getInstance().dispatch(32, null);
                    callback.onResult(null, null);
                } else {
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Copies each selected file into targetFolder under a free name, records each successful copy
     * in the cache and passes the new details to onResult on the worker thread; failed copies are
     * left out of that list.
     */
    public void copyImagesToFolder(final Context context, final List<ImageDetailInfo> selected, final String targetFolder, final AlbumCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AlbumConfig.isCopying = true;
                ContentResolver cr = context.getContentResolver();
                List<ImageDetailInfo> selectImages = new ArrayList<>();
                if (selected != null && selected.size() > 0) {
                    File folderFile = new File(targetFolder);
                    if (!folderFile.exists()) {
                        // mkdir creates only the last directory, so targetFolder's parent must
                        // already exist for the folder to be made.
                        folderFile.mkdir();
                    }
                    for (ImageDetailInfo imageDetailInfo : selected) {
                        String fileName = null;
                        String tmpName = null;
                        String fileTypeStr = null;
                        String filePath = imageDetailInfo.path;
                        // The base name lies between the last slash and the last dot:
                        // "/a/b/pic.v2.jpg" gives "pic.v2".
                        fileName = filePath.substring(filePath.lastIndexOf("/") + 1, imageDetailInfo.path.lastIndexOf("."));//取出文件名
                        fileTypeStr = FileTypeUtil.getExtension(imageDetailInfo.path);//取出文件格式
                        tmpName = fileName + "." + fileTypeStr;

                        //检测目标文件夹内是否有相同文件名
                        boolean contains = true;
                        int nameCount = 0;
                        // Tries name.ext, then name_0.ext, name_1.ext and so on: if a.jpg and
                        // a_0.jpg exist, the loop ends on a_1.jpg.
                        while (contains) {
                            File targetFile = new File(targetFolder + "/" + tmpName);
                            if (targetFile.exists()) {
                                tmpName = fileName + "_" + nameCount + "." + fileTypeStr;
                                nameCount++;
                            } else {
                                contains = false;
                            }
                        }

                        String targetPath = targetFolder + "/" + tmpName;
                        boolean copyResult = FileTypeUtil.copyFile(imageDetailInfo.path, targetPath);
                        System.out.println("copyAlbumImage:" + copyResult);
                        if (copyResult == true) {
                            // The copy keeps the source's tag, type, id, times, duration, bucket
                            // name and date; name and size are not set.
                            ImageDetailInfo targetDetail = new ImageDetailInfo();
                            targetDetail.tag = imageDetailInfo.tag;
                            targetDetail.mediaType = imageDetailInfo.mediaType;
                            targetDetail.id = imageDetailInfo.id;
                            targetDetail.path = targetPath;
                            targetDetail.modifiedTime = imageDetailInfo.modifiedTime;
                            targetDetail.addedTime = imageDetailInfo.addedTime;
                            targetDetail.duration = imageDetailInfo.duration;
                            targetDetail.bucketName = imageDetailInfo.bucketName;
                            targetDetail.date = imageDetailInfo.date;
                            selectImages.add(targetDetail);
                            // If no scan has run, albumsByPath is null and the failure is caught
                            // here, so the file still counts as copied but neither the cache nor
                            // the media store is updated.
                            try {
                                //若目标文件夹属于当前相册集合 更新相册集合数据
                                synchronized (AlbumManager.this) {
                                    // Looked up by targetFolder as passed, while a new album is
                                    // keyed by its absolute path; the two agree only when
                                    // targetFolder is already absolute.
                                    ImageInfo existAlbumInfo = albumsByPath.get(targetFolder);
                                    if (null != existAlbumInfo) {
                                        existAlbumInfo.count++;
                                        existAlbumInfo.images.add(targetDetail);
                                    } else {
                                        ImageInfo albumInfo = new ImageInfo();
                                        albumInfo.name = folderFile.getName();
                                        albumInfo.path = folderFile.getAbsolutePath();
                                        albumInfo.coverPath = targetPath;
                                        albumInfo.count = 1;
                                        albumInfo.images = new ArrayList<ImageDetailInfo>();
                                        albumInfo.images.add(targetDetail);
                                        albumsByPath.put(albumInfo.path, albumInfo);
                                        // A new album goes into both the map and albums, so later
                                        // getAlbums calls show it.
                                        albums.add(albumInfo);
                                    }
                                }

                                File file = new File(targetPath);
                                // Broadcast so the system's media scanner indexes the new copy.
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(file);
                                mediaScanIntent.setData(contentUri);
                                context.sendBroadcast(mediaScanIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                callback.onResult(selectImages, null);

            }
        }).start();

    }

    /**
     * 重命名图片
     */
    public void renameImage(final Context context, ImageDetailInfo imageDetailInfo, final String newPath, AlbumCallback albumCallback) {
        // Runs the rename in an AsyncTask: the arguments travel through execute's params,
        // doInBackground stores the callback in the field, and onPostExecute on the main thread
        // passes it 1 for success or 0.
        AsyncTask<Object, Integer, Integer> at = new AsyncTask<Object, Integer, Integer>() {
            AlbumCallback albumCallback;

            @Override
            protected void onPostExecute(Integer integer) {
                albumCallback.onResult(integer, null);
            }

            @Override
            protected Integer doInBackground(Object... params) {
                Context context = (Context) params[0];
                ImageDetailInfo imageDetailInfo = (ImageDetailInfo) params[1];
                final String newPath = (String) params[2];
                // Set here before onPostExecute reads it, since AsyncTask calls onPostExecute only
                // after doInBackground returns.
                albumCallback = (AlbumCallback) params[3];
                int success = 0;
                File file = new File(imageDetailInfo.path);
                // A missing source file yields 0 without touching newPath.
                if (file.exists()) {
                    File newFile = new File(newPath);
                    if (file.renameTo(newFile)) {
                        success = 1;
                    }
                    if (success == 1) {
                        // Scans both the old and the new path so the MediaStore sees the vanished
                        // and the new file; the cached detail is changed in place, so its album
                        // now points at newPath while its name field keeps the old value.
                        MediaScannerConnection.scanFile(context, new String[]{imageDetailInfo.path, newPath}, null, null);
                        imageDetailInfo.path = newPath;
                    }
                }
                return success;

            }
        };
        // AsyncTask.execute is meant to be called from the main thread.
        at.execute(context, imageDetailInfo, newPath, albumCallback);

    }

    /**
     * Adds files under path modified at or after recent (milliseconds) to that folder's cached
     * album and returns the album on the worker thread; recent 0 returns the cached album
     * unchanged, which may be null.
     */
    public void loadRecentDetails(final Context context, final long recent, final String path, final AlbumCallback albumCallback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageInfo imageInfo = null;
                    if (albumsByPath != null) {
                        imageInfo = albumsByPath.get(path);
                    } else {
                        albumCallback.onResult(null,null);
                        return;
                    }
                    if (recent == 0) {
                        albumCallback.onResult(imageInfo,null);
                        return;
                    }
                    // Milliseconds to seconds for date_modified: 1500000 becomes 1500.
                    long recentSeconds = recent / 1000;
                    ContentResolver cr = context.getContentResolver();
                    String selection = "(" + MediaStore.Images.ImageColumns.DATA + " LIKE  ? ) and date_modified >= " + recentSeconds + " and (" +
                            MediaStore.Images.ImageColumns.DATA + " LIKE  '%.jpg' or " +
                            MediaStore.Images.ImageColumns.DATA + " LIKE  '%.jpeg' or " +
                            MediaStore.Images.ImageColumns.DATA + " LIKE  '%.png' or " +
                            MediaStore.Images.ImageColumns.DATA + " LIKE  '%.bmp'" + ")";
                    // path is a bound argument with a trailing %, so any file whose path begins
                    // with path matches, including files in its subfolders.
                    Cursor picCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, new String[]{path + "%"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                    List<ImageDetailInfo> dataList1 = readImageDetails(picCursor, 1);
                    String whereExtVideo = "(" + MediaStore.Video.VideoColumns.DATA + " LIKE  ? ) and date_modified >= " + recentSeconds + " and (" +
                            MediaStore.Video.VideoColumns.DATA + " LIKE  '%.mp4' or " +
                            MediaStore.Video.VideoColumns.DATA + " LIKE  '%.3gp' or " +
                            MediaStore.Video.VideoColumns.DATA + " LIKE  '%.m4v'" + ")";
                    Cursor videoCusor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, whereExtVideo, new String[]{path + "%"}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                    List<ImageDetailInfo> dataList2 = readImageDetails(videoCusor, 0);
                    List<ImageDetailInfo> newList = new ArrayList<>();
                    if (dataList1.size() > 0) {
                        newList.addAll(dataList1);
                    }
                    if (dataList2.size() > 0) {
                        newList.addAll(dataList2);
                    }
                    // Each query already orders its own rows; the merged list is re-sorted newest
                    // first by addedTime only when both kinds contribute.
                    if (dataList2.size() > 0 && dataList1.size() > 0) {
                        Collections.sort(newList, new Comparator<ImageDetailInfo>() {
                            @Override
                            public int compare(ImageDetailInfo lhs, ImageDetailInfo rhs) {
                                return (new Date(rhs.addedTime)).compareTo(new Date(lhs.addedTime));
                            }
                        });
                    }
                    // Item i is inserted at index i, so the new items keep their order ahead of
                    // the existing images. coverPath is the first (newest) item of newList.
                    for (int i = 0; i < newList.size(); i++) {
                        ImageDetailInfo detailInfo = newList.get(i);
                        // With no cached album, the first item creates one that is registered only
                        // in albumsByPath, not in albums; later items take the else branch with
                        // insert index i, which then equals the list size.
                        if (imageInfo == null) {
                            imageInfo = new ImageInfo();
                            imageInfo.name = path.substring(path.lastIndexOf("/") + 1);
                            imageInfo.path = path;
                            imageInfo.coverPath = detailInfo.path;
                            imageInfo.count = 1;
                            imageInfo.images = new ArrayList<ImageDetailInfo>();
                            imageInfo.images.add(detailInfo);
                            albumsByPath.put(imageInfo.path, imageInfo);
                        } else {
                            if (i == 0) {
                                imageInfo.coverPath = detailInfo.path;
                            }
                            imageInfo.count++;
                            imageInfo.images.add(i, detailInfo);
                        }
                    }
                    albumCallback.onResult(imageInfo, null);
                }

            }).start();

    }

    /**
     * Maps every cursor row to a detail as buildAlbums does, but without its deleted, empty-file
     * or prefix filters and without grouping into albums; the cursor is closed at the end.
     */
    private List<ImageDetailInfo> readImageDetails(Cursor cursor, int type) {
        List<ImageDetailInfo> dataList = new ArrayList<ImageDetailInfo>();
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int albumNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
            int addSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
            int pathSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            boolean isPic = true;
            if (type != 1) {
                isPic = false;
            }
            int durationIndex = 0;
            do {
                String path = cursor.getString(pathIndex);
                int id = cursor.getInt(idIndex);
                String albumName = cursor.getString(albumNameIndex);
                long size = cursor.getLong(sizeIndex);
                long addSize = cursor.getLong(addSizeIndex);
                long pathSize = cursor.getLong(pathSizeIndex);
                long duration = 0;
                if (isPic == false) {
                    durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
                    duration = cursor.getLong(durationIndex);
                }
                ImageDetailInfo imageDetailInfo = new ImageDetailInfo();
                imageDetailInfo.mediaType = type;
                imageDetailInfo.id = id;
                imageDetailInfo.path = path;
                imageDetailInfo.name = MediaPathUtil.getFileName(path);
                imageDetailInfo.duration = duration;
                imageDetailInfo.bucketName = albumName != null ? albumName : "";
                imageDetailInfo.size = pathSize;
                // Same second-to-millisecond conversion and date_added fallback as buildAlbums,
                // e.g. 1500 becomes 1500000.
                imageDetailInfo.modifiedTime = size * 1000;
                if (addSize > 0) {
                    imageDetailInfo.addedTime = addSize * 1000;
                } else {
                    imageDetailInfo.addedTime = imageDetailInfo.modifiedTime;
                }
                imageDetailInfo.date = FileTypeUtil.formatDate(imageDetailInfo.addedTime);
                dataList.add(imageDetailInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dataList;
    }
}
