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
import com.obsavel.videoeditor.CameraConfig;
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
import gallery.album.kit.PreviewTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Camera capture screen. Its static fields below are shared by every CameraActivity instance and
 * keep their values after any one instance is destroyed.
 */
@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener,
        RadioGroup.OnCheckedChangeListener, SensorEventListener, SettingsCallbacks.SettingsListener,
        DownloadListener, VSApiInterFace {
    /**
     * Static, so this texture stays reachable after the activity that set it is gone, until
     * something overwrites or clears it.
     */
    public static SurfaceTexture surfaceTexture;
    /**
     * Static reference to an activity. It stays set until reassigned, so it can outlive the screen
     * it points to.
     */
    public static CameraActivity instance;
    public static int previewWidth;
    public static int previewHeight;
    public static int bottomPanelHeight;
    public static Size previewSize;
    public static Size videoSize;
    public static Size defaultSize = new Size(10, 10);
    public static boolean isRecording = false;
    public static boolean isFrontCamera = false;
    public static int deviceOrientation = -1;
    public static int cameraIndex = 0;
    public static String lastPhotoPath = null;
    public static String lastSavedPath = null;
    /**
     * Holds 33 names at indexes 0 to 32. "NONE" is first, at index 0.
     */
    public static String[] filterNames = {"NONE", "CALM", "BEAUTY", "CREAM", "ONCE", "HOPE", "B&W", "WARM", "SHINE", "ELEGANT",
            "HDR", "MEMORY", "VIGNETTE", "PINK", "SEPIA", "LOMO", "GEORGIA", "AMATORKA", "DREAM", "WINTER", "SUNSET",
            "OLDBOOTH", "POLAROID", "SKETCH", "NIGHTFALL", "NATURE", "YUPPPLE", "SAHARA", "SPRING", "RETRO", "DAWN",
            "EMBOSS"};
    /**
     * The default of 0 matches the position of "NONE" in filterNames.
     */
    public static int curFilterIndex = 0;
    private int surfaceWidth;
    private OrientationDetector orientationDetector;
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
    private AlbumManager imageLoader;
    private RotateImageView switchCameraButton;
    private PopupWindow filterPopup;
    private CustomSeekBar zoomSeekBar;
    private ImageContentObserver albumService;
    private GridView themeGrid;
    private LinearLayout dpiLayout;
    private VideoContentObserver albumCache;
    private ThemeAdapter themeAdapter;
    private ListView dpiListView;
    private HorizontalListView filterListView;
    private CaptureDpiAdapter videoDpiAdapter;
    private CaptureFilterAdapter filterAdapter;
    private CaptureDpiAdapter photoDpiAdapter;
    private double latitude;
    private RotateImageView beautyButton;
    private String currentLocationText;
    private RotateImageView ratioButton;
    private double longitude;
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
    private LinearLayout optionList;
    private ImageView captureIndicator;
    private RelativeLayout cameraContainer;
    private LinearLayout toolsLayout;
    private TextView durationText;
    private RelativeLayout topBar;
    private FrameLayout captureModeLayout;
    private RelativeLayout bottomBar;
    private ImageView backButton;
    private ImageView flashIcon;
    private ImageView capturePictureIcon;
    private LnkPageIndicator pageIndicator;
    private RadioGroup modeRadioGroup;
    private RippleSingleBackground recordRipple;
    private RelativeLayout bottomPreviewPanel;
    private Context context;
    private MediaRecorder mediaRecorder;
    private RotateImageView albumButton;
    private RelativeLayout capturePictureLayout;
    private RelativeLayout photoPreviewLayout;
    private RelativeLayout albumLayout;
    private RelativeLayout captureVideoLayout;
    private PhotoView photoView;
    private TextView recordTimeText;
    private LinearLayout menuLayout;
    private ImageView photoPreviewClose;
    private RotateViewGroup rotateGroup;
    private LinearLayout speedLayout;
    private PreviewTask imageLoadTask;
    private RotateImageView centerIconButton;
    private LinearLayout timerLayout;
    private PreviewTask videoLoadTask;
    List<String> supportedFlashModes;
    private LinearLayout ratioLayout;
    private List<ImageDetailInfo> previewImages;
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
    private boolean cameraReady;
    private ArrayList<Material> materialList;
    private SettingsCallbacks settingsCallbacks;
    private int screenWidth;
    private int screenHeight;
    private PreviewView previewView = null;
    private CameraConfig cameraConfig = null;
    private MediaDatabase mediaDatabase = null;
    private Camera camera = null;
    /**
     * These size lists are created empty rather than null, so code can read or iterate them before
     * any sizes are added.
     */
    public List<Size> supportedSizes = new ArrayList<>();
    public List<Size> supportedVideoSizes = new ArrayList<>();
    List<Size> backSizes = new ArrayList<>();
    List<Size> frontSizes = new ArrayList<>();
    private int recordDuration = 0;
    private int cameraOrientation = 0;
    public boolean cameraOpened = false;
    private boolean isRecordingStarted = false;
    private boolean isPreviewing = false;
    private int flashIndex = 0;
    private boolean isFlashOn = false;
    private boolean isMusicSelected = false;
    /**
     * Starts as a zero-length array rather than null, so length checks and loops run safely before
     * it is filled.
     */
    private int[] videoAngles = new int[0];
    private boolean flashSupported = false;
    private boolean flashOn = false;
    private boolean flashBusy = false;
    /**
     * Sentinel flash states. Neither string matches any Camera.Parameters flash mode value ("off",
     * "auto", "on", "torch", "red-eye"), so they cannot be mistaken for a real mode.
     */
    private String defaultFlashMode = "FLASH_MODE_NONE";
    private String flashInitMode = "FLASH_MODE_INITTING";
    private ScreenOrientation screenOrientation = ScreenOrientation.PORTRAIT;
    private PowerManager.WakeLock wakeLock = null;
    private boolean isAutoFocus = true;
    private boolean isCountingDown = false;
    private ImageDetailInfo imageInfo = new ImageDetailInfo();
    private String albumPath = null;
    private boolean cameraReleased = false;
    private long lastImageId = 0L;
    private boolean sensorInitialized = false;
    private float lastX = 0.0F;
    private float lastY = 0.0F;
    private float lastZ = 0.0F;
    private boolean canFocus = true;
    public int cameraMode = 0;
    /**
     * Two-part ratio, 9 to 16. For example, a 720-unit side pairs with 1280 under it.
     */
    public int[] aspectRatio = {9, 16};
    public boolean isRatioLocked = false;
    /**
     * Binding finishes asynchronously on the main thread, so state is pushed to the service only
     * once the connection arrives.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i("CameraActivity", "onServiceConnected =============绑定成功============");
            // Assumes the binder is CaptureAudioService.LocalBinder. Any other binder type throws
            // ClassCastException here.
            audioService = ((CaptureAudioService.LocalBinder) service).getService();
            CaptureAudioService.isBound = true;
            if (audioService != null) {
                // Passes the sound entity that is current when the connection arrives, not the one
                // from the moment binding was requested.
                audioService.setSoundEntity(soundEntity);
                // If recording began before the bind completed, playback starts here so the music
                // does not stay silent for that recording.
                if (isRecordingStarted) {
                    audioService.startPlay();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.i("CameraActivity", "onServiceDisconnected=============断开绑定============");
            // Cleared so later code sees null rather than a dead service.
            // CaptureAudioService.isBound is not reset here.
            audioService = null;
        }
    };
    private boolean isPaused = false;
    private boolean isSwitchingCamera = false;
    private boolean isMaterialLoaded = false;
    private float cameraViewAngle = 79.5F;
    private boolean isZooming = false;
    // Refreshes the effect and picture-in-picture lists when ads are installed or a subscription changes
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("test", "Shareactity has reached ");
            String action = intent.getAction();
            // Action strings are matched exactly. Any other action falls through every branch and
            // changes nothing.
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
    private String currentEffectName = "NONE";
    long lastHandleTime = 0L;
    long elapsedTime = 0L;
    private String currentMusicPath;
    private Camera.AutoFocusCallback autoFocusCallback;
    private PointF focusPoint;
    private int focusAreaSize;
    private float focusDistance;
    private boolean isFocusing;
    /**
     * Final with no initializer, so every constructor must assign each of these exactly once or
     * the class will not compile.
     */
    private final int minZoomStep;
    private final int maxZoomStep;
    private int zoomLevel;
    private int maxZoom;
    private int lastTouchX;
    private int lastTouchY;
    boolean isPinching;
    OrientationDetector.OrientationListener orientationListener;
    int zoomIndex;
    List<Integer> availableZoomSteps;
    int effectIndex;
    float zoomRatio;
    Handler uiHandler;
    Handler cameraHandler;
    private long lastSpaceCheckTime;
    private Runnable hideFocusRunnable;
    /**
     * Final with no initializer, so it must be assigned once in construction and can never be
     * replaced afterwards.
     */
    private final BroadcastReceiver materialReceiver;
    private CameraListener cameraListener;
    private Handler downloadHandler;
    private int musicIndex;
    private int effectStartIndex;
    int shootMode;
    int beautyLevel;
    private Handler filterHandler;
}
