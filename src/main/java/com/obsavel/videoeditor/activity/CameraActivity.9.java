package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.AppManager;
import com.obsavel.videoeditor.ProjectProvider;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsDialog;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.Size;
import com.obsavel.videoeditor.view.RippleSingleBackground;
import com.obsavel.videoeditor.view.RotateImageView;
import com.obsavel.videoeditor.view.RotateViewGroup;

import app.preview.PreviewView;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Camera screen activity. It lays out the preview panels for three ratio types (0 full screen, 1
 * 4:3, 2 1:1) and derives the video and photo output sizes from the preview size.
 */
@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements
        View.OnClickListener, GestureDetector.OnGestureListener,
        RadioGroup.OnCheckedChangeListener, SensorEventListener,
        SettingsDialog.SettingsListener, DownloadListener, VSApiInterFace {

    /**
     * These statics are written by both preview-ratio methods. Being static, they keep their last
     * values across instances of this activity.
     */
    public static int previewWidth2;
    public static int previewHeight2;
    public static int bottomPanelHeight;

    public static Size previewSize2;
    public static Size cameraSizer;

    /**
     * This is static, so it outlives the activity instance. finishWithResult reports it only if
     * the file still exists.
     */
    public static String lastPhotoPath = null;

    private int previewHeight;
    private LinearLayout bottomLayout;
    private RotateImageView toggleButton;
    private boolean beautyEnabled;
    private RelativeLayout bottomBarLayout;
    private RelativeLayout bottomBar;

    private RotateImageView closeButton;
    private RotateImageView beautyButton;
    private RotateImageView ratioButton;
    private RotateImageView timerButton;
    private RotateImageView flashButton;
    private RotateImageView closeButton2;
    private RotateImageView cameraModeButton;

    private LinearLayout bottomBar2;
    private ImageView flashButton2;
    private RelativeLayout rootLayout;
    private RelativeLayout cameraContainer;
    private RelativeLayout bottomPreviewPanel;
    private FrameLayout captureModeLayout;
    private RelativeLayout capturePictureLayout;
    private RippleSingleBackground rippleBackground;
    private RelativeLayout effectLayout;
    private RelativeLayout effectPanel;
    private RelativeLayout beautyLayout;
    private RotateViewGroup rotateGroup;
    List<String> albumPaths;
    private RelativeLayout cameraTopLayout;
    private RelativeLayout captureLimit;
    private RelativeLayout rootLayout2;
    private RelativeLayout gridLayout;
    private String currentMusicPath;

    private int screenWidth;
    private int screenHeight;

    private PreviewView adHelper = null;
    private ProjectProvider cameraConfig = null;
    private MediaDatabase mediaDatabase = null;
    private Camera camera = null;

    private boolean flashOn = false;
    private String defaultFlashMode = "FLASH_MODE_NONE";

    public int cameraMode = 0;
    private boolean cameraReady = false;
    private boolean onPreviewReady = false;

    private float cameraViewAngle = 79.5f;

    private int cameraFacing;

    Handler uiHandler;
    Handler cameraHandler;

    private final BroadcastReceiver broadcastReceiver;


    /**
     * Centres the mode switcher around screenWidth / 2, shifted by a quarter of its width in
     * portrait or three quarters otherwise. Example: screenWidth 1080 and a 400 px switcher give a
     * margin of 440 in portrait and 240 in landscape.
     */
    private void updateModeSwitcherMargin(boolean isPortrait) {
        int captureModeLayWidth = getResources().getDimensionPixelSize(com.xcamera.bvideo.cam.R.dimen.capture_mode_lay_width);
        RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) captureModeLayout
                .getLayoutParams();
        if (isPortrait == true) {
            pp.leftMargin = screenWidth / 2 - captureModeLayWidth
                    / 4;
        } else {
            // The multiplication runs before the integer division, so 3 * 401 / 4 gives 300 rather
            // than 3 * 100.
            pp.leftMargin = screenWidth / 2 - captureModeLayWidth
                    * 3 / 4;
        }
        captureModeLayout.setLayoutParams(pp);
    }

    /**
     * The result is OK only when a path was recorded and the file is still on disk. The Intent
     * data is the raw path passed through Uri.parse, so it carries no scheme. Any other case
     * returns RESULT_CANCELED with no data.
     */
    public void finishWithResult() {
        if (lastPhotoPath != null && FileUtil.exists(lastPhotoPath)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(lastPhotoPath));
            this.setResult(RESULT_OK, intent);
        } else {
            this.setResult(RESULT_CANCELED, null);
        }
        AppManager.getInstance().finishActivity((Context) this);
    }


    /**
     * cameraMode is handled as 0, 1 or 2. For any other value, bottomBar and effectLayout keep
     * their current visibility when recording stops. Mode 2 refreshes the music name in both
     * states.
     */
    public void setRecordingUi(boolean isRecording) {
        if (isRecording) {
            bottomBar2.setVisibility(View.VISIBLE);
            capturePictureLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            toggleButton.setSelected(true);
            effectPanel.setVisibility(View.GONE);
            captureLimit.setVisibility(View.GONE);
            cameraTopLayout.setVisibility(View.GONE);
            rootLayout2.setVisibility(View.GONE);
            beautyLayout.setVisibility(View.GONE);
            gridLayout.setVisibility(View.GONE);
            effectLayout.setVisibility(View.GONE);
            if (cameraMode == 0 || cameraMode == 1) {
                bottomBarLayout.setVisibility(View.GONE);
            } else if (cameraMode == 2) {
                showMusicName();
            }
            rotateGroup.setVisibility(View.GONE);
            captureModeLayout.setVisibility(View.GONE);
            if (bottomBar2.getVisibility() != View.VISIBLE) {
                bottomBar2.setVisibility(View.VISIBLE);
            }

            flashButton2.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the bar still takes its layout space while idle.
            bottomBar2.setVisibility(View.INVISIBLE);
            capturePictureLayout.setVisibility(View.GONE);
            toggleButton.setSelected(false);
            if (cameraMode == 0) {
                bottomBar.setVisibility(View.VISIBLE);
                effectLayout.setVisibility(View.GONE);
            } else if (cameraMode == 1 || cameraMode == 2) {
                bottomBar.setVisibility(View.GONE);
                effectLayout.setVisibility(View.VISIBLE);
            }
            effectPanel.setVisibility(View.VISIBLE);
            captureLimit.setVisibility(View.VISIBLE);
            cameraTopLayout.setVisibility(View.VISIBLE);
            rootLayout2.setVisibility(View.VISIBLE);
            beautyLayout.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.VISIBLE);
            // Once the camera is ready, the bottom bar and rotate group stay hidden even after
            // recording stops.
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

            flashButton2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * parameters must come from this.camera, because they are written back to it. The method
     * returns early when the camera is null or it reports no scene modes (null or empty).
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
        // This call is still made when neither auto nor HDR is supported, writing the parameters
        // back unchanged.
        camera.setParameters(parameters);
    }

    /**
     * Sizes the top (cameraContainer) and bottom (bottomPreviewPanel) panels around a preview
     * computed from the screen size. It then derives the video and photo output sizes from the
     * result.
     */
    private void setPreviewRatio(int cameraRatioType) {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraContainer
                .getLayoutParams();
        final RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomPreviewPanel
                .getLayoutParams();
        ScaleAnimation hideAnimationShow1 = null;
        ScaleAnimation showAnimationHide1 = null;
        ScaleAnimation showUseAnimationHide1 = null;
        ScaleAnimation hideAnimationShow2 = null;
        ScaleAnimation showAnimationHide2 = null;
        ScaleAnimation showUseAnimationHide2 = null;

        // Y scales 1 to 0 to collapse a panel, or 0 to 1 to expand it. The Y pivot is 0 (top edge)
        // or 1 (bottom edge). The 1:1 pair below runs 500 ms instead of 300 ms.
        hideAnimationShow1 = new ScaleAnimation(1, 1, 1, 0,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        hideAnimationShow1.setDuration(300);
        hideAnimationShow1
                .setInterpolator(new AccelerateDecelerateInterpolator());

        showAnimationHide1 = new ScaleAnimation(1, 1, 1, 0,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        showAnimationHide1.setDuration(300);
        showAnimationHide1
                .setInterpolator(new AccelerateDecelerateInterpolator());

        hideAnimationShow2 = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        hideAnimationShow2.setDuration(300);
        hideAnimationShow2
                .setInterpolator(new AccelerateInterpolator());

        showAnimationHide2 = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        showAnimationHide2.setDuration(300);
        showAnimationHide2
                .setInterpolator(new AccelerateInterpolator());

        showUseAnimationHide1 = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        showUseAnimationHide1.setDuration(500);
        showUseAnimationHide1
                .setInterpolator(new AccelerateInterpolator());

        showUseAnimationHide2 = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        showUseAnimationHide2.setDuration(500);
        showUseAnimationHide2
                .setInterpolator(new AccelerateInterpolator());

        // An unknown type matches no case. The output sizes below are then recomputed from the
        // previous static preview sizes.
        switch (cameraRatioType) {
            case 0:
                //Full Screen
                previewWidth2 = screenWidth;
                previewHeight2 = screenHeight;
                bottomPanelHeight = 0;
                if (adHelper != null) {
                    adHelper.renderer.heightRatio = 1.f;
                    adHelper.renderer.bottomRatio = 0.f;
                }

                // Animations run only when cameraFacing differs from the requested type. When they
                // are equal, the change is applied without animation.
                if (cameraFacing != cameraRatioType) {
                    cameraContainer.startAnimation(hideAnimationShow1);
                    bottomPreviewPanel.startAnimation(showAnimationHide1);
                }

                // Full screen hides both panels and leaves their layout params as they were.
                cameraContainer.setVisibility(View.INVISIBLE);
                bottomPreviewPanel.setVisibility(View.INVISIBLE);
                updateRatioIcons(cameraRatioType);
                setVideoModeIcons();

                break;
            case 1:
                //标准分割4:3
                previewWidth2 = screenWidth;
                previewHeight2 = screenWidth * 4 / 3;
                params.width = previewWidth2;
                // The leftover height is split equally between the panels. Example: on a 1080x1920
                // screen the preview is 1440, leaving 480, so each panel gets 240.
                params.height = (screenHeight - previewHeight2) / 2;
                bottomParams.width = params.width;
                bottomParams.height = params.height;

                // With a navigation bar, the top panel collapses and the bottom panel takes the
                // whole leftover (480 in the example above).
                if (hasNavigationBar(this)) {
                    params.height = 0;
                    bottomParams.height = bottomParams.height * 2;
                    updateRatioIcons(cameraRatioType);
                } else {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                    // When bottomLayout is taller, the bottom panel grows to match and the top
                    // panel shrinks by the same amount, so their sum is unchanged. Example:
                    // lp.height 300 gives bottom 300 and top 180. A negative lp.height
                    // (MATCH_PARENT or WRAP_CONTENT) never passes this test.
                    if (lp.height - bottomParams.height > 0) {
                        int c = lp.height - bottomParams.height;
                        bottomParams.height = lp.height;
                        params.height = params.height - c;
                    }

                    updateButtonIcons(cameraRatioType);
                }

                bottomPanelHeight = bottomParams.height;
                if (adHelper != null) {
                    // These are fractions of previewHeight, e.g. 1440 / 1920 = 0.75 and 240 / 1920
                    // = 0.125. The division is in float, so a zero previewHeight yields Infinity
                    // or NaN rather than an exception.
                    adHelper.renderer.heightRatio = previewHeight2 * 1.f / previewHeight;
                    adHelper.renderer.bottomRatio = bottomPanelHeight * 1.f / previewHeight;
                }

                if (cameraFacing != cameraRatioType) {
                    cameraContainer.startAnimation(hideAnimationShow2);
                    bottomPreviewPanel.startAnimation(showAnimationHide2);
                }

                cameraContainer.setVisibility(View.VISIBLE);
                bottomPreviewPanel.setVisibility(View.VISIBLE);
                setPhotoModeIcons();
                break;
            case 2:
                //标准分割1:1
                previewWidth2 = screenWidth;
                previewHeight2 = screenWidth;
                params.width = screenWidth;
                // 1:1 splits screenHeight minus the width equally, e.g. (1920 - 1080) / 2 = 420
                // per panel. No navigation-bar adjustment is made here.
                params.height = (screenHeight - params.width) / 2;
                bottomParams.width = params.width;
                bottomParams.height = params.height;
                bottomPanelHeight = bottomParams.height;
                if (adHelper != null) {
                    adHelper.renderer.heightRatio = previewHeight2 * 1.f / previewHeight;
                    adHelper.renderer.bottomRatio = bottomPanelHeight * 1.f / previewHeight;
                }

                // In camera mode 0 the 1:1 switch never animates.
                if (cameraFacing != cameraRatioType && cameraMode != 0) {
                    cameraContainer.startAnimation(showUseAnimationHide1);
                    bottomPreviewPanel.startAnimation(showUseAnimationHide2);
                }

                cameraContainer.setVisibility(View.VISIBLE);
                bottomPreviewPanel.setVisibility(View.VISIBLE);
                updateButtonIcons(cameraRatioType);
                setPhotoModeIcons();
                break;
        }

        // Levels 0, 1 and 2 scale the preview by 1, 2/3 and 4/9. Any other level keeps full size.
        // Skipped entirely when previewSize2 is null.
        if (previewSize2 != null) {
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
            int withV = (int) (previewHeight2 * percent);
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
            int heightV = (int) (previewWidth2 * percent);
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
            // The first argument comes from the preview height and the second from its width. The
            // order is the reverse of the photo size below.
            previewSize2.setSize(withV, heightV);
        }

        if (cameraSizer != null) {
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
            // The photo size is only made even, rounding odd values up, e.g. 889 becomes 890. It
            // is not aligned to 16.
            int widthV = (int) (previewWidth2 * percent);
            if (widthV % 2 == 1) {
                widthV += 1;
            }
            int heightV = (int) (previewHeight2 * percent);
            if (heightV % 2 == 1) {
                heightV += 1;
            }
            cameraSizer.setSize(widthV, heightV);
        }
        // The layout params are applied only after the sizes are computed. Type 0 writes back the
        // params unchanged.
        cameraContainer.setLayoutParams(params);
        bottomPreviewPanel.setLayoutParams(bottomParams);

    }


    /**
     * Resets the close, timer and flash icons to their default and off images, regardless of the
     * current state. For a type other than 0 to 2, the ratio icon is left unchanged.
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
     * @return the flash mode in effect, or null when the camera has no flash modes
     */
    private String setFlashMode(boolean enableFlash) {
        // A null camera gives null here as well, and flashOn is left untouched.
        if (camera == null) {
            return null;
        }
        String currentFlashMode = null;
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The supported flash modes are kept in albumPaths as a side effect.
            albumPaths = parameters.getSupportedFlashModes();
            if (albumPaths == null || albumPaths.size() == 0) {
                return null;
            }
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
                    // When none of the three "on" modes exists, defaultFlashMode is returned. The
                    // parameters are written back without a flash change.
                    currentFlashMode = defaultFlashMode;
                }
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
            camera.setParameters(parameters);
            // Reads back the mode the driver actually applied, so flashOn follows the hardware and
            // not the request.
            if (!currentFlashMode.equals(defaultFlashMode)) {
                parameters = camera.getParameters();
                currentFlashMode = parameters.getFlashMode();
            }
            if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH) ||
                    currentFlashMode.equals(Camera.Parameters.FLASH_MODE_ON) || currentFlashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                // The "on" parameters are written a second time.
                camera.setParameters(parameters);
                flashOn = true;
            } else {
                flashOn = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentFlashMode;
    }


    /**
     * Like setPreviewRatio, but the preview size is the render view's measured size instead of
     * being computed from the screen. Nothing happens when adHelper or its render view is null.
     */
    private void setPreviewRatioFromCamera(int cameraRatioType) {
        if (adHelper == null || adHelper.getRenderView() == null) {
            return;
        }
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraContainer
                .getLayoutParams();
        final RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomPreviewPanel
                .getLayoutParams();
        ScaleAnimation hideAnimationShow1 = null;
        ScaleAnimation showAnimationHide1 = null;
        ScaleAnimation showUseAnimationHide1 = null;
        ScaleAnimation hideAnimationShow2 = null;
        ScaleAnimation showAnimationHide2 = null;
        ScaleAnimation showUseAnimationHide2 = null;

        hideAnimationShow1 = new ScaleAnimation(1, 1, 1, 0,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        hideAnimationShow1.setDuration(300);
        hideAnimationShow1
                .setInterpolator(new AccelerateDecelerateInterpolator());

        showAnimationHide1 = new ScaleAnimation(1, 1, 1, 0,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        showAnimationHide1.setDuration(300);
        showAnimationHide1
                .setInterpolator(new AccelerateDecelerateInterpolator());

        hideAnimationShow2 = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        hideAnimationShow2.setDuration(300);
        hideAnimationShow2.setInterpolator(new AccelerateInterpolator());

        showAnimationHide2 = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        showAnimationHide2.setDuration(300);
        showAnimationHide2.setInterpolator(new AccelerateInterpolator());

        showUseAnimationHide1 = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        showUseAnimationHide1.setDuration(500);
        showUseAnimationHide1.setInterpolator(new AccelerateInterpolator());

        showUseAnimationHide2 = new ScaleAnimation(1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        showUseAnimationHide2.setDuration(500);
        showUseAnimationHide2.setInterpolator(new AccelerateInterpolator());


        // Before the view is laid out, both values are 0. The video and photo sizes below then
        // become 0 x 0.
        previewWidth2 = this.adHelper.getRenderView().getWidth();
        previewHeight2 = this.adHelper.getRenderView().getHeight();

        // Unlike setPreviewRatio, every type here resets the renderer to full height with no
        // bottom panel.
        bottomPanelHeight = 0;
        if (adHelper != null) {
            adHelper.renderer.heightRatio = 1.f;
            adHelper.renderer.bottomRatio = 0.f;
        }
        switch (cameraRatioType) {
            case 0:
                //Full Screen
                if (cameraFacing != cameraRatioType) {
                    cameraContainer.startAnimation(hideAnimationShow1);
                    bottomPreviewPanel.startAnimation(showAnimationHide1);
                }

                cameraContainer.setVisibility(View.INVISIBLE);
                bottomPreviewPanel.setVisibility(View.INVISIBLE);
                updateRatioIcons(cameraRatioType);
                setVideoModeIcons();
                break;
            case 1:
                //标准分割4:3
                params.width = screenWidth;
                // The split uses the measured render height, not screenWidth * 4 / 3.
                params.height = (screenHeight - previewHeight2) / 2;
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

                if (cameraFacing != cameraRatioType) {
                    cameraContainer.startAnimation(hideAnimationShow2);
                    bottomPreviewPanel.startAnimation(showAnimationHide2);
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
                if (cameraFacing != cameraRatioType && cameraMode != 0) {
                    cameraContainer.startAnimation(showUseAnimationHide1);
                    bottomPreviewPanel.startAnimation(showUseAnimationHide2);
                }

                cameraContainer.setVisibility(View.VISIBLE);
                bottomPreviewPanel.setVisibility(View.VISIBLE);
                updateButtonIcons(cameraRatioType);
                setPhotoModeIcons();
                break;
        }

        if (previewSize2 != null) {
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
            int withV = (int) (previewHeight2 * percent);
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
            int heightV = (int) (previewWidth2 * percent);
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
            previewSize2.setSize(withV, heightV);
        }

        if (cameraSizer != null) {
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
            int widthV = (int) (previewWidth2 * percent);
            if (widthV % 2 == 1) {
                widthV += 1;
            }
            int heightV = (int) (previewHeight2 * percent);
            if (heightV % 2 == 1) {
                heightV += 1;
            }
            cameraSizer.setSize(widthV, heightV);
        }
        cameraContainer.setLayoutParams(params);
        bottomPreviewPanel.setLayoutParams(bottomParams);
    }
}
