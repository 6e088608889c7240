// Stand-in for the ad SDKs' start-up: no ad network here, so nothing is initialised and no
// message is sent to the handler (each message would rerun the start sequence).
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;

public class AdsInitUtil {
    public static boolean is_ads_init = false;

    public static void initAllAds(Context context, Handler handler) {
    }
}
