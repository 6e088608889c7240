package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import album.scan.AlbumManager;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.videoeditor.AppExitManager;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.CaptureDpiAdapter;
import com.obsavel.videoeditor.imageloader.ImageLoader;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.purchase.PurchaseManager;
import com.obsavel.videoeditor.service.CaptureAudioService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsPanel;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.tool.Tools;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.OrientationDetector;
import com.obsavel.videoeditor.util.Size;
import com.obsavel.videoeditor.util.StatsManager;
import com.obsavel.videoeditor.util.TimeUtil;
import com.obsavel.videoeditor.util.UncaughtExceptionReporter;
import com.obsavel.videoeditor.view.LnkPageIndicator;
import com.obsavel.videoeditor.view.RippleSingleBackground;
import com.obsavel.videoeditor.view.RotateImageView;
import com.obsavel.videoeditor.view.RotateViewGroup;

import app.preview.PreviewView;
import sdk.core.SdkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener,
		RadioGroup.OnCheckedChangeListener, SensorEventListener, SettingsPanel.SettingsListener,
		DownloadListener, VSApiInterFace {
	public static CameraActivity instance;
	private RelativeLayout rootLayout2;
	private Context appContext;
	public static SurfaceTexture surfaceTexture;
	private RelativeLayout rootLayout;
	private View rootView;
	private RippleSingleBackground rippleBackground;
	private OrientationDetector cameraManager;
	
	private RelativeLayout cameraPreviewLayout;
	private CaptureDpiAdapter filterAdapter;
	private CaptureDpiAdapter musicAdapter;
	private PopupWindow filterPopup;
	private PopupWindow themePopup;
	private AlbumManager imageLoader;
	private int screenHeight;
	private int screenWidth;
	private int previewWidth;
	private int previewHeight3;
	private MediaDatabase mediaDatabase = null;
	private Camera camera = null;

	public List<Size> supportedSizes = new ArrayList<Size>();
	List<Size> frontSizes = new ArrayList<Size>();
	private int cameraIndex = 0;
	private int cameraOrientation = 0;
	public boolean cameraOpened = false;
	private boolean isRecording2 = false;
	private RelativeLayout bottomBar;
	private FrameLayout captureModeLayout;
	private boolean isPreviewing = false;
	private int beautyLevel = 0;
	private ListView optionList;
	private LinearLayout dpiLayout;
	private ImageView captureIndicator;

	private boolean cameraReleased = false; // 攝像頭已被釋放
	private boolean flashSupported = false;
	private boolean flashOn = false;
	private ImageView flashButton2;
	private String defaultFlashMode = "FLASH_MODE_NONE";
	private String flashInitMode = "FLASH_MODE_INITTING";
	private SoundEntity soundEntity;
	private RotateViewGroup rotateContainer;
	private LnkPageIndicator pageIndicator;
	private ImageDetailInfo imageInfo = new ImageDetailInfo();
	private RotateImageView effectButton;
	private RotateImageView toggleButton;
	private RotateImageView thumbnailView;
	private RotateImageView cameraModeButton;
	private LinearLayout bottomLayout;
	private boolean isGridOn = false;
	private TextView countdownText2;
	private String currentFilterName;
	private RotateImageView centerIconButton;
	private RotateImageView timerButton;
	private ImageView backButton;
	private long lastImageId = 0L;
	public int cameraMode = 0;
	public boolean isRatioLocked = false;
	private GestureDetector gestureDetector;
	private Sensor accelerometer;
	private SensorManager sensorManager;
	private int shootMode;
	private int cameraFacing;
	private int effectIndex;
	private boolean cameraReady = false;
	private boolean isFocusing = false;
	private boolean isLandscape = false;
	List<String> albumPaths;
	private boolean created = false;

	public static int activeCount = 0;
	public static int filterStartIndex = 0;
	private CaptureAudioService audioService;
	private File outputFile;
	private final BroadcastReceiver receiver;

	Handler uiHandler;

	OrientationDetector.OrientationListener cameraCallback;

	float touchDistance;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LogUtil.logInfo(CameraActivity.class.getSimpleName(), "onCreate begin");
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate begin");

		super.onCreate(savedInstanceState);
		created = true;

		SdkManager.Companion.init(getApplication());
		SdkManager.getInstance().attach(this);
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate 1");
		appContext = this;
		// appContext is this activity. onDestroy unregisters the same object, so both calls must
		// keep passing the same reference.
		EventBus.getDefault().register(appContext);
		CameraActivity.instance = this;
		registerAdReceiver();

		UncaughtExceptionReporter.setHandler(uiHandler);

		VideoEditorApplication.activities.put("CameraActivity", appContext);

		imageLoader = AlbumManager.getInstance();

		createMediaObservers();

		Intent intent = getIntent();
		currentFilterName = intent.getAction();
		LogUtil.logDebug("CameraActivity","action:"+currentFilterName);
		if (null!=currentFilterName)
		{
			// Shown only when the intent has an action, purchases are enabled and the feature is
			// off. Its button does nothing. A single back press, ignoring key repeats, closes it
			// and finishes the activity.
			if(PurchaseManager.getInstance().isPurchaseEnabled(appContext) 
					&& !SettingsUtil.isFeatureEnabled(appContext)){
				
				DialogUtil.showDialog(appContext, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						return;
					}
				}, null).setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							dialog.dismiss();
							finish();
							return true;
						}
						return false;
					}
				});
			}
		}
		cameraManager = new OrientationDetector(this, cameraCallback);
		
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate 5");
		WindowManager manager =  (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = VideoEditorApplication.getScreenWidth(appContext,
				true);
		screenHeight = VideoEditorApplication.screenHeight;
		// filterStartIndex raises screenHeight but never lowers it. For example, 1920 with
		// filterStartIndex 2000 gives 2000.
		if(filterStartIndex > screenHeight){
			screenHeight = filterStartIndex;
		}
		
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate 6");
		updatePreviewSize(shootMode == 1);
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate 7");
		rootView = LayoutInflater.from(this).inflate(
				com.xcamera.bvideo.cam.R.layout.activity_camera, null);
        cameraMode = getIntent().getIntExtra("camera_type", 0);
		StatsManager.reportEvent("APP_EDIT");
		setContentView(rootView);
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate 8");

		// The inflated layout stays invisible here and is never shown within this method.
		rootView.setVisibility(View.INVISIBLE);

		new ImageLoader(this);

		// 手势检测 --初始化
		gestureDetector = new GestureDetector(this, this);

		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate 9");
		initViews();
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate A");
		initCountdown();
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate B");
		setClickListeners();
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate C");
		initOutputFile();
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate D");
		handleThirdPartyIntent();
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate E");
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate F");
        
		initDefaults();
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate G");

		// The posted runnable runs after onCreate returns, so it sees cameraReady as it is then.
		// It shows the placeholder picture only if the camera is still not ready.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(!cameraReady){
					thumbnailView.setImageResource(com.xcamera.bvideo.cam.R.drawable.bg_default_camera_pic);
				}
			}
		});
		if(!cameraReady){
			loadPreviewThumbnails();
		}
		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate H");
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		LogUtil.logInfo("StartAppTimer","CameraActivity.onCreate end");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result carries no data and changes nothing.
		if (data == null) {
			return;
		}
		// Without the mute flag the result is a music pick. A null item resets the label to the
		// prompt and keeps the current sound.
		if (!data.getBooleanExtra("isVideosMuteFlag", false)) {

			SoundEntity sound = (SoundEntity) data
					.getSerializableExtra("item");
			if (sound == null) {
				countdownText2.setText(com.xcamera.bvideo.cam.R.string.choose_your_music);

				return;
			}
			countdownText2.setText(sound.name);
			soundEntity = sound;
			// The service may not be bound yet, so the sound is kept in soundEntity either way.
			if (audioService!=null)
			{
				audioService.setSoundEntity(soundEntity);
			}
			if (soundEntity != null)
			{
				PreviewView.player.setMusicPath(soundEntity.path);
			}

		} else {
			// With the mute flag the result carries an edited MediaDatabase and its mute setting.
			// The UI handler is then notified with message 44.
			mediaDatabase = (MediaDatabase) data
					.getSerializableExtra("serializableImgData");
			mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute",
					false);
			Message msg = new Message();
			msg.what = 44;
			uiHandler.sendMessage(msg);

		}
	}

	@Override
	public void onBackPressed() {
		// Each back press undoes one layer, in this order: preview overlay, filter popup,
		// recording. Only then does it release the camera or leave.
		if (cameraPreviewLayout != null
				&& cameraPreviewLayout.getVisibility() == View.VISIBLE) {
			cameraPreviewLayout.setVisibility(View.GONE);
			return;
		}
		if (filterPopup != null && filterPopup.isShowing()) {
			filterPopup.dismiss();
			return;
		}
		if (isRecording2) {
			startRecording(false);
			return;
		}
		// The root layout is emptied before the camera is released or the activity finishes.
		if (rootLayout != null) {
			rootLayout.removeAllViews();
		}
		if (cameraReady) {
			releaseCamera();
			if (cameraPreviewLayout.getVisibility() == View.VISIBLE) {
				cameraPreviewLayout.setVisibility(View.GONE);
			} else { 
				setResult(RESULT_CANCELED, null);
				AppExitManager.getInstance().exitToHome((Context) this);
			}
			return;
		}
		if (dpiLayout.getVisibility() == View.VISIBLE) {
			animateMenuPanel(false);
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.xcamera.bvideo.cam.R.id.rl_pinp_theme: {
			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			if (themePopup != null && themePopup.isShowing()) {
				themePopup.dismiss();
			} else {
				showThemePopup(v);
			}

		}
			break;
		case com.xcamera.bvideo.cam.R.id.rl_filter:

			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			showPopupAtBottom(0);
			break;
		case com.xcamera.bvideo.cam.R.id.rl_shooting_icon_videomode: {
			// Taps closer than 500 ms apart are dropped. The shutter and toggle below use 1000 ms.
			if (TimeUtil.getInstance().isFastDoubleClick(v, 500L)) {
				return;
			}

			// Only the first mode switch records a time; later switches keep it.
			if(lastImageId==0L){
				lastImageId = System.currentTimeMillis();
			}

			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			
			// Mode 1 goes to setVideoMode(false) and any other mode to setVideoMode(true), so each
			// tap alternates the two.
			if (shootMode == 1) {
				setVideoMode(false);
			} else {
				setVideoMode(true);
			}

		}
			break;

		case com.xcamera.bvideo.cam.R.id.clip_rotate_layout:
			String imageUrl = imageInfo.path;
			if (imageUrl != null && !imageUrl.equals("")) {
				loadLastImage();
			}
			break;
		case com.xcamera.bvideo.cam.R.id.rl_capture_picture:
			if (TimeUtil.getInstance().isFastDoubleClick(v, 1000L)) {
				return;
			}

			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			onPhotoTaken();
			break;
		case com.xcamera.bvideo.cam.R.id.bt_flashlight_parent: {
			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			if (!flashSupported) {
				ToastHelper
						.showStringRes(com.xcamera.bvideo.cam.R.string.camera_phone_cannot_support_flash_tip);
				return;
			}

			if (isBatteryLow()) {
				ToastHelper
						.showStringRes(com.xcamera.bvideo.cam.R.string.camera_low_battery_tip);
				return;
			}
			
			// The tap requests the opposite of the current flashOn state.
			boolean flashOnNow = !flashOn;
			String currentFlashMode = updateFlashLightMode(flashOnNow);

			// Getting back the value held in defaultFlashMode means the mode cannot be used, so
			// the user is told. The value in flashInitMode means it is still being set up, so the
			// tap is ignored.
			if (defaultFlashMode.equals(currentFlashMode)) {
				ToastHelper
						.showStringRes(com.xcamera.bvideo.cam.R.string.camera_util_cannot_support_flash_tip);
				return;
			}

			if (flashInitMode.equals(currentFlashMode)) {
				return;
			}
		}
			break;

		case com.xcamera.bvideo.cam.R.id.bt_beauty_parent: {
			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			// The first argument is true whenever beautyLevel is not already 100.
			setRecordProgress(beautyLevel != 100, 100);

		}
			break;
		case com.xcamera.bvideo.cam.R.id.rl_music_parent:
			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			final Intent intent = new Intent(CameraActivity.this,
					MusicActivityNew.class);
			intent.putExtra("REQUEST_CODE", 1);
			intent.putExtra("serializableImgData", mediaDatabase);
			startActivityForResult(intent, 1);
			break;
		case com.xcamera.bvideo.cam.R.id.bt_more_parent:
			// A selected cameraModeButton means the panel is open, so this tap only closes it.
			if (cameraModeButton.isSelected()) {
				animateMenuPanel(false);
				return;
			}
			// Mode 1 fills the list with photo sizes as type 0, and any other mode with video
			// sizes as type 1. Each uses its own adapter.
			if (shootMode == 1) {
				filterAdapter.setItems(buildPhotoSizeList(), 0,
						cameraIndex, beautyLevel > 0);
				optionList.setAdapter(filterAdapter);
			} else {
				musicAdapter.setItems(buildVideoSizeList(), 1, cameraIndex,
						beautyLevel > 0);
				optionList.setAdapter(musicAdapter);
			}
			animateMenuPanel(true);
			break;
		case com.xcamera.bvideo.cam.R.id.bt_switch_shoot_parent: {
			
			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			// With one camera there is nothing to switch to, so the open camera is left untouched.
			if (CameraUtil.getCameraCount() == 1) {
				ToastHelper.showStringRes(com.xcamera.bvideo.cam.R.string.camera_util_only_one_camera_tip);
				
				return;
			}
			if (isPreviewing) {
				ToastHelper.showStringRes(com.xcamera.bvideo.cam.R.string.camera_switch_waitting);
				
				return;
			}
			
			try {
				if (backButton.getVisibility() == View.VISIBLE) {
					backButton.setVisibility(View.INVISIBLE);
				}
				// Stays set until the background thread starts. A second switch tap in that window
				// hits the isPreviewing check above and only shows the wait toast.
				isPreviewing = true;
				if (cameraOpened) {
					// The old camera is stopped and released before the new one is opened, and the
					// field is nulled so nothing reuses the released object.
					if (null != camera) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}
					// Flips between camera 0 and 1, so 0 becomes 1 and 1 becomes 0. The index only
					// advances when a camera was open.
					cameraIndex = (++cameraIndex) % 2;
					cameraOpened = false;
				}

				LogUtil.logInfo("CameraActivity", "cameraIndex:" + cameraIndex);
				// reopen the preview on the newly selected camera off the UI thread
				new Thread(new Runnable() {
					@Override
					public void run() {
						isPreviewing = false;
						startPreview(surfaceTexture);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		break;
		}
		case com.xcamera.bvideo.cam.R.id.bt_go_home_parent:
			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			setResult(RESULT_CANCELED);
			finish();
			break;
		case com.xcamera.bvideo.cam.R.id.bt_ratio_parent:
			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			isRatioLocked = false;
			// cameraFacing is the ratio step and cycles 0, 1, 2, 0. setZoomLevel always gets the
			// new step, effectIndex mirrors it, and Tools stores it.
			if (cameraFacing == 0) {
				setZoomLevel(1);
				cameraFacing = 1;

			} else if (cameraFacing == 1) {
				setZoomLevel(2);
				cameraFacing = 2;
			} else if (cameraFacing == 2) {
				setZoomLevel(0);
				cameraFacing = 0;
			}

			effectIndex = cameraFacing;
			Tools.setCameraRatioModeFlag(this, cameraFacing);
			break;
		case com.xcamera.bvideo.cam.R.id.bt_timer_parent:
			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			// previewHeight3 is the timer step, cycling 0, 1, 2, 3 and back to 0. The drawables
			// mark these as off, 3 s, 5 s and 10 s.
			if (previewHeight3 == 0) {
				previewHeight3 = 1;
				timerButton.setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_timer3s);
			} else if (previewHeight3 == 1) {
				previewHeight3 = 2;
				timerButton.setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_timer5s);

			} else if (previewHeight3 == 2) {
				previewHeight3 = 3;
				timerButton.setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_timer10s);

			} else if (previewHeight3 == 3) {
				previewHeight3 = 0;
				// When the timer returns to off, the off icon depends on the ratio step in
				// cameraFacing. Step 1 picks it by whether a navigation bar is present.
				switch (cameraFacing) {
				case 0:
					timerButton.setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_timeroff);
					break;
				case 1:
					if (hasNavigationBar(appContext))
						timerButton.setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_timeroff);
					else
						timerButton.setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_timeroff_black);
					break;
				case 2:
					timerButton.setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_timeroff_black);
					break;
				}
			}

			break;
		case com.xcamera.bvideo.cam.R.id.bt_toggle: {

			// While a countdown is showing, a tap goes to hideControls and returns. This check
			// comes before the double-click guard, so that path is never throttled.
			if (isLandscape) {
				hideControls();
				return;
			}

			if (TimeUtil.getInstance().isFastDoubleClick(v, 1000L)) {
				return;
			}

			// In mode 1, a tap during recording goes straight to the shutter, whatever the timer
			// step.
			if (shootMode == 1 && isRecording2) {
				handleShutterClick();
				return;
			}

			// Timer off shoots at once. Steps 1 to 3 start a 3, 5 or 10 second countdown and set
			// isLandscape.
			if (previewHeight3 == 0) {
				handleShutterClick();
			} else if (previewHeight3 == 1) {
				resetViewVisibility();
				animateFocusView(3);
				isLandscape = true;
			} else if (previewHeight3 == 2) {
				resetViewVisibility();
				animateFocusView(5);
				isLandscape = true;
			} else if (previewHeight3 == 3) {
				resetViewVisibility();
				animateFocusView(10);
				isLandscape = true;
			}

			if (previewHeight3 == 0) {
				if (shootMode == 1) {
				} else {
				}
			} else if (previewHeight3 == 1) {
				if (shootMode == 1) {
				} else {
				}
			} else if (previewHeight3 == 2) {
				if (shootMode == 1) {
				} else {
				}
			}

		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		LogUtil.logInfo(CameraActivity.class.getSimpleName(), "onPause begin");
		
		// Disabled here and enabled again in onResume. The accelerometer listener is paired the
		// same way.
		OrientationEventListener listener = cameraManager;
		if(listener!=null){
			listener.disable();
		}
		isGridOn = false;
		sensorManager.unregisterListener(this);
		super.onPause();
		 unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {

		LogUtil.logInfo(CameraActivity.class.getSimpleName(),
				"onDestroy begin");
		
		// The capture service is unbound and the EventBus listener removed before the base class
		// tears down.
		unbindCaptureService();
		EventBus.getDefault().unregister(appContext);
		super.onDestroy();
		

		resetCaptureState();
		// The static count is reset to 0 instead of being decremented.
		activeCount = 0;

		registerRecorderListeners();

		// A failure to unregister is only logged, so destruction continues.
		try {
		    unregisterReceiver(recordingListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		unregisterContentObservers();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LogUtil.logInfo(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + LogUtil.arrayToString(permissions) + " grantResults:" + LogUtil.arrayToString(grantResults));
		if (requestCode == 1) {
			// An empty grantResults array, such as a cancelled request, is treated as a refusal. A
			// grant toggles recording.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startRecording(!isRecording2);
			} else {
				ToastHelper.showStringRes(com.xcamera.bvideo.cam.R.string.user_refuse_permission_audio_recorder_tip);
			}
		}
	}

	

	@Override
	protected void onRestart() {
		LogUtil.logInfo(CameraActivity.class.getSimpleName(),
				"onRestart begin");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		LogUtil.logInfo(CameraActivity.class.getSimpleName(), "onResume begin");
		LogUtil.logInfo("StartAppTimer", "CameraActivity.onResume begin");
		
		// The API callback target is reassigned on every resume.
		VideoEditorApplication.getInstance().vsApiListener = this;
		OrientationEventListener listener = cameraManager;
		if(listener!=null){
			listener.enable();
		}
		// Mode views are restored only once the camera is ready. isFocusing picks photo mode over
		// capture mode.
		if (cameraReady) {
			if (isFocusing) {
				showPhotoMode();
			} else {
				showCaptureMode();
			}
		}
		setPaused(false);
		cameraReleased = false;
		isGridOn = true;
		// SENSOR_DELAY_UI is the UI-rate sampling delay. Registration is undone in onPause.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		super.onResume();
		LogUtil.logInfo("StartAppTimer", "CameraActivity.onResume end");
	}

}
