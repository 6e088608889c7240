package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.xcamera.bvideo.cam.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.media.MediaScanner;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsCallbacks;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AppConfigUtil;
import com.obsavel.videoeditor.util.CameraSizeComparator;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.FileWriterUtil;
import com.obsavel.videoeditor.util.NumberUtils;
import com.obsavel.videoeditor.util.Size;
import com.obsavel.videoeditor.view.LnkPageIndicator;
import com.obsavel.videoeditor.view.RippleSingleBackground;
import com.obsavel.videoeditor.view.RotateImageView;

import app.preview.PreviewView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity
		implements View.OnClickListener, GestureDetector.OnGestureListener, RadioGroup.OnCheckedChangeListener,
		SensorEventListener, SettingsCallbacks.SettingsListener, DownloadListener, VSApiInterFace {
	public static int deviceOrientation = -1;

	private PreviewView adHelper = null;

	private ImageView backButton;

	private RotateImageView toggleButton;

	private ImageView captureIndicator;

	private RotateImageView modeSwitchButton;

	private RotateImageView effectButton;
	private ImageView modeIcon;
	private TextView modeLabel;
	private RelativeLayout rootLayout;
	private Camera camera = null;
	public static Size photoSize;
	public static Size videoSize;
	public List<Size> supportedSizes = new ArrayList<Size>();
	public List<Size> backSizes = new ArrayList<Size>();
	List<Size> frontSizes = new ArrayList<Size>();
	private RelativeLayout cameraContainer;

	private FrameLayout captureModeLayout;
	private boolean flashOn = false;

	private boolean flashBusy = false;

	private boolean cameraPaused = false;

	private LinearLayout dpiLayout;
	private ListView optionList;

	private RippleSingleBackground rippleBackground;

	private ImageDetailInfo imageInfo = new ImageDetailInfo();

	private RadioGroup modeGroup;

	private RelativeLayout beautyLayout;

	private LinearLayout modeHintLayout;

	private LinearLayout bottomBar2;

	private LinearLayout bottomLayout3;

	private RelativeLayout rootLayout2;

	private File captureFile;

	private LnkPageIndicator pageIndicator;

	Handler uiHandler;

	private com.obsavel.videoeditor.adapter.CaptureDpiAdapter filterAdapter;

	private com.obsavel.videoeditor.adapter.CaptureDpiAdapter musicAdapter;

	private boolean isAutoFocus = true;

	private int screenWidth;

	private int screenHeight;

	private float cameraViewAngle = 79.5f;

	int flashIconRes;
	List<Integer> availableZoomSteps;

	int zoomIndex;
	float zoomRatio;

	private int shootMode;

	private int cameraFacing;

	public int cameraMode = 0;

	private PowerManager.WakeLock wakeLock = null;

	private final BroadcastReceiver mediaReceiver;

	private int orientationState;

	private void setVideoMode(boolean videoMode) {
		if (dpiLayout.getVisibility() == View.VISIBLE) {
			animateMenuPanel(false);
		}
		modeHintLayout.setVisibility(View.VISIBLE);

		if (videoMode) {
			// 来到录像模式
			modeGroup.check(R.id.rb_video_mode);
			// shootMode 1 means video and 0 means photo.
			shootMode = 1;
			modeLabel.setText(R.string.video_mode);

			modeIcon.setBackgroundResource(R.drawable.shooting_icon_videomode);

			// With cameraMode 0, the dark icons are always used. In modes 1 and 2, facing 0 gets
			// the light icons and facings 1 and 2 the dark ones.
			if (cameraMode == 0) {
				effectButton
						.setImageResource(R.drawable.shooting_switch_icon_photomode_black);
				// 设置拍照按钮效果
				toggleButton
						.setImageResource(R.drawable.bt_capture_selector_black);
			} else if (cameraMode == 1 || cameraMode == 2) {

				switch (cameraFacing) {
				case 1:
					effectButton
							.setImageResource(R.drawable.shooting_switch_icon_photomode_black);
					// 设置拍照按钮效果
					toggleButton
							.setImageResource(R.drawable.bt_capture_selector_black);
					break;
				case 0:
					effectButton
							.setImageResource(R.drawable.shooting_switch_icon_photomode);
					// 设置拍照按钮效果
					toggleButton
							.setImageResource(R.drawable.bt_capture_selector);
					break;
				case 2:
					effectButton
							.setImageResource(R.drawable.shooting_switch_icon_photomode_black);
					// 设置拍照按钮效果
					toggleButton
							.setImageResource(R.drawable.bt_capture_selector_black);
					break;
				}

				if (cameraMode == 2) {
					showMusicName();
				}
			}
		} else {
			modeGroup.check(R.id.rb_photo_mode);
			shootMode = 0;

			// 来到拍照模式
			modeIcon.setBackgroundResource(R.drawable.shooting_icon_photomode);
			modeLabel.setText(R.string.photo_mode);

			if (cameraMode == 0) {
				effectButton
						.setImageResource(R.drawable.shooting_switch_icon_videomode_black);
				// 设置拍照按钮效果
				toggleButton
						.setImageResource(R.drawable.bt_take_photo_selector_black);
			} else if (cameraMode == 1 || cameraMode == 2) {

				switch (cameraFacing) {
				case 1:
					effectButton
							.setImageResource(R.drawable.shooting_switch_icon_videomode_black);
					// 设置拍照按钮效果
					toggleButton
							.setImageResource(R.drawable.bt_take_photo_selector_black);
					break;
				case 0:
					effectButton
							.setImageResource(R.drawable.shooting_switch_icon_videomode);
					// 设置拍照按钮效果
					toggleButton
							.setImageResource(R.drawable.bt_take_photo_selector);
					break;
				case 2:
					effectButton
							.setImageResource(R.drawable.shooting_switch_icon_videomode_black);
					// 设置拍照按钮效果
					toggleButton
							.setImageResource(R.drawable.bt_take_photo_selector_black);
					break;
				}

				if (cameraMode == 2) {
					showMusicName();
				}
			}
		}

		// The mode hint is hidden 1500 ms after each switch.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				modeHintLayout.setVisibility(View.GONE);
			}
		}, 1500);
		if (videoMode) {
			pageIndicator.setSelectIndex(1);
			captureIndicator.setVisibility(View.VISIBLE);
			// A 300 ms fade-in played once more in reverse fades the indicator in and then out
			// over 600 ms, and it is hidden at the end.
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			// 设置动画播放持续时间
			anim.setDuration(300);
			// 设置重复动画次数
			anim.setRepeatCount(1);
			// 设置动画播放重复模式，如果设置为Animation.RESTART的话，
			// 每次动画都是重开头开始的。如果设置为Animation.REVERSE
			// 则第一次播放动画时从头到尾的运行，但是第二次为从尾到头
			// 再第三次为从头到尾，以此类推。
			anim.setRepeatMode(Animation.REVERSE);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					captureIndicator.setVisibility(View.GONE);
				}
			});
			captureIndicator.startAnimation(anim);
		} else {
			pageIndicator.setSelectIndex(0);
			captureIndicator.setVisibility(View.VISIBLE);
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			// 设置动画播放持续时间
			anim.setDuration(300);
			// 设置重复动画次数
			anim.setRepeatCount(1);
			// 设置动画播放重复模式，如果设置为Animation.RESTART的话，
			// 每次动画都是重开头开始的。如果设置为Animation.REVERSE
			// 则第一次播放动画时从头到尾的运行，但是第二次为从尾到头
			// 再第三次为从头到尾，以此类推。
			anim.setRepeatMode(Animation.REVERSE);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					captureIndicator.setVisibility(View.GONE);
				}
			});
			captureIndicator.startAnimation(anim);
		}
		// isAutoFocus takes the mode flag: true selects the video size options with filterAdapter,
		// false the photo size options with musicAdapter.
		isAutoFocus = videoMode;
		if (isAutoFocus) {
			updateVideoSizeOptions();
			optionList.setAdapter(filterAdapter);
		} else {
			updatePhotoSizeOptions();
			optionList.setAdapter(musicAdapter);
		}
	}

	void onCaptureFinished(String path) {
		imageInfo.d = path;
		imageInfo.k = 0;
		new MediaScanner(this, new File(imageInfo.d));
		onCaptureMessage();
	}

	@Override
	public void onSettingsChanged(SettingsCallbacks settings) {
		updateLayoutForMode(false);
		handleShutterClick();
	}

	// 计算当前的关于相机的展现的角度
	public int[] getCameraDisplayOrientation(int cameraId,
			android.hardware.Camera camera) {
		// Front camera: result[0] is the mirror-compensated angle and result[1] the raw sum. Back
		// camera: only result[0] is computed and result[1] stays 0. Example: front, sensor 270,
		// device 0 gives a sum of 270, so result[0] = 90 and result[1] = 270. Back, sensor 90,
		// device 270 gives (90 - 270 + 360) % 360 = 180.
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		// This stays -1 until the device orientation is first set, so early calls work from -1
		// degrees.
		int degrees = CameraActivity.deviceOrientation;
		LogUtil.log("CameraActivity", "getCameraDisplayOrientation degrees:"
				+ degrees);
		int[] result = new int[2];

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result[0] = (info.orientation + degrees) % 360;
			result[1] = result[0];
			result[0] = (360 - result[0]) % 360; // compensate the mirror
		} else { // back-facing
			result[0] = (info.orientation - degrees + 360) % 360;
		}
		LogUtil.log("CameraActivity",
				"getCameraDisplayOrientation result[" + result[0] + ","
						+ result[1] + "]");
		result[0] = normalizeOrientation(result[0]);
		result[1] = normalizeOrientation(result[1]);
		LogUtil.log("CameraActivity",
				"getCameraDisplayOrientation result2[" + result[0] + ","
						+ result[1] + "]");
		return result;
	}

	private int cameraIndex = 0;
	public boolean cameraOpened = false;
	private boolean isRecording2 = false;
	private boolean isPreviewing = false;
	private int beautyLevel = 0;
	public static SurfaceTexture surfaceTexture;
	public static boolean isCameraReady = false;
	private boolean cameraReleased = false;

	public void releaseCamera() {
		// Set first so that any later startPreview call refuses to reopen the camera.
		cameraReleased = true;
		if (camera != null) {
			// stopPreview is called only when setup completed. release() always runs.
			if (cameraOpened) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
		}
		if (adHelper != null && rootLayout != null) {
			adHelper.releaseBackground();
			rootLayout.removeAllViews();
			adHelper = null;
		}
	}

	public void logCameraParameters(Camera.Parameters param) {

		int cameraScreenWidth = AppConfigUtil.getScreenWidth(this);
		int cameraScreenHeight = AppConfigUtil.getScreenHeight(this);
		// The long side is placed first, so the ratio text is the same in either orientation.
		String whscale = NumberUtils.formatAspectRatio(
				Math.max(cameraScreenHeight, cameraScreenWidth),
				Math.min(cameraScreenHeight, cameraScreenWidth));
		FileWriterUtil.getInstance().writeToSharedFile(
				"camerasize.txt",
				"Phone wh:" + cameraScreenWidth + "×"
						+ VideoEditorApplication.o + "(" + whscale + ")");

		CameraUtil.logCameraSizes(param.getSupportedVideoSizes(),
				"RecordVideoSizes");
		CameraUtil.logCameraSizes(param.getSupportedPreviewSizes(),
				"PreviewSizes");
		CameraUtil.logCameraSizes(param.getSupportedPictureSizes(),
				"TakePictureSizes");
		CameraUtil.logCameraSizes(param.getSupportedJpegThumbnailSizes(),
				"JpegThumbnailSizes");
		CameraUtil.logStringList(param.getSupportedFocusModes(), "FocusModes");
		CameraUtil.logStringList(param.getSupportedFlashModes(), "FlashModes");
		CameraUtil.logStringList(param.getSupportedSceneModes(), "SceneModes");
		CameraUtil.logStringList(param.getSupportedWhiteBalance(),
				"WhiteBalance");
		CameraUtil.logStringList(param.getSupportedColorEffects(),
				"ColorEffects");
		CameraUtil
				.logStringList(param.getSupportedAntibanding(), "Antibanding");
		CameraUtil.logIntegerList(param.getSupportedPreviewFrameRates(),
				"PreviewFrameRates");
	}

	/**
	 * The target is left untouched when the source is null or empty, or the target is null.
	 * Otherwise its contents are replaced.
	 */
	public void loadSizes(List<Size> listSize2, List<android.hardware.Camera.Size> listSize) {
		if (listSize == null || listSize.size() == 0 || listSize2 == null) {
			return;
		}
		listSize2.clear();
		for (android.hardware.Camera.Size tempSize : listSize) {
			listSize2.add(new Size(tempSize.width, tempSize.height));
		}
	}

	List<Size> backSizes2 = new ArrayList<Size>();

	private void setPaused(boolean paused) {
		// Turns flash off and stops any recording before the camera is released. It also drops the
		// wake lock so the screen may sleep while paused.
		if (paused) {
			flashBusy = false;
			flashOn = false;
			setFlashLightOn(flashOn);
			if (isRecording2)
				startRecording(false);
			if (camera != null) {
				if (cameraOpened) {
					camera.stopPreview();
				}
				camera.release();
				camera = null;
			}
			if (adHelper != null) {
				adHelper.releaseBackground();
				rootLayout.removeAllViews();
				adHelper = null;
			}
			cameraPaused = true;
			isCameraReady = false;
			cameraOpened = false;
			if (this.wakeLock != null) {
				this.wakeLock.release();
				this.wakeLock = null;
			}
		} else {
			// Registration failures are only logged, so resuming still continues.
			try {
				CameraActivity.this.registerReceiver(mediaReceiver,
						createBatteryFilter());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A new lock is taken only when none is held, keeping the screen bright without
			// stacking acquisitions.
			if (this.wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(
						Context.POWER_SERVICE);
				this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						"Camera Locker");
				this.wakeLock.acquire();

			}

		}
	}

	List<String> albumPaths;

	public boolean startPreview(final SurfaceTexture surface) {
		// isPreviewing guards against re-entry. Every return path below clears it again. After
		// releaseCamera sets cameraReleased, this method always refuses.
		if (isRecording2 || cameraReleased || isPreviewing) {
			return false;
		}
		isPreviewing = true;
		// An already opened camera is released and reopened, so each call starts from a fresh
		// instance.
		if (cameraOpened) {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			cameraOpened = false;
		}
		if (camera == null) {
			camera = CameraUtil.openCamera(cameraIndex);
			// The cached size lists are cleared only when a new camera is opened, so they reload
			// for the current cameraIndex.
			if (backSizes != null)
				backSizes.clear();
			if (supportedSizes != null)
				supportedSizes.clear();
			if (albumPaths != null)
				albumPaths.clear();

		}

		if (!cameraOpened && camera != null) {
			try {
				Camera.Parameters param = camera.getParameters();
				if (LogUtil.isDebug) {
					logCameraParameters(param);
				}
				List<Size> psizes = new ArrayList<Size>();
				loadSizes(psizes, param.getSupportedPreviewSizes());
				Collections.sort(psizes,
						new CameraSizeComparator(-1));
				// 1920x1080 附近的最优预览尺寸
				Size defaut_16_9 = CameraUtil.getOptimalSize(psizes, 1920, 1080);

				param.setPreviewSize(defaut_16_9.getWidth(),
						defaut_16_9.getHeight());

				// load backsize
				if (backSizes == null || backSizes.size() == 0) {
					loadSizes(backSizes, param.getSupportedPictureSizes());
					Collections
							.sort(backSizes, new CameraSizeComparator(-1));
				}
				updatePhotoSizeOptions();
				// 读取配置文件当前的图片尺寸
				final String selectDpi = VideoEditorPrefs.getSelectPhotoDpi(
						this, cameraIndex, beautyLevel > 0);
				// backSizes2 must be non-empty here. Otherwise get(0) throws
				// IndexOutOfBoundsException and the catch below shows the permission toast.
				if (photoSize == null) {
					photoSize = new Size(backSizes2.get(0).getWidth(),
							backSizes2.get(0).getHeight());
				} else {
					photoSize.setSize(backSizes2.get(0).getWidth(), backSizes2
							.get(0).getHeight());
				}
				// The stored value must have the form "W×H" with the multiplication sign, for
				// example "1920×1080" giving 1920 by 1080. Any other string keeps the first listed
				// size. Non-numeric parts throw NumberFormatException, which lands in the catch.
				if (selectDpi.contains("×")) {
					String[] dpiStr = selectDpi.split("×");
					photoSize.setSize(Integer.parseInt(dpiStr[0]),
							Integer.parseInt(dpiStr[1]));
				}

				// load videosize
				if (supportedSizes == null || supportedSizes.size() == 0) {
					loadSizes(supportedSizes, param.getSupportedVideoSizes());

					// Some devices report no separate video sizes, so preview sizes are used as
					// the recording list instead.
					if (supportedSizes == null || supportedSizes.size() == 0) {
						loadSizes(supportedSizes, param.getSupportedPreviewSizes());
					}
					Collections
							.sort(supportedSizes, new CameraSizeComparator(-1));
				}
				updateVideoSizeOptions();
				// 读取配置文件当前的视频尺寸
				final String selectVideoDpi = VideoEditorPrefs
						.getSelectVideoDpi(this, cameraIndex, beautyLevel > 0);
				// frontSizes must be non-empty at this point, for the same reason as backSizes2
				// above.
				if (videoSize == null) {
					videoSize = new Size(frontSizes.get(0).getWidth(),
							frontSizes.get(0).getHeight());
				} else {
					videoSize.setSize(frontSizes.get(0).getWidth(), frontSizes
							.get(0).getHeight());
				}
				if (selectVideoDpi.contains("×")) {
					String[] dpiStr = selectVideoDpi.split("×");
					videoSize.setSize(Integer.parseInt(dpiStr[0]),
							Integer.parseInt(dpiStr[1]));
				}

				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						setZoomLevel(cameraFacing);
					}
				});

				camera.setParameters(param);

				// set display orientations for the camera
				final android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
				// These two models get fixed angles per facing. Every other device always uses 90
				// degrees.
				if (AppConfigUtil.getDeviceModel().contains("Nexus 5X")) {
					android.hardware.Camera.getCameraInfo(cameraIndex, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						setDisplayOrientation(90, camera);
					} else {
						setDisplayOrientation(270, camera);
					}
				} else if (AppConfigUtil.getDeviceModel().contains("Nexus 6P")) {
					android.hardware.Camera.getCameraInfo(cameraIndex, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						setDisplayOrientation(270, camera);
					} else {
						setDisplayOrientation(90, camera);
					}
				} else {
					setDisplayOrientation(90, camera);
				}
				int maxWidth = Math.max(screenWidth, screenHeight);
				int maxHeight = Math.min(screenWidth, screenHeight);
				// Caps the size at the screen's long and short sides, for example 1920×1080 on a
				// 720×1280 screen becomes 1280×720. This happens after setPreviewSize, so the
				// preview size already applied keeps its uncapped value.
				defaut_16_9.setWidth(Math.min(defaut_16_9.getWidth(),
						maxWidth));
				defaut_16_9.setHeight(Math.min(defaut_16_9.getHeight(),
						maxHeight));
				Size defaut_16_9_Invert = new Size(defaut_16_9.getHeight(),
						defaut_16_9.getWidth());
				// The texture must be attached before startPreview. Flash is set before the
				// preview starts, and scene and focus modes are applied after it.
				camera.setPreviewTexture(surface);
				setFlashLightOn(flashOn);
				camera.startPreview();
				setSceneMode(param);
				setAutoFocus(param);

			} catch (Exception e) {
				e.printStackTrace();
				// A failed setup still marks the camera opened, so the next startPreview call
				// releases and reopens it instead of reusing a half-configured instance.
				cameraOpened = true;
				isPreviewing = false;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastHelper
								.showStringRes(R.string.camera_no_camera_permission_tip);
					}
				});
				return false;
			}
			cameraOpened = true;
			isPreviewing = false;
			return true;
		}

		// No camera could be opened, so the activity reports the failure, cancels and closes on
		// the UI thread.
		if (camera == null) {
			cameraOpened = false;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastHelper
							.showStringRes(R.string.camera_no_camera_permission_tip);
					setResult(RESULT_CANCELED);
					onBackPressed();
				}
			});
		}

		isPreviewing = false;
		return false;
	}

	/**
	 * Marks the camera ready as soon as a texture is handed over.
	 */
	public static void setSurfaceTexture(SurfaceTexture texture) {
		surfaceTexture = texture;
		isCameraReady = true;
	}

	public static void setDisplayOrientation(int degrees, Camera camera) {
		camera.setDisplayOrientation(degrees);
	}

	/**
	 * Needs at least two pointers. Returns the distance between the first two, for example points
	 * (0,0) and (30,40) give 50.
	 */
	private static float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		if (x < 0) {
			x = -x;
		}
		if (y < 0) {
			y = -y;
		}
		return (float) Math.sqrt((double) (x * x + y * y));
	}

	public void setAutoFocus(Camera.Parameters param) {
		if (camera == null)
			return;
		boolean support = true;
		int mode = 0;
		int continuousEnable = 0;
		// Pick the first supported focus mode in order of preference
		List<String> supportedModes = param.getSupportedFocusModes();
		if (supportedModes != null && supportedModes.size() != 0) {
			while (mode < 6 && support) {
				switch (mode) {
				case 0:
					if (supportedModes.contains(param.FOCUS_MODE_AUTO)) {
						param.setFocusMode(param.FOCUS_MODE_AUTO);
						continuousEnable = 1;
						support = false;
					}
					break;
				case 1:
					if (supportedModes
							.contains(param.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						param.setFocusMode(param.FOCUS_MODE_CONTINUOUS_VIDEO);
						continuousEnable = 1;
						support = false;
					}
					break;
				case 2:
					if (supportedModes.contains(param.FOCUS_MODE_MACRO)) {
						param.setFocusMode(param.FOCUS_MODE_MACRO);
						continuousEnable = 1;
						support = false;
					}
					break;
				case 3:
					if (supportedModes.contains(param.FOCUS_MODE_FIXED)) {
						param.setFocusMode(param.FOCUS_MODE_FIXED);
						support = false;
					}
					break;
				case 4:
					if (supportedModes.contains(param.FOCUS_MODE_INFINITY)) {
						param.setFocusMode(param.FOCUS_MODE_INFINITY);
						support = false;
					}
					break;
				case 5:
					if (supportedModes.contains(param.FOCUS_MODE_EDOF)) {
						param.setFocusMode(param.FOCUS_MODE_EDOF);
						support = false;
					}
					break;
				}
				mode++;
			}

			// a focus mode was set
			if (support != true) {
				camera.setParameters(param);
				// focus once at the centre of the preview
				if (continuousEnable != 0) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// Focuses at the preview centre, for example (540, 960) for a
							// 1080×1920 rect. When the container is visible, its bottom edge is
							// added to y.
							Rect localRect = getPreviewRect();
							if (cameraContainer.getVisibility() == View.VISIBLE) {
								autoFocus(
										(localRect.right - localRect.left) / 2,
										(localRect.bottom - localRect.top) / 2
												+ cameraContainer.getBottom());
							} else {
								autoFocus(
										(localRect.right - localRect.left) / 2,
										(localRect.bottom - localRect.top) / 2);
							}
						}
					});
				}
			}
		}
	}

	private boolean stepZoom(boolean zoomIn, boolean actOnStep) {
		if (availableZoomSteps == null) {
			availableZoomSteps = getZoomRatios();
		}
		if (availableZoomSteps != null) {
			if (zoomIn) {
				while (zoomIndex < (availableZoomSteps.size() - 1)) {
					zoomIndex++;
					// Each step value is divided by 100 and clamped to [1, 4], for example 250
					// gives 2.5 and 500 gives 4. Steps whose clamped ratio equals the current one
					// are skipped, so the steps above 4x collapse into one.
					float zoomTo = NumberUtils.clampFloat(
							((float) availableZoomSteps.get(zoomIndex)) / 100f,
							(int) 1, 4);
					if (zoomRatio != zoomTo) {
						zoomRatio = zoomTo;
						break;
					}
				}
				// With actOnStep false, only zoomIndex and zoomRatio move and the camera is not
				// changed.
				if (zoomIndex <= (availableZoomSteps.size() - 1) && actOnStep) {
					return setZoom(zoomIndex);
				}
			} else {
				while (zoomIndex > 0) {
					zoomIndex--;
					float zoomTo = NumberUtils.clampFloat(
							((float) availableZoomSteps.get(zoomIndex)) / 100f,
							(int) 1, 4);
					if (zoomRatio != zoomTo) {
						zoomRatio = zoomTo;
						break;
					}
				}
				if (zoomIndex >= 0 && actOnStep) {
					return setZoom(zoomIndex);
				}
			}
		}
		return false;
	}
}
