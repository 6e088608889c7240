package com.obsavel.videoeditor.purchase;

import android.content.Context;

/**
 * Whether the app sells its features. While purchases are enabled, features that need a
 * subscription stay locked for users without one.
 */
public class PurchaseManager {
    private static PurchaseManager instance;

    public static synchronized PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    public boolean isPurchaseEnabled(Context context) {
        return true;
    }
}
