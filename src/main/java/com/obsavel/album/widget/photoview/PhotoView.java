package com.obsavel.album.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable image page of the viewer; the zoom, drag and fling come from the served PhotoView library.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
