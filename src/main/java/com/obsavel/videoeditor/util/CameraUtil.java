/*
 * Static helpers for the legacy android.hardware.Camera API. They detect and count cameras, pick
 * the back camera's id and open it. They lock and unlock a camera, log parameter lists, and choose
 * a resolution from a list of Size objects. getOptimalSize and getBestPreviewSize use the same
 * two-pass search: first among sizes within 0.1 of the target aspect ratio, then among all sizes.
 * In each pass the height closest to the target height wins.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.obsavel.videoeditor.tool.LogUtil;

import java.util.Collections;
import java.util.List;

public class CameraUtil {
	/**
	 * 判断摄像头是否可用
	 * <p>如果不存在摄像头返回false
	 *@return 摄像头是否可用
	 */
	public static boolean hasCamera(Context context){
		boolean hasCameraFeature = context.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		boolean hasCameraDevice =  getCameraCount() > 0; //是否真的存在摄像头
		// Either source alone is enough to report a camera.
		return  hasCameraFeature || hasCameraDevice;
	}
	
	/**  
     * 获取摄像头个数  
     */  
	public static int getCameraCount() {  
		// Each camera-id loop below runs from 0 to this count minus one.
		return Camera.getNumberOfCameras();
	} 
	
	public static void lockCamera(Camera camera) {
		if (camera != null) {
			try {
				// lock and unlock errors are only printed, so callers cannot tell whether the call
				// took effect.
				camera.lock();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	public static void unlockCamera(Camera camera) {
		if (camera != null) {
			try {
				camera.unlock();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**  
     * 获取后置摄像头  
     */ 
	public static int getBackCameraId() {  
	    // Stays −1 only when no camera exists; otherwise it becomes the first back-facing id or
	    // falls back to 0.
	    int cameraId  = -1;  
	    int numberOfCameras;  
	    try{
	    numberOfCameras = getCameraCount();  
	    Camera.CameraInfo info = new Camera.CameraInfo();  
	    for (int i = 0; i < numberOfCameras; i++) {  
	        Camera.getCameraInfo(i, info);  
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {  
	            cameraId = i;  
	            break;  
	        }  
	    }  
	    // 如果没有后置，选择第一个  
	    if (-1 == cameraId && numberOfCameras > 0) {  
	        cameraId = 0;  
	    }  
	    }catch (Exception ex) {
	    	ex.printStackTrace();
	    	// Any failure while querying camera info yields id 0, even if no camera is present.
	    	cameraId = 0;
	    }
	    return cameraId;  
	}  
	/**
	 * 打开摄像头
	 * <p>打开失败返回null
	 */
	public static Camera openCamera( int cameraId ){
		Camera camera = null;
		try{
    		// Any exception, such as a camera held by another app, is swallowed and null is
    		// returned.
    		camera = Camera.open(cameraId);
    	}catch (Exception ex) {
		}
		return camera;
	}
	/**
	 * 日志记录
	 */
	public static void logIntegerList( List<Integer> inputList,
			String logTitle) {
		// These logging helpers do nothing when logging is off, so the sort and file write below
		// happen only with logging enabled.
		if(!LogUtil.enabled)return;
		if(inputList==null){
			LogUtil.debug("CameraUtil", logTitle+"is null~");
			return;
		}
		LogUtil.debug( "CameraUtil", logTitle+":"+inputList);
	}
	/**
	 * 日志记录
	 */
	public static void logStringList( List<String> inputList,
			String logTitle) {
		if(!LogUtil.enabled)return;
		if(inputList==null){
			LogUtil.debug("CameraUtil", logTitle+"is null~");
			return;
		}
		LogUtil.debug( "CameraUtil", logTitle+":"+inputList);
	}
	/**
	 * 记录支持的分辨率列表
	 */
	public static void logCameraSizes( List<Camera.Size> inputList,
			String logTitle) {
		if(!LogUtil.enabled)return;
		if(inputList==null){
			LogUtil.debug("CameraUtil", logTitle+"is null~");
			return;
		}
		// Sorts the caller's list in place, largest width first.
		Collections.sort(inputList,new CameraSizeComparator(-1));
		String log=logTitle+" Size:[";
		for (Camera.Size size:inputList) {
			// Putting the longer side first makes portrait and landscape sizes report the same
			// ratio.
			String aspectRatio=NumberUtils.aspectRatio(Math.max(size.width, size.height), Math.min(size.width, size.height));
			log+=size.width+ "×" + size.height+"("+aspectRatio+") ";
		}
		log+="]";
		LogUtil.debug("CameraUtil", log);
		// The same text that goes to the log is also written to a shared file.
		FileWriterUtil.getInstance().writeToSharedFile("camerasize.txt", log);
	}
	/**  
     * 获取最优解  
     */  
	public   static Size getOptimalSize(
    		List<Size> sizes, int w, int h) {
    	final double ASPECT_TOLERANCE = 0.1;  
    	int temp;
    	
    	// Swaps w and h so that w is the longer side. The ratio is then compared in landscape form
    	// whatever orientation the caller passed.
    	if( w < h ){
    		temp = w;
    		w = h;
    		h = temp;
    	}
    	// Example: a call with 720×1280 becomes w=1280, h=720, giving a target of about 1.778.
    	double targetRatio = (double) w / h;  
    	
		if (sizes == null)
			return null;

		Size optimalSize = null;
		// minDiff serves the fallback pass and minRatio the ratio-matching pass; each holds the
		// smallest height difference seen so far.
		double minDiff = Double.MAX_VALUE;
		double minRatio = Double.MAX_VALUE;

		
		for (Size size : sizes) {
			LogUtil.debug("dd", "Checking size " + size.getWidth() + "w "
					+ size.getHeight() + "h");
			double ratio = (double) size.getWidth() / size.getHeight();  
            // With a target of 1.778, 640×480 (1.333) is skipped, while 1920×1080 (diff 360) and
            // 1280×720 (diff 0) are kept, and 1280×720 wins.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;  
			// The strict less-than keeps the first of several sizes that tie on height difference.
			if (Math.abs(size.getHeight() - h) < minRatio) {
				optimalSize = size;
				minRatio = Math.abs(size.getHeight() - h);
			}
		}
		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			for (Size size : sizes) {
				if (Math.abs(size.getHeight() - h) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.getHeight() - h);
				}
			}
		}
		return optimalSize;
	}
	/**  
     * 获取最优解  
     */  
	public   static Size getBestPreviewSize(
    		List<Size> sizes, int outputWidth, int outputHeight) {
    	final double ASPECT_TOLERANCE = 0.1;  
    	// Unlike getOptimalSize, no swap is done, so a portrait output gives a ratio below 1.
    	double targetRatio = (double) outputWidth / outputHeight;  
    	
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		double minRatio = Double.MAX_VALUE;

		for (Size size : sizes) {
			// The first pass only considers sizes that fit inside the output in both dimensions.
			if(size.getWidth() > outputWidth || size.getHeight() > outputHeight ){
				continue;
			}
			LogUtil.debug("dd", "Checking size " + size.getWidth() + "w "
					+ size.getHeight() + "h");
			
			double ratio = (double) size.getWidth() / size.getHeight();  
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;  
			if (Math.abs(size.getHeight() - outputHeight) < minRatio) {
				optimalSize = size;
				minRatio = Math.abs(size.getHeight() - outputHeight);
			}
		}
		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			// This fallback scans every size, including ones larger than the output that the first
			// pass skipped.
			for (Size size : sizes) {
				if (Math.abs(size.getHeight() - outputHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.getHeight() - outputHeight);
				}
			}
		}
		return optimalSize;
	}
}
