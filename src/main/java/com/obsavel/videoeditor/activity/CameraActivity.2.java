package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xcamera.bvideo.cam.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.videoeditor.RenderController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.ThemeAdapter;
import com.obsavel.videoeditor.event.FlagHolder;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.materialdownload.StorageUtil;
import com.obsavel.videoeditor.media.MediaFileScanner;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsCallbacks;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.FileWriterUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.ScreenOrientation;
import com.obsavel.videoeditor.util.ScreenOrientationDetector;
import com.obsavel.videoeditor.util.Size;
import com.obsavel.videoeditor.util.TimeUtil;
import com.obsavel.videoeditor.view.DownloadProgressBar;
import com.obsavel.videoeditor.view.RippleSingleBackground;
import com.obsavel.videoeditor.view.RotateImageView;

import app.preview.PreviewView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements View.OnClickListener,
        GestureDetector.OnGestureListener, RadioGroup.OnCheckedChangeListener, SensorEventListener,
        SettingsCallbacks.SettingsListener, DownloadListener, VSApiInterFace {

	/**
	 * These static fields are shared by every instance. deviceOrientation stays -1 until the first
	 * orientation callback, and isCameraReady is polled by the worker thread started on message
	 * 52.
	 */
	public static Size cameraSizer;
    public static boolean isCameraReady = false;
    public static int deviceOrientation = -1;
    private int cameraOrientation;
    private GridView themeGrid;
    private ThemeAdapter materialAdapter;
    private RotateImageView beautyButton;
    private String maxDurationText;
    private RotateImageView switchButton;
    private double freeSpaceMb;
    private RotateImageView closeButton;
    private LinearLayout bottomBar3;
    private TextView durationText;
	private RelativeLayout rootLayout;
    private ImageView focusView;
    private RippleSingleBackground rippleBackground;
    private Context appContext;
    private RotateImageView thumbnailView;
    private File recordFile;
    private RelativeLayout menuLayout;
    private String currentMusicPath;
    private boolean isCapturing;
    private ArrayList<Material> materialList;
    private PreviewView adHelper = null;
    private RenderController cameraConfig = null;
    private MediaDatabase mediaDatabase = null;
    private Camera camera = null;
    public List<Size> supportedSizes = new ArrayList<>();
    private int recordTime = 0;
	public boolean cameraOpened = false;
    private boolean isRecording = false;
    private boolean flashOn = false;
    private ScreenOrientation screenOrientation = ScreenOrientation.PORTRAIT;
    private boolean isBeautyOn = false;
    private ImageDetailInfo imageInfo = new ImageDetailInfo();
    private boolean isGridOn = false;
    private boolean focusFinished = true;
    private boolean isWaiting = false;
    long lastHandleTime = 0L;
    long elapsedTime = 0L;
    private String selectedPath;
    private Camera.AutoFocusCallback autoFocusCallback;
    private PointF touchStartPoint;
    private int touchMode;
    private float oldDistance;
    private boolean isZooming;
    private final int minZoomStep;
    private final int maxZoomStep;
    private int previewWidth;
    private int previewHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    boolean isPendingBeauty;
    ScreenOrientationDetector.OrientationListener cameraCallback;
    int maxZoomValue;
    List<Integer> availableZoomSteps;
    int zoomIndex;
    float zoomRatio;
    Handler uiHandler;
    Handler timerHandler;
    private long lastSpaceCheckTime;
    private Runnable timerRunnable;
    private final BroadcastReceiver batteryReceiver;
    private EngineListener engineListener;
    private Handler captureHandler;
    private int displayWidth;
    private int displayHeight;
    int videoWidth;
    int videoHeight;
    private Handler downloadHandler;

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
                            FileWriterUtil.getInstance().writeToSharedFile("camera.txt", "TakePicture by system camera---onPictureTaken savebitmap-3 w*h:" + cameraSizer.getWidth() + "*" + cameraSizer.getHeight() + " (线程处理bitmap旋转) gap:" + (TimeUtil.currentTimeMillis() - lastHandleTime) + "/" + (TimeUtil.currentTimeMillis() - elapsedTime));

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
                                imageInfo.type = 1;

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
        // cancelAutoFocus runs whether focusing succeeded or not. focusFinished goes back to true
        // so another focus request can start, and the focus marker is hidden.
        autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera focusCamera) {
                camera.cancelAutoFocus();
                focusFinished = true;
                focusView.setVisibility(View.INVISIBLE);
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
        touchStartPoint = new PointF();
        touchMode = 0;
        oldDistance = 1.0F;
        isZooming = false;
        // Both steps come from the same screen size, and minZoomStep is twice maxZoomStep: a size
        // of 1080 gives 36 and 18.
        minZoomStep = VideoEditorApplication.getScreenSize(this, true) / 30;
        maxZoomStep = VideoEditorApplication.getScreenSize(this, true) / 60;
        previewWidth = 0;
        previewHeight = 0;
        surfaceWidth = 0;
        surfaceHeight = 0;
        isPendingBeauty = false;
        cameraCallback = new ScreenOrientationDetector.OrientationListener() {
            @Override
            public void onOrientation(int orientation) {
                // Rounds the raw angle to the nearest multiple of 90: 44 gives 0, 46 gives 90, and
                // 316 gives 360 % 360 = 0.
                LogUtil.debug("CameraActivity", "onOrientationChanged-1:" + orientation);
                //取最接近的90度倍数
                deviceOrientation = (orientation + 45) / 90 * 90 % 360;
                LogUtil.debug("CameraActivity", "onOrientationChanged-2:" + deviceOrientation);
                // 0 and 180 both map to PORTRAIT, so turning the device upside down never triggers
                // applyOrientation; 90 maps to LANDSCAPE_REVERSE and 270 to LANDSCAPE.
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
                // isBeautyOn works here as a one-second lock. Once a change is applied, further
                // orientation changes are dropped until the delayed runnable below clears it.
                if (screenOrientation != sO && !isBeautyOn) {//当新旧方向发生变化时
                    // Turns the old orientation back into an angle. PORTRAIT falls to the default
                    // and stays 0, so applyOrientation receives 0, 90 or 270 as the previous
                    // angle.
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
                    // Set before applyOrientation, so the lock is held during that call and for
                    // the following second.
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
        // thread that constructs the activity. Codes: -1 error text, 0 hide bottomBar3, 2
        // thumbnail bitmap, 52 background init finished.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        // For message -1, msg.obj must be a non-null String. Only errors
                        // containing FxRender close the screen, and they do so 1.5 s later so the
                        // toast can be read.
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
                        if (bottomBar3 != null
                                && bottomBar3.getVisibility() == View.VISIBLE) {
                            bottomBar3.setVisibility(View.INVISIBLE);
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
                        // not blocked. There is no timeout, so the thread keeps looping until the
                        // flag becomes true.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                //等待相机就绪
                                while (!isCameraReady) {
                                    try {
                                        LogUtil.debug("CameraActivity", "FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED is called~" + " 1111");
                                        Thread.sleep(100L);
                                    } catch (Exception e) {
                                    }

                                }
                                // adHelper must be non-null by this point. isPendingBeauty is
                                // cleared before the clips are changed, so the filter reset and
                                // updateEffect run once per pending request.
                                if (isPendingBeauty && !adHelper.isMusicEnabled && mediaDatabase != null) {

                                    isPendingBeauty = false;
                                    for (MediaClip mClip : mediaDatabase.getClipArray()) {
                                        setClipFilter(mClip, 0);
                                    }

                                    cameraConfig.setMediaDatabase(mediaDatabase);
                                    cameraConfig.updateEffect(true, 9);
                                }
                            }
                        }).start();

                        break;
                    default:
                        break;
                }
            }
        };
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 1 restarts the tick. timerRunnable then runs on this handler's
                // thread.
                if (msg.what == 1) {
                    post(timerRunnable);
                }
            }
        };
        lastSpaceCheckTime = 0L;
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    int storageIndex = 1;
                    // The runnable reschedules itself through message 1 every 100 ms while
                    // isRecording is true. Once it turns false, the next tick does nothing and the
                    // chain stops.
                    timerHandler.sendEmptyMessageDelayed(1, 100L);
                    // recordTime counts ticks, not wall-clock time: 30 ticks give 3000 ms even if
                    // the handler ran late.
                    recordTime = recordTime + 100;
                    // The maximum duration is appended only when free space is 1024 or less, in
                    // whatever unit FileUtil.getAvailableSize returns.
                    if (freeSpaceMb > 1024.0) {
                        durationText.setText(SystemUtility.getTimeMinSecFormt(recordTime));
                    } else {
                        durationText.setText(SystemUtility.getTimeMinSecFormt(recordTime) + "/"
                                + maxDurationText);
                    }
                    //每两秒检查一次剩余空间
                    if (System.currentTimeMillis() - lastSpaceCheckTime > 2000L) {
                        // lastSpaceCheckTime starts at 0, so the first tick ever runs this check
                        // at once. Storage index 1 is used unless the external SD card is in use,
                        // in which case it is 2.
                        if (VideoEditorApplication.useExternalSdcard()) {
                            storageIndex = 2;
                        }
                        freeSpaceMb = FileUtil.getAvailableSize(Tools.getStoragePath(storageIndex));
                        // Below 10, recording stops and the warning toast follows 2.5 s later.
                        if (freeSpaceMb < 10.0) {
                            stopRecord(false);
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showStringRes(R.string.camera_freememory_space_no_shooting_tip);
                                }
                            }, 2500L);
                        } else if (Tools.isDebugMode(appContext)) {
                            // The divisor 1073741824 is 2^30.
                            ToastHelper.showText("剩余空间："
                                    + FileUtil.getAvailableSizeText(Tools.getStoragePath(storageIndex), 3, 1073741824L));
                        }
                        lastSpaceCheckTime = System.currentTimeMillis();
                    }
                }
            }
        };
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("android.intent.action.BATTERY_CHANGED")) {
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    int batteryLevel;
                    synchronized (this) {
                        // Scales the level to a percentage: level 30 with scale 200 gives 15,
                        // which already counts as low.
                        batteryLevel = level * 100 / scale;
                    }
                    LogUtil.info("CameraActivity", "mBatteryLevel = " + batteryLevel + " %");
                    // The flash is turned off only when it is on, because !flashOn is false here.
                    // The toast is posted through uiHandler.
                    if (batteryLevel <= 15 && flashOn) {
                        setFlashMode(!flashOn);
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
        engineListener = new EngineListener();
        captureHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Clears the stored capture path and refreshes the thumbnail unless isGridOn is
                // set. The message contents are not read.
                if (!isGridOn) {
                    imageInfo.path = null;
                    updateThumbnail();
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
                switch (msg.what) {
                    //正在下载
                    case 5:
                        Bundle bundle2 = msg.getData();
                        int materialIDOld = bundle2.getInt("materialID");
                        int process = bundle2.getInt("process");
                        if (themeGrid != null) {
                            // A progress of 0 changes nothing, so the bar and percentage appear
                            // only with the first nonzero update. Views are found by tag, "pb",
                            // "iv_down" or "tv_process" followed by the material ID, and may be
                            // absent, hence the null checks.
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
                        Bundle bundle = msg.getData();
                        SiteInfoBean siteInfoBean = (SiteInfoBean) bundle.getSerializable("item");
                        if (siteInfoBean == null) {
                            // Leaves handleMessage without refreshing the adapter when the item is
                            // missing.
                            return;
                        }
                        if (materialAdapter != null) {
                            materialAdapter.notifyDataSetChanged();
                        }
                        long store = StorageUtil.getAvailableStorage();
                        // Compares free storage with the bytes still to download: a 50 MB file
                        // with 20 MB done needs 30 MB. The network check runs only when there is
                        // enough space.
                        if (store < siteInfoBean.fileSize - siteInfoBean.downloadLength) {
                            ToastHelper.showStringResWithGravity(R.string.download_sd_full_fail, -1, 0);
                        } else {
                            if (!NetworkUtil.isNetworkAvailable(BaseActivity.context)) {//判断网络是否连接中断
                                ToastHelper.showStringResWithGravity(R.string.network_bad, -1, 0);
                            }
                        }
                        break;
                    case 4://下载完成
                        Bundle bundle3 = msg.getData();
                        bundle3.getInt("materialID");
                        if (materialAdapter != null) {
                            materialAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 10:
                        Gson gson1 = new Gson();
                        // currentMusicPath holds the response body stored by
                        // VideoShowActionApiCallBake. It must be set before message 10 is sent.
                        MaterialResult mr1 = gson1.fromJson(currentMusicPath, MaterialResult.class);
                        String mResource_url = mr1.getResource_url();
                        materialList = new ArrayList<Material>();
                        materialList = mr1.getMateriallist();
                        for (int i = 0; i < materialList.size(); i++) {
                            // Icon and picture paths are prefixed with resource_url. The list is
                            // rebuilt from JSON on every message 10, so the prefix is never
                            // applied twice.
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
     * Runs on the main thread. A false flag leaves both lists untouched.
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
        // Only actionID 1 from the themes endpoint is handled. Other URLs and action IDs are
        // ignored.
        if (api_url.equals("/themeClient/getThemes.htm")) {
            if (actionID == 1) {
                try {
                    JSONObject object = new JSONObject(msg);
                    if (object.has("interface_url")) {
                        // interface_url from the response replaces the application-wide value, and
                        // isCloudFront is recomputed from it on every such reply.
                        VideoEditorApplication.interfaceUrl = object.getString("interface_url");
                        if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")) {
                            VideoEditorApplication.isCloudFront = true;
                        } else {
                            VideoEditorApplication.isCloudFront = false;
                        }
                    }
                    // Stored before message 10 is sent, because the handler reads it on a later
                    // pass of the message loop.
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

}
