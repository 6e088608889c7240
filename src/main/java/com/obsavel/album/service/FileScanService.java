/*
 * Runs one scan per start command and then stops itself. AlbumManager loads the albums; on a
 * result, recordMoments stores them and event 31 is sent, while an error only stops the service.
 * recordMoments works in two passes. First it writes a tagged copy of each file as a local row and
 * tracks the greatest date. Then it takes that day's rows that are not deleted, makes sure a
 * moment exists for the day, and updates its count and collage when either is stale.
 */
package com.obsavel.album.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.album.vo.MomentsInfo;
import com.obsavel.videoeditor.event.EventDispatcher;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import album.config.AlbumConfig;
import album.scan.AlbumCallback;
import album.scan.AlbumDbManager;
import album.scan.AlbumManager;
import album.scan.MomentImageGenerator;

/**
 * Background scan: records every scanned file as a local row (imageType 1, keyed by md5Path), keeps
 * the moment of the newest day up to date with its collage, then tells the open pages to reload
 * (event 31).
 */
public class FileScanService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlbumManager.getInstance().loadAlbums(this, true, new AlbumCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object o, Object o2) {
                // Event 31 is dispatched even when the list is null and nothing was recorded.
                recordMoments((List<ImageInfo>) o);
                EventDispatcher.getInstance().dispatch(31, null);
                stopSelf();
            }

            @Override
            public void onError() {
                stopSelf();
            }
        });
        // Not restarted by the system if it is killed before it finishes.
        return START_NOT_STICKY;
    }

    void recordMoments(List<ImageInfo> albums) {
        if (albums == null) {
            return;
        }
        // The service runs in its own process, where AlbumActivity has not filled these.
        if (AlbumConfig.packageName == null) {
            AlbumConfig.packageName = getPackageName();
        }
        if (AlbumConfig.screenWidth == 0) {
            AlbumConfig.screenWidth = getResources().getDisplayMetrics().widthPixels;
        }
        AlbumDbManager db = AlbumDbManager.getInstance();
        String latestDate = null;
        for (ImageInfo album : albums) {
            for (ImageDetailInfo info : album.images) {
                // A copy, so the loaded album objects keep their own imageType and md5Path.
                ImageDetailInfo row = copyOf(info);
                row.imageType = 1;
                row.md5Path = md5(info.path);
                db.insertImageDetailIfAbsent(row);
                // Dates are compared as text, which finds the newest day only if the date strings
                // sort in time order.
                if (latestDate == null || info.date.compareTo(latestDate) > 0) {
                    latestDate = info.date;
                }
            }
        }
        // Reached when no album held any image, so no moment is touched.
        if (latestDate == null) {
            return;
        }
        List<ImageDetailInfo> dayImages = db.queryImageDetailsByDate(latestDate, true);
        List<ImageDetailInfo> shown = new ArrayList<ImageDetailInfo>();
        if (dayImages != null) {
            for (ImageDetailInfo info : dayImages) {
                // Only rows with isDelete 0 count toward the moment and its collage.
                if (info.isDelete == 0) {
                    shown.add(info);
                }
            }
        }
        MomentsInfo moment = new MomentsInfo();
        moment.dateStr = latestDate;
        db.insertMomentIfAbsent(moment);
        // The stored row is read back to get its saved count. If a newer moment exists, this day
        // is left alone.
        moment = db.queryLatestMoment();
        if (moment == null || !latestDate.equals(moment.dateStr)) {
            return;
        }
        File cover = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + AlbumConfig.packageName + "/files/moment/moment_" + latestDate + ".jpg");
        // For example, a stored count of 5 with 6 shown files sets the count to 6 and rebuilds the
        // collage; the same count with the cover present changes nothing.
        if (moment.imageCount != shown.size() || !cover.exists()) {
            moment.imageCount = shown.size();
            db.updateMoment(moment);
            // With zero shown files the count is saved as 0, but no collage is generated.
            if (shown.size() > 0) {
                new MomentImageGenerator(this).createMomentImage(shown, latestDate);
            }
        }
    }

    private static ImageDetailInfo copyOf(ImageDetailInfo info) {
        ImageDetailInfo row = new ImageDetailInfo();
        row.id = info.id;
        row.path = info.path;
        row.name = info.name;
        row.mediaType = info.mediaType;
        row.size = info.size;
        row.duration = info.duration;
        row.date = info.date;
        row.addedTime = info.addedTime;
        row.modifiedTime = info.modifiedTime;
        return row;
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Signum 1 keeps the value positive, and %032x pads it with leading zeros to 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest.digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            // If hashing fails, the raw path is used as the key instead.
            return text;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
