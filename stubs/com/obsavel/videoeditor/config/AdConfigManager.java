// Stand-in for the ad configuration service: no ad network here, so the home screen's ad
// dialog is never due.
package com.obsavel.videoeditor.config;

import android.content.Context;

public class AdConfigManager {
    private static final AdConfigManager instance = new AdConfigManager();

    public static AdConfigManager getInstance() {
        return instance;
    }

    public boolean shouldShowAdDialog(Context context) {
        return false;
    }
}
