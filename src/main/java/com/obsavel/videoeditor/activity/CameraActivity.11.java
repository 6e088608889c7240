package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import com.xcamera.bvideo.cam.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.videoeditor.CameraConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.CaptureFilterAdapter;
import com.obsavel.videoeditor.adapter.ThemeAdapter;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.filemanager.FxManager;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsCallbacks;
import com.obsavel.videoeditor.util.ScreenOrientation;
import com.obsavel.videoeditor.util.Size;
import com.obsavel.videoeditor.view.CustomSeekBar;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.RippleSingleBackground;
import com.obsavel.videoeditor.view.RotateImageView;
import com.obsavel.videoeditor.view.RotateViewGroup;

import app.album.detail.ImageDetailFragment;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaClip;

@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements View.OnClickListener,
        GestureDetector.OnGestureListener, RadioGroup.OnCheckedChangeListener,
        SensorEventListener, SettingsCallbacks.SettingsListener, DownloadListener, VSApiInterFace {
    public static Size cameraSizer;

    private PopupWindow themePopup;
    private RotateImageView toggleButton;
    private RotateImageView effectButton;
    private RotateImageView centerIconButton;
    private CustomSeekBar zoomSeekBar;
    private GridView themeGrid;
    private LinearLayout dpiLayout;
    private ThemeAdapter materialAdapter;
    private HorizontalListView effectListView;

    private CaptureFilterAdapter effectAdapter;
    private RotateImageView closeButton;
    private RotateImageView optionButton;
    private RotateImageView beautyButton;
    private RotateImageView ratioButton;

    private RotateImageView flashButton;
    private RotateImageView closeButton2;
    private RotateImageView cameraModeButton;
    private RotateViewGroup rotateContainer;
    private LinearLayout bottomBar2;
    private LinearLayout bottomBar3;
    private LinearLayout bottomLayout2;
    private LinearLayout bottomNavLayout;
    private ImageView backButton;
    private RippleSingleBackground rippleBackground;
    private Context appContext;
    private RotateImageView filterIcon;
    private RotateViewGroup rotateGroup;
    private List<ImageDetailInfo> albumImages;
    private RelativeLayout rootLayout2;
    private int screenWidth;
    private int screenHeight;
    private CameraConfig cameraConfig = null;
    private Camera camera = null;

    List<Size> frontSizes = new ArrayList<Size>();
    List<Size> backSizes2 = new ArrayList<Size>();
    private int beautyLevel = 0;
    private ImageDetailInfo imageInfo = new ImageDetailInfo();
    public int cameraMode = 0;
    public int[] aspectRatio = {9, 16};

    private float cameraViewAngle = 79.5F;

    private Camera.AutoFocusCallback autoFocusCallback;
    private PointF focusPoint;
    private int focusAreaSize;
    private float focusDistance;
    private boolean isFocusLocked;

    private final int minZoomStep;
    private final int maxZoomStep;

    private int effectIndex;
    List<Integer> availableZoomSteps;

    @Override
    public void onMaterialUpdateFinish(Object obj) {
        LogUtil.d("CameraActivity", "updateFinish");
        SiteInfoBean bean = (SiteInfoBean) obj;

        LogUtil.d("CameraActivity", "materialID" + bean.materialID);
        LogUtil.d("CameraActivity", "bean.sFileName" + bean.sFileName);
        LogUtil.d("CameraActivity", "bean.sFilePath" + bean.sFilePath);
        LogUtil.d("CameraActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
        LogUtil.d("CameraActivity", "bean.materialVerCode" + bean.materialVerCode);
        LogUtil.d("CameraActivity", "bean.fileSize" + bean.fileSize);
        LogUtil.d("CameraActivity", "filePath" + bean.sFilePath + File.separator + bean.sFileName);
        String path = bean.sFileName;
        String newFile = bean.sFilePath;
        String filePath = newFile + File.separator + path;
        String sizeStr = filePath + ".size";

        LogUtil.d("CameraActivity", "filePath" + filePath);
        LogUtil.d("CameraActivity", "zipPath" + newFile);
        LogUtil.d("CameraActivity", "zipName" + path);

        LogUtil.d("CameraActivity", "解压完成状态");
        // The download length is reset to 0 once the material has been unpacked.
        bean.downloadLength = 0;
        Bundle bundle = new Bundle();
        // Integer.parseInt throws NumberFormatException when materialID is not a plain integer,
        // and in that case no message is sent.
        bundle.putInt("materialID", Integer.parseInt(bean.materialID));
        Message message = Message.obtain();
        message.setData(bundle);
        // Message code 4 tells downloadHandler that this material is ready. The ID travels in the
        // bundle under "materialID".
        message.what = 4;
        downloadHandler.sendMessage(message);
    }

    Handler uiHandler;

    Handler cameraHandler;
    private final BroadcastReceiver mediaReceiver;
    private int beautyLevel2;
    int lastVolume;
    private Handler downloadHandler;

    /**
     * 焦点监听
     */
    public void focusOnTouch(MotionEvent event) {
        LogUtil.i("CameraActivity", "CameraActivity.focusOnTouch begin~");
        if (camera == null) return;

        float newDist;
        float distGap;
        int steps;
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtil.i("CameraActivity", "CameraActivity.focusOnTouch ACTION_POINTER_DOWN~(" + event.getX() + "," + event.getY() + ")");
                isFocusLocked = false;
                // Pinch zoom is armed only when exactly two fingers are down and they start more
                // than 10 px apart. focusAreaSize==2 marks that state for ACTION_MOVE.
                if (event.getPointerCount() == 2) {
                    focusDistance = getFingerSpacing(event);
                    if (focusDistance > 10) {
                        focusAreaSize = 2;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.i("CameraActivity", "CameraActivity.focusOnTouch ACTION_UP~(" + event.getX() + "," + event.getY() + ")");
                // Raw screen coordinates are used here because autoFocus compares them against
                // getPreviewRect(). ACTION_DOWN stores view-local coordinates in focusPoint
                // instead.
                autoFocus(event.getRawX(), event.getRawY());
                focusAreaSize = 0;
                isFocusLocked = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtil.i("CameraActivity", "CameraActivity.focusOnTouch ACTION_POINTER_UP~(" + event.getX() + "," + event.getY() + ")");
                focusAreaSize = 0;
                isFocusLocked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.i("CameraActivity", "CameraActivity.focusOnTouch ACTION_MOVE~(" + event.getX() + "," + event.getY() + ")");

                if (focusAreaSize == 2 && event.getPointerCount() == 2) {

                    newDist = getFingerSpacing(event);
                    distGap = newDist - focusDistance;


                    LogUtil.i("CameraActivity", "CameraActivity.focusOnTouch newDist:" + newDist
                            + " oldDist:" + focusDistance + " distGap:" + distGap);
                    // Once the gap passes minZoomStep, the pinch stays locked into zooming until
                    // the next pointer down, up or ACTION_DOWN clears it.
                    if (Math.abs(distGap) >= minZoomStep)
                        isFocusLocked = true;

                    if (isFocusLocked && Math.abs(distGap) >= maxZoomStep) {
                        // Each whole multiple of maxZoomStep in the spacing change is one zoom
                        // step. For example, distGap=250 with maxZoomStep=100 gives 2 steps.
                        steps = (int) (Math.abs(distGap) / maxZoomStep);
                        if (distGap > 0) {
                            // The post-decrement means steps reads 0 inside the loop only on the
                            // last pass. Only that final stepZoom call gets true as its second
                            // argument.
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
                        // The baseline moves only after a zoom has been applied. Smaller movements
                        // keep adding up against the old spacing until they reach a full step.
                        focusDistance = newDist;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                isFocusLocked = false;
                focusPoint.x = event.getX();
                focusPoint.y = event.getY();
                LogUtil.i("CameraActivity", "CameraActivity.focusOnTouch ACTION_DOWN~(" + event.getX() + "," + event.getY() + ")");

                break;
        }

    }

    private void autoFocus(float x, float y) {
        Rect visibleRect = getPreviewRect();
        int left = visibleRect.left;
        int right = visibleRect.right;
        int top = visibleRect.top;
        int bottom = visibleRect.bottom;

        LogUtil.i("CameraActivity", "autoFocus X,Y=" + x + "," + y + " visibleRect:[{" + left + "," + top + "},{" + right + "," + bottom + "}]");

        // A tap outside the visible preview changes no camera parameters and leaves the indicator
        // as it was.
        if (y < top || y > bottom || x < left || x > right) {
            return;
        }

        try {
            Camera.Parameters params = camera.getParameters();
            if (params == null) return;
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            if (supportedFocusModes == null || supportedFocusModes.size() == 0) return;

            // A continuous mode is applied first. It stays in effect only when the device lacks
            // FOCUS_MODE_AUTO, since the block below switches to AUTO.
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
                // The metering area is 1.5 times the size of the focus area, around the same
                // point.
                Rect meteringRect = calculateFocusRect(x, y, 1.5f);

                LogUtil.i("CameraActivity", "focusRect:" + focusRect.left + "," + focusRect.right + " meteringRect:" + meteringRect.left + "," + meteringRect.right);
                LogUtil.i("CameraActivity", "focusRect:" + focusRect.top + "," + focusRect.bottom + " meteringRect:" + meteringRect.top + "," + meteringRect.bottom);
                if (params.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> areaList = new ArrayList<Camera.Area>();
                    // Camera.Area weights run from 1 to 1000. Because each list holds a single
                    // area, 500 only has to fall inside that range.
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
                // Parameters must be committed before autoFocus starts, or the new focus areas and
                // mode are not used for this scan.
                camera.autoFocus(autoFocusCallback);

                // The indicator's top-left is the touch point moved up and left by
                // cameraViewAngle, then clamped so it stays inside the preview rect with room of
                // twice that value on the right and bottom. With left=0, right=1080 and x=50,
                // x-79.5 gives -29, which clamps to 0. The upper bound is 1080-159, so 921.
                int xPos = clamp((int) (x - cameraViewAngle), left, (int) (right - (cameraViewAngle * 2)));
                int yPos = clamp((int) (y - cameraViewAngle), top, (int) (bottom - (cameraViewAngle * 2)));
                LogUtil.i("CameraActivity", "autoFocus xPos,yPos=" + xPos + "," + yPos);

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


    private Rect calculateFocusRect(float x, float y, float f) {
        // screenWidth/5 is integer division taken before scaling by f. With a 1080 px width, f=1
        // gives 216 and f=1.5 gives 324.
        int con = Float.valueOf((screenWidth / 5) * f).intValue();

        int total_w = getPreviewSize2().width;   // 水平宽度
        int total_h = getPreviewSize2().height;  // 竖直高度
        int w = screenWidth / 2;  // 获取屏幕中心
        int h = screenHeight / 2;

        float cen_x = w;
        float cen_y = h;

        // Touch coordinates are mapped to the camera's -1000..1000 area space, relative to the
        // screen centre rather than the preview rect. On a 1080x1920 screen, a tap at (540,960)
        // with con=216 gives a rect from (-108,-108) to (108,108).
        int left = clamp(((int) ((x - cen_x) * 1000 / cen_x)) - con / 2, -1000, 1000);
        int top = clamp(((int) ((y - cen_y) * 1000 / cen_y)) - con / 2, -1000, 1000);

        // Right and bottom are clamped on their own. A touch at the far edge can therefore yield a
        // rect narrower than con.
        int right = clamp(left + con, -1000, 1000);
        int bottom = clamp(top + con, -1000, 1000);

        RectF rectF = new RectF(left, top, right, bottom);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));

    }


    private void applyOrientation(ScreenOrientation orientation, int t) {
        closeButton.setOrientation(orientation, true);
        optionButton.setOrientation(orientation, true);
        beautyButton.setOrientation(orientation, true);
        ratioButton.setOrientation(orientation, true);
        flashButton.setOrientation(orientation, true);
        closeButton2.setOrientation(orientation, true);
        cameraModeButton.setOrientation(orientation, true);
        // The top-bar buttons always rotate with animation. The bottom-bar controls animate only
        // while bottomNavLayout is visible.
        boolean isVisible = bottomNavLayout.getVisibility() == View.VISIBLE;
        toggleButton.setOrientation(orientation, isVisible);
        effectButton.setOrientation(orientation, isVisible);
        filterIcon.setOrientation(orientation, isVisible);
        centerIconButton.setOrientation(orientation, isVisible);
        rotateGroup.setOrientation(orientation, isVisible);
        if (cameraMode == 0) {
            // The orientation is forwarded to the theme grid in mode 0 and to the filter list in
            // modes 1 and 2. Nothing is forwarded while the matching view or adapter is still
            // null.
            if (themeGrid != null && materialAdapter != null && themePopup != null)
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
        // title_margin until bottomLayout2 has been measured.
        int title_margin1 = title_margin - (bottomLayout2.getHeight());

        getResources().getDimensionPixelSize(R.dimen.capture_float_margin);

        int screen_Width = VideoEditorApplication.getScreenWidth(appContext, true);
        int capture_float_right_margin = screen_Width / 4;

        int dpi_density = getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_width);
        getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_height);

        int dpi_density_size;

        getResources().getDimensionPixelSize(R.dimen.capture_resolution_margin);

        if (capture_float_right_margin > dpi_density) {
            // Both branches move the margin by half the gap between a quarter of the screen width
            // and the dpi view width. For 1080 px and a width of 200, the result is 270+35=305.
            // For a width of 300, it is 270-15=255.
            dpi_density_size = capture_float_right_margin + ((capture_float_right_margin - dpi_density) / 2);
        } else {
            dpi_density_size = capture_float_right_margin - ((dpi_density - capture_float_right_margin) / 2);
        }

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) bottomBar2.getLayoutParams();
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) bottomBar3.getLayoutParams();
        // lp3 is created fresh on every call because addRule accumulates. Reusing it would keep
        // the alignment rules from a previous orientation.
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(dpi_density, RelativeLayout.LayoutParams.WRAP_CONTENT);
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
        bottomBar2.setLayoutParams(lp1);
        bottomBar3.setLayoutParams(lp2);
        dpiLayout.setLayoutParams(lp3);
        rotateContainer.setOrientation(orientation);
    }

    void setClipFilter(MediaClip clip, int index) {
        FxFilterEntity efxb = new FxFilterEntity();

        efxb.index = index;
        efxb.startTime = 0;
        // The end time is far beyond any clip length, so the filter covers the whole clip.
        efxb.endTime = 10000000000f;
        efxb.filterId = FxManager.mapFxIndexToId(index);
        clip.setFxFilter(efxb);
        // The filter is attached to the clip before setVideoMode and resetState run, so both see
        // the new index.
        beautyLevel = index;
        setVideoMode();
        resetState();
    }

    private void openAlbum(ImageInfo album) {
        albumImages = album.images;
        if (albumImages != null && albumImages.size() > 0) {
            // The image list is shared through ImageDetailFragment.pendingImages before
            // AlbumActivity starts. A null or empty album skips this step, but the activity is
            // still launched with the folder.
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

    private void setRecordProgress(boolean use, int progress) {

        beautyLevel2 = progress;
        int beautyLevel = 0;
        if (use) {
            // The selected position is 100 when beauty is on and 0 when it is off. The raw
            // progress value is kept separately in beautyLevel2, the seek bar and FxConfig.
            beautyLevel = 100;
        }
        if (effectAdapter != null)
            effectAdapter.setSelectedPosition(beautyLevel);
        zoomSeekBar.setProgress(progress);
        FxConfig.setBeautyLevel(progress);
        this.beautyLevel = beautyLevel;
        effectAdapter.setSelectedPosition(beautyLevel);
        lastVolume = beautyLevel;
        switchTheme(effectIndex, 0, beautyLevel, 0, 1);
        setSwitchEnabled(true);
        if (use) {
            setBeautyEnabled(true);
        } else {
            setBeautyEnabled(false);
        }
    }

    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        // Returns 0 when the platform resource is absent. In that case the fallback below treats a
        // device without a permanent menu key as having a navigation bar.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = rs.getBoolean(id);

            String sNavBarOverride = readHwMainKeysProperty();

            // The override wins over the resource: "1" hides the bar and "0" shows it. Any other
            // value, including null, keeps the resource value.
            if ("1".equals(sNavBarOverride))
                hasNav = false;
            else if ("0".equals(sNavBarOverride))
                hasNav = true;

            return hasNav;
        }
        // fallback
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

}
