/*
 * Plays a highlight slideshow, held in a MediaDatabase that arrives through the Intent, in a
 * full-screen preview where the user can scrub, pause, rotate, delete clips, change music and
 * export. onCreate reads the extras and fits the source aspect ratio to the screen. The first
 * window focus calls reloadEditor, which builds a PreviewView and a TimelineManager bound to
 * messageHandler and queues message 8 to load the timeline and start playback. The player and
 * timeline report back through messageHandler, whose cases keep fxPlayCurTime, currentClipIndex,
 * the seek bar, the time labels and the background-music and voice services in step. Rotation and
 * clip deletion rebuild the player through reloadEditor, which restores editorRenderTime and
 * editorClipIndex. Saving runs startExport, which checks clip sizes and free space, sets export
 * state 4 and sends message 20; the follow-up message 21 hands the database to ShareActivity.
 */
package com.obsavel.album.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.ExportStateManager;
import com.obsavel.videoeditor.TimelineManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.filemanager.FxManager;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MSeekbarFm;
import com.obsavel.videoeditor.tool.PopupTipHelper;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AppConfigUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.NumberUtils;
import com.obsavel.videoeditor.util.SystemRuntimeInfo;

import album.config.AlbumConfig;
import album.scan.AlbumDbManager;
import app.logcat.LogcatHelper;
import app.preview.PreviewView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.SourceType;
import hl.productor.fxlib.VideoEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Implements the platform touch and SeekBar listener interfaces with empty bodies. Real seeking
 * goes through the MSeekbarFm listener installed in initViews, which feeds message 5 of
 * messageHandler.
 */
public class MomentHighlightActivity extends BaseActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Display size in pixels, rewritten by updateViewSize on create and on every configuration
     * change. startExport reads both values to bound the export resolution, and because the fields
     * are static they hold the last measured activity's values.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Set to the current activity in onCreate and used as the Context for dialogs, preferences,
     * popups and intents built inside callbacks and threads that have no other reference to the
     * activity.
     */
    public static MomentHighlightActivity instance = null;
    /**
     * Whether playback should resume after the timeline is reloaded. It is seeded from the
     * "isPlaying" extra, snapshotted in onConfigurationChanged, forced true after a settings
     * result and false after a clip delete, and read by the delayed runnable of message 8.
     */
    public static boolean isPlaying = true;
    private Button deleteButton = null;
    private Button screenPlayButton = null;
    private RelativeLayout controlView;// 屏幕上控件
    boolean isExporting = false;
    boolean isPreviewing;
    /**
     * Opens the two-press cancel window of cancelExport: the first press sets it true for two
     * seconds from a background thread, and only a press inside that window aborts the export.
     */
    private boolean isExportCancelable;
    private boolean isShareLaunched = false;
    /**
     * Flag taken from the Intent or derived from computeVideoSize when no size was passed, then
     * forwarded unchanged to ShareActivity.
     */
    private boolean isClip1080p;
    /**
     * When true, the delete button is shown; the flag is also forwarded to ShareActivity on both
     * export routes.
     */
    private boolean isClickVideoHighlight;
    /**
     * Render time in milliseconds computed on each time update (message 3) and pushed to both
     * audio services so their position follows the video.
     */
    private int audioPositionMs;
    private RelativeLayout backButtonLayout;
    private RelativeLayout saveLayout;
    /**
     * Timestamp of the last accepted click, maintained by isDoubleClick to filter repeated taps on
     * the save button.
     */
    private long lastClickTime;
    private RelativeLayout slideSettingLayout;
    private TextView titleView;

    /**
     * Connected background-music service and the result of bindService. The flag lets
     * unbindAudioService release a binding that was requested but whose onServiceConnected has not
     * run yet.
     */
    private AudioClipService audioService = null;
    private boolean isAudioBound = false;
    /**
     * Voice counterpart of the background-music fields, maintained by bindVoiceService and
     * unbindVoiceService in the same way.
     */
    private VoiceClipService voiceService = null;
    private boolean isVoiceBound = false;

    // 媒体数据
    private MediaDatabase mediaDatabase = null;

    /**
     * Main-thread handler used only to delay the first-run tip popup.
     */
    private Handler uiHandler;

    /**
     * Built anew by every reloadEditor call together with playbackEngine; until then it is null
     * and messageHandler drops every message.
     */
    private TimelineManager timelineManager = null;
    // 播放状态
    private boolean isPlaying_before = false;

    private RelativeLayout editorLayout;// 编辑器控制层
    private RelativeLayout glViewContainer;// 编辑器渲染层
    private MSeekbarFm editorSeekBar;
    private TextView currentTimeView, totalTimeView;
    private Button videoPlayButton;// 播放button
    private MediaClip currentClip = null;// render媒体文件的分段视频
    private float fxPlayCurTime = 0f;// render播放的时间,编辑器渲染的时间都是基于这个时间展开
    /**
     * Message 26 compares this with fxPlayCurTime to skip a second readiness report at the same
     * playhead when no seek is pending.
     */
    private float lastPreparedTime = 0f;// 准备播放pin时,上一次的fxPlayCurTime

    private float totalTime = 0f;

    /**
     * The value -1 means no clip has been tracked yet: the next time update (message 3) then calls
     * setCurrentClipIndex with false, which also re-syncs the audio services.
     */
    private int currentClipIndex = -1;// 当前播放的是第几个片段,不仅video、ImageClip包含升序的序列

    /**
     * Set when a video clip is entered by a click (message 6) or a drag release (message 5);
     * message 26 consumes it by forcing a seek of the video to the clip-local time and then clears
     * it.
     */
    private boolean needSeekVideo = false;

    /**
     * Width of the render view after fitting the source aspect ratio into the screen. It sets the
     * view's layout params and FxManager's screen size, bounds the export size and is passed to
     * ShareActivity.
     */
    private int glViewWidth = 0;

    private int glViewHeight = 0;

    /**
     * Source dimensions, from the "glWidthEditor"/"glHeightEditor" extras or from
     * computeVideoSize. Only their ratio matters to updateViewSize, and equal values disable the
     * rotate button.
     */
    private int glOriginWidth = 0;
    private int glOriginHeight = 0;

    /**
     * Playhead time and clip index that reloadEditor restores after rebuilding the player. They
     * come from the Intent, from a rotation snapshot, from a clip delete, or are zeroed by a
     * settings result.
     */
    private float editorRenderTime = 0f;
    private int editorClipIndex = 0;
    /**
     * Set by initViews so that the first onWindowFocusChanged, when the layout has been measured,
     * builds the player exactly once.
     */
    private boolean needsLayoutRefresh = false;

    /**
     * Replaced on every reloadEditor and set to null when export hands off to ShareActivity;
     * callbacks and posted runnables test it before use.
     */
    private PreviewView playbackEngine = null;

    /**
     * Read from the "export_quality" preference (default 0) when save is pressed, then given to
     * PreviewView.setOutputQuality, to beginOutput and to ShareActivity.
     */
    private int exportQuality = 0;

    /**
     * Export progress dialog; showExportDialog reuses it while it is showing and cancelExport or
     * the share handoff dismiss it.
     */
    Dialog dialog = null;

    SeekBar progressBar = null;
    private int mSource = AlbumConfig.SOURCE_DEFAULT;
    /**
     * From the "justShow" extra; when true both the save and the slideshow-setting buttons are
     * hidden.
     */
    private boolean isJustShow = false;

  /**
   * First-run tip shown by showTipsDelayed; while it is showing, hideControlsDelayed keeps the
   * control overlay visible.
   */
  private  PopupWindow tipPopup = null;

    /**
     * Message 8 does nothing until this is true. It is set right after the first reloadEditor
     * queues message 8, and because that message runs later from the queue, the flag is already
     * set when it is handled.
     */
    private boolean needsReloadOnFocus = false;


    // 导出视频
    int exportType = 0;

    /**
     * True while the user has paused; hideControlsDelayed leaves the controls on screen in that
     * state.
     */
    private boolean isPlaybackPaused = false;
    /**
     * Configuration orientation refreshed in onCreate and onConfigurationChanged; it selects the
     * rotate-button icon and the orientation that button requests.
     */
    private int currentOrientation;
    private OrientationEventListener orientationListener;
    /**
     * Latch for the sensor listener so each portrait or landscape request is made once per
     * crossing instead of on every sensor reading.
     */
    private boolean isLandscapeRotated;
    private boolean isDelayedPlayDone;


    /**
     * Central dispatcher for the codes sent by PreviewView and TimelineManager (both built with
     * this handler in reloadEditor) and by the activity itself. The field initializer runs during
     * construction on the main thread, so every case runs on the UI thread and may touch views.
     */
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before the first reload or after export has released the engine
            // are dropped here, so no case needs its own null check for these two objects.
            if (playbackEngine == null || timelineManager == null)
                return;

            switch (msg.what) {
                case 26: {
                    // Readiness report for the current video. Work proceeds when a seek is
                    // pending, when the playhead moved since the last report, or when the bundle's
                    // "state" flag is true; otherwise it only logs, so repeated reports at one
                    // time don't seek again.
                    boolean state = msg.getData().getBoolean("state");
                    if (!(!needSeekVideo && lastPreparedTime == fxPlayCurTime) || state) {
                        lastPreparedTime = fxPlayCurTime;


                        // The clip is looked up from the engine's render time, which can differ
                        // from fxPlayCurTime if the timeline moved since the last time update.
                        int tmp_cur_clip_index = timelineManager
                                .getClipIndex(playbackEngine.getRenderTime());
                        ArrayList<ClipEntity> mediaList = timelineManager
                                .getTimeline().getClipList();
                        LogUtil.debug(
                                "ClearVideoPath",
                                "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                        + tmp_cur_clip_index);
                        if (mediaList != null) {

                            final ClipEntity clip = mediaList
                                    .get(tmp_cur_clip_index);
                            // Image clips have no video stream to seek or resume.
                            if (clip.type != SourceType.Image) {
                                // Converts timeline time into time inside the source file.
                                // Example: a clip placed at 10 s on the timeline and trimmed 2 s
                                // into its file, with fxPlayCurTime 13 s, gives 13 - 10 + 2 = 5 s.
                                final float local_time = fxPlayCurTime
                                        - clip.gVideoClipStartTime
                                        + clip.trimStartTime;
                                LogUtil.debug(
                                        "Seek",
                                        "prepared: fx_play_cur_time:"
                                                + fxPlayCurTime
                                                + " clipCur1.gVideoClipStartTime:"
                                                + clip.gVideoClipStartTime
                                                + " clipCur1.trimStartTime:"
                                                + clip.trimStartTime);

                                LogUtil.debug(
                                        "Seek",
                                        "prepared: local_time:" + local_time
                                                + " needSeekVideo:"
                                                + needSeekVideo);

                                // An untrimmed clip entered at its head needs no seek. A forced
                                // seek always runs, while a trimmed clip is only sought once more
                                // than 0.1 s has elapsed locally.
                                if (clip.trimStartTime > 0
                                        || needSeekVideo) {
                                    if (local_time > 0.1 || needSeekVideo) {
                                        messageHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                LogUtil.debug(
                                                        "Seek",
                                                        "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                if (playbackEngine == null) {
                                                    return;
                                                }
                                                // Seeks in milliseconds with 10 ms added: a local
                                                // time of 5 s becomes 5010 ms.
                                                playbackEngine.seekVideo((int) (local_time*1000.0f) + 10);
                                            }
                                        }, 0);


                                    }
                                    // Cleared after one use so later readiness reports for the
                                    // same clip don't seek again.
                                    needSeekVideo = false;
                                }
                                // Posted after the seek runnable with the same zero delay, so the
                                // queue runs the seek first and only then resumes playback.
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (playbackEngine == null) {
                                            return;
                                        }
                                        playbackEngine.resumeAll();
                                    }
                                }, 0);

                            }
                        }
                    } else {
                        LogUtil.debug(
                                "Seek",
                                "prepared: break; fx_play_cur_time:"
                                        + fxPlayCurTime);
                    }
                    break;
                }
                case 3: {
                    // Time update carrying "cur_time" and "total_time" in seconds. It moves the
                    // labels and seek bar, re-seeks the audio services and detects crossings
                    // between clips.
                    Bundle data = msg.getData();
                    fxPlayCurTime = data.getFloat("cur_time");
                    totalTime = data.getFloat("total_time");
                    if (playbackEngine == null) {
                        break;
                    }

                    // Uses the engine's render time rather than cur_time: 12.345 s becomes 12345
                    // ms.
                    audioPositionMs = (int) (playbackEngine.getRenderTime() * 1000.0f);
                    if (audioService != null) {
                        audioService.seekTo(audioPositionMs);
                        audioService
                                .updateTimeline(timelineManager,
                                        audioPositionMs);
                    }
                    if (voiceService != null) {
                        voiceService.seekTo(audioPositionMs);
                    }
                    // Within 50 ms of the end the label shows the total, so it ends on the full
                    // length: total 30.0 s with current 29.97 s differs by 30 ms and shows 30 s.
                    if ((totalTime - fxPlayCurTime)*1000.0f< 50) {
                        currentTimeView
                                .setText(SystemUtility
                                        .getTimeMinSecFormt((int) (totalTime * 1000.0f)));
                    } else {
                        currentTimeView.setText(SystemUtility
                                .getTimeMinSecFormt((int) (fxPlayCurTime * 1000.0f)));
                    }


                    // MSeekbarFm works in float seconds, so the max and progress take the raw
                    // values.
                    editorSeekBar.setMax(totalTime);
                    editorSeekBar.setProgress(fxPlayCurTime);

                    int index = Integer.valueOf(timelineManager.getClipIndex(fxPlayCurTime));
                    timelineManager
                            .setUpdated(false);
                    // Clip boundary crossed. The very first index (from -1) goes through
                    // setCurrentClipIndex with false, which also re-syncs audio; later crossings
                    // pass true and skip that sync.
                    if (currentClipIndex != index) {
                        LogUtil.debug(
                                "ClearVideoPath",
                                "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                        + currentClipIndex + "index:" + index
                                        + "fx_play_cur_time:" + fxPlayCurTime);
                        if (currentClipIndex == -1) {
                            setCurrentClipIndex(index, false);
                        } else {
                            setCurrentClipIndex(index, true);
                        }

                        ArrayList<ClipEntity> mediaList = timelineManager
                                .getTimeline().getClipList();
                        // Both indices are range-checked before either clip is read, since the
                        // clip list may have changed since the index was stored.
                        if (currentClipIndex >= 0 && mediaList != null && mediaList.size() - 1 >= currentClipIndex) {
                            if (index >= 0 && mediaList.size() - 1 >= index) {
                                final ClipEntity fromClip = mediaList
                                        .get(currentClipIndex);
                                final ClipEntity toClip = mediaList
                                        .get(index);
                                // Leaving a video clip for an image clip stops the shared video
                                // player and clears the engine's video path; the image-to-video
                                // branch takes no action here.
                                if (fromClip.type == SourceType.Video && toClip.type == SourceType.Image) {
                                    MediaPin.stopVideoStatic();
                                    playbackEngine.resetVideoFilePath();
                                } else if (fromClip.type == SourceType.Image && toClip.type == SourceType.Video) {
                                }

                            }

                        }

                        // Stored only after the transition check, because that check needs the old
                        // index to find the clip being left.
                        currentClipIndex = index;
                    }

                    LogUtil.debug("handler", "index:" + index);
                    break;
                }
                case 6: {
                    // Clip selection: arg1 0 is the manual path (play mode 1, video path reset,
                    // timeline jump to the clip start) and obj is the clip index. An index past
                    // the end wraps to clip 0.
                    int auto = msg.arg1;
                    int index = (Integer) msg.obj;

                    ArrayList<ClipEntity> mediaList = timelineManager
                            .getTimeline().getClipList();
                    if (mediaList != null && mediaList.size() > 0) {
                        if (index >= mediaList.size()) {
                            index = 0;
                        }

                        LogUtil.debug("ClearVideoPath",
                                "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + currentClipIndex + " index:" + index + " auto:" + auto);
                        boolean isClickSameClips = false;
                        // Re-selecting the clip already playing keeps its video path, so the
                        // player doesn't reload the same file.
                        if (currentClipIndex == index) {
                            isClickSameClips = true;
                        }
                        currentClipIndex = index;
                        final ClipEntity clip = mediaList
                                .get(currentClipIndex);
                        if (auto == 0) {

                            playbackEngine.setPlayMode(1);

                        }
                        if (clip.type == SourceType.Video) {
                            if (auto == 0) {
                                // The seek below uses the playhead before the timeline jump, so
                                // this flag makes the next readiness report (message 26) seek
                                // again with the updated time.
                                needSeekVideo = true;
                                LogUtil.debug("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                if (!isClickSameClips) {
                                    playbackEngine.resetVideoFilePath();
                                }
                            }

                            // With no trim, the file position is just the offset into the clip:
                            // playhead 13 s in a clip starting at 10 s seeks to 3000 ms; with 2 s
                            // trim it would be 5000 ms.
                            float local_time = clip.trimStartTime;
                            if(local_time==0){
                                playbackEngine.seekVideo((int)((fxPlayCurTime - clip.gVideoClipStartTime)*1000.0f));
                            }else{

                                float time = fxPlayCurTime - clip.gVideoClipStartTime
                                        + local_time;
                                playbackEngine.seekVideo((int)(time*1000.0f));
                            }
                        } else {
                            // Image clip: stop the shared video player and ask the engine to clear
                            // its video frame; the path is reset only on the manual path.
                            MediaPin.stopVideoStatic();
                            if (auto == 0) {
                                playbackEngine.resetVideoFilePath();
                            }
                            playbackEngine.requestClear();

                        }
                        if (auto == 0) {
                            // Only a manual selection moves the timeline to the clip's start; an
                            // automatic one keeps the current playhead.
                            playbackEngine.seekTo(timelineManager.getClipTime(index));
                        }
                        // Re-read after the possible jump so later time math starts from the new
                        // position.
                        fxPlayCurTime = playbackEngine.getRenderTime();
                        // Automatic selections pass true and skip the audio re-sync; manual ones
                        // pass false, which calls syncPlayback.
                        setCurrentClipIndex(index, auto == 1 ? true : false);
                        timelineManager.setClipClicked(true);
                    }
                    break;
                }
                case 8: {
                    // Loads mediaDatabase into the timeline and refreshes it. Ignored until
                    // needsReloadOnFocus is set by the first focus-driven reload.
                    if (needsReloadOnFocus) {
                        timelineManager
                                .setMediaDatabase(mediaDatabase);
                        timelineManager
                                .refresh(true, 0);
                        playbackEngine.setPlayMode(1);

                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 200 ms after the refresh. setPlayState receives the
                                // engine's current state, which is false when stopped, so its
                                // start branch toggles playback on; audio services are bound or
                                // resumed first.
                                if (isPlaying) {
                                    resumeAudioServices();
                                    if (!playbackEngine.isPlaying()) {
                                        setPlayState(playbackEngine.isPlaying(), true,
                                                true);
                                    }
                                    if (playbackEngine.getPlayMode() != -1) {
                                        playbackEngine
                                                .setPlayMode(-1);
                                    }
                                }
                                isDelayedPlayDone = true;
                            }
                        }, 200);
                    }
                    break;
                }
                case 21: {
                    LogUtil.debug("showExportDialog", "showExportDialog---11111");
                    // startExport sets export state 4 before sending message 20, so on that path
                    // the progress dialog and export notification are skipped and control passes
                    // straight to ShareActivity.
                    if (ExportStateManager.getExportState() != 4) {
                        showExportDialog();
                        setExportingNotification(mediaDatabase);
                    }

                    if (ExportStateManager.getExportState() == 4) {
                        // Before leaving, the engine is unmuted, its background work released, its
                        // view removed and the render thread stopped when one is used; the field
                        // is then nulled so later messages are dropped.
                        if (playbackEngine != null) {
                            playbackEngine.setMuteState(false);
                            playbackEngine
                                    .releaseBackground();
                            glViewContainer
                                    .removeView(playbackEngine.getRenderView());
                            if (true == FxConfig.useRenderThread
                                    && playbackEngine.getRenderView() != null) {
                                HLRenderThread.stopRender();
                            }
                            playbackEngine = null;
                        }

                        isShareLaunched = true;

                        // Hands the whole database and the render size to ShareActivity with
                        // export type "4", then finishes this activity.
                        Intent intent = new Intent(MomentHighlightActivity.instance,
                                ShareActivity.class);
                        intent.putExtra("serializableImgData",
                                mediaDatabase);
                        intent.putExtra("glViewWidth", glViewWidth);
                        intent.putExtra("glViewHeight", glViewHeight);
                        intent.putExtra("exportvideoquality", exportQuality);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("videoLength", SystemUtility
                                .getTimeMinSecFormt((int) (totalTime * 1000.0f)));
                        intent.putExtra("isClip1080p", isClip1080p);
                        intent.putExtra("isHighlightShow", true);
                        intent.putExtra("source", mSource);
                        intent.putExtra("isClickVideoHighlight", isClickVideoHighlight);

                        VideoEditorApplication.shareState = 0;
                        startActivity(intent);
                        finish();
                    } else if (ExportStateManager.getExportState() == 0) {
                        // Starts the transcode off the main thread with the export and temp
                        // directories from FileManager and the value 100.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ExportStateManager
                                        .startTranscode(
                                                VideoEditorApplication.getInstance(),
                                                FileManager.getExportDir(),
                                                FileManager.getTmpDir(),
                                                100, null);
                            }
                        }).start();
                    } else if (ExportStateManager.getExportState() == 3) {
                        // Starts encoder output off the main thread, sized to the current render
                        // view and using exportQuality.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                playbackEngine
                                        .beginOutput(
                                                exportQuality,
                                                playbackEngine.getRenderView().getWidth(),
                                                playbackEngine.getRenderView().getHeight()

                                        );
                            }
                        }).start();

                    } else if (ExportStateManager.getExportState() == 2
                            && mediaDatabase.getClipArray().get(0) != null) {

                        Handler exportHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {

                                switch (msg.what) {
                                    // 视频处理进度
                                    case 0:
                                        Bundle data = msg.getData();
                                        long progress = data.getLong("progress");
                                        long total = data.getLong("total");
                                        int progressRate = (int) ((progress * 100) / total);

                                        progressBar.setProgress(progressRate);
                                        progressBar.setMax(100);
                                        break;
                                    // 视频处理完成
                                    case 1:
                                        Intent intent = new Intent();
                                        intent.setClass(MomentHighlightActivity.instance,
                                                ShareActivity.class);
                                        intent.putExtra(
                                                "path",
                                                ExportStateManager.exportFilePath);
                                        intent.putExtra("exporttype", "2");
                                        intent.putExtra("date", mediaDatabase);
                                        intent.putExtra("isDraft", true);
                                        intent.putExtra("enableads", true);
                                        intent.putExtra("export2share", false);
                                        intent.putExtra("isClip1080p", isClip1080p);
                                        VideoEditorApplication.shareState = 0;

                                        intent.putExtra("isClickVideoHighlight", isClickVideoHighlight);
                                        if (true == FxConfig.useRenderThread) {
                                            playbackEngine.getRenderView()
                                                    .setVisibility(View.INVISIBLE);
                                        }
                                        playbackEngine.releaseBackground();
                                        instance.startActivity(intent);
                                        PreviewView.isExporting = false;
                                        isPreviewing = false;
                                        VideoEditorPrefs.setExportFlag(
                                                MomentHighlightActivity.instance,
                                                "idle");
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();

                                        }
                                        dialog = null;
                                        instance.finish();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                    }
                } break;
                // Seek-bar drag: obj is the target in seconds and "state" is "move" while dragging
                // or "up" on release. Every drag seeks the engine; clip-transition work runs only
                // on release.
                case 5: {
                    Bundle data = msg.getData();

                    playbackEngine.setPlayMode(-1);

                    fxPlayCurTime = (Float) msg.obj;
                    int totalTime1 = (int) (totalTime * 1000.0f);
                    int curTime1 = (int) (fxPlayCurTime * 1000.0f);
                    LogUtil.debug("Seek", "mag: curTime==0");
                    // A target below one fiftieth of the total snaps to 0. Example: total 60 s,
                    // target 1 s gives 60000 / 1000 = 60, so it resets; target 1.5 s gives 40 and
                    // is kept.
                    if (curTime1 != 0) {
                        int mag = totalTime1 / curTime1;
                        LogUtil.debug("Seek", "mag:" + mag);
                        if (mag >= 50) {
                            fxPlayCurTime = 0;
                        }
                    } else {
                        LogUtil.debug("Seek", "mag: curTime==0");
                    }
                    currentTimeView.setText(SystemUtility
                            .getTimeMinSecFormt((int) fxPlayCurTime * 1000));

                    float last_play_time = playbackEngine.getRenderTime();
                    // After the timeline seek the audio services are told the new render position
                    // without changing whether they play.
                    playbackEngine.seekTo(fxPlayCurTime);
                    syncPlayback(-1);

                    LogUtil.debug("EDITORACTIVITY", "last_play_time:"
                            + last_play_time + ",fx_play_cur_time:"
                            + fxPlayCurTime);

                    String state = data.getString("state");
                    if (!state.equals("move")) {

                        int index = Integer.valueOf(timelineManager.getClipIndex(fxPlayCurTime));
                        ArrayList<ClipEntity> mediaList = timelineManager
                                .getTimeline().getClipList();
                        if (mediaList == null) {
                            break;
                        }
                        // When no clip has been tracked yet, the index is derived from the
                        // engine's render time.
                        if (currentClipIndex < 0) {
                            currentClipIndex = timelineManager.getClipIndex(playbackEngine.getRenderTime());
                        }
                        int cur_clip_size = mediaList.size();
                        // Out-of-range indices stop here because the clip list can be shorter than
                        // an index stored earlier.
                        if (currentClipIndex >= cur_clip_size || index >= cur_clip_size) {
                            break;
                        }
                        final ClipEntity fromClip = mediaList
                                .get(currentClipIndex);
                        final ClipEntity toClip = mediaList
                                .get(index);
                        int value = data.getInt("state");
                        if (value == 2) {
                            playbackEngine.setSeekMoving(true);
                        } else {
                            messageHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    playbackEngine.setSeekMoving(false);
                                }
                            }, 200);
                        }
                        LogUtil.debug("EDITORACTIVITY", "cur_clip_index:"
                                + currentClipIndex + ",index:" + index
                                + "clipCur.type=" + fromClip.type.toString());
                        // Crossing from video into an image clip stops the shared video player.
                        // Staying inside a video clip seeks its file to trim + (playhead - clip
                        // start): trim 1 s, start 10 s, playhead 14 s gives 5000 ms.
                        if (currentClipIndex != index && fromClip.type == SourceType.Video
                                && toClip.type == SourceType.Image) {
                            MediaPin.stopVideoStatic();
                        } else if (currentClipIndex == index && fromClip.type == SourceType.Video) {
                            float local_time = fromClip.trimStartTime + fxPlayCurTime - fromClip.gVideoClipStartTime;
                            LogUtil.debug("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + local_time);
                            playbackEngine.seekVideo((int)(local_time*1000.0f));
                        }

                        // On a clip change the static video path is reset. A video target on
                        // release marks a pending seek and resets the engine's path, so the
                        // readiness report repositions it; an image target clears the frame.
                        if (currentClipIndex != index) {
                            LogUtil.debug(
                                    "ClearVideoPath",
                                    "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                            + currentClipIndex + " index"
                                            + index);
                            MediaPin.resetVideoFilePath();
                            if (toClip.type == SourceType.Video) {
                                if (data.getString("state").equals("up")) {
                                    needSeekVideo = true;
                                    LogUtil.debug("ClearVideoPath",
                                            "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");

                                    playbackEngine.resetVideoFilePath();

                                }
                            } else {
                                playbackEngine.requestClear();
                            }
                            currentClipIndex = index;
                            setCurrentClipIndex(currentClipIndex, true);
                        }
                        LogUtil.debug("handler", "index:" + index);
                    }
                    break;
                }
                // Resets to the start: marks playback paused, pauses engine and services through
                // setPlayState, zeroes the playhead and seek bar, and sets the index to -1 before
                // selecting clip 0 so the next time update treats the clip as new.
                case 0:
                    isPlaybackPaused = true;

                    setPlayState(true, true, false);

                    fxPlayCurTime = 0;
                    currentClipIndex  = -1;
                    setCurrentClipIndex(0, true);

                    editorSeekBar.setProgress(0);

                    if (audioService != null) {

                        // Services are rewound to 0 ms and marked not playing, matching the engine
                        // reset that follows.
                        audioService.syncPlayState(0, false);
                    }
                    if (voiceService != null) {
                        voiceService.syncPlayState(0, false);
                    }


                    playbackEngine.resetPlayState();
                    break;
                case 20: {
                    // First step of export: unbinds both audio services, pauses playback if it is
                    // running, then queues message 21, which acts on the export state.
                    LogUtil.debug("showExportDialog", "showExportDialog---22222");
                    isExporting = false;
                    isPreviewing = true;
                    releaseServices();
                    if (playbackEngine.isPlaying()) {
                        setPlayState(playbackEngine.isPlaying(),
                                true, false);
                    }
                    messageHandler.sendEmptyMessage(21);
                    break;
                }
                case 4: {
                    // Total length arrives in seconds as a Float in obj; the labels restart at 0
                    // and the seek bar range is set to the total.
                    totalTime = (Float) msg.obj;
                    currentTimeView.setText(SystemUtility.getTimeMinSecFormt(0));
                    totalTimeView.setText(SystemUtility
                            .getTimeMinSecFormt((int) (totalTime * 1000.0f)));
                    editorSeekBar.setMax(totalTime);
                    break;
                }
                case 27: {
                    if (currentClipIndex < 0) {
                        currentClipIndex = timelineManager.getClipIndex(playbackEngine.getRenderTime());
                    }
                    int seek_complete = msg.getData().getInt("cur_time_seek_complete");
                    ArrayList<ClipEntity> mediaList = timelineManager
                            .getTimeline().getClipList();
                    if (mediaList != null) {
                        if (currentClipIndex >= mediaList.size()) {
                            currentClipIndex = timelineManager.getClipIndex(playbackEngine.getRenderTime());
                        }

                        final ClipEntity clip = mediaList
                                .get(currentClipIndex);
                        float trimStartTime = clip.trimStartTime;
                        LogUtil.debug("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trimStartTime + " new_time_float=" + (timelineManager.getClipStartTime(currentClipIndex) + ((float) seek_complete / 1000.0f - trimStartTime)));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 背景音乐播放服务连接，连接后同步音乐列表和播放进度
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // On connection, loads the background music and sound list from mediaDatabase, moves
            // to the engine's render time in milliseconds when an engine exists (else it keeps its
            // own position) and starts playing.
            audioService = ((AudioClipService.AudioBinder) service)
                    .getService();
            if (audioService != null) {

                audioService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                if (playbackEngine != null)
                    audioService
                            .seekTo((int) (playbackEngine
                                    .getRenderTime() * 1000));
                audioService.play();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the service reference is cleared; isAudioBound stays as it was, so
            // unbindAudioService still releases the binding.
            audioService = null;
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request 14 comes from the slideshow-setting screen opened in initViews.
        switch (requestCode) {
            case 14:
                // Back from SlideshowSetting returns no data: nothing changes.
                if (resultCode != RESULT_OK || data == null) {
                    break;
                }
                // The result may carry a chosen SoundEntity and an edited database; the database
                // replaces the activity's own before the sound is applied.
                SoundEntity sound = (SoundEntity) data.getSerializableExtra("sound");
                mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                boolean isClickUserVideoShow = data.getBooleanExtra("isClickUserVideoShow", false);
                if (mediaDatabase != null) {
                    if (sound != null) {
                        // Choosing the "none" sound clears the background-music list; any other
                        // choice also clears it first and then adds the new sound, so at most one
                        // background track remains.
                        if (sound.name
                                .equals(getString(com.xcamera.bvideo.cam.R.string.fm_sound_none))) {
                            if (mediaDatabase.getSoundList() != null) {

                                mediaDatabase.getSoundList().clear();
                                mediaDatabase.upCameraClipAudio();
                            }

                        } else {
                            if (mediaDatabase.getSoundList() != null) {
                                mediaDatabase.getSoundList().clear();
                                mediaDatabase.upCameraClipAudio();
                            }

                            // The new track spans the timeline from 0 to the total in
                            // milliseconds. If the database reports 0, the timeline's duration or
                            // the last known totalTime is used: a 42.5 s timeline gives 42500.
                            sound.gVideoStartTime = 0;
                            // 根据媒体列表计算视频的总时间
                            sound.gVideoEndTime = mediaDatabase
                                    .getTotalDuration();

                            if (sound.gVideoEndTime == 0) {
                                if (timelineManager != null
                                        && timelineManager.getTimeline() != null) {
                                    sound.gVideoEndTime = (int) (timelineManager
                                            .getTimeline().getTotalDuration() * 1000);
                                } else if (totalTime > 0) {
                                    sound.gVideoEndTime = (int) (totalTime * 1000);
                                }
                            }

                            mediaDatabase.addSoundEntity(sound);
                        }
                        // Only a connected background service gets the new list; a service bound
                        // later reads it from mediaDatabase in onServiceConnected.
                        if (audioService != null) {
                            audioService.setSoundList(mediaDatabase.getSoundList());
                        }
                    }
                }

                // Forces resume after the reload. A user-video result rebuilds the player from
                // time 0 and clip 0; otherwise message 8 refreshes the timeline inside the
                // existing engine.
                isPlaying = true;
                if (isClickUserVideoShow) {
                    editorRenderTime = 0;
                    editorClipIndex = 0;
                    reloadEditor();
                } else {
                    Message msg=new Message();
                    msg.what = 8;
                    messageHandler.sendMessage(msg);
                }


                break;
        }
    }

    public MomentHighlightActivity() {
        super();
        String[] fontName = new String[]{
                "AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT",
                "POINTY", "HELVETICA_NEUE_LT_PRO_BD", "UN_FINISHED",
                "FUTURA_MD_BT", "DIDOT",
                "BIRTH_OF_A_HERO", "SKETCHETIK"};


    }

    //设置back按钮响应函数
    @Override
    public void onBackPressed() {
        // Pauses the engine and audio services before finishing, so nothing keeps playing while
        // the activity is torn down by VideoEditorApplication.finishActivity.
        if (playbackEngine != null && playbackEngine.isPlaying()) {
            setPlayState(playbackEngine.isPlaying(), true,
                    false);
        }

        if (!isFinishing()) {
            VideoEditorApplication.finishActivity(this);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Captures play state, position and clip before the resize, so the rebuild posted 50 ms
        // later resumes at the same point in the same state.
        currentOrientation = getResources().getConfiguration().orientation;
        if (playbackEngine != null && timelineManager != null) {
            isPlaying = playbackEngine.isPlaying();
            editorRenderTime = playbackEngine.getRenderTime();
            editorClipIndex = timelineManager.getClipIndex(editorRenderTime);
        }
        super.onConfigurationChanged(newConfig);
        // Recomputes screen and render sizes for the new configuration and swaps the rotate-button
        // icon.
        updateViewSize();
        LogUtil.info("MomentHighlightActivity", "onConfigurationChanged() currentOrientation = " + currentOrientation);
        LogUtil.info("MomentHighlightActivity", "onConfigurationChanged() screenWidth = " + screenWidth + "| screenHeight = " + screenHeight);
        LogUtil.info("MomentHighlightActivity", "onConfigurationChanged() glViewWidth = " + glViewWidth + "| glViewHeight = " + glViewHeight);


        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadEditor();
            }
        }, 50);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentOrientation = getResources().getConfiguration().orientation;
        LogUtil.info("MomentHighlightActivity", "onCreate() currentOrientation = " + currentOrientation);
        instance = this;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        uiHandler = new Handler();
        Intent intent = getIntent();
        // All playback state comes from extras; missing values fall back to time 0, clip 0,
        // paused, default source and not just-show.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        isPlaying = intent.getBooleanExtra("isPlaying", false);
        glOriginWidth = intent.getIntExtra("glWidthEditor", glOriginWidth);
        glOriginHeight = intent.getIntExtra("glHeightEditor", glOriginHeight);
        isClip1080p = intent.getBooleanExtra("isClip1080p", false);
        mSource = intent.getIntExtra("source", AlbumConfig.SOURCE_DEFAULT);
        isJustShow = intent.getBooleanExtra("justShow", false);
        isClickVideoHighlight = intent.getBooleanExtra("isClickVideoHighlight", false);
        // When the editor did not pass its render size, computeVideoSize supplies it: elements 1
        // and 2 are used as width and height, and element 3 equal to 1 marks 1080p.
        if (glOriginWidth == 0 || glOriginHeight == 0) {
            int[] glViewRatio = AlbumDbManager.getInstance()
                    .computeVideoSize(mediaDatabase);
            glOriginWidth = glViewRatio[1];
            glOriginHeight = glViewRatio[2];
            isClip1080p = (glViewRatio[3] == 1) ? true : false;
        }

        // Runs before setContentView, so screenPlayButton is still null and only the sizes are
        // computed here.
        updateViewSize();
        setContentView(R.layout.activity_moment_highlight);
        // initViews also sets needsLayoutRefresh, which defers building the player to the first
        // window focus.
        initViews();
        setupOrientationListener();
        // 设置媒体进度条媒体数据
        editorSeekBar.setList(mediaDatabase);
        // 设置是当前箭头位置
        mediaDatabase.setCurrentClip(editorClipIndex);
        // Selects the clip the editor had open so the database's current clip matches the restored
        // position.
        currentClip = mediaDatabase.getCurrentClip();
        LogUtil.info("MomentHighlightActivity", "onCreate() glOriginWidth = " + glOriginWidth + "| glOriginHeight = " + glOriginHeight);
        LogUtil.info("MomentHighlightActivity", "onCreate() screenWidth = " + screenWidth + "| screenHeight = " + screenHeight);
        LogUtil.info("MomentHighlightActivity", "onCreate() glViewWidth = " + glViewWidth + "| glViewHeight = " + glViewHeight);
    }

    @Override
    protected void onDestroy() {
        // Stops the sensor listener first so it cannot request an orientation on a destroyed
        // activity, then releases the audio bindings and the shared video player.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        releaseServices();
        super.onDestroy();
        LogUtil.debug("ClearVideoPath", "EditorActivity.onDestroy");

        MediaPin.releasePlayer();

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug("VIDEOEDIT", "MomentHighlightActivity onPause");
        // Remembers whether playback was running, then pauses the engine, its background work and
        // both audio services.
        if (playbackEngine != null && playbackEngine.isPlaying()) {
            isPlaying_before = true;
            playbackEngine.pausePlayer();
            playbackEngine.pauseAll();
            pauseAudioServices();
        } else {
            isPlaying_before = false;
        }
        if (playbackEngine != null) {
            playbackEngine.setMuteState(false);
            // Background resources are released only when the activity is finishing; a plain pause
            // keeps them for onResume.
            if (isFinishing()) {
                playbackEngine.releaseBackground();
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug("MomentHighlightActivity", "onResume=====");
        // Restarts playback 800 ms after resume when it was running at pause; togglePlay flips the
        // paused engine back on and the services are rebound or resumed.
        if (isPlaying_before) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playbackEngine.togglePlay();
                    resumeAudioServices();
                }

            }, 800);
        }

        // onPause sets the engine's mute state to false and onResume sets it back to true.
        if (playbackEngine != null) {
            playbackEngine.setMuteState(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SystemRuntimeInfo.logMemory("EditorActivity onStop before:");
        LogUtil.debug("VIDEOEDIT", "EditorActivity onStop");
        // Audio services are unbound on every stop; resumeAudioServices binds them again when
        // playback restarts.
        releaseServices();
        LogUtil.debug("ClearVideoPath", "EditorActivity.onStop");
        SystemRuntimeInfo.logMemory("EditorActivity onStop after:");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.debug("MomentHighlightActivity", "onWindowFocusChanged()==============" + hasFocus);
        // Runs once, on the first focus after initViews, when the container has been laid out:
        // builds the player, enables message 8, schedules the tip and sets the rotate icon.
        if (needsLayoutRefresh) {
            needsLayoutRefresh = false;
            reloadEditor();

            needsReloadOnFocus = true;
            showTipsDelayed();
            if (screenPlayButton != null) {
                // Shows the play-rotate icon when the view's shape mismatches the screen: on a
                // 2340x1080 landscape screen a 1080x1920 source fits to 607x1080, height is at
                // least width, so the play icon appears.
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (glViewHeight >= glViewWidth) {
                        screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_play);
                    } else {
                        screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_off);
                    }
                } else {
                    if (glViewHeight <= glViewWidth) {
                        screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_play);
                    } else {
                        screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_off);
                    }
                }
            }

        }


    }

    public void onClipsChanged() {
    }


    /**
     * starts exporting slide show
     */
    private void startExport() {
        LogUtil.debug("showExportDialog", "showExportDialog---44444");


        // prepareExport runs before any check, even when the export is refused below.
        Tools.prepareExport();

        // Export proceeds only when the database has a convert type other than -1 or its first
        // clip has a nonzero ffVideoRate; otherwise an info toast is shown.
        if (mediaDatabase.getConvertType() != -1 || mediaDatabase.getClipArray()
                .get(0).ffVideoRate != 0) {

            // State 4 is what message 21 reads to skip the progress dialog and open ShareActivity
            // directly.
            ExportStateManager.setExportState(4);
            /**
             * 检测视频片段辨率
             */
            ArrayList<MediaClip> filterMediaClipArray = mediaDatabase
                    .getClipArray();
            int count = filterMediaClipArray.size();
            MediaClip tmpVideoClip;
            HashMap<String, String> map;
            boolean videoOversize = false;
            // Any video clip whose real pixel count exceeds FxConfig's maximum width times height
            // blocks the export with a toast; the scan stops at the first such clip.
            for (int i = 0; i < count; i++) {
                tmpVideoClip = filterMediaClipArray.get(i);

                if (tmpVideoClip.mediaType == VideoEditData.VIDEO_TYPE
                        && (tmpVideoClip.getHeightReal() * tmpVideoClip.getWidthReal())
                        > (FxConfig.maxVideoHeight * FxConfig.maxVideoWidth)) {
                    videoOversize = true;
                    map = new HashMap<String, String>();
                    map.put("videowh",
                            tmpVideoClip.getWidthReal() + "*" + tmpVideoClip.getHeightReal());
                    map.put("rotation",
                            tmpVideoClip.getVideoRotation() + "");
                    map.put("maxwh", FxConfig.maxVideoWidth + "*"
                            + FxConfig.maxVideoHeight);
                    map.put("appver", AppConfigUtil.getVersionName(instance));
                    map.put("os:", AppConfigUtil.getOsVersion());
                    map.put("cpuname", AppConfigUtil.getCpuName());
                    map.put("model", AppConfigUtil.getDeviceModel());
                    map.put("androidid",
                            AppConfigUtil
                                    .getAndroidId(instance));
                    break;
                }
            }
            if (videoOversize) {
                ToastHelper.showTextWithDuration(getResources().getString(
                        com.xcamera.bvideo.cam.R.string.too_big_video), -1, 1);
                return;
            }

            // Quality is set globally on PreviewView before the output size is chosen.
            PreviewView.setOutputQuality(exportQuality);

            // 挑选合适的分辨率生成视频
            int maxWidth = Math.max(screenWidth, screenHeight);
            // Bounds the video by the screen's long and short sides while keeping the render
            // aspect. Example: screen 1080x2340 gives 2340 by 1080; a 607x1080 view has ratio 0.56
            // ≤ 2.17, so width becomes 607 * 1080 / 1080 = 607 and height stays 1080.
            int minWidth = Math.min(screenWidth, screenHeight);
            int maxVideoWidth = maxWidth;
            int maxVideoHeight = minWidth;
            if (glViewWidth * 1.0f / glViewHeight <= maxWidth * 1.0f / minWidth) {
                maxVideoWidth = glViewWidth * minWidth / glViewHeight;
            } else {
                maxVideoHeight = glViewHeight * maxWidth / glViewWidth;
            }

            // 根据导出所选质量对应的分辨率获取实际导出的分辨率
            int[] ratio = PreviewView.getBestOutSize(
                    timelineManager.getTimeline(), maxVideoWidth,
                    maxVideoHeight);
            // Output size chosen by PreviewView.getBestOutSize for the timeline within the bounds
            // computed above.
            int videoWidth = ratio[0];
            int videoHeight = ratio[1];
            float totalDurationFlt = timelineManager.getTimeline().getTotalDuration();
            int clipMediaNumber = mediaDatabase.getClipArray().size();


            // Space estimate in KB: (w·h·seconds·3.2 + seconds·40960) / 1024. For 1280x720 over 30
            // s: 88473600 + 1228800 = 89702400, divided by 1024 gives 87600 KB.
            double videoDataSize = videoWidth * videoHeight * totalDurationFlt;
            long freeSpaceNeed = ((long) (videoDataSize * 3.2)
                    + (long) (totalDurationFlt * 40960.0f)) / 1024;
            // 检测手机存储和SD卡存储的剩余空间大小
            int currentStorageId = VideoEditorApplication.isUseSecondaryStorage() ? 2 : 1;
            // Storage 2 is the secondary store when it is in use, else storage 1.
            long freeSpaceTemp = Tools.getSdCardFreeSizeKb(currentStorageId);
            Tools.showExportInfo(freeSpaceTemp, freeSpaceNeed, videoWidth, videoHeight, 0);

            // When the current store is short, export stops if there is no second store or the
            // other store is also short; otherwise the app switches storage, shows a tip and
            // continues.
            if (freeSpaceNeed > freeSpaceTemp) {

                if (!VideoEditorApplication.hasSecondStorage) {
                    ToastHelper
                            .showTextWithDuration("Only one sd card~"
                                    + getResources()
                                    .getString(
                                            com.xcamera.bvideo.cam.R.string.noenough_space_ex)
                                    + ","
                                    + getResources()
                                    .getString(
                                            com.xcamera.bvideo.cam.R.string.noenough_space_ex_need)
                                    + " "
                                    + freeSpaceNeed
                                    + " KB, "
                                    + getResources()
                                    .getString(
                                            com.xcamera.bvideo.cam.R.string.noenough_space_ex_cur)
                                    + " " + freeSpaceTemp
                                    + " KB ", -1, 6000);
                    return;
                }

                // 检查另一个存储卡的空间大小
                long noneCurrentAvailableSpace;
                int tipResId;
                int switchStorage;
                if (currentStorageId == 1) {
                    noneCurrentAvailableSpace = Tools.getSdCardFreeSizeKb(2);
                    tipResId = com.xcamera.bvideo.cam.R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    switchStorage = 1;
                } else {
                    noneCurrentAvailableSpace = Tools.getSdCardFreeSizeKb(1);
                    tipResId = com.xcamera.bvideo.cam.R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    switchStorage = 0;
                }
                if (freeSpaceNeed >= noneCurrentAvailableSpace) {

                    ToastHelper
                            .showTextWithDuration("Have two sd card~"
                                    + getResources()
                                    .getString(
                                            com.xcamera.bvideo.cam.R.string.noenough_space_ex)
                                    + ","
                                    + getResources()
                                    .getString(
                                            com.xcamera.bvideo.cam.R.string.noenough_space_ex_need)
                                    + " "
                                    + freeSpaceNeed
                                    + " KB, "
                                    + getResources()
                                    .getString(
                                            com.xcamera.bvideo.cam.R.string.noenough_space_ex_cur)
                                    + " "
                                    + noneCurrentAvailableSpace
                                    + " KB ", -1, 6000);
                    return;
                }
                showSpaceWarning(instance, tipResId, switchStorage);
            }

            LogUtil.debug("showExportDialog", "showExportDialog---33333");
            // Export continues on messageHandler through messages 20 and 21 after this method
            // returns.
            Message msg1 = new Message();
            msg1.what = 20;
            messageHandler.sendMessage(msg1);

            for (int i = 0; i < clipMediaNumber; i++) {
                MediaClip mediaClip2 = filterMediaClipArray.get(i);
                int lastRotation = mediaClip2.lastRotation;
                int upLevel = mediaClip2.ffVideoRate;
            }

            boolean isTheme = false;
            for (int i = 0; i < clipMediaNumber; i++) {
                MediaClip clip1 = filterMediaClipArray
                        .get(i);
                if (clip1.clipType == 1) {
                    if (!isTheme) {

                        isTheme = true;
                    }
                }
            }

            // 获取贴纸列表
            ArrayList<FxStickerEntity> m_stickerList = mediaDatabase
                    .getStickerList();
            if (m_stickerList != null && m_stickerList.size() != 0) {

                FxStickerEntity stickerEntity = null;
                for (int i = 0; i < m_stickerList.size(); i++) {
                    stickerEntity = m_stickerList.get(i);
                    if (stickerEntity.resName != null) {
                        if (stickerEntity.resName.length() > 0) {
                        }
                    }
                    stickerEntity.moveDragList.size();
                }

            }
            // 获取水印列表
            ArrayList<FxStickerEntity> waterMarkList = mediaDatabase
                    .getWaterMarkStickerList();
            if (waterMarkList != null && waterMarkList.size() != 0) {
            }
            ArrayList<FxStickerEntity> drawStickerList = mediaDatabase
                    .getDrawStickerList();
            if (drawStickerList != null && drawStickerList.size() != 0) {

                FxStickerEntity stickerEntity = null;
                for (int i = 0; i < drawStickerList.size(); i++) {
                    stickerEntity = drawStickerList.get(i);
                    stickerEntity.moveDragList.size();
                }

            }
            ArrayList<TextEntity> m_textList = mediaDatabase
                    .getTextList();
            if (m_textList != null && m_textList.size() != 0) {
                TextEntity textEntity = null;
                for (int i = 0; i < m_textList.size(); i++) {
                    textEntity = m_textList.get(i);
                    int fontType = textEntity.font_type;

                    NumberUtils.isInRange(fontType);
                    textEntity.moveDragList.size();
                }
            }
            // 获取音效。语音
            ArrayList<SoundEntity> m_recList = mediaDatabase
                    .getVoiceList();
            if (m_recList != null && (m_recList != null && m_recList.size() != 0)) {
            }
            // 获取背景音乐列表
            ArrayList<SoundEntity> soundList = mediaDatabase
                    .getSoundList();
            if (soundList != null && soundList.size() > 0) {
                Map<String, String> tmpMap = null;
                String audioPath = null;
                for (String key : VideoEditorApplication.getThemeMusicMap().keySet()) {
                    tmpMap = (Map<String, String>) VideoEditorApplication.getThemeMusicMap().get(key);
                    if (tmpMap == null) {
                        continue;
                    }
                    audioPath = soundList.get(0).path.toUpperCase();
                    if (audioPath != null
                            && audioPath.contains(tmpMap.get("fileName")
                            .toUpperCase())) {
                        break;
                    }
                }

            }

            if (!mediaDatabase.squareModeEnabled) {
                int videoMode = mediaDatabase.videoMode;
            }

            int backgroundColor = mediaDatabase.background_color;
        } else {
            ToastHelper.showTextWithDuration(getResources().getString(
                    com.xcamera.bvideo.cam.R.string.export_info), -1, 1);

        }
    }

    public void updateViewSize() {
        // Fits the source aspect into the screen, filling one side. Example: a 1920x1080 source on
        // a 1080x2340 screen gives 1080 * 1080 / 1920 = 607 ≤ 2340, so the view is 1080x607.
        // Integer division truncates.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        if (glOriginWidth > glOriginHeight) // 宽大于高
        {
            if ((glOriginHeight * screenWidth / glOriginWidth) > screenHeight) {
                glViewWidth = glOriginWidth * screenHeight / glOriginHeight;
                glViewHeight = screenHeight;
            } else {
                glViewWidth = screenWidth;
                glViewHeight = glOriginHeight * screenWidth / glOriginWidth;
            }
        } else {
            if ((glOriginWidth * screenHeight / glOriginHeight) > screenWidth) {
                glViewWidth = screenWidth;
                glViewHeight = glOriginHeight * screenWidth / glOriginWidth;
            } else {
                glViewWidth = glOriginWidth * screenHeight / glOriginHeight;
                glViewHeight = screenHeight;
            }
        }

        // Same icon rule as onWindowFocusChanged; skipped on the first call from onCreate because
        // the button is not inflated yet.
        if (screenPlayButton != null) {
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (glViewHeight >= glViewWidth) {
                    screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_play);
                } else {
                    screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_off);
                }
            } else {
                if (glViewHeight <= glViewWidth) {
                    screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_play);
                } else {
                    screenPlayButton.setBackgroundResource(R.drawable.ic_fm_screen_off);
                }
            }
        }
    }

    public boolean isDoubleClick() {
        // Returns true for a click within 1000 ms of the last accepted one. Rejected clicks don't
        // update the timestamp: accepted at t, taps at t+400 and t+900 are rejected, t+1200 is
        // accepted. A zero or negative gap counts as a new click.
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }


    void setExportingNotification(MediaDatabase mediaData) {
        // Writes export bookkeeping to preferences: the "exporting" flag, a start time tag, export
        // type 3, the paths of up to the first five clips, and the background-music count and
        // paths.
        if (mediaData == null)
            return;

        ArrayList<MediaClip> mediaList = mediaData.getClipArray();

        if (mediaList != null && mediaList.size() >= 1) {

            VideoEditorPrefs
                    .setExportFlag(
                            instance,
                            "exporting");
            VideoEditorPrefs
                    .putString(instance, "export_start_info", LogcatHelper.getTimeTag());


            VideoEditorPrefs.setExportType(instance,
                    3);

            int size = mediaList.size();
            // All five slots are blanked first, so a shorter clip list leaves no paths from an
            // earlier export.
            for (int i = 0; i < 5; i++) {
                VideoEditorPrefs.putString(instance, "export_file_"
                        + i, "");
            }
            for (int i = 0; i < size; i++) {
                if (i < 5) {
                    MediaClip clip = mediaList.get(i);
                    String path = clip.path;
                    VideoEditorPrefs.putString(instance, "export_file_"
                            + i, path);
                }
            }
            ArrayList<SoundEntity> m_bgVoiceList = mediaDatabase
                    .getSoundList();
            if (m_bgVoiceList != null) {
                int m_bgVoiceSize = m_bgVoiceList.size();
                VideoEditorPrefs
                        .putString(instance,
                                "export_bg_music_size", "" + m_bgVoiceSize);
                for (int i = 0; i < m_bgVoiceSize; i++) {
                    SoundEntity soundEntity = m_bgVoiceList.get(i);
                    VideoEditorPrefs
                            .putString(instance,
                                    "export_bg_music_path_"
                                            + i,
                                    soundEntity.path);
                }
            } else {
                VideoEditorPrefs
                        .putString(instance,
                                "export_bg_music_size", "0");
            }

        }
    }

    /**
     * 设置播放状态：播放或暂停
     *
     * @param isPlaying true为正在播放，false为暂停
     */
    public void setPlayState(boolean isPlaying, boolean playPause, boolean voiceScreenChange) {
        // The first argument is whether the engine is playing now. Playing with playPause pauses
        // and shows the play icon; playing without it only reveals the controls and schedules
        // their hiding; not playing starts playback, resuming audio unless voiceScreenChange is
        // true.
        LogUtil.debug("VIDEOSHOW", "$$$ click play/pause button");
        if (playbackEngine != null && timelineManager != null) {
            if (isPlaying) {
                if (playPause) {
                    isPlaybackPaused = true;
                    videoPlayButton.setVisibility(View.VISIBLE);
                    videoPlayButton
                            .setBackgroundResource(R.drawable.btn_fm_play_select);
                    controlView.setVisibility(View.VISIBLE);
                    pausePlayback();
                } else {

                    isPlaybackPaused = false;
                    videoPlayButton.setVisibility(View.VISIBLE);
                    videoPlayButton
                            .setBackgroundResource(R.drawable.btn_fm_pause_select);
                    controlView.setVisibility(View.VISIBLE);

                    // Tapping the player while it plays lands here: controls appear and hide again
                    // after the configured delay.
                    hideControlsDelayed();
                }
            } else {
                isPlaybackPaused = false;
                videoPlayButton.setBackgroundResource(R.drawable.btn_fm_pause_select);
                playbackEngine.togglePlay();
                playbackEngine.resumeAll();
                playbackEngine.setPlayMode(-1);
                if (!voiceScreenChange) {
                    resumeAudioServices();
                }
                hideControlsDelayed();

            }
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Pauses the player, its background work and both audio services together so the sound
        // stops with the picture.
        playbackEngine.pausePlayer();
        playbackEngine.pauseAll();

        pauseAudioServices();
        videoPlayButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置当前剪辑索引
     *
     * @param index               剪辑索引
     * @param applyCurrentClipArg 为false时同步音频进度
     */
    public void setCurrentClipIndex(int index, boolean applyCurrentClipArg) {
        // Falls back to clip 0 when the index does not resolve to a clip, so currentClip is set
        // after this call. With applyCurrentClipArg false the audio services are re-synced to the
        // render position.
        mediaDatabase.setCurrentClip(index);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);

            currentClip = mediaDatabase.getCurrentClip();
        }
        if (!applyCurrentClipArg) {
            syncPlayback(-1);
        }
        mediaDatabase.isExecution = true;
    }

    /**
     * 监听设备方向，切换横竖屏
     */
    private final void setupOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Angles in degrees: 0–30 or 330 and above request portrait; 60–120 or 230–310
                // request sensor landscape. Readings in the gaps between these bands, and the
                // unknown value of -1 reported when the device lies flat, change nothing.
                if ((rotation >= 0 && rotation <= 30) || rotation >= 330) {
                    // The latch starts false, so a first portrait reading makes no request; only a
                    // move back from landscape does.
                    if (isLandscapeRotated) {
                        LogUtil.info("MomentHighlightActivity", "OrientationEventListener() rotation = " + rotation + " | currentOrientation = " + currentOrientation);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        isLandscapeRotated = false;
                    }
                } else if (((rotation >= 230 && rotation <= 310) || (rotation >= 60 && rotation <= 120))) {
                    if (!isLandscapeRotated) {
                        LogUtil.info("MomentHighlightActivity", "OrientationEventListener() rotation = " + rotation + " | currentOrientation = " + currentOrientation);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        isLandscapeRotated = true;
                    }
                }
            }
        };
        orientationListener.enable();
    }


    /**
     * 显示相应提示popup
     */
    private void showTipsDelayed() {
        // Waits one slider animation before showing the tip. It is shown only while the activity
        // is not finishing and while the first-run check for slide settings passes, anchored to
        // the slide-setting button.
        int delayMillis = getResources().getInteger(R.integer.slider_anim_duration);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!instance.isFinishing()) {
                    if (VideoEditorPrefs.checkSlideSettingFirstRun(instance)) {
                        tipPopup = PopupTipHelper.showPopupTip(instance,
                                slideSettingLayout, R.string.tips_set_video_music_or_duration,
                                0, 0, 3, null);
                    }
                }
            }
        }, delayMillis);
    }


    /**
     * 绑定背景音乐播放服务
     */
    private synchronized void bindAudioService() {
        // An already connected service only resumes. Otherwise a binding with auto-create is
        // requested; playback starts later in onServiceConnected, and the bind result is kept for
        // unbinding.
        if (audioService != null) {
            audioService.play();
        } else {
            isAudioBound = bindService(new Intent(this, AudioClipService.class),
                    audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 重新开启背景音乐和声音播放服务
     */
    private synchronized void resumeAudioServices() {
        bindAudioService();
        bindVoiceService();
    }

    /**
     * 声音播放服务连接，连接后同步声音列表和播放进度
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Mirrors the background-music connection but loads the voice list; it also starts
            // playing at the engine's render time when an engine exists.
            voiceService = ((VoiceClipService.VoiceBinder) service).getService();
            if (voiceService != null) {

                voiceService.setMusic(mediaDatabase.f_music,
                        mediaDatabase.f_music);
                voiceService.setSoundList(mediaDatabase.getVoiceList());
                if (playbackEngine != null)
                    voiceService
                            .seekTo((int) (playbackEngine
                                    .getRenderTime() * 1000));
                voiceService.play();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            voiceService = null;
        }
    };

    /**
     * 显示导出进度弹出框
     */
    private void showExportDialog() {
        // A dialog already showing is kept, so repeated export messages don't stack dialogs.
        if (dialog != null && dialog.isShowing())
            return;
        LayoutInflater inflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_export, null);// 获取自定义布局
        dialog = null;
        dialog = new BaseDialog(instance, R.style.fade_dialog_style);

        dialog.setContentView(view);
        progressBar = (SeekBar) view.findViewById(R.id.progressBar1);
        // The progress bar is display-only: not clickable, enabled or focusable in touch mode.
        progressBar.setClickable(false);
        progressBar.setEnabled(false);
        dialog.setCanceledOnTouchOutside(false);
        progressBar.setFocusableInTouchMode(false);
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        Button btnOk = (Button) view.findViewById(R.id.bt_dialog_ok);
        // The dialog button goes through cancelExport, so it needs two presses within two seconds
        // to abort.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelExport();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first key-up of the back key counts, so a held key doesn't repeat the
                // cancel. Returning false leaves the event unconsumed, but setCancelable(false)
                // keeps back from dismissing the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    cancelExport();
                }

                return false;
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 绑定声音播放服务
     */
    private synchronized void bindVoiceService() {
        // Same pattern as bindAudioService, for the voice service.
        if (voiceService != null) {
            voiceService.play();
        } else {
            isVoiceBound = bindService(new Intent(this, VoiceClipService.class),
                    voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * 暂停背景音乐和声音播放服务
     */
    private synchronized void pauseAudioServices() {
        // Only connected services are paused. A bind still pending will start playback when its
        // onServiceConnected runs, even after this call.
        if (audioService != null) {
            audioService.pause();
        }
        if (voiceService != null) {
            voiceService.pause();
        }
    }

    /**
     * 取消unbinds播放服务
     */
    private synchronized void unbindAudioService() {
        // The field and the bound flag are cleared before unbindService, so repeated calls return
        // early. The catch keeps a failing stop or unbind from breaking the release paths.
        if (audioService == null && !isAudioBound)
            return;
        try {
            if (audioService != null) {
                // Stopping happens before unbinding so the service stops playing even if other
                // bindings keep it alive.
                audioService.stop();
            }
            audioService = null;
            isAudioBound = false;
            unbindService(audioConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消导出事件
     */
    private void cancelExport() {
        // Second press inside the window aborts the running encoder or transcode, stops the render
        // thread when one is used and, in export state 2, resets the export flags and closes the
        // dialog.
        if (isExportCancelable) {
            if (1 == exportType) {
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (0 == exportType) {
                LogUtil.debug("JNIMsg", "VideoEncoder.AbortEncode called");
                VideoEncoder.AbortEncode();
            }


            if (true == FxConfig.useRenderThread) {
                HLRenderThread.stopRender();
                HLRenderThread.releaseRender();
            }
            if (ExportStateManager.getExportState() == 2) {
                PreviewView.isExporting = false;

                VideoEditorPrefs.setExportFlag(instance, "idle");

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } else {
            ToastHelper
                    .showTextWithDuration(instance
                                    .getResources()
                                    .getString(
                                            com.xcamera.bvideo.cam.R.string.pressagain_stopexport),
                            -1, 1);
            // First press shows a toast and opens a two-second window from a background thread; a
            // press after the window closes starts the cycle again.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    isExportCancelable = true;
                    try {
                        // 2秒内再次按下返回键取消转换
                        Thread.sleep(2000);
                        isExportCancelable = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            };
            thread.start();
        }
    }

    /**
     * 取消unbinds播放服务
     */
    private synchronized void unbindVoiceService() {
        // Returns early when there is neither a connected service nor a pending binding. The
        // references are cleared before unbindService, so a failing unbind still leaves the fields
        // reset.
        if (voiceService == null && !isVoiceBound)
            return;
        try {
            if (voiceService != null) {
                voiceService.stop();
            }
            voiceService = null;
            isVoiceBound = false;
            unbindService(voiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 释放播放服务资源
     */
    private synchronized void releaseServices() {
        // Releases both audio bindings; each call returns early when there is nothing to release,
        // so this can run from onStop, onDestroy and export.
        unbindAudioService();
        unbindVoiceService();

    }


    /**
     * render窗口尺寸变化后，重建预览view
     */
    private void reloadEditor() {

        CameraActivity.recordMode = 0;
        // The old engine's view is removed and its background work released before a new one is
        // built, so only one render view and one player exist at a time.
        if (playbackEngine != null) {
            glViewContainer.removeView(playbackEngine.getRenderView());
            playbackEngine.releaseBackground();
            playbackEngine = null;
        }
        FxManager.initFxManager();
        timelineManager = null;

        // The new engine and the new TimelineManager both report to messageHandler; the render
        // view takes the fitted size, and FxManager is told the same size.
        playbackEngine = new PreviewView(this, messageHandler);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
        playbackEngine.getRenderView().setLayoutParams(lp);

        FxManager.setScreenSize(glViewWidth, glViewHeight);

        playbackEngine.getRenderView().setVisibility(View.VISIBLE);

        // Removing every child first guarantees the container holds only the new render view.
        glViewContainer.removeAllViews();
        glViewContainer.addView(playbackEngine.getRenderView());
        glViewContainer.setVisibility(View.VISIBLE);

        // timelineManager was just set to null, so this block runs on every reload: it seeks to
        // the saved time and limits seeking to the range from the saved clip to the last clip.
        if (timelineManager == null) {
            playbackEngine.seekTo(editorRenderTime);
            playbackEngine.setSeekRange(editorClipIndex, mediaDatabase.getClipArray().size()-1);

            timelineManager = new TimelineManager(this, playbackEngine, messageHandler);
            LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            // Message 8 loads the timeline. The runnable posted after it runs later in the queue
            // and reads the resulting total duration for the label.
            Message msg = new Message();
            msg.what = 8;
            messageHandler.sendMessage(msg);
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (timelineManager.getTimeline() != null) {
                        totalTime = timelineManager.getTimeline()
                                .getTotalDuration();

                        totalTimeView.setText("" + SystemUtility.getTimeMinSecFormt((int) (totalTime * 1000.0f)));
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalTime);
                    }
                }
            });
            // 800 ms later the video is placed inside the restored clip: clip start 10 s and saved
            // time 12.5 s give a 2500 ms offset, added to getTrimStartTime; image clips skip the
            // seek.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaClip currentClip1 = mediaDatabase
                            .getClip(editorClipIndex);
                    if (currentClip1 != null) {
                        if (currentClip1.mediaType == VideoEditData.VIDEO_TYPE) {
                            float clipStartTime = timelineManager.getClipStartTime(editorClipIndex);
                            float effectEditTime = (editorRenderTime - clipStartTime);
                            playbackEngine.seekVideo(currentClip1.getTrimStartTime()
                                    + (int) (effectEditTime * 1000));
                        }
                    }
                    currentTimeView.setText(SystemUtility
                            .getTimeMinSecFormt((int) (editorRenderTime * 1000)));

                }
            }, 800);
        }


    }

    /**
     * 同步音频的进度与当前slideshow视频的进度
     */
    private synchronized void syncPlayback(int val) {
        // Pushes the render position in milliseconds and the play state to each connected service.
        // A val of 0 also resumes them and 1 pauses them; every caller in this class passes -1,
        // which only syncs.
        if (this.audioService != null) {
            audioService
                    .syncPlayState(
                            (int) (playbackEngine.getRenderTime() * 1000),
                            playbackEngine.isPlaying());
        }
        if (this.voiceService != null) {
            voiceService
                    .syncPlayState(
                            (int) (playbackEngine.getRenderTime() * 1000),
                            playbackEngine.isPlaying());
        }
        switch (val) {
            case 0:
                resumeAudioServices();
                break;
            case 1:
                pauseAudioServices();
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏相关View
     */
    private void hideControlsDelayed() {
        // After the configured delay, hides the control overlay with a fade-out unless the user
        // has paused or the tip popup is showing.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               if ((tipPopup == null || !tipPopup.isShowing()) && !isPlaybackPaused) {
                  controlView.setVisibility(View.GONE);
                   Animation anim = AnimationUtils.loadAnimation(instance, R.anim.anim_alpha_out);
                   controlView.setAnimation(anim);
                }
            }

        }, getResources().getInteger(R.integer.delay_control_view_time));
    }

    /**
     * 存储空间不足时切换存储卡并提示
     */
    public static void showSpaceWarning(Context context, int tipResId, int storageIndex) {
        // storageIndex 1 selects the secondary store and any other value the primary, after which
        // storage paths are refreshed and the tip is shown for 6000 ms.
        VideoEditorApplication.setUseSecondaryStorage(storageIndex == 1);
        VideoEditorApplication.getInstance().refreshStoragePath();
        ToastHelper.showStringResWithGravity(tipResId, -1, 6000);
    }

    /**
     * 初始化组件
     */
    public void initViews() {


        deleteButton = (Button) findViewById(R.id.bt_clip_delete);
        // Clip deletion is offered only when the screen was opened as a video highlight.
        if (isClickVideoHighlight) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted before the player exists or while no valid clip is tracked.
                if (playbackEngine == null || timelineManager == null) {
                    return;
                } else if (currentClipIndex == -1 || currentClipIndex >= mediaDatabase.getClipArray().size()) {
                    return;
                }
               // The last remaining clip cannot be deleted; a toast explains instead.
               if(mediaDatabase.getClipArray().size()==1){
                   ToastHelper.showStringRes(R.string.addimg_delete_info);
                   return;
               }
                // Playback is paused before the confirmation dialog so it doesn't run behind it.
                if (playbackEngine.isPlaying()) {
                    setPlayState(playbackEngine.isPlaying(), true, false);
                }
                DialogUtil.showConfirmDialog(
                        instance,
                        null,
                        getString(R.string.dialog_video_delete_msg),
                        false,
                        false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (playbackEngine != null && timelineManager != null) {
                                    // Deletes the clip under the playhead at confirm time. The
                                    // restore point is the start of the previous clip (or clip 0)
                                    // plus its transition duration when it has a transition:
                                    // deleting clip 3, with clip 2 at 8 s and a 0.5 s transition,
                                    // resumes at 8.5 s.
                                    float timelineTime = playbackEngine.getRenderTime();
                                    int currentClip = timelineManager.getClipIndex(timelineTime);

                                    editorClipIndex = currentClip - 1;
                                    if (editorClipIndex < 0) {
                                        editorClipIndex = 0;
                                    }
                                    editorRenderTime = timelineManager.getClipStartTime(editorClipIndex);
                                    MediaClip mediaClip = mediaDatabase.getClip(editorClipIndex);
                                    FxTransEntityNew fxTransEntityNew = mediaClip.fxTransEntityNew;
                                    if (fxTransEntityNew != null) {
                                        if (fxTransEntityNew.transId > 0) {
                                            editorRenderTime = editorRenderTime + fxTransEntityNew.duration;
                                        } else if (fxTransEntityNew.effectMode == 1 && fxTransEntityNew.duration > 0) {
                                            editorRenderTime = editorRenderTime + fxTransEntityNew.duration;
                                        }
                                    }
                                    // Removal, reindexing and the theme update must run before
                                    // reloadEditor, which rebuilds the timeline from
                                    // mediaDatabase; isPlaying false keeps the rebuilt player
                                    // paused.
                                    mediaDatabase.getClipArray().remove(currentClip);
                                    mediaDatabase.updateIndex();
                                    mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, false, false);
                                    isPlaying = false;
                                    reloadEditor();

                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //cancel
                            }
                        });
            }
        });
        screenPlayButton = (Button) findViewById(R.id.bt_screen_play);
        screenPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A square source has nothing to gain from rotation and only shows a tip.
                // Otherwise the button requests the opposite of the current orientation, portrait
                // to landscape or landscape to portrait, for both source shapes.
                if (glOriginWidth == glOriginHeight) {
                    ToastHelper.showStringRes(R.string.screen_play_ratate_tip_info);
                } else {
                    if (glOriginWidth < glOriginHeight) {
                        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            LogUtil.info("MomentHighlightActivity", "bt_screen_play() currentOrientation = " + currentOrientation);
                            LogUtil.info("MomentHighlightActivity", "bt_screen_play() screenWidth = " + screenWidth + "| screenHeight = " + screenHeight);
                            LogUtil.info("MomentHighlightActivity", "bt_screen_play() glViewWidth = " + glViewWidth + "| glViewHeight = " + glViewHeight);
                        }
                    } else {
                        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            LogUtil.info("MomentHighlightActivity", "bt_screen_play() currentOrientation = " + currentOrientation);
                            LogUtil.info("MomentHighlightActivity", "bt_screen_play() screenWidth = " + screenWidth + "| screenHeight = " + screenHeight);
                            LogUtil.info("MomentHighlightActivity", "bt_screen_play() glViewWidth = " + glViewWidth + "| glViewHeight = " + glViewHeight);
                        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                }
            }
        });
        // 获取屏幕上控件和播放层
        controlView = (RelativeLayout) findViewById(R.id.rl_control_view);
        // 播放画面
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        // Defers building the player to the first window focus, when the container has its final
        // size.
        needsLayoutRefresh = true;

        // 播放器底边栏
        editorLayout = (RelativeLayout) findViewById(R.id.fm_editor);
        // Tapping the player area while it plays calls setPlayState with playPause false, which
        // keeps playing and only reveals the controls.
        editorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackEngine == null)
                    return;
                if (playbackEngine.isPlaying()) {
                    setPlayState(playbackEngine.isPlaying(), false,
                            false);
                }
            }
        });


        RelativeLayout seekBarPanel = (RelativeLayout) findViewById(R.id.rl_seekbar);
        currentTimeView = (TextView) findViewById(R.id.tx_bar_1);
        totalTimeView = (TextView) findViewById(R.id.tx_bar_2);
        editorSeekBar = (MSeekbarFm) findViewById(R.id.editor_seekbar);
        editorSeekBar.setTouchable(true);
        editorSeekBar.setProgress(0);
        // Both drag moves and release send message 5 with the value in seconds, differing only in
        // the "state" string; drag start sends nothing.
        editorSeekBar
                .setmOnSeekBarChangeListener(new MSeekbarFm.OnSeekListener() {
                    @Override
                    public void onSeekEnd(float value) {
                        Message msg = new Message();
                        msg.what = 5;
                        Bundle data = new Bundle();
                        data.putString("state", "up");
                        msg.setData(data);
                        msg.obj = value;
                        messageHandler.sendMessage(msg);

                    }

                    @Override
                    public void onSeekStart(float value) {

                    }

                    @Override
                    public void onSeekMove(float value) {
                        LogUtil.debug("cxs", "OnSeekBarChange value=" + value);
                        Message msg = new Message();
                        msg.what = 5;
                        Bundle data = new Bundle();
                        data.putString("state", "move");
                        msg.setData(data);
                        msg.obj = value;
                        messageHandler.sendMessage(msg);
                    }


                });
        videoPlayButton = (Button) findViewById(R.id.bt_video_play);
        videoPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackEngine == null)
                    return;

                // Passes the engine's state so the same button pauses a playing engine and starts
                // a stopped one.
                setPlayState(playbackEngine.isPlaying(), true, false);

                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));
            }
        });

        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_title).setBackgroundColor(
                getResources().getColor(R.color.full_screen_control_view_color));

        this.titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("");

        backButtonLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        saveLayout = (RelativeLayout) findViewById(R.id.rl_save);
        // Save is hidden in just-show mode and, when shown, ignores taps for the first 2000 ms.
        if (isJustShow) {
            saveLayout.setVisibility(View.GONE);
        } else {
            saveLayout.setVisibility(View.VISIBLE);
        }
        saveLayout.setEnabled(false);
        saveLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveLayout.setEnabled(true);
            }
        }, 2000);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();

                if (mSource != AlbumConfig.SOURCE_DEFAULT) {
                    if (mSource == AlbumConfig.SOURCE_SECONDARY) {
                    }
                }
                // Export needs an engine and a database, and the double-click filter drops
                // repeated taps within one second.
                if (playbackEngine == null) {
                    return;
                }
                if (mediaDatabase == null) {
                    return;
                }
                if (isDoubleClick()) {
                    return;
                }
                // Playback is paused before export so the engine and services stop before messages
                // 20 and 21 run.
                if (playbackEngine.isPlaying()) {
                    setPlayState(playbackEngine.isPlaying(), true, false);
                }

                mediaDatabase.hasAudio();

                // Quality comes from the "export_quality" preference, 0 when unset, and is used by
                // startExport's output settings.
                exportQuality = VideoEditorPrefs.getIntPref(
                        instance, "export_quality", 0);
                onClipsChanged();
                LogUtil.debug("showExportDialog", "showExportDialog---77777");
                startExport();
            }
        });

        slideSettingLayout = (RelativeLayout) findViewById(R.id.rl_slide_setting);
        if (isJustShow) {
            slideSettingLayout.setVisibility(View.GONE);
        } else {
            slideSettingLayout.setVisibility(View.VISIBLE);
        }
        // Opens the slideshow-setting screen with the current database; its result returns through
        // onActivityResult with request code 14.
        slideSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSource != AlbumConfig.SOURCE_DEFAULT) {
                    if (mSource == AlbumConfig.SOURCE_SECONDARY) {
                    }
                }
                Intent intent = new Intent(instance,
                        SlideshowSetting.class);
                intent.putExtra("serializableImgData", mediaDatabase);
                startActivityForResult(intent, 14);
            }
        });

    }

    /**
     * Returning false never consumes touch events, so views keep their normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
