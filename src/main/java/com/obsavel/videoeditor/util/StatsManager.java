/*
 * Thin wrapper over the EnjoyStaInternal statistics SDK. init must run first to store the context
 * and, when enabled, set up the SDK, register the device and report it active. The report methods
 * then forward events and purchases straight to the SDK.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.text.TextUtils;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.enjoystatisticssdk.bean.FormatHistory;

import java.util.ArrayList;

public class StatsManager {
	private static StatsManager instance = null;
    private Context context;
    /**
     * Static though set through the instance. Only onActivityStopped checks it; reportEvent and
     * the purchase methods call the SDK either way.
     */
    private static boolean enabled;
    /**
     * Lazily created and not synchronized, so it assumes calls come from a single thread.
     */
    public static StatsManager getInstance() {
		if (instance == null) {
			instance = new StatsManager();
		}
		return instance;
	}
    
    public void init(Context context,String requestChannel,boolean enabled) {
    	// The flag and context are stored before the early return, so a disabled init still
    	// records enabled=false.
    	this.enabled = enabled;
    	this.context = context;
    	if(!enabled)return;
		// The SDK is set to non-debug and initialized before the channel is set and the device is
		// registered.
		EnjoyStaInternal.getInstance().setDebug(false);

		EnjoyStaInternal.getInstance().init(context, 2);
		/**
		 * 设置请求的渠道号
		 */
		if (TextUtils.isEmpty(requestChannel)) {
			// An empty or null channel falls back to the UMENG_CHANNEL manifest meta-data,
			// defaulting to "VIDEOSHOW".
			requestChannel = FileUtil.getMetaData(this.context,"UMENG_CHANNEL", "VIDEOSHOW");
		}
		EnjoyStaInternal.getInstance().setRequestChannel(requestChannel);
		/**
		 * 注册设备
		 */
		EnjoyStaInternal.getInstance().eventRegisterDevice(null);

		/** 新用户活跃统计 */
		EnjoyStaInternal.getInstance().eventReportActiveDevice();
    }
    
    public static void reportEvent(String type) {
    	EnjoyStaInternal.getInstance().eventReportNormal(type);
    }
    
    public void reportPurchaseHistory(ArrayList<FormatHistory> historys,String currency) {
    	EnjoyStaInternal.getInstance().eventReportPurchaseHistory(historys,currency,false);
    }
    
    public void reportPurchase(String productType, String productId, 
    		long amountOfMoney,String currency) {
    	EnjoyStaInternal.getInstance().eventReportPurchase(productType, 
				productId, amountOfMoney, currency);
    }
    
    public void onActivityStopped() {
    	if(enabled) {
    		EnjoyStaInternal.getInstance().onActivityStopped();
    	}
    }
}
