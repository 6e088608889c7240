/*
 * Runs a camera screen that previews through a shared SurfaceTexture and an effect renderer, takes
 * photos, and records video either with MediaRecorder (recordMode 0) or through
 * PreviewView.cameraHelper (recordMode 1). Gaining window focus builds a one-clip MediaDatabase
 * and a theme or filter. restartPreview then creates the render view and a worker thread that
 * waits for setPreviewTexture before startPreview opens the camera. setPaused(true) in onStop
 * releases everything and bumps previewGeneration so waiting threads quit. The ratio step sets
 * static capture-area, video and picture sizes, and cameraMode 0, 1 or 2 picks themes, filters, or
 * filters with music.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.album.service.ImageContentObserver;
import com.obsavel.album.service.VideoContentObserver;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.widget.photoview.PhotoView;
import com.obsavel.videoeditor.TimelineManager;
import com.obsavel.videoeditor.adapter.CaptureDpiAdapter;
import com.obsavel.videoeditor.adapter.CaptureFilterAdapter;
import com.obsavel.videoeditor.adapter.ThemeAdapter;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.service.CaptureAudioService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsCallbacks;
import com.obsavel.videoeditor.util.OrientationDetector;
import com.obsavel.videoeditor.util.ScreenOrientation;
import com.obsavel.videoeditor.util.Size;
import com.obsavel.videoeditor.view.CustomSeekBar;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.LnkPageIndicator;
import com.obsavel.videoeditor.view.RippleSingleBackground;
import com.obsavel.videoeditor.view.RotateImageView;
import com.obsavel.videoeditor.view.RotateViewGroup;

import album.scan.AlbumManager;
import app.preview.PreviewView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import album.scan.AlbumCallback;
import album.scan.MomentImageGenerator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import app.album.detail.ImageDetailFragment;
import app.media.VideoScaleHelper;
import com.google.gson.Gson;
import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.videoeditor.AppExitHelper;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.analytics.EventTracker;
import com.obsavel.videoeditor.bean.ThemeRequestParam;
import com.obsavel.videoeditor.entity.U3dThemeEntity;
import com.obsavel.videoeditor.entity.FilterItem;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.event.EventDispatcher;
import com.obsavel.videoeditor.event.FlagHolder;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.filemanager.FxManager;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.imageloader.ImageLoader;
import com.obsavel.videoeditor.materialdownload.StorageUtil;
import com.obsavel.videoeditor.media.MediaFileScanner;
import com.obsavel.videoeditor.message.IMsgListener;
import com.obsavel.videoeditor.message.MyMsg;
import com.obsavel.videoeditor.purchase.PurchaseManager;
import com.obsavel.videoeditor.sound.EffectSoundManager;
import org.xutils.common.util.DensityUtil;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AppConfigUtil;
import com.obsavel.videoeditor.util.AudioPermissionUtil;
import com.obsavel.videoeditor.util.CameraSizeComparator;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.FileWriterUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.NumberUtils;
import com.obsavel.videoeditor.util.StatsManager;
import com.obsavel.videoeditor.util.TimeUtil;
import com.obsavel.videoeditor.util.UncaughtExceptionReporter;
import com.obsavel.videoeditor.view.DownloadProgressBar;
import com.xcamera.bvideo.cam.R;
import org.xutils.x;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxEngine;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import album.config.AlbumConfig;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.xutils.image.ImageOptions;
import org.xvideo.videoeditor.database.MediaClip;
import sdk.core.SdkManager;

/**
 * The activity is its own listener for clicks, gestures, the accelerometer, the countdown helper,
 * material downloads and the theme API. Its public static fields carry the texture, sizes and
 * recording state. Being static, they outlive a single instance and change only where code writes
 * them.
 */
@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener,
        RadioGroup.OnCheckedChangeListener, SensorEventListener, SettingsCallbacks.SettingsListener,
        DownloadListener, VSApiInterFace {
    /**
     * Set only through setPreviewTexture, which also raises isCameraReady. Every startPreview call
     * in this class passes this field, so a preview started before the hand-over gets whatever
     * texture was stored last.
     */
    public static SurfaceTexture surfaceTexture;
    /**
     * Assigned in onCreate and not cleared in this class, so it keeps pointing at the last created
     * instance.
     */
    public static CameraActivity currentInstance;
    /**
     * The three capture-area values are written by setPreviewRatio and setPreviewRatioFromCamera.
     * getPreviewRect reads width and height to bound focus taps. captureAreaOffset is the bottom
     * bar height in steps 1 and 2 of setPreviewRatio, and 0 otherwise.
     */
    public static int captureAreaWidth;
    public static int captureAreaHeight;
    public static int captureAreaOffset;
    /**
     * Placeholder 10x10 until restartPreview or switchTheme copies previewWidth and previewHeight
     * into it.
     */
    public static Size previewSize = new Size(10, 10);
    /**
     * Within this class it is only ever set to true, by onPhotoTaken. The setRecordingUi parameter
     * with the same name shadows it inside that method.
     */
    public static boolean isRecording = false;
    public static boolean isFrontCamera = false;
    /**
     * Device rotation snapped by cameraCallback to 0, 90, 180 or 270. It stays -1 until the first
     * orientation event, and getCameraDisplayOrientation adds or subtracts it from the sensor
     * angle.
     */
    public static int deviceOrientation = -1;
	/**
	 * Index handed to CameraUtil.openCamera. A camera switch flips it with (++cameraIndex) % 2,
	 * and resetCaptureState sets it to CameraUtil.getBackCameraId(). It also keys the stored photo
	 * and video size preferences and the size adapters.
	 */
	private int cameraIndex = 0;
    /**
     * lastOutputPath is read by the capture preview overlay, the video viewer and
     * finishWithResult. presetOutputPath is filled from a capture intent's EXTRA_OUTPUT or
     * ClipData, and is reset to null on every launch.
     */
    public static String lastOutputPath = null;
    public static String presetOutputPath = null;
    /**
     * Only the array length is read inside this class.
     */
    public static String[] filterNames = {"NONE", "CALM", "BEAUTY", "CREAM", "ONCE", "HOPE", "B&W", "WARM", "SHINE", "ELEGANT",
            "HDR", "MEMORY", "VIGNETTE", "PINK", "SEPIA", "LOMO", "GEORGIA", "AMATORKA", "DREAM", "WINTER", "SUNSET",
            "OLDBOOTH", "POLAROID", "SKETCH", "NIGHTFALL", "NATURE", "YUPPPLE", "SAHARA", "SPRING", "RETRO", "DAWN",
            "EMBOSS"};
    public static int curFilterIndex = 0;
    private int surfaceWidth;
    private OrientationDetector cameraManager;
    private int surfaceHeight;
    private View rootView;
    private PopupWindow themePopup;
    private LinearLayout topBarLayout;
    private RotateImageView closeButton;
    private boolean isPopupShowing;
    private RelativeLayout flashLayout;
    private String currentFilterName;
    private RotateImageView flashButton;
    private RelativeLayout switchCameraLayout;
    private AlbumManager albumManager;
    private RotateImageView switchCameraButton;
    private PopupWindow filterPopup;
    private CustomSeekBar beautySeekBar;
    private ImageContentObserver imageObserver;
    private GridView themeGrid;
    private LinearLayout dpiLayout;
    private VideoContentObserver videoObserver;
    private ThemeAdapter themeAdapter;
    private ListView optionList;
    private HorizontalListView effectListView;
    private CaptureDpiAdapter videoSizeAdapter;
    private CaptureFilterAdapter effectAdapter;
    private CaptureDpiAdapter photoSizeAdapter;
    /**
     * maxRecordSeconds is the recordable time estimated from free space when recording starts, and
     * maxDurationText is its formatted form. freeSpaceMb is the last free-space reading; above
     * 1024 MB the duration label leaves out the remaining-time part.
     */
    private double maxRecordSeconds;
    private RotateImageView beautyButton;
    private String maxDurationText;
    private RotateImageView ratioButton;
    private double freeSpaceMb;
    private RotateImageView timerButton;
    private SensorManager sensorManager;
    private RotateImageView filterButton;
    private Sensor accelerometer;
    private RotateImageView musicButton;
    private RotateImageView settingsButton;
    private RotateImageView speedButton;
    private RotateViewGroup rotateContainer;
    private LinearLayout modeLayout;
    private LinearLayout bottomNavLayout;
    private ImageView modeIndicator;
    private TextView modeLabel;
    private TextView zoomText;
    private TextView countdownText;
    private LinearLayout bottomLayout;
    private RelativeLayout rootLayout;
    private ImageView captureIndicator;
    private RelativeLayout cameraContainer;
    private LinearLayout toolsLayout;
    private TextView durationText;
    private RelativeLayout topBar;
    private FrameLayout captureModeLayout;
    private RelativeLayout themeLayout;
    private ImageView backButton;
    private ImageView flashIcon;
    private ImageView capturePictureIcon;
    private LnkPageIndicator pageIndicator;
    private RadioGroup modeRadioGroup;
    private RippleSingleBackground recordRipple;
    private RelativeLayout bottomPreviewPanel;
    private Context appContext;
    private MediaRecorder mediaRecorder;
    private RotateImageView albumButton;
    private RelativeLayout capturePictureLayout;
    private RelativeLayout photoPreviewLayout;
    private RelativeLayout albumLayout;
    private RelativeLayout captureVideoLayout;
    private PhotoView photoView;
    private TextView recordTimeText;
    private ImageView photoPreviewClose;
    private RotateViewGroup rotateGroup;
    private LinearLayout speedLayout;
    private RotateImageView centerIconButton;
    private LinearLayout timerLayout;
    /**
     * Despite the name, setFlashMode stores the camera's supported flash modes here, and
     * startPreview clears the list whenever it opens a new camera.
     */
    List<String> albumPaths;
    private LinearLayout ratioLayout;
    private List<ImageDetailInfo> albumImages;
    private GestureDetector gestureDetector;
    private RelativeLayout beautyLayout;
    private File videoFile;
    private CaptureAudioService audioService;
    private RelativeLayout filterLayout;
    private File audioFile;
    private SoundEntity soundEntity;
    private RelativeLayout musicLayout;
    private RelativeLayout speedPanelLayout;
    private RelativeLayout timerPanelLayout;
    private String currentPipPath;
    private VSCommunityRequest communityRequest;
	/**
	 * True only when launched by an image or video capture intent (see handleThirdPartyIntent). It
	 * routes captures to the in-screen result overlay, changes back-key handling and keeps the
	 * mode switcher and album button hidden after a recording.
	 */
	private boolean cameraReady = false;
    private ArrayList<Material> materialList;
    private SettingsCallbacks cameraHelper;
    private int screenWidth;
    private int screenHeight;
    private PreviewView previewView = null;
    private TimelineManager cameraConfig = null;
    private MediaDatabase mediaDatabase = null;
    private Camera camera = null;
    /**
     * Filled from the camera by startPreview, once per camera open. supportedVideoSizes falls back
     * to the preview sizes when the camera reports no video sizes.
     */
    public List<Size> supportedVideoSizes = new ArrayList<>();
    public List<Size> supportedPictureSizes = new ArrayList<>();
    /**
     * Up to three display choices each, rebuilt by buildPhotoSizeList and buildVideoSizeList.
     * startPreview takes entry 0 as the default size before applying a stored preference.
     */
    List<Size> photoSizeChoices = new ArrayList<>();
    List<Size> videoSizeChoices = new ArrayList<>();
    /**
     * Elapsed recording time in milliseconds. It is advanced by 100 on each timerRunnable tick
     * rather than read from a clock, and reset to 0 before each start.
     */
    private int recordDuration = 0;
    private int cameraOrientation = 0;
    public boolean cameraOpened = false;
    /**
     * True between a successful start and the next stop. startPreview refuses while it is set, and
     * the shutter, back key and pause path stop the recording instead of doing their usual work.
     */
    private boolean isRecordingStarted = false;
    /**
     * Re-entry guard for startPreview and camera switching. The switch button also sets it
     * directly, and switchTheme clears it before a restart.
     */
    private boolean isPreviewing = false;
    private int flashIndex = 0;
    /**
     * Set by initViews and by setPaused(true). onWindowFocusChanged does its one-time pipeline
     * setup only while this is true, then clears it.
     */
    private boolean isFlashOn = false;
    private boolean isMusicSelected = false;
    private int[] videoAngles = new int[0];
    /**
     * flashSupported comes from the system feature list in initViews. flashOn mirrors what
     * setFlashMode last found on the camera. flashBusy blocks new flash changes during the
     * one-second icon refresh.
     */
    private boolean flashSupported = false;
    private boolean flashOn = false;
    private boolean flashBusy = false;
    /**
     * Two sentinel strings returned instead of a camera flash mode. setFlashMode returns
     * defaultFlashMode when the camera offers none of torch, on or red-eye. setFlashLightModeUi
     * returns flashInitMode while a previous change is still in its refresh window. Callers
     * compare them with equals.
     */
    private String defaultFlashMode = "FLASH_MODE_NONE";
    private String flashInitMode = "FLASH_MODE_INITTING";
    /**
     * Last snapped screen orientation. cameraCallback compares new readings against it and rotates
     * the icons only when it changes.
     */
    private ScreenOrientation screenOrientation = ScreenOrientation.PORTRAIT;
    /**
     * Screen-bright wake lock held from setPaused(false) until setPaused(true).
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * True for video mode, false for photo mode. It decides which size adapter the size menu shows
     * and which of the two size-option updaters actually posts its list.
     */
    private boolean isCaptureMode = true;
    private boolean isCountingDown = false;
    /**
     * Shared descriptor of the newest capture or album item. path is written from the picture
     * worker thread, the capture paths and the album callbacks. mediaType is set to 1 after a
     * photo and 0 after a video. A null path stops captureThumbnailAsync from retrying.
     */
    private ImageDetailInfo imageInfo = new ImageDetailInfo();
    private String albumPath = null;
    /**
     * Set by releaseCamera and cleared by clearPreview and onResume. While it is set, startPreview
     * refuses to open the camera.
     */
    private boolean cameraReleased = false;
    /**
     * Start timestamp for loadLastImage, where 0 means unset. The shutter and mode buttons fill it
     * with the current time. loadPreviewThumbnails, opening the album and cameraListener message
     * 35 reset it to 0.
     */
    private long lastImageId = 0L;
    /**
     * Accelerometer baseline. The first event seeds it, and afterwards it moves only when a
     * movement triggers a refocus.
     */
    private boolean sensorInitialized = false;
    private float lastAccelX = 0.0F;
    private float lastAccelY = 0.0F;
    private float lastAccelZ = 0.0F;
    /**
     * Cleared when a movement-triggered focus starts and set again in autoFocusCallback, so
     * movement starts at most one refocus at a time.
     */
    private boolean focusReady = true;
    /**
     * Read from the intent extra camera_type (default 0). 0 shows themes, 1 shows filters, and 2
     * shows filters plus a music bar. showCaptureMode sets it back to 0.
     */
    public int cameraMode = 0;
    /**
     * Preview width:height pair. computeDisplaySize derives the render view size from it,
     * switchTheme rewrites it, and autoFocus reads the width. 9:16 keeps the full screen height.
     */
    public int[] aspectRatio = {9, 16};
    /**
     * True while a theme is selected (switchTheme position > 0). setZoomLevel then sizes the bars
     * from the render view's measured size instead of screen arithmetic. A tap on the ratio button
     * clears it.
     */
    public boolean isRatioLocked = false;
    /**
     * Connection for the music service. If the connection arrives after recording has already
     * started, playback starts here. audioService is the reference used for pause, resume, play
     * and release.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.info("CameraActivity", "onServiceConnected =============绑定成功============");
            audioService = ((CaptureAudioService.LocalBinder) service).getService();
            CaptureAudioService.isBound = true;
            if (audioService != null) {
                audioService.setSoundEntity(soundEntity);
                if (isRecordingStarted) {
                    audioService.play();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.info("CameraActivity", "onServiceDisconnected=============断开绑定============");
            audioService = null;
        }
    };
    /**
     * cameraPaused is read by startPreview on worker threads. Each polling thread captures
     * previewGeneration, and setPaused(true) increments it under the lock, which makes those
     * threads return without starting anything.
     */
    private volatile boolean cameraPaused = false;
    private volatile int previewGeneration = 0;
    private boolean isSwitchingCamera = false;
    private boolean isMaterialLoaded = false;
    /**
     * Despite the name, restartPreview sets this to half the focus indicator size in pixels.
     * autoFocus subtracts it from the tap point to centre the indicator.
     */
    private float cameraViewAngle = 79.5F;
    private boolean isZooming = false;
    // Refreshes the effect and picture-in-picture lists when ads are installed or a subscription changes
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context appContext, Intent intent) {
            LogUtil.debug("test", "Shareactity has reached ");
            // Actions are compared exactly. A filter install redraws the effect list, a pip
            // install redraws the theme grid, and the third action redraws both.
            String action = intent.getAction();
            if (action.equals("ad_install_filter")) {
                refreshEffectList();
            } else if (action.equals("ad_install_pip")) {
                refreshAlbumGrid();
            } else if (action.equals("sub_su_sp_pager")) {
                refreshEffectList();
                refreshAlbumGrid();
            }
        }
    };
    /**
     * Title of the last theme picked in the theme grid.
     */
    private String effectName = "NONE";
    /**
     * Both timestamps are used only to compute the gap values written to the camera.txt timing
     * log.
     */
    long lastHandleTime = 0L;
    long elapsedTime = 0L;
    /**
     * Despite the name, this holds the raw theme-list JSON, either from the network callback or
     * from VideoEditorApplication.themesJson. downloadHandler message 10 parses it.
     */
    private String currentMusicPath;
    private Camera.AutoFocusCallback autoFocusCallback;
    private PointF focusPoint;
    private int focusAreaSize;
    private float focusDistance;
    /**
     * Pinch thresholds in pixels derived from the screen width. A spread of width / 30 must be
     * passed before zooming starts, and each further width / 60 counts as one zoom step. For a
     * 1080 px width these are 36 and 18.
     */
    private final int minZoomStep;
    private final int maxZoomStep;
    private int zoomLevel;
    private int maxZoom;
    private int lastTouchX;
    private int lastTouchY;
    boolean isPinching;
    OrientationDetector.OrientationListener cameraCallback;
    /**
     * zoomIndex points into availableZoomSteps, the camera's zoom ratios (100 = 1x), which
     * stepZoom fetches lazily. zoomRatio is the clamped ratio at that index.
     */
    int zoomIndex;
    List<Integer> availableZoomSteps;
    /**
     * Copies ratioStep after a tap on the ratio button, and is passed to switchTheme as the theme
     * type on focus and filter changes.
     */
    int effectIndex;
    float zoomRatio;
    Handler uiHandler;
    /**
     * timerHandler and timerRunnable together form the recording clock loop built in the
     * constructor.
     */
    Handler timerHandler;
    private long lastSpaceCheckTime;
    private Runnable timerRunnable;
    /**
     * Battery receiver registered in setPaused(false) and unregistered in onPause. It turns the
     * flash off at low battery.
     */
    private final BroadcastReceiver mediaReceiver;
    private CameraListener cameraListener;
    private Handler downloadHandler;
    private int musicIndex;
    private int effectStartIndex;
    /**
     * 1 for video and 0 for photo. It is set by the mode button, by capture intents, and to 1 by
     * the mode 2 setup.
     */
    int shootMode;
	/**
	 * Either 0 or 100 from setRecordProgress, or the filter index last passed to setClipFilter. A
	 * value of 100 means beauty is on for clicks, the countdown and recording. Any non-zero value
	 * selects the beauty-specific size preferences and adapter entries.
	 */
	private int beautyLevel = 0;
    /**
     * Receives changes from the image and video content observers. It reloads the album thumbnail
     * only while isGridOn is false.
     */
    private Handler captureHandler;

	/**
	 * Null until startPreview sets it from the first photo choice or the stored preference.
	 * setPreviewRatio then scales it, and a click in the size menu sets it directly.
	 */
	public static Size pictureSize;
    /**
     * Set by setPreviewTexture. resetCaptureState, setPaused(true) and the restart path of
     * switchTheme clear it, and polling threads wait for it to become true.
     */
    public static boolean isCameraReady = false;
    private RotateImageView switchButton;
    private LinearLayout zoomLayout;
    private RippleSingleBackground rippleBackground;
    private RotateImageView thumbnailView;
    private File recordFile;
    /**
     * Cleared at the end of the picture worker thread.
     */
    private boolean isCapturing;
    /**
     * Used as a one-second debounce for orientation changes in cameraCallback.
     */
    private boolean isBeautyOn = false;
    /**
     * True from onResume to onPause, so captureHandler reloads thumbnails only outside that
     * window.
     */
    private boolean isGridOn = false;
    private boolean isWaiting = false;
    private String selectedPath;
    /**
     * Render view size from computeDisplaySize. The size lists scale their candidates by
     * previewHeight / previewWidth, and the renderer ratios divide by previewHeight.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Checked by the worker started on uiHandler code 52, which resets every clip's filter to 0
     * when it is true.
     */
    boolean isPendingBeauty;
    int maxZoomValue;
    private int displayWidth;
    private int displayHeight;
    int videoWidth;
    int videoHeight;
	private RelativeLayout flashButtonLayout;
	
	private RelativeLayout cameraPreviewLayout;
	/**
	 * Self-timer step from 0 to 3. Any shutter press resets it to 0.
	 */
	private int timerStep;
	private ImageView recMarker;
	private RotateImageView effectButton;
	private RotateImageView toggleButton;
	private RotateImageView moreButton;
	private TextView musicNameText;
	/**
	 * Ratio step: 0 is full screen, 1 a 4:3 band and 2 a 1:1 band, as laid out by setPreviewRatio.
	 * Button icon colours follow it throughout, and it is stored in preferences for modes 1 and 2.
	 */
	private int ratioStep;
	/**
	 * True when launched for ACTION_IMAGE_CAPTURE. onResume then stays in photo mode, and the
	 * result overlay hides its video button.
	 */
	private boolean isFocusing = false;
	/**
	 * True while the self-timer countdown runs. The next shutter tap cancels the countdown through
	 * hideControls.
	 */
	private boolean isLandscape = false;
	private boolean created = false;

	/**
	 * 0 records with MediaRecorder and 1 records through PreviewView.cameraHelper. setClipFilter
	 * switches it to 1, and onDestroy sets it back to 0.
	 */
	public static int recordMode = 0;
	/**
	 * Lower bound for screenHeight: onCreate raises screenHeight to this value when it is larger.
	 */
	public static int maxPreviewHeight = 0;
	/**
	 * Directory in which MediaRecorder temp files are created.
	 */
	private File outputFile;

	float touchDistance;
    private RelativeLayout bottomBarLayout;

    /**
     * Position of the current theme. switchTheme compares each new position against it to decide
     * whether the preview must restart.
     */
    private int themePosition;
    /**
     * Last beauty slider value, replayed by onWindowFocusChanged when beauty is on.
     */
    private int beautyProgress;

    private ImageOptions albumOptions;
    private ImageOptions thumbOptions;

    /**
     * Set by setPaused(true). The next focus gain then calls restartPreview instead of choosing a
     * theme again.
     */
    private boolean restartPending = false;
    /**
     * Last filter position picked in the effect list or set by the beauty toggle.
     */
    private int selectedFilterPosition;
    /**
     * Theme id picked in the grid, replayed on the next focus gain in mode 0.
     */
    int currentThemeId;


    private RelativeLayout rootLayout3;
    private RotateImageView modeSwitchButton;
    private LinearLayout recDurationLayout;
    private LinearLayout ratioParentLayout;
    private ImageView previewBorderView;

    private LinearLayout modeHintLayout;
    private ImageView modeIcon;

    private View contentView;
    private RadioGroup modeGroup;
    private RelativeLayout moreButtonLayout;
    private RelativeLayout timerButtonLayout;
    private RelativeLayout musicParentLayout;
    private RelativeLayout ratioButtonLayout;
    private RelativeLayout homeButtonLayout;
    private RelativeLayout effectLayout;
    private RotateImageView filterIcon;
    private RotateImageView switchShootButton;
    private RelativeLayout switchShootLayout;
    private LinearLayout navigationLayout;
    private LinearLayout flashParentLayout;
    private LinearLayout beautyParentLayout;
    private LinearLayout homeParentLayout;
    public static Size recordVideoSize;
	private TextView timerText;
	private FrameLayout cameraSteadyLayout;
	private RadioGroup cameraModeGroup;
	private File captureFile;
	private float indicatorWidth = 79.5F;
	/**
	 * Beauty on or off for the icon and slider. It is set only through setBeautyEnabled.
	 */
	private boolean beautyEnabled;
    /**
     * MediaRecorder output, created anew for each recording in outputFile and moved into place by
     * renameCapturedFile.
     */
    private File tempVideoFile;
    private RelativeLayout contentLayout;
    private ImageView imageView;
    private RelativeLayout controlLayout;
    List<String> filePaths;
    private boolean captureFinished = false;
    /**
     * Icon resource shared by the immediate flash icon update and the delayed one.
     */
    int flashIconRes;
    private int lastOrientation;
    private boolean onPreviewReady = false;

	private int orientationState;

    /**
     * Theme type last applied by the runnable that switchTheme posts.
     */
    private int currentFxType;

    private RotateImageView theme_thumbnail_rl;

    /**
     * Builds every callback, handler and runnable while the activity object is constructed, before
     * onCreate runs. The Handlers bind to the constructing thread's Looper, and onCreate relies on
     * uiHandler and captureHandler already existing.
     */
    public CameraActivity() {
        new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                LogUtil.debug("CameraActivity", "myShutterCallback:onShutter...");
            }
        };
        new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                LogUtil.debug("CameraActivity", "myRawCallback:onPictureTaken...");
            }
        };
        // Writes the JPEG bytes to a new photo path on a worker thread, records it in imageInfo as
        // a photo, scans it and calls onCaptureMessage. The preview restarts at once on the
        // calling thread, without waiting for the save to finish.
        new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {

                LogUtil.debug("CameraActivity", "mJpegPictureCallback onPictureTaken begin...");
                FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "TakePicture by system camera---onPictureTaken（收到相机回传数据）gap:" + (TimeUtil.currentTimeMillis() - lastHandleTime) + "/" + (TimeUtil.currentTimeMillis() - elapsedTime));

                lastHandleTime = TimeUtil.currentTimeMillis();
                rippleBackground.stopRippleAnimation();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "TakePicture by system camera---onPictureTaken savebitmap-1（线程开始处理相机回传数据）" + (TimeUtil.currentTimeMillis() - lastHandleTime) + "/" + (TimeUtil.currentTimeMillis() - elapsedTime));

                        lastHandleTime = TimeUtil.currentTimeMillis();
                        FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "TakePicture by system camera---onPictureTaken savebitmap-2（线程将相机回传数据转化成BITMAP） gap:" + (TimeUtil.currentTimeMillis() - lastHandleTime) + "/" + (TimeUtil.currentTimeMillis() - elapsedTime));

                        lastHandleTime = TimeUtil.currentTimeMillis();
                        if (data != null) {
                            FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "TakePicture by system camera---onPictureTaken savebitmap-3 w*h:" + pictureSize.getWidth() + "*" + pictureSize.getHeight() + " (线程处理bitmap旋转) gap:" + (TimeUtil.currentTimeMillis() - lastHandleTime) + "/" + (TimeUtil.currentTimeMillis() - elapsedTime));

                            lastHandleTime = TimeUtil.currentTimeMillis();
                            String photoPath = FileManager.getCameraPhotoPath();
                            try {
                                FileOutputStream photoOutput = new FileOutputStream(new File(photoPath));
                                photoOutput.write(data);
                                photoOutput.flush();
                                photoOutput.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "TakePicture by system camera---onPictureTaken savebitmap-4(线程处理bitmap旋转) gap:" + (TimeUtil.currentTimeMillis() - lastHandleTime) + "/" + (TimeUtil.currentTimeMillis() - elapsedTime));

                            lastHandleTime = TimeUtil.currentTimeMillis();

                            if (FileUtil.isFileExist(photoPath)) {
                                imageInfo.path = photoPath;
                                imageInfo.mediaType = 1;

                                onCaptureMessage();
                                new MediaFileScanner(CameraActivity.this, new File(imageInfo.path));
                                FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "TakePicture by system camera---onPictureTaken savebitmap-5(结束) gap:" + (TimeUtil.currentTimeMillis() - lastHandleTime) + "/" + (TimeUtil.currentTimeMillis() - elapsedTime));

                                lastHandleTime = TimeUtil.currentTimeMillis();
                            }
                        }

                        isCapturing = false;
                    }
                }).start();
                //重新启动预览
                LogUtil.debug("CameraActivity", "mJpegPictureCallback onPictureTaken 1...");
                camera.startPreview();
                LogUtil.debug("CameraActivity", "mJpegPictureCallback onPictureTaken 2...");
            }
        };
        selectedPath = null;
        // Ends a focus run: it cancels auto focus, lets movement trigger a refocus again, and
        // hides the focus indicator held in backButton.
        autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera focusCamera) {
                camera.cancelAutoFocus();
                focusReady = true;
                backButton.setVisibility(View.INVISIBLE);
            }
        };
        new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                BitmapFactory.decodeByteArray(data, 0, data.length);
                camera.stopPreview();
                camera.startPreview();
                cameraOpened = true;
            }
        };
        // Pinch state. focusPoint holds the last touch-down position, focusAreaSize is 2 while a
        // two-finger pinch is armed, and focusDistance is the finger spacing at the last applied
        // zoom step.
        focusPoint = new PointF();
        focusAreaSize = 0;
        focusDistance = 1.0F;
        isZooming = false;
        minZoomStep = VideoEditorApplication.getScreenDimension(this, true) / 30;
        maxZoomStep = VideoEditorApplication.getScreenDimension(this, true) / 60;
        previewWidth = 0;
        previewHeight = 0;
        surfaceWidth = 0;
        surfaceHeight = 0;
        isPendingBeauty = false;
        // Quantizes raw orientation events and rotates the icons whenever the snapped screen
        // orientation changes.
        cameraCallback = new OrientationDetector.OrientationListener() {
            @Override
            public void onOrientation(int orientation) {
                LogUtil.debug("CameraActivity", "onOrientationChanged-1:" + orientation);
                //取最接近的90度倍数
                deviceOrientation = (orientation + 45) / 90 * 90 % 360;
                LogUtil.debug("CameraActivity", "onOrientationChanged-2:" + deviceOrientation);
                // Example: 100 degrees gives (145 / 90) * 90 = 90, which is LANDSCAPE_REVERSE. 350
                // gives 360 % 360 = 0, which is PORTRAIT. 180 also maps to PORTRAIT, so upside
                // down is treated as upright.
                ScreenOrientation sO = ScreenOrientation.PORTRAIT;
                switch (deviceOrientation) {
                    case 0:sO = ScreenOrientation.PORTRAIT;
                        break;
                    case 90:sO = ScreenOrientation.LANDSCAPE_REVERSE;
                        break;
                    case 180:sO = ScreenOrientation.PORTRAIT;
                        break;
                    case 270:sO = ScreenOrientation.LANDSCAPE;
                        break;
                    case 360:sO = ScreenOrientation.PORTRAIT;
                        break;
                }
                if (screenOrientation != sO && !isBeautyOn) {//当新旧方向发生变化时
                    // The previous angle passed to applyOrientation is 270 for LANDSCAPE, 90 for
                    // LANDSCAPE_REVERSE and 0 otherwise. isBeautyOn then blocks further changes
                    // for 1000 ms.
                    int previousDeviceOrientation = 0;
                    switch (screenOrientation) {
                        case LANDSCAPE:previousDeviceOrientation = 270;
                            break;
                        case LANDSCAPE_REVERSE:previousDeviceOrientation = 90;
                            break;
                        default:
                            break;
                    }

                    screenOrientation = sO;
                    isBeautyOn = true;
                    applyOrientation(screenOrientation, previousDeviceOrientation);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isBeautyOn = false;
                        }
                    }, 1000L);
                }
            }
        };
        maxZoomValue = 0;
        availableZoomSteps = null;
        zoomIndex = 0;
        zoomRatio = 1.0F;
        // This Handler is created in the constructor without a Looper, so it is bound to the
        // thread that constructs the activity. Codes: -1 error text, 0 hide zoomLayout, 2
        // thumbnail bitmap, 52 background init finished.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        // Only error texts containing FxRender close the screen, after a toast and
                        // a 1.5 s delay. Other texts are only logged.
                        String errType = (String) msg.obj;
                        LogUtil.error("CameraActivity", "FX_STATE_UNEXCEPTION unexception info:" + errType);
                        if (errType.contains("FxRender")) {
                            ToastHelper.showStringRes(R.string.cannot_support_record_video);
                            postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1500L);
                        }
                        break;
                    case 0:
                        // Code 0 hides the zoom label. setZoom removes any pending code 0 and
                        // sends it again with a 2.5 s delay on every zoom change, so the label
                        // hides 2.5 s after the last change.
                        if (zoomLayout != null
                                && zoomLayout.getVisibility() == View.VISIBLE) {
                            zoomLayout.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 2:
                        FileWriterUtil.getInstance().writeToSharedFile("camera.txt",
                                "IMsgListener---7" + " gap:" + (TimeUtil.currentTimeMillis() - lastHandleTime) + "/" + (TimeUtil.currentTimeMillis() - elapsedTime));
                        lastHandleTime = TimeUtil.currentTimeMillis();
                        Bitmap bitmap = (Bitmap) msg.obj;
                        if (bitmap != null) {
                            thumbnailView.setImageBitmap(bitmap);
                        }
                        break;
                    case 52:
                        LogUtil.debug("CameraActivity", "FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED is called~" + "  onPrepareBeautyFilter:" + isPendingBeauty);
                        // Polls isCameraReady every 100 ms on a worker thread so the UI thread is
                        // not blocked. There is no timeout: the thread keeps looping until the
                        // flag becomes true, or ends once the screen is paused.
                        final int generation = previewGeneration;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                //等待相机就绪
                                while (!isCameraReady) {
                                    if (generation != previewGeneration) {
                                        return;
                                    }
                                    try {
                                        LogUtil.debug("CameraActivity", "FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED is called~" + " 1111");
                                        Thread.sleep(100L);
                                    } catch (Exception e) {
                                    }

                                }
                                // previewView must be non-null by this point. isPendingBeauty is
                                // cleared before the clips are changed, so the filter reset and
                                // updateEffect run once per pending request.
                                if (isPendingBeauty && previewView.closeAddMusic && mediaDatabase != null) {

                                    isPendingBeauty = false;
                                    for (MediaClip mClip : mediaDatabase.getClipArray()) {
                                        setClipFilter(mClip, 0);
                                    }

                                    cameraConfig.setMediaDatabase(mediaDatabase);
                                    cameraConfig.refresh(true, 9);
                                }
                            }
                        }).start();

                        break;
                    default:
                        break;
                }
            }
        };
        // Code 1 re-posts timerRunnable. The runnable schedules code 1 100 ms ahead on each tick,
        // so the clock runs ten times a second while isRecordingStarted is true and ends on the
        // first tick after it clears.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    post(timerRunnable);
                }
            }
        };
        lastSpaceCheckTime = 0L;
        // One recording clock tick. It advances and shows the duration, and every two seconds
        // rechecks free storage.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                if (isRecordingStarted) {
                    int storageIndex = 1;
                    timerHandler.sendEmptyMessageDelayed(1, 100L);
                    recordDuration = recordDuration + 100;
                    // Above 1024 MB free, only the elapsed time is shown. Otherwise the label
                    // reads the elapsed time, a slash and maxDurationText, the estimate made when
                    // recording started.
                    if (freeSpaceMb > 1024.0) {
                        durationText.setText(SystemUtility.getTimeMinSecFormt(recordDuration));
                    } else {
                        durationText.setText(SystemUtility.getTimeMinSecFormt(recordDuration) + "/"
                                + maxDurationText);
                    }
                    //每两秒检查一次剩余空间
                    if (System.currentTimeMillis() - lastSpaceCheckTime > 2000L) {
                        // Storage index 2 is used when secondary storage is in use, and 1
                        // otherwise; takePicture and startRecording choose the same way.
                        if (VideoEditorApplication.isUseSecondaryStorage()) {
                            storageIndex = 2;
                        }
                        freeSpaceMb = FileUtil.getFreeSpaceMb(Tools.getSdCardFreeSize(storageIndex));
                        // Under 10 MB the recording is stopped at once, and the warning toast
                        // follows 2.5 s later. In debuggable builds with enough space, the
                        // remaining space is shown as a toast instead.
                        if (freeSpaceMb < 10.0) {
                            startRecording(false);
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showStringRes(R.string.camera_freememory_space_no_shooting_tip);
                                }
                            }, 2500L);
                        } else if (Tools.isDebuggable(appContext)) {
                            ToastHelper.showText("剩余空间："
                                    + FileUtil.getAvailableSizeText(Tools.getSdCardFreeSize(storageIndex), 3, 1073741824L));
                        }
                        lastSpaceCheckTime = System.currentTimeMillis();
                    }
                }
            }
        };
        // Battery receiver. ACTION_BATTERY_CHANGED turns the flash off at 15% or below, and the
        // low and okay actions change nothing.
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("android.intent.action.BATTERY_CHANGED")) {
                    // Example: level 30 with scale 200 gives 30 * 100 / 200 = 15. That is at the
                    // limit, so a lit flash is switched off and a toast is posted.
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    int batteryLevel;
                    synchronized (this) {
                        batteryLevel = level * 100 / scale;
                    }
                    LogUtil.info("CameraActivity", "mBatteryLevel = " + batteryLevel + " %");
                    if (batteryLevel <= 15 && flashOn) {
                        setFlashLightModeUi(!flashOn);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showStringRes(R.string.camera_low_battery_tip);
                            }
                        });
                    }
                } else if (!action.equalsIgnoreCase("android.intent.action.BATTERY_LOW")) {
                    action.equalsIgnoreCase("android.intent.action.BATTERY_OKAY");
                }
            }
        };
        cameraListener = new CameraListener();
        // Observer messages clear imageInfo.path and reload the album thumbnail, but only while
        // the screen is not resumed (isGridOn false).
        captureHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isGridOn) {
                    imageInfo.path = null;
                    loadAlbumImages();
                }
                super.handleMessage(msg);
            }
        };
        displayWidth = 0;
        displayHeight = 0;
        videoWidth = 0;
        videoHeight = 0;
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        /**
         * 下载相关的handler
         */
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // All codes come from this class: 5 from onProgress, 3 from onDownloadError, 4
                // from onMaterialUpdateFinish, and 10 or 2 from the theme API callback.
                switch (msg.what) {
                    //正在下载
                    case 5:
                        Bundle bundle2 = msg.getData();
                        int materialIDOld = bundle2.getInt("materialID");
                        int process = bundle2.getInt("process");
                        // Views in the theme grid are found by tags built from the material id.
                        // Cells not currently laid out are not found and are skipped. A progress
                        // of 0 changes nothing.
                        if (themeGrid != null) {
                            if (process != 0) {
                                ProgressBar pb = (DownloadProgressBar) themeGrid.findViewWithTag("pb" + materialIDOld);

                                if (pb != null) {
                                    if (pb.getVisibility() != View.VISIBLE) {
                                        pb.setVisibility(View.VISIBLE);
                                    }
                                    pb.setMax(100);
                                    pb.setProgress(process);
                                }
                                ImageView iv_down = (ImageView) themeGrid.findViewWithTag("iv_down" + materialIDOld);
                                if (iv_down != null) {
                                    if (iv_down.getVisibility() != View.GONE) {
                                        iv_down.setVisibility(View.GONE);
                                    }
                                }
                                TextView tv_prec = (TextView) themeGrid.findViewWithTag("tv_process" + materialIDOld);

                                if (tv_prec != null) {
                                    if (tv_prec.getVisibility() != View.VISIBLE) {
                                        tv_prec.setVisibility(View.VISIBLE);
                                    }
                                    tv_prec.setText(process + "%");

                                }
                            }
                        }
                        break;
                    case 3://开始下载
                        // Code 3 refreshes the grid, then shows one toast. It says storage is full
                        // when free space is below the bytes still to download, network bad when
                        // offline, and the error text otherwise.
                        Bundle bundle = msg.getData();
                        SiteInfoBean siteInfoBean = (SiteInfoBean) bundle.getSerializable("item");
                        if (siteInfoBean == null) {
                            return;
                        }
                        if (themeAdapter != null) {
                            themeAdapter.notifyDataSetChanged();
                        }
                        long store = StorageUtil.getAvailableStorage();
                        if (store < siteInfoBean.fileSize - siteInfoBean.downloadLength) {
                            ToastHelper.showStringResWithGravity(R.string.download_sd_full_fail, -1, 0);
                        } else {
                            if (!NetworkUtil.isConnected(BaseActivity.context)) {//判断网络是否连接中断
                                ToastHelper.showStringResWithGravity(R.string.network_bad, -1, 0);
                            } else {
                                ToastHelper.showText(bundle.getString("msg"));
                            }
                        }
                        break;
                    case 4://下载完成
                        Bundle bundle3 = msg.getData();
                        // The downloaded theme's cell loses its download icon.
                        for (int i = 0; themeAdapter != null && i < themeAdapter.getCount(); i++) {
                            if (themeAdapter.getItem(i).id == bundle3.getInt("materialID")) {
                                themeAdapter.getItem(i).downloadState = 0;
                            }
                        }
                        if (themeAdapter != null) {
                            themeAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        ToastHelper.showStringResWithGravity(R.string.network_bad, -1, 0);
                        break;
                    case 10:
                        // Code 10 parses the stored theme JSON and prefixes each material's icon
                        // and picture names with the resource base so they become full addresses.
                        // It then refreshes each download status and shows the theme grid. The
                        // parsed list replaces materialList, which buildMaterialList merges in.
                        Gson gson1 = new Gson();
                        MaterialResult mr1 = gson1.fromJson(currentMusicPath, MaterialResult.class);
                        String mResource_url = mr1.getResource_url();
                        materialList = new ArrayList<Material>();
                        materialList = mr1.getMateriallist();
                        for (int i = 0; i < materialList.size(); i++) {
                            materialList.get(i).setMaterial_icon(mResource_url + materialList.get(i).getMaterial_icon());
                            materialList.get(i).setMaterial_pic(mResource_url + materialList.get(i).getMaterial_pic());
                        }
                        StorageUtil.refreshMaterialStatus(appContext, materialList);
                        showThemeGrid(true);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Posted on the main thread through EventBus. A true flag redraws both the filter list and the
     * theme grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HiddenButtonEvent(FlagHolder flagHolder) {
        if (flagHolder.getValue()) {
            refreshEffectList();
            refreshAlbumGrid();
        }
    }

    //-----------------------网络请求接口回调
    @Override
    public void VideoShowActionApiCallBake(String api_url, int actionID, String msg) {
        LogUtil.error("AppStoreFragment", String.format("actionID = %d and msg = %s", Integer.valueOf(actionID), msg));
        // Only the theme list endpoint with actionID 1 is handled. When interface_url is present
        // it is stored globally, with a flag set from a host marker in it. The body is kept in
        // currentMusicPath and parsed on the UI thread through message 10, and a JSON error sends
        // message 2.
        if (api_url.equals("/themeClient/getThemes.htm")) {
            if (actionID == 1) {
                try {
                    JSONObject object = new JSONObject(msg);
                    if (object.has("interface_url")) {
                        VideoEditorApplication.interfaceUrl = object.getString("interface_url");
                        if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")) {
                            VideoEditorApplication.isCloudFront = true;
                        } else {
                            VideoEditorApplication.isCloudFront = false;
                        }
                    }
                    currentMusicPath = msg;
                    if (actionID == 1) {
                        downloadHandler.sendEmptyMessage(10);
                    } else {
                        downloadHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadHandler.sendEmptyMessage(2);
                }
            }
        }
    }

	/**
	 * Order matters here. initViews finds the views before the countdown helper and click
	 * listeners use them, and handleThirdPartyIntent sets cameraReady before the thumbnail check.
	 * The root view stays invisible until restartPreview shows it, and the camera is opened later,
	 * after window focus.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LogUtil.info(CameraActivity.class.getSimpleName(), "onCreate begin");
		LogUtil.info("StartAppTimer","CameraActivity.onCreate begin");

		super.onCreate(savedInstanceState);
		created = true;

		SdkManager.Companion.init(getApplication());
		SdkManager.getInstance().attach(this);
		LogUtil.info("StartAppTimer","CameraActivity.onCreate 1");
		appContext = this;
		// Paired with the unregister in onDestroy; HiddenButtonEvent receives posts from this
		// point on.
		EventBus.getDefault().register(appContext);
		CameraActivity.currentInstance = this;
		registerAdReceiver();

		UncaughtExceptionReporter.setHandler(uiHandler);

		VideoEditorApplication.activityMap.put("CameraActivity", appContext);

		albumManager = AlbumManager.getInstance();

		createMediaObservers();

		Intent intent = getIntent();
		// The intent action is kept in currentFilterName. Any non-null action, including MAIN,
		// shows the subscription dialog when purchases are enabled and the user is not subscribed.
		// Pressing back on that dialog closes the screen.
		currentFilterName = intent.getAction();
		LogUtil.debug("CameraActivity","action:"+currentFilterName);
		if (null!=currentFilterName)
		{
			if(PurchaseManager.getInstance().isPurchaseEnabled(appContext) 
					&& !SettingsUtil.isSubscribed(appContext)){
				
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
		// Enabled in onResume and disabled in onPause; its events go to cameraCallback.
		cameraManager = new OrientationDetector(this, cameraCallback);
		
		LogUtil.info("StartAppTimer","CameraActivity.onCreate 5");
		WindowManager manager =  (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = VideoEditorApplication.getScreenDimension(appContext,
				true);
		// Example: with screenHeight 1920 and maxPreviewHeight 2000, the height becomes 2000.
		screenHeight = VideoEditorApplication.screenHeight;
		if(maxPreviewHeight > screenHeight){
			screenHeight = maxPreviewHeight;
		}
		
		LogUtil.info("StartAppTimer","CameraActivity.onCreate 6");
		// previewWidth and previewHeight must be known before initViews builds the size lists from
		// them.
		computeDisplaySize(shootMode == 1);
		LogUtil.info("StartAppTimer","CameraActivity.onCreate 7");
		rootView = LayoutInflater.from(this).inflate(
				com.xcamera.bvideo.cam.R.layout.activity_camera, null);
        // cameraMode has to be read before initViews, which lays the screen out according to it.
        cameraMode = getIntent().getIntExtra("camera_type", 0);
		StatsManager.reportEvent("APP_EDIT");
		setContentView(rootView);
		LogUtil.info("StartAppTimer","CameraActivity.onCreate 8");

		rootView.setVisibility(View.INVISIBLE);

		new ImageLoader(this);

		// 手势检测 --初始化
		gestureDetector = new GestureDetector(this, this);

		LogUtil.info("StartAppTimer","CameraActivity.onCreate 9");
		initViews();
		LogUtil.info("StartAppTimer","CameraActivity.onCreate A");
		initCountdown();
		LogUtil.info("StartAppTimer","CameraActivity.onCreate B");
		setClickListeners();
		LogUtil.info("StartAppTimer","CameraActivity.onCreate C");
		initOutputFile();
		LogUtil.info("StartAppTimer","CameraActivity.onCreate D");
		handleThirdPartyIntent();
		LogUtil.info("StartAppTimer","CameraActivity.onCreate E");
		LogUtil.info("StartAppTimer","CameraActivity.onCreate F");
        
		initDefaults();
		LogUtil.info("StartAppTimer","CameraActivity.onCreate G");

		// A normal launch shows the default album picture until loadPreviewThumbnails finds a real
		// one.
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
		LogUtil.info("StartAppTimer","CameraActivity.onCreate H");
		// The accelerometer listener is registered in onResume and removed in onPause.
		// onSensorChanged uses it to refocus after movement.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		LogUtil.info("StartAppTimer","CameraActivity.onCreate end");
	}


	/**
	 * Handles the music picker and any result carrying isVideosMuteFlag. A null intent is ignored,
	 * and a music result without an item resets the label to the prompt text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		if (!data.getBooleanExtra("isVideosMuteFlag", false)) {

			SoundEntity sound = (SoundEntity) data
					.getSerializableExtra("item");
			if (sound == null) {
				musicNameText.setText(com.xcamera.bvideo.cam.R.string.choose_your_music);

				return;
			}
			musicNameText.setText(sound.name);
			soundEntity = sound;
			if (audioService!=null)
			{
				audioService.setSoundEntity(soundEntity);
			}
			// The chosen track path is also handed to PreviewView.cameraHelper as its background
			// music.
			if (soundEntity != null)
			{
				PreviewView.cameraHelper.setBackgroundMusicPath(soundEntity.path);
			}

		} else {
			// A mute-flag result replaces mediaDatabase with the returned one and copies
			// isVideosMute into it before posting message 44 to uiHandler.
			mediaDatabase = (MediaDatabase) data
					.getSerializableExtra("serializableImgData");
			mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute",
					false);
			Message msg = new Message();
			msg.what = 44;
			uiHandler.sendMessage(msg);

		}
	}

	/**
	 * Back closes things in a fixed order: the capture result overlay, the filter popup, then an
	 * active recording. Only after those does it leave. Capture-intent launches release the camera
	 * and exit through AppExitHelper with RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		if (cameraPreviewLayout != null
				&& cameraPreviewLayout.getVisibility() == View.VISIBLE) {
			cameraPreviewLayout.setVisibility(View.GONE);
			return;
		}
		if (filterPopup != null && filterPopup.isShowing()) {
			filterPopup.dismiss();
			return;
		}
		if (isRecordingStarted) {
			startRecording(false);
			return;
		}
		// Removing the views detaches the render view from rootLayout before leaving.
		if (rootLayout != null) {
			rootLayout.removeAllViews();
		}
		if (cameraReady) {
			releaseCamera();
			if (cameraPreviewLayout.getVisibility() == View.VISIBLE) {
				cameraPreviewLayout.setVisibility(View.GONE);
			} else { 
				setResult(RESULT_CANCELED, null);
				AppExitHelper.getInstance().exit((Context) this);
			}
			return;
		}
		// A normal launch closes the size menu if open, then finishes with RESULT_CANCELED.
		if (dpiLayout.getVisibility() == View.VISIBLE) {
			animateMenuPanel(false);
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Most branches first close the size menu when it is open, so a tap on any other control also
	 * dismisses it.
	 */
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
			// Taps within 500 ms of the previous one are ignored. Each accepted tap flips between
			// photo (shootMode 0) and video (1).
			if (TimeUtil.getInstance().isFastDoubleClick(v, 500L)) {
				return;
			}

			if(lastImageId==0L){
				lastImageId = System.currentTimeMillis();
			}

			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			
			if (shootMode == 1) {
				setVideoMode(false);
			} else {
				setVideoMode(true);
			}

		}
			break;

		case com.xcamera.bvideo.cam.R.id.clip_rotate_layout:
			// Opens the album for the newest capture only when a thumbnail path exists.
			String imageUrl = imageInfo.path;
			if (imageUrl != null && !imageUrl.equals("")) {
				loadLastImage();
			}
			break;
		case com.xcamera.bvideo.cam.R.id.rl_capture_picture:
			// Taps within one second are ignored. This button is shown while recording video, and
			// it calls onPhotoTaken.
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
			// The flash is refused without the camera flash feature or at 15% battery or less.
			// setFlashLightModeUi returns a sentinel when the camera has no usable mode or a
			// previous change is still refreshing.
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
			
			boolean flashOnNow = !flashOn;
			String currentFlashMode = setFlashLightModeUi(flashOnNow);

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
			// Toggles beauty. At level 100 it turns beauty off, otherwise on, each time with
			// slider progress 100.
			setRecordProgress(beautyLevel != 100, 100);

		}
			break;
		case com.xcamera.bvideo.cam.R.id.rl_music_parent:
			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			// Request code 1; the chosen track comes back in onActivityResult.
			final Intent intent = new Intent(CameraActivity.this,
					MusicActivityNew.class);
			intent.putExtra("REQUEST_CODE", 1);
			intent.putExtra("serializableImgData", mediaDatabase);
			startActivityForResult(intent, 1);
			break;
		case com.xcamera.bvideo.cam.R.id.bt_more_parent:
			// A selected moreButton means the panel is open, so this tap only closes it.
			if (moreButton.isSelected()) {
				animateMenuPanel(false);
				return;
			}
			// Mode 1 fills the list with video sizes as type 0, and any other mode with photo
			// sizes as type 1. Each uses its own adapter.
			if (shootMode == 1) {
				videoSizeAdapter.setItems(buildVideoSizeList(), 0,
						cameraIndex, beautyLevel > 0);
				optionList.setAdapter(videoSizeAdapter);
			} else {
				photoSizeAdapter.setItems(buildPhotoSizeList(), 1, cameraIndex,
						beautyLevel > 0);
				optionList.setAdapter(photoSizeAdapter);
			}
			animateMenuPanel(true);
			break;
		case com.xcamera.bvideo.cam.R.id.bt_switch_shoot_parent: {
			
			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			// A switch is refused with only one camera, or while a switch or preview start is
			// running. When a camera is open, it is released on the UI thread and the index
			// flipped between 0 and 1. The reopen runs on a worker thread, which clears
			// isPreviewing just before calling startPreview.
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
				isPreviewing = true;
				if (cameraOpened) {
					if (null != camera) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}
					cameraIndex = (++cameraIndex) % 2;
					cameraOpened = false;
				}

				LogUtil.info("CameraActivity", "cameraIndex:" + cameraIndex);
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
			// Clearing the lock makes setZoomLevel use setPreviewRatio, which sizes the bars from
			// the screen dimensions.
			isRatioLocked = false;
			// ratioStep is the ratio step and cycles 0, 1, 2, 0. setZoomLevel always gets the
			// new step, effectIndex mirrors it, and Tools stores it.
			if (ratioStep == 0) {
				setZoomLevel(1);
				ratioStep = 1;

			} else if (ratioStep == 1) {
				setZoomLevel(2);
				ratioStep = 2;
			} else if (ratioStep == 2) {
				setZoomLevel(0);
				ratioStep = 0;
			}

			effectIndex = ratioStep;
			// Stored so that restartPreview restores the step in modes 1 and 2; mode 0 always uses
			// step 2.
			VideoEditorPrefs.setCameraRatioModeFlag(this, ratioStep);
			break;
		case com.xcamera.bvideo.cam.R.id.bt_timer_parent:
			if (dpiLayout.getVisibility() == View.VISIBLE) {
				animateMenuPanel(false);
			}
			// timerStep is the timer step, cycling 0, 1, 2, 3 and back to 0. The drawables
			// mark these as off, 3 s, 5 s and 10 s.
			if (timerStep == 0) {
				timerStep = 1;
				timerButton.setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_timer3s);
			} else if (timerStep == 1) {
				timerStep = 2;
				timerButton.setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_timer5s);

			} else if (timerStep == 2) {
				timerStep = 3;
				timerButton.setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_timer10s);

			} else if (timerStep == 3) {
				timerStep = 0;
				// When the timer returns to off, the off icon depends on the ratio step in
				// ratioStep. Step 1 picks it by whether a navigation bar is present.
				switch (ratioStep) {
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

			// While the countdown is running, this tap cancels it and restores the controls.
			if (isLandscape) {
				hideControls();
				return;
			}

			if (TimeUtil.getInstance().isFastDoubleClick(v, 1000L)) {
				return;
			}

			// A recording in progress is stopped at once, regardless of the timer setting.
			if (shootMode == 1 && isRecordingStarted) {
				handleShutterClick();
				return;
			}

			// With a timer set, the controls are hidden and the countdown helper runs for 3, 5 or
			// 10. The helper reports back through onSettingsChanged, which restores the controls
			// and fires the shutter.
			if (timerStep == 0) {
				handleShutterClick();
			} else if (timerStep == 1) {
				resetViewVisibility();
				animateFocusView(3);
				isLandscape = true;
			} else if (timerStep == 2) {
				resetViewVisibility();
				animateFocusView(5);
				isLandscape = true;
			} else if (timerStep == 3) {
				resetViewVisibility();
				animateFocusView(10);
				isLandscape = true;
			}

			if (timerStep == 0) {
				if (shootMode == 1) {
				} else {
				}
			} else if (timerStep == 1) {
				if (shootMode == 1) {
				} else {
				}
			} else if (timerStep == 2) {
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

	/**
	 * Only listeners are detached here. The camera, preview, flash and wake lock are released in
	 * onStop through setPaused(true).
	 */
	@Override
	protected void onPause() {
		LogUtil.info(CameraActivity.class.getSimpleName(), "onPause begin");
		
		OrientationEventListener listener = cameraManager;
		if(listener!=null){
			listener.disable();
		}
		isGridOn = false;
		sensorManager.unregisterListener(this);
		super.onPause();
		 // Matches the registration that setPaused(false) makes in each onResume.
		 unregisterReceiver(mediaReceiver);
	}

	/**
	 * Tears down what onCreate set up: the music service, EventBus, the capture flags, the static
	 * recordMode, the event listeners, the ad receiver and the content observers.
	 */
	@Override
	protected void onDestroy() {

		LogUtil.info(CameraActivity.class.getSimpleName(),
				"onDestroy begin");
		
		unbindCaptureService();
		EventBus.getDefault().unregister(appContext);
		super.onDestroy();
		

		resetCaptureState();
		// The static recordMode goes back to 0, recording with MediaRecorder.
		recordMode = 0;

		unregisterEventReceivers();

		try {
		    unregisterReceiver(adReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		unregisterContentObservers();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LogUtil.info(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + LogUtil.arrayToString(permissions) + " grantResults:" + LogUtil.arrayToString(grantResults));
		// Request code 1 toggles recording once permission is granted; a refusal only shows a
		// toast.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startRecording(!isRecordingStarted);
			} else {
				ToastHelper.showStringRes(com.xcamera.bvideo.cam.R.string.user_refuse_permission_audio_recorder_tip);
			}
		}
	}

	

	@Override
	protected void onRestart() {
		LogUtil.info(CameraActivity.class.getSimpleName(),
				"onRestart begin");
		super.onRestart();
	}

	/**
	 * Capture-intent launches reapply their fixed mode, photo for image capture and video
	 * otherwise. setPaused(false) registers the battery receiver and takes the wake lock, and
	 * clearing cameraReleased lets startPreview open the camera again.
	 */
	@Override
	protected void onResume() {
		LogUtil.info(CameraActivity.class.getSimpleName(), "onResume begin");
		LogUtil.info("StartAppTimer", "CameraActivity.onResume begin");
		
		VideoEditorApplication.getInstance().vsApiListener = this;
		OrientationEventListener listener = cameraManager;
		if(listener!=null){
			listener.enable();
		}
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
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		super.onResume();
		LogUtil.info("StartAppTimer", "CameraActivity.onResume end");
	}

    /**
     * Refocuses at the centre of the visible preview when the device moves. A move is a change
     * above 4.5 on the x or y axis or above 22.5 on z, measured against the baseline stored at the
     * last refocus.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
            LogUtil.info("SensorChanged", "sensorType:" + event.sensor.getType());
            return;
        }
        float[] values = event.values;
        float accelX = values[0];
        float accelY = values[1];
        float accelZ = values[2];
        if (!sensorInitialized) {
            lastAccelX = accelX;
            lastAccelY = accelY;
            lastAccelZ = accelZ;
            sensorInitialized = true;
        }
        // Example: a baseline of (0, 9.8, 0) and a reading of (5, 8, 0) give deltaX 5, which is
        // above 4.5, so a refocus starts if focusReady is true.
        float deltaX = Math.abs(lastAccelX - accelX);
        float deltaY = Math.abs(lastAccelY - accelY);
        float deltaZ = Math.abs(lastAccelZ - accelZ);
        if (deltaX > 4.5F || deltaY > 4.5F || deltaZ > 22.5F) {
            LogUtil.info("SensorChanged",
                    "1 cur:[" + accelX + "," + accelY + "," + accelZ + "] last:[" + lastAccelX + "," + lastAccelY + "," + lastAccelZ + "]");
            LogUtil.info("SensorChanged",
                    "2 mAutoFocus:" + focusReady + " delta:[" + deltaX + "," + deltaY + "," + deltaZ + "]");
        }
        // Refocus on the preview centre once the device has moved noticeably
        if (focusReady && (deltaX > 4.5F || deltaY > 4.5F || deltaZ > 22.5F)) {
            focusReady = false;
            Rect rect = getPreviewRect();
            // When flashButtonLayout is shown, the centre is pushed down by its bottom edge. For a
            // 1080x1440 rect and a bottom of 200, the target is (540, 920) instead of (540, 720).
            if (cameraContainer.getVisibility() == View.VISIBLE) {
                autoFocus((rect.right - rect.left) / 2, (rect.bottom - rect.top) / 2 + cameraContainer.getBottom());
            } else {
                autoFocus((rect.right - rect.left) / 2, (rect.bottom - rect.top) / 2);
            }
            lastAccelX = accelX;
            lastAccelY = accelY;
            lastAccelZ = accelZ;
        }
    }

    /**
     * setPaused(true) releases the camera and marks the preview to be rebuilt on the next focus
     * gain.
     */
    @Override
    protected void onStop() {
        LogUtil.info("CameraActivity", "onStop begin");
        setPaused(true);
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        e.getPointerCount();
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.info("CameraActivity", "onPause onWindowFocusChanged hasFocus:" + hasFocus);
        LogUtil.info("StartAppTimer", "CameraActivity.onWindowFocusChanged begin");
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            return;
        }
        // This block does its work only while isFlashOn is true and clears it at the end, so later
        // focus gains skip the setup until setPaused(true) tears the preview down again.
        if (isFlashOn) {
            // Loads the effect sounds that the shutter and record paths play.
            EffectSoundManager.getInstance().loadSounds(this);

            // Builds the timeline: a MediaDatabase over the storage and workspace folders with a
            // single clip. The clip is a transparent PNG copied once from raw resources, giving
            // setClipFilter and the themes a clip to act on.
            String storageDir = FileManager.getStorageDirByType(3);
            String workDir = FileManager.getWorkspaceDir();
            File dir = new File(storageDir);
            if (dir.exists() == false) {
                dir.mkdirs();
            }
            mediaDatabase = new MediaDatabase(storageDir, workDir);
            String destFile = workDir + "1.png";
            if (!FileUtil.isFileExist(destFile)) {
                FileUtil.copyStream(getResources().openRawResource(R.raw.transparent), destFile);
            }
            mediaDatabase.addClip(destFile);
            isFlashOn = false;
            if (restartPending) {
                restartPending = false;
                restartPreview();
                effectIndex = ratioStep;
            } else {
                // Mode 0 applies either no theme (type 2, position 0) or the stored theme with
                // aspect type 2. The last argument 1 forces switchTheme to restart the preview.
                if (cameraMode == 0) {
                    if (this.currentThemeId == 0) {
                        switchTheme(2, 0, 0, 0, 1);
                    } else {
                        switchTheme(2, this.currentThemeId, this.currentThemeId - 60000, 2, 1);
                    }
                } else if (cameraMode == 1 || cameraMode == 2) {
                    // themePosition 1 marks a theme as present for switchTheme's comparison. With
                    // beauty on, the stored slider value is replayed; otherwise the last filter
                    // position is reapplied.
                    themePosition = 1;
                    boolean isShowFinish = false;
                    if (beautyLevel == 100) {
                        isShowFinish = true;
                    }
                    if (isShowFinish) {
                        setRecordProgress(isShowFinish, beautyProgress);
                    } else {
                        switchTheme(effectIndex, 0, selectedFilterPosition, 0, 1);
                    }
                }
            }
            // Half a second later, mode 0 loads the theme list, from the cached JSON when there is
            // one or from the network otherwise. Modes 1 and 2 build the filter toolbox instead.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.info("StartAppTimer", "CameraActivity.onWindowFocusChanged E1");
                    if (cameraMode == 0) {
                        if (TextUtils.isEmpty(VideoEditorApplication.themesJson)) {
                            requestThemes();
                        } else if (themePopup == null) {
                            currentMusicPath = VideoEditorApplication.themesJson;
                            downloadHandler.sendEmptyMessage(10);
                        }
                    } else if (cameraMode == 1 || cameraMode == 2) {
                        showToolbox();
                    }
                    LogUtil.info("StartAppTimer", "CameraActivity.onWindowFocusChanged E2");
                }
            }, 500);
        }
        LogUtil.info("StartAppTimer", "CameraActivity.onWindowFocusChanged end");
    }

    /**
     * Resets lastImageId, scans the albums, then loads the camera folder's first image as the
     * thumbnail. A scan error shows the default image instead.
     */
    private void loadPreviewThumbnails() {
        lastImageId = 0;
        albumManager.loadAlbums(this, true, new AlbumCallback() {
            @Override
            public void onResult(Object datas, Object res) {
                if (datas == null) {
                    return;
                }
                List<String> imageItems = (List<String>) datas;
                loadAlbumImages();
            }

            @Override
            public void onError() {
                thumbnailView.setImageResource(R.drawable.bg_default_camera_pic);
            }
        });
    }


    /**
     * Used only for capture-intent launches. Result images load at 80 dp in RGB_565 first, then
     * again at album size in ARGB_8888 once the small load succeeds.
     */
    private void initPreviewViews() {


        this.cameraPreviewLayout = (RelativeLayout) findViewById(R.id.rl_camera_preview);

        ImageOptions.Builder builder_thumb = new ImageOptions.Builder();
        builder_thumb.setSize(org.xutils.common.util.DensityUtil.dip2px(80), org.xutils.common.util.DensityUtil.dip2px(80));
        builder_thumb.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        builder_thumb.setCrop(true);
        builder_thumb.setConfig(Bitmap.Config.RGB_565);
        thumbOptions = builder_thumb.build();

        ImageOptions.Builder albumBuilder = new ImageOptions.Builder();
        albumBuilder.setSize(AlbumConfig.screenWidth, AlbumConfig.screenHeight);
        albumBuilder.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        albumBuilder.setCrop(true);
        albumBuilder.setSquare(false);
        albumBuilder.setConfig(Bitmap.Config.ARGB_8888);
        albumOptions = albumBuilder.build();

        this.photoView = (PhotoView) findViewById(R.id.picView);
        this.previewBorderView = (ImageView) findViewById(R.id.videoView);
        RelativeLayout retryShootButton = (RelativeLayout) findViewById(R.id.ll_preview_retry);
        RelativeLayout finishShootButton = (RelativeLayout) findViewById(R.id.ll_preview_ok);
        // Retry hides the overlay so the user can shoot again, and OK returns the result. The
        // video button opens lastOutputPath in a viewer, through FileProvider from Android N on.
        View.OnClickListener previewListener = new View.OnClickListener() {
            @Override
            public void onClick(View tmpV) {
                switch (tmpV.getId()) {
                    case R.id.ll_preview_retry:
                        cameraPreviewLayout.setVisibility(View.GONE);
                        break;
                    case R.id.ll_preview_ok:
                        finishWithResult();
                        break;
                    case R.id.videoView:
                        if (lastOutputPath != null && FileUtil.isFileExist(lastOutputPath)) {
                            File fileOpen = new File(lastOutputPath);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri photoURI;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                photoURI = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", fileOpen);
                            } else {
                                photoURI = Uri.fromFile(fileOpen);
                            }
                            intent.setDataAndType(photoURI, "video/*");
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }

            }
        };
        previewBorderView.setOnClickListener(previewListener);
        retryShootButton.setOnClickListener(previewListener);
        finishShootButton.setOnClickListener(previewListener);
    }

    private void initModeViews() {
        this.modeHintLayout = (LinearLayout) findViewById(R.id.ll_mode);
        this.modeIcon = (ImageView) findViewById(R.id.iv_mode);
        this.modeLabel = (TextView) findViewById(R.id.tv_mode);
    }


    /**
     * Creates the countdown helper on countdownText with 3 * 1000 as its second argument.
     * animateFocusView later sets its animation and index, and its callback arrives in
     * onSettingsChanged.
     */
    private void initCountdown() {
        cameraHelper = new SettingsCallbacks(countdownText, 3 * 1000);
        cameraHelper.setListener(this);
    }

    /**
     * Sets the top margins of the duration and zoom labels and places the size menu around the
     * quarter-width mark from the right.
     */
    private void layoutCaptureViews() {
        int paddingTop = this.getResources().getDimensionPixelSize(R.dimen.capture_float_title_margin);
        int durationMarginTop = this.getResources().getDimensionPixelSize(R.dimen.capture_duration_margin_top);
        int zoomMargin = this.getResources().getDimensionPixelSize(R.dimen.capture_zoom_margin);
        int dpiWidth = this.getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_width);
        int zoomRightMargin = this.getResources().getDimensionPixelSize(R.dimen.capture_resolution_margin);

        int zoomLeftitude;
        // Both branches reduce to screenWidth / 4 + (screenWidth / 4 - dpiWidth) / 2. For a 1080
        // px width the mark is 270, so a 200 px menu gets a 305 px right margin and a 300 px menu
        // gets 255.
        if (screenWidth / 4 > dpiWidth) {
            zoomLeftitude = screenWidth / 4 + (screenWidth / 4 - dpiWidth) / 2;
        } else {
            zoomLeftitude = screenWidth / 4 - (dpiWidth - screenWidth / 4) / 2;
        }
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) this.recDurationLayout.getLayoutParams();
        RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) this.zoomLayout.getLayoutParams();
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(dpiWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param2.topMargin = durationMarginTop;
        param3.topMargin = zoomMargin;
        param.topMargin = paddingTop;
        param.rightMargin = zoomLeftitude;
        param.leftMargin = 0;
        param.bottomMargin = 0;
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.recDurationLayout.setLayoutParams(param2);
        this.zoomLayout.setLayoutParams(param3);
        this.dpiLayout.setLayoutParams(param);
    }

    /**
     * Rebuilds the render chain from scratch. The effect engine is reset and the camera released,
     * then clearPreview clears cameraReleased so the camera may reopen. A new PreviewView and
     * TimelineManager are made, and a worker opens the camera once the texture is ready.
     */
    private void restartPreview() {
        FxEngine.reset();
        releaseCamera();
        clearPreview();
        FxManager.initFxManager();
        PreviewView oldView = this.previewView;
        if (oldView != null) {
            rootLayout.removeView(oldView.getRenderView());
            this.previewView.stopAndRelease();
            this.previewView = null;
        }
        this.previewView = new PreviewView(this, uiHandler, true);
        // Scaled from a 1080 px baseline. On a 1080 px wide screen the focus indicator is 159 px
        // and cameraViewAngle is 79.5; on a 720 px screen they are 106 px and about 53.
        float scale = VideoEditorApplication.getScreenDimension(this, true) / 1080.0F;
        float focusSize = scale * 159.0F;
        int focusSizePx = (int) focusSize;
        RelativeLayout.LayoutParams focusParams = new RelativeLayout.LayoutParams(focusSizePx, focusSizePx);
        focusParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cameraViewAngle = focusSize / 2.0F;
        backButton.setLayoutParams(focusParams);
        // Mode 0 always uses the 1:1 step, while other modes read the stored step, defaulting to
        // 0.
        if (cameraMode == 0) {
            ratioStep = 2;
        } else {
            ratioStep = VideoEditorPrefs.getCameraRatioModeFlag(this, 0);
        }
        applyCameraFacing(ratioStep);
        cameraConfig = null;
        // Uses the aspectRatio that switchTheme may have just written.
        computeDisplaySize(shootMode == 1);
        rootLayout.removeAllViews();
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.previewView.getRenderView().setLayoutParams(previewParams);
        FxManager.setScreenSize(previewWidth, previewHeight);
        rootLayout.addView(this.previewView.getRenderView());
        this.previewView.getRenderView().setVisibility(View.VISIBLE);
        previewSize.set(previewWidth, previewHeight);
        // Touches feed focus and pinch handling first, then the gesture detector. Returning false
        // lets rootLayout's click listener still close the size menu.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                focusOnTouch(event);
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        rootView.setVisibility(View.VISIBLE);
        // Each clip gets the current beautyLevel as its filter index before the database goes to
        // the new TimelineManager and is refreshed.
        if (cameraConfig == null) {
            this.previewView.initData(0, true);
            cameraConfig = new TimelineManager(this, this.previewView, uiHandler);
            MediaDatabase database = mediaDatabase;
            if (database != null) {
                for (MediaClip clip : database.getClipArray()) {
                    setClipFilter(clip, beautyLevel);
                }
            }
            cameraConfig.setMediaDatabase(mediaDatabase);
            cameraConfig.refresh(true, 9);
        }
        // Polls every 100 ms with no timeout until isCameraReady is set, then starts the preview
        // with the static surfaceTexture on this worker thread. If the screen is paused first, the
        // thread ends without starting it.
        final int generation = previewGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Wait until the surface texture has been handed over
                while (!isCameraReady) {
                    if (generation != previewGeneration) {
                        return;
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }
                }
                startPreview(surfaceTexture);
            }
        }).start();
    }

    /**
     * Photo-only layout for ACTION_IMAGE_CAPTURE. The mode switcher, album button and mode toggle
     * are hidden, and the shutter icon colour follows ratioStep.
     */
    private void showPhotoMode() {
        shootMode = 0;
        isCaptureMode = false;
        this.captureModeLayout.setVisibility(View.GONE);
        // The icon set depends on whether ratioStep is 0.
        if (ratioStep == 0) {
            this.toggleButton.setImageResource(R.drawable.bt_take_photo_selector);
        } else {
            this.toggleButton.setImageResource(R.drawable.bt_take_photo_selector_black);
        }
        this.rotateGroup.setVisibility(View.GONE);
        this.bottomBarLayout.setVisibility(View.GONE);
    }

    /**
     * Video-only layout for ACTION_VIDEO_CAPTURE. It also forces cameraMode to 0.
     */
    private void showCaptureMode() {
        shootMode = 1;
        cameraMode = 0;
        isCaptureMode = true;
        this.captureModeLayout.setVisibility(View.GONE);
        if (ratioStep == 0) {
            this.toggleButton.setImageResource(R.drawable.bt_capture_selector);
        } else {
            this.toggleButton.setImageResource(R.drawable.bt_capture_selector_black);
        }
        this.rotateGroup.setVisibility(View.GONE);
        this.bottomBarLayout.setVisibility(View.GONE);
    }

    /**
     * Listens for the three refresh actions that adReceiver handles; onDestroy unregisters it.
     */
    private void registerAdReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_install_filter");
        filter.addAction("ad_install_pip");
        filter.addAction("sub_su_sp_pager");
        registerReceiver(adReceiver, filter);
    }

    /**
     * Creates the filter popup once, and later calls do nothing. The popup is not focusable and
     * closes on outside touches. Dismissing it brings back the bottom bar that showPopupAtBottom
     * hid.
     */
    private void showToolbox() {
        if (filterPopup == null) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_camera_toolbox, null);
            this.effectListView = (HorizontalListView) linearLayout.findViewById(R.id.list_fx);
            this.filterPopup = new PopupWindow(linearLayout,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            this.filterPopup.setAnimationStyle(R.style.push_bottom_animation);
            this.filterPopup.setFocusable(false);
            this.filterPopup.setTouchable(true);
            this.filterPopup.setOutsideTouchable(true);
            this.filterPopup.setBackgroundDrawable(new ColorDrawable(0));
            this.filterPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            this.filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.filterPopup.update();

            this.filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    animatePanel(true, false);
                }
            });

            ImageButton dismissButton = (ImageButton) linearLayout.findViewById(R.id.bt_dismiss_toolbox);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterPopup.dismiss();
                }
            });
            setupEffectList(true);
        }
    }

    /**
     * 初始化对象及方法
     */
    private void initViews() {

        // Setting isFlashOn true arms the one-time pipeline setup in onWindowFocusChanged.
        VideoEditorApplication.deviceConfig = AppConfigUtil.getDeviceConfig(appContext);
        isFlashOn=true;

        rootLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        rootLayout.setSoundEffectsEnabled(false);
        homeParentLayout = (LinearLayout) findViewById(R.id.ll_go_home_parent);
        LinearLayout listViewTimer = (LinearLayout) findViewById(R.id.ll_timer_parent);
        beautyParentLayout = (LinearLayout) findViewById(R.id.ll_beauty_parent);
        ratioParentLayout = (LinearLayout) findViewById(R.id.ll_ratio_parent);
        flashParentLayout = (LinearLayout)findViewById(R.id.ll_flashlight_parent);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        toggleButton = (RotateImageView) findViewById(R.id.bt_toggle);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.rl_shooting_icon_videomode);
        effectButton = (RotateImageView) findViewById(R.id.bt_shooting_icon_videomode);
        themeLayout = (RelativeLayout) findViewById(R.id.rl_pinp_theme);
        centerIconButton = (RotateImageView) findViewById(R.id.rtv_pinp_theme);
        beautySeekBar = (CustomSeekBar) findViewById(R.id.csb_beauty);
        toggleButton.setSoundEffectsEnabled(false);
        capturePictureLayout = (RelativeLayout) findViewById(R.id.rl_capture_picture);
        capturePictureIcon = (ImageView) findViewById(R.id.bt_capture_picture);
        capturePictureLayout.setSoundEffectsEnabled(false);
        RelativeLayout clipLayout = (RelativeLayout) findViewById(R.id.rl_clip);
        RelativeLayout musicFilterLayout = (RelativeLayout) findViewById(R.id.ll_music_filter);
        homeButtonLayout = (RelativeLayout) findViewById(R.id.bt_go_home_parent);
        closeButton = (RotateImageView) findViewById(R.id.bt_go_home);
        flashButtonLayout = (RelativeLayout) findViewById(R.id.bt_flashlight_parent);
        flashButton = (RotateImageView) findViewById(R.id.bt_flashlight);
        beautyLayout = (RelativeLayout) findViewById(R.id.bt_beauty_parent);
        beautyButton = (RotateImageView) findViewById(R.id.bt_beauty);
        ratioButtonLayout = (RelativeLayout) findViewById(R.id.bt_ratio_parent);
        ratioButton = (RotateImageView) findViewById(R.id.bt_ratio);
        // The ratio button is hidden on screens of 3:4 or wider. 1080x1440 gives 4320 >= 4320 and
        // hides it, while 1080x1920 gives 4320 < 5760 and keeps it.
        if (screenWidth * 4 >= screenHeight * 3) {
            ratioParentLayout.setVisibility(View.GONE);
        }
        timerButtonLayout = (RelativeLayout) findViewById(R.id.bt_timer_parent);
        timerButton = (RotateImageView) findViewById(R.id.bt_timer);
        switchShootLayout = (RelativeLayout) findViewById(R.id.bt_switch_shoot_parent);
        switchShootButton = (RotateImageView) findViewById(R.id.bt_switch_shoot);
        moreButtonLayout = (RelativeLayout) findViewById(R.id.bt_more_parent);
        moreButton = (RotateImageView) findViewById(R.id.bt_more);
        // Starts disabled.
        moreButton.setEnabled(false);
        rotateContainer = (RotateViewGroup)findViewById(R.id.rec_rotate_layout);
        rotateContainer.setRecycle(false);
        recDurationLayout = (LinearLayout) findViewById(R.id.ln_rec_duration);
        recDurationLayout.setVisibility(View.INVISIBLE);
        zoomLayout = (LinearLayout) findViewById(R.id.ln_zoom);
        zoomLayout.setVisibility(View.INVISIBLE);
        recMarker = (ImageView) findViewById(R.id.iv_rec_marker);
        durationText = (TextView) findViewById(R.id.tv_duration);
        zoomText = (TextView) findViewById(R.id.tv_zoom);
        navigationLayout = (LinearLayout) findViewById(R.id.ln_navigation);
        bottomNavLayout = (LinearLayout) findViewById(R.id.ln_bottom);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        effectLayout =  (RelativeLayout)findViewById(R.id.rl_filter);
        filterIcon = (RotateImageView) findViewById(R.id.bt_filter);
        musicParentLayout =(RelativeLayout)findViewById(R.id.rl_music_parent);
        musicNameText =(TextView)findViewById(R.id.tv_music_name);
        // Only mode 2 shows the music name. This needs musicNameText from the line above, and
        // soundEntity must already be set or the text stays unchanged.
        if(cameraMode==2)
        {
            showMusicName();
        }

        thumbnailView = (RotateImageView) findViewById(R.id.bt_clip);
        rippleBackground = (RippleSingleBackground) findViewById(R.id.ripple_bg_clip);
        captureModeLayout = (FrameLayout)findViewById(R.id.ln_capture_mode);
        captureIndicator = (ImageView)findViewById(R.id.iv_capture_mode_bg);
        pageIndicator = (LnkPageIndicator) findViewById(R.id.lnk_indicator);
        modeGroup = (RadioGroup)findViewById(R.id.rg_capture_mode);
        modeGroup.setOnCheckedChangeListener(this);
        updateModeSwitcherMargin(true);



        // 拍摄选项
        rotateGroup = (RotateViewGroup) findViewById(R.id.clip_rotate_layout);
        rotateGroup.setRecycle(false);
        RelativeLayout dpiFloatLayout = (RelativeLayout) findViewById(R.id.dpi_float_layout);
        dpiLayout = (LinearLayout) findViewById(R.id.dpi_layout);
        optionList = (ListView) findViewById(R.id.dpi_listview);
        dpiLayout.setVisibility(View.INVISIBLE);
        layoutCaptureViews();


        // Both adapters are built now from previewWidth and previewHeight. startPreview refreshes
        // their items once the camera's sizes are known.
        videoSizeAdapter = new CaptureDpiAdapter(this, buildVideoSizeList());
        photoSizeAdapter = new CaptureDpiAdapter(this, buildPhotoSizeList());
        optionList.setAdapter(videoSizeAdapter);

        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                animateMenuPanel(false);
                // The adapter is picked by shootMode: 1 uses the list built by buildVideoSizeList,
                // anything else the one from buildPhotoSizeList. This must agree with whichever
                // adapter optionList currently shows, or position indexes the wrong list.
                CaptureDpiAdapter adapter = shootMode == 1 ? videoSizeAdapter
                        : photoSizeAdapter;
                String data = adapter.getItem(position);
                adapter.applySelection(data, cameraIndex, beautyLevel > 0);

                // Items have the form W×H with the multiplication sign (char 215), so 1080×1920
                // splits into 1080 and 1920.
                String[] str = data.split("×");


                // recordVideoSize and pictureSize are static and shared by every instance, so they
                // must be non-null before any item is clicked. shootMode 1 writes recordVideoSize;
                // every other value writes pictureSize.
                if(shootMode == 1) {
                    recordVideoSize.set(Integer.parseInt(str[0]), Integer.parseInt(str[1]));
                }else{
                    pictureSize.set(Integer.parseInt(str[0]), Integer.parseInt(str[1]));
                }



            }

        });

        // flashSupported becomes true when the system feature list contains the camera flash
        // feature.
        if(!flashSupported) {
            FeatureInfo[] i = getPackageManager().getSystemAvailableFeatures();
            for (FeatureInfo f : i) {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                    flashSupported = true;
                    break;
                }
            }
        }

        // Slider moves go straight to FxConfig and beautyProgress, without changing the filter
        // selection.
        beautySeekBar
                .setOnSeekBarChangeListener(new CustomSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(View v, int progress) {
                        beautyProgress = progress;
                        FxConfig.setBeautyLevel(progress);
                    }
                });
        initModeViews();
        layoutControls();
        if(cameraMode==0){
            // Mode 0 forces ratioStep to 2 before the icons are chosen from it.
            ratioStep = 2;
            // Mode 0 shows themes only. The beauty, ratio, filter and music controls are hidden,
            // the remaining home and flash groups are pulled 16 dp in from the edges, and the
            // black icons for the 1:1 band are used.
            beautyParentLayout.setVisibility(View.GONE);
            ratioParentLayout.setVisibility(View.GONE);
            effectLayout.setVisibility(View.GONE);
            musicParentLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtil.dip2px(16), 0, 0, 0);
            homeParentLayout.setLayoutParams(params);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, 0, DensityUtil.dip2px(16), 0);
            flashParentLayout.setLayoutParams(params2);
            setSwitchEnabled(false);
            updateButtonIcons(ratioStep);
            setPhotoModeIcons();
        }else if(cameraMode==1){
            // Mode 1 shows the filter button instead of the theme button and no music bar, with
            // the non-black icon set for the current step.
            setSwitchEnabled(true);
            effectLayout.setVisibility(View.VISIBLE);
            themeLayout.setVisibility(View.GONE);
            musicParentLayout.setVisibility(View.GONE);
            updateRatioIcons(ratioStep);
            setVideoModeIcons();
        }else if(cameraMode==2){
            setSwitchEnabled(true);
            effectLayout.setVisibility(View.VISIBLE);
            themeLayout.setVisibility(View.GONE);
            // Mode 2 always starts with shootMode 1 and capture mode, whatever was set before.
            shootMode = 1;
            isCaptureMode = true;
            captureModeLayout.setVisibility(View.GONE);
            toggleButton
                    .setImageResource(R.drawable.bt_capture_selector);
            bottomBarLayout.setVisibility(View.INVISIBLE);
            effectButton.setVisibility(View.GONE);
            musicParentLayout.setVisibility(View.VISIBLE);
            // The music bar is 190x30 dp and centred horizontally. It is raised by half the height
            // left over by a square plus 40 px, so 1080x1920 gives 420 + 40 = 460 px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(190),  DensityUtil.dip2px(30));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.setMargins(0,0,0,(screenHeight-screenWidth)/2+40);
            musicParentLayout.setLayoutParams(lp);
            updateRatioIcons(ratioStep);
            setVideoModeIcons();
        }



        // The bar views and the focus indicator (backButton) are looked up last; nothing earlier
        // in initViews reads them.
        cameraContainer = (RelativeLayout)findViewById(R.id.rl_override_top);
        bottomPreviewPanel = (RelativeLayout)findViewById(R.id.rl_override_bottom);
        backButton = (ImageView)findViewById(R.id.iv_override_focus);

    }


    /**
     * 注册多媒体监听
     */
    private void createMediaObservers() {
        // Both observers must exist before registerMediaObservers runs, and captureHandler must
        // already be set because it is passed in here.
        imageObserver = new ImageContentObserver(appContext, captureHandler);
        videoObserver = new VideoContentObserver(appContext, captureHandler);
        registerMediaObservers();
    }

    /**
     * Marks music as not playing first, so the flag is cleared even when the service is not
     * connected.
     */
    private synchronized void pauseAudioService() {
        CaptureAudioService.isPlaying = false;
        LogUtil.debug("CameraActivity", "onService =============pauseAudioService 暂停============"
                + audioService);
        if (audioService != null) {
            audioService.pause();
        }
    }

    /**
     * Without a connection, the service's stop and pause flags are cleared and the service is
     * bound. onServiceConnected then starts playback if recording has already begun.
     */
    private synchronized void resumeAudioService() {
        if (audioService != null) {
            audioService.resume();
        } else {
            CaptureAudioService.isPaused = false;
            CaptureAudioService.stopped = false;
            bindCaptureService();
        }
    }


    /**
     * 刷新缓存中的附加特效项
     */
    private void refreshEffectList() {
        // Without an adapter, one is created from the current filter list. It is attached only
        // when the list view already exists.
        if (effectAdapter != null) {
            effectAdapter.notifyDataSetChanged();
        } else {
            List<FilterItem> fxList = FxManager.getFxTypeList(this);
            effectAdapter = new CaptureFilterAdapter(this, fxList);
            if (effectListView != null) {
                effectListView.setAdapter(effectAdapter);
            }
        }
    }

    /**
     * 刷新缓存中的相册项
     */
    private void refreshAlbumGrid() {
        // The same pattern for the theme grid, with items built by buildMaterialList.
        if (themeAdapter != null) {
            themeAdapter.notifyDataSetChanged();
        } else {
            themeAdapter = new ThemeAdapter(appContext, buildMaterialList(), true, android.R.attr.type);
            themeAdapter.setSelectable(false);
            if (themeGrid != null) {
                themeGrid.setAdapter(themeAdapter);
            }
        }
    }

    /*
     * 注册资源多媒体监听
     */
    private void registerMediaObservers() {
        // Watches the external image and video tables, but not their descendants.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri, false, imageObserver);
        Uri uri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri2, false, videoObserver);
    }

    /*
     * 注册事件监听
     */
    private void registerEventReceivers() {
        // Paired with unregisterEventReceivers in onDestroy.
        EventDispatcher.getInstance().register(Integer.valueOf(5), cameraListener);
        EventDispatcher.getInstance().register(Integer.valueOf(32), cameraListener);
        EventDispatcher.getInstance().register(Integer.valueOf(35), cameraListener);

    }

    /**
     * Sizes and margins are parallel arrays indexed like views, in pixels scaled from a 1080 px
     * width. At 1080 px the album area is 184 and the thumbnail 123. Null views and views without
     * RelativeLayout parameters are skipped.
     */
    private void layoutControls() {

        // 拍摄模式按钮
        View[] views = new View[] { rotateGroup,thumbnailView, bottomBarLayout,effectButton,toggleButton,effectLayout,filterIcon , themeLayout,centerIconButton,switchShootLayout,switchShootButton,capturePictureLayout, capturePictureIcon};
        float density = VideoEditorApplication.getScreenDimension(this, true) / 1080f;
        int smallSize = (int) (90 * density);

        int midSize = (int) (130 * density);
        int midSize2 = (int) (123 * density);
        int splitSize = (int) (216 * density);
        int albumSplitSize = (int) (184 *density);

        int[] sizes = new int[] { albumSplitSize,midSize2, midSize,smallSize,splitSize,midSize,smallSize,midSize,smallSize,midSize,smallSize,midSize,smallSize};
        int[] lMargins = new int[] { 0, 0, 0, 0, 0,(int) (40 * density),0,(int) (40 * density),0,(int) (40 * density),0,0,0};

        // Example: at 1080 px the offset is (184 - 123) / 2 = 30, so the album area's right margin
        // is (60 - 30) * 1 = 30 px.
        int offset = (albumSplitSize - midSize2)/2;
        int[] rMargins = new int[] { (int) ((60- offset) * density), 0, (int) (40 * density), 0, 0,0,0,0,0,0,0, 0, 0 };

        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view == null) {
                continue;
            }
            if (!(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                continue;
            }
            RelativeLayout.LayoutParams lParams = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
            lParams.leftMargin = lMargins[i];
            lParams.rightMargin = rMargins[i];
            lParams.width = sizes[i];
            lParams.height = sizes[i];


            // In modes 1 and 2 switchShootLayout is placed right of rl_filter. The rule is only ever
            // added, never removed.
            if((cameraMode == 1||cameraMode == 2) && view == switchShootLayout){
                lParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_filter);
            }

            view.setLayoutParams(lParams);
        }
    }

    /**
     * 拍照模式下，更新切换视频模式等图标背景
     */
    private void setPhotoModeIcons() {
        // Black icon set for a light band. The mode button shows the mode the tap switches to.
        if (shootMode == 1) {
            effectButton
                    .setImageResource(R.drawable.shooting_switch_icon_photomode_black);
            toggleButton
                    .setImageResource(R.drawable.bt_capture_selector_black);
        } else {
            effectButton
                    .setImageResource(R.drawable.shooting_switch_icon_videomode_black);
            toggleButton
                    .setImageResource(R.drawable.bt_take_photo_selector_black);
        }
        switchShootButton.setImageResource(R.drawable.shooting_btn_shotcut_black);
        capturePictureIcon.setImageResource(R.drawable.shooting_btn_capture_black);
    }

    /**
     *  视频模式下，更新切换视频模式等图标背景
     */
    private void setVideoModeIcons(){
        // Non-black icon set, with the same shootMode choice as setPhotoModeIcons.
        if (shootMode == 1) {
            effectButton
                    .setImageResource(R.drawable.shooting_switch_icon_photomode);
            toggleButton
                    .setImageResource(R.drawable.bt_capture_selector);
        } else {
            effectButton
                    .setImageResource(R.drawable.shooting_switch_icon_videomode);
            toggleButton
                    .setImageResource(R.drawable.bt_take_photo_selector);
        }
        switchShootButton.setImageResource(R.drawable.shooting_btn_shotcut);
        capturePictureIcon.setImageResource(R.drawable.shooting_btn_capture);
    }
    /**
     * 设置点击监听
     */
    private void setClickListeners() {
        // All these buttons go through onClick, which dispatches by view id.
        toggleButton.setOnClickListener(this);
        // 切换
        bottomBarLayout.setOnClickListener(this);
        effectLayout.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        musicParentLayout.setOnClickListener(this);
        rotateGroup.setOnClickListener(this);
        capturePictureLayout.setOnClickListener(this);
        homeButtonLayout.setOnClickListener(this);
        flashButtonLayout.setOnClickListener(this);
        beautyLayout.setOnClickListener(this);
        ratioButtonLayout.setOnClickListener(this);
        timerButtonLayout.setOnClickListener(this);
        switchShootLayout.setOnClickListener(this);
        moreButtonLayout.setOnClickListener(this);
        // 菜单框按钮
        rootLayout
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (dpiLayout.getVisibility() == View.VISIBLE)
                            animateMenuPanel(false);
                    }
                });

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        };

        // Touches on the mode switcher are passed to the gesture detector without consuming them.
        captureModeLayout.setOnTouchListener(touchListener);

    }

    /**
     * Leaves the label unchanged when no track is chosen.
     */
    private void showMusicName()
    {
        if(soundEntity!=null){
            musicNameText.setText(soundEntity.name);
        }
    }

	/**
	 * Decodes a 50 dp thumbnail of imageInfo on the UI thread. Any exception falls back to the
	 * default image.
	 */
	private void loadThumbnailBitmap() {

		uiHandler.post(new Runnable() {
			public void run() {
				try {
					int size = DensityUtil.dip2px(50F);
					Bitmap bitmap = MomentImageGenerator.loadScaledBitmap(imageInfo, size);
					if (bitmap != null) {
						thumbnailView.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					thumbnailView.setImageResource(R.drawable.bg_default_camera_pic);
				}
			}
		});
	}

	/**
	 * Countdown layout. Most controls are hidden, mode 2 keeps its music bar, the countdown text
	 * is shown, and the shutter becomes a cancel icon in the colour for ratioStep.
	 */
	private void resetViewVisibility() {
		homeButtonLayout.setVisibility(View.GONE);
		timerButtonLayout.setVisibility(View.GONE);
		ratioButtonLayout.setVisibility(View.GONE);
		flashButtonLayout.setVisibility(View.GONE);
		beautyLayout.setVisibility(View.GONE);
		// Mode 2 keeps musicParentLayout and the music name visible while the other panels close.
		if (cameraMode == 2) {
			musicParentLayout.setVisibility(View.VISIBLE);
			showMusicName();
		}

		if (beautyLevel == 100) {
			beautySeekBar.setVisibility(View.INVISIBLE);
		}

		countdownText.setVisibility(View.VISIBLE);
		if (ratioStep == 0) {
			toggleButton.setImageResource(R.drawable.ic_timer_cancel);
		} else {
			toggleButton.setImageResource(R.drawable.ic_timer_cancel_black);
		}
		bottomBarLayout.setVisibility(View.INVISIBLE);
		effectLayout.setVisibility(View.GONE);
		rotateGroup.setVisibility(View.GONE);
		themeLayout.setVisibility(View.GONE);
		switchShootLayout.setVisibility(View.GONE);
	}

	/**
	 * Publishes the camera folder's image list to ImageDetailFragment and uses its first entry as
	 * the thumbnail. An empty or null list shows the default image, and an error leaves the
	 * thumbnail unchanged.
	 */
	private void loadAlbumImages() {
		if (albumPath == null) {
			albumPath = FileManager.getCameraPublicDir();
		}

		if (albumPath == null) {
			return;
		}

		AlbumManager.getInstance().loadAlbumDetails(albumPath, new AlbumCallback() {
			@Override
			public void onResult(Object result, Object tag) {
				albumImages = (List<ImageDetailInfo>) result;
				if (albumImages != null && albumImages.size() > 0) {
					ImageDetailFragment.pendingImages = albumImages;
					imageInfo.path = albumImages.get(0).path;
					imageInfo.date = albumImages.get(0).date;
					loadThumbnailBitmap();
				} else {
					uiHandler.post(new Runnable() {
						public void run() {
							thumbnailView.setImageResource(R.drawable.bg_default_camera_pic);
						}
					});
				}

			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * Shows the capture-intent result overlay; its video button is hidden for image capture.
	 * Content URIs load directly, and file paths load through xUtils in two sizes.
	 */
	private void showPreviewImage() {
		cameraPreviewLayout.setVisibility(View.VISIBLE);

		if (isFocusing) {
			previewBorderView.setVisibility(View.GONE);
		} else {
			previewBorderView.setVisibility(View.VISIBLE);
		}

		if (lastOutputPath != null && !lastOutputPath.equals("")) {

			Uri uri = Uri.parse(lastOutputPath);
			String u = uri.getScheme();
			if ("content".equals(u)) {
				photoView.setImageURI(uri);
			} else {
				x.image().bind(photoView, lastOutputPath, thumbOptions, new Callback.CommonCallback<Drawable>() {
					@Override
					public void onSuccess(Drawable result) {
						LogUtil.debug("CameraActivity", "onSuccess");

						x.image().bind(photoView, lastOutputPath, albumOptions);
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						LogUtil.debug("CameraActivity", "onError:" + ex);
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						LogUtil.debug("CameraActivity", "onCancelled");
					}

					@Override
					public void onFinished() {
						LogUtil.debug("CameraActivity", "onCancelled");
					}
				});
			}

		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed, and the connection callback fills
	 * audioService.
	 */
	private void bindCaptureService() {
		if (audioService != null) {
			return;
		}
		bindService(new Intent(this, CaptureAudioService.class), audioServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * A 60 ms fade-out of the preview after a 20 ms offset. Without fill-after the view returns to
	 * full opacity at the end, so the preview blinks once.
	 */
	private void playShutterAnimation() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(60);
		animation.setStartOffset(20);
		rootLayout.startAnimation(animation);
	}

	// 解绑服务
	private void unbindCaptureService() {
		// Releases the service before unbinding; nothing happens when no service is connected.
		if (audioService == null) {
			return;
		}
		try {
			audioService.release();
			audioService = null;
			unbindService(audioServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any shutter press first turns the self-timer off and resets its icon for the current
	 * ratioStep, then records or takes a photo according to shootMode.
	 */
	private void handleShutterClick() {
		timerStep = 0;

		if (ratioStep == 0) {
			timerButton.setImageResource(R.drawable.shooting_btn_timeroff);
		} else if (ratioStep == 1) {
			if (hasNavigationBar(this.appContext)) {

				timerButton.setImageResource(R.drawable.shooting_btn_timeroff);
			} else {
				timerButton.setImageResource(R.drawable.shooting_btn_timeroff_black);
			}
		} else if (ratioStep == 2) {
			timerButton.setImageResource(R.drawable.shooting_btn_timeroff_black);
		}

		if (lastImageId == 0) {
			lastImageId = System.currentTimeMillis();
		}
		if (dpiLayout.getVisibility() == View.VISIBLE) {
			animateMenuPanel(false);
		}
		if (shootMode == 1) {

			if (!isRecordingStarted) {

				if (!AudioPermissionUtil.canRecordAudio(this)) {
					return;
				}
				// Background music for the recording is cleared when the setting records without
				// music or no track is chosen. Otherwise it is enabled with the chosen track's
				// path.
				if (SettingsUtil.isRecordWithoutMusic(this.appContext)) {
					PreviewView.cameraHelper.clearBackgroundMusic();
				} else if (soundEntity != null) {
					PreviewView.cameraHelper.enableBackgroundMusic();
					PreviewView.cameraHelper.setBackgroundMusicPath(soundEntity.path);
				} else {
					PreviewView.cameraHelper.clearBackgroundMusic();
				}

			}

			// 拍摄视频
			if (isRecordingStarted) {
				StatsManager.reportEvent("EXPORT_SUCCESS");
				EffectSoundManager.getInstance().playSound("record_stop");
				// On stop, isRecordingStarted is true, so false is passed.
				startRecording(isRecordingStarted == false);

			} else {
				recordDuration = 0;
				EffectSoundManager.getInstance().playSound("record_start");
				// The start sound plays first, and the recording starts 200 ms later on the UI
				// thread. The argument is then true because isRecordingStarted is still false.
				uiHandler.postDelayed(new Runnable() {
					public void run() {
						startRecording(isRecordingStarted == false);
					}
				}, 200);
			}

		} else if (shootMode == 0) {
			// 拍摄照片
			takePicture();
			// The timing mark and the sound come after takePicture returns.
			TimeUtil.markStart();
			EffectSoundManager.getInstance().playSound("take_picture");
			FileWriterUtil.getInstance().writeByPath("camera.txt", "play sound(播放特效音) gap:" + TimeUtil.elapsedSinceStart());
		}
	}

	/**
	 * Mirrors registerEventReceivers for the same three ids.
	 */
	private void unregisterEventReceivers() {
		EventDispatcher.getInstance().unregister(5, cameraListener);
		EventDispatcher.getInstance().unregister(32, cameraListener);
		EventDispatcher.getInstance().unregister(35, cameraListener);
	}

	private void unregisterContentObservers() {
		if (imageObserver != null) {
			getContentResolver().unregisterContentObserver(imageObserver);
		}
		if (videoObserver != null) {
			getContentResolver().unregisterContentObserver(videoObserver);
		}
	}

	/**
	 * In photo mode, refreshes the photo size menu on the UI thread and enables the size button
	 * again.
	 */
	private void updatePhotoSizeOptions() {
		// The list is built before the isCaptureMode check on purpose, so photoSizeChoices is refreshed
		// even when the adapter update is skipped.
		final List<String> photoSizes = buildPhotoSizeList();
		if (isCaptureMode) {
			return;
		}
		uiHandler.post(new Runnable() {
			public void run() {
				// Type 1 marks photo entries and 0 video entries, matching the type the size
				// button passes.
				photoSizeAdapter.setItems(photoSizes, 1, cameraIndex, beautyLevel > 0);
				moreButtonLayout.setEnabled(true);
			}
		});
	}

	/**
	 * In video mode, refreshes the video size menu on the UI thread and enables the size button
	 * again.
	 */
	private void updateVideoSizeOptions() {
		// As with the photo list, videoSizeChoices is rebuilt before the early return, so it stays
		// current whichever mode is active.
		final List<String> videoSizes = buildVideoSizeList();
		if (!isCaptureMode) {
			return;
		}
		uiHandler.post(new Runnable() {
			public void run() {
				videoSizeAdapter.setItems(videoSizes, 0, cameraIndex, beautyLevel > 0);
				moreButtonLayout.setEnabled(true);
			}
		});
	}

	/**
	 * Clears the chosen track after every recording, successful or not, so the next one starts
	 * without music.
	 */
	private void resetMusic() {
		soundEntity = null;
		musicNameText.setText(R.string.choose_your_music);
	}

	/**
	 * The countdown animation shrinks and fades around the centre. index is the number of seconds
	 * chosen by the timer step.
	 */
	private void animateFocusView(int index) {
		ScaleAnimation localScaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 1, 0.5F, 1, 0.5F);
		AlphaAnimation localAlphaAnimation2 = new AlphaAnimation(1.0F, 0.0F);
		AnimationSet localAnimationSet = new AnimationSet(false);
		localAnimationSet.addAnimation(localScaleAnimation);
		localAnimationSet.addAnimation(localAlphaAnimation2);
		cameraHelper.setAnimation(localAnimationSet);
		cameraHelper.setIndex(index);
		cameraHelper.start();
	}

	/**
	 * Opens (true) or closes (false) the size menu with a 200 ms scale between 0.8 and 1 and a
	 * matching fade. moreButton's selected state tells the size button whether the menu is open.
	 */
	private void animateMenuPanel(boolean paramBoolean) {
		AnimationSet animationSet = new AnimationSet(true);

		float scaleXFirst = 0;
		float scaleXLast = 0;
		float scaleYFirst = 0;
		float scaleYLast = 0;
		float alphaFirst = 0;
		float alphaLast = 0;

		if (!paramBoolean) {
			alphaFirst = 1f;
			alphaLast = 0f;
			scaleXFirst = 1f;
			scaleXLast = 0.8f;
			scaleYFirst = 1f;
			scaleYLast = 0.8f;
		} else {
			alphaFirst = 0f;
			alphaLast = 1f;
			scaleXFirst = 0.8f;
			scaleXLast = 1f;
			scaleYFirst = 0.8f;
			scaleYLast = 1f;
		}
		final AlphaAnimation alphaAnimation = new AlphaAnimation(alphaFirst, alphaLast);
		ScaleAnimation scaleAnimation = new ScaleAnimation(scaleXFirst, scaleXLast, scaleYFirst, scaleYLast, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setDuration(200);
		animationSet.setFillAfter(true);

		// 动画监听
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The panel is made visible at the start even when hiding, so the fade-out can be
				// seen. Input on moreButtonLayout is blocked until the end.
				dpiLayout.setVisibility(View.VISIBLE);
				moreButtonLayout.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dpiLayout.clearAnimation();
				dpiLayout.setVisibility(View.VISIBLE);
				moreButtonLayout.setEnabled(true);
				moreButton.setSelected(true);

				if (!paramBoolean) {
					dpiLayout.setVisibility(View.INVISIBLE);
					moreButton.setSelected(false);
				}
			}
		});

		dpiLayout.startAnimation(animationSet);
	}

	/**
	 * Builds the theme grid items in order: the none entry, three built-in themes, installed
	 * type-5 materials from the database, then remote materials not yet installed. New remote
	 * entries are saved through StorageUtil.
	 */
	private List<FilterItem> buildMaterialList() {
		List<FilterItem> items = new ArrayList<FilterItem>();
		FilterItem materialItem = null;

		materialItem = new FilterItem();
		materialItem.imageRes = FxManager.getFxResourceInt(0, 1);
		materialItem.title = getResources().getString(FxManager.getFxResourceInt(0, 2));
		items.add(materialItem);

		// 三个素材
		for (int i = 0; i < 3; i++) {
			materialItem = new FilterItem();
			int index = FxManager.toFxThemeId(i + 1);
			materialItem.id = index;
			materialItem.imageRes = FxManager.getFxResourceInt(index, 1); // icon
			materialItem.musicId = FxManager.getFxResourceInt(index, 7); // music_id
			materialItem.title = FxManager.getThemeConfigString(index, 3);
			String materialSavePath = FileManager.getThemePinpDir() + index + "material" + File.separator;
			// A built-in theme counts as downloaded (state 0) once its folder holds config.json.
			// Otherwise it carries a Material, so a tap starts its download.
			int materialDownloadState = FxManager.getFxResourceInt(index, 5);
			if (materialDownloadState == 1) {
				if (FileUtil.isFileExist(materialSavePath + "config.json")) {
					materialDownloadState = 0;
				}
			}
			if (materialDownloadState == 1) {
				Material material = new Material();
				material.setId(materialItem.id);
				material.setMaterial_name(materialItem.title);
				material.setMaterial_type(6);
				material.setMusic_id(materialItem.musicId);
				materialItem.setMaterial(material);
			}
			
			// Animated previews are switched off on low-resolution or low-performance devices.
			int gifState = FxManager.getFxResourceInt(index, 8);
			if(gifState==1){
				if(SettingsUtil.isLowResolutionDevice(appContext)||SettingsUtil.isLowPerformanceDevice(appContext)){
					gifState=0;
				}
			}
			materialItem.gifState = gifState;
			materialItem.downloadState = materialDownloadState;
			
			materialItem.path = materialSavePath;
			items.add(materialItem);
		}

		Map<Integer, FilterItem> powerMaterialDatalist = null;

		powerMaterialDatalist = new HashMap<Integer, FilterItem>();
		List<Material> materialList = VideoEditorApplication.getInstance().getDbManager().materialDao
				.getMaterialsByType(5);

		ArrayList<Material> setsMaterialList = new ArrayList<Material>();
		FilterItem aFilterItem = null;
		int size = materialList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Material material = materialList.get(i);
				aFilterItem = new FilterItem();
				aFilterItem.id = material.getId();
				aFilterItem.musicId = material.getMusic_id();
				aFilterItem.imageRes = 0;
				aFilterItem.path = material.getSave_path();
				// Example: a save path of dir/12 becomes dir/12/, so config.json is looked up
				// inside the folder. A folder without it is removed from the database and skipped.
				if (!aFilterItem.path.endsWith(File.separator)) {
					aFilterItem.path += File.separator;
				}
				boolean isExists = FileUtil.isFileExist(aFilterItem.path
						+ "config.json");
				// 素材的包被删除了
				if (!isExists) {
					// 说明文件夹不存在了，删除数据库中的数据
					VideoEditorApplication.getInstance().getDbManager().materialDao.deleteMaterial(material.getId());
					continue;
				}
				aFilterItem.title = material.getMaterial_name();
				aFilterItem.verCode = material.getVer_code();
				powerMaterialDatalist.put(aFilterItem.id, aFilterItem);
				items.add(aFilterItem);
				LogUtil.info("DownMaterial",
						"material: " + material.getMaterial_name()
								+ " | inf.verCode: " + aFilterItem.verCode);
			}
		}
		Map<Integer, Integer> showMaterialIdList = new HashMap<Integer, Integer>();
		// Remote materials come from the last theme response. A known id with a higher ver_code is
		// flagged for download again. An unknown id becomes a new item whose path is its icon
		// address.
		if (this.materialList != null) {
			try {
				for (int i = 0; i < this.materialList.size(); i++) {
					Material material = this.materialList.get(i);
					int materialId = material.getId();
					FilterItem infSticker;
					if (powerMaterialDatalist.containsKey(materialId)) {
						infSticker = powerMaterialDatalist.get(materialId);
						if (material.getVer_code() > infSticker.verCode) {
							infSticker.downloadState = 1;
							infSticker.setMaterial(material);
						}
					} else {
						infSticker = new FilterItem();
						infSticker.id = materialId;
						infSticker.musicId = material.getMusic_id();
						infSticker.imageRes = 0;
						infSticker.path = material.getMaterial_icon();
						infSticker.title = material.getMaterial_name();
						infSticker.verCode = material.getVer_code();
						infSticker.isPro = material.getIs_pro();
						infSticker.downloadState = 1;
						setsMaterialList.add(material);
						infSticker.setMaterial(material);
						items.add(infSticker);
					}
					showMaterialIdList.put(infSticker.id, infSticker.id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		StorageUtil.saveMaterials(BaseActivity.activityContext, setsMaterialList);
		return items;
	}

	/**
	 * Photo size menu. For each 16:9 reference height, the width is scaled by previewHeight /
	 * previewWidth and rounded up to even. Then up to three best matches with distinct heights are
	 * kept for display.
	 */
	private List<String> buildPhotoSizeList() {
		List<String> sizeList = new ArrayList<String>();
		int maxWidth = AppConfigUtil.getMaxVideoWidth(this);
		AppConfigUtil.loadDeviceConfig(this);
		AppConfigUtil.loadExtendedConfig(this);

		int viewHeight = this.previewHeight;
		int viewWidth = this.previewWidth;

		int desiredSizes[][] = new int[][] { { 1920, 1080 }, { 1280, 720 }, { 960, 540 }, { 854, 480 }, { 568, 320 }, { 426, 240 } };
		int[][] desiredSizes2 = new int[][] { { 3264, 2448 }, { 2560, 1920 }, { 2048, 1536 }, { 1600, 1200 }, { 1280, 960 }, { 1024, 768 }, { 960, 720 }, { 640, 480 }, { 480, 320 },
				{ 320, 240 } };

		List<Size> candidates = new ArrayList<>();

		candidates.clear();
		// Example on a 1080x1920 preview (ratio 1.7778): heights 1080, 720, 540, 480, 320 and 240
		// give widths 1920, 1280, 960, 854 (853 rounded up to even), 568 and 426.
		float ratio = (float) viewHeight * 1.0f / (float) viewWidth;
		for (int i = 0; i < desiredSizes.length; i++) {
			int width = (int) (desiredSizes[i][1] * ratio);
			if (width % 2 == 1) {
				width = width + 1;
			}
			Size photoSize = new Size(width, desiredSizes[i][1]);
			candidates.add(photoSize);
		}
		int resolution = candidates.size();
		photoSizeChoices.clear();
		// candidates always holds six entries here, so this selection always runs for photos.
		if (3 < resolution) {
			int incr = 0;
			for (int i = 0; i < desiredSizes.length; i++) {
				// Sizes wider than maxWidth are dropped only when beautyLevel is non-zero and
				// recordMode is 1. Otherwise every desired size is tried.
				if (beautyLevel == 0 || recordMode != 1 || maxWidth >= desiredSizes[i][0]) {
					Size bestSize = CameraUtil.getBestPreviewSize(candidates, desiredSizes[i][0], desiredSizes[i][1]);
					if (!containsSize(photoSizeChoices, bestSize, false)) {
						photoSizeChoices.add(bestSize);
						incr++;
						if (incr >= 3) {// 添加个数限制
							break;
						}
					}
				}
			}
		}
		if (photoSizeChoices.size() > 0) {
			candidates = photoSizeChoices;
		}

		// When candidates is photoSizeChoices itself, count is read once up front and each entry
		// already matches itself. In the fallback case, this loop fills photoSizeChoices with every
		// shown size.
		for (int i = 0, count = candidates.size(); i < count; i++) {

			Size photoSize = candidates.get(i);

			String strSize = "" + photoSize.getWidth() + (char) 215 + photoSize.getHeight();

			if (!containsSize(photoSizeChoices, photoSize, false)) {
				photoSizeChoices.add(photoSize);
			}

			sizeList.add(strSize);// 获取所有需要显示的分辨率
		}

		return sizeList;
	}

	/**
	 * Video size menu. recordMode 1 builds sizes from the 16:9 references scaled to the preview,
	 * with widths aligned to 16. Other modes use the camera's own video sizes. At most three
	 * distinct heights are kept.
	 */
	private List<String> buildVideoSizeList() {
		List<String> previewSizeList = new ArrayList<String>();

		int maxWidth = AppConfigUtil.getMaxVideoWidth(this);
		AppConfigUtil.loadDeviceConfig(this);

		int viewWidth = this.previewWidth;
		int viewHeight = this.previewHeight;

		int desiredSizes[][] = new int[][] { { 1920, 1080 }, { 1280, 720 }, { 854, 480 }, { 568, 320 }, { 426, 240 } };
		List<Size> candidates = new ArrayList<>();

		if (recordMode == 1) {
			candidates.clear();
			float ratio = (float) viewHeight * 1.0f / (float) viewWidth;
			for (int i = 0; i < desiredSizes.length; i++) {
				// Example at ratio 1.7778: 480 gives 853, remainder 5, so 848. 320 gives 568,
				// remainder 8, which is not above 8, so 560. 240 gives 426, remainder 10, so 432.
				int width = (int) (desiredSizes[i][1] * ratio);
				int changeWidth = width % 16;

				// 宽度按16对齐，余数大于8时向上取整
				if (changeWidth != 0) {
					LogUtil.info("CameraActivity","createSupportVideoSizeString align before:" + width);
					int alignedWidth = width - changeWidth;
					LogUtil.info("CameraActivity","createSupportVideoSizeString align after1:"	+ alignedWidth);
					if ((width - alignedWidth) > 8) {
						width = alignedWidth + 16;
						LogUtil.info("CameraActivity","createSupportVideoSizeString align after2:" + width);
					} else {
						width = alignedWidth;
					}
				}
				Size videoSize = new Size(width, desiredSizes[i][1]);
				candidates.add(videoSize);
			}

		} else {
			candidates = supportedVideoSizes;
		}
		int resolution = candidates.size();
		videoSizeChoices.clear();
		// With recordMode other than 1, the list is supportedVideoSizes. Three or fewer entries skip
		// selection, and all of them are shown.
		if (3<resolution) {
			int incr = 0;
			for (int i = 0; i < desiredSizes.length; i++) {
				// The maxWidth cap applies only when recordMode is 1.
				if (recordMode == 1 && maxWidth < desiredSizes[i][0]) {
					continue;
				}

				Size videoSizeTemp = CameraUtil.getBestPreviewSize(candidates, desiredSizes[i][0], desiredSizes[i][1]);
				if (!containsSize(videoSizeChoices, videoSizeTemp, false)) {
					videoSizeChoices.add(videoSizeTemp);
					incr++;
				}
				if (incr >= 3) {// 添加个数限制
					break;
				}
			}
		}
		if (videoSizeChoices.size() > 0) {
			candidates = videoSizeChoices;
		}

		for (int i = 0, count = candidates.size(); i < count; i++) {
			Size videoSize = candidates.get(i);

			String strSize = ""
					+ videoSize.getWidth() + (char) 215 + videoSize.getHeight();

			if (!containsSize(videoSizeChoices, videoSize, false)) {
				videoSizeChoices.add(videoSize);
			}

			previewSizeList.add(strSize);// 获取所有需要显示的分辨率
		}
		return previewSizeList;
	}

	/**
	 * Capture-intent launches show the result overlay on the UI thread, while normal launches
	 * rebuild the album thumbnail in the background.
	 */
	private void onCaptureMessage() {
		FileWriterUtil.getInstance().writeByPath(
				"camera.txt",
				"IMsgListener---2"+" gap:"+(TimeUtil.currentTimeMillis() - lastHandleTime)+"/"+(TimeUtil.currentTimeMillis() - elapsedTime));
		lastHandleTime = TimeUtil.currentTimeMillis();
		if (cameraReady) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					showPreviewImage();
				}
			});

		} else {
			captureThumbnailAsync(0);
		}
	}

	/**
	 * Asks AlbumManager for items newer than lastImageId in the camera folder and opens them in
	 * the album. An empty result or an error does nothing.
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
                    lastImageId = 0L;
                    openAlbum(imageInfo);
                }
            }

            @Override
            public void onError() {
            }
        });
	}

    /**
     * The three battery actions that mediaReceiver handles.
     */
    private IntentFilter createBatteryFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        return filter;
    }

    /**
     * Reads a hidden system property through reflection, from KitKat on. Any failure, or an older
     * system, gives null, which hasNavigationBar treats as no override.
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
		// Offline, only a toast is shown. Otherwise the request carries app and screen details,
		// and the answer arrives in VideoShowActionApiCallBake because this activity is passed as
		// the callback.
		if (!NetworkUtil.isConnected(appContext)) {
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
			communityRequest.putParam(request, appContext,this);
			communityRequest.sendRequest("/themeClient/getThemes.htm");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the thumbnail of the last capture in the background and hands it to the UI handler,
	 * retrying every 100 ms, for at most 50 retries, until it is available.
	 */
	private void captureThumbnailAsync(final int retries) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileWriterUtil.getInstance().writeByPath(
						"camera.txt",
						"IMsgListener---4 gap:"+(TimeUtil.currentTimeMillis() - lastHandleTime)+"/"+(TimeUtil.currentTimeMillis() - elapsedTime));
				lastHandleTime = TimeUtil.currentTimeMillis();
				MomentImageGenerator.setTimestamps(lastHandleTime, elapsedTime);
				Bitmap bitmap = MomentImageGenerator.loadScaledBitmap(imageInfo, DensityUtil.dip2px(50.0F));
				FileWriterUtil.getInstance().writeByPath(
						"camera.txt",
						"IMsgListener---5 gap:"+(TimeUtil.currentTimeMillis() - lastHandleTime)+"/"+(TimeUtil.currentTimeMillis() - elapsedTime));
				lastHandleTime = TimeUtil.currentTimeMillis();
				if (bitmap == null) {
					// Once the path is cleared, the file is gone or 50 retries (5 s) could not decode
					// it, there is nothing left to decode.
					String capturePath = imageInfo.path;
					if (capturePath == null || retries >= 50 || !FileUtil.isFileExist(capturePath)) {
						return;
					}
					try {
						// A null bitmap means the capture is not readable yet. Each retry starts a
						// fresh thread after 100 ms, and retries go on while the captured file is
						// still there, until a bitmap is produced or the retries run out.
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					captureThumbnailAsync(retries + 1);
				} else {
					// A decoded bitmap goes to uiHandler as code 2, which sets the album
					// thumbnail.
					Message message = new Message();
					message.what = 2;
					message.obj = bitmap;
					uiHandler.sendMessage(message);
				}
				FileWriterUtil.getInstance().writeByPath(
						"camera.txt",
						"IMsgListener---6 gap:"+(TimeUtil.currentTimeMillis() - lastHandleTime)+"/"+(TimeUtil.currentTimeMillis() - elapsedTime));
				lastHandleTime = TimeUtil.currentTimeMillis();
			}
		}).start();
	}

	/**
	 * The preview starts at the left edge. When cameraContainer is visible, the preview sits below
	 * it with its height kept. For example, a bottom of 200 and a captureAreaHeight of 1280 give top
	 * 200 and bottom 1480.
	 */
	private Rect getPreviewRect() {
		int left = 0;
		int top = 0;
        int right = left + captureAreaWidth;
        int bottom = top + captureAreaHeight;
        if (cameraContainer.getVisibility() == View.VISIBLE) {
			top = cameraContainer.getBottom();
			bottom = top + captureAreaHeight;

		} 
		return new Rect(left, top, right, bottom);
	}

	/**
	 * Returns the camera's zoom ratios in hundredths (100 = 1x). It returns null without a camera,
	 * without zoom support or on any error, and stepZoom asks again while it is null.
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

	/**
	 * Black icon set: close, timer off, beauty according to beautyEnabled, and the 916, 34 or 11
	 * ratio drawable by step. The flash icon shows closed whatever flashOn is.
	 */
	private void updateButtonIcons(int photoMode) {
		closeButton.setImageResource(R.drawable.shooting_btn_close_black);

		timerButton.setImageResource(R.drawable.shooting_btn_timeroff_black);

		if (beautyEnabled) {
			beautyButton.setImageResource(R.drawable.shooting_btn_beautyon);
		} else {
			beautyButton.setImageResource(R.drawable.shooting_btn_beautyoff_black);
		}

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
	 * Cancels the running countdown and restores the controls, as a tap on the cancel icon does.
	 */
	private void hideControls() {
		SettingsCallbacks callbacks = cameraHelper;
        if (callbacks != null) {
			callbacks.reset();

		}
        showModeUI(true);
	}

    /**
     * Snaps an angle to 0, 90, 180 or 270. -30 becomes 330 and then 0, 100 becomes 90, 200 becomes
     * 180, and 0 stays 0.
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

	/**
	 * Clears the camera flags, then sets the directory for MediaRecorder temp files.
	 */
	void initOutputFile() {
        resetCaptureState();
        outputFile = new File(FileManager.getDcimCameraDir());

    }

	/**
	 * 来自第三方 点击拍照或录屏intent启动
	 */
	@TargetApi(16)
	void handleThirdPartyIntent() {
		Intent intent = getIntent();
        String action = intent.getAction();
        presetOutputPath=null;
		cameraReady = false;
		// A plain launch (null or MAIN action) and STILL_IMAGE_CAMERA keep cameraReady false and
		// the normal two-mode screen.
		if (action != null && !action.equalsIgnoreCase(Intent.ACTION_MAIN)) {
			if (action.equalsIgnoreCase(MediaStore.ACTION_IMAGE_CAPTURE)) {
				if (getIntent().hasExtra(MediaStore.EXTRA_OUTPUT)) {
					// Image capture passes the output location as a Uri extra. A file Uri gives its
					// path; any other (content://) is kept in string form and written through the
					// content resolver.
					Uri uri = (Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
					LogUtil.info("CameraActivity","otp:"+uri.toString());
					presetOutputPath = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
					if (presetOutputPath == null) {
                        if (AppConfigUtil.getSdkVersion() >= 16 && getIntent().getClipData() != null) {
							presetOutputPath = getIntent().getClipData().getItemCount() > 0
									? getIntent().getClipData().getItemAt(0).getUri().getPath()
									: null;
						}
					}
                }
				// Photo-only capture. isFocusing selects photo mode here and in onResume, and
				// cameraReady sends the result back through finishWithResult.
				isFocusing = true;
				cameraReady = true;
				showPhotoMode();
            } else if (action.equalsIgnoreCase(MediaStore.ACTION_VIDEO_CAPTURE)) {
				// Video capture passes the output location as a Uri extra too; a file Uri gives its
				// path, any other falls back to the ClipData below.
				Uri uri = (Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				presetOutputPath = uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;

                if (presetOutputPath == null) {
                    if (AppConfigUtil.getSdkVersion() >= 16 && getIntent().getClipData() != null) {
						presetOutputPath = getIntent().getClipData().getItemCount() > 0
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
        LogUtil.debug("CameraActivity","initThirdPartyData action:"+action+" thirdPartyOutputPath:" + presetOutputPath);

	}


	/**
	 * Moves the MediaRecorder temp file to a new camera video path, marks imageInfo as a video,
	 * scans it and refreshes the thumbnail or overlay. Returns false without a temp file, when the
	 * file is missing, or when the rename fails.
	 */
	protected boolean renameCapturedFile() {
        if (tempVideoFile == null) {
			return false;
        }


		File file = new File(FileManager.getCameraVideoPath());
		if (tempVideoFile.exists()) {

			boolean renamed = tempVideoFile.renameTo(file);

			if (renamed) {
                imageInfo.path = file.getAbsolutePath();
				imageInfo.mediaType = 0;
				new MediaFileScanner(CameraActivity.this, new File(imageInfo.path));
                onCaptureMessage();
			}
            return renamed;
        }
        return false;
    }


    /**
     * Photo path. It refuses under 10 MB free and warns under 50 MB, blinks the preview, then
     * raises PreviewView.needCaptureVideo; no Camera.takePicture call is made here. Returns true
     * once that flag is set.
     */
    public boolean takePicture() {

        FileWriterUtil.getInstance().writeByPath("camera.txt", "\n\n\nTakePicture by system camera---begin start(点击拍照按钮) ");

        elapsedTime = TimeUtil.currentTimeMillis();
        lastHandleTime = TimeUtil.currentTimeMillis();

        freeSpaceMb = FileUtil.getFreeSpaceMb(Tools
                .getSdCardFreeSize(VideoEditorApplication.isUseSecondaryStorage() ? 2
                        : 1));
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
        int oldCamera = ratioStep;
        refreshThemeState(false, true);
        PreviewView.needCaptureVideo = true;

        return true;
    }

	/**
	 * Restores the controls after a countdown. With capturing true, or in photo mode, every
	 * control for the cameraMode comes back. In video mode with false, only the shutter shows its
	 * selected icon and the frame-grab button appears.
	 */
	private void showModeUI(boolean capturing) {
		isLandscape = false;
		countdownText.setVisibility(View.GONE);
		if (!capturing) {
			if (shootMode == 1) {
				capturePictureLayout.setVisibility(View.VISIBLE);
			} else if (shootMode == 0) {
				capturePictureLayout.setVisibility(View.GONE);
			}

		}
        if (shootMode == 1) {
            if (capturing) {
				if (ratioStep == 0) {
					toggleButton.setImageResource(R.drawable.bt_capture_selector);
				} else {
					toggleButton.setImageResource(R.drawable.bt_capture_selector_black);
				}
                capturePictureLayout.setVisibility(View.GONE);
                if (beautyLevel == 100) {
                    beautySeekBar.setVisibility(View.VISIBLE);
                }
                rotateGroup.setVisibility(View.VISIBLE);
                switchShootLayout.setVisibility(View.VISIBLE);
                if (cameraMode == 0) {
                    effectLayout.setVisibility(View.GONE);
                    themeLayout.setVisibility(View.VISIBLE);
                    bottomBarLayout.setVisibility(View.VISIBLE);
                    homeButtonLayout.setVisibility(View.VISIBLE);
                    timerButtonLayout.setVisibility(View.VISIBLE);
                    flashButtonLayout.setVisibility(View.VISIBLE);
                } else if (cameraMode == 1) {
                    effectLayout.setVisibility(View.VISIBLE);
                    themeLayout.setVisibility(View.GONE);
                    bottomBarLayout.setVisibility(View.VISIBLE);
                    homeButtonLayout.setVisibility(View.VISIBLE);
                    timerButtonLayout.setVisibility(View.VISIBLE);
                    ratioButtonLayout.setVisibility(View.VISIBLE);
                    flashButtonLayout.setVisibility(View.VISIBLE);
                    beautyLayout.setVisibility(View.VISIBLE);
                } else if (cameraMode == 2) {
                    effectLayout.setVisibility(View.VISIBLE);
                    themeLayout.setVisibility(View.GONE);
					musicParentLayout.setVisibility(View.VISIBLE);
					bottomBarLayout.setVisibility(View.INVISIBLE);
                    showMusicName();
                    homeButtonLayout.setVisibility(View.VISIBLE);
                    timerButtonLayout.setVisibility(View.VISIBLE);
                    ratioButtonLayout.setVisibility(View.VISIBLE);
                    flashButtonLayout.setVisibility(View.VISIBLE);
                    beautyLayout.setVisibility(View.VISIBLE);
                }
            } else {
				if (ratioStep == 0) {
					toggleButton.setImageResource(R.drawable.bt_capture_selected);
				} else {
					toggleButton.setImageResource(R.drawable.bt_capture_selected_black);
				}

            }
        } else if (shootMode == 0) {
			if (ratioStep == 0) {
				toggleButton.setImageResource(R.drawable.bt_take_photo_selector);
			} else {
				toggleButton.setImageResource(R.drawable.bt_take_photo_selector_black);
			}
            if (beautyLevel == 100) {
                beautySeekBar.setVisibility(View.VISIBLE);
            }
            rotateGroup.setVisibility(View.VISIBLE);
            switchShootLayout.setVisibility(View.VISIBLE);
            if (cameraMode == 0) {
                effectLayout.setVisibility(View.GONE);
                themeLayout.setVisibility(View.VISIBLE);
                bottomBarLayout.setVisibility(View.VISIBLE);
                homeButtonLayout.setVisibility(View.VISIBLE);
                timerButtonLayout.setVisibility(View.VISIBLE);
                flashButtonLayout.setVisibility(View.VISIBLE);
            } else if (cameraMode == 1) {
                effectLayout.setVisibility(View.VISIBLE);
                themeLayout.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.VISIBLE);
                homeButtonLayout.setVisibility(View.VISIBLE);
                timerButtonLayout.setVisibility(View.VISIBLE);
                ratioButtonLayout.setVisibility(View.VISIBLE);
                flashButtonLayout.setVisibility(View.VISIBLE);
                beautyLayout.setVisibility(View.VISIBLE);
            } else if (cameraMode == 2) {
                effectLayout.setVisibility(View.VISIBLE);
                themeLayout.setVisibility(View.GONE);
                musicParentLayout.setVisibility(View.VISIBLE);
                bottomBarLayout.setVisibility(View.INVISIBLE);
                showMusicName();
                homeButtonLayout.setVisibility(View.VISIBLE);
                timerButtonLayout.setVisibility(View.VISIBLE);
                ratioButtonLayout.setVisibility(View.VISIBLE);
                flashButtonLayout.setVisibility(View.VISIBLE);
                beautyLayout.setVisibility(View.VISIBLE);

            }
        }

	}

	/**
	 * 显示滤镜列表
	 */
	private void showPopupAtBottom(int forcePosition) {
		// Shows the filter popup at the bottom and hides the bottom bar until the popup is
		// dismissed. filterPopup must already exist; showToolbox creates it in modes 1 and 2.
		if (forcePosition == 0) {
			effectListView.setVisibility(View.VISIBLE);
		}
		animatePanel(false, false);
		filterPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Back camera, no camera open, no texture, flash off.
	 */
	void resetCaptureState() {
		cameraIndex = CameraUtil.getBackCameraId();
		cameraOpened = false;
		isCameraReady = false;
		flashOn = false;
	}

	/**
	 * The open camera's preview size. calculateFocusRect calls it, so a camera must be open there.
	 */
	public Camera.Size getCameraPreviewSize() {
		if (camera == null) {
			return null;
		} else {
			return camera.getParameters().getPreviewSize();
		}
	}

	/**
	 * Chooses the bar layout for a ratio step. While a theme locks the ratio it uses the render
	 * view's measured size, otherwise screen arithmetic.
	 */
	private void setZoomLevel(int level) {
        if (isRatioLocked) {
			setPreviewRatioFromCamera(level);
		} else {
			setPreviewRatio(level);
		}
	}

	/**
	 * value is an index into availableZoomSteps. The camera zooms smoothly when it can, and
	 * otherwise the index is set directly. The label shows the ratio over 100, so 150 reads x1.5.
	 */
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

            if (params.isSmoothZoomSupported()) {
                camera.startSmoothZoom(value);
            } else {
                params.setZoom(value);
                camera.setParameters(params);
            }
			if (zoomLayout.getVisibility() != View.VISIBLE) {
				zoomLayout.setVisibility(View.VISIBLE);
			}
            uiHandler.removeMessages(0);
			zoomText.setText(
					"x" + NumberUtils.formatDecimal((float) availableZoomSteps.get(value).intValue() / 100,1, 4));
            uiHandler.sendEmptyMessageDelayed(0, 2500);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
	}

	/**
	 * Fills the toolbox list with the current filter types and handles picks.
	 */
	private void setupEffectList(boolean create) {

		List<FilterItem> effectList = FxManager.getFxTypeList(this);
		effectAdapter = new CaptureFilterAdapter(this, effectList);
		effectListView.setAdapter(effectAdapter);

		effectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object paxFilterItem = ((CaptureFilterAdapter.ViewHolder) view
						.getTag()).text
                        .getTag();
                // A VIP item (lockType 1) opens the purchase screen only when the user has neither
                // paid nor subscribed. The selection and theme are then left unchanged.
                if (paxFilterItem != null
                        && ((FilterItem) paxFilterItem).lockType == 1
                        && !SettingsUtil.isSubscribed(appContext)
                        && !SettingsUtil.isSubscribed(appContext)) {
                    EventTracker.getInstance(appContext).logEvent("SUB_CLICK",
                    		"点击订阅");
                    Intent intent = new Intent(appContext,
							GooglePayListActivity.class);
					intent.putExtra("fromType", 0);
					appContext.startActivity(intent);
					return;
                }
                // Picking a filter turns beauty off and applies the filter to each clip without
                // restarting the preview, because the last switchTheme argument 0 forces mod 0.
                setBeautyEnabled(false);

				effectAdapter.setSelectedPosition(position);
				selectedFilterPosition = position;
				switchTheme(effectIndex,0,position,0,0);
				setSwitchEnabled(true);
            }

		});
	}

    /**
     * 设置闪光灯模式并刷新闪光灯图标
     */
    private String setFlashLightModeUi(final boolean turnOn) {
        // Changes the flash and its icon behind a one-second guard. The icon is first set from the
        // requested result. After a second, setFlashMode is called again with the same request and
        // the icon follows what the camera then reports.
        if (flashBusy) {
            return flashInitMode;
        }
        flashBusy = true;
        String flashMode = setFlashMode(turnOn);
        if (flashMode != null && flashMode.equals(defaultFlashMode)) {
            flashBusy = false;
            return flashMode;
        }
        LogUtil.debug("CameraActivity", "setFlashLightModeUI flashMode:" + flashMode);
        if (flashMode != null && (flashMode.equals("torch") || flashMode.equals("on") || flashMode.equals("red-eye"))) {
            // ratioStep 0 uses the plain icon and 2 the black one. For 1 the icon depends on
            // the navigation bar. Any other value leaves flashIconRes unchanged.
            if (ratioStep == 0) {
                flashIconRes = R.drawable.bt_capture_flashlight_open;
            } else if (ratioStep == 1) {
                if (hasNavigationBar(appContext)) {
                    flashIconRes = R.drawable.bt_capture_flashlight_open;
                } else {
                    flashIconRes = R.drawable.bt_capture_flashlight_open_black;
                }
            } else if (ratioStep == 2) {
                flashIconRes = R.drawable.bt_capture_flashlight_open_black;
            }
        } else {
            if (ratioStep == 0) {
                flashIconRes = R.drawable.bt_capture_flashlight_close;
            } else if (ratioStep == 1) {
                if (hasNavigationBar(appContext)) {
                    flashIconRes = R.drawable.bt_capture_flashlight_close;
                } else {
                    flashIconRes = R.drawable.bt_capture_flashlight_close_black;
                }
            } else if (ratioStep == 2) {
                flashIconRes = R.drawable.bt_capture_flashlight_close_black;
            }
        }
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                flashButton.setImageResource(flashIconRes);
            }
        });
        Handler handler = this.uiHandler;
        if (handler != null) {
            // 延时一秒后按相机实际的闪光灯模式再刷新一次图标
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (camera != null) {
                        String currentMode = setFlashMode(turnOn);
                        LogUtil.debug("CameraActivity", "setFlashLightModeUI flashMode:" + currentMode);
                        if (currentMode != null && (currentMode.equals("torch") || currentMode.equals("on")
                                || currentMode.equals("red-eye"))) {
                            if (ratioStep == 0) {
                                flashIconRes = R.drawable.bt_capture_flashlight_open;
                            } else if (ratioStep == 1) {
                                if (hasNavigationBar(appContext)) {
                                    flashIconRes = R.drawable.bt_capture_flashlight_open;
                                } else {
                                    flashIconRes = R.drawable.bt_capture_flashlight_open_black;
                                }
                            } else if (ratioStep == 2) {
                                flashIconRes = R.drawable.bt_capture_flashlight_open_black;
                            }
                        } else {
                            if (ratioStep == 0) {
                                flashIconRes = R.drawable.bt_capture_flashlight_close;
                            } else if (ratioStep == 1) {
                                if (hasNavigationBar(appContext)) {
                                    flashIconRes = R.drawable.bt_capture_flashlight_close;
                                } else {
                                    flashIconRes = R.drawable.bt_capture_flashlight_close_black;
                                }
                            } else if (ratioStep == 2) {
                                flashIconRes = R.drawable.bt_capture_flashlight_close_black;
                            }
                        }
                        flashButton.setImageResource(flashIconRes);
                    }
                    flashBusy = false;
                }
            }, 1000L);
        } else {
            flashBusy = false;
        }
        return flashMode;
    }

    /**
     * 拍照成功提示
     */
    public void onPhotoTaken() {
        // Sets the static isRecording and PreviewView.needCaptureVideo flags and shows the
        // photo-taken toast; the capture-picture button calls it.
        ToastHelper.showStringRes(R.string.take_photo_success);
        isRecording = true;
        PreviewView.needCaptureVideo = true;
    }

    /**
     * Shows or hides the bottom bar. With animate true it slides by its measured height over 300
     * ms, and a hide becomes invisible only when the slide ends.
     */
    private void animatePanel(boolean show, boolean animate) {
        bottomNavLayout.setVisibility(View.VISIBLE);
        if (!show) {
            bottomNavLayout.setVisibility(View.INVISIBLE);
        }
        if (!animate) {
            return;
        }
        int startY;
        int endY;
        int height = bottomNavLayout.getMeasuredHeight();
        if (show) {
            startY = height;
            endY = 0;
        } else {
            startY = 0;
            endY = height;
        }
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(0, 0,
                startY, endY);
        localTranslateAnimation.setDuration(300);
        localTranslateAnimation.setFillAfter(false);

        if (show == false) {
            localTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation paramAnimation) {
                }

                @Override
                public void onAnimationRepeat(Animation paramAnimation) {
                }

                @Override
                public void onAnimationEnd(Animation paramAnimation) {
                    bottomNavLayout.setVisibility(View.INVISIBLE);
                }
            });
        }
        bottomNavLayout.startAnimation(localTranslateAnimation);
    }

    /**
     * 获得主题数据
     */
    private void showThemeGrid(boolean pShow) {
        // On the first call, creating the adapter also builds the popup and themeGrid through
        // showThemePopup. themeGrid must already exist whenever themeAdapter is non-null.
        if (themeAdapter == null) {
            themeAdapter = new ThemeAdapter(appContext,
                    buildMaterialList(), true, android.R.attr.type);
            themeAdapter.setSelectable(false);
            showThemePopup(themeLayout);
        }
        if (pShow) {
            themeGrid.setVisibility(View.VISIBLE);
        } else {
            themeGrid.setVisibility(View.GONE);
        }
        // 默认选择无主题
        if (mediaDatabase != null && mediaDatabase.getFxThemeU3DEntity() != null) {
            int themeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
            if (themeId > 0) {
                themeAdapter.setSelectedThemeId(themeId);
            } else {
                themeAdapter.setSelectedIndex(1);
            }
        } else {
            themeAdapter.setSelectedIndex(1);
        }
        themeAdapter.setSelectedIndex(0);
    }

    /**
     * 设置切换方式
     */
    private void setSwitchEnabled(boolean enable) {
        // Enables or disables the ratio button; theme picks disable it and filter picks enable it.
        ratioButtonLayout.setEnabled(enable);
        if (enable) {
            int facing = ratioStep;
        } else {
            int facing = ratioStep;
        }
    }

    /**
     * 更改录制状态
     */
    public boolean startRecording(final boolean startRecord) {
        // Stops (false) or starts (true) a recording and returns whether that worked. Stopping
        // finalizes the file, restores the UI and reopens the preview. Starting checks space, sets
        // up music and MediaRecorder or the helper, and starts the clock.
        try {
            LogUtil.debug("CameraActivity", "CameraActivity.startRecordVideos startRecord:" + startRecord);
            // recordMode 1 means PreviewView.cameraHelper records instead of MediaRecorder. Here
            // the helper is toggled by its own state, not by startRecord: it stops and hands the
            // file to MediaFileScanner, or starts a new file at a fresh path. Every MediaRecorder
            // step below is guarded by recordMode != 1.
            if (recordMode == 1) {
                if (PreviewView.cameraHelper.isRecording()) {
                    PreviewView.cameraHelper.stopRecording();
                    new MediaFileScanner(CameraActivity.this, new File(currentPipPath));
                } else {
                    currentPipPath = FileManager.getCameraVideoPath();
                    PreviewView.cameraHelper.setOutputPath(currentPipPath);
                    PreviewView.cameraHelper.startRecording();
                }
            }
            int savePathType = 2;
            if (startRecord == false) {// 录制完成
                // A stop with beauty selected brings the beauty slider back; a start hides it.
                if (beautyLevel == 100) {
                    setBeautyEnabled(true);
                }

                // The label is reset to 00:00.0 above 1 GB free. Otherwise it also shows the time
                // still recordable, from maxRecordSeconds minus recordDuration.
                if (freeSpaceMb > 1024) {
                    durationText.setText("00:00.0");
                } else {
                    durationText.setText("00:00.0/" + SystemUtility.getTimeMinSecFormt((int) (maxRecordSeconds * 1000) - recordDuration));
                }
                boolean captureFlag;
                try {
                    // 停止播放音乐并结束录制
                    try {
                        if (recordMode != 1 && mediaRecorder != null) {
                            mediaRecorder.stop(); // stop the recording
                            mediaRecorder.release(); // Now the object cannot be reused
                        }
                        mediaRecorder = null;
                    } catch (Exception e) {
                        mediaRecorder = null;
                        e.printStackTrace();
                    }
                    // Relocking the camera and restarting its preview takes it back from
                    // MediaRecorder.
                    try {
                        if (recordMode != 1 && camera != null) {
                            CameraUtil.lockCamera(camera);
                            camera.stopPreview();
                            camera.startPreview();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 停止音乐播放
                    pauseAudioService();
                    // MediaRecorder output is moved into place, while helper output counts as
                    // saved if the file exists.
                    if (recordMode != 1) {
                        captureFlag = renameCapturedFile();
                    } else if (FileUtil.isFileExist(currentPipPath)) {
                        onCaptureFinished(currentPipPath);
                        captureFlag = true;
                    } else {
                        captureFlag = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    captureFlag = false;
                }

                // isRecordingStarted is cleared here on stop and set again on a successful start, so a
                // failed start that lands here leaves it false.
                isRecordingStarted = false;
                setRecordingUi(startRecord);
                try {
                    // startPreview reopens the camera because cameraOpened is still true. It is
                    // allowed now that isRecordingStarted has been cleared.
                    startPreview(surfaceTexture);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (captureFlag) {
                    if (!cameraReady) {
                        rippleBackground.stopRippleAnimation();
                    }

                    LogUtil.debug("CameraActivity", "录制完成，已保存");
                    if (cameraMode == 1 || cameraMode == 2) {
                        effectAdapter.notifyDataSetChanged();
                        int count = filterNames.length;
                    }
                    if (soundEntity != null) {
                        SettingsUtil.isKeepAudio(appContext).booleanValue();
                    }
                    resetMusic();
                    return true;
                } else {
                    LogUtil.debug("CameraActivity", "录制失败");
                    ToastHelper.showStringRes(R.string.camera_recording_failed);
                    CaptureAudioService.isPlaying = false;
                    resetMusic();
                    return false;
                }
            } else {

                // A missing camera is reopened first, and if that still fails the start is
                // refused.
                if (camera == null) {
                    cameraOpened = false;
                    startPreview(surfaceTexture);
                }
                if (camera == null) {
                    ToastHelper.showStringRes(R.string.camera_recording_failed);
                    return false;
                }
                CameraUtil.getBackCameraId();
                if (beautyLevel == 100
                        && !(FxConfig.performanceLevel >= 1 && FxConfig.performanceLevel < 2)
                        && !(FxConfig.performanceLevel >= 2 && FxConfig.performanceLevel < 3)
                        && !(FxConfig.performanceLevel >= 3 && FxConfig.performanceLevel < 4)
                        && FxConfig.performanceLevel >= 4) {
                    double level = FxConfig.performanceLevel;
                    int levelCompare = level < 5.0 ? -1 : level == 5.0 ? 0 : 1;
                }
                int facing = ratioStep;
                refreshThemeState(false, false);

                // 当前可录制时间
                freeSpaceMb = FileUtil.getFreeSpaceMb(
                        Tools.getSdCardFreeSize(!VideoEditorApplication.isUseSecondaryStorage() ? 1 : savePathType));
                int width = recordVideoSize.getWidth();
                int height = recordVideoSize.getHeight();
                int pixels = width * height;
                // Frames of 230400 pixels or more (640x360 and up) use the high-resolution factor;
                // 1080x1920, for example, is 2073600 pixels.
                double bytesPerSecond = pixels * (pixels >= 230400
                        ? VideoScaleHelper.getHighResFactor(width, height)
                        : VideoScaleHelper.getLowResFactor(width, height)) / 24.0F + 16384.0F;
                // Estimated recordable seconds for the free space. For example, 100 MB at
                // 1,000,000 bytes per second gives 100*1024*1024/1e6, about 104.9 s, and
                // recordTime then formats 104857 ms.
                maxRecordSeconds = freeSpaceMb * 1024.0 * 1024.0 / bytesPerSecond;
                maxDurationText = SystemUtility.getTimeMinSecFormt((int) (maxRecordSeconds * 1000));
                if (freeSpaceMb < 10) {
                    ToastHelper.showStringRes(R.string.camera_freememory_space_no_tip);
                    return false;
                }
                if (freeSpaceMb >= 10 && freeSpaceMb < 50) {
                    ToastHelper.showStringRes(R.string.camera_freememory_space_low_tip);
                }
                setRecordingUi(startRecord);
                // 开始播放音乐
                if (soundEntity != null) {
                    LogUtil.debug(null, "TestTime start to play audio");
                    if (SettingsUtil.isKeepAudio(appContext)) {
                        resumeAudioService();
                    }
                }

                // An existing MediaRecorder is reused via reset. The camera is unlocked so that
                // MediaRecorder can drive it.
                if (recordMode != 1) {
                    if (mediaRecorder == null) {
                        mediaRecorder = new MediaRecorder();
                    } else {
                        mediaRecorder.reset();
                    }
                    try {
                        camera.stopPreview();
                        CameraUtil.unlockCamera(camera);
                        camera.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (recordMode != 1) {
                        mediaRecorder.setCamera(camera);
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                        // Orientation hint example for a back camera with sensor angle 90. With
                        // the device at 0 the result is 90, not a multiple of 180, and result[1]
                        // is 0, so the hint is 90. At 90 the result is 0, so the hint is 180 - 0 =
                        // 180, except on models matched by the device-model check, which get 0.
                        videoAngles = getCameraDisplayOrientation(cameraIndex, camera);

                        LogUtil.debug("CameraActivity", "videoAngle:[" + videoAngles[0] + ","
                                + videoAngles[1] + "]");
                        if (videoAngles[0] % 180 == 0) {

                            if (!AppConfigUtil.getDeviceModel().contains("SM-T")) {
                                mediaRecorder.setOrientationHint(Math.abs(180 - videoAngles[0]));
                            } else {

                                mediaRecorder.setOrientationHint(Math.abs(videoAngles[0]));
                            }
                        } else {
                            if (videoAngles[1] != 0) {
                                mediaRecorder.setOrientationHint(videoAngles[1]);
                            } else {
                                mediaRecorder.setOrientationHint(videoAngles[0]);
                            }
                        }
                        // 设置录制视频参数
                        CamcorderProfile profile = CamcorderProfile.get(cameraIndex,
                                CamcorderProfile.QUALITY_HIGH);
                        // High-quality profile first, falling back to low. Without either,
                        // MediaRecorder is left without a profile.
                        if (profile == null) {
                            profile = CamcorderProfile.get(cameraIndex,
                                    CamcorderProfile.QUALITY_LOW);
                        }
                        if (profile != null) {
                            mediaRecorder.setProfile(profile);
                        }
                        try {
                            // The temp file is named Video with a .3gp suffix in outputFile;
                            // renameCapturedFile moves it after stopping.
                            tempVideoFile = File.createTempFile("Video", ".3gp", outputFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaRecorder.setOutputFile(tempVideoFile.getAbsolutePath());
                        mediaRecorder.setPreviewDisplay(null);
                        mediaRecorder.setVideoSize(recordVideoSize.getWidth(), recordVideoSize.getHeight());
                        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                            @Override
                            public void onInfo(MediaRecorder mr, int what, int extra) {
                                LogUtil.debug(null, "TestTime recorder onInfo what:" + what + " extra:" + extra);
                                LogUtil.debug("CameraActivity", "setOnInfoListener what:" + what + " extra:" + extra);
                            }
                        });

                        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                            @Override
                            public void onError(MediaRecorder mr, int what, int extra) {
                                LogUtil.debug("CameraActivity", "setOnErrorListener what:" + what);
                            }
                        });

                        mediaRecorder.prepare();

                    }
                    CaptureAudioService.isPaused = false;
                    // With music, the recorder start waits on a worker thread, polling every 10 ms
                    // with no timeout until the service reports ready and prepared. The track then
                    // plays on the UI thread, and any failure stops the recording on the UI
                    // thread.
                    if (soundEntity != null) {
                        // 等待音乐准备好后再开始录制
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LogUtil.debug(null, "TestTime recorder want to start---111");
                                    while (!CaptureAudioService.isReady || !CaptureAudioService.isPrepared) {
                                        LogUtil.debug(null, "TestTime recorder sleep~");
                                        Thread.sleep(10);
                                    }
                                    if (recordMode != 1) {
                                        mediaRecorder.start();
                                    }
                                    uiHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            LogUtil.debug(null, "TestTime recorder want to start---222");
                                            // 开始播放音乐
                                            if (audioService != null) {
                                                LogUtil.debug(null, "TestTime recorder want to start---333");
                                                audioService.play();
                                            }
                                            LogUtil.debug(null, "TestTime recorder want to start---444");
                                        }
                                    });
                                    LogUtil.debug(null, "TestTime recorder want to start---555");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    uiHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            CameraActivity.this.startRecording(false);
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else if (recordMode != 1) {
                        // 开始录制
                        mediaRecorder.start();
                    }
                    LogUtil.debug(null, "TestTime recorder start");
                } catch (Exception e) {
                    e.printStackTrace();
                    startRecording(false);
                    return false;
                }

                // The clock's first tick comes 1 s after the start, then every 100 ms.
                uiHandler.postDelayed(timerRunnable, 1000);

                LogUtil.debug("CameraActivity", "开始录制");
                if (beautyLevel == 100) {
                    setBeautyEnabled(false);
                }
                // Flips false to true, since this branch runs only when no recording is active.
                isRecordingStarted = !isRecordingStarted;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void setVideoMode() {
        // 1: 由 PreviewView.cameraHelper 录制，而不是 MediaRecorder
        recordMode = 1;
    }

    /**
     * 设置美颜开启或关闭
     */
    private void setBeautyEnabled(boolean enabled) {
        // Beauty on shows the slider and the on icon. Off hides the slider and shows the off icon
        // in the colour for ratioStep.
        beautyEnabled = enabled;
        if (enabled) {
            beautyButton.setImageResource(R.drawable.shooting_btn_beautyon);
            beautySeekBar.setVisibility(View.VISIBLE);
        } else {
            if (ratioStep == 0) {
                beautyButton.setImageResource(R.drawable.shooting_btn_beautyoff);
            } else if (ratioStep == 1) {
                if (hasNavigationBar(appContext)) {
                    beautyButton.setImageResource(R.drawable.shooting_btn_beautyoff);
                } else {
                    beautyButton.setImageResource(R.drawable.shooting_btn_beautyoff_black);
                }
            } else if (ratioStep == 2) {
                beautyButton.setImageResource(R.drawable.shooting_btn_beautyoff_black);
            }
            beautySeekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 按画面比例计算显示尺寸
     */
    private void computeDisplaySize(boolean unused) {
        // Sizes the render view from aspectRatio. 9:16 keeps the whole screen, including taller
        // screens such as 1080x2340. On a 1080 px width, 3:4 gives 1440 and 1:1 gives 1080.
        previewWidth = screenWidth;
        previewHeight = screenHeight;
        int[] ratio = aspectRatio;
        if (ratio[0] * 16 != ratio[1] * 9) {
            previewHeight = previewWidth * ratio[1] / ratio[0];
        }
    }

    /**
     * 电量不高于 15% 时返回 true
     */
    private boolean isBatteryLow() {
        // Reads the sticky battery broadcast without a receiver. Example: level 15 of 100 is 15%
        // and counts as low.
        Intent intent = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (intent != null) {
            float level = intent.getIntExtra("level", 0) * 100.0F / intent.getIntExtra("scale", 100);
            LogUtil.info("CameraActivity", "currentBattery=" + level + "%");
            if (level <= 15.0F) {
                return true;
            }
        }
        return false;
    }

    /**
     * 列表中是否有相同高度的尺寸，matchWidth 为 true 时还需宽度相同
     */
    private boolean containsSize(List<Size> list, Size size, boolean matchWidth) {
        // Sizes count as equal by height alone unless matchWidth is set. Every call here passes
        // false, so 1280×720 and 960×720 are treated as duplicates.
        if (list != null && list.size() != 0) {
            int count = list.size();
            for (int index = 0; index < count; index++) {
                Size item = list.get(index);
                if (size.getHeight() == item.getHeight()) {
                    if (matchWidth) {
                        return size.getWidth() == item.getWidth();
                    }
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Example: a 1080 px width and a 400 px switcher give 540 - 100 = 440 in portrait and 540 -
     * 300 = 240 otherwise.
     */
    private void updateModeSwitcherMargin(boolean isPortrait) {
        int captureModeLayWidth = getResources().getDimensionPixelSize(com.xcamera.bvideo.cam.R.dimen.capture_mode_lay_width);
        RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) captureModeLayout
                .getLayoutParams();
        if (isPortrait == true) {
            pp.leftMargin = screenWidth / 2 - captureModeLayWidth
                    / 4;
        } else {
            pp.leftMargin = screenWidth / 2 - captureModeLayWidth
                    * 3 / 4;
        }
        captureModeLayout.setLayoutParams(pp);
    }

    /**
     * Capture-intent result: RESULT_OK with lastOutputPath as data when the file exists, otherwise
     * RESULT_CANCELED. The app then exits through AppExitHelper.
     */
    public void finishWithResult() {
        if (lastOutputPath != null && FileUtil.isFileExist(lastOutputPath)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(lastOutputPath));
            this.setResult(RESULT_OK, intent);
        } else {
            this.setResult(RESULT_CANCELED, null);
        }
        AppExitHelper.getInstance().exit((Context) this);
    }


    /**
     * cameraMode is handled as 0, 1 or 2. For any other value, themeLayout and effectLayout keep
     * their current visibility when recording stops. Mode 2 refreshes the music name in both
     * states.
     */
    public void setRecordingUi(boolean isRecording) {
        if (isRecording) {
            recDurationLayout.setVisibility(View.VISIBLE);
            capturePictureLayout.setVisibility(View.VISIBLE);
            themeLayout.setVisibility(View.GONE);
            toggleButton.setSelected(true);
            homeButtonLayout.setVisibility(View.GONE);
            timerButtonLayout.setVisibility(View.GONE);
            ratioButtonLayout.setVisibility(View.GONE);
            flashButtonLayout.setVisibility(View.GONE);
            beautyLayout.setVisibility(View.GONE);
            switchShootLayout.setVisibility(View.GONE);
            effectLayout.setVisibility(View.GONE);
            // Modes 0 and 1 hide the mode switcher while recording, and mode 2 keeps the music
            // name shown.
            if (cameraMode == 0 || cameraMode == 1) {
                bottomBarLayout.setVisibility(View.GONE);
            } else if (cameraMode == 2) {
                showMusicName();
            }
            rotateGroup.setVisibility(View.GONE);
            captureModeLayout.setVisibility(View.GONE);
            if (recDurationLayout.getVisibility() != View.VISIBLE) {
                recDurationLayout.setVisibility(View.VISIBLE);
            }

            recMarker.setVisibility(View.VISIBLE);
        } else {
            recDurationLayout.setVisibility(View.INVISIBLE);
            capturePictureLayout.setVisibility(View.GONE);
            toggleButton.setSelected(false);
            if (cameraMode == 0) {
                themeLayout.setVisibility(View.VISIBLE);
                effectLayout.setVisibility(View.GONE);
            } else if (cameraMode == 1 || cameraMode == 2) {
                themeLayout.setVisibility(View.GONE);
                effectLayout.setVisibility(View.VISIBLE);
            }
            homeButtonLayout.setVisibility(View.VISIBLE);
            timerButtonLayout.setVisibility(View.VISIBLE);
            ratioButtonLayout.setVisibility(View.VISIBLE);
            flashButtonLayout.setVisibility(View.VISIBLE);
            beautyLayout.setVisibility(View.VISIBLE);
            switchShootLayout.setVisibility(View.VISIBLE);
            // Capture-intent launches keep the mode switcher and album button hidden after
            // recording.
            if (!cameraReady) {
                if (cameraMode == 1 || cameraMode == 0) {
                    bottomBarLayout.setVisibility(View.VISIBLE);
                } else if (cameraMode == 2) {
                    bottomBarLayout.setVisibility(View.INVISIBLE);
                }
                rotateGroup.setVisibility(View.VISIBLE);
            } else {
                bottomBarLayout.setVisibility(View.GONE);
                rotateGroup.setVisibility(View.GONE);
            }


            if (cameraMode == 2) {
                showMusicName();
            }

            recMarker.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Prefers the auto scene mode, then HDR. Nothing happens without a camera or when the camera
     * lists no scene modes, and the parameters are applied here.
     */
    public void setSceneMode(Camera.Parameters parameters) {
        if (this.camera == null) {
            return;
        }
        List<String> sceneModes = parameters
                .getSupportedSceneModes();

        if (sceneModes == null || sceneModes.size() == 0) {
            return;
        }

        if (sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        } else if (sceneModes.contains(Camera.Parameters.SCENE_MODE_HDR)) {
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
        }
        camera.setParameters(parameters);
    }

    /**
     * Lays out the top and bottom bars that frame the capture area for ratio step 0, 1 or 2. It
     * also tells the renderer which band to use, and derives recordVideoSize and pictureSize from
     * the band and the quality levels.
     */
    private void setPreviewRatio(int cameraRatioType) {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraContainer
                .getLayoutParams();
        final RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomPreviewPanel
                .getLayoutParams();
        ScaleAnimation topCollapse = null;
        ScaleAnimation bottomCollapse = null;
        ScaleAnimation topExpandSlow = null;
        ScaleAnimation topExpand = null;
        ScaleAnimation bottomExpand = null;
        ScaleAnimation bottomExpandSlow = null;

        // Collapse animations shrink the top bar toward its top edge and the bottom bar toward its
        // bottom edge over 300 ms. The expand ones do the reverse, and the slow pair takes 500 ms
        // for the 1:1 band.
        topCollapse = new ScaleAnimation(1, 1, 1, 0,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        topCollapse.setDuration(300);
        topCollapse
                .setInterpolator(new AccelerateDecelerateInterpolator());

        bottomCollapse = new ScaleAnimation(1, 1, 1, 0,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        bottomCollapse.setDuration(300);
        bottomCollapse
                .setInterpolator(new AccelerateDecelerateInterpolator());

        topExpand = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        topExpand.setDuration(300);
        topExpand
                .setInterpolator(new AccelerateInterpolator());

        bottomExpand = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        bottomExpand.setDuration(300);
        bottomExpand
                .setInterpolator(new AccelerateInterpolator());

        topExpandSlow = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        topExpandSlow.setDuration(500);
        topExpandSlow
                .setInterpolator(new AccelerateInterpolator());

        bottomExpandSlow = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        bottomExpandSlow.setDuration(500);
        bottomExpandSlow
                .setInterpolator(new AccelerateInterpolator());

        switch (cameraRatioType) {
            case 0:
                //Full Screen
                captureAreaWidth = screenWidth;
                captureAreaHeight = screenHeight;
                captureAreaOffset = 0;
                if (previewView != null) {
                    previewView.renderer.heightRatio = 1.f;
                    previewView.renderer.bottomRatio = 0.f;
                }

                // Animations run only when ratioStep differs from the requested type. When they
                // are equal, the change is applied without animation.
                if (ratioStep != cameraRatioType) {
                    cameraContainer.startAnimation(topCollapse);
                    bottomPreviewPanel.startAnimation(bottomCollapse);
                }

                cameraContainer.setVisibility(View.INVISIBLE);
                bottomPreviewPanel.setVisibility(View.INVISIBLE);
                updateRatioIcons(cameraRatioType);
                setVideoModeIcons();

                break;
            case 1:
                //标准分割4:3
                captureAreaWidth = screenWidth;
                // Example on 1080x1920: the band is 1440 high, and each bar is (1920 - 1440) / 2 =
                // 240.
                captureAreaHeight = screenWidth * 4 / 3;
                params.width = captureAreaWidth;
                params.height = (screenHeight - captureAreaHeight) / 2;
                bottomParams.width = params.width;
                bottomParams.height = params.height;

                // With a navigation bar, the top bar is dropped, the bottom one is doubled to 480
                // and the non-black icons are used. Without one, a taller bottomLayout such as 300
                // widens the bottom bar to 300 and shrinks the top to 180, with black icons.
                if (hasNavigationBar(this)) {
                    params.height = 0;
                    bottomParams.height = bottomParams.height * 2;
                    updateRatioIcons(cameraRatioType);
                } else {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                    if (lp.height - bottomParams.height > 0) {
                        int c = lp.height - bottomParams.height;
                        bottomParams.height = lp.height;
                        params.height = params.height - c;
                    }

                    updateButtonIcons(cameraRatioType);
                }

                // The renderer gets the band as fractions of previewHeight. With 1440 of 1920 and
                // an offset of 240, heightRatio is 0.75 and bottomRatio 0.125.
                captureAreaOffset = bottomParams.height;
                if (previewView != null) {
                    previewView.renderer.heightRatio = captureAreaHeight * 1.f / previewHeight;
                    previewView.renderer.bottomRatio = captureAreaOffset * 1.f / previewHeight;
                }

                if (ratioStep != cameraRatioType) {
                    cameraContainer.startAnimation(topExpand);
                    bottomPreviewPanel.startAnimation(bottomExpand);
                }

                cameraContainer.setVisibility(View.VISIBLE);
                bottomPreviewPanel.setVisibility(View.VISIBLE);
                setPhotoModeIcons();
                break;
            case 2:
                //标准分割1:1
                captureAreaWidth = screenWidth;
                // Example on 1080x1920: a 1080 square with 420 px bars. Mode 0 gets no animation.
                captureAreaHeight = screenWidth;
                params.width = screenWidth;
                params.height = (screenHeight - params.width) / 2;
                bottomParams.width = params.width;
                bottomParams.height = params.height;
                captureAreaOffset = bottomParams.height;
                if (previewView != null) {
                    previewView.renderer.heightRatio = captureAreaHeight * 1.f / previewHeight;
                    previewView.renderer.bottomRatio = captureAreaOffset * 1.f / previewHeight;
                }

                if (ratioStep != cameraRatioType && cameraMode != 0) {
                    cameraContainer.startAnimation(topExpandSlow);
                    bottomPreviewPanel.startAnimation(bottomExpandSlow);
                }

                cameraContainer.setVisibility(View.VISIBLE);
                bottomPreviewPanel.setVisibility(View.VISIBLE);
                updateButtonIcons(cameraRatioType);
                setPhotoModeIcons();
                break;
        }

        // Levels 0, 1 and 2 scale the preview by 1, 2/3 and 4/9. Any other level keeps full size.
        // Skipped entirely when recordVideoSize is null.
        if (recordVideoSize != null) {
            //set video size
            float percent = 1f;
            int level = SettingsUtil.getVideoSizeLevel(CameraActivity.this);
            switch (level) {
                case 0:
                    //超清
                    percent = 1f;
                    break;
                case 1:
                    //高清
                    percent = 2f / 3f;
                    break;
                case 2:
                    //普通
                    percent = 4f / 9f;
                    break;
                default:
                    percent = 1f;
                    break;
            }
            // round both sides to a multiple of 16
            int withV = (int) (captureAreaHeight * percent);
            // The first (width) value comes from captureAreaHeight and the second from
            // captureAreaWidth. Example: a 1080x1440 band at level 1 gives 960 and 720. A 2340 px
            // full screen at level 0 gives 2340 with remainder 4, so 2336.
            if (withV % 16 != 0) {
                LogUtil.debug("CameraActivity", "createSupportVideoSizeString align before:" + withV);
                int v = withV - withV % 16;
                LogUtil.debug("CameraActivity", "createSupportVideoSizeString align after1:" + v);
                if (withV - v > 8) {
                    withV = v + 16;
                    LogUtil.debug("CameraActivity", "createSupportVideoSizeString align after2:" + withV);
                } else {
                    withV = v;
                }
            }
            int heightV = (int) (captureAreaWidth * percent);
            if (heightV % 16 != 0) {
                LogUtil.debug("CameraActivity", "createSupportVideoSizeString align before:" + heightV);
                int v = heightV - heightV % 16;
                LogUtil.debug("CameraActivity", "createSupportVideoSizeString align after1:" + v);
                if (heightV - v > 8) {
                    heightV = v + 16;
                    LogUtil.debug("CameraActivity", "createSupportVideoSizeString align after2:" + heightV);
                } else {
                    heightV = v;
                }
            }
            recordVideoSize.set(withV, heightV);
        }

        if (pictureSize != null) {
            //set photo size
            float percent = 1f;
            int level = SettingsUtil.getPhotoSizeLevel(CameraActivity.this);
            switch (level) {
                case 0:
                    //超清
                    percent = 1f;
                    break;
                case 1:
                    //高清
                    percent = 2f / 3f;
                    break;
                case 2:
                    //普通
                    percent = 4f / 9f;
                    break;
                default:
                    percent = 1f;
                    break;
            }
            // The photo size keeps width and height in order, each rounded up to even. A 1080x1440
            // band at level 2 gives 480 and 640.
            int widthV = (int) (captureAreaWidth * percent);
            if (widthV % 2 == 1) {
                widthV += 1;
            }
            int heightV = (int) (captureAreaHeight * percent);
            if (heightV % 2 == 1) {
                heightV += 1;
            }
            pictureSize.set(widthV, heightV);
        }
        // The edited bar parameters are applied last, after the sizes.
        cameraContainer.setLayoutParams(params);
        bottomPreviewPanel.setLayoutParams(bottomParams);

    }


    /**
     * Non-black icon set, used for the full-screen step and for step 1 with a navigation bar. The
     * flash icon shows closed whatever flashOn is.
     */
    private void updateRatioIcons(int cameraRatioType) {
        closeButton
                .setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_close);
        timerButton.setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_timeroff);
        if (beautyEnabled) {
            beautyButton
                    .setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_beautyon);
        } else {
            beautyButton
                    .setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_beautyoff);
        }
        if (cameraRatioType == 0) {
            ratioButton
                    .setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_916);
        } else if (cameraRatioType == 1) {
            ratioButton
                    .setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_34);
        } else if (cameraRatioType == 2) {
            ratioButton
                    .setImageResource(com.xcamera.bvideo.cam.R.drawable.shooting_btn_11);
        }
        flashButton
                .setImageResource(com.xcamera.bvideo.cam.R.drawable.bt_capture_flashlight_close);
    }

    /**
     * Turns the flash on (torch, on or red-eye, whichever is supported) or off.
     *
     * @return the flash mode in effect, or null when the camera has no flash modes or rejects the change
     */
    private String setFlashMode(boolean enableFlash) {
        if (camera == null) {
            return null;
        }
        String currentFlashMode = null;
        try {
            Camera.Parameters parameters = camera.getParameters();
            albumPaths = parameters.getSupportedFlashModes();
            if (albumPaths == null || albumPaths.size() == 0) {
                return null;
            }
            // Turning on takes the first available of torch, on and red-eye, while turning off
            // always asks for FLASH_MODE_OFF.
            if (enableFlash) {
                if (albumPaths.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    currentFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
                } else if (albumPaths.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    currentFlashMode = Camera.Parameters.FLASH_MODE_ON;
                } else if (albumPaths.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
                    currentFlashMode = Camera.Parameters.FLASH_MODE_RED_EYE;
                } else {
                    currentFlashMode = defaultFlashMode;
                }
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
            camera.setParameters(parameters);
            // Except for the sentinel, the mode is read back from the camera. A camera that
            // ignores the request reports its real mode, and flashOn follows that.
            if (!currentFlashMode.equals(defaultFlashMode)) {
                parameters = camera.getParameters();
                currentFlashMode = parameters.getFlashMode();
            }
            if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH) ||
                    currentFlashMode.equals(Camera.Parameters.FLASH_MODE_ON) || currentFlashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                camera.setParameters(parameters);
                flashOn = true;
            } else {
                flashOn = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            currentFlashMode = null;
        }
        return currentFlashMode;
    }


    /**
     * Like setPreviewRatio, but the preview size is the render view's measured size instead of
     * being computed from the screen. Nothing happens when previewView or its render view is null.
     */
    private void setPreviewRatioFromCamera(int cameraRatioType) {
        if (previewView == null || previewView.getRenderView() == null) {
            return;
        }
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraContainer
                .getLayoutParams();
        final RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomPreviewPanel
                .getLayoutParams();
        ScaleAnimation topCollapse = null;
        ScaleAnimation bottomCollapse = null;
        ScaleAnimation topExpandSlow = null;
        ScaleAnimation topExpand = null;
        ScaleAnimation bottomExpand = null;
        ScaleAnimation bottomExpandSlow = null;

        topCollapse = new ScaleAnimation(1, 1, 1, 0,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        topCollapse.setDuration(300);
        topCollapse
                .setInterpolator(new AccelerateDecelerateInterpolator());

        bottomCollapse = new ScaleAnimation(1, 1, 1, 0,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        bottomCollapse.setDuration(300);
        bottomCollapse
                .setInterpolator(new AccelerateDecelerateInterpolator());

        topExpand = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        topExpand.setDuration(300);
        topExpand.setInterpolator(new AccelerateInterpolator());

        bottomExpand = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        bottomExpand.setDuration(300);
        bottomExpand.setInterpolator(new AccelerateInterpolator());

        topExpandSlow = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        topExpandSlow.setDuration(500);
        topExpandSlow.setInterpolator(new AccelerateInterpolator());

        bottomExpandSlow = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        bottomExpandSlow.setDuration(500);
        bottomExpandSlow.setInterpolator(new AccelerateInterpolator());


        // The capture area is the render view's laid-out size, so this relies on layout having
        // run. The renderer keeps the full frame, and captureAreaOffset stays 0 for every step.
        captureAreaWidth = this.previewView.getRenderView().getWidth();
        captureAreaHeight = this.previewView.getRenderView().getHeight();

        captureAreaOffset = 0;
        if (previewView != null) {
            previewView.renderer.heightRatio = 1.f;
            previewView.renderer.bottomRatio = 0.f;
        }
        switch (cameraRatioType) {
            case 0:
                //Full Screen
                if (ratioStep != cameraRatioType) {
                    cameraContainer.startAnimation(topCollapse);
                    bottomPreviewPanel.startAnimation(bottomCollapse);
                }

                cameraContainer.setVisibility(View.INVISIBLE);
                bottomPreviewPanel.setVisibility(View.INVISIBLE);
                updateRatioIcons(cameraRatioType);
                setVideoModeIcons();
                break;
            case 1:
                //标准分割4:3
                params.width = screenWidth;
                // Example: a 1080x1440 render view on a 1920 px screen gives 240 px bars, adjusted
                // for the navigation bar as in setPreviewRatio.
                params.height = (screenHeight - captureAreaHeight) / 2;
                bottomParams.width = params.width;
                bottomParams.height = params.height;

                if (hasNavigationBar(this)) {
                    params.height = 0;
                    bottomParams.height = bottomParams.height * 2;
                    updateRatioIcons(cameraRatioType);
                } else {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                    if (lp.height - bottomParams.height > 0) {
                        int c = lp.height - bottomParams.height;
                        bottomParams.height = lp.height;
                        params.height = params.height - c;
                    }

                    updateButtonIcons(cameraRatioType);
                }

                if (ratioStep != cameraRatioType) {
                    cameraContainer.startAnimation(topExpand);
                    bottomPreviewPanel.startAnimation(bottomExpand);
                }
                cameraContainer.setVisibility(View.VISIBLE);
                bottomPreviewPanel.setVisibility(View.VISIBLE);
                setPhotoModeIcons();
                break;
            case 2:
                //标准分割1:1
                params.width = screenWidth;
                params.height = (screenHeight - params.width) / 2;
                bottomParams.width = params.width;
                bottomParams.height = params.height;
                if (ratioStep != cameraRatioType && cameraMode != 0) {
                    cameraContainer.startAnimation(topExpandSlow);
                    bottomPreviewPanel.startAnimation(bottomExpandSlow);
                }

                cameraContainer.setVisibility(View.VISIBLE);
                bottomPreviewPanel.setVisibility(View.VISIBLE);
                updateButtonIcons(cameraRatioType);
                setPhotoModeIcons();
                break;
        }

        if (recordVideoSize != null) {
            //set video size
            float percent = 1f;
            int level = SettingsUtil.getVideoSizeLevel(CameraActivity.this);
            switch (level) {
                case 0:
                    //超清
                    percent = 1f;
                    break;
                case 1:
                    //高清
                    percent = 2f / 3f;
                    break;
                case 2:
                    //普通
                    percent = 4f / 9f;
                    break;
                default:
                    percent = 1f;
                    break;
            }
            // round both sides to a multiple of 16
            int withV = (int) (captureAreaHeight * percent);
            if (withV % 16 != 0) {
                LogUtil.debug("CameraActivity", "createSupportVideoSizeString align before:" + withV);
                int v = withV - withV % 16;
                LogUtil.debug("CameraActivity", "createSupportVideoSizeString align after1:" + v);
                if (withV - v > 8) {
                    withV = v + 16;
                    LogUtil.debug("CameraActivity", "createSupportVideoSizeString align after2:" + withV);
                } else {
                    withV = v;
                }
            }
            int heightV = (int) (captureAreaWidth * percent);
            if (heightV % 16 != 0) {
                LogUtil.debug("CameraActivity", "createSupportVideoSizeString align before:" + heightV);
                int v = heightV - heightV % 16;
                LogUtil.debug("CameraActivity", "createSupportVideoSizeString align after1:" + v);
                if (heightV - v > 8) {
                    heightV = v + 16;
                    LogUtil.debug("CameraActivity", "createSupportVideoSizeString align after2:" + heightV);
                } else {
                    heightV = v;
                }
            }
            recordVideoSize.set(withV, heightV);
        }

        if (pictureSize != null) {
            //set photo size
            float percent = 1f;
            int level = SettingsUtil.getPhotoSizeLevel(CameraActivity.this);
            switch (level) {
                case 0:
                    //超清
                    percent = 1f;
                    break;
                case 1:
                    //高清
                    percent = 2f / 3f;
                    break;
                case 2:
                    //普通
                    percent = 4f / 9f;
                    break;
                default:
                    percent = 1f;
                    break;
            }
            int widthV = (int) (captureAreaWidth * percent);
            if (widthV % 2 == 1) {
                widthV += 1;
            }
            int heightV = (int) (captureAreaHeight * percent);
            if (heightV % 2 == 1) {
                heightV += 1;
            }
            pictureSize.set(widthV, heightV);
        }
        cameraContainer.setLayoutParams(params);
        bottomPreviewPanel.setLayoutParams(bottomParams);
    }

	/**
	 * Switches between photo (false) and video (true). It updates the radio group, shows the mode
	 * hint for 1.5 s, sets the icons by cameraMode and ratioStep, and points the size menu at the
	 * matching list.
	 */
	private void setVideoMode(boolean videoMode) {
		if (dpiLayout.getVisibility() == View.VISIBLE) {
			animateMenuPanel(false);
		}
		modeHintLayout.setVisibility(View.VISIBLE);

		if (videoMode) {
			// 来到录像模式
			modeGroup.check(R.id.rb_video_mode);
			shootMode = 1;
			modeLabel.setText(R.string.video_mode);

			modeIcon.setBackgroundResource(R.drawable.shooting_icon_videomode);

			if (cameraMode == 0) {
				effectButton
						.setImageResource(R.drawable.shooting_switch_icon_photomode_black);
				// 设置拍照按钮效果
				toggleButton
						.setImageResource(R.drawable.bt_capture_selector_black);
			} else if (cameraMode == 1 || cameraMode == 2) {

				switch (ratioStep) {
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

				switch (ratioStep) {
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

		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				modeHintLayout.setVisibility(View.GONE);
			}
		}, 1500);
		if (videoMode) {
			pageIndicator.setSelectIndex(1);
			captureIndicator.setVisibility(View.VISIBLE);
			// The indicator fades in over 300 ms and back out once (REVERSE with one repeat), then
			// is hidden.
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
		// isCaptureMode takes the mode flag: true selects the video size options with videoSizeAdapter,
		// false the photo size options with photoSizeAdapter. Each branch calls the other list's
		// updater, which returns early in this mode and so only rebuilds that list's choices.
		isCaptureMode = videoMode;
		if (isCaptureMode) {
			updatePhotoSizeOptions();
			optionList.setAdapter(videoSizeAdapter);
		} else {
			updateVideoSizeOptions();
			optionList.setAdapter(photoSizeAdapter);
		}
	}

	/**
	 * Helper-recorded video: marks imageInfo as a video, scans it and refreshes the thumbnail or
	 * overlay.
	 */
	void onCaptureFinished(String path) {
		imageInfo.path = path;
		imageInfo.mediaType = 0;
		new MediaFileScanner(this, new File(imageInfo.path));
		onCaptureMessage();
	}

	/**
	 * Countdown callback: restore the controls, then fire the shutter.
	 */
	@Override
	public void onSettingsChanged(SettingsCallbacks settings) {
		showModeUI(false);
		handleShutterClick();
	}

	// 计算当前的关于相机的展现的角度
	public int[] getCameraDisplayOrientation(int cameraId,
			android.hardware.Camera camera) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int degrees = CameraActivity.deviceOrientation;
		LogUtil.debug("CameraActivity", "getCameraDisplayOrientation degrees:"
				+ degrees);
		int[] result = new int[2];

		// Example: a front camera with sensor 270 and the device at 0 gives result[1] = 270 and
		// result[0] = (360 - 270) % 360 = 90. A back camera with sensor 90 at device 90 gives 0
		// and 0. Before any orientation event the device value is -1, so that back camera gives
		// 91, which normalizes to 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result[0] = (info.orientation + degrees) % 360;
			result[1] = result[0];
			result[0] = (360 - result[0]) % 360; // compensate the mirror
		} else { // back-facing
			result[0] = (info.orientation - degrees + 360) % 360;
		}
		LogUtil.debug("CameraActivity",
				"getCameraDisplayOrientation result[" + result[0] + ","
						+ result[1] + "]");
		result[0] = normalizeOrientation(result[0]);
		result[1] = normalizeOrientation(result[1]);
		LogUtil.debug("CameraActivity",
				"getCameraDisplayOrientation result2[" + result[0] + ","
						+ result[1] + "]");
		return result;
	}

	/**
	 * Sets cameraReleased, so startPreview refuses until clearPreview or onResume clears it, and
	 * drops the render view too.
	 */
	public void releaseCamera() {
		cameraReleased = true;
		if (camera != null) {
			if (cameraOpened) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
		}
		if (previewView != null && rootLayout != null) {
			previewView.releaseBackground();
			rootLayout.removeAllViews();
			previewView = null;
		}
	}

	/**
	 * Logs the screen size and each supported camera list to the shared log files; startPreview
	 * calls it only when logging is enabled.
	 */
	public void logCameraParameters(Camera.Parameters param) {

		int cameraScreenWidth = VideoEditorApplication.getScreenDimension(this, true);
		int cameraScreenHeight = VideoEditorApplication.getScreenDimension(this, false);
		String whscale = NumberUtils.aspectRatio(
				Math.max(cameraScreenHeight, cameraScreenWidth),
				Math.min(cameraScreenHeight, cameraScreenWidth));
		FileWriterUtil.getInstance().writeToSharedFile(
				"camerasize.txt",
				"Phone wh:" + cameraScreenWidth + "×"
						+ VideoEditorApplication.screenLongSide + "(" + whscale + ")");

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
	 * Copies camera sizes into listSize2. An empty or null source, or a null target, leaves the
	 * target unchanged.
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

	/**
	 * Pause turns the flash off and stops recording before releasing. The lock keeps the release
	 * from overlapping a startPreview running on a worker thread. Resume registers the battery
	 * receiver and takes a screen-bright wake lock.
	 */
	private void setPaused(boolean paused) {
		if (paused) {
			// flashBusy is cleared first so the busy guard does not swallow the off request.
			flashBusy = false;
			flashOn = false;
			setFlashLightModeUi(flashOn);
			if (isRecordingStarted)
				startRecording(false);
			synchronized (this) {
			previewGeneration++;
			if (camera != null) {
				if (cameraOpened) {
					camera.stopPreview();
				}
				camera.release();
				camera = null;
			}
			if (previewView != null) {
				previewView.releaseBackground();
				rootLayout.removeAllViews();
				previewView = null;
			}
			cameraPaused = true;
			// The preview was torn down: the next window focus builds it again.
			restartPending = true;
			isFlashOn = true;
			isCameraReady = false;
			cameraOpened = false;
			}
			if (this.wakeLock != null) {
				this.wakeLock.release();
				this.wakeLock = null;
			}
		} else {
			cameraPaused = false;
			try {
				CameraActivity.this.registerReceiver(mediaReceiver,
						createBatteryFilter());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (this.wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(
						Context.POWER_SERVICE);
				this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						"Camera Locker");
				this.wakeLock.acquire();

			}

		}
	}

	/**
	 * Opens the camera for cameraIndex on the calling thread. It configures the preview, picture
	 * and video sizes, orientation, flash, scene and focus, then starts the preview into surface.
	 * Returns true only when the preview started.
	 */
	public synchronized boolean startPreview(final SurfaceTexture surface) {
		// isPreviewing guards against re-entry. Every return path below clears it again. After
		// releaseCamera sets cameraReleased, this method always refuses. It also refuses while
		// the screen is paused.
		if (isRecordingStarted || cameraReleased || cameraPaused || isPreviewing) {
			return false;
		}
		isPreviewing = true;
		// A camera left open by an earlier call is released and reopened, so each call starts from
		// a fresh camera.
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
			if (supportedPictureSizes != null)
				supportedPictureSizes.clear();
			if (supportedVideoSizes != null)
				supportedVideoSizes.clear();
			if (albumPaths != null)
				albumPaths.clear();

		}

		if (!cameraOpened && camera != null) {
			try {
				Camera.Parameters param = camera.getParameters();
				if (LogUtil.enabled) {
					logCameraParameters(param);
				}
				List<Size> psizes = new ArrayList<Size>();
				loadSizes(psizes, param.getSupportedPreviewSizes());
				// The preview size is the camera's optimum for 1920x1080 among its preview sizes,
				// sorted with CameraSizeComparator(-1).
				Collections.sort(psizes,
						new CameraSizeComparator(-1));
				// 1920x1080 附近的最优预览尺寸
				Size defaut_16_9 = CameraUtil.getOptimalSize(psizes, 1920, 1080);

				param.setPreviewSize(defaut_16_9.getWidth(),
						defaut_16_9.getHeight());

				// load backsize
				if (supportedPictureSizes == null || supportedPictureSizes.size() == 0) {
					loadSizes(supportedPictureSizes, param.getSupportedPictureSizes());
					Collections
							.sort(supportedPictureSizes, new CameraSizeComparator(-1));
				}
				updateVideoSizeOptions();
				// 读取配置文件当前的图片尺寸
				final String selectDpi = VideoEditorPrefs.getSelectPhotoDpi(
						this, cameraIndex, beautyLevel > 0);
				// photoSizeChoices must be non-empty here. Otherwise get(0) throws
				// IndexOutOfBoundsException and the catch below shows the permission toast.
				if (pictureSize == null) {
					pictureSize = new Size(photoSizeChoices.get(0).getWidth(),
							photoSizeChoices.get(0).getHeight());
				} else {
					pictureSize.set(photoSizeChoices.get(0).getWidth(), photoSizeChoices
							.get(0).getHeight());
				}
				// A stored preference in W×H form overrides the default; for example 960×540 sets
				// 960 and 540.
				if (selectDpi.contains("×")) {
					String[] dpiStr = selectDpi.split("×");
					pictureSize.set(Integer.parseInt(dpiStr[0]),
							Integer.parseInt(dpiStr[1]));
				}

				// load videosize
				if (supportedVideoSizes == null || supportedVideoSizes.size() == 0) {
					loadSizes(supportedVideoSizes, param.getSupportedVideoSizes());

					if (supportedVideoSizes == null || supportedVideoSizes.size() == 0) {
						loadSizes(supportedVideoSizes, param.getSupportedPreviewSizes());
					}
					Collections
							.sort(supportedVideoSizes, new CameraSizeComparator(-1));
				}
				updatePhotoSizeOptions();
				// 读取配置文件当前的视频尺寸
				final String selectVideoDpi = VideoEditorPrefs
						.getSelectVideoDpi(this, cameraIndex, beautyLevel > 0);
				// videoSizeChoices must be non-empty at this point, for the same reason as photoSizeChoices
				// above.
				if (recordVideoSize == null) {
					recordVideoSize = new Size(videoSizeChoices.get(0).getWidth(),
							videoSizeChoices.get(0).getHeight());
				} else {
					recordVideoSize.set(videoSizeChoices.get(0).getWidth(), videoSizeChoices
							.get(0).getHeight());
				}
				if (selectVideoDpi.contains("×")) {
					String[] dpiStr = selectVideoDpi.split("×");
					recordVideoSize.set(Integer.parseInt(dpiStr[0]),
							Integer.parseInt(dpiStr[1]));
				}

				// The ratio layout is posted to the UI thread because this method may run on a
				// worker.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						setZoomLevel(ratioStep);
					}
				});

				camera.setParameters(param);

				// set display orientations for the camera
				final android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
				// The display orientation is 90, except for two device model checks that choose 90
				// or 270 by camera facing.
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
				defaut_16_9.setWidth(Math.min(defaut_16_9.getWidth(),
						maxWidth));
				defaut_16_9.setHeight(Math.min(defaut_16_9.getHeight(),
						maxHeight));
				Size defaut_16_9_Invert = new Size(defaut_16_9.getHeight(),
						defaut_16_9.getWidth());
				// The order is texture, flash (reapplying flashOn), startPreview, then scene and
				// focus, which act on the running camera.
				camera.setPreviewTexture(surface);
				setFlashLightModeUi(flashOn);
				camera.startPreview();
				setSceneMode(param);
				setAutoFocus(param);

			} catch (Exception e) {
				e.printStackTrace();
				// On failure, cameraOpened is set so that the next call releases the half-opened
				// camera, and a permission toast is posted.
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

		// If the open failed, a permission toast is shown and the screen goes back on the UI
		// thread.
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
	 * Whoever owns the texture calls this; it releases every thread polling isCameraReady.
	 */
	public static void setPreviewTexture(SurfaceTexture texture) {
		surfaceTexture = texture;
		isCameraReady = true;
	}

	public static void setDisplayOrientation(int degrees, Camera camera) {
		camera.setDisplayOrientation(degrees);
	}

	/**
	 * Distance between the first two pointers: (0,0) and (300,400) give 500. The event needs at
	 * least two pointers.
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
			// Auto, continuous video and macro also schedule one focus at the preview centre;
			// fixed, infinity and EDOF do not.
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

	/**
	 * Moves zoomIndex to the next ratio, skipping entries that clamp to the same value between 1
	 * and 4. Only a call with actOnStep applies the zoom. Example: ratios 100, 100, 120 from index
	 * 0 zoom in to index 2 and 1.2. At either end the index stays put and setZoom reapplies it.
	 */
	private boolean stepZoom(boolean zoomIn, boolean actOnStep) {
		if (availableZoomSteps == null) {
			availableZoomSteps = getZoomRatios();
		}
		if (availableZoomSteps != null) {
			if (zoomIn) {
				while (zoomIndex < (availableZoomSteps.size() - 1)) {
					zoomIndex++;
					float zoomTo = NumberUtils.clampFloat(
							((float) availableZoomSteps.get(zoomIndex)) / 100f,
							1, 4);
					if (zoomRatio != zoomTo) {
						zoomRatio = zoomTo;
						break;
					}
				}
				if (zoomIndex <= (availableZoomSteps.size() - 1) && actOnStep) {
					return setZoom(zoomIndex);
				}
			} else {
				while (zoomIndex > 0) {
					zoomIndex--;
					float zoomTo = NumberUtils.clampFloat(
							((float) availableZoomSteps.get(zoomIndex)) / 100f,
							1, 4);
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

    /**
     * Download finished: the downloaded length is reset and downloadHandler gets code 4, which
     * marks the theme as installed. materialID must parse as an int.
     */
    @Override
    public void onMaterialUpdateFinish(Object obj) {
        LogUtil.debug("CameraActivity", "updateFinish");
        SiteInfoBean bean = (SiteInfoBean) obj;

        LogUtil.debug("CameraActivity", "materialID" + bean.materialID);
        LogUtil.debug("CameraActivity", "bean.sFileName" + bean.sFileName);
        LogUtil.debug("CameraActivity", "bean.sFilePath" + bean.sFilePath);
        LogUtil.debug("CameraActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
        LogUtil.debug("CameraActivity", "bean.materialVerCode" + bean.materialVerCode);
        LogUtil.debug("CameraActivity", "bean.fileSize" + bean.fileSize);
        LogUtil.debug("CameraActivity", "filePath" + bean.sFilePath + File.separator + bean.sFileName);
        String path = bean.sFileName;
        String newFile = bean.sFilePath;
        String filePath = newFile + File.separator + path;
        String sizeStr = filePath + ".size";

        LogUtil.debug("CameraActivity", "filePath" + filePath);
        LogUtil.debug("CameraActivity", "zipPath" + newFile);
        LogUtil.debug("CameraActivity", "zipName" + path);

        LogUtil.debug("CameraActivity", "解压完成状态");
        bean.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(bean.materialID));
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 4;
        downloadHandler.sendMessage(message);
    }

    /**
     * 焦点监听
     */
    public void focusOnTouch(MotionEvent event) {
        // One finger: ACTION_UP focuses at the raw screen point. Two fingers: the spacing at the
        // second touch arms a pinch if it is above 10 px. Zooming starts once the spread change
        // passes minZoomStep, and each maxZoomStep of change is one step, with only the last step
        // applied. Example at 1080 px: a 40 px spread passes 36 and gives 40 / 18 = 2 steps in.
        LogUtil.info("CameraActivity", "CameraActivity.focusOnTouch begin~");
        if (camera == null) return;

        float newDist;
        float distGap;
        int steps;
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtil.info("CameraActivity", "CameraActivity.focusOnTouch ACTION_POINTER_DOWN~(" + event.getX() + "," + event.getY() + ")");
                isZooming = false;
                if (event.getPointerCount() == 2) {
                    focusDistance = getFingerSpacing(event);
                    if (focusDistance > 10) {
                        focusAreaSize = 2;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.info("CameraActivity", "CameraActivity.focusOnTouch ACTION_UP~(" + event.getX() + "," + event.getY() + ")");
                autoFocus(event.getRawX(), event.getRawY());
                focusAreaSize = 0;
                isZooming = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtil.info("CameraActivity", "CameraActivity.focusOnTouch ACTION_POINTER_UP~(" + event.getX() + "," + event.getY() + ")");
                focusAreaSize = 0;
                isZooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.info("CameraActivity", "CameraActivity.focusOnTouch ACTION_MOVE~(" + event.getX() + "," + event.getY() + ")");

                if (focusAreaSize == 2 && event.getPointerCount() == 2) {

                    newDist = getFingerSpacing(event);
                    distGap = newDist - focusDistance;


                    LogUtil.info("CameraActivity", "CameraActivity.focusOnTouch newDist:" + newDist
                            + " oldDist:" + focusDistance + " distGap:" + distGap);
                    if (Math.abs(distGap) >= minZoomStep)
                        isZooming = true;

                    if (isZooming && Math.abs(distGap) >= maxZoomStep) {
                        steps = (int) (Math.abs(distGap) / maxZoomStep);
                        if (distGap > 0) {
                            while (steps-- > 0) {
                                if (steps == 0) {
                                    stepZoom(true, true);
                                } else {
                                    stepZoom(true, false);
                                }
                            }
                        } else {
                            while (steps-- > 0) {
                                if (steps == 0) {
                                    stepZoom(false, true);
                                } else {
                                    stepZoom(false, false);
                                }
                            }
                        }
                        focusDistance = newDist;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                isZooming = false;
                focusPoint.x = event.getX();
                focusPoint.y = event.getY();
                LogUtil.info("CameraActivity", "CameraActivity.focusOnTouch ACTION_DOWN~(" + event.getX() + "," + event.getY() + ")");

                break;
        }

    }

    /**
     * Focuses on a point inside the visible preview, and ignores taps outside getPreviewRect. A
     * continuous mode is set first if the camera offers one. Then, with auto focus support, focus
     * and metering areas are set and one auto focus runs.
     */
    private void autoFocus(float x, float y) {
        Rect visibleRect = getPreviewRect();
        int left = visibleRect.left;
        int right = visibleRect.right;
        int top = visibleRect.top;
        int bottom = visibleRect.bottom;

        LogUtil.info("CameraActivity", "autoFocus X,Y=" + x + "," + y + " visibleRect:[{" + left + "," + top + "},{" + right + "," + bottom + "}]");

        if (y < top || y > bottom || x < left || x > right) {
            return;
        }

        try {
            Camera.Parameters params = camera.getParameters();
            if (params == null) return;
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            if (supportedFocusModes == null || supportedFocusModes.size() == 0) return;

            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                if (params.getFocusMode() != Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    camera.setParameters(params);
                }
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                if (params.getFocusMode() != Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(params);
                }
            }

            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                Rect focusRect = calculateFocusRect(x, y, 1f);
                Rect meteringRect = calculateFocusRect(x, y, 1.5f);

                LogUtil.info("CameraActivity", "focusRect:" + focusRect.left + "," + focusRect.right + " meteringRect:" + meteringRect.left + "," + meteringRect.right);
                LogUtil.info("CameraActivity", "focusRect:" + focusRect.top + "," + focusRect.bottom + " meteringRect:" + meteringRect.top + "," + meteringRect.bottom);
                if (params.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> areaList = new ArrayList<Camera.Area>();
                    areaList.add(new Camera.Area(focusRect, 500));
                    params.setFocusAreas(areaList);
                }
                if (params.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> areaList = new ArrayList<Camera.Area>();
                    areaList.add(new Camera.Area(meteringRect, 500));
                    params.setMeteringAreas(areaList);
                }
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                camera.setParameters(params);
                camera.autoFocus(autoFocusCallback);

                // The indicator is clamped inside the preview. At 1080 px (cameraViewAngle 79.5),
                // a tap at x 20 gives -59, clamped to 0, and the right limit is 1080 - 159 = 921.
                int xPos = clamp((int) (x - cameraViewAngle), left, (int) (right - (cameraViewAngle * 2)));
                int yPos = clamp((int) (y - cameraViewAngle), top, (int) (bottom - (cameraViewAngle * 2)));
                LogUtil.info("CameraActivity", "autoFocus xPos,yPos=" + xPos + "," + yPos);

                backButton.setX(xPos);
                backButton.setY(yPos);
                if (aspectRatio[0] == 9) {
                    int topBound = aspectRatio[1];
                }
                backButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (backButton != null && backButton.getVisibility() == View.VISIBLE) {
                backButton.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Maps a screen point to the camera's -1000..1000 area space around the screen centre; f
     * scales a square side of screenWidth / 5. On 1080x1920, a centre tap gives -108..108 with f 1
     * and -162..162 with f 1.5. A bottom-right tap gives left 892, with right clamped to 1000.
     */
    private Rect calculateFocusRect(float x, float y, float f) {
        int con = Float.valueOf((screenWidth / 5) * f).intValue();

        int total_w = getCameraPreviewSize().width;   // 水平宽度
        int total_h = getCameraPreviewSize().height;  // 竖直高度
        int w = screenWidth / 2;  // 获取屏幕中心
        int h = screenHeight / 2;

        float cen_x = w;
        float cen_y = h;

        int left = clamp(((int) ((x - cen_x) * 1000 / cen_x)) - con / 2, -1000, 1000);
        int top = clamp(((int) ((y - cen_y) * 1000 / cen_y)) - con / 2, -1000, 1000);

        int right = clamp(left + con, -1000, 1000);
        int bottom = clamp(top + con, -1000, 1000);

        RectF rectF = new RectF(left, top, right, bottom);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));

    }


    /**
     * Rotates every icon to the new orientation, animating the bottom icons only while the bottom
     * bar is visible. It also tells the theme or filter adapter and moves the duration, zoom and
     * size menu labels; t is the previous angle.
     */
    private void applyOrientation(ScreenOrientation orientation, int t) {
        closeButton.setOrientation(orientation, true);
        timerButton.setOrientation(orientation, true);
        beautyButton.setOrientation(orientation, true);
        ratioButton.setOrientation(orientation, true);
        flashButton.setOrientation(orientation, true);
        switchShootButton.setOrientation(orientation, true);
        moreButton.setOrientation(orientation, true);
        boolean isVisible = bottomNavLayout.getVisibility() == View.VISIBLE;
        toggleButton.setOrientation(orientation, isVisible);
        effectButton.setOrientation(orientation, isVisible);
        filterIcon.setOrientation(orientation, isVisible);
        centerIconButton.setOrientation(orientation, isVisible);
        rotateGroup.setOrientation(orientation, isVisible);
        if (cameraMode == 0) {
            if (themeGrid != null && themeAdapter != null && themePopup != null)
                ((ThemeAdapter) themeGrid.getAdapter()).setOrientation(orientation, t, themePopup.isShowing());
        } else if (cameraMode == 1 || cameraMode == 2) {
            if (effectListView != null && effectAdapter != null)
                ((CaptureFilterAdapter) effectListView.getAdapter())
                        .setOrientation(orientation, t, !isVisible && effectListView.getVisibility() == View.VISIBLE);
        }

        int title_margin = getResources().getDimensionPixelSize(R.dimen.capture_float_title_margin);
        int duration_margin_top = getResources().getDimensionPixelSize(R.dimen.capture_duration_margin_top);
        //焦距缩放区域
        int zoom_margin = getResources().getDimensionPixelSize(R.dimen.capture_zoom_margin);

        // getHeight() is 0 before the first layout pass, so the landscape margin equals
        // title_margin until navigationLayout has been measured.
        int title_margin1 = title_margin - (navigationLayout.getHeight());

        getResources().getDimensionPixelSize(R.dimen.capture_float_margin);

        int screen_Width = VideoEditorApplication.getScreenDimension(appContext, true);
        int capture_float_right_margin = screen_Width / 4;

        int dpi_density = getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_width);
        getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_height);

        int dpi_density_size;

        getResources().getDimensionPixelSize(R.dimen.capture_resolution_margin);

        // Uses the same quarter-width centring as layoutCaptureViews.
        if (capture_float_right_margin > dpi_density) {
            dpi_density_size = capture_float_right_margin + ((capture_float_right_margin - dpi_density) / 2);
        } else {
            dpi_density_size = capture_float_right_margin - ((dpi_density - capture_float_right_margin) / 2);
        }

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) recDurationLayout.getLayoutParams();
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) zoomLayout.getLayoutParams();
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(dpi_density, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Portrait pins the size menu top-right, landscape top-left and reverse landscape
        // bottom-right. The centring value is the margin along the rotated axis.
        switch (orientation) {
            case PORTRAIT:
                lp1.topMargin = duration_margin_top;
                lp2.topMargin = zoom_margin;
                lp3.topMargin = title_margin;
                lp3.rightMargin = dpi_density_size;
                lp3.leftMargin = 0;
                lp3.bottomMargin = 0;
                lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case LANDSCAPE:
                lp1.topMargin = duration_margin_top;
                lp2.topMargin = title_margin1;
                lp3.topMargin = dpi_density_size;
                lp3.leftMargin = title_margin;
                lp3.rightMargin = 0;
                lp3.bottomMargin = 0;
                lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                break;
            case LANDSCAPE_REVERSE:
                lp1.topMargin = duration_margin_top;
                lp2.topMargin = title_margin1;
                lp3.rightMargin = title_margin;
                lp3.bottomMargin = dpi_density_size;
                lp3.topMargin = 0;
                lp3.leftMargin = 0;
                lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                break;
        }
        recDurationLayout.setLayoutParams(lp1);
        zoomLayout.setLayoutParams(lp2);
        dpiLayout.setLayoutParams(lp3);
        rotateContainer.setOrientation(orientation);
    }

    /**
     * Gives the clip a filter for index, spanning from 0 to a fixed very large end time. It also
     * stores index in beautyLevel and switches recording to PreviewView.cameraHelper through
     * setVideoMode.
     */
    void setClipFilter(MediaClip clip, int index) {
        FxFilterEntity efxb = new FxFilterEntity();

        efxb.index = index;
        efxb.startTime = 0;
        efxb.endTime = 10000000000f;
        efxb.filterId = FxManager.mapFxIndexToId(index);
        clip.setFxFilter(efxb);
        beautyLevel = index;
        setVideoMode();
        clearPendingState();
    }

    /**
     * Publishes the album's images to ImageDetailFragment and records the first one in imageInfo.
     * It then opens AlbumActivity with the folder, a from-camera flag and index 9.
     */
    private void openAlbum(ImageInfo album) {
        albumImages = album.images;
        if (albumImages != null && albumImages.size() > 0) {
            List list = ImageDetailFragment.pendingImages = albumImages;
            imageInfo.path = ((ImageDetailInfo) list.get(0)).path;
            imageInfo.bucketId = albumImages.get(0).bucketId;
            int bucketId = imageInfo.bucketId;
        }
        Bundle bbd = new Bundle();
        bbd.putParcelable("folder", album);
        Intent newIntent = new Intent(CameraActivity.this, AlbumActivity.class);
        newIntent.putExtra("isFromCameraActivity", true);
        newIntent.putExtra("index", 9);
        newIntent.putExtras(bbd);
        startActivity(newIntent);
    }

    /**
     * Beauty toggle: the filter position is 100 when on and 0 when off. The last switchTheme
     * argument 1 forces a preview restart.
     */
    private void setRecordProgress(boolean use, int progress) {

        beautyProgress = progress;
        int beautyLevel = 0;
        if (use) {
            // The selected position is 100 when beauty is on and 0 when it is off. The raw
            // progress value is kept separately in beautyProgress, the seek bar and FxConfig.
            beautyLevel = 100;
        }
        if (effectAdapter != null)
            effectAdapter.setSelectedPosition(beautyLevel);
        beautySeekBar.setProgress(progress);
        FxConfig.setBeautyLevel(progress);
        this.beautyLevel = beautyLevel;
        selectedFilterPosition = beautyLevel;
        switchTheme(effectIndex, 0, beautyLevel, 0, 1);
        setSwitchEnabled(true);
        if (use) {
            setBeautyEnabled(true);
        } else {
            setBeautyEnabled(false);
        }
    }

    /**
     * Uses the system's config_showNavigationBar flag, overridden by the hidden property: 1 means
     * no bar and 0 means a bar. Without the flag, a device without a permanent menu key counts as
     * having a bar.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = rs.getBoolean(id);

            String sNavBarOverride = readHwMainKeysProperty();

            if ("1".equals(sNavBarOverride))
                hasNav = false;
            else if ("0".equals(sNavBarOverride))
                hasNav = true;

            return hasNav;
        }
        // fallback
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }




    /**
     * Receives ids 5, 32 and 35 from EventDispatcher. A nested MyMsg is unwrapped once to reach
     * its payload.
     */
    private class CameraListener implements IMsgListener {
        @Override
        public void handleMsg(MyMsg message) {
            int msgId = message.getId();
            Object obj = message.getObj();
            if(obj instanceof MyMsg){
                MyMsg innerMsg = (MyMsg)obj;
                obj = innerMsg.getObj();
            }

            FileWriterUtil.getInstance().writeToSharedFile(
                    "camera.txt",
                    "IMsgListener---begin handleMsg gap:"
                            + (TimeUtil.currentTimeMillis() - lastHandleTime)
                            + "/"
                            + (TimeUtil.currentTimeMillis() - elapsedTime));
            lastHandleTime = TimeUtil.currentTimeMillis();
            switch (msgId) {
                case 32:
                    imageInfo.path = null;
                    loadAlbumImages();
                    break;
                case 35:
                    lastImageId = 0;
                    break;
                case 5:
                    // A String payload is a saved photo path. It becomes imageInfo as a photo, is
                    // scanned and passed to onCaptureMessage; in photo mode the album ripple then
                    // stops.
                    if(obj instanceof String){
                        String path = (String) obj;
                        MediaFileScanner scanner = new MediaFileScanner(CameraActivity.this,new File(path));
                        imageInfo.path = path;
                        imageInfo.mediaType = 1;
                        onCaptureMessage();
                        LogUtil.info("CameraActivity", "Mymsg handleMsg path:" + path);
                    }
                    if(shootMode == 1){

                    }else if(shootMode == 0){
                        rippleBackground.stopRippleAnimation();
                        if (cameraMode == 0) {
                        } else if (cameraMode == 1 || cameraMode == 2) {
                            effectAdapter.notifyDataSetChanged();
                            int currentIndex = filterNames.length;
                        }
                    }
                    FileWriterUtil.getInstance().writeToSharedFile(
                            "camera.txt",
                            "IMsgListener---end handleMsg gap:"
                                    + (TimeUtil.currentTimeMillis() - lastHandleTime)
                                    + "/"
                                    + (TimeUtil.currentTimeMillis() - elapsedTime));
                    lastHandleTime = TimeUtil.currentTimeMillis();
                    break;
                default:

            }

        }
    }









    // 切换主题, 更新画面比例并对clip设置特效
    private void switchTheme(int type, int position,int effectPosition,int aspectRatio,int aspectRatioBottom) {
        // mod为1时需要重新打开预览
        int mod;
        // mod decides whether the preview restarts. It is 1 when switching between no theme and a
        // theme: themePosition 0 to position 5 gives 1, while 5 to 7 gives 0. aspectRatioBottom 1
        // forces a restart and 2 prevents one. 0 also prevents it, but only after the aspect ratio
        // below has been updated.
        if (position > 0) {
            mod = themePosition > 0 ? 0 : 1;
            isRatioLocked = true;
        } else {
            mod = themePosition > 0 ? 1 : 0;
            isRatioLocked = false;
        }
        themePosition = position;
        if (aspectRatioBottom == 1) {
            mod = 1;
        } else if (aspectRatioBottom == 2) {
            mod = 0;
        }

        if(mod==1&&previewView!=null&&previewView.getRenderView()!=null){
            previewView.getRenderView().setVisibility(View.INVISIBLE);
        }
        // type picks the default aspect for -1: 0 is 9:16, 1 is 3:4 and 2 is 1:1. aspectRatio 0, 1
        // and 2 choose those explicitly. This runs only with mod 1, needs a non-null
        // mediaDatabase, and clears its theme first.
        switch (type) {
            case 0:
                if (mod == 0)
                    break;
                mediaDatabase.setThemeU3dEntity(null);
                if(aspectRatio == -1){
                    this.aspectRatio[0] = 9;
                    this.aspectRatio[1] = 16;
                }else {
                    switch (aspectRatio) {
                        case 0:
                            this.aspectRatio[0] = 9;
                            this.aspectRatio[1] = 16;
                            break;
                        case 1:
                            this.aspectRatio[0] = 3;
                            this.aspectRatio[1] = 4;
                            break;
                        case 2:
                            this.aspectRatio[0] = 1;
                            this.aspectRatio[1] = 1;
                            break;
                    }
                }
                break;
            case 1:
                if (mod == 0)
                    break;
                mediaDatabase.setThemeU3dEntity(null);
                if(aspectRatio == -1){
                    this.aspectRatio[0] = 3;
                    this.aspectRatio[1] = 4;
                }else {
                    switch (aspectRatio) {
                        case 0:
                            this.aspectRatio[0] = 9;
                            this.aspectRatio[1] = 16;
                            break;
                        case 1:
                            this.aspectRatio[0] = 3;
                            this.aspectRatio[1] = 4;
                            break;
                        case 2:
                            this.aspectRatio[0] = 1;
                            this.aspectRatio[1] = 1;
                            break;
                    }
                }
                break;
            case 2:
                if (mod == 0)
                    break;
                mediaDatabase.setThemeU3dEntity(null);
                if(aspectRatio == -1){
                    this.aspectRatio[0] = 1;
                    this.aspectRatio[1] = 1;
                }else{
                    switch (aspectRatio){
                        case 0:
                            this.aspectRatio[0] = 9;
                            this.aspectRatio[1] = 16;
                            break;
                        case 1:
                            this.aspectRatio[0] = 3;
                            this.aspectRatio[1] = 4;
                            break;
                        case 2:
                            this.aspectRatio[0] = 1;
                            this.aspectRatio[1] = 1;
                            break;
                    }
                }
                break;
        }

        if (aspectRatioBottom == 0)
            mod = 0;

        // Restart path: release the camera, clear the readiness flags, load the theme into the
        // database, then rebuild everything in restartPreview.
        if (mod == 1) {
            if (cameraOpened) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                cameraOpened = false;
            }
            isPreviewing = false;
            isCameraReady = false;

            U3dThemeEntity t = FxManager.loadU3dTheme(position);
            if (t != null) {
                mediaDatabase.initThemeU3D(t, true, isFocusing,true);
                mediaDatabase.setThemeU3dEntity(t);
            }
            restartPreview();


        } else {
            // Without a restart, the theme is still loaded, and only the render view is resized to
            // the new aspectRatio.
            U3dThemeEntity t = FxManager.loadU3dTheme(position);
            if (t != null) {
                mediaDatabase.initThemeU3D(t, true,isFocusing,true);
                mediaDatabase.setThemeU3dEntity(t);
            }

            boolean ratio169 = false;
            if(shootMode==1){
                ratio169 = true;
            } else if(shootMode==0){
                ratio169 = false;
            }
            computeDisplaySize(ratio169);

            if(previewView!=null&&previewView.getRenderView()!=null){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                previewView.getRenderView().setLayoutParams(params);
            }

            FxManager.setScreenSize(previewWidth, previewHeight);
            previewSize.set(previewWidth,previewHeight);
        }

        // Modes 1 and 2 apply effectPosition as every clip's filter, which also sets beautyLevel
        // to that value.
        if (mediaDatabase != null) {
            if (cameraMode == 0) {
            } else {
                for (MediaClip clip : mediaDatabase.getClipArray()) {
                    setClipFilter(clip, effectPosition);
                }
            }
        }

        // cameraConfig must exist here. The ratio layout for type is posted so it runs after the
        // views update.
        cameraConfig.setMediaDatabase(mediaDatabase);
        cameraConfig.refresh(true, 9);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(previewView!=null&&previewView.getRenderView()!=null){
                    if(previewView.getRenderView().getVisibility()!=View.VISIBLE)
                        previewView.getRenderView().setVisibility(View.VISIBLE);

                    setZoomLevel(type);
                    currentFxType = type;
                }
            }
        });
    }


    private void refreshThemeState(boolean isThemeChanged, boolean shouldShowFocus) {
        int themeId = 0;
        if(this.mediaDatabase != null && this.mediaDatabase.getFxThemeU3DEntity() != null) {
            themeId = this.mediaDatabase.getFxThemeU3DEntity().fxThemeId;
        }
    }

    /**
     * The handler shows the value as a percentage out of 100, so a bean progress of 550 shows 55%.
     */
    @Override
    public void onProgress(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;

        if (bean == null) {
            return;
        }
        int process = bean.getProgress() / 10;
        Message msg = downloadHandler.obtainMessage();
        msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
        msg.getData().putInt("process", process);
        msg.what = 5;
        downloadHandler.sendMessage(msg);
    }

    /**
     * Marks the bean's state as 6 and posts code 3 with the error text. That code refreshes the
     * grid and shows a storage, network or message toast.
     */
    @Override
    public synchronized void onDownloadError(Exception e, String message, Object object) {
        LogUtil.debug("CameraActivity","updateProcess(Exception e, String msg,Object object)");
        LogUtil.debug("CameraActivity","msg为" + message);
        SiteInfoBean item = (SiteInfoBean) object;

        if (item == null) {
            return;
        }
        LogUtil.debug("CameraActivity","bean.materialID为" + item.materialID);
        LogUtil.debug("CameraActivity","bean.state为" + item.state);
        // 下载失败发送一 条失败消息给UI界面
        item.state = 6;

        Bundle bundle = new Bundle();
        bundle.putString("msg", message);
        bundle.putSerializable("item", item);

        Message msg = Message.obtain();
        msg.setData(bundle);

        msg.what = 3;
        downloadHandler.sendMessage(msg);
    }



    // 显示主题选择弹窗
    private void showThemePopup(View v) {
        // Opens the theme grid popup, building it once. Offline, it only warns and carries on.
        // Without an adapter it defers to showThemeGrid, which builds the adapter and calls back
        // here.
        if(!NetworkUtil.isConnected(appContext)){
            ToastHelper.showStringResWithGravity(com.xcamera.bvideo.cam.R.string.network_bad,-1,0);
        }

        if(themeAdapter == null){
            showThemeGrid(true);
            return;
        }
        if (themePopup == null) {
            RelativeLayout view = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(com.xcamera.bvideo.cam.R.layout.layout_theme_popupwindow,
                            null);
            themeGrid = (GridView) view.findViewById(com.xcamera.bvideo.cam.R.id.gv_theme);

            themeGrid.setAdapter(themeAdapter);

            themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VideoEditorApplication.getInstance();
                    if (VideoEditorApplication.isFastClick()) {
                        return;
                    }

                    ThemeAdapter.ViewHolder holder = (ThemeAdapter.ViewHolder) view.getTag();
                    Object tag = holder.itemView.getTag();
                    if (tag == null) {
                        return;
                    }
                    FilterItem extra = (FilterItem) tag;
                    int themeItemId = extra.id;
                    // Type 1 items only open the purchase screen (when VIP and not subscribed) and
                    // are never applied. Pro items require a subscription.
                    if (extra.type ==1) {
                        if (extra.vipFlag == 1 && !SettingsUtil.isSubscribed(appContext)
                                && !SettingsUtil.isSubscribed(appContext)) {
                            EventTracker.getInstance(appContext).logEvent("SUB_CLICK", "点击订阅");
                            Intent intent = new Intent(appContext, GooglePayListActivity.class);
                            intent.putExtra("fromType",1);
                            appContext.startActivity(intent);
                        }
                        return;
                    }else{
                        if (extra.proFlag ==1) {
                            if (!SettingsUtil.isSubscribed(appContext) && !SettingsUtil.isSubscribed(appContext)) {
                                EventTracker.getInstance(appContext).logEvent("SUB_CLICK", "点击订阅");
                                Intent intent = new Intent(appContext, GooglePayListActivity.class);
                                intent.putExtra("fromType",1);
                                appContext.startActivity(intent);
                                return;
                            }
                        }
                    }
                    // A theme not on the phone yet (download icon) is downloaded into its
                    // <id>material folder; once done, choosing it again applies it.
                    if (extra.downloadState == 1) {
                        Material material = extra.material;
                        SiteInfoBean bean = new SiteInfoBean();
                        bean.materialID = String.valueOf(material.getId());
                        bean.materialName = material.getMaterial_name();
                        bean.materialType = material.getMaterial_type();
                        bean.materialVerCode = material.getVer_code();
                        bean.zipUrl = material.getDown_zip_url();
                        bean.sFilePath = FileManager.getThemePinpDir();
                        bean.sFileName = bean.materialID;
                        bean.listener = CameraActivity.this;
                        VideoEditorApplication.getInstance().downloadListener = CameraActivity.this;
                        VideoEditorApplication.getInstance().startDownload(bean);
                        return;
                    }

                    effectName = extra.title;
                    themeAdapter.setSelectedPosition(position);

                    currentThemeId = themeItemId;
                    // Position 0 removes the theme at the default aspect. Any other position
                    // applies its id with aspect type 2 (1:1). Both skip the restart through
                    // aspectRatioBottom 0.
                    if (position != 0) {
                        switchTheme(2, currentThemeId, position,2,0);
                    } else {
                        switchTheme(2, 0, position,0,0);
                    }

                    setSwitchEnabled(false);
                    refreshThemeState(true,!isCaptureMode);
                }
            });


            // The popup is three quarters of the screen width tall, so 1080 px gives 810.
            int distance = screenWidth / 4 * 3;
            themePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, distance);
            themePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
        themePopup.setAnimationStyle(com.xcamera.bvideo.cam.R.style.sticker_popup_animation);
        themePopup.setFocusable(true);
        themePopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        themePopup.setBackgroundDrawable(dw);

        if (!isFinishing() && !themePopup.isShowing()) {
            themePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Returns x limited to the range min..max, testing the upper bound first.
     */
    private int clamp(int x, int min, int max) {
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }

    private void clearPendingState() {
    }



    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1)
    {
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1)
    {
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        return false;
    }
    /**
     * Photo output size the renderer uses instead of pictureSize while useAlternatePictureSize is set.
     */
    public static Size alternatePictureSize = new Size(10, 10);
    public static boolean useAlternatePictureSize = false;

    /**
     * The old preview is gone: the camera may be opened again for the one restartPreview builds.
     */
    private void clearPreview() {
        cameraReleased = false;
    }

    private void initDefaults() {
        // The capture events (5 photo saved, 32 album changed, 35) reach cameraListener from here on.
        registerEventReceivers();
    }

    /**
     * Applies the icon set of ratio type 0 (full), 1 (4:3) or 2 (1:1) the way setPreviewRatio does.
     */
    private void applyCameraFacing(int ratioType) {
        if (ratioType == 0) {
            updateRatioIcons(ratioType);
            setVideoModeIcons();
        } else if (ratioType == 1 && hasNavigationBar(this)) {
            updateRatioIcons(ratioType);
            setPhotoModeIcons();
        } else {
            updateButtonIcons(ratioType);
            setPhotoModeIcons();
        }
    }

}
