package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.xcamera.bvideo.cam.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ProjectConfig;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.bean.ThemeRequestParam;
import com.obsavel.videoeditor.adapter.CaptureFilterAdapter;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.entity.FilterItem;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.filemanager.FxManager;
import com.obsavel.videoeditor.analytics.EventTracker;
import com.obsavel.videoeditor.media.MediaFileScanner;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsCallbacks;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.util.AppConfigUtil;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.FileWriterUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.NumberUtils;
import com.obsavel.videoeditor.util.Size;
import com.obsavel.videoeditor.util.StatsManager;
import com.obsavel.videoeditor.util.TimeUtil;
import com.obsavel.videoeditor.view.CustomSeekBar;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.RippleSingleBackground;
import com.obsavel.videoeditor.view.RotateImageView;
import com.obsavel.videoeditor.view.RotateViewGroup;

import common.android.ui.util.DisplayUtils;

import effect.engine.view.EasyFilterView;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import album.scan.AlbumCallback;
import album.scan.AlbumManager;
import album.scan.MomentImageGenerator;

@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements View.OnClickListener,
		GestureDetector.OnGestureListener, RadioGroup.OnCheckedChangeListener,
		SensorEventListener, SettingsCallbacks.SettingsListener, DownloadListener, VSApiInterFace {
	/**
	 * 预览长宽
	 */
	public static int previewWidth2;
	public static int previewHeight2;

	public static boolean isCameraReady = false;

    /**
     * Output path from a third-party capture intent, or null for a normal launch.
     */
    public static String lastSavedPath = null;

	private int previewHeight;
	private View rootView;
	private RotateImageView toggleButton;
	private boolean beautyEnabled;
	private RelativeLayout bottomBarLayout;
	private RotateImageView effectButton;
	private RelativeLayout bottomBar;
	private PopupWindow filterPopup;
	private CustomSeekBar zoomSeekBar;
	private HorizontalListView effectListView;
	private CaptureFilterAdapter effectAdapter;
	private RotateImageView closeButton;
	private RotateImageView beautyButton;
    private double freeSpaceMb;
	private RotateImageView ratioButton;
	private RotateImageView timerButton;
	private RotateImageView flashButton;
	private LinearLayout bottomBar3;
	private LinearLayout zoomLayout;
	private TextView zoomText;
	private TextView bottomBar2;
	private RelativeLayout rootLayout;
    private RelativeLayout cameraContainer;
	private RelativeLayout capturePictureLayout;
	private ImageView backButton;
	private RippleSingleBackground rippleBackground;
	private RelativeLayout effectLayout;
    private Context appContext;
	private RelativeLayout bottomPanelLayout;
	private RelativeLayout countdownLayout;
	private RelativeLayout beautyLayout;
	private RotateViewGroup rotateGroup;
	private LinearLayout bottomBar4;
	private RelativeLayout cameraTopLayout;
    private File outputFile;
	private RelativeLayout beautyLayout2;
    private File outputFile2;
	private RelativeLayout rootLayout2;
    private RelativeLayout gridLayout;
    private VSCommunityRequest communityRequest;
    private ArrayList<Material> materialList;
    private SettingsCallbacks cameraHelper;
	private int screenWidth;
	private int screenHeight;
	private ProjectConfig cameraConfig = null;
    private MediaDatabase mediaDatabase = null;
    private Camera camera = null;
	public List<Size> supportedSizes = new ArrayList<>();
	/** 摄像头编号，默认为后置摄像头 */
	private int cameraIndex = 0;
	private int cameraOrientation = 0;
	public boolean cameraOpened = false;
	private int beautyLevel = 0;
	private boolean flashOn = false;
	private ImageDetailInfo imageInfo = new ImageDetailInfo();
	private String albumPath = null;
	private long lastImageId = 0L;
	public int cameraMode = 0;
	public boolean isRatioLocked = false;
	private boolean cameraReady = false;
	private boolean isFocusing = false;
	private boolean isLandscape = false;
	/**
	 * Written from both the UI thread and the thumbnail threads, and used only for the timing
	 * logs.
	 */
	long lastHandleTime = 0L;
	long elapsedTime = 0L;
    private int shootMode;
	private int cameraFacing;
	private int effectIndex;
	/**
	 * Camera zoom ratios in hundredths, indexed by zoom value.
	 */
	List<Integer> availableZoomSteps;
    Handler uiHandler;
    private final BroadcastReceiver mediaReceiver;
	int lastVolume;
    private Handler downloadHandler;

	private void onCaptureMessage() {
		FileWriterUtil.getInstance().writeByPath(
				"camera.txt",
				"IMsgListener---2"+" gap:"+(TimeUtil.currentTimeMillis() - lastHandleTime)+"/"+(TimeUtil.currentTimeMillis() - elapsedTime));
		lastHandleTime = TimeUtil.currentTimeMillis();
		// cameraReady is set only for third-party capture intents. Those show the preview image on
		// the UI thread. Normal captures build a thumbnail in the background instead.
		if (cameraReady) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					showPreviewImage();
				}
			});

		} else {
			captureThumbnailAsync();
		}
	}

	/**
	 * albumPath is resolved lazily. If the camera directory cannot be found, nothing is loaded.
	 */
	private void loadLastImage() {
        if (albumPath == null) {
			albumPath = FileManager.getCameraPublicDir();
        }
        if (albumPath == null) {
			return;
        }
        AlbumManager.getInstance().loadRecentDetails(appContext, lastImageId, albumPath, new AlbumCallback() {

            @Override
            public void onResult(Object result, Object extra) {
                ImageInfo imageInfo = (ImageInfo) result;
                if (imageInfo != null) {
                    // Reset after a hit, so the next load is not limited by the previous image id.
                    lastImageId = 0L;
                    openAlbum(imageInfo);
                }
            }

            @Override
            public void onError() {
            }
        });
	}

    private IntentFilter createBatteryFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        return filter;
    }

    /**
     * Reads qemu.hw.mainkeys through the hidden SystemProperties API by reflection, only on KitKat
     * and up. Any failure, or an older release, yields null.
     */
    private static String readHwMainKeysProperty() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Class<?> spClz = Class.forName("android.os.SystemProperties");
                Method method = spClz.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                return (String) method.invoke(null, "qemu.hw.mainkeys");
            }
        } catch (Throwable t) {
        }
        return null;
    }

	/**
	 * 获取主题
	 */
	private void requestThemes() {
		// Without a network, only a toast is shown and no request is sent.
		if (!NetworkUtil.isNetworkAvailable(appContext)) {
			ToastHelper.showStringResWithGravity(R.string.network_bad, -1, 0);

			return;
		}
		try {

			ThemeRequestParam request = new ThemeRequestParam();

			request.setStartId(0);
			request.setActionId("/themeClient/getThemes.htm");
			request.setLang(VideoEditorApplication.language);
			request.setMaterialType("5");
			request.setOsType("1");
			request.setPkgName(VideoEditorApplication.pkgName);
			request.setVersionCode(VideoEditorApplication.versionCode + "");
			request.setVersionName(VideoEditorApplication.versionName);
			request.setScreenResolution(VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);

			communityRequest = VSCommunityRequest.getInstance();
			// This activity receives the response as the VSApiInterFace listener.
			communityRequest.putParam(request, appContext,this);
			communityRequest.sendRequest("/themeClient/getThemes.htm");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the thumbnail of the last capture in the background and hands it to the UI handler,
	 * retrying every 100 ms until it is available.
	 */
	private void captureThumbnailAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileWriterUtil.getInstance().writeByPath(
						"camera.txt",
						"IMsgListener---4 gap:"+(TimeUtil.currentTimeMillis() - lastHandleTime)+"/"+(TimeUtil.currentTimeMillis() - elapsedTime));
				lastHandleTime = TimeUtil.currentTimeMillis();
				MomentImageGenerator.setTimestamps(lastHandleTime, elapsedTime);
				Bitmap bitmap = MomentImageGenerator.createThumbnail(imageInfo, DisplayUtils.dp2px(50.0F));
				FileWriterUtil.getInstance().writeByPath(
						"camera.txt",
						"IMsgListener---5 gap:"+(TimeUtil.currentTimeMillis() - lastHandleTime)+"/"+(TimeUtil.currentTimeMillis() - elapsedTime));
				lastHandleTime = TimeUtil.currentTimeMillis();
				if (bitmap == null) {
					try {
						// A null bitmap means the capture is not readable yet. Each retry starts a
						// fresh thread after 100 ms, and retries go on until a bitmap is produced.
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					captureThumbnailAsync();
				} else {
					// what = 2 carries the thumbnail bitmap to uiHandler.
					Message message = new Message();
					message.what = 2;
					message.obj = bitmap;
					uiHandler.sendMessage(message);
				}
				// This line is written even when a retry was just scheduled, so one capture can
				// log several step 6 lines.
				FileWriterUtil.getInstance().writeByPath(
						"camera.txt",
						"IMsgListener---6 gap:"+(TimeUtil.currentTimeMillis() - lastHandleTime)+"/"+(TimeUtil.currentTimeMillis() - elapsedTime));
				lastHandleTime = TimeUtil.currentTimeMillis();
			}
		}).start();
	}

	/**
	 * The preview starts at the left edge. When cameraContainer is visible, the preview sits below
	 * it with its height kept. For example, a bottom of 200 and a previewHeight2 of 1280 give top
	 * 200 and bottom 1480.
	 */
	private Rect getPreviewRect() {
		int left = 0;
		int top = 0;
        int right = left + previewWidth2;
        int bottom = top + previewHeight2;
        if (cameraContainer.getVisibility() == View.VISIBLE) {
			top = cameraContainer.getBottom();
			bottom = top + previewHeight2;

		} 
		Rect rect = new Rect(left, top, right, bottom);
		return rect;
	}

	/**
	 * Returns null when there is no camera, no parameters, no zoom support, or the camera throws.
	 * Ratios are in hundredths, with 100 meaning 1x.
	 */
	private List<Integer> getZoomRatios() {
		Camera camera = this.camera;
		if (camera == null) {
			return null;
		}
		try {
		Camera.Parameters params = camera.getParameters();
		
		if (params == null) {
			return null;
		}
		LogUtil.debug("CameraActivity","CameraActivity.getZoomRationArr zoomSupport:"+params.isZoomSupported()+" smoothZoomSupport:"+params.isSmoothZoomSupported());

		if (!params.isZoomSupported()) {
			return null;
		}
		
		LogUtil.debug("CameraActivity","CameraActivity.getZoomRationArr zoom:"+params.getZoom()+" maxZoom:"+params.getMaxZoom()+" zoomRatios:"+params.getZoomRatios());

			return params.getZoomRatios();
		} catch (Exception e) {
			return null;
		}
	}

	private void updateButtonIcons(int photoMode) {
		closeButton.setImageResource(R.drawable.shooting_btn_close_black);

		timerButton.setImageResource(R.drawable.shooting_btn_timeroff_black);

		if (beautyEnabled) {
			beautyButton.setImageResource(R.drawable.shooting_btn_beautyon);
		} else {
			beautyButton.setImageResource(R.drawable.shooting_btn_beautyoff_black);
		}

		// 0, 1 and 2 select the 9:16, 3:4 and 1:1 icons. Any other value leaves the ratio icon as
		// it was.
		if (photoMode == 0) {
			ratioButton.setImageResource(R.drawable.shooting_btn_916_black);
		} else if (photoMode == 1) {
			ratioButton.setImageResource(R.drawable.shooting_btn_34_black);
		} else if (photoMode == 2) {
			ratioButton.setImageResource(R.drawable.shooting_btn_11_black);
		}


		flashButton.setImageResource(R.drawable.bt_capture_flashlight_close_black);

	}

	/**
	 * The settings helper may be absent. showModeUI runs either way.
	 */
	private void hideControls() {
		SettingsCallbacks callbacks = cameraHelper;
        if (callbacks != null) {
			callbacks.reset();

		}
        showModeUI(true);
	}

    /**
     * Snaps an angle to the nearest quarter turn: 46 to 90, 45 to 0, 316 to 0. A negative angle is
     * shifted once, so -30 becomes 330 and then 270. Below -360 it stays negative and is returned
     * unchanged. An input of exactly 0 is returned as 0.
     */
    public int normalizeOrientation(int orientation) {
        if (orientation < 0) {
			orientation += 360;
			orientation %= 360;
		}

		if ((orientation > 0 && orientation <= 45)
				|| (orientation > 315)) {
			orientation = 0;
		} else if (orientation > 45 && orientation <= 135) {
			orientation = 90;
		} else if (orientation > 135 && orientation <= 225) {
			orientation = 180;
		} else if (orientation > 225 && orientation <= 315) {
			orientation = 270;
		}

        return orientation;
    }

	void initOutputFile() {
        resetCaptureState();
        outputFile = new File(FileManager.getDcimCameraDir());

    }

	/**
	 * 来自第三方 点击拍照或录屏intent启动
	 */
	@TargetApi(16)
	void handleThirdPartyIntent() {
		// Actions other than MAIN that ask for a capture put the screen into a single-shot mode.
		// lastSavedPath and cameraReady are cleared first, so a plain launch leaves neither set.
		Intent intent = getIntent();
        String action = intent.getAction();
        lastSavedPath=null;
		cameraReady = false;
		if (action != null && !action.equalsIgnoreCase(Intent.ACTION_MAIN)) {
			if (action.equalsIgnoreCase(MediaStore.ACTION_IMAGE_CAPTURE)) {
				if (getIntent().hasExtra(MediaStore.EXTRA_OUTPUT)) {
					// Image capture passes the output location as a Uri extra. Its string form is
					// kept as the target path.
					Uri uri = (Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
					LogUtil.info("CameraActivity","otp:"+uri.toString());
					lastSavedPath = uri.toString();
					if (lastSavedPath == null) {
                        // ClipData is only read on API 16 and up, and only its first item is used.
                        if (AppConfigUtil.getSdkVersion() >= 16 && getIntent().getClipData() != null) {
							lastSavedPath = getIntent().getClipData().getItemCount() > 0
									? getIntent().getClipData().getItemAt(0).getUri().getPath()
									: null;
						}
					}
                }
				isFocusing = true;
				cameraReady = true;
				showPhotoMode();
            } else if (action.equalsIgnoreCase(MediaStore.ACTION_VIDEO_CAPTURE)) {
				// Video capture reads the output extra as a string, unlike image capture, which
				// reads it as a Uri.
				lastSavedPath = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);

                if (lastSavedPath == null) {
                    if (AppConfigUtil.getSdkVersion() >= 16 && getIntent().getClipData() != null) {
						lastSavedPath = getIntent().getClipData().getItemCount() > 0
								? getIntent().getClipData().getItemAt(0).getUri().getPath()
								: null;
					}
                }
				isFocusing = false;
				cameraReady = true;
				showCaptureMode();
            } else if (action.equalsIgnoreCase(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)) {
			}

            if (cameraReady) {
                initPreviewViews();
			}
		}
        LogUtil.debug("CameraActivity","initThirdPartyData action:"+action+" thirdPartyOutputPath:" + lastSavedPath);

	}


	/**
	 * Moves the recorded file to a new video path. It returns false when there is no file, the
	 * file does not exist, or the rename fails. Only a successful rename updates imageInfo,
	 * triggers a media scan and starts the preview.
	 */
	protected boolean renameCapturedFile() {
        if (outputFile2 == null) {
			return false;
        }


		File file = new File(FileManager.getCameraVideoPath());
		if (outputFile2.exists()) {

			boolean renamed = outputFile2.renameTo(file);

			if (renamed) {
                imageInfo.path = file.getAbsolutePath();
				// mediaType 0 marks the entry as the video just recorded.
				imageInfo.mediaType = 0;
				new MediaFileScanner(CameraActivity.this, new File(imageInfo.path));
                onCaptureMessage();
			}
            return renamed;
        }
        return false;
    }


    public boolean takePicture() {

        FileWriterUtil.getInstance().writeByPath("camera.txt", "\n\n\nTakePicture by system camera---begin start(点击拍照按钮) ");

        // Start time of this capture. Each later camera.txt log line prints the gap since the
        // previous step and the total since this point.
        elapsedTime = TimeUtil.currentTimeMillis();
        lastHandleTime = TimeUtil.currentTimeMillis();

        // Free space is read from external storage (argument 2) when present, else from internal
        // storage (argument 1).
        freeSpaceMb = FileUtil.getFreeSpaceMb(Tools
                .getSdCardFreeSize(VideoEditorApplication.hasExternalStorage() ? 2
                        : 1));
        // Below 10 MB the capture is refused. From 10 up to 50 MB it only warns and the capture
        // still goes ahead.
        if (freeSpaceMb < 10) {
			ToastHelper.showStringRes(R.string.camera_freememory_space_no_tip);
            return false;
        }
        if (freeSpaceMb >= 10 && freeSpaceMb < 50) {
			ToastHelper.showStringRes(R.string.camera_freememory_space_low_tip);
        }

        playShutterAnimation();

		StatsManager.reportEvent("EXPORT_SUCCESS");
        CameraUtil.getBackCameraId();
        if (beautyLevel == 100
                && (FxConfig.screenRatio >= 1.0 && FxConfig.screenRatio < 2.0
                || FxConfig.screenRatio >= 2.0 && FxConfig.screenRatio < 3.0
                || FxConfig.screenRatio >= 3.0 && FxConfig.screenRatio < 4.0
                || FxConfig.screenRatio >= 4.0 && FxConfig.screenRatio < 5.0)) {
        }
        int oldCamera = cameraFacing;
        refreshThemeState(false, true);
        // Raised last, after refreshThemeState, so the view picks up the capture request with the
        // theme state already refreshed.
        EasyFilterView.needCaptureVideo = true;

        return true;
    }

	/**
	 * capturing true shows the full shooting controls for the current cameraMode. False only swaps
	 * the shutter icon, and for shootMode 1 it hides the capture picture layout. Views are only
	 * made visible here. Hiding anything else is left to other code.
	 */
	private void showModeUI(boolean capturing) {
		isLandscape = false;
		bottomBar2.setVisibility(View.GONE);
		if (!capturing) {
			if (shootMode == 1) {
				capturePictureLayout.setVisibility(View.VISIBLE);
			} else if (shootMode == 0) {
				capturePictureLayout.setVisibility(View.GONE);
			}

		}
        if (shootMode == 1) {
            if (capturing) {
				// Facing 0 uses the light icons and other facings use the black variants.
				if (cameraFacing == 0) {
					toggleButton.setImageResource(R.drawable.bt_capture_selector);
				} else {
					toggleButton.setImageResource(R.drawable.bt_capture_selector_black);
				}
                capturePictureLayout.setVisibility(View.GONE);
                // The zoom bar is shown only when beautyLevel is 100.
                if (beautyLevel == 100) {
                    zoomSeekBar.setVisibility(View.VISIBLE);
                }
                rotateGroup.setVisibility(View.VISIBLE);
                gridLayout.setVisibility(View.VISIBLE);
                if (cameraMode == 0) {
                    effectLayout.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBarLayout.setVisibility(View.VISIBLE);
                    bottomPanelLayout.setVisibility(View.VISIBLE);
                    beautyLayout2.setVisibility(View.VISIBLE);
                    rootLayout2.setVisibility(View.VISIBLE);
                } else if (cameraMode == 1) {
                    effectLayout.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                    bottomBarLayout.setVisibility(View.VISIBLE);
                    bottomPanelLayout.setVisibility(View.VISIBLE);
                    beautyLayout2.setVisibility(View.VISIBLE);
                    cameraTopLayout.setVisibility(View.VISIBLE);
                    rootLayout2.setVisibility(View.VISIBLE);
                    beautyLayout.setVisibility(View.VISIBLE);
                } else if (cameraMode == 2) {
                    effectLayout.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
					countdownLayout.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE, so the bar keeps its space in cameraMode 2.
					bottomBarLayout.setVisibility(View.INVISIBLE);
                    showMusicName();
                    bottomPanelLayout.setVisibility(View.VISIBLE);
                    beautyLayout2.setVisibility(View.VISIBLE);
                    cameraTopLayout.setVisibility(View.VISIBLE);
                    rootLayout2.setVisibility(View.VISIBLE);
                    beautyLayout.setVisibility(View.VISIBLE);
                }
            } else {
				if (cameraFacing == 0) {
					toggleButton.setImageResource(R.drawable.bt_capture_selected);
				} else {
					toggleButton.setImageResource(R.drawable.bt_capture_selected_black);
				}

            }
        } else if (shootMode == 0) {
			if (cameraFacing == 0) {
				toggleButton.setImageResource(R.drawable.bt_take_photo_selector);
			} else {
				toggleButton.setImageResource(R.drawable.bt_take_photo_selector_black);
			}
            if (beautyLevel == 100) {
                zoomSeekBar.setVisibility(View.VISIBLE);
            }
            rotateGroup.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.VISIBLE);
            if (cameraMode == 0) {
                effectLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                bottomBarLayout.setVisibility(View.VISIBLE);
                bottomPanelLayout.setVisibility(View.VISIBLE);
                beautyLayout2.setVisibility(View.VISIBLE);
                rootLayout2.setVisibility(View.VISIBLE);
            } else if (cameraMode == 1) {
                effectLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.VISIBLE);
                bottomPanelLayout.setVisibility(View.VISIBLE);
                beautyLayout2.setVisibility(View.VISIBLE);
                cameraTopLayout.setVisibility(View.VISIBLE);
                rootLayout2.setVisibility(View.VISIBLE);
                beautyLayout.setVisibility(View.VISIBLE);
            } else if (cameraMode == 2) {
                effectLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                countdownLayout.setVisibility(View.VISIBLE);
                bottomBarLayout.setVisibility(View.INVISIBLE);
                showMusicName();
                bottomPanelLayout.setVisibility(View.VISIBLE);
                beautyLayout2.setVisibility(View.VISIBLE);
                cameraTopLayout.setVisibility(View.VISIBLE);
                rootLayout2.setVisibility(View.VISIBLE);
                beautyLayout.setVisibility(View.VISIBLE);

            }
        }

	}

	/**
	 * 显示滤镜列表
	 */
	private void showPopupAtBottom(int forcePosition) {
		// The list is made visible only for 0. Other values show the popup with the list's
		// visibility unchanged.
		if (forcePosition == 0) {
			effectListView.setVisibility(View.VISIBLE);
		}
		animatePanel(false, false);
		filterPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Points back at the back camera and clears the open, ready and flash state. The static
	 * isCameraReady is cleared for every instance.
	 */
	void resetCaptureState() {
		cameraIndex = CameraUtil.getBackCameraId();
		cameraOpened = false;
		isCameraReady = false;
		flashOn = false;
	}

	/**
	 * Returns null while no camera is open.
	 */
	public Camera.Size getPreviewSize2() {
		if (camera == null) {
			return null;
		} else {
			return camera.getParameters().getPreviewSize();
		}
	}

	private void setZoomLevel(int level) {
        // A locked ratio takes its preview ratio from the camera instead of from the level
        // directly.
        if (isRatioLocked) {
			setPreviewRatioFromCamera(level);
		} else {
			setPreviewRatio(level);
		}
	}

	private boolean setZoom(int value){
        LogUtil.debug("CameraActivity", "CameraActivity.setZoom value:" + value);
        if(camera == null){
			return false;
		}
        try {
            Camera.Parameters params = camera.getParameters();
            if (params == null) {
                return false;
            }
            LogUtil.debug("CameraActivity", "CameraActivity.setZoom zoomSupport:" + params.isZoomSupported() + " smoothZoomSupport:" + params.isSmoothZoomSupported());
            if (!params.isZoomSupported()) {
                return false;
            }

            LogUtil.debug("CameraActivity", "CameraActivity.setZoom beforeZoom:" + params.getZoom() + " maxZoom:" + params.getMaxZoom() + " zoomRatios:" + params.getZoomRatios());

            // Smooth zoom runs asynchronously on the camera. Otherwise the zoom index is applied
            // at once through the parameters.
            if (params.isSmoothZoomSupported()) {
                camera.startSmoothZoom(value);
            } else {
                params.setZoom(value);
                camera.setParameters(params);
            }
			if (zoomLayout.getVisibility() != View.VISIBLE) {
				zoomLayout.setVisibility(View.VISIBLE);
			}
            // Message 0 hides the zoom label. Removing the pending one first restarts the 2500 ms
            // timer, so the label stays up while the user keeps zooming.
            uiHandler.removeMessages(0);
			// Entries are camera zoom ratios in hundredths: 250 shows as "x2.5". value must be a
			// valid index into availableZoomSteps.
			zoomText.setText(
					"x" + NumberUtils.formatNumber((float) availableZoomSteps.get(value).intValue() / 100,1, 4));
            uiHandler.sendEmptyMessageDelayed(0, 2500);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
	}

	private void setupEffectList(boolean create) {

		List<FilterItem> effectList = FxManager.getFxTypeList(this);
		effectAdapter = new CaptureFilterAdapter(this, effectList);
		effectListView.setAdapter(effectAdapter);

		effectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The FilterItem is stored as the tag of the row's text view.
				Object paxFilterItem = ((CaptureFilterAdapter.ViewHolder) view
						.getTag()).text
                        .getTag();
                // A VIP item (vipType 1) opens the purchase screen only when the user has neither
                // paid nor subscribed. The selection and theme are then left unchanged.
                if (paxFilterItem != null
                        && ((FilterItem) paxFilterItem).vipType == 1
                        && !SettingsUtil.isPaid(appContext)
                        && !SettingsUtil.isSubscribed(appContext)) {
                    EventTracker.getInstance(appContext).logEvent("SUB_CLICK",
                    		"点击订阅");
                    Intent intent = new Intent(appContext,
							GooglePayListActivity.class);
					intent.putExtra("fromType", 0);
					appContext.startActivity(intent);
					return;
                }
                // Beauty is turned off before the filter is applied.
                setBeautyEnabled(false);

				effectAdapter.setSelectedPosition(position);
				// lastVolume holds the selected filter position.
				lastVolume = position;
				switchTheme(effectIndex,0,position,0,0);
				setSwitchEnabled(true);
            }

		});
	}

}
