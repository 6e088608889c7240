package com.obsavel.album.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Companion process of FileScanService: kept running, and starts the scan again when it is asked to.
 */
public class FileScanServiceProtect extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ServiceUtil.isServiceRunning(this, getPackageName() + ":service1")) {
            startService(new Intent(this, FileScanService.class));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
