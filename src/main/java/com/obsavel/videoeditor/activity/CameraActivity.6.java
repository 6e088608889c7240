package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.xcamera.bvideo.cam.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.album.service.ImageContentObserver;
import com.obsavel.album.service.VideoContentObserver;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.widget.photoview.PhotoView;
import com.obsavel.videoeditor.CameraHolder;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.CaptureDpiAdapter;
import com.obsavel.videoeditor.entity.FilterItem;
import com.obsavel.videoeditor.event.EventDispatcher;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.filemanager.FxManager;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.materialdownload.StorageUtil;
import com.obsavel.videoeditor.service.CaptureAudioService;
import com.obsavel.videoeditor.sound.EffectSoundManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsCallbacks;
import com.obsavel.videoeditor.util.AppConfigUtil;
import com.obsavel.videoeditor.util.AudioPermissionUtil;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.FileWriterUtil;
import com.obsavel.videoeditor.util.Size;
import com.obsavel.videoeditor.util.StatsManager;
import com.obsavel.videoeditor.util.TimeUtil;
import com.obsavel.videoeditor.view.CustomSeekBar;
import com.obsavel.videoeditor.view.LnkPageIndicator;
import com.obsavel.videoeditor.view.RotateImageView;
import com.obsavel.videoeditor.view.RotateViewGroup;

import app.album.detail.ImageDetailFragment;
import album.scan.AlbumCallback;
import album.scan.AlbumManager;
import album.scan.MomentImageGenerator;
import app.preview.PreviewView;

import g.a.m;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xvideo.videoeditor.database.SoundEntity;

@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements
View.OnClickListener,
GestureDetector.OnGestureListener,
RadioGroup.OnCheckedChangeListener,
SensorEventListener,
SettingsCallbacks.SettingsListener, DownloadListener, VSApiInterFace {

	public static int activeCount = 0;
	public static String lastPhotoPath = null;
	private int previewWidth;
	private int previewHeight;
	private RotateImageView flashButton;
	private RelativeLayout bottomBarLayout;
	private RelativeLayout bottomBar;
	private CustomSeekBar zoomSeekBar;
	private ImageContentObserver albumService;
	private LinearLayout dpiLayout;
	private VideoContentObserver albumCache;
	private CaptureDpiAdapter filterAdapter;
	private CaptureDpiAdapter musicAdapter;
	private RotateImageView timerButton;
	private RotateImageView cameraModeButton;
	private LinearLayout bottomBar2;
	private LinearLayout bottomBar3;
	private ImageView captureIndicator;
	private TextView timerText;
	private TextView recordTimeText;
	private TextView countdownText2;
	private RelativeLayout rootLayout;
	private FrameLayout cameraSteadyLayout;
	private ImageView flashButton2;
	private ImageView modeIcon;
	private LnkPageIndicator pageIndicator;
	private RadioGroup cameraModeGroup;
	private RelativeLayout countdownLayout;
	private Context appContext;
	private RelativeLayout effectPanel;
	private RelativeLayout cameraPreviewLayout;
	private RelativeLayout countdownLayout2;
	private RelativeLayout beautyLayout;
	private PhotoView photoView;
	private TextView countdownText3;
	private ImageView previewBorderView;
	private RotateViewGroup cameraLayout;
	private g.a.k.g_2 albumItemA;
	private RotateImageView thumbnailView;
	private LinearLayout bottomBar4;
	private g.a.k.g_2 albumItemB;
	List<String> albumPaths;
	private List<ImageDetailInfo> albumImages;
	private RelativeLayout cameraModeLayout;
	private File captureFile;
	private CaptureAudioService audioService;
	private RelativeLayout beautyLayout2;
	private SoundEntity soundEntity3;
	private RelativeLayout rootLayout2;
	private RelativeLayout cameraLayoutB;
	private RelativeLayout focusLayoutB;
	private ArrayList<Material> mSoundMaterials;
	private SettingsCallbacks cameraHelper;
	private int screenHeight;
	private CameraHolder cameraHolder = null;
	public List<Size> supportedSizes = new ArrayList<Size>();
	List<Size> frontSizes = new ArrayList<Size>();
	List<Size> filmingSizes = new ArrayList<Size>();
	private int cameraIndex = 0;
	private int cameraOrientation = 0;
	public boolean cameraOpened = false;
	private boolean isRecording2 = false;
	private int beautyLevel = 0;
	private boolean isFlashOn = false;
	private boolean isAutoFocus = true;
	private ImageDetailInfo imageInfo = new ImageDetailInfo();
	private String albumPath = null;
	private long lastImageId = 0L;
	public int cameraMode2 = 0;
	private boolean isFocusing = false;
	private float indicatorWidth = 79.5F;
	private int shootMode;
	private int previewHeight3;
	private int cameraFacing;
	float zoomRatio;
	Handler uiHandler;
	Handler cameraHandler;
	private final BroadcastReceiver broadcastReceiver;
	private CameraListener cameraListener;
	private Handler cameraPreviewHandler;

	private void loadThumbnailBitmap() {

		uiHandler.post(new Runnable() {
			public void run() {
				try {
					int size = g.a.f.e.a_2.a(50F);
					Bitmap bitmap = MomentImageGenerator.loadScaledBitmap(imageInfo, size);
					// A null bitmap leaves the current thumbnail unchanged. Only an exception
					// falls back to the default picture.
					if (bitmap != null) {
						thumbnailView.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					thumbnailView.setImageResource(R.drawable.bg_default_camera_pic);
				}
			}
		});
	}

	private void resetViewVisibility() {
		effectPanel.setVisibility(View.GONE);
		beautyLayout2.setVisibility(View.GONE);
		cameraModeLayout.setVisibility(View.GONE);
		rootLayout2.setVisibility(View.GONE);
		beautyLayout.setVisibility(View.GONE);
		// Mode 2 keeps countdownLayout2 and the music name visible while the other panels close.
		if (cameraMode2 == 2) {
			countdownLayout2.setVisibility(View.VISIBLE);
			showMusicName();
		}

		if (beautyLevel == 100) {
			zoomSeekBar.setVisibility(View.INVISIBLE);
		}

		countdownText2.setVisibility(View.VISIBLE);
		if (cameraFacing == 0) {
			flashButton.setImageResource(R.drawable.ic_timer_cancel);
		} else {
			flashButton.setImageResource(R.drawable.ic_timer_cancel_black);
		}
		bottomBarLayout.setVisibility(View.INVISIBLE);
		countdownLayout.setVisibility(View.GONE);
		cameraLayout.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		cameraLayoutB.setVisibility(View.GONE);
	}

	private void loadAlbumImages() {
		// The public camera folder is looked up once and cached. If it is null, the thumbnail is
		// left as it is.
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
				// The thumbnail view is touched only through uiHandler in both branches. An empty
				// or null result shows the default picture.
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

			// On error the current thumbnail stays unchanged.
			@Override
			public void onError() {

			}
		});
	}

	private void showPreviewImage() {
		cameraPreviewLayout.setVisibility(View.VISIBLE);

		if (isFocusing) {
			previewBorderView.setVisibility(View.GONE);
		} else {
			previewBorderView.setVisibility(View.VISIBLE);
		}

		// A null or empty path shows the layout with no image loaded.
		if (lastPhotoPath != null && !lastPhotoPath.equals("")) {

			Uri uri = Uri.parse(lastPhotoPath);
			String u = uri.getScheme();
			// content URIs are set directly, and every other path goes through the loader.
			if ("content".equals(u)) {
				photoView.setImageURI(uri);
			} else {
				m.c().a(photoView, lastPhotoPath, albumItemA, new g.a.f.a_2.d_2<Drawable>() {
					@Override
					public void onSuccess(Drawable result) {
						LogUtil.debug("CameraActivity", "onSuccess");

						m.c().a(photoView, lastPhotoPath, albumItemB);
					}

					@Override
					public void a(Throwable ex, boolean isOnCallback) {
						LogUtil.debug("CameraActivity", "onError:" + ex);
					}

					@Override
					public void a(g.a.f.a_2.c_2 cex) {
						LogUtil.debug("CameraActivity", "onCancelled");
					}

					@Override
					public void a() {
						LogUtil.debug("CameraActivity", "onCancelled");
					}
				});
			}

		}
	}

	private void bindCaptureService() {
		// Binding is skipped only once the service reference is set.
		if (audioService != null) {
			return;
		}
		bindService(new Intent(this, CaptureAudioService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	private void playShutterAnimation() {
		// fillAfter is not set, so rootLayout becomes fully visible again once the 60 ms fade
		// ends.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(60);
		animation.setStartOffset(20);
		rootLayout.startAnimation(animation);
	}

	// 解绑服务
	private void unbindCaptureService() {
		if (audioService == null) {
			return;
		}
		// The reference is cleared before unbinding, so a second call returns at the guard.
		try {
			audioService.release();
			audioService = null;
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleShutterClick() {
		previewHeight3 = 0;

		if (cameraFacing == 0) {
			timerButton.setImageResource(R.drawable.shooting_btn_timeroff);
		} else if (cameraFacing == 1) {
			if (hasNavigationBar(this.appContext)) {

				timerButton.setImageResource(R.drawable.shooting_btn_timeroff);
			} else {
				timerButton.setImageResource(R.drawable.shooting_btn_timeroff_black);
			}
		} else if (cameraFacing == 2) {
			timerButton.setImageResource(R.drawable.shooting_btn_timeroff_black);
		}

		// lastImageId is set only once, on the first shot while it is still 0.
		if (lastImageId == 0) {
			lastImageId = System.currentTimeMillis();
		}
		// An open resolution menu is animated closed before shooting.
		if (dpiLayout.getVisibility() == View.VISIBLE) {
			animateMenuPanel(false);
		}
		if (shootMode == 1) {

			if (!isRecording2) {

				// The audio permission and music choice are checked only when starting. Stopping
				// never returns early here.
				if (!AudioPermissionUtil.canRecordAudio(this)) {
					return;
				}
				// The without-music setting wins over a chosen sound. With no sound chosen,
				// background music is also cleared.
				if (SettingsUtil.isRecordWithoutMusic(this.appContext)) {
					PreviewView.cameraHelper.clearBackgroundMusic();
				} else if (soundEntity3 != null) {
					PreviewView.cameraHelper.enableBackgroundMusic();
					PreviewView.cameraHelper.setBackgroundMusicPath(soundEntity3.path);
				} else {
					PreviewView.cameraHelper.clearBackgroundMusic();
				}

			}

			// 拍摄视频
			if (isRecording2) {
				StatsManager.reportEvent("EXPORT_SUCCESS");
				EffectSoundManager.getInstance().playSound("record_stop");
				// On stop, isRecording2 is true, so false is passed.
				startRecording(isRecording2 == false);

			} else {
				cameraOrientation = 0;
				EffectSoundManager.getInstance().playSound("record_start");
				// Recording starts 200 ms after the start sound. The flag is read when the
				// runnable runs, not at the click.
				uiHandler.postDelayed(new Runnable() {
					public void run() {
						startRecording(isRecording2 == false);
					}
				}, 200);
			}

		} else if (shootMode == 0) {
			// 拍摄照片
			takePicture();
			// The timer starts after takePicture returns, so the logged gap covers only starting
			// the shutter sound.
			TimeUtil.markStart();
			EffectSoundManager.getInstance().playSound("take_picture");
			FileWriterUtil.getInstance().writeByPath("camera.txt", "play sound(播放特效音) gap:" + TimeUtil.elapsedSinceStart());
		}
	}

	private void registerRecorderListeners() {
		// The same listener receives all three event ids and must be unregistered for each of
		// them.
		EventDispatcher.getInstance().register(5, cameraListener);
		EventDispatcher.getInstance().register(32, cameraListener);
		EventDispatcher.getInstance().register(35, cameraListener);
	}

	private void unregisterContentObservers() {
		// The null checks cover observers that were never created.
		if (albumService != null) {
			getContentResolver().unregisterContentObserver(albumService);
		}
		if (albumCache != null) {
			getContentResolver().unregisterContentObserver(albumCache);
		}
	}

	private void updateVideoSizeOptions() {
		// The list is built before the isAutoFocus check on purpose, so filmingSizes is refreshed
		// even when the adapter update is skipped.
		final List<String> videoSizes = buildVideoSizeList();
		if (isAutoFocus) {
			return;
		}
		uiHandler.post(new Runnable() {
			public void run() {
				musicAdapter.setItems(videoSizes, 1, cameraIndex, beautyLevel > 0);
				focusLayoutB.setEnabled(true);
			}
		});
	}

	private void updatePhotoSizeOptions() {
		// As with the video list, frontSizes is rebuilt before the early return, so it stays
		// current whichever mode is active.
		final List<String> photoSizes = buildPhotoSizeList();
		if (!isAutoFocus) {
			return;
		}
		uiHandler.post(new Runnable() {
			public void run() {
				filterAdapter.setItems(photoSizes, 0, cameraIndex, beautyLevel > 0);
				focusLayoutB.setEnabled(true);
			}
		});
	}

	private void resetMusic() {
		// Clearing the sound also makes the next recording start without background music.
		soundEntity3 = null;
		countdownText3.setText(R.string.choose_your_music);
	}

	private void animateFocusView(int index) {
		// The focus marker scales from full size to nothing around its centre while fading. The
		// false argument keeps each animation's own interpolator.
		ScaleAnimation localScaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 1, 0.5F, 1, 0.5F);
		AlphaAnimation localAlphaAnimation2 = new AlphaAnimation(1.0F, 0.0F);
		AnimationSet localAnimationSet = new AnimationSet(false);
		localAnimationSet.addAnimation(localScaleAnimation);
		localAnimationSet.addAnimation(localAlphaAnimation2);
		cameraHelper.setAnimation(localAnimationSet);
		cameraHelper.setIndex(index);
		cameraHelper.start();
	}

	private void animateMenuPanel(boolean paramBoolean) {
		AnimationSet animationSet = new AnimationSet(true);

		float scaleXFirst = 0;
		float scaleXLast = 0;
		float scaleYFirst = 0;
		float scaleYLast = 0;
		float alphaFirst = 0;
		float alphaLast = 0;

		// false fades and shrinks the panel to 80% around its centre, and true reverses this.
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
				// seen. Input on focusLayoutB is blocked until the end.
				dpiLayout.setVisibility(View.VISIBLE);
				focusLayoutB.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// setFillAfter holds the end frame until it is cleared here. A hide then ends
				// INVISIBLE and deselected, and a show ends VISIBLE and selected.
				dpiLayout.clearAnimation();
				dpiLayout.setVisibility(View.VISIBLE);
				focusLayoutB.setEnabled(true);
				cameraModeButton.setSelected(true);

				if (!paramBoolean) {
					dpiLayout.setVisibility(View.INVISIBLE);
					cameraModeButton.setSelected(false);
				}
			}
		});

		dpiLayout.startAnimation(animationSet);
	}

	private List<FilterItem> buildMaterialList() {
		List<FilterItem> materialList2 = new ArrayList<FilterItem>();
		FilterItem materialItem = null;

		// The first entry comes from resource index 0 and keeps the default id.
		materialItem = new FilterItem();
		materialItem.iconResId = FxManager.getFxResourceInt(0, 1);
		materialItem.name = getResources().getString(FxManager.getFxResourceInt(0, 2));
		materialList2.add(materialItem);

		// 三个素材
		for (int i = 0; i < 3; i++) {
			materialItem = new FilterItem();
			int index = FxManager.toFxThemeId(i + 1);
			materialItem.id = index;
			materialItem.iconResId = FxManager.getFxResourceInt(index, 1); // icon
			materialItem.musicId = FxManager.getFxResourceInt(index, 7); // music_id
			materialItem.name = FxManager.getThemeConfigString(index, 3);
			String materialSavePath = FileManager.getThemePinpDir() + index + "material" + File.separator;
			int materialDownloadState = FxManager.getFxResourceInt(index, 5);
			// A theme flagged for download counts as downloaded once config.json exists in its
			// save folder.
			if (materialDownloadState == 1) {
				if (FileUtil.isFileExist(materialSavePath + "config.json")) {
					materialDownloadState = 0;
				}
			}
			if (materialDownloadState == 1) {
				Material material = new Material();
				material.setId(materialItem.id);
				material.setMaterial_name(materialItem.name);
				material.setMaterial_type(6);
				material.setMusic_id(materialItem.musicId);
				materialItem.setMaterial(material);
			}
			
			int gifState = FxManager.getFxResourceInt(index, 8);
			// Animated previews are turned off on low-resolution or low-performance devices, even
			// when the theme provides one.
			if(gifState==1){
				if(SettingsUtil.isLowResolutionDevice(appContext)||SettingsUtil.isLowPerformanceDevice(appContext)){
					gifState=0;
				}
			}
			materialItem.gifState = gifState;
			materialItem.downloadState = materialDownloadState;
			
			materialItem.path = materialSavePath;
			materialList2.add(materialItem);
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
				aFilterItem.iconResId = 0;
				aFilterItem.path = material.getSave_path();
				// A trailing separator is ensured so that "config.json" can be appended directly.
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
				aFilterItem.name = material.getMaterial_name();
				aFilterItem.verCode = material.getVer_code();
				powerMaterialDatalist.put(aFilterItem.id, aFilterItem);
				materialList2.add(aFilterItem);
				LogUtil.info("DownMaterial",
						"material: " + material.getMaterial_name()
								+ " | inf.verCode: " + aFilterItem.verCode);
			}
		}
		Map<Integer, Integer> showMaterialIdList = new HashMap<Integer, Integer>();
		if (mSoundMaterials != null) {
			try {
				for (int i = 0; i < mSoundMaterials.size(); i++) {
					Material material = mSoundMaterials.get(i);
					int materialId = material.getId();
					FilterItem infSticker;
					// A known material is marked for download only when the listed ver_code is
					// newer than the stored one.
					if (powerMaterialDatalist.containsKey(materialId)) {
						infSticker = powerMaterialDatalist.get(materialId);
						if (material.getVer_code() > infSticker.verCode) {
							infSticker.downloadState = 1;
							infSticker.setMaterial(material);
						}
					} else {
						// An unknown material is appended with downloadState 1 and its icon as
						// path, and is collected for saving.
						infSticker = new FilterItem();
						infSticker.id = materialId;
						infSticker.musicId = material.getMusic_id();
						infSticker.iconResId = 0;
						infSticker.path = material.getMaterial_icon();
						infSticker.name = material.getMaterial_name();
						infSticker.verCode = material.getVer_code();
						infSticker.isPro = material.getIs_pro();
						infSticker.downloadState = 1;
						setsMaterialList.add(material);
						infSticker.setMaterial(material);
						materialList2.add(infSticker);
					}
					showMaterialIdList.put(infSticker.id, infSticker.id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This runs even when setsMaterialList is empty.
		StorageUtil.saveMaterials(BaseActivity.activityContext, setsMaterialList);
		return materialList2;
	}

	private List<String> buildVideoSizeList() {
		List<String> sizeList = new ArrayList<String>();
		int maxWidth = AppConfigUtil.getMaxVideoWidth(this);
		AppConfigUtil.loadDeviceConfig(this);
		AppConfigUtil.loadExtendedConfig(this);

		int previewHeight2 = this.previewHeight;
		int previewWidth2 = this.previewWidth;

		int desiredSizes[][] = new int[][] { { 1920, 1080 }, { 1280, 720 }, { 960, 540 }, { 854, 480 }, { 568, 320 }, { 426, 240 } };
		int[][] desiredSizes2 = new int[][] { { 3264, 2448 }, { 2560, 1920 }, { 2048, 1536 }, { 1600, 1200 }, { 1280, 960 }, { 1024, 768 }, { 960, 720 }, { 640, 480 }, { 480, 320 },
				{ 320, 240 } };

		List<Size> previewSizes2 = new ArrayList<>();

		previewSizes2.clear();
		// Width is the target height times previewHeight/previewWidth, so previewWidth must be
		// non-zero. Example: a 1080 wide, 1920 high preview gives a ratio of about 1.778, so a
		// height of 480 yields 853.
		float ratio = (float) previewHeight2 * 1.0f / (float) previewWidth2;
		for (int i = 0; i < desiredSizes.length; i++) {
			int width = (int) (desiredSizes[i][1] * ratio);
			// Odd widths are bumped up to even. Example: 853 becomes 854, while 426 (from a height
			// of 240) stays.
			if (width % 2 == 1) {
				width = width + 1;
			}
			Size videoSize = new Size(width, desiredSizes[i][1]);
			previewSizes2.add(videoSize);
		}
		int resolution = previewSizes2.size();
		filmingSizes.clear();
		// previewSizes2 always holds six entries here, so this selection always runs for video.
		if (3 < resolution) {
			int incr = 0;
			for (int i = 0; i < desiredSizes.length; i++) {
				// Sizes wider than maxWidth are dropped only when beautyLevel is non-zero and
				// activeCount is 1. Otherwise every desired size is tried.
				if (beautyLevel == 0 || activeCount != 1 || maxWidth >= desiredSizes[i][0]) {
					Size videoSizeTemp = CameraUtil.getBestPreviewSize(previewSizes2, desiredSizes[i][0], desiredSizes[i][1]);
					if (!hasSameSize(filmingSizes, videoSizeTemp, false)) {
						filmingSizes.add(videoSizeTemp);
						incr++;
						// The limit counts only distinct sizes, because the break sits inside the
						// add, so at most three entries are offered.
						if (incr >= 3) {// 添加个数限制
							break;
						}
					}
				}
			}
		}
		// When nothing was selected, the full computed list is shown instead.
		if (filmingSizes.size() > 0) {
			previewSizes2 = filmingSizes;
		}

		// When previewSizes2 is filmingSizes itself, count is read once up front and each entry
		// already matches itself. In the fallback case, this loop fills filmingSizes with every
		// shown size.
		for (int i = 0, count = previewSizes2.size(); i < count; i++) {

			Size videoSize = previewSizes2.get(i);

			// Character 215 is the multiplication sign, giving labels like "1280×720".
			String strSize = "" + videoSize.getWidth() + (char) 215 + videoSize.getHeight();

			if (!hasSameSize(filmingSizes, videoSize, false)) {
				filmingSizes.add(videoSize);
			}

			sizeList.add(strSize);// 获取所有需要显示的分辨率
		}

		return sizeList;
	}

	private List<String> buildPhotoSizeList() {
		List<String> previewSizeList = new ArrayList<String>();

		int maxWidth = AppConfigUtil.getMaxVideoWidth(this);
		AppConfigUtil.loadDeviceConfig(this);

		int previewWidth2 = this.previewWidth;
		int previewHeight2 = this.previewHeight;

		int desiredSizes[][] = new int[][] { { 1920, 1080 }, { 1280, 720 }, { 854, 480 }, { 568, 320 }, { 426, 240 } };
		List<Size> previewSizes2 = new ArrayList<>();

		if (activeCount == 1) {
			previewSizes2.clear();
			float ratio = (float) previewHeight2 * 1.0f / (float) previewWidth2;
			for (int i = 0; i < desiredSizes.length; i++) {
				int width = (int) (desiredSizes[i][1] * ratio);
				// Aligns the width to a multiple of 16. A remainder above 8 rounds up and 8 or
				// less rounds down. Example: 853 has remainder 5 and becomes 848; 426 has
				// remainder 10 and becomes 432.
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
				previewSizes2.add(videoSize);
			}

		} else {
			// This assignment shares the list rather than copying it, and it is only read below.
			previewSizes2 = supportedSizes;
		}
		int resolution = previewSizes2.size();
		frontSizes.clear();
		// With activeCount other than 1, the list is supportedSizes. Three or fewer entries skip
		// selection, and all of them are shown.
		if (3<resolution) {
			int incr = 0;
			for (int i = 0; i < desiredSizes.length; i++) {
				// The maxWidth cap applies only when activeCount is 1.
				if (activeCount == 1 && maxWidth < desiredSizes[i][0]) {
					continue;
				}

				Size videoSizeTemp = CameraUtil.getBestPreviewSize(previewSizes2, desiredSizes[i][0], desiredSizes[i][1]);
				if (!hasSameSize(frontSizes, videoSizeTemp, false)) {
					frontSizes.add(videoSizeTemp);
					incr++;
				}
				// The check runs on every pass, but incr only grows on a new size, so three
				// distinct sizes end the loop.
				if (incr >= 3) {// 添加个数限制
					break;
				}
			}
		}
		if (frontSizes.size() > 0) {
			previewSizes2 = frontSizes;
		}

		for (int i = 0, count = previewSizes2.size(); i < count; i++) {
			Size videoSize = previewSizes2.get(i);

			String strSize = ""
					+ videoSize.getWidth() + (char) 215 + videoSize.getHeight();

			if (!hasSameSize(frontSizes, videoSize, false)) {
				frontSizes.add(videoSize);
			}

			previewSizeList.add(strSize);// 获取所有需要显示的分辨率
		}
		return previewSizeList;
	}
}
