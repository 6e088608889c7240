package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.xcamera.bvideo.cam.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.album.service.ImageContentObserver;
import com.obsavel.album.service.VideoContentObserver;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.CaptureDpiAdapter;
import com.obsavel.videoeditor.adapter.CaptureFilterAdapter;
import com.obsavel.videoeditor.adapter.ThemeAdapter;
import com.obsavel.videoeditor.entity.FilterItem;
import com.obsavel.videoeditor.event.EventDispatcher;
import com.obsavel.videoeditor.filemanager.FxManager;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.service.CaptureAudioService;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsCallbacks;
import com.obsavel.videoeditor.util.AppConfigUtil;
import com.obsavel.videoeditor.util.Size;
import com.obsavel.videoeditor.view.CustomSeekBar;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.LnkPageIndicator;
import com.obsavel.videoeditor.view.RippleSingleBackground;
import com.obsavel.videoeditor.view.RotateImageView;
import com.obsavel.videoeditor.view.RotateViewGroup;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements
        View.OnClickListener, GestureDetector.OnGestureListener, RadioGroup.OnCheckedChangeListener,
        SensorEventListener, SettingsCallbacks.SettingsListener, DownloadListener,VSApiInterFace {
    private RelativeLayout rootLayout;

    private View contentView;
    private RelativeLayout bottomBarLayout;
    private RelativeLayout bottomBar;
    private RotateViewGroup rotateGroup;
    private RotateViewGroup rotateContainer;
    private FrameLayout captureModeLayout;
    private HorizontalListView effectListView;
    private CustomSeekBar zoomSeekBar;
    // 底部布局
    private LinearLayout bottomLayout;
    private RadioGroup modeGroup;
    private LnkPageIndicator pageIndicator;
    private RippleSingleBackground rippleBackground;
    private RotateImageView thumbnailView;
    private RelativeLayout focusLayoutB;
    private RelativeLayout beautyLayout2;
    private TextView zoomText;
    private RelativeLayout countdownLayout;
    private TextView countdownText2;
    private RotateImageView timerButton;
    private RotateImageView ratioButton;
    private RelativeLayout beautyLayout;
    private RotateImageView beautyButton;
    private RotateImageView flashButton;
    private RelativeLayout rootLayout2;
    private RelativeLayout cameraTopLayout;
    private RelativeLayout effectPanel;
    private RotateImageView closeButton;
    private RotateImageView centerIconButton;
    private RotateImageView cameraModeButton;
    private RotateImageView effectButton;
    private RotateImageView toggleButton;
    private RelativeLayout effectLayout;
    private RotateImageView filterIcon;
    private RotateImageView closeButton2;
    private ImageView flashButton2;
    private RelativeLayout capturePictureLayout;
    private ImageView capturePictureIcon;
    private GridView themeGrid;
    private RelativeLayout gridLayout;




    private Context appContext;
    private Handler uiHandler2;
    private VideoContentObserver albumCache;
    private ImageContentObserver albumService;
    private ThemeAdapter materialAdapter;
    private CaptureFilterAdapter effectAdapter;
    private TextView durationText;
    private LinearLayout bottomBar4;
    private LinearLayout bottomBar3;
    private LinearLayout bottomBar2;
    private LinearLayout bottomLayout2;
    private LinearLayout bottomLayout3;
    private LinearLayout beautyParentLayout;
    private LinearLayout effectLayout2;
    private LinearLayout bottomNavLayout;
    private LinearLayout dpiLayout;
    private TextView countdownText;
    private CaptureAudioService audioService;
    List<String> albumPaths;
    private RelativeLayout rl_override_top;
    private RelativeLayout rl_override_bottom;
    private ImageView iv_override_focus;
    private MediaDatabase mediaDatabase = null;
    private File outputFile;
    private SoundEntity soundEntity;

    private ImageView captureIndicator;
    // 子菜单项
    private ListView optionList;
    private List<Size> frontSizes = new ArrayList<Size>();
    private CaptureDpiAdapter filterAdapter;
    private CaptureDpiAdapter musicAdapter;
    private GestureDetector gestureDetector;
    private int cameraIndex = 0;
    private int beautyLevel = 0;
    private boolean isFlashOn = false;
    private boolean flashSupported = false;
    private boolean isAutoFocus = true;

    public int cameraMode = 0;
    private int shootMode;

    private int screenWidth;
    private int screenHeight;
    private int cameraFacing;
    private CameraListener cameraListener;
    public static Size previewSize2;
    private int beautyLevel2;
    public static Size cameraSizer;

    /**
     * 初始化对象及方法
     */
    private void initViews() {

        // This overwrites the application-wide device config each time the views are initialised.
        VideoEditorApplication.deviceConfig = AppConfigUtil.getDeviceConfig(appContext);
        isFlashOn=true;

        rootLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        // Click sounds are turned off on the preview, the toggle and the capture button.
        rootLayout.setSoundEffectsEnabled(false);
        effectLayout2 = (LinearLayout) findViewById(R.id.ll_go_home_parent);
        LinearLayout listViewTimer = (LinearLayout) findViewById(R.id.ll_timer_parent);
        beautyParentLayout = (LinearLayout) findViewById(R.id.ll_beauty_parent);
        bottomBar4 = (LinearLayout) findViewById(R.id.ll_ratio_parent);
        bottomLayout3 = (LinearLayout)findViewById(R.id.ll_flashlight_parent);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        toggleButton = (RotateImageView) findViewById(R.id.bt_toggle);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.rl_shooting_icon_videomode);
        effectButton = (RotateImageView) findViewById(R.id.bt_shooting_icon_videomode);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_pinp_theme);
        centerIconButton = (RotateImageView) findViewById(R.id.rtv_pinp_theme);
        zoomSeekBar = (CustomSeekBar) findViewById(R.id.csb_beauty);
        toggleButton.setSoundEffectsEnabled(false);
        capturePictureLayout = (RelativeLayout) findViewById(R.id.rl_capture_picture);
        capturePictureIcon = (ImageView) findViewById(R.id.bt_capture_picture);
        capturePictureLayout.setSoundEffectsEnabled(false);
        RelativeLayout clipLayout = (RelativeLayout) findViewById(R.id.rl_clip);
        RelativeLayout musicFilterLayout = (RelativeLayout) findViewById(R.id.ll_music_filter);
        effectPanel = (RelativeLayout) findViewById(R.id.bt_go_home_parent);
        closeButton = (RotateImageView) findViewById(R.id.bt_go_home);
        rootLayout2 = (RelativeLayout) findViewById(R.id.bt_flashlight_parent);
        flashButton = (RotateImageView) findViewById(R.id.bt_flashlight);
        beautyLayout = (RelativeLayout) findViewById(R.id.bt_beauty_parent);
        beautyButton = (RotateImageView) findViewById(R.id.bt_beauty);
        cameraTopLayout = (RelativeLayout) findViewById(R.id.bt_ratio_parent);
        ratioButton = (RotateImageView) findViewById(R.id.bt_ratio);
        // This compares aspect ratios with integer products instead of a division. 1080×1440 gives
        // 4320 >= 4320, so the ratio option is hidden; 1080×1920 gives 4320 < 5760, so it stays.
        if (screenWidth * 4 >= screenHeight * 3) {
            bottomBar4.setVisibility(View.GONE);
        }
        beautyLayout2 = (RelativeLayout) findViewById(R.id.bt_timer_parent);
        timerButton = (RotateImageView) findViewById(R.id.bt_timer);
        gridLayout = (RelativeLayout) findViewById(R.id.bt_switch_shoot_parent);
        closeButton2 = (RotateImageView) findViewById(R.id.bt_switch_shoot);
        focusLayoutB = (RelativeLayout) findViewById(R.id.bt_more_parent);
        cameraModeButton = (RotateImageView) findViewById(R.id.bt_more);
        // The more button starts disabled and is not enabled anywhere in this method.
        cameraModeButton.setEnabled(false);
        rotateContainer = (RotateViewGroup)findViewById(R.id.rec_rotate_layout);
        rotateContainer.setRecycle(false);
        bottomBar2 = (LinearLayout) findViewById(R.id.ln_rec_duration);
        // INVISIBLE rather than GONE, so these bars keep their space and the layout does not shift
        // when they appear.
        bottomBar2.setVisibility(View.INVISIBLE);
        bottomBar3 = (LinearLayout) findViewById(R.id.ln_zoom);
        bottomBar3.setVisibility(View.INVISIBLE);
        flashButton2 = (ImageView) findViewById(R.id.iv_rec_marker);
        durationText = (TextView) findViewById(R.id.tv_duration);
        zoomText = (TextView) findViewById(R.id.tv_zoom);
        bottomLayout2 = (LinearLayout) findViewById(R.id.ln_navigation);
        bottomNavLayout = (LinearLayout) findViewById(R.id.ln_bottom);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        effectLayout =  (RelativeLayout)findViewById(R.id.rl_filter);
        filterIcon = (RotateImageView) findViewById(R.id.bt_filter);
        countdownLayout =(RelativeLayout)findViewById(R.id.rl_music_parent);
        countdownText2 =(TextView)findViewById(R.id.tv_music_name);
        // Only mode 2 shows the music name. This needs countdownText2 from the line above, and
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
        // The panel starts INVISIBLE. The rootLayout click handler only closes it when it is
        // VISIBLE.
        dpiLayout.setVisibility(View.INVISIBLE);
        layoutCaptureViews();


        filterAdapter = new CaptureDpiAdapter(this, buildPhotoSizeList());
        musicAdapter = new CaptureDpiAdapter(this, buildVideoSizeList());
        optionList.setAdapter(filterAdapter);

        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The menu closes first, so it closes even if parsing the chosen entry throws
                // later.
                animateMenuPanel(false);
                // The adapter is picked by shootMode: 1 uses the list built by buildPhotoSizeList,
                // anything else the one from buildVideoSizeList. This must agree with whichever
                // adapter optionList currently shows, or position indexes the wrong list.
                CaptureDpiAdapter adapter = shootMode == 1 ? filterAdapter
                        : musicAdapter;
                String data = adapter.getItem(position);
                adapter.applySelection(data, cameraIndex, beautyLevel > 0);

                // Entries have the form "width×height", split on the multiplication sign rather
                // than a letter x; "1280×720" gives width 1280 and height 720. An entry without
                // the sign or with non-numeric parts throws from the array index or from parseInt.
                String[] str = data.split("×");


                // previewSize2 and cameraSizer are static and shared by every instance, so they
                // must be non-null before any item is clicked. shootMode 1 writes previewSize2;
                // every other value writes cameraSizer.
                if(shootMode == 1) {
                    previewSize2.set(Integer.parseInt(str[0]), Integer.parseInt(str[1]));
                }else{
                    cameraSizer.set(Integer.parseInt(str[0]), Integer.parseInt(str[1]));
                }



            }

        });

        // The feature list is scanned only when flash is not yet known to be supported. It stops
        // at the first match and leaves the flag false if none is found.
        if(!flashSupported) {
            FeatureInfo[] i = getPackageManager().getSystemAvailableFeatures();
            for (FeatureInfo f : i) {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                    flashSupported = true;
                    break;
                }
            }
        }

        zoomSeekBar
                .setOnSeekBarChangeListener(new CustomSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(View v, int progress) {
                        // The value is kept locally and pushed to FxConfig, which is global, so it
                        // affects every user of FxConfig.
                        beautyLevel2 = progress;
                        FxConfig.setBeautyLevel(progress);
                    }
                });
        // Both calls run after every findViewById above, since layoutControls reads those fields
        // and the cameraMode rule.
        initModeViews();
        layoutControls();
        if(cameraMode==0){
            // Mode 0 forces cameraFacing to 2 before the icons are chosen from it.
            cameraFacing = 2;
            beautyParentLayout.setVisibility(View.GONE);
            bottomBar4.setVisibility(View.GONE);
            effectLayout.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtil.dip2px(appContext,16), 0, 0, 0);
            effectLayout2.setLayoutParams(params);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, 0, DensityUtil.dip2px(appContext,16), 0);
            bottomLayout3.setLayoutParams(params2);
            setSwitchEnabled(false);
            updateButtonIcons(cameraFacing);
            setPhotoModeIcons();
        }else if(cameraMode==1){
            setSwitchEnabled(true);
            effectLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.GONE);
            updateRatioIcons(cameraFacing);
            setVideoModeIcons();
        }else if(cameraMode==2){
            setSwitchEnabled(true);
            effectLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            // Mode 2 always starts with shootMode 1 and auto focus, whatever was set before.
            shootMode = 1;
            isAutoFocus = true;
            captureModeLayout.setVisibility(View.GONE);
            toggleButton
                    .setImageResource(R.drawable.bt_capture_selector);
            bottomBarLayout.setVisibility(View.INVISIBLE);
            effectButton.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(appContext,190),  DensityUtil.dip2px(appContext,30));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The bottom margin mixes units: the first term is in screen pixels, and 40 is raw
            // pixels, not dp. On 1080×1920 it is (1920-1080)/2+40 = 460 px.
            lp.setMargins(0,0,0,(screenHeight-screenWidth)/2+40);
            countdownLayout.setLayoutParams(lp);
            updateRatioIcons(cameraFacing);
            setVideoModeIcons();
        }



        // These three views are looked up last; code running earlier in this method sees them as
        // null.
        rl_override_top = (RelativeLayout)findViewById(R.id.rl_override_top);
        rl_override_bottom = (RelativeLayout)findViewById(R.id.rl_override_bottom);
        iv_override_focus = (ImageView)findViewById(R.id.iv_override_focus);

    }


    /**
     * 注册多媒体监听
     */
    private void createMediaObservers() {
        // Both observers must exist before registerMediaObservers runs, and uiHandler2 must
        // already be set because it is passed in here.
        albumService = new ImageContentObserver(appContext, uiHandler2);
        albumCache = new VideoContentObserver(appContext, uiHandler2);
        registerMediaObservers();
    }

    /**
     * synchronized with resumeAudioService, so pause and resume cannot interleave. The static
     * playing flag is cleared even when no service is bound.
     */
    private synchronized void pauseAudioService() {
        CaptureAudioService.playing = false;
        LogUtil.log("CameraActivity", "onService =============pauseAudioService 暂停============"
                + audioService);
        if (audioService != null) {
            audioService.pause();
        }
    }

    /**
     * When no service is bound, the static paused and stopped flags are reset before binding, so
     * the new binding does not start in a stale state.
     */
    private synchronized void resumeAudioService() {
        if (audioService != null) {
            audioService.resume();
        } else {
            CaptureAudioService.paused = false;
            CaptureAudioService.stopped = false;
            bindCaptureService();
        }
    }


    /**
     * 刷新缓存中的附加特效项
     */
    private void refreshEffectList() {
        // The adapter is created once. Later calls only notify, so if effectListView was null on
        // the first call, this method never attaches the adapter.
        if (effectAdapter != null) {
            effectAdapter.notifyDataSetChanged();
        } else {
            List<FilterItem> fxList = FxManager.getFxList(this);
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
        // Same lazy pattern: the adapter is attached only if themeGrid exists on the first call.
        if (materialAdapter != null) {
            materialAdapter.notifyDataSetChanged();
        } else {
            materialAdapter = new ThemeAdapter(appContext, buildMaterialList(), true, android.R.attr.type);
            materialAdapter.setSelectable(false);
            if (themeGrid != null) {
                themeGrid.setAdapter(materialAdapter);
            }
        }
    }

    /*
     * 注册资源多媒体监听
     */
    private void registerMediaObservers() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With notifyForDescendants false, the observer fires for the collection URI itself, not
        // for changes reported only on individual item URIs beneath it.
        getContentResolver().registerContentObserver(uri, false, albumService);
        Uri uri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri2, false, albumCache);
    }

    /*
     * 注册事件监听
     */
    private void registerEventReceivers() {
        // The same listener is registered for three event ids; each one reaches it separately.
        EventDispatcher.getInstance().register(Integer.valueOf(5), cameraListener);
        EventDispatcher.getInstance().register(Integer.valueOf(32), cameraListener);
        EventDispatcher.getInstance().register(Integer.valueOf(35), cameraListener);

    }

    private void layoutControls() {

        // 拍摄模式按钮
        View[] views = new View[] { rotateGroup,thumbnailView, bottomBarLayout,effectButton,toggleButton,effectLayout,filterIcon , bottomBar,centerIconButton,gridLayout,closeButton2,capturePictureLayout, capturePictureIcon};
        // Every size below is defined for a 1080-pixel-wide screen and scaled to the real width.
        // At 720 wide, density is about 0.667, so 90 becomes 60 and 130 becomes 86, since the int
        // cast truncates.
        float density = AppConfigUtil.getScreenWidth(this) / 1080f;
        int smallSize = (int) (90 * density);

        int midSize = (int) (130 * density);
        int midSize2 = (int) (123 * density);
        int splitSize = (int) (216 * density);
        int albumSplitSize = (int) (184 *density);

        // sizes, lMargins and rMargins are parallel to views by index. All four arrays must keep
        // the same length (13) and order, or margins land on the wrong view or the loop overruns.
        int[] sizes = new int[] { albumSplitSize,midSize2, midSize,smallSize,splitSize,midSize,smallSize,midSize,smallSize,midSize,smallSize,midSize,smallSize};
        int[] lMargins = new int[] { 0, 0, 0, 0, 0,(int) (40 * density),0,(int) (40 * density),0,(int) (40 * density),0,0,0};

        int offset = (albumSplitSize - midSize2)/2;
        int[] rMargins = new int[] { (int) ((60- offset) * density), 0, (int) (40 * density), 0, 0,0,0,0,0,0,0, 0, 0 };

        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            // Null views and views whose parent is not a RelativeLayout are skipped and keep their
            // XML size and margins.
            if (view == null) {
                continue;
            }
            if (!(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                continue;
            }
            RelativeLayout.LayoutParams lParams = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
            lParams.leftMargin = lMargins[i];
            lParams.rightMargin = rMargins[i];
            // Width and height are set to the same value, so every control here is square.
            lParams.width = sizes[i];
            lParams.height = sizes[i];


            // In modes 1 and 2 gridLayout is placed right of rl_filter. The rule is only ever
            // added, never removed.
            if((cameraMode == 1||cameraMode == 2) && view == gridLayout){
                lParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_filter);
            }

            view.setLayoutParams(lParams);
        }
    }

    /**
     * 拍照模式下，更新切换视频模式等图标背景
     */
    private void setPhotoModeIcons() {
        // Photo-mode icons use the black drawable set. shootMode 1 picks the photo-mode switch
        // icon and the capture selector.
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
        closeButton2.setImageResource(R.drawable.shooting_btn_shotcut_black);
        capturePictureIcon.setImageResource(R.drawable.shooting_btn_capture_black);
    }

    /**
     *  视频模式下，更新切换视频模式等图标背景
     */
    private void setVideoModeIcons(){
        // Same choice as setPhotoModeIcons, but with the plain drawable set used in modes 1 and 2.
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
        closeButton2.setImageResource(R.drawable.shooting_btn_shotcut);
        capturePictureIcon.setImageResource(R.drawable.shooting_btn_capture);
    }
    /**
     * 设置点击监听
     */
    private void setClickListeners() {
        toggleButton.setOnClickListener(this);
        // 切换
        bottomBarLayout.setOnClickListener(this);
        effectLayout.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        countdownLayout.setOnClickListener(this);
        rotateGroup.setOnClickListener(this);
        capturePictureLayout.setOnClickListener(this);
        effectPanel.setOnClickListener(this);
        rootLayout2.setOnClickListener(this);
        beautyLayout.setOnClickListener(this);
        cameraTopLayout.setOnClickListener(this);
        beautyLayout2.setOnClickListener(this);
        gridLayout.setOnClickListener(this);
        focusLayoutB.setOnClickListener(this);
        // 菜单框按钮
        rootLayout
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A tap on the preview area closes the option panel only while it is
                        // shown; otherwise it does nothing.
                        if (dpiLayout.getVisibility() == View.VISIBLE)
                            animateMenuPanel(false);
                    }
                });

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false lets the touch continue to the view's other handlers while the
                // gesture detector still sees it. gestureDetector must be set before the first
                // touch.
                return false;
            }
        };

        captureModeLayout.setOnTouchListener(touchListener);

    }

    private void showMusicName()
    {
        if(soundEntity!=null){
            countdownText2.setText(soundEntity.name);
        }
    }

}
