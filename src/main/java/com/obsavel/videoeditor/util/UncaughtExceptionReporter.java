/*
 * Process-wide handler for uncaught exceptions. install stores the context weakly and sets this
 * class as the default handler; setHandler registers a Handler that receives the crash report. On
 * each crash the report is logged, sent to that handler if it is still alive, and the process is
 * killed only when the crashing thread is named "main".
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obsavel.videoeditor.tool.LogUtil;

import java.lang.ref.WeakReference;

public class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {
	private static final String TAG = UncaughtExceptionReporter.class.getSimpleName();
	
	private static WeakReference<Context> contextRef;
	/**
	 * Weak references keep the handler and context from being held alive by this static state.
	 */
	private static WeakReference<Handler> handlerRef;
    public static void install(Context context) {
		contextRef = new WeakReference<Context>(context);
		Thread.UncaughtExceptionHandler defaultHandler;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter());
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.debug(TAG, "thread =" + thread +"==ex ="+ex);
		String threadName = thread.getName();
		
		final StringBuilder sb = new StringBuilder();
		final String eol = "\n";
		// The report holds the thread name, exception message and stack trace, separated by
		// newlines.
		sb.append("At thread:").append(threadName)
		.append(eol)
		.append("Exception cause:")
		.append(ex.getMessage())
		.append(eol)
		.append("Stack callback trace: ")
		.append(eol)
		.append(LogUtil.stackTraceOf(ex));
		
		LogUtil.error("UnExceptionManager",sb.toString());
		if(handlerRef != null){
			Message msg = Message.obtain();
			// what = −1 marks the message as a crash report, and obj carries the report text.
			msg.what = -1;
			msg.obj = sb.toString();
			Handler handler = handlerRef.get();
			if(handler != null){
				handler.sendMessage(msg);
			}
		}
		Context context = contextRef.get();
		
		// Main-thread crashes end the process with exit code 111. Other threads only log, and the
		// process keeps running.
		if(threadName.equals("main")){
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(111);
		}else if(threadName.startsWith("AdWorker")){
			LogUtil.error("Admob","Admob Error");
		}else {
			LogUtil.error("Unkown","Unknow Error threadName:"+threadName);
		}
		
	}
	
	public static void setHandler(Handler handler){
		handlerRef = new WeakReference<Handler>(handler);
	}
}
