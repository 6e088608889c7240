package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.xcamera.bvideo.cam.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.album.widget.photoview.PhotoView;
import com.obsavel.videoeditor.CameraRecorder;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.filemanager.FxManager;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.sound.EffectSoundManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsCallbacks;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ScreenUtil;
import com.obsavel.videoeditor.util.Size;
import com.obsavel.videoeditor.view.CustomSeekBar;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.RippleSingleBackground;
import com.obsavel.videoeditor.view.RotateImageView;
import com.obsavel.videoeditor.view.RotateViewGroup;

import hl.productor.fxlib.FxEngine;
import media.gallery.album.config.AlbumConfig;
import album.scan.AlbumCallback;
import album.scan.AlbumManager;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import app.preview.PreviewView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements View.OnClickListener,
        GestureDetector.OnGestureListener, RadioGroup.OnCheckedChangeListener, SensorEventListener,
        SettingsCallbacks.SettingsListener, DownloadListener, VSApiInterFace {

    /**
     * Static flag that the preview start thread polls before reading surfaceTexture.
     */
    public static boolean isCameraReady = false;

    private AlbumManager imageLoader;

    /**
     * Static, and overwritten with the preview dimensions on every restartPreview.
     */
    public static Size previewSize = new Size(10, 10);

    public static SurfaceTexture surfaceTexture;
    public static Size cameraSizer;
    public static String lastPhotoPath = null;

    private String currentMusicPath;

    private RelativeLayout rootLayout2;
    private PreviewView adHelper = null;
    private CameraRecorder cameraConfig = null;

    private MediaDatabase mediaDatabase = null;

    private GestureDetector gestureDetector;
    private View rootView;

    private RelativeLayout rootLayout;

    private LinearLayout bottomLayout;
    private RelativeLayout bottomBarLayout;
    private RotateViewGroup rotateGroup;


    public List<Size> supportedSizes = new ArrayList<Size>();

    List<Size> frontSizes = new ArrayList<Size>();

    List<Size> backSizes2 = new ArrayList<Size>();
    private int screenWidth;

    private int previewWidth;
    private int previewHeight;

    public boolean cameraOpened = false;

    private int cameraIndex2;

    private int cameraFacing;

    private int effectIndex;
    private int beautyLevel = 0;
    private int beautyLevel2;
    private int shootMode;
    private boolean isFlashOn = false;
    private boolean isAutoFocus = true;
    public int cameraMode = 0;
    private long lastImageId = 0L;

    private ImageOptions albumOptions;
    private ImageOptions thumbOptions;

    private boolean restartPending = false;
    private int lastVolume;

    Handler uiHandler;
    int retryCount;

    private Handler downloadHandler;

    private HorizontalListView effectListView;
    private SettingsCallbacks cameraHelper;


    private RelativeLayout rootLayout3;


    private RelativeLayout cameraContainer;
    private FrameLayout captureModeLayout;
    private RotateImageView toggleButton;
    private RotateImageView centerIconButton;
    private RotateImageView modeSwitchButton;
    private RotateImageView effectButton;
    private TextView durationText;
    private TextView countdownText;
    private CustomSeekBar zoomSeekBar;
    private LinearLayout bottomBar2;
    private RotateImageView thumbnailView;

    private LinearLayout bottomBar3;
    private LinearLayout bottomBar4;
    private LinearLayout dpiLayout;

    private RelativeLayout cameraPreviewLayout;

    private ImageView focusImageView;
    private ImageView previewBorderView;
    private PhotoView photoView;

    private LinearLayout modeHintLayout;
    private ImageView modeIcon;
    private TextView modeLabel;

    private PopupWindow filterPopup;
    private PopupWindow themePopup;

    private Context mContext;

    private File outputFile;

    private boolean sensorInitialized = false;
    private float lastAccelX = 0.0F;
    private float lastAccelY = 0.0F;
    private float lastAccelZ = 0.0F;
    private boolean focusReady = true;

    private float cameraViewAngle = 79.5f;
    private RippleSingleBackground rippleBackground;
    /**
     * Final field, so it must be assigned in a constructor.
     */
    private final BroadcastReceiver mediaReceiver;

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
        // The first accelerometer sample only seeds the baseline, so every delta is zero and no
        // refocus can fire on that sample.
        if (!sensorInitialized) {
            lastAccelX = accelX;
            lastAccelY = accelY;
            lastAccelZ = accelZ;
            sensorInitialized = true;
        }
        float deltaX = Math.abs(lastAccelX - accelX);
        float deltaY = Math.abs(lastAccelY - accelY);
        float deltaZ = Math.abs(lastAccelZ - accelZ);
        // Z uses a threshold five times wider than X and Y (22.5 against 4.5), so a tilt refocuses
        // far more easily than a push along Z. Values are in m/s² as the accelerometer reports
        // them.
        if (deltaX > 4.5F || deltaY > 4.5F || deltaZ > 22.5F) {
            LogUtil.info("SensorChanged",
                    "1 cur:[" + accelX + "," + accelY + "," + accelZ + "] last:[" + lastAccelX + "," + lastAccelY + "," + lastAccelZ + "]");
            LogUtil.info("SensorChanged",
                    "2 mAutoFocus:" + focusReady + " delta:[" + deltaX + "," + deltaY + "," + deltaZ + "]");
        }
        // Refocus on the preview centre once the device has moved noticeably
        if (focusReady && (deltaX > 4.5F || deltaY > 4.5F || deltaZ > 22.5F)) {
            // Cleared before focusing, so this method cannot start another refocus until
            // focusReady is set true again.
            focusReady = false;
            Rect rect = getPreviewRect();
            // When rootLayout2 is shown, the centre is pushed down by its bottom edge. For a
            // 1080x1440 rect and a bottom of 200, the target is (540, 920) instead of (540, 720).
            if (rootLayout2.getVisibility() == View.VISIBLE) {
                focusAt((rect.right - rect.left) / 2, (rect.bottom - rect.top) / 2 + rootLayout2.getBottom());
            } else {
                focusAt((rect.right - rect.left) / 2, (rect.bottom - rect.top) / 2);
            }
            // The baseline moves only when a refocus fires, so deltas build up from the last
            // refocus point rather than from the previous sample.
            lastAccelX = accelX;
            lastAccelY = accelY;
            lastAccelZ = accelZ;
        }
    }

    @Override
    protected void onStop() {
        LogUtil.info("CameraActivity", "onStop begin");
        // Marked paused before the superclass stops the activity.
        setPaused(true);
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The pointer count is read but not used. Only the gesture detector's result decides
        // whether the event is consumed.
        e.getPointerCount();
        boolean flag = gestureDetector.onTouchEvent(e);
        return flag;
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
        // focus gains skip the setup.
        if (isFlashOn) {
            EffectSoundManager.getInstance().init(this);

            String storageDir = FileManager.getStorageDirByType(3);
            String workDir = FileManager.getWorkspaceDir();
            File dir = new File(storageDir);
            if (dir.exists() == false) {
                dir.mkdirs();
            }
            mediaDatabase = new MediaDatabase(storageDir, workDir);
            // The transparent raw resource is copied once to workDir + "1.png" and then reused on
            // later runs.
            String destFile = workDir + "1.png";
            if (!FileUtil.isFileExist(destFile)) {
                FileUtil.copyRawFile(this, R.raw.transparent, destFile);
            }
            mediaDatabase.addClip(destFile);
            isFlashOn = false;
            if (restartPending) {
                restartPending = false;
                restartPreview();
                effectIndex = cameraFacing;
            } else {
                if (cameraMode == 0) {
                    if (this.retryCount == 0) {
                        switchTheme(2, 0, 0, 0, 1);
                    } else {
                        // A non-zero retryCount is passed both as is and shifted by 60000. For
                        // example, 90000 gives 30000 as the third argument.
                        switchTheme(2, this.retryCount, this.retryCount - 60000, 2, 1);
                    }
                } else if (cameraMode == 1 || cameraMode == 2) {
                    cameraIndex2 = 1;
                    boolean isShowFinish = false;
                    // A beautyLevel of exactly 100 goes to setRecordProgress instead of
                    // switchTheme.
                    if (beautyLevel == 100) {
                        isShowFinish = true;
                    }
                    if (isShowFinish) {
                        setRecordProgress(isShowFinish, beautyLevel2);
                    } else {
                        switchTheme(effectIndex, 0, lastVolume, 0, 1);
                    }
                }
            }
            // This follow-up runs 500 ms after focus is gained, not right away.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.info("StartAppTimer", "CameraActivity.onWindowFocusChanged E1");
                    if (cameraMode == 0) {
                        if (TextUtils.isEmpty(VideoEditorApplication.musicPath)) {
                            requestThemes();
                        } else if (themePopup == null) {
                            currentMusicPath = VideoEditorApplication.musicPath;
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

    private void loadPreviewThumbnails() {
        // Reset before each album load.
        lastImageId = 0;
        imageLoader.loadAlbum(this, true, new AlbumCallback() {
            @Override
            public void onResult(Object datas, Object res) {
                // A null result leaves the thumbnail as it is. Only onError falls back to the
                // default camera picture.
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


    private void initPreviewViews() {


        this.cameraPreviewLayout = (RelativeLayout) findViewById(R.id.rl_camera_preview);

        ImageOptions.Builder builder_thumb = new ImageOptions.Builder();
        builder_thumb.setSize(DensityUtil.a(80), DensityUtil.a(80));
        builder_thumb.a(ImageView.ScaleType.FIT_CENTER);
        builder_thumb.a(true);
        // Thumbnails are decoded as RGB_565 at a fixed 80 dp square, which uses 2 bytes per pixel.
        // Album images use ARGB_8888 at 4 bytes per pixel.
        builder_thumb.setConfig(Bitmap.Config.RGB_565);
        thumbOptions = builder_thumb.build();

        ImageOptions.Builder albumBuilder = new ImageOptions.Builder();
        albumBuilder.setSize(AlbumConfig.imageWidth, AlbumConfig.imageHeight);
        albumBuilder.a(ImageView.ScaleType.FIT_CENTER);
        albumBuilder.a(true);
        albumBuilder.b(false);
        albumBuilder.setConfig(Bitmap.Config.ARGB_8888);
        albumOptions = albumBuilder.build();

        this.photoView = (PhotoView) findViewById(R.id.picView);
        this.previewBorderView = (ImageView) findViewById(R.id.videoView);
        RelativeLayout retryShootButton = (RelativeLayout) findViewById(R.id.ll_preview_retry);
        RelativeLayout finishShootButton = (RelativeLayout) findViewById(R.id.ll_preview_ok);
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
                        // Only opens a viewer when a last path is recorded and the file still
                        // exists. Otherwise the click does nothing.
                        if (lastPhotoPath != null && FileUtil.isFileExist(lastPhotoPath)) {
                            File fileOpen = new File(lastPhotoPath);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri photoURI;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                photoURI = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", fileOpen);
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


    private void initCountdown() {
        // The countdown drives countdownText with 3 * 1000 as its length, and this activity
        // receives its callbacks.
        cameraHelper = new SettingsCallbacks(countdownText, 3 * 1000);
        cameraHelper.setListener(this);
    }

    private void layoutCaptureViews() {
        int paddingTop = this.getResources().getDimensionPixelSize(R.dimen.capture_float_title_margin);
        int durationMarginTop = this.getResources().getDimensionPixelSize(R.dimen.capture_duration_margin_top);
        int zoomMargin = this.getResources().getDimensionPixelSize(R.dimen.capture_zoom_margin);
        int dpiWidth = this.getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_width);
        int zoomRightMargin = this.getResources().getDimensionPixelSize(R.dimen.capture_resolution_margin);

        int zoomLeftitude;
        // Both branches reduce to screenWidth/4 + (screenWidth/4 - dpiWidth)/2, which puts the
        // centre of the dpi layout 3/8 of the screen width from the right edge. For width 1080 and
        // dpiWidth 200, the right margin is 270 + 35 = 305, and the centre is 405 from the right.
        if (screenWidth / 4 > dpiWidth) {
            zoomLeftitude = screenWidth / 4 + (screenWidth / 4 - dpiWidth) / 2;
        } else {
            zoomLeftitude = screenWidth / 4 - (dpiWidth - screenWidth / 4) / 2;
        }
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) this.bottomBar2.getLayoutParams();
        RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) this.bottomBar3.getLayoutParams();
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(dpiWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param2.topMargin = durationMarginTop;
        param3.topMargin = zoomMargin;
        param.topMargin = paddingTop;
        param.rightMargin = zoomLeftitude;
        param.leftMargin = 0;
        param.bottomMargin = 0;
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.bottomBar2.setLayoutParams(param2);
        this.bottomBar3.setLayoutParams(param3);
        this.dpiLayout.setLayoutParams(param);
    }

    private void restartPreview() {
        // Teardown runs in this order before a new PreviewView is built, so nothing still holds
        // the old camera or effect state when it is replaced.
        FxEngine.reset();
        releaseCamera();
        clearPreview();
        FxManager.release();
        PreviewView oldView = this.adHelper;
        if (oldView != null) {
            cameraContainer.removeView(oldView.getView());
            this.adHelper.release();
            this.adHelper = null;
        }
        this.adHelper = new PreviewView(this, uiHandler, true);
        // The focus marker is 159 px on a 1080-wide screen and scales with width. At 720 px this
        // gives 720/1080*159 = 106 px, and cameraViewAngle becomes 53.
        float scale = ScreenUtil.getScreenWidth(this) / 1080.0F;
        float focusSize = scale * 159.0F;
        int focusSizePx = (int) focusSize;
        RelativeLayout.LayoutParams focusParams = new RelativeLayout.LayoutParams(focusSizePx, focusSizePx);
        focusParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cameraViewAngle = focusSize / 2.0F;
        focusImageView.setLayoutParams(focusParams);
        // Mode 0 always uses facing 2. Other modes read the saved facing, which defaults to 0.
        if (cameraMode == 0) {
            cameraFacing = 2;
        } else {
            cameraFacing = VideoEditorPrefs.getCameraFacing(this, 0);
        }
        applyCameraFacing(cameraFacing);
        // Cleared so the cameraConfig == null block below always builds a fresh recorder for the
        // new PreviewView.
        cameraConfig = null;
        setCaptureMode(shootMode == 1);
        cameraContainer.removeAllViews();
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.adHelper.getView().setLayoutParams(previewParams);
        FxManager.setOutputSize(previewWidth, previewHeight);
        cameraContainer.addView(this.adHelper.getView());
        this.adHelper.getView().setVisibility(View.VISIBLE);
        previewSize.set(previewWidth, previewHeight);
        // Returns false, so events still reach other handlers after handlePreviewTouch and the
        // gesture detector have both seen them.
        cameraContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                handlePreviewTouch(event);
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        rootView.setVisibility(View.VISIBLE);
        if (cameraConfig == null) {
            this.adHelper.init(0, 1);
            cameraConfig = new CameraRecorder(this, this.adHelper, uiHandler);
            MediaDatabase database = mediaDatabase;
            if (database != null) {
                // Every existing clip gets the current beautyLevel filter before the database is
                // handed to the new recorder.
                for (MediaClip clip : database.getClipArray()) {
                    setClipFilter(clip, beautyLevel);
                }
            }
            cameraConfig.setMediaDatabase(mediaDatabase);
            cameraConfig.prepare(true, 9);
        }
        // Polls every 100 ms with no timeout until isCameraReady is set, then starts the preview
        // with the static surfaceTexture on this worker thread. If the flag never turns true, the
        // thread never ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Wait until the surface texture has been handed over
                while (!isCameraReady) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }
                }
                startPreview(surfaceTexture);
            }
        }).start();
    }

    private void showPhotoMode() {
        shootMode = 0;
        isAutoFocus = false;
        this.captureModeLayout.setVisibility(View.GONE);
        // The icon set depends on whether cameraFacing is 0.
        if (cameraFacing == 0) {
            this.toggleButton.setImageResource(R.drawable.bt_take_photo_selector);
        } else {
            this.toggleButton.setImageResource(R.drawable.bt_take_photo_selector_black);
        }
        this.rotateGroup.setVisibility(View.GONE);
        this.bottomBarLayout.setVisibility(View.GONE);
    }

    private void showCaptureMode() {
        shootMode = 1;
        // Capture mode also forces cameraMode to 0. Photo mode leaves cameraMode unchanged.
        cameraMode = 0;
        isAutoFocus = true;
        this.captureModeLayout.setVisibility(View.GONE);
        if (cameraFacing == 0) {
            this.toggleButton.setImageResource(R.drawable.bt_capture_selector);
        } else {
            this.toggleButton.setImageResource(R.drawable.bt_capture_selector_black);
        }
        this.rotateGroup.setVisibility(View.GONE);
        this.bottomBarLayout.setVisibility(View.GONE);
    }

    private void registerAdReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_install_filter");
        filter.addAction("ad_install_pip");
        filter.addAction("sub_su_sp_pager");
        // orientationReceiver is registered for these three broadcast actions.
        registerReceiver(orientationReceiver, filter);
    }

    private void showToolbox() {
        // The popup is built on the first call only, and later calls do nothing. This method only
        // builds the popup and never shows it.
        if (filterPopup == null) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_camera_toolbox, null);
            this.effectListView = (HorizontalListView) linearLayout.findViewById(R.id.list_fx);
            this.filterPopup = new PopupWindow(linearLayout,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            this.filterPopup.setAnimationStyle(R.style.push_bottom_animation);
            // Constructed as focusable, then set non-focusable, so the popup does not take key
            // focus from the activity.
            this.filterPopup.setFocusable(false);
            this.filterPopup.setTouchable(true);
            this.filterPopup.setOutsideTouchable(true);
            // A background drawable is set so that outside touches can dismiss the popup.
            this.filterPopup.setBackgroundDrawable(new ColorDrawable(0));
            this.filterPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            this.filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.filterPopup.update();

            // Every dismissal, including the dismiss button, runs animatePanel(true, false).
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


}
