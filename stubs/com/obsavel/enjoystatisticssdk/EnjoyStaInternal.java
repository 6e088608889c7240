// Stand-in for the statistics SDK (com.obsavel.enjoystatisticssdk, not served): accepts the
// calls and sends nothing.
package com.obsavel.enjoystatisticssdk;

import android.content.Context;

import com.obsavel.enjoystatisticssdk.bean.FormatHistory;

import java.util.ArrayList;

public class EnjoyStaInternal {
    private static final EnjoyStaInternal instance = new EnjoyStaInternal();

    public static EnjoyStaInternal getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
    }

    public void init(Context context, int appType) {
    }

    public void setRequestChannel(String channel) {
    }

    public void eventRegisterDevice(Object callback) {
    }

    public void eventReportActiveDevice() {
    }

    public void eventReportNormal(String type) {
    }

    public void eventReportPurchaseHistory(ArrayList<FormatHistory> histories, String currency, boolean flag) {
    }

    public void eventReportPurchase(String productType, String productId, long amount, String currency) {
    }

    public void onActivityStopped() {
    }
}
