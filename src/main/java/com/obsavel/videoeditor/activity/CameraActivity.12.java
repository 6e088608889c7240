package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.videoeditor.CameraConfig;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.CaptureFilterAdapter;
import com.obsavel.videoeditor.adapter.ThemeAdapter;
import com.obsavel.videoeditor.entity.FileUtils;
import com.obsavel.videoeditor.entity.FilterItem;
import com.obsavel.videoeditor.filemanager.FxManager;
import com.obsavel.videoeditor.analytics.EventTracker;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.media.MediaFileScanner;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.message.IMsgListener;
import com.obsavel.videoeditor.message.MyMsg;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsCallbacks;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.util.FileWriterUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.Size;
import com.obsavel.videoeditor.util.TimeUtil;
import com.obsavel.videoeditor.view.RippleSingleBackground;
import com.obsavel.videoeditor.view.RotateImageView;

import app.preview.PreviewView;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

@SuppressLint("ResourceAsColor") public class CameraActivity extends BaseActivity
        implements View.OnClickListener, GestureDetector.OnGestureListener,
        RadioGroup.OnCheckedChangeListener, SensorEventListener, SettingsCallbacks.SettingsListener,
        DownloadListener, VSApiInterFace
{
    /**
     * This is shared across instances and holds the preview size last set by switchTheme.
     */
    public  static Size             previewSize              = new Size(10, 10);

    /**
     * This is cleared whenever switchTheme reopens the camera.
     */
    public static boolean mIsInitCamera = false;

    private PreviewView adHelper = null;

    private CameraConfig cameraConfig                     = null;
    private MediaDatabase mMediaDB                    = null;
    private Camera           camera                   = null;
    public List<Size>        mSupportedPreviewSizes   = new ArrayList<Size>();
    List<Size>               mSupportedPreviewSizes2  = new ArrayList<Size>();
    public boolean           isOpenning               = false;
    private boolean          isPreviewing             = false;
    private boolean          isAutoFocus              = true;
    private ImageDetailInfo  imageInfo                = new ImageDetailInfo();

    private long             lastImageId              = 0;

    public int               cameraClipType           = 0;

    /**
     * The ratio is stored as width then height, so the default is 9:16.
     */
    public int[]             cameraClipWH             = {9, 16};

    public boolean           cameraClipFixed          = false;

    Handler uiHandler;
    private boolean          cameraReady              = false;

    private boolean          isFocusing               = false;

    private String           effectName               = "NONE";

    long                     lastHandleTime           = 0;
    long                     startCameraTime          = 0;

    private Handler downloadHandler;

    /**
     * This holds the position from the previous switchTheme call and decides whether the next call
     * reopens the camera.
     */
    private int cameraIndex2;

    private int currentFxType;

    int currentThemeId;

    private int screenWidth;

    private int previewWidth;
    private int previewHeight;




    private class CameraListener implements IMsgListener {
        @Override
        public void handleMsg(MyMsg message) {
            int msgId = message.getId();
            Object obj = message.getObj();
            // A nested MyMsg is unwrapped one level, so the cases below see its payload.
            if(obj instanceof MyMsg){
                MyMsg innerMsg = (MyMsg)obj;
                obj = innerMsg.getObj();
            }

            // This logs the time since the previous message and since the camera started.
            FileWriterUtil.getInstance().writeToSharedFile(
                    "camera.txt",
                    "IMsgListener---begin handleMsg gap:"
                            + (TimeUtil.currentTimeMillis() - lastHandleTime)
                            + "/"
                            + (TimeUtil.currentTimeMillis() - startCameraTime));
            lastHandleTime = TimeUtil.currentTimeMillis();
            switch (msgId) {
                // Message 32 clears the captured image path and reloads album images.
                case 32:
                    imageInfo.path = null;
                    loadAlbumImages();
                    break;
                case 35:
                    // Message 35 resets the last image id to 0.
                    lastImageId = 0;
                    break;
                case 5:
                    // Message 5 carries the saved file path; the image is recorded as type 1.
                    if(obj instanceof String){
                        String path = (String) obj;
                        MediaFileScanner scanner = new MediaFileScanner(CameraActivity.this,new File(path));
                        imageInfo.path = path;
                        imageInfo.type = 1;
                        onCaptureMessage();
                        LogUtil.i("CameraActivity", "Mymsg handleMsg path:" + path);
                    }
                    if(shootMode == 1){

                    }else if(shootMode == 0){
                        rippleBackground.stopRippleAnimation();
                        if (cameraClipType == 0) {
                        } else if (cameraClipType == 1 || cameraClipType == 2) {
                            effectAdapter.refresh();
                            int currentIndex = filterNames.length;
                        }
                    }
                    // Only message 5 writes the end log, so this gap is the handling time of that
                    // message.
                    FileWriterUtil.getInstance().writeToSharedFile(
                            "camera.txt",
                            "IMsgListener---end handleMsg gap:"
                                    + (TimeUtil.currentTimeMillis() - lastHandleTime)
                                    + "/"
                                    + (TimeUtil.currentTimeMillis() - startCameraTime));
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
        // mod becomes 1 only when the switch crosses between theme position 0 and a positive one,
        // in either direction; staying on either side keeps 0.
        if (position > 0) {
            mod = cameraIndex2 > 0 ? 0 : 1;
            cameraClipFixed = true;
        } else {
            mod = cameraIndex2 > 0 ? 1 : 0;
            cameraClipFixed = false;
        }
        // This must come after mod is computed, since the test above compares against the previous
        // value.
        cameraIndex2 = position;
        // aspectRatioBottom 1 forces a reopen and 2 forbids one, overriding the transition rule
        // above.
        if (aspectRatioBottom == 1) {
            mod = 1;
        } else if (aspectRatioBottom == 2) {
            mod = 0;
        }

        // The render view is hidden while the preview is rebuilt; the posted runnable below makes
        // it visible again, even when mod was later reset to 0.
        if(mod==1&&adHelper!=null&&adHelper.getRenderView()!=null){
            adHelper.getRenderView().setVisibility(View.INVISIBLE);
        }
        // Each type has its own default ratio when aspectRatio is -1 (0 gives 9:16, 1 gives 3:4, 2
        // gives 1:1); 0, 1 and 2 map to those same ratios, and any other value leaves cameraClipWH
        // unchanged.
        switch (type) {
            case 0:
                if (mod == 0)
                    break;
                mMediaDB.setThemeU3dEntity(null);
                if(aspectRatio == -1){
                    cameraClipWH[0] = 9;
                    cameraClipWH[1] = 16;
                }else {
                    switch (aspectRatio) {
                        case 0:
                            cameraClipWH[0] = 9;
                            cameraClipWH[1] = 16;
                            break;
                        case 1:
                            cameraClipWH[0] = 3;
                            cameraClipWH[1] = 4;
                            break;
                        case 2:
                            cameraClipWH[0] = 1;
                            cameraClipWH[1] = 1;
                            break;
                    }
                }
                break;
            case 1:
                if (mod == 0)
                    break;
                mMediaDB.setThemeU3dEntity(null);
                if(aspectRatio == -1){
                    cameraClipWH[0] = 3;
                    cameraClipWH[1] = 4;
                }else {
                    switch (aspectRatio) {
                        case 0:
                            cameraClipWH[0] = 9;
                            cameraClipWH[1] = 16;
                            break;
                        case 1:
                            cameraClipWH[0] = 3;
                            cameraClipWH[1] = 4;
                            break;
                        case 2:
                            cameraClipWH[0] = 1;
                            cameraClipWH[1] = 1;
                            break;
                    }
                }
                break;
            case 2:
                if (mod == 0)
                    break;
                mMediaDB.setThemeU3dEntity(null);
                if(aspectRatio == -1){
                    cameraClipWH[0] = 1;
                    cameraClipWH[1] = 1;
                }else{
                    switch (aspectRatio){
                        case 0:
                            cameraClipWH[0] = 9;
                            cameraClipWH[1] = 16;
                            break;
                        case 1:
                            cameraClipWH[0] = 3;
                            cameraClipWH[1] = 4;
                            break;
                        case 2:
                            cameraClipWH[0] = 1;
                            cameraClipWH[1] = 1;
                            break;
                    }
                }
                break;
        }

        // aspectRatioBottom 0 cancels the reopen only here, so the type switch above may already
        // have cleared the theme entity and changed cameraClipWH while the camera keeps running.
        if (aspectRatioBottom == 0)
            mod = 0;

        // The camera is released before restartPreview opens it again; isPreviewing and
        // mIsInitCamera are cleared so the new preview is initialised from scratch.
        if (mod == 1) {
            if (isOpenning) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                isOpenning = false;
            }
            isPreviewing = false;
            mIsInitCamera = false;

            // position is passed through as the theme key; when no theme loads, the entity set in
            // the type switch above is kept.
            FileUtils t = FxManager.loadU3dTheme(position);
            if (t != null) {
                mMediaDB.initThemeU3D(t, true, isFocusing,true);
                mMediaDB.setThemeU3dEntity(t);
            }
            restartPreview();


        } else {
            FileUtils t = FxManager.loadU3dTheme(position);
            if (t != null) {
                mMediaDB.initThemeU3D(t, true,isFocusing,true);
                mMediaDB.setThemeU3dEntity(t);
            }

            boolean ratio169 = false;
            // Shoot mode 1 sizes the preview for 16:9; any other mode does not.
            if(shootMode==1){
                ratio169 = true;
            } else if(shootMode==0){
                ratio169 = false;
            }
            updatePreviewSize(ratio169);

            // The render view is laid out at the computed preview size and centred, and FxManager
            // and the static previewSize are then kept at the same size.
            if(adHelper!=null&&adHelper.getRenderView()!=null){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                adHelper.getRenderView().setLayoutParams(params);
            }

            FxManager.setScreenSize(previewWidth, previewHeight);
            previewSize.set(previewWidth,previewHeight);
        }

        if (mMediaDB != null) {
            // Clip type 0 keeps its filters; other clip types apply effectPosition to every clip.
            if (cameraClipType == 0) {
            } else {
                for (MediaClip clip : mMediaDB.getClipArray()) {
                    setClipFilter(clip, effectPosition);
                }
            }
        }

        FxConfig.setMediaDatabase(mMediaDB);
        FxConfig.setRenderFlag(true, 9);

        // This is posted to the UI thread; setZoomLevel and currentFxType update only when the
        // render view exists.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(adHelper!=null&&adHelper.getRenderView()!=null){
                    if(adHelper.getRenderView().getVisibility()!=View.VISIBLE)
                        adHelper.getRenderView().setVisibility(View.VISIBLE);

                    setZoomLevel(type);
                    currentFxType = type;
                }
            }
        });
    }


    private void refreshThemeState(boolean isThemeChanged, boolean shouldShowFocus) {
        int themeId = 0;
        if(this.mMediaDB != null && this.mMediaDB.getFxThemeU3DEntity() != null) {
            themeId = this.mMediaDB.getFxThemeU3DEntity().fxThemeId;
        }
    }

    @Override
    public void onProgress(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;

        if (bean == null) {
            return;
        }
        // The progress is divided by 10 before it goes to the UI, with truncation; for example 457
        // becomes 45.
        int process = bean.getProgress() / 10;
        Message msg = downloadHandler.obtainMessage();
        // materialID must be a decimal integer string, or parseInt throws NumberFormatException.
        msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
        msg.getData().putInt("process", process);
        msg.what = 5;
        downloadHandler.sendMessage(msg);
    }

    @Override
    public synchronized void updateProcess2(Exception e, String message, Object object) {
        LogUtil.d("CameraActivity","updateProcess(Exception e, String msg,Object object)");
        LogUtil.d("CameraActivity","msg为" + message);
        SiteInfoBean item = (SiteInfoBean) object;

        // A null item is ignored, and no failure message is sent.
        if (item == null) {
            return;
        }
        LogUtil.d("CameraActivity","bean.materialID为" + item.materialID);
        LogUtil.d("CameraActivity","bean.state为" + item.state);
        // 下载失败发送一 条失败消息给UI界面
        item.state = 6;

        Bundle bundle = new Bundle();
        bundle.putString("msg", message);
        bundle.putSerializable("item", item);

        Message msg = Message.obtain();
        msg.setData(bundle);

        // Message 3 carries the error text and the item, with its state already set to 6.
        msg.what = 3;
        downloadHandler.sendMessage(msg);
    }

    private ThemeAdapter materialAdapter;

    private RotateImageView theme_thumbnail_rl;

    private RelativeLayout rootLayout2;
    private RelativeLayout rootLayout;





    private ImageView backButton;

    private RelativeLayout cameraTopLayout;

    private LinearLayout bottomBar4;


    private TextView    durationText;
    
    private File outputFile;
    private File outputFile2;


    private CaptureFilterAdapter effectAdapter;


    private RelativeLayout bottomBarLayout;

    private RippleSingleBackground rippleBackground;

    int flashIconRes;


    private GridView themeGrid;
    private PopupWindow themePopup;

    private Context appContext;
    private int shootMode;



    // 显示主题选择弹窗
    private void showThemePopup(View v) {
        // A bad network only shows a toast; the popup still opens.
        if(!NetworkUtil.isNetworkConnected(appContext)){
            ToastHelper.showStringResWithGravity(com.xcamera.bvideo.cam.R.string.network_bad,-1,0);
        }

        // Without a theme adapter the theme grid is shown instead and no popup is built.
        if(materialAdapter == null){
            showThemeGrid(true);
            return;
        }
        // The popup is built once and reused; later calls only reapply the style and show it.
        if (themePopup == null) {
            RelativeLayout view = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(com.xcamera.bvideo.cam.R.layout.layout_theme_popupwindow,
                            null);
            themeGrid = (GridView) view.findViewById(com.xcamera.bvideo.cam.R.id.gv_theme);

            themeGrid.setAdapter(materialAdapter);

            themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VideoEditorApplication.getInstance();
                    // Repeated taps are dropped.
                    if (VideoEditorApplication.isFastClick()) {
                        return;
                    }

                    ThemeAdapter.ViewHolder holder = (ThemeAdapter.ViewHolder) view.getTag();
                    Object tag = holder.itemView.getTag();
                    // Cells without a FilterItem tag are ignored.
                    if (tag == null) {
                        return;
                    }
                    FilterItem extra = (FilterItem) tag;
                    int themeItemId = extra.id;
                    // Type 1 items always return here, so they never switch the theme; they only
                    // open the purchase screen for VIP items when the user has neither VIP nor a
                    // purchase.
                    if (extra.type ==1) {
                        if (extra.vipFlag == 1 && !SettingsUtil.isVip(appContext)
                                && !SettingsUtil.isPurchased(appContext)) {
                            EventTracker.getInstance(appContext).logEvent("SUB_CLICK", "点击订阅");
                            Intent intent = new Intent(appContext, GooglePayListActivity.class);
                            intent.putExtra("fromType",1);
                            appContext.startActivity(intent);
                        }
                        return;
                    }else{
                        // Pro items need VIP or a purchase; without either the purchase screen
                        // opens instead.
                        if (extra.proFlag ==1) {
                            if (!SettingsUtil.isVip(appContext) && !SettingsUtil.isPurchased(appContext)) {
                                EventTracker.getInstance(appContext).logEvent("SUB_CLICK", "点击订阅");
                                Intent intent = new Intent(appContext, GooglePayListActivity.class);
                                intent.putExtra("fromType",1);
                                appContext.startActivity(intent);
                                return;
                            }
                        }
                    }

                    effectName = extra.name;
                    materialAdapter.setSelectedPosition(position);

                    currentThemeId = themeItemId;
                    if (position != 0) {
                        // Here switchTheme gets the item id as its position, not the grid
                        // position, and aspectRatioBottom 0, so the camera is never reopened from
                        // this popup.
                        switchTheme(2, currentThemeId, position,2,0);
                    } else {
                        switchTheme(2, 0, position,0,0);
                    }

                    setSwitchEnabled(false);
                    refreshThemeState(true,!isAutoFocus);
                }
            });


            // The popup height is three quarters of the screen width; for example 1080 gives 1080
            // / 4 * 3 = 810, and the division truncates first.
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
        // The transparent background works with outside-touchable, so touches outside the popup
        // can dismiss it.
        ColorDrawable dw = new ColorDrawable(0);
        themePopup.setBackgroundDrawable(dw);

        // The popup is not shown while the activity is finishing or a second time while it is
        // already visible.
        if (!isFinishing() && !themePopup.isShowing()) {
            themePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Values above max return max, and values below min return min; for example clamp(15, 0, 10)
     * is 10 and clamp(-3, 0, 10) is 0.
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









}
