/*
 * Shows one page of a feature guide as a full-size background image chosen by the page index
 * stored in the fragment's arguments. A host creates one instance per page through newInstance,
 * and getPageCount tells it how many pages the current language needs. The image set is switched
 * to zhPageImages only for the "zh-CN" language while useDefaultGuide is false. The start button,
 * shown only on the last page, closes the host activity.
 */
package com.obsavel.videoeditor.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AppConfigUtil;

public class FuncGuideFragment extends Fragment {
	
	private static boolean useDefaultGuide;
	
	private static int[] pageImages = {R.drawable.func_guide_page_1, R.drawable.func_guide_page_2, R.drawable.func_guide_page_3};
	
	private static int[] zhPageImages = {R.drawable.func_guide_page_1, R.drawable.func_guide_page_2, R.drawable.func_guide_page_3};

	private int page;
	private int buttonBackground;
	private int buttonBackgroundAlt;

	/**
	 * A null lang or any language other than "zh-CN" (case ignored) gives the default array's
	 * length; "zh-CN" gives the zh array's length unless useDefaultGuide is set.
	 */
	public static int getPageCount(String lang){
		int pageCount = pageImages.length;
		if(lang!=null && lang.equalsIgnoreCase("zh-CN") && !useDefaultGuide){
			pageCount = zhPageImages.length;
		}

		return pageCount;
	}

	public FuncGuideFragment() {
		super();
		buttonBackground = R.drawable.bg_btn_func_guide_start_selector;
		buttonBackgroundAlt =R.drawable.bg_btn_func_guide_start_selector; 
	}
	
	Bitmap bitmap = null;
	
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);

	}

	public void onAttach(Activity paramActivity) {
		super.onAttach(paramActivity);
		LogUtil.info("FuncGuideFragment","onAttach");
		// Reads the index written by newInstance; without arguments the fragment shows page 0.
		this.page = (getArguments() != null ? getArguments().getInt("page") : 0);
	}

	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		LogUtil.info("FuncGuideFragment","onCreateView");
		View localView = paramLayoutInflater.inflate(R.layout.fragment_func_guide, null);
		ImageView localImageView = (ImageView) localView.findViewById(R.id.func_image);
		Button startButton = (Button) localView.findViewById(R.id.func_guide_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {				
				// Ends the whole guide by finishing the host activity, not just this page.
				getActivity().finish();
			}
		});

		int[] images = pageImages;
		// This must pick the same array that getPageCount chose for the host, or the page index
		// may not match the array length.
		if("zh-CN".equals(AppConfigUtil.getLanguage(getActivity())) && !useDefaultGuide) {
			images = zhPageImages;
		} 

		// With three images, only page 2 shows the button; pages 0 and 1 keep it invisible so the
		// layout does not shift.
		if(this.page == images.length - 1){
			startButton.setVisibility(View.VISIBLE);
		}else{
			startButton.setVisibility(View.INVISIBLE);
		}
		
		// page must lie in 0..images.length-1, otherwise this lookup throws
		// ArrayIndexOutOfBoundsException.
		localImageView.setBackgroundResource(images[this.page]);
		return localView;
	}

	public void onDestroy() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	public void onDetach() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDetach();
	}

	/**
	 * The page index goes into the arguments Bundle rather than a field, so it is restored when
	 * the system recreates the fragment through its no-arg constructor.
	 */
	public static FuncGuideFragment newInstance(int paramInt) {
		FuncGuideFragment localFuncGuideFragment = new FuncGuideFragment();
		Bundle localBundle = new Bundle();
		localBundle.putInt("page", paramInt);
		localFuncGuideFragment.setArguments(localBundle);
		return localFuncGuideFragment;
	}
}
