/*
 * Wraps OrientationEventListener and forwards each orientation reading, in degrees, to the
 * listener given at construction. Readings arrive only after the caller calls enable() and stop
 * after disable().
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.view.OrientationEventListener;

import com.obsavel.videoeditor.tool.LogUtil;

/**检测方向改变监听*/
public class OrientationDetector extends OrientationEventListener {

	private String tag = "EdOrientationDetector";
	
	private OrientationListener listener = null;
	
	public OrientationDetector( Context context, OrientationListener listener ) {
		super(context);
		this.listener = listener;
	}

	@Override
	public void onOrientationChanged( int orientation ) {
		LogUtil.debug( tag, "onOrientationChanged:"+orientation );
		if( this.listener != null ){
			// The value is passed on unchanged, including
			// OrientationEventListener.ORIENTATION_UNKNOWN (−1) when the device lies flat.
			listener.onOrientation( orientation );
		}
	}
	/**orientation改变监听器*/
	public interface OrientationListener{
		public void onOrientation( int orientation );
	}

}
