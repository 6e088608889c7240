/*
 * Time helpers: raw clock reads, a stopwatch through markStart and elapsedSinceStart, and date
 * formatting. It also has a per-view guard against repeated clicks, kept by the getInstance
 * singleton in a WeakHashMap.
 */
package com.obsavel.videoeditor.util;

import android.view.View;

import com.obsavel.videoeditor.tool.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.WeakHashMap;

public class TimeUtil {
	private static String tag = "TimeUtil";
	public static long currentTimeMillis(){
        return System.currentTimeMillis();
    }
    private static long startTime =0; 
    
    /**
     * Measured from the last markStart. Before any markStart, startTime is 0, so this returns the
     * raw epoch milliseconds.
     */
    public static long elapsedSinceStart(){
        return currentTimeMillis()-startTime;
    }
    
    public static void markStart(){
        startTime = currentTimeMillis();
    }
    
    public static long now() {
        return System.currentTimeMillis();
    }
    
    public static String formatTime(long millis, boolean showMillis) {
        String pattern;
    	if(showMillis)
    		pattern = "yyyy-MM-dd HH:mm:ss.SSS";
    	else
    		pattern = "yyyyMMddHHmmssSSS";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(millis));
    }
    
    public static String formatDate( long seconds ){
    	try{
	        Calendar calendar = Calendar.getInstance();
	        // The input is in seconds. Calendar.MONTH counts from 0 and no part is zero-padded.
	        calendar.setTimeInMillis( seconds * 1000 );
	        String result = calendar.get(Calendar.YEAR) + "-"
	        		+ calendar.get( Calendar.MONTH ) + "-"
	        		+ calendar.get( Calendar.DAY_OF_MONTH );
	        return result;
    	}catch (Exception e) {
    		return "2000-01-01";
		}
    }
    
    /**
     * Weak keys let a record go once its view is garbage-collected.
     */
    WeakHashMap<View, ClickRecord> clickRecords = new WeakHashMap<View, ClickRecord>();
    
	public static TimeUtil instance;
	
	/**
	 * Lazily created and not synchronized.
	 */
	public static TimeUtil getInstance(){
		if(instance == null)
			instance = new TimeUtil();
		
		return instance;
	}
	
    /**
     * 判断点击事件是否过快
     * 
     * @param view
     *            View to check to fast double click.
     */
    public boolean isFastDoubleClick(View view, long intervalMillis) {
        ClickRecord clickRecord = clickRecords.get(view);
        long currentTime = System.currentTimeMillis();
        long lastTime;
        if (clickRecord == null) {
            clickRecord = new ClickRecord();
            clickRecord.time = currentTime;
            clickRecords.put(view, clickRecord); // init view click record.
            // A first click gives lastTime 0, so timeD is huge and the click is accepted.
            lastTime = 0;
        } else {
            lastTime = clickRecord.time;
        }
        long timeD = currentTime - lastTime;
        LogUtil.debug( tag,
				"isFastDoubleClick timeDouble:"+timeD);
        // A rejected click leaves the stored time unchanged, so the window runs from the last
        // accepted click. With a 500 ms interval and clicks at 1000, 1300 and 1600, the click at
        // 1300 is rejected and the one at 1600 is accepted. A gap of 0 ms counts as not fast.
        if ( 0 < timeD && timeD < intervalMillis ) {
            LogUtil.debug( tag,
					"isFastDoubleClick "+view.getClass().getName() + " is clicked too faster,please slower more....");
            return true;
        } else {
            clickRecord.time = currentTime;
        }
        return false;
    }

    class ClickRecord {
        public long time;
    }

}
