package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.xcamera.bvideo.cam.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.album.widget.photoview.PhotoView;
import com.obsavel.videoeditor.CameraConfig;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.CaptureDpiAdapter;
import com.obsavel.videoeditor.adapter.CaptureFilterAdapter;
import com.obsavel.videoeditor.adapter.ThemeAdapter;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.scanner.MediaFileScanner;
import com.obsavel.videoeditor.service.CaptureAudioService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsCallbacks;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.util.AppConfigUtil;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.Size;
import com.obsavel.videoeditor.view.CustomSeekBar;
import com.obsavel.videoeditor.view.RippleSingleBackground;
import com.obsavel.videoeditor.view.RotateImageView;

import app.media.VideoScaleHelper;
import app.preview.PreviewView;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.melvetor.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements View.OnClickListener,
        GestureDetector.OnGestureListener, RadioGroup.OnCheckedChangeListener, SensorEventListener,
        SettingsCallbacks.SettingsListener, DownloadListener, VSApiInterFace {

    public static SurfaceTexture surfaceTexture;
    public static Size previewSize2;
    public static boolean isRecording = false;
    public static int activeCount = 0;
    private int displayWidth;
    private int displayHeight;
    private boolean beautyEnabled;
    private RelativeLayout bottomBar;
    private CustomSeekBar zoomSeekBar;
    private GridView themeGrid;
    private ThemeAdapter materialAdapter;
    private CaptureDpiAdapter primaryDpiAdapter;
    private CaptureFilterAdapter effectAdapter;
    private CaptureDpiAdapter secondaryDpiAdapter;
    /**
     * Holds the estimated recordable seconds computed when recording starts.
     */
    private double latitude;
    private String recordTime;
    private RotateImageView beautyButton;
    private double freeSpaceMb;
    private RotateImageView switchButton;
    private RotateImageView flashButton;
    private TextView durationText;
    private RelativeLayout contentLayout;
    private LinearLayout bottomNavLayout;
    private ImageView imageView;
    private RippleSingleBackground rippleBackground;
    private Context appContext;
    private MediaRecorder mediaRecorder;
    private RelativeLayout controlLayout;
    private PhotoView photoView;
    List<String> filePaths;
    private RelativeLayout cameraTopLayout;
    private File outputFile;
    private CaptureAudioService audioService;
    private File outputFile2;
    private SoundEntity soundEntity;
    private int screenWidth;
    private int screenHeight;
    private CameraConfig cameraConfig = null;
    private MediaDatabase mediaDatabase = null;
    private Camera camera = null;
    public List<Size> supportedSizes = new ArrayList<>();
    List<Size> frontSizes = new ArrayList<>();
    private int cameraIndex = 0;
    private int cameraOrientation = 0;
    public boolean cameraOpened = false;
    private boolean isRecording2 = false;
    private int beautyLevel = 0;
    private boolean isFocusing = false;
    private int[] videoAngles = new int[0];
    private boolean flashUpdating = false;
    private String defaultFlashMode = "FLASH_MODE_NONE";
    private String flashInitMode = "FLASH_MODE_INITTING";
    public int cameraMode = 0;
    /**
     * The width part comes first and the height part second, as used by computeDisplaySize.
     */
    public int[] aspectRatio = {9, 16};
    private boolean cameraReady = false;
    private boolean captureFinished = false;
    private String currentPipPath;
    private int cameraFacing;
    int flashIconRes;
    Handler uiHandler;
    Handler workHandler;
    private Runnable hideFocusRunnable;
    private final BroadcastReceiver mediaReceiver;
    private int lastOrientation;

    /**
     * 设置闪光灯模式并刷新闪光灯图标
     */
    private String setFlashLightModeUi(final boolean turnOn) {
        // While a refresh is pending, including the one-second recheck, callers get flashInitMode
        // and the camera is not touched. Only the delayed runnable, or a missing handler, clears
        // the flag.
        if (flashUpdating) {
            return flashInitMode;
        }
        flashUpdating = true;
        String flashMode = setFlashMode(turnOn);
        // When setFlashMode reports defaultFlashMode, the icon is kept and the guard is released
        // at once.
        if (flashMode != null && flashMode.equals(defaultFlashMode)) {
            flashUpdating = false;
            return flashMode;
        }
        LogUtil.debug("CameraActivity", "setFlashLightModeUI flashMode:" + flashMode);
        // These are the camera flash mode strings that light the flash. Any other value, including
        // null, shows the closed icon.
        if (flashMode != null && (flashMode.equals("torch") || flashMode.equals("on") || flashMode.equals("red-eye"))) {
            // cameraFacing 0 uses the plain icon and 2 the black one. For 1 the icon depends on
            // the navigation bar. Any other value leaves flashIconRes unchanged.
            if (cameraFacing == 0) {
                flashIconRes = R.drawable.bt_capture_flashlight_open;
            } else if (cameraFacing == 1) {
                if (hasNavigationBar(appContext)) {
                    flashIconRes = R.drawable.bt_capture_flashlight_open;
                } else {
                    flashIconRes = R.drawable.bt_capture_flashlight_open_black;
                }
            } else if (cameraFacing == 2) {
                flashIconRes = R.drawable.bt_capture_flashlight_open_black;
            }
        } else {
            if (cameraFacing == 0) {
                flashIconRes = R.drawable.bt_capture_flashlight_close;
            } else if (cameraFacing == 1) {
                if (hasNavigationBar(appContext)) {
                    flashIconRes = R.drawable.bt_capture_flashlight_close;
                } else {
                    flashIconRes = R.drawable.bt_capture_flashlight_close_black;
                }
            } else if (cameraFacing == 2) {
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
                    // If the camera is released within the second, the icon is not refreshed, but
                    // the guard is still cleared.
                    if (camera != null) {
                        String currentMode = setFlashMode(turnOn);
                        LogUtil.debug("CameraActivity", "setFlashLightModeUI flashMode:" + currentMode);
                        if (currentMode != null && (currentMode.equals("torch") || currentMode.equals("on")
                                || currentMode.equals("red-eye"))) {
                            if (cameraFacing == 0) {
                                flashIconRes = R.drawable.bt_capture_flashlight_open;
                            } else if (cameraFacing == 1) {
                                if (hasNavigationBar(appContext)) {
                                    flashIconRes = R.drawable.bt_capture_flashlight_open;
                                } else {
                                    flashIconRes = R.drawable.bt_capture_flashlight_open_black;
                                }
                            } else if (cameraFacing == 2) {
                                flashIconRes = R.drawable.bt_capture_flashlight_open_black;
                            }
                        } else {
                            if (cameraFacing == 0) {
                                flashIconRes = R.drawable.bt_capture_flashlight_close;
                            } else if (cameraFacing == 1) {
                                if (hasNavigationBar(appContext)) {
                                    flashIconRes = R.drawable.bt_capture_flashlight_close;
                                } else {
                                    flashIconRes = R.drawable.bt_capture_flashlight_close_black;
                                }
                            } else if (cameraFacing == 2) {
                                flashIconRes = R.drawable.bt_capture_flashlight_close_black;
                            }
                        }
                        flashButton.setImageResource(flashIconRes);
                    }
                    // This must run whether or not the camera still exists. Otherwise every later
                    // call would keep returning flashInitMode.
                    flashUpdating = false;
                }
            }, 1000L);
        } else {
            flashUpdating = false;
        }
        return flashMode;
    }

    /**
     * 拍照成功提示
     */
    public void onPhotoTaken() {
        ToastHelper.showStringRes(R.string.take_photo_success);
        isRecording = true;
        PreviewView.needCaptureVideo = true;
    }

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
        // The measured height is 0 before the first layout pass, so the slide then has no
        // distance.
        int height = bottomNavLayout.getMeasuredHeight();
        if (show) {
            // Showing slides up from its own height to 0. A 200 px panel starts 200 px lower.
            startY = height;
            endY = 0;
        } else {
            startY = 0;
            endY = height;
        }
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(0, 0,
                startY, endY);
        localTranslateAnimation.setDuration(300);
        // The view returns to its layout position after the animation. For hiding, the listener
        // keeps it invisible at the end.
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
        // The adapter is built once, and the popup is shown only on that first call.
        if (materialAdapter == null) {
            materialAdapter = new ThemeAdapter(appContext,
                    buildMaterialList(), true, android.R.attr.type);
            materialAdapter.setSelectable(false);
            showThemePopup(bottomBar);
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
                materialAdapter.setSelectedThemeId(themeId);
            } else {
                materialAdapter.setSelectedIndex(1);
            }
        } else {
            materialAdapter.setSelectedIndex(1);
        }
        // This runs after the branch above, so index 0 is the selection left in place.
        materialAdapter.setSelectedIndex(0);
    }

    /**
     * 设置切换方式
     */
    private void setSwitchEnabled(boolean enable) {
        cameraTopLayout.setEnabled(enable);
        if (enable) {
            int facing = cameraFacing;
        } else {
            int facing = cameraFacing;
        }
    }

    /**
     * 更改录制状态
     */
    public boolean startRecording(final boolean startRecord) {
        // startRecord true starts and false stops. The result is true only if the start succeeded
        // or the stop left a saved file. Any exception that reaches the outer catch returns false.
        try {
            LogUtil.debug("CameraActivity", "CameraActivity.startRecordVideos startRecord:" + startRecord);
            // activeCount 1 means PreviewView.cameraHelper records instead of MediaRecorder. Here
            // the helper is toggled by its own state, not by startRecord: it stops and hands the
            // file to MediaFileScanner, or starts a new file at a fresh path. Every MediaRecorder
            // step below is guarded by activeCount != 1.
            if (activeCount == 1) {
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
                if (beautyLevel == 100) {
                    setBeautyEnabled(true);
                }

                // Above 1024 MB only elapsed time is shown. Otherwise the remaining limit from the
                // last start estimate is appended.
                if (freeSpaceMb > 1024) {
                    durationText.setText("00:00.0");
                } else {
                    durationText.setText("00:00.0/" + SystemUtility.getTimeMinSecFormt((int) (latitude * 1000) - cameraOrientation));
                }
                boolean captureFlag;
                try {
                    // 停止播放音乐并结束录制
                    try {
                        // After release() the recorder cannot be reused, so the field is nulled on
                        // both success and failure and the next start builds a new one.
                        if (activeCount != 1 && mediaRecorder != null) {
                            mediaRecorder.stop(); // stop the recording
                            mediaRecorder.release(); // Now the object cannot be reused
                        }
                        mediaRecorder = null;
                    } catch (Exception e) {
                        mediaRecorder = null;
                        e.printStackTrace();
                    }
                    try {
                        // This undoes the unlock done before recording, so the camera is locked
                        // again before its preview restarts.
                        if (activeCount != 1 && camera != null) {
                            CameraUtil.lockCamera(camera);
                            camera.stopPreview();
                            camera.startPreview();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 停止音乐播放
                    pauseAudioService();
                    if (activeCount != 1) {
                        // In recorder mode success depends on renaming the temp file. In helper
                        // mode it is true only when the file at currentPipPath exists.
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

                // isRecording2 flips here on stop and again on a successful start. A failed start
                // does not flip it, which keeps the two in step.
                isRecording2 = !isRecording2;
                setRecordingUi(startRecord);
                try {
                    startPreview(surfaceTexture);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (captureFlag) {
                    if (!cameraReady) {
                        rippleBackground.stopRipple();
                    }

                    LogUtil.debug("CameraActivity", "录制完成，已保存");
                    if (cameraMode == 1 || cameraMode == 2) {
                        effectAdapter.refresh();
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

                // The camera is reopened once with cameraOpened reset. If it is still null, the
                // start fails.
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
                int facing = cameraFacing;
                refreshThemeState(false, false);

                // 当前可录制时间
                freeSpaceMb = FileUtil.getFreeSpaceMb(
                        Tools.getSavePath(!VideoEditorApplication.isExternalAvailable() ? 1 : savePathType));
                int width = previewSize2.getWidth();
                int height = previewSize2.getHeight();
                int pixels = width * height;
                // Bytes per second is estimated as pixels times a factor from VideoScaleHelper,
                // divided by 24, plus 16384. The high-res factor applies from 230400 pixels up, so
                // 640x360 (exactly 230400) already takes it.
                double bytesPerSecond = pixels * (pixels >= 230400
                        ? VideoScaleHelper.getHighResFactor(width, height)
                        : VideoScaleHelper.getLowResFactor(width, height)) / 24.0F + 16384.0F;
                // Estimated recordable seconds for the free space. For example, 100 MB at
                // 1,000,000 bytes per second gives 100*1024*1204/1e6, about 123.3 s, and
                // recordTime then formats 123300 ms.
                latitude = freeSpaceMb * 1024.0 * 1204.0 / bytesPerSecond;
                recordTime = SystemUtility.getTimeMinSecFormt((int) (latitude * 1000));
                // Below 10 MB recording is refused. Between 10 and 50 MB it goes ahead with a
                // warning.
                if (freeSpaceMb < 10) {
                    ToastHelper.showStringRes(R.string.camera_freememory_space_no_tip);
                    return false;
                }
                if (freeSpaceMb >= 10 && freeSpaceMb < 50) {
                    ToastHelper.showStringRes(R.string.camera_freememory_space_low_tip);
                }
                // The UI switches to recording before the recorder is set up. A failure in the
                // catch below calls startRecording(false), which switches it back.
                setRecordingUi(startRecord);
                // 开始播放音乐
                if (soundEntity != null) {
                    LogUtil.debug(null, "TestTime start to play audio");
                    if (SettingsUtil.isKeepAudio(appContext)) {
                        resumeAudioService();
                    }
                }

                if (activeCount != 1) {
                    if (mediaRecorder == null) {
                        mediaRecorder = new MediaRecorder();
                    } else {
                        mediaRecorder.reset();
                    }
                    try {
                        // The camera is unlocked so the recorder set with setCamera below can use
                        // it. The preview is stopped around the unlock.
                        camera.stopPreview();
                        CameraUtil.unlockCamera(camera);
                        camera.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (activeCount != 1) {
                        // MediaRecorder needs this order: camera, then sources, then profile, then
                        // output file and size, then prepare. setProfile must follow the sources,
                        // and setVideoSize must follow setProfile or the profile size wins.
                        mediaRecorder.setCamera(camera);
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                        videoAngles = getCameraDisplayOrientation(cameraIndex, camera);

                        LogUtil.debug("CameraActivity", "videoAngle:[" + videoAngles[0] + ","
                                + videoAngles[1] + "]");
                        // When the first angle is 0 or 180, the hint is |180 - angle|, so 0 gives
                        // 180 and 180 gives 0. Models whose name contains "SM-T" get the angle
                        // unchanged. For other angles the second entry is used unless it is 0.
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
                        // If both profiles are null, no profile is set and only the explicit size
                        // below applies.
                        if (profile == null) {
                            profile = CamcorderProfile.get(cameraIndex,
                                    CamcorderProfile.QUALITY_LOW);
                        }
                        if (profile != null) {
                            mediaRecorder.setProfile(profile);
                        }
                        try {
                            // The temp file is named Video*.3gp and placed in the directory
                            // outputFile.
                            outputFile2 = File.createTempFile("Video", ".3gp", outputFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaRecorder.setOutputFile(outputFile2.getAbsolutePath());
                        mediaRecorder.setPreviewDisplay(null);
                        mediaRecorder.setVideoSize(previewSize2.getWidth(), previewSize2.getHeight());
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
                    // The paused flag is cleared before start, so the service is not left paused
                    // from an earlier take.
                    CaptureAudioService.isPaused = false;
                    // With background music, a worker thread polls every 10 ms until the audio
                    // service is both ready and prepared. Only then does it start the recorder and
                    // post play() to the UI handler, so audio and video begin together. The wait
                    // has no timeout. On an exception, recording is stopped on the UI handler.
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
                                    if (activeCount != 1) {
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
                    } else if (activeCount != 1) {
                        // 开始录制
                        mediaRecorder.start();
                    }
                    LogUtil.debug(null, "TestTime recorder start");
                } catch (Exception e) {
                    e.printStackTrace();
                    startRecording(false);
                    return false;
                }

                uiHandler.postDelayed(hideFocusRunnable, 1000);

                LogUtil.debug("CameraActivity", "开始录制");
                // Beauty is switched off while recording at level 100. The stop branch switches it
                // back on.
                if (beautyLevel == 100) {
                    setBeautyEnabled(false);
                }
                isRecording2 = !isRecording2;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void setVideoMode() {
        // 1: 由 PreviewView.cameraHelper 录制，而不是 MediaRecorder
        activeCount = 1;
    }

    /**
     * 设置美颜开启或关闭
     */
    private void setBeautyEnabled(boolean enabled) {
        // The zoom seek bar is visible only while beauty is on. The off icon follows the same
        // facing rules as the flash icon.
        beautyEnabled = enabled;
        if (enabled) {
            beautyButton.setImageResource(R.drawable.shooting_btn_beautyon);
            zoomSeekBar.setVisibility(View.VISIBLE);
        } else {
            if (cameraFacing == 0) {
                beautyButton.setImageResource(R.drawable.shooting_btn_beautyoff);
            } else if (cameraFacing == 1) {
                if (hasNavigationBar(appContext)) {
                    beautyButton.setImageResource(R.drawable.shooting_btn_beautyoff);
                } else {
                    beautyButton.setImageResource(R.drawable.shooting_btn_beautyoff_black);
                }
            } else if (cameraFacing == 2) {
                beautyButton.setImageResource(R.drawable.shooting_btn_beautyoff_black);
            }
            zoomSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 按画面比例计算显示尺寸
     */
    private void computeDisplaySize(boolean unused) {
        displayWidth = screenWidth;
        displayHeight = screenHeight;
        int[] ratio = aspectRatio;
        // The cross product tests for 9:16, which keeps the full screen height. Other ratios
        // derive height from width: {3,4} at width 1080 gives 1440, with integer division
        // truncating.
        if (ratio[0] * 16 != ratio[1] * 9) {
            displayHeight = displayWidth * ratio[1] / ratio[0];
        }
    }

    /**
     * 电量不高于 15% 时返回 true
     */
    private boolean isBatteryLow() {
        // A null receiver returns the sticky battery broadcast without registering anything.
        Intent intent = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (intent != null) {
            // A missing level counts as 0 and so as low. For example, level 30 of scale 200 is
            // 15%, which is low.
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
        // A null or empty list gives false.
        if (list != null && list.size() != 0) {
            int count = list.size();
            for (int index = 0; index < count; index++) {
                Size item = list.get(index);
                // Only the first item with a matching height decides. With matchWidth, [1280x720,
                // 960x720] against 960x720 gives false.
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
}
