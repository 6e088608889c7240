/*
 * Builds a video editor's timeline and drives its preview and export. It wraps a renderer, taken
 * from a PlayerCore or a GLEngine depending on FxConfig.glEngineEnabled. initData rebuilds the
 * VideoTrack from a snapshot of the MediaDatabase, and the renderer then calls onBeginRender and
 * onEndRender around each frame. In preview, onBeginRender prepares the media pins for the frame
 * time, keeps video decoding and the render clock in step, and posts time updates to uiHandler. In
 * export, onEndRender sends each rendered frame to the software encoder (or leaves it to an
 * EncodeThread), advances a 0.04-second output clock, and finishes or aborts the encoder. Much of
 * the state is static and shared with MediaPin, ExportStateManager and the encoders (isExporting,
 * exportStarted, exportEnded, outputVideoTime and the output size), and beginOutput needs a
 * timeline that initData has already built.
 */
package app.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.ExportStateManager;
import com.obsavel.videoeditor.ProjectProvider;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.TransitionConfig;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.entity.AudioEntity;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.EffectClip;
import com.obsavel.videoeditor.entity.U3dThemeEntity;
import com.obsavel.videoeditor.entity.FxEntity;
import com.obsavel.videoeditor.entity.FxInitEntity;
import com.obsavel.videoeditor.entity.MediaClip2;
import com.obsavel.videoeditor.entity.MediaDatabase;
import com.obsavel.videoeditor.entity.SoundEntity;
import com.obsavel.videoeditor.entity.TextEntity;
import com.obsavel.videoeditor.entity.U3dThemeEffectEntity;
import com.obsavel.videoeditor.entity.VoiceEntity;
import com.obsavel.videoeditor.event.EventDispatcher;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.filemanager.FxManager;
import com.obsavel.videoeditor.filemanager.MusicManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.util.ClipTimeComparator;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.MemoryUtil;
import com.obsavel.videoeditor.util.NumberUtils;
import com.obsavel.videoeditor.util.TimeUtil;

import app.media.CameraRecorder;
import app.media.EncodeThread;
import app.overlay.BitmapOverlay;
import app.overlay.U3dFx;

import hl.productor.fxlib.FrameBuffer;
import hl.productor.fxlib.FxBase;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxItem;
import hl.productor.fxlib.GLEngine;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.PinManager;
import hl.productor.fxlib.PlayerCore;
import hl.productor.fxlib.RenderListener;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.Renderer;
import hl.productor.fxlib.SourceType;
import hl.productor.fxlib.Texture;
import hl.productor.fxlib.OpenGLEnvVariables;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoProvider;
import hl.productor.fxlib.VideoTrack;
import hl.productor.fxlib.filter.ThemeFilter;
import hl.productor.fxlib.filter.TitleMoveHelper;

import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxThemeEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;

/**
 * 视频预览、处理大类文件
 */
@SuppressLint("NewApi")
public class PreviewView implements RenderListener, SurfaceTexture.OnFrameAvailableListener {


    /**
     * The constructor creates only one of videoPlayer and glPlayer, chosen by
     * FxConfig.glEngineEnabled. The renderer, getTimeline and getRenderView all read from
     * whichever one exists, so code that touches the other one sees null.
     */
    PlayerCore videoPlayer = null;
    GLEngine glPlayer = null;
    /**
     * While the GL engine is on, onEndRender returns early and counts up here until the count
     * reaches 2. The constructor and beginOutput reset it to 0, so the first two end-render
     * callbacks after each reset encode nothing.
     */
    public int beginCount = 0;
    /**
     * The pixel read-back target. With the GL engine off, its own byte buffer is the frame source
     * for encoding. With the engine on, onEndRender points it at the shared static frameBuffer, so
     * processCapture's readPixels writes there.
     */
    Texture encodeBuffer = null;
    public Renderer renderer = null;
    /**
     * Counts the frames encoded in the current export, repeated frames included. onEndRender
     * advances it and passes it to ExportStateManager.startMux, and beginOutput resets it to 0.
     */
    public static int outputFrameCount = 1;
    /**
     * The screen and view limits below are written by getBestOutSize and calculateViewSize and are
     * read again only for the export info text in progressHandler.
     */
    static int nScreenWidth;
    static int nScreenHeight;
    static int nViewMaxWidth;
    static int nViewMaxHeight;
    /**
     * Holds the texture most recently made for a bitmap overlay. onBeginRender creates a new
     * Texture each time an overlay is flagged for update and hands it to that overlay's FxItem.
     */
    Texture overlayBuffer = null;

    /**
     * When this is true and FxConfig.soundMixEnabled is set, addVolume fills the gaps around the
     * video soundtracks with silent looping music clips before it registers the music.
     */
    public boolean closeAddMusic = false;
    /**
     * Maps clip entities to MediaPin objects (obtainPin, getPinForClip) and render textures back
     * to their pins (getPinForTexture). Its imagePins list is the bounded cache of decoded image
     * pins that limitImageCache trims.
     */
    PinManager clipManager = new PinManager();
    /**
     * Set on the first exported frame and cleared when the export finishes or aborts. In software
     * encoding it makes the encoder file open only once, and progressHandler reports completion at
     * 100 only while it is false.
     */
    boolean encoderOpened = false;
    /**
     * Set to FileManager.getCameraVideoPath() when the encoder is first opened in an export, then
     * passed to ExportStateManager.startMux at the end of a software-encoded export.
     */
    public static String outputPath;
    /**
     * While isExporting is set, both render callbacks take their export paths and do nothing
     * unless ExportStateManager reports state 3 or 4. beginOutput sets it only after resetting the
     * export state.
     */
    public static boolean isExporting;
    /**
     * Guards beginOutput against starting twice. It is cleared by resetPlayState, by the
     * constructor and when the encoder stops mid-export.
     */
    public static boolean exportStarted;
    /**
     * Set once the output clock reaches the total duration. Both render callbacks then return at
     * once until resetPlayState or a new instance clears it.
     */
    public static boolean exportEnded = false;

    /**
     * Static, so every instance shares the application context taken from VideoEditorApplication
     * in the constructor.
     */
    public static Context appContext;
    /**
     * Static and overwritten by each constructor, so messages from all instances, including the
     * static notify and seek callbacks, go to the handler of the most recently constructed view.
     */
    public static Handler uiHandler;
    /**
     * Written only by blockRender and unblockRender, which beginOutput calls before pausing the
     * renderer.
     */
    public static boolean renderBlocked;

    /**
     * The export frame size chosen by setOutputSize and passed to EncodeThread. The 16x16 default
     * holds only until setOutputSize first runs.
     */
    public static int exportWidth = 16;
    public static int exportHeight = 16;
    /**
     * The project length in seconds. A value of 0 means it is not known yet: getTotalOutputTime,
     * onBeginRender and onEndRender then reload it from the project. beginOutput and a refreshing
     * resetMediaList reset it to 0.
     */
    public static float outputVideoTime;
    /**
     * Export drift of the video clips met so far: how far the last finished clip overran its
     * length (seconds), and how many video clips the export has met. MediaPin keeps them;
     * beginOutput resets them.
     */
    public static float outputDurationDelay;
    public static int outputVideoClipCount;

    /**
     * The live database given to resetMediaList. initData builds from a snapshot of it, but the
     * preview end-seek and the volume-mute check in onBeginRender read this live object.
     */
    MediaDatabase mediaDatabase = null;
    /**
     * Holds one flag per 0.04-second frame of the timeline, plus 10 spare. During software export,
     * a false entry makes onEndRender encode the previous frame again instead of waiting for a new
     * render.
     */
    boolean[] renderFlags = null;
    /**
     * A static direct buffer sized as screen width times height times bytes per pixel (2 when
     * Texture.pixelFormat is 1, else 4) plus 128. For a 1080x1920 screen at 4 bytes that is
     * 8,294,528 bytes. It is allocated once and reused by every later instance.
     */
    static ByteBuffer frameBuffer;

    /**
     * The fxThemeId of the 3D theme last added by addThemeU3D. When the configured theme differs
     * from it, the 3D fx cache and both bitmap overlays are thrown away before rebuilding.
     */
    static private int theme_id;

    /**
     * onBeginRender refills these lists each frame from VideoTrack.collectItems with the items
     * active at the frame time, and setVideoMute walks the video list to reach the pins behind
     * each item.
     */
    Vector<FxItem> videoEffects = new Vector<FxItem>();
    Vector<FxItem> audioEffects = new Vector<FxItem>();
    /**
     * A value of 0 tells progressHandler to restart its wall clock and completion state on the
     * next message. beginOutput resets it, and the handler sets it to 1 once started.
     */
    float progressTime = 0;
    /**
     * The export clock in seconds. onEndRender advances it by 0.04 for every encoded frame, so 25
     * frames make 1.0 second, and sets the renderer's time from it.
     */
    float outputCurrentTime = 0;

    /**
     * Asks for one more refresh while paused. seekTo sets it. The end-of-preview branch uses it to
     * seek once to the last clip, and the time-sync branch uses it to force a UI time update.
     */
    boolean needRefresh = true;

    /**
     * Export info for progressHandler: playRate is the wall time spent per unit of output time,
     * and passTime is the number of seconds since the export began.
     */
    public static float playRate = 0;
    public static long passTime = 0;

    /**
     * The output size chosen by the latest getBestOutSize call. scaleX and scaleY are that size
     * divided by the width and height asked of setOutputSize.
     */
    public static int videoOutWidth = 0;
    public static int videoOutHeight = 0;
    public static float scaleX = 1.0f;
    public static float scaleY = 1.0f;

    private int playState = 0;
    /**
     * The play mode the editor sets (-1, 1, 2 or 7): 1 holds the preview where it is (paused until
     * the editor plays it again), 2 pauses at the end instead of stopping, and 7 keeps the video
     * sound muted.
     */
    public void setPlayMode(int mode) {
        playState = mode;
        if (mode == 1)
            pausePlayer();
    }
    public int getPlayMode() {
        return playState;
    }
    /**
     * Returns false while no renderer exists. Otherwise it reports the renderer's play state,
     * which onBeginRender uses to choose between play control and seek handling.
     */
    public boolean isPlaying() {
        if(renderer != null) {
            return renderer.isPlaying();
        }
        return false;
    }
    /**
     * Static flag set by onBeginRender: it becomes true while the preview is paused (seek
     * handling) and false after each item's pins are prepared.
     */
    public static boolean isSeeking = false;  //正在seek
    public float getRenderTime()
    {
        if(renderer != null)
        {
            return renderer.getRenderTime();
        }
        return 0;
    }

    /**
     * Picks the buffer that frames are read back into: the encode texture's own buffer when the GL
     * engine is off, or the shared static frameBuffer when it is on. Encoding, frame dumps and
     * picture saves all read from it.
     */
    ByteBuffer getFrameBuffer()
    {
        if (!FxConfig.glEngineEnabled)
            return encodeBuffer.getByteBuffer();
        else
            return frameBuffer;
    }
    /**
     * Computes the project duration only while outputVideoTime is 0. Each computation also posts
     * message 4 to uiHandler with the duration in seconds as its object. It needs projectProvider
     * and uiHandler to be set.
     */
    public float getTotalOutputTime()
    {
        if (outputVideoTime == 0) {
            outputVideoTime = projectProvider.getMediaDatabase().getTotalDuration();
            Message msg = new Message();
            msg.what = 4;
            msg.obj = outputVideoTime;
            uiHandler.sendMessage(msg);
        }
        LogUtil.debug("MyView", "getTotalOutPutTime output_video_time:" + outputVideoTime);
        return outputVideoTime;
    }
    public boolean isRenderRunning()
    {
        if(renderer != null)
        {
            return renderer.isRunning();
        }
        return false;
    }
    public String getOutputName()
    {
        return _outputName;
    }
    /**
     * A value of 1 makes getBestOutSize cap the output's short side at the quality bin chosen for
     * its aspect ratio. beginOutput sets it from its first argument.
     */
    static int outputQuality = 1;


    private String _outputName = "";
    /**
     * Holds the result of the last VideoEncoder.encodeFrame call. If it turns false before the
     * output clock reaches the end, onEndRender aborts the export and returns to preview.
     */
    public static boolean encodeFrameIsNotEnded = true;

    /**
     * beginOutput resets these two export values to zero.
     */
    public static float outputTYScale;
    public static int outputFrameSkip;
    /**
     * A request to capture the next rendered frame. onEndRender renders the frame into an
     * offscreen buffer for processCapture and then clears the flag.
     */
    public static boolean needCaptureVideo = false;
    /**
     * Shared by all instances. In camera mode onBeginRender hands it the renderer, and onEndRender
     * asks it to encode a frame on every callback.
     */
    public static CameraRecorder cameraHelper = new CameraRecorder();

    /**
     * Resets the timestamp of each video pin, skipping null and non-video pins. onEndRender calls
     * it after an aborted export so that preview playback does not start from stale timestamps.
     */
    public void clearClipTimestamps()
    {
        int pins = clipManager.getPinCount();
        for(int i = 0; i< pins; i++)
        {
            MediaPin pin = clipManager.getPin(i);
            if(pin!= null)
            {
                if(pin.getSourceType() == SourceType.Video)
                {
                    pin.resetTimestamp();
                    LogUtil.debug("MyView", "pin " +i +"clearAVTimeStamp success");
                }
            }
        }
    }

    /**
     * Returns to preview mode. The export flags are cleared before the render mode switches back
     * to Preview. Then the MediaPin state is reset, the renderer is stopped and seeked to 0 (which
     * also zeroes lastRenderTime), and the video file path is cleared.
     */
    public void resetPlayState()
    {
        LogUtil.debug("ClearVideoPath", "MyView.resetPlayState");
        isExporting = false;
        exportStarted = false;
        LogUtil.debug("MyView", "Set MyView.outPutMode----F = " + isExporting);
        exportEnded = false;
        Renderer.setRenderMode(RenderMode.Preview);

        resetRenderState();
        stopRender();
        seekTo(0);
        MediaPin.resetVideoFilePath();

    }

    /**
     * Skipped while isExporting is set. That way the exception handler in onBeginRender, which
     * calls this method, cannot clear the video paths during an export.
     */
    public void resetVideoFilePath()
    {
        if (!isExporting) {
            LogUtil.debug("ClearVideoPath", "MyView.resetVideoFilePath");
            MediaPin.resetVideoFilePath();
        }
    }
    /**
     * Defers clearing the video pin buffers. The next onBeginRender that gets past its early
     * returns calls clearBuffers and then drops the request.
     */
    public void requestClear()
    {
        pendingClear = true;
    }
    public void stopRender()
    {
        if(renderer != null)
        {
            renderer.stop();
        }
    }
    public void resetRenderState()
    {
        MediaPin.resetState();
    }
    /**
     * getBestOutSize returns {outputWidth, outputHeight, largestInputWidth, largestInputHeight}.
     * The software encode buffer is sized for YUV 4:2:0 (width*height*3/2) of whichever is larger,
     * the output or the largest input. For example, a 1280x720 output gives 1,382,400 bytes.
     */
    public void setOutputSize(int vOutWidth, int vOutHeight)
    {
        int []sizes = getBestOutSize(mediaDatabase, vOutWidth, vOutHeight);
        // The buffer is allocated only for software encoding or while the hardware encoder is not
        // ready. Then ExportStateManager.encodeBufferSize is used instead of the computed sizes.
        if (!FxConfig.hwEncodeEnabled || !ExportStateManager.isEncoderReady()) {
            LogUtil.debug("JNIMsg", "VideoEncoder.AllocEncodingBuffer begin");
            if (!FxConfig.hwEncodeEnabled) {
                // The comparison is by area: a 720x1280 output against a 1920x1080 input allocates
                // for the input, 1920*1080*3/2 = 3,110,400 bytes.
                if (sizes[0] * sizes[1] >= sizes[2] * sizes[3]) {
                    VideoEncoder.AllocEncodingBuffer(sizes[0] * sizes[1] * 3 / 2);
                }
                else {
                    VideoEncoder.AllocEncodingBuffer(sizes[2] * sizes[3] * 3 / 2);
                }
            }
            else {
                LogUtil.debug("JNIMsg", "VideoEncoder.AllocEncodingBuffer size = " + ExportStateManager.encodeBufferSize);
                VideoEncoder.AllocEncodingBuffer(ExportStateManager.encodeBufferSize * 3 / 2);
            }
        }
        // For example, asking for 1080x1920 and getting back 720x1280 gives scaleX = scaleY =
        // 0.6667.
        scaleX = (sizes[0] + 0.0f) / vOutWidth;
        scaleY = (sizes[1] + 0.0f) / vOutHeight;
        // With square output the renderer gets the shorter side for both dimensions, but
        // exportWidth and exportHeight below still keep the unsquared size that EncodeThread
        // receives.
        if (FxConfig.squareOutput == false) {
            renderer.setOutputSize(sizes[0], sizes[1]);
        } else {
            renderer.setOutputSize(Math.min(sizes[0], sizes[1]), Math.min(sizes[0], sizes[1]));
        }
        exportWidth = sizes[0];
        exportHeight = sizes[1];
    }
    /**
     * Starts an export. Repeated calls are ignored until exportStarted is cleared by
     * resetPlayState or by an encoder failure in onEndRender. Rendering is blocked and paused
     * while the frame and time counters are reset, and isExporting is set only after
     * ExportStateManager.resetState.
     */
    public void beginOutput(int out_put_quality, int vExportWidth, int vExportHeight)
    {
        LogUtil.debug("MyView", "BeginOutput is begin~ outPutQuality:" + out_put_quality +
                " exportWidth:" + vExportWidth + " exportHeight" + vExportHeight);

        // A second call while an export is running returns here and changes no state.
        if (exportStarted) {
            return;
        }
        exportStarted = true;
        beginCount = 0;
        setOutputQuality(out_put_quality);

        // With the GL engine, rendered frames are read back into the shared static frameBuffer,
        // which getFrameBuffer also returns to the encoder.
        if(FxConfig.glEngineEnabled)
            glPlayer.setBuffer(frameBuffer);

        MediaPin.resetVideoFilePath();
        LogUtil.debug("ClearVideoPath", "MyView.BeginOutput kk");
        renderer.setRenderTime(0.0f);
        Renderer.setRenderMode(RenderMode.Output);
        MediaPin.resetVideoFilePath();
        // Needs renderer and mediaDatabase to be set: the output size comes from the clips of the
        // loaded project.
        setOutputSize(vExportWidth, vExportHeight);
        // The renderer is held and paused while the counters and flags are rebuilt, so no frame is
        // rendered with stale export state.
        blockRender();
        renderer.pause();
        progressTime = 0;
        outputFrameCount = 0;
        outputVideoTime = 0;
        outputCurrentTime = 0;
        outputDurationDelay = 0;
        outputVideoClipCount = 0;
        // The flags array is sized from the timeline's duration, so initData must already have
        // built the timeline. With no timeline, renderFlags keeps its earlier value.
        initRenderFlags(new FxBase[]{
                FxManager.getFxInstance(appContext, 0),
                FxManager.getFxInstance(appContext, 1),
                FxManager.getFxInstance(appContext, 2),
                FxManager.getFxInstance(appContext, 1006),
                FxManager.getFxInstance(appContext, 8),
                FxManager.getFxInstance(appContext, 10),
                FxManager.getFxInstance(appContext, 11),
                FxManager.getFxInstance(appContext, 6),
                FxManager.getFxInstance(appContext, 7),
                FxManager.getFxInstance(appContext, 9),
                FxManager.getFxInstance(appContext, 4),
        });
        outputFrameCount= 0;

        // Reset before isExporting is set. From then on both render callbacks return early until
        // ExportStateManager reports state 3 or 4.
        ExportStateManager.resetState();
        isExporting = true;
        LogUtil.debug("MyView", "Set MyView.outPutMode----C = " + isExporting);
        Texture.clearFlag=0;

        outputTYScale=0.0f;
        outputFrameSkip=0;

        // With hardware encoding, a separate EncodeThread at 25 fps, with the export size and
        // uiHandler, writes to the encode path. onEndRender then only counts frames and advances
        // the clock.
        if (FxConfig.hwEncodeEnabled) {
            LogUtil.debug("MyView", "hw encode begin!!!");
            EncodeThread encodeThread = new EncodeThread(renderer);
            encodeThread.setFrameRate(25.0f);
            encodeThread.setSize(exportWidth, exportHeight);
            encodeThread.setHandler(uiHandler);
            encodeThread.setOutputPath(FileManager.getEncodeVideoPath());
            new Thread(encodeThread).start();
        }
        ExportStateManager.muxFinished = false;
        // With hardware decoding and encoding both on, muxing runs on its own thread from the
        // start. muxWithExtractor is tried first, muxFallback runs if muxSucceeded is still false,
        // and muxFinished becomes true after either one.
        if (FxConfig.hwDecodeEnabled && FxConfig.hwEncodeEnabled) {
            ExportStateManager.muxSucceeded = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ExportStateManager.muxWithExtractor(appContext, FileManager.getCameraVideoPath(), FileManager.getEncodeVideoPath(), outputFrameCount, getOutputName());
                    // The frame count passed here is read when the thread runs, not when the
                    // export ends.
                    if (ExportStateManager.muxSucceeded == false) {
                        ExportStateManager.muxFallback(appContext, FileManager.getCameraVideoPath(), FileManager.getEncodeVideoPath(), outputFrameCount, getOutputName());
                    }
                    ExportStateManager.muxFinished = true;
                }
            }).start();
        }
        LogUtil.debug("MyView", "BeginOutput is end~");
    }

    /**
     * setSeekRange sets the reload window (start and end indexes). addEffects then builds only
     * that slice of the effect list. If it finds clips outside the window or an unbuilt first
     * clip, it sets needReload with reloadType 0, and initData starts reloadClips to rebuild
     * everything.
     */
    boolean needReload;
    int reloadType;
    int reloadStartIndex = -1, reloadEndIndex = -1;

    /**
     * Ignored for a negative time or when no renderer exists. The time is kept in renderTime so
     * isFxInited can let through a frame within 200 ms of the seek.
     */
    public void seekTo(float time)
    {
        if (time >= 0 && renderer != null) {
            // Example: seekTo(12.3) stores 12.3, so a render at 12,450 ms is within 200 ms of it.
            renderTime = time;
            renderer.setRenderTime(time);

            needRefresh = true;

            // Seeking to 0 also zeroes lastRenderTime, so the next time update compares against
            // the start.
            if (time == 0)
                setLastRenderTime(0);
        }
    }
    /**
     * Shows whether the last isFxInited check found an unfinished fx at the render time.
     * onBeginRender clears it on entry.
     */
    public boolean renderBlockedFlag;
    public void pausePlayer()
    {
        if(renderer != null)
        {
            renderer.pause();
        }
    }
    /**
     * This method only ever starts playback. During an export it instead abandons the export
     * through stopAndRelease, which resets to preview and plays.
     */
    public void togglePlay()
    {
        if(renderer != null)
        {
            if (isExporting)
            {
                stopAndRelease();
            }
            else
                renderer.play();
        }
    }
    /**
     * Both act on MediaPin's static video player rather than on a single pin.
     */
    public void pauseAll()
    {
        MediaPin.pauseVideoStatic();
    }
    public void resumeAll()
    {
        MediaPin.playVideoStaticForce();
    }
    /**
     * These only write the static flag; beginOutput blocks rendering before pausing the renderer.
     */
    public static void unblockRender()
    {
        renderBlocked = false;
    }
    public static void blockRender()
    {
        renderBlocked = true;
    }

    /**
     * For each item active in the last onBeginRender, looks up the pins behind its two textures
     * and passes the mute state to the video pins only. Any exception is caught and logged, so a
     * failed lookup never leaves the render callback.
     */
    public void setVideoMute(boolean mute, boolean force)
    {
        LogUtil.debug("setVideoVol", "MyView.setVideoMuteExt mute:" + mute + " force:" + force);
        if (videoEffects == null)
            return;
        try {
            Texture tex0;
            Texture tex1;
            MediaPin pin0;
            MediaPin pin1;

            // Reads the list once per call; onBeginRender refills it before calling here.
            int vfxcount = videoEffects.size();
            for (int i = 0; i < vfxcount; i++) {
                FxItem vfx = videoEffects.get(i);
                tex0 = vfx.getTexture(0);
                tex1 = vfx.getTexture(1);
                pin0 = clipManager.getPinForTexture(tex0);
                pin1 = clipManager.getPinForTexture(tex1);
                if (pin0 != null && pin0.getSourceType() == SourceType.Video)
                    pin0.setVideoMuteExt(mute, force);
                if (pin1 != null && pin1.getSourceType() == SourceType.Video)
                    pin1.setVideoMuteExt(mute, force);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Acts only with the GL engine present. In preview, false suspends the engine and true resumes
     * it. During export the engine is always resumed, whatever the argument.
     */
    public void setMuteState(boolean state)
    {
        if (true == FxConfig.glEngineEnabled&&null!=glPlayer) {
            if (isExporting == false)
            {
                if (state == false && !glPlayer.isSuspended() ) {
                    glPlayer.suspend();
                }
                else if(state == true && glPlayer.isSuspended() )
                {
                    glPlayer.resume();
                }
            }
            else {
                // Export needs the engine running, so a suspended engine is resumed no matter what
                // state was asked for.
                if (glPlayer.isSuspended())
                    glPlayer.resume();
            }
        }
    }

    ProjectProvider projectProvider = null;

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The block takes and releases this object's monitor and does nothing else.
        synchronized(this) {
        }
    }
    public void setProjectProvider(ProjectProvider pp)
    {
        projectProvider = pp;
    }

    /**
     * With the camera flag set, resetMediaList always rebuilds the timeline as type 9, which makes
     * addEffects register the first clip as the camera pin.
     */
    public PreviewView(Context context, Handler main_uihandler, boolean UseCamera) {
        this(context, main_uihandler);
        setUseCamera(UseCamera);
    }
    /**
     * Resets the static export flags so that a new view starts in preview. It then creates the
     * engine and the frame buffer, and restarts the renderer by stopping and playing it.
     */
    public PreviewView(Context context, Handler main_uihandler) {
        super();
        new Random(TimeUtil.now());
        appContext = VideoEditorApplication.getInstance().getApplicationContext();

        // These flags are static, so constructing a view also ends the export state of any earlier
        // instance.
        isExporting = false;
        exportStarted = false;
        LogUtil.debug("MyView", "Set MyView.outPutMode----E = " + isExporting);
        exportEnded = false;
        encodeFrameIsNotEnded =true;
        LogUtil.debug("MyView", "Set encodeFrameIsNotEnded----8 = " + encodeFrameIsNotEnded);
        // Both branches create encodeBuffer and allocate frameBuffer the same way; only the engine
        // object differs.
        if (!FxConfig.glEngineEnabled) {
            videoPlayer = new PlayerCore(context);
            encodeBuffer = new Texture();

            if(frameBuffer == null)
                frameBuffer = ByteBuffer.allocateDirect(VideoEditorApplication.getScreenDimension(context, true) * VideoEditorApplication.getScreenDimension(context, false) *
                        (Texture.pixelFormat != 1 ? 4 : 2) + 128).order(ByteOrder.nativeOrder());
        }

        else
        {
            glPlayer  = new GLEngine(context);
            encodeBuffer = new Texture();
            if(frameBuffer == null)
                frameBuffer = ByteBuffer.allocateDirect(VideoEditorApplication.getScreenDimension(context, true) * VideoEditorApplication.getScreenDimension(context, false) *
                        (Texture.pixelFormat != 1 ? 4 : 2) + 128).order(ByteOrder.nativeOrder());
        }

        // Every instance's messages go to this handler, since uiHandler is static.
        uiHandler = main_uihandler;
        if (!FxConfig.glEngineEnabled) {
            renderer = videoPlayer.getRender();
        } else {
            renderer = glPlayer.getRender();

            // Only the GL renderer gets this object as its listener here. For the PlayerCore
            // renderer, initData sets the listener when it builds a timeline.
            if(renderer != null)
                renderer.setRenderListener(this);
        }
        // Stopping before playing puts the renderer into a running state from a clean stop.
        renderer.stop();
        renderer.play();

        LogUtil.debug("MyView", "themeTest filepath = " + FileManager.getThemeDir());
    }

    private TitleMoveHelper mTitleMoveHelper;

    /**
     * Returns null when the active engine is absent, for example after releaseBackground has
     * released the GL engine. Every builder and initData check for this.
     */
    private VideoTrack getTimeline()
    {
        VideoTrack timeline= null;
        if(!FxConfig.glEngineEnabled)
        {
            if(videoPlayer == null)
                return null;
            timeline = videoPlayer.getVideoTrack();

        }

        else
        {
            if(glPlayer == null)
                return null;
            timeline = glPlayer.getVideoTrack();
        }

        return timeline;

    }

    /**
     * Posts message 26 to uiHandler with the prepared flag under the key "state". Because it is
     * static, it uses the most recently set uiHandler.
     */
    public static void notifyVideoPrepared(boolean prepared)
    {
        LogUtil.debug("VIDEOCONTROL", "onVideoPrepared");
        Message m = new Message();

        m.what = 26;
        Bundle data = new Bundle();
        data.putBoolean("state", prepared);
        m.setData(data);
        uiHandler.sendMessage(m);
    }
    /**
     * Keeps the number of decoded image pins below FxConfig.getMaxImageCache. It acts only for an
     * image pin that has no bitmap yet and is not already cached.
     */
    private void limitImageCache(MediaPin pin, boolean export)
    {
        if (pin == null)
            return;
        if (pin.bitmapUpdated)
            return;
        if (pin.getSourceType() != SourceType.Image)
            return;
        // Example: with a limit of 5 and 5 cached pins, a new image pin evicts the entry at index
        // 3. That pin's renderer is cleared and its bitmapUpdated flag is reset so it decodes
        // again when needed. onBeginRender adds the new pin to the list after preparing it.
        if(!clipManager.imagePins.contains(pin) && clipManager.imagePins.size() >= FxConfig.getMaxImageCache(export))
        {

            MediaPin mp = clipManager.imagePins.get(  FxConfig.getMaxImageCache(export)-2);
            mp.bitmapUpdated = false;
            mp.clearRenderer();
            clipManager.imagePins.remove(mp);
        }
    }
    /**
     * Adds one fx item per usable sticker entry for the mode that selects the list: 5 stickers, 20
     * doodles, 21 mark stickers, 22 gif stickers. Any other mode adds nothing. Each item gets the
     * entry's time span and its placement as string parameters.
     */
    private void addSticker(VideoTrack tl, MediaDatabase mediaDb, int fx_mode) {

        ArrayList<FxStickerEntity> stickerlist;
        LogUtil.debug("MyView", "initSticker begin~ effectId:" + fx_mode);
        // The mode selects both the list and the fx instance, so initData's remove calls for the
        // same number clear what this adds.
        switch (fx_mode) {
            case 5:
                stickerlist = mediaDb.getStickerList();
                break;
            case 20:
                stickerlist = mediaDb.getDoodleList();
                break;
            case 21:
                stickerlist = mediaDb.getMarkStickerList();
                break;
            case 22:
                stickerlist = mediaDb.getGifStickerList();
                break;
            default:
                stickerlist = null;
                break;

        }
        if (stickerlist != null) {
            for (FxStickerEntity sticker : stickerlist) {
                // An entry is skipped unless it has an existing file path or a positive resource
                // id.
                if ((null != sticker.path && FileUtil.isFileExist(sticker.path)) || (sticker.resId > 0)) {
                    FxBase fx = FxManager.getFxInstance(appContext, fx_mode);
                    FxItem fi = new FxItem(fx, sticker.startTime, sticker.endTime);
                    LogUtil.debug("MyView", "WEATHERCANVAS");
                    fi.setParam(fx, -1, "isFadeShow", "0");
                    fi.setParam(fx, -1, "stickerName", sticker.resName);
                    fi.setParam(fx, -1, "stickerPath", sticker.path);
                    fi.setParam(fx, -1, "stickerResId", sticker.resId + "");
                    fi.setParam(fx, -1, "stickerRotation", sticker.stickerRotation + "");
                    fi.setParam(fx, -1, "stickerWidth", sticker.stickerWidth + "");
                    fi.setParam(fx, -1, "stickerHeight", sticker.stickerHeight + "");
                    fi.setParam(fx, -1, "stickerPosX", sticker.stickerPosX + "");
                    fi.setParam(fx, -1, "stickerPosY", sticker.stickerPosY + "");
                    fi.setParam(fx, -1, "stickerStartTime", sticker.startTime + "");
                    fi.setParam(fx, -1, "stickerEndTime", sticker.endTime + "");

                    // Drag keyframes are joined as "start_end_x_y," per entry, with null entries
                    // skipped. For example, two entries give
                    // "0.0_1.5_120.0_300.0,1.5_3.0_200.0_300.0," when the values are floats. An
                    // empty list gives an empty string.
                    if (sticker.moveDragList.size() > 0) {
                        StringBuffer strBuffer = new StringBuffer();
                        for (FxMoveDragEntity dragEntity : sticker.moveDragList) {
                            if (dragEntity == null)
                                continue;
                            strBuffer.append(dragEntity.startTime).append("_").append(dragEntity.endTime).append("_").append(dragEntity.posX).append("_").append(dragEntity.posY).append(",");
                        }
                        fi.setParam(fx, -1, "stickerMoveStr", strBuffer.toString());
                    } else {
                        fi.setParam(fx, -1, "stickerMoveStr", "");
                    }
                    // Gif stickers and doodles get one extra marker parameter each; the other
                    // modes get none.
                    if (22 == fx_mode) {
                        fi.setParam(fx, -1, "stickerType", "gif");
                    }
                    if (20 == fx_mode) {
                        fi.setParam(fx, -1, "doodleOrNot", "1");
                    }
                    // As in every builder here, the item's parameter list ends with an "end" entry
                    // whose value is null.
                    fi.setParam(fx, -1, "end", null);
                    fi.setAspectType(FxManager.getFxAspectType(fx_mode));
                    tl.addItem(fi);
                }
            }
        }
        LogUtil.debug("MyView", "initSticker end~");
    }

    /**
     * Adds one fx item per subtitle style entry, with the entry's time span and its position,
     * scale, 3D path, text path, editor time and fade flag. Unlike the stickers, there is no
     * file-existence check.
     */
    private void addSubtitleStyleText(VideoTrack tl, MediaDatabase mediaDb, int fx_mode) {
        ArrayList<TextEntity> textlist;
        LogUtil.debug("MyView", "initSubtitleStyleText begin~ effectId:" + fx_mode);
        textlist = mediaDb.getSubtitleStyleList();
        if (textlist != null) {
            for (TextEntity txt : textlist) {
                FxBase fx = FxManager.getFxInstance(appContext, fx_mode);
                FxItem fi = new FxItem(fx, txt.startTime, txt.endTime);
                fi.setParam(fx, -1, "rotation", txt.textRotation + "");
                fi.setParam(fx, -1, "textPosX", txt.textPosX + "");
                fi.setParam(fx, -1, "textPosY", txt.textPosY + "");
                fi.setParam(fx, -1, "scale", txt.scale + "");
                fi.setParam(fx, -1, "startTime", txt.startTime + "");
                fi.setParam(fx, -1, "u3dPath", txt.subtitleU3dPath + "");
                fi.setParam(fx, -1, "textPath", txt.subtitleTextPath + "");
                fi.setParam(fx, -1, "editorTime", txt.subtitleEditorTime + "");
                fi.setParam(fx, -1, "isFadeShow", txt.subtitleIsFadeShow + "");
                fi.setParam(fx, -1, "end", null);
                fi.setAspectType(FxManager.getFxAspectType(fx_mode));
                tl.addItem(fi);
            }
        }
        LogUtil.debug("MyView", "initSubtitleStyleText end~ ");
    }

    /**
     * Adds a single ThemeFilter item spanning the whole project, from 0 to the total duration, but
     * only when the title entity has a theme file path. The fx for the given mode is cast to
     * ThemeFilter.
     */
    private void addTheme(VideoTrack tl, MediaDatabase mediaDb, int fx_mode) {
        LogUtil.debug("MyView", "initTheme begin~ effectId:" + fx_mode);
        FxTitleEntity titleEntity = mediaDb.getTitleEntity();

        // Without a title entity or a theme path, no theme item is added.
        if (titleEntity != null && titleEntity.themeFilePath != null) {
            FxBase fx = FxManager.getFxInstance(appContext, fx_mode);
            FxThemeEntity themeEntity = new FxThemeEntity(titleEntity);
            ((ThemeFilter) fx).setTheme(themeEntity);
            FxItem fi = new FxItem(fx, 0.0f, mediaDb.getTotalDuration());
            fi.setAspectType(FxManager.getFxAspectType(fx_mode));
            tl.addItem(fi);
        }
        LogUtil.debug("MyView", "initTheme end~ ");
    }

    /**
     * Adds one text item per text entry, always using fx instance 4 and aspect type 4. initData's
     * type 1 removes those same items before this runs again.
     */
    private void addText(VideoTrack tl, MediaDatabase mediaDb) {
        LogUtil.debug("MyView", "initText begin~ ");
        ArrayList<TextEntity> textlist = mediaDb.getTextList();
        if (textlist != null) {
            for (TextEntity txt : textlist) {
                // Drag keyframes below are serialized in the same "start_end_x_y," format as
                // sticker moves.
                FxBase fx = FxManager.getFxInstance(appContext, 4);
                FxItem fi = new FxItem(fx, txt.startTime, txt.endTime);
                fi.setParam(fx, -1, "isFadeShow", "0");
                fi.setParam(fx, -1, "title", txt.content);
                fi.setParam(fx, -1, "rotation", txt.textRotation + "");
                fi.setParam(fx, -1, "textSize", txt.textSize + "");
                fi.setParam(fx, -1, "color", txt.textColor + "");
                fi.setParam(fx, -1, "textPosX", txt.textPosX + "");
                fi.setParam(fx, -1, "textPosY", txt.textPosY + "");
                fi.setParam(fx, -1, "textFontType", txt.textFontType + "");
                fi.setParam(fx, -1, "textFontSize", txt.textFontSize + "");
                fi.setParam(fx, -1, "scale", txt.scale + "");
                fi.setParam(fx, -1, "textStartTime", txt.startTime + "");
                if (txt.moveDragList.size() > 0) {
                    StringBuffer strBuffer = new StringBuffer();
                    for (FxMoveDragEntity dragEntity : txt.moveDragList) {
                        if (dragEntity == null)
                            continue;
                        strBuffer.append(dragEntity.startTime).append("_").append(dragEntity.endTime).append("_").append(dragEntity.posX).append("_").append(dragEntity.posY).append(",");
                    }
                    fi.setParam(fx, -1, "textMoveStr", strBuffer.toString());
                } else {
                    fi.setParam(fx, -1, "textMoveStr", "");
                }
                fi.setParam(fx, -1, "end", null);
                fi.setAspectType(FxManager.getFxAspectType(4));
                tl.addItem(fi);
            }
        }
        LogUtil.debug("MyView", "initText end~ ");
    }

    /**
     * Bitmap overlays for the 3D theme: themeBitmapOverlay carries the head text image, and
     * stickerBitmapOverlay carries the tail image and an optional watermark. onBeginRender uploads
     * them to textures when needUpdate is set.
     */
    BitmapOverlay themeBitmapOverlay;
    BitmapOverlay stickerBitmapOverlay;
    /**
     * Places the 3D theme effects on the timeline. Type 1 runs over the body between appended head
     * and tail clips, type 3 covers the head, and type 4 covers the tail. Example: 30 s total, a 3
     * s appended head clip, a 2 s appended tail clip, and a type 1 span of 0 to 40 gives an item
     * from 3 to 28.
     */
    private void addThemeU3D(VideoTrack tl, MediaDatabase mediaDb) {
        LogUtil.debug("MyView", "initThemeU3D begin~ ");
        U3dThemeEntity themeConfig = mediaDb.getThemeConfig();
        boolean themeU3DFlag = (themeConfig != null && themeConfig.u3dThemeEffectArr.size() > 0);
        // A change of theme, or dropping the theme, clears the 3D fx cache and recycles the
        // overlay bitmaps before anything new is added.
        if ((themeU3DFlag == false && theme_id != 0) || (themeU3DFlag == true && theme_id != themeConfig.fxThemeId)) {
            FxManager.clearU3dFxCache();
            if(themeBitmapOverlay != null)
            {
                if(themeBitmapOverlay.bitmap!= null && !themeBitmapOverlay.bitmap.isRecycled())
                {
                    themeBitmapOverlay.bitmap.recycle();
                    themeBitmapOverlay.bitmap= null;
                }
                themeBitmapOverlay = null;
            }
            if(stickerBitmapOverlay != null)
            {
                if(stickerBitmapOverlay.bitmap!= null && !stickerBitmapOverlay.bitmap.isRecycled())
                {
                    stickerBitmapOverlay.bitmap.recycle();
                    stickerBitmapOverlay.bitmap= null;
                }
                if(stickerBitmapOverlay.waterMark!= null && !stickerBitmapOverlay.waterMark.isRecycled())
                {
                    stickerBitmapOverlay.waterMark.recycle();
                    stickerBitmapOverlay.waterMark= null;
                }
                stickerBitmapOverlay = null;
            }
        }
        // Needs a non-empty clip list: the first and last clips decide the head and tail
        // durations, which count only for appended clips.
        if (themeU3DFlag == true) {
            ArrayList<U3dThemeEffectEntity> u3dFxArr = themeConfig.u3dThemeEffectArr;

            theme_id = themeConfig.fxThemeId;

            float duration = mediaDb.getTotalDuration();
            ArrayList<ClipEntity> clips = mediaDb.getClipList();
            float HeadDuration = 0;
            float tailDuration = 0;

            ClipEntity headClip = clips.get(0);
            if (headClip.isAppendClip)
                HeadDuration = headClip.duration;
            ClipEntity tailClip = clips.get(clips.size() - 1);

            if (tailClip.isAppendClip)
                tailDuration = tailClip.duration;

            float startTime = 0.0f;
            float endTime = 0.0f;
            for (U3dThemeEffectEntity u3dFxHandle : u3dFxArr) {
                // Only types 1, 3 and 4 whose effect file exists are placed; other types are
                // skipped.
                if ((u3dFxHandle.type == 1 || u3dFxHandle.type == 3 || u3dFxHandle.type == 4)
                        && FileUtil.isFileExist(u3dFxHandle.u3dEffectPath)) {
                    // startTime and endTime carry over between loop steps, so each type sets both
                    // before the item is built.
                    if (u3dFxHandle.type == 1) {
                        startTime = u3dFxHandle.gVideoStartTime + HeadDuration;
                        endTime = u3dFxHandle.gVideoEndTime;

                        if (endTime > (duration - tailDuration))
                            endTime = duration - tailDuration;
                    }

                    // A head effect is skipped when the theme turns off the clip start, or when it
                    // belongs to an appended clip but the project has no appended head clip.
                    if (u3dFxHandle.type == 3) {
                        if (themeConfig.clipStartFlag == false)
                            continue;

                        if (HeadDuration == 0 && u3dFxHandle.isAppendClip == true)
                            continue;

                        startTime = 0;
                        endTime = u3dFxHandle.duration;
                    } else if (u3dFxHandle.type == 4) {
                        // The same rule applies to the tail: it needs clipEndFlag, and an
                        // appended-clip tail effect needs an appended tail clip.
                        if (themeConfig.clipEndFlag == false)
                            continue;

                        if (tailDuration == 0 && u3dFxHandle.isAppendClip == true)
                            continue;

                        // Example: a 2 s tail effect in a 30 s project runs from 28 to 30.
                        startTime = duration - u3dFxHandle.duration;
                        endTime = duration;
                    }

                    // A path that FxManager cannot load returns null, and no item is added for it.
                    U3dFx u3dFx1 = FxManager.getFxFromU3dPath(u3dFxHandle.u3dEffectPath);

                    if (u3dFx1 != null) {
                        u3dFx1.setOutputSize(projectProvider.getOutputDimension(true), projectProvider.getOutputDimension(false));
                        FxItem fi = new FxItem(u3dFx1, startTime, endTime);

                        // The head item gets the theme overlay only when its text has a positive
                        // width-to-height ratio. The tail item gets the sticker overlay for a text
                        // ratio or a watermark, with the watermark taken from a drawable resource.
                        if (u3dFxHandle.type == 3 && u3dFxHandle.textWhRatio > 0) {
                            themeBitmapOverlay= BitmapOverlay.obtain(themeBitmapOverlay, u3dFxHandle, fi);
                            themeBitmapOverlay.needUpdate = true;
                        }
                        else if (u3dFxHandle.type == 4 && (u3dFxHandle.textWhRatio > 0 || u3dFxHandle.isWater)) {
                            stickerBitmapOverlay= BitmapOverlay.obtain(stickerBitmapOverlay, u3dFxHandle, fi);

                            if(u3dFxHandle.isWater)
                                stickerBitmapOverlay.waterMark = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.bg_transparent);

                            stickerBitmapOverlay.needUpdate = true;
                        }

                        // All 3D theme items use the aspect type for fx id 46, which initData's
                        // types 8 and 10 remove.
                        fi.setAspectType(FxManager.getFxAspectType(46));
                        tl.addItem(fi);
                    }
                }
            }
        } else {
            // Without a 3D theme config, the remembered id resets to 0, so a later theme counts as
            // a change.
            theme_id = 0;
        }
        LogUtil.debug("MyView", "initThemeU3D end~ ");
    }
    public int getCurrentEffectType()
    {
        return current_effect_type;
    }
    /**
     * Picks the quality cap from the long-to-short side ratio: below 1.3 gives the square bin,
     * below 1.7 the normal bin, otherwise the wide bin. For example, 720x720 (1.0) is square,
     * 960x720 (1.33) is normal, and 1280x720 (1.78) is wide.
     */
    private static int chooseAspectBin(int w, int h)
    {
        int bin;
        double ratio;
        // The ratio is always at least 1, so portrait and landscape sizes of the same shape pick
        // the same bin.
        if (w >= h)
            ratio = (w + 0.0f) / (h + 0.0f);
        else
            ratio = (h + 0.0f) / (w + 0.0f);

        if (ratio < 1.3f) {
            bin = FxConfig.qualityBinSquare;
        }
        else if (ratio < 1.7f) {
            bin = FxConfig.qualityBinNormal;
        }
        else {
            bin= FxConfig.qualityBinWide;
        }
        return bin;
    }
    /**
     * Builds the 3D fx items. target_id 0 builds every entry, and a positive target_id builds only
     * that entry and stops after it. A full build stops at the next entry once fxAborted is set.
     * Each handled entry marks finished every pending FxInitEntity with the same gVideoStartTime,
     * which is what releases isFxInited.
     */
    private void addFxU3D(VideoTrack tl, MediaDatabase mediaDb, int fx_mode, int target_id)
    {
        LogUtil.debug("MyView", "initFxU3D run begin~ ");
        long startInitTime=TimeUtil.currentTimeMillis();
        List<FxEntity> fxList = mediaDb.getFxList();
        if(fxList != null && fxList.size() > 0)
        {

            for(FxEntity fxEntity : fxList)
            {
                long startInitTime1;
                // With a target id, the other entries are skipped without being marked finished.
                if(target_id > 0 && fxEntity.id != target_id)
                {
                    continue;
                }
                // Only a full build (target 0) is cut short by fxAborted; a targeted build always
                // finishes.
                if(fxAborted && target_id == 0)
                {
                    LogUtil.debug("MyView", "initFxU3D run break~ ");
                    break;
                }
                startInitTime1=TimeUtil.currentTimeMillis();
                LogUtil.debug("MyView", "initFxU3D initFxEntity begin~ fxName:"+fxEntity.name+" fxPath:"+fxEntity.u3dFxPath);

                if(fxEntity.fxType == 1)
                {
                    // A type 1 fx that fails to load adds no item, but its pending entry is still
                    // marked finished.
                    U3dFx fx = FxManager.getSubtitleFx(fxEntity.u3dFxPath, 2);

                    if (fx != null)
                    {
                        fx.setOutputSize(projectProvider.getOutputDimension(true), projectProvider.getOutputDimension(false));
                        FxItem fi = new FxItem(fx, fxEntity.startTime , fxEntity.endTime, fxEntity.id);
                        fi.setAspectType(FxManager.getFxAspectType(fx_mode));
                        tl.addItem(fi);
                    }
                        // Matching is by start time alone, so two fx with the same start time are
                        // both marked finished by either one.
                        for(FxInitEntity fxInitEntity:fxEntities)
                        {
                            LogUtil.debug("MyView", "initFxU3D initFxEntity global initFinished--1:"+fxInitEntity.initFinished +" time1:"+fxInitEntity.gVideoStartTime+" time2:"+fxEntity.gVideoStartTime);
                            if(fxInitEntity.gVideoStartTime == fxEntity.gVideoStartTime)
                            {
                                LogUtil.debug("MyView", "initFxU3D initFxEntity set initFinished--1:true");
                                fxInitEntity.initFinished = true;
                            }
                        }
                }
                else
                {
                    // Entries of other types use the fx instance for fx_mode and carry their
                    // placement and timing as string parameters, with the rotation rounded to a
                    // whole number.
                    FxBase fx = FxManager.getFxInstance(appContext, fx_mode);
                    FxItem fi = new FxItem(fx, fxEntity.startTime ,fxEntity.endTime, fxEntity.id);
                    fi.setParam(fx, -1, "rotation", Math.round(fxEntity.rotate_rest)+"");
                    fi.setParam(fx, -1, "textPosX", fxEntity.offset_x+"");
                    fi.setParam(fx, -1, "textPosY", fxEntity.offset_y+"");
                    fi.setParam(fx, -1, "scale", fxEntity.fxScale+"");
                    fi.setParam(fx, -1, "startTime", fxEntity.startTime+"");
                    fi.setParam(fx, -1, "u3dPath", fxEntity.u3dFxPath+"");
                    fi.setParam(fx, -1, "editorTime", fxEntity.fxEditorTime+"");
                    fi.setParam(fx, -1, "isFadeShow", fxEntity.fxIsFadeShow+"");
                    fi.setParam(fx, -1, "end", null);
                    fi.setAspectType(FxManager.getFxAspectType(fx_mode));
                    tl.addItem(fi);

                    for(FxInitEntity fxInitEntity:fxEntities)
                    {
                        LogUtil.debug("MyView", "initFxU3D initFxEntity local initFinished--2:"+fxInitEntity.initFinished +" time1:"+fxInitEntity.gVideoStartTime+" time2:"+fxEntity.gVideoStartTime);
                        if(fxInitEntity.gVideoStartTime == fxEntity.gVideoStartTime)
                        {
                            LogUtil.debug("MyView", "initFxU3D initFxEntity set initFinished--2:true");
                            fxInitEntity.initFinished = true;
                        }
                    }
                }

                // A targeted build stops once its entry has been added.
                if(target_id > 0)
                {
                    if(fxEntity.id == target_id)
                    {
                        break;
                    }
                }

                long endInitTime1=TimeUtil.currentTimeMillis();
                long  gapTime = endInitTime1 - startInitTime1;
                LogUtil.debug("MyView", "initFxU3D initFxEntity end~ fxPath:"+fxEntity.u3dFxPath+" gapTime:"+gapTime);
            }
        }
        long endInitTime=TimeUtil.currentTimeMillis();
        long gapTime = endInitTime - startInitTime;
        LogUtil.debug("MyView", "initFxU3D run end~ gapTime:"+gapTime);
    }

    // registers the fx entries as pending, then builds them on a worker thread
    private void initFxU3D(final VideoTrack tl, final MediaDatabase mediaDb, final int fx_mode)
    {
        // fxEntities lists one pending entry per fx, which isFxInited checks. The worker then
        // builds them all and refreshes the timeline. Calling this again replaces the list and
        // re-arms it.
        LogUtil.debug("MyView", "initFxU3D begin~ ");
        // Each pending entry copies the fx's global start and end times. isFxInited compares them
        // with the render time converted to whole milliseconds, and initFinished stays false until
        // addFxU3D has built a matching fx.
        final ArrayList<FxInitEntity> entities = new ArrayList<FxInitEntity>();
        List<FxEntity> fxList = mediaDb.getFxList();
        if(fxList != null && fxList.size() > 0)
        {
            for(FxEntity fxEntity : fxList)
            {
                FxInitEntity fxInitEntity = new FxInitEntity();
                fxInitEntity.initFinished = false;
                fxInitEntity.gVideoEndTime = fxEntity.gVideoEndTime;
                fxInitEntity.gVideoStartTime = fxEntity.gVideoStartTime;
                entities.add(fxInitEntity);
            }
        }
        // Setting fxAborted stops an earlier full build at the next fx. Workers run one at a
        // time; each clears fxAborted and builds the full list only while its list is current.
        fxEntities = entities;
        fxAborted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding fxLock keeps workers from overlapping. The list check lets only the
                // worker for the newest list build, and an older worker returns without touching
                // the timeline.
                synchronized (fxLock) {
                    fxAborted = false;
                    if (fxEntities != entities)
                        return;
                    addFxU3D(tl, mediaDb, fx_mode, 0);
                    tl.refresh();
                }
            }
        }).start();
        LogUtil.debug("MyView", "initFxU3D end~ ");
    }

    /**
     * Builds the clip items from the effect list. Each EffectClip's one or two clip entities
     * become pins whose renderers feed textures 0 and 1 of an FxItem. With effectId 9 the first
     * clip of each entry is registered as the camera pin instead. When setSeekRange has set a
     * window, only that slice of the list is built.
     */
    private void addEffects(VideoTrack tl, MediaDatabase mediaDb, int effectId)
    {
        LogUtil.debug("MyView", "initEffects begin~ type:" + effectId);
        ArrayList<EffectClip> effectlist = mediaDb.getEffectList();
        if(effectlist != null)
        {
            EffectClip fxEffectEntity = null;
            MediaPin pin0 = null;
            MediaPin pin1 = null;


            // Example: a window of 3 to 5 builds entries 3 and 4; without a window, the whole list
            // from 0 is built.
            int startIndex=0,endIndex, total_num = effectlist.size();
            if(reloadStartIndex !=-1 && reloadEndIndex !=-1)
            {
                startIndex=reloadStartIndex;
                endIndex=reloadEndIndex;
            }
            else
            {
                startIndex=0;
                endIndex=total_num;
            }
            for(int i = startIndex; i < endIndex; i++)
            {
                try {
                    fxEffectEntity = effectlist.get(i);
                    // The camera build changes the clip type to Camera, records its filter id, and
                    // takes the picture-in-picture 3D path only when a theme config exists.
                    // onBeginRender builds the camera effect from these values.
                    if (9 == effectId) {
                        fxEffectEntity.clipEntity0.type = SourceType.Camera;
                        if (clipManager.obtainPin(fxEffectEntity.clipEntity0) != null) {
                            cameraFilterId = fxEffectEntity.clipEntity0.fiterEffectID;
                            cameraPinOn = true;
                            if (mediaDb.getThemeConfig() != null && fxEffectEntity.clipEntity0.u3dEffectEntityPinP != null)
                                cameraPinPath = fxEffectEntity.clipEntity0.u3dEffectEntityPinP.u3dEffectPath;
                            else
                                cameraPinPath = null;
                        }
                    }
                    else
                    {
                        //for trim detection
                        if (fxEffectEntity.clipEntity0 != null) {
                            // Flags a full reload when a window is active and either the window's
                            // first clip has no pin yet (with at least two effects) or clips lie
                            // past the window. Example: window 3..5 in a list of 10 sets
                            // needReload, since 10 > 5.
                            if ((i == startIndex && total_num >= 2
                                    && clipManager.getPinForClip(fxEffectEntity.clipEntity0) == null
                                    && reloadStartIndex != -1 && reloadEndIndex != -1)
                                    || (total_num > endIndex
                                    && reloadStartIndex != -1 && reloadEndIndex != -1)) {
                                //exceeded the reloaded index, reload the media clips
                                needReload = true;
                                reloadType = 0;
                            }
                            // obtainPin reuses or creates the pin. Clearing bitmapUpdated makes
                            // image pins decode their bitmap again on their next prepare.
                            pin0 = clipManager.obtainPin(fxEffectEntity.clipEntity0);
                            pin0.bitmapUpdated = false;

                            // The video volume comes from the last music clip, else the last voice
                            // entry, else the last sound entry, divided by 100. With none of them
                            // it stays -1 and the pin gets full volume. Example: videoVolume 80
                            // gives 0.8.
                            float musicVolume = -1;
                            ArrayList<MediaClip2> musicArr = mediaDb.getMusicList();
                            if (musicArr != null && musicArr.size() > 0) {
                                int size = musicArr.size();
                                musicVolume = musicArr.get(size - 1).videoVolume / 100f;
                            } else {
                                ArrayList<VoiceEntity> voiceArr = mediaDb.getVoiceList();
                                if (voiceArr != null && voiceArr.size() > 0) {
                                    int size = voiceArr.size();
                                    if (size > 0)
                                    musicVolume = voiceArr.get(size - 1).videoVolume / 100f;
                                } else {
                                    ArrayList<AudioEntity> audioArr = mediaDb.getSoundList();
                                    if (audioArr != null && audioArr.size() > 0) {
                                        int size = audioArr.size();
                                        if (size > 0)
                                        musicVolume = audioArr.get(size - 1).videoVolume / 100f;
                                    }
                                }
                            }

                            // The false flag here contrasts with addVolume's non-mix path, which
                            // passes true.
                            if (musicVolume >= 0) {
                                pin0.setVideoVolume(musicVolume, false);
                            } else {
                                pin0.setVideoVolume(1.0f, false);
                            }
                        } else
                            pin0 = null;
                        // A single-clip entry leaves pin1 null, and only texture 0 is set.
                        if (fxEffectEntity.clipEntity1 != null)
                            pin1 = clipManager.obtainPin(fxEffectEntity.clipEntity1);
                        else
                            pin1 = null;

                        FxBase fx;
                        // effectMode 1 loads a 3D transition from effectPath. Otherwise effect id
                        // 0 with a theme and a picture-in-picture path loads that 3D effect, and
                        // anything else comes from FxManager by effect id. 3D effects get the
                        // project output size.
                        if (1 == fxEffectEntity.effectMode) {
                            U3dFx u3dFx = FxManager.getFxFromU3dPath(fxEffectEntity.effectPath);
                            fx = u3dFx;

                            LogUtil.debug("MyView", "U3D_TEST TRANS_PATH:" + fxEffectEntity.effectPath);
                            if (fx != null)
                                u3dFx.setOutputSize(projectProvider.getOutputDimension(true), projectProvider.getOutputDimension(false));
                        } else {
                            // Both lookups with a theme require clipEntity0 to be non-null.
                            if (0 == fxEffectEntity.effectID) {
                                if (mediaDb.getThemeConfig() != null && fxEffectEntity.clipEntity0.u3dEffectEntityPinP != null) {
                                    U3dFx u3dFx = FxManager.getFxFromU3dPath(fxEffectEntity.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                                    fx = u3dFx;
                                    FxManager.getFxByPath(fxEffectEntity.clipEntity0.u3dEffectEntityPinP.u3dEffectPath, 1080, 1080);
                                    LogUtil.debug("MyView", "U3D_TEST PINP_PATH:" + fxEffectEntity.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                                    if (fx != null)
                                        u3dFx.setOutputSize(projectProvider.getOutputDimension(true), projectProvider.getOutputDimension(false));
                                }
                                else {
                                    fx = FxManager.getFxInstance(appContext, fxEffectEntity.effectID);
                                }
                            } else {
                                fx = FxManager.getFxInstance(appContext, fxEffectEntity.effectID);
                            }
                        }

                        // A missing fx ends the loop, so no later entry is built in this pass.
                        if (fx == null) {
                            break;
                        }
                        // The item spans the entry's start and end times; clip items go through
                        // addClipItem, the others through addItem with an aspect type.
                        FxItem fi = new FxItem(fx, fxEffectEntity.startTime, fxEffectEntity.endTime);
                        // The clip's filter, when present, is attached per texture slot, so each
                        // of the two clips can carry its own filter.
                        if (pin0 != null) {
                            fi.setTexture(0, pin0.getRenderer());
                            if (fxEffectEntity.clipEntity0.hasFiterEffect)
                                fi.setFilter(0, FxManager.getFxInstance(appContext, fxEffectEntity.clipEntity0.fiterEffectID));

                            if (pin1 != null) {
                                fi.setTexture(1, pin1.getRenderer());
                                if (fxEffectEntity.clipEntity1.hasFiterEffect)
                                    fi.setFilter(1, FxManager.getFxInstance(appContext, fxEffectEntity.clipEntity1.fiterEffectID));
                            }
                            tl.addClipItem(fi);
                        } else {
                            fi.setAspectType(FxManager.getFxAspectType(fxEffectEntity.effectID));
                            tl.addItem(fi);
                        }
                        // When a reload is pending, the pass stops after the second entry of the
                        // list, since reloadClips will rebuild everything.
                        if (needReload && reloadStartIndex != -1 && reloadEndIndex != -1 && i == 1) {
                            break;
                        }

                        // When title movement is enabled, TitleMoveHelper is applied for the first
                        // six entries of the pass, and for the last entry when no reload is
                        // pending.
                        if(FxConfig.titleMoveEnabled)
                        {
                            if (mTitleMoveHelper == null) {
                                mTitleMoveHelper = new TitleMoveHelper();
                            }
                            // Example: a full pass over 20 entries applies it at indexes 0 to 5
                            // and 19.
                            if(i <= startIndex + 5 ||( !needReload && i==endIndex-1)) {
                                try {
                                    // The theme's moveType wins when it is non-zero. Otherwise the
                                    // title's Move maps RANDOM to 1, RANDOM_NOT_SQUARE to 2,
                                    // ALLLEFT to the default 3 and any other value to 0. With
                                    // neither set, the move type is 0.
                                    int moveType = 3;
                                    U3dThemeEntity themeConfig = mediaDb.getThemeConfig();
                                    if (themeConfig != null && mediaDb.getThemeConfig().moveType != 0) {
                                        moveType = mediaDb.getThemeConfig().moveType;
                                    } else if (mediaDb.getTitleEntity() != null && mediaDb.getTitleEntity().getMove() != FxTitleEntity.Move.NONE) {
                                        switch (mediaDb.getTitleEntity().getMove()) {
                                            case RANDOM:
                                                moveType = 1;
                                                break;
                                            case RANDOM_NOT_SQUARE:
                                                moveType = 2;
                                                break;
                                            case ALLLEFT:
                                                break;
                                            default:
                                                moveType = 0;
                                                break;
                                        }
                                    } else {
                                        moveType = 0;
                                    }
                                    TitleMoveHelper.apply(mTitleMoveHelper, getTimeline(), clipManager, moveType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // An exception while building an entry logs it and ends the pass, leaving
                    // later entries unbuilt.
                    e.printStackTrace();
                    break;
                }
            }
        }
        LogUtil.debug("MyView", "initEffects end~ ");
    }
    /**
     * Sets up the audio. With sound mixing on, it registers music, voice and sound clips with
     * MusicManager in milliseconds, optionally after padding silent gaps first. With mixing off,
     * it sets each existing pin's video volume directly.
     */
    private void addVolume(VideoTrack tl, MediaDatabase mediaDb, int effectId) {
        LogUtil.debug("MyView", "initVolume begin~ type:" + effectId);
        // Which lists are rebuilt depends on effectId. initData calls this only for types 5, 12, 0
        // and 10.
        if (FxConfig.soundMixEnabled) {
            if(closeAddMusic) {
                if (mediaDb != null) {
                    ArrayList<MediaClip2> videoArr;
                    ArrayList<MediaClip2> clearVoiceArr;
                    do {

                        // Adjusting the video volume overrides the mute flag, so isVideosMute is
                        // cleared before the gaps are filled.
                        if (mediaDb.isVideosMuteAdjustVolume == true) {
                            mediaDb.isVideosMute = false;
                        }
                        videoArr = mediaDb.getVideoAudioList();
                        clearVoiceArr = mediaDb.getMusicList();
                        if (videoArr != null && videoArr.size() > 0) {
                            int size = videoArr.size();
                            float endOfLast = 0;
                            float startOfMine = 0;
                            // The silent clips are added to the music list of the database passed
                            // in, which in initData is the snapshot, not the live database.
                            float allLength = mediaDb.getTotalDuration();

                            // fill the gaps around the video sounds with silent music clips
                            for (int i = 0; i < size; i++) {
                                // Adds a silent looping clip wherever a video soundtrack starts
                                // more than 0.1 s after the previous one ends. Example in a 10 s
                                // project with tracks at 2-5 and 5.05-8: a silent clip covers 0-2,
                                // none is added before 5.05, and the tail check below adds one for
                                // 8-10.
                                if (endOfLast + 0.1f < videoArr.get(i).gVideoStartTime) {
                                    startOfMine = videoArr.get(i).gVideoStartTime;
                                    MediaClip2 silentClip = new MediaClip2();
                                    silentClip.gVideoStartTime = endOfLast;
                                    silentClip.gVideoEndTime = startOfMine;
                                    silentClip.srcPath = FileManager.getBlankAacPath();
                                    silentClip.dstPath = silentClip.srcPath;
                                    silentClip.loop = true;
                                    silentClip.musicDuration = 60.0f;
                                    silentClip.musicVolume = 100;
                                    silentClip.videoVolume = 0;

                                    clearVoiceArr.add(silentClip);
                                    endOfLast = videoArr.get(i).gVideoEndTime;
                                } else {
                                    endOfLast = videoArr.get(i).gVideoEndTime;
                                }
                                // After the last video soundtrack, any remainder longer than 0.1 s
                                // up to the project length gets a silent clip as well.
                                if (i == size - 1) {
                                    if (videoArr.get(i).gVideoEndTime + 0.1f < allLength) {
                                        startOfMine = videoArr.get(i).gVideoEndTime;
                                        MediaClip2 silentClip = new MediaClip2();
                                        silentClip.gVideoStartTime = startOfMine;
                                        silentClip.gVideoEndTime = allLength;
                                        silentClip.srcPath = FileManager.getBlankAacPath();
                                        silentClip.dstPath = silentClip.srcPath;
                                        silentClip.loop = true;
                                        silentClip.musicDuration = 60.0f;
                                        silentClip.musicVolume = 100;
                                        silentClip.videoVolume = 0;
                                        clearVoiceArr.add(silentClip);
                                    }
                                }
                            }
                            // Sorting keeps the music list in time order after the silent clips
                            // are added.
                            Collections.sort(clearVoiceArr, new ClipTimeComparator(1));
                        }
                    } while (false);
                }
            }
            // Marks the volume as changed, so the next onBeginRender passes true when it sets the
            // video volume and then clears the flag.
            volumeDirty = true;
            MusicManager musicManager = MusicManager.getInstance();
            musicManager.attach(this);
            // Types 5, 0 and 10 rebuild music (track 2) and voice (track 3). Silent gap clips
            // added above are registered here as music.
            if (5 == effectId || 0 == effectId || 10 == effectId ) {
                musicManager.clearMusicAndVoice();
                ArrayList<MediaClip2> musicArr = mediaDb.getMusicList();

                if (musicArr != null && musicArr.size() > 0) {
                    for (MediaClip2 tAudio : musicArr) {
                        SoundEntity sound = new SoundEntity();
                        sound.path = tAudio.srcPath;
                        // Times are converted from seconds to whole milliseconds by truncation:
                        // 1.2349 s becomes 1234 ms.
                        sound.startTime = (int) (tAudio.gVideoStartTime * 1000);
                        sound.endTime = (int) (tAudio.gVideoEndTime * 1000);
                        sound.volume = tAudio.musicVolume;
                        musicManager.addSound(sound, 2);

                    }
                }

                ArrayList<VoiceEntity> musicVoice = mediaDb.getVoiceList();

                if (musicVoice != null && musicVoice.size() > 0) {
                    for (VoiceEntity tVoice : musicVoice) {
                        SoundEntity sound = new SoundEntity();
                        sound.path = tVoice.srcPath;
                        sound.startTime = (int) (tVoice.gVideoStartTime * 1000);
                        sound.endTime = (int) (tVoice.gVideoEndTime * 1000);
                        sound.volume = tVoice.voiceVolume;
                        musicManager.addSound(sound, 3);

                    }
                }
            }
            // Types 12, 0 and 10 rebuild track 4 from the sound list after clearing only that
            // track.
            if (12 == effectId || 0 == effectId || 10 == effectId) {
                musicManager.clearSounds(4);
                ArrayList<AudioEntity> musicArr = mediaDb.getSoundList();
                if (musicArr != null && musicArr.size() > 0) {

                    for (AudioEntity tmusic : musicArr) {
                        SoundEntity sound = new SoundEntity();
                        sound.path = tmusic.srcPath;
                        sound.startTime = (int) (tmusic.gVideoStartTime * 1000);
                        sound.endTime = (int) (tmusic.gVideoEndTime * 1000);
                        sound.volume = tmusic.soundVolume;
                        musicManager.addSound(sound, 4);
                    }
                }
            }
        } else {
            // Without mixing, each pin gets the same volume precedence as in addEffects, but with
            // true passed as the second argument.
            ArrayList<MediaPin> pins = clipManager.getPins();
            if (pins != null) {
                int size = pins.size();
                for (int i = 0; i < size; i++) {
                    MediaPin pin0 = pins.get(i);
                    float musicVolume = -1;
                    ArrayList<MediaClip2> musicArr = mediaDb.getMusicList();
                    if (musicArr != null && musicArr.size() > 0) {
                        int pos = musicArr.size();
                        musicVolume = musicArr.get(pos - 1).videoVolume / 100f;
                    } else {
                        ArrayList<VoiceEntity> voiceArr = mediaDb.getVoiceList();
                        if (voiceArr != null && voiceArr.size() > 0) {
                            int size2 = voiceArr.size();
                            if (size2 > 0) {
                                musicVolume = voiceArr.get(size2 - 1).videoVolume / 100f;
                            }
                        } else {
                            ArrayList<AudioEntity> audioArr = mediaDb.getSoundList();
                            if (audioArr != null && audioArr.size() > 0) {
                                int size2 = audioArr.size();
                                if (size2 > 0) {
                                    musicVolume = audioArr.get(size2 - 1).videoVolume / 100f;
                                }
                            }
                        }
                    }
                    if (musicVolume >= 0) {
                        pin0.setVideoVolume(musicVolume, true);
                    } else {
                        pin0.setVideoVolume(1.0f, true);
                    }
                }
            }
        }
        LogUtil.debug("MyView", "initVolume end~ ");
    }
    /**
     * Sets the view limits. With the GL engine and no keepViewSize, the short side is fitted to
     * viewMaxShortSide and the long side follows the aspect ratio, rounded down to a multiple of
     * 8. Otherwise the view size is used as given.
     */
    static private void calculateViewSize(int view_width, int view_height) {
        if (FxConfig.glEngineEnabled && true != FxConfig.keepViewSize) {
            float view_aspect_ratio = (view_width + 0.0f) / (view_height + 0.0f);
            float max_aspect_ratio = (FxConfig.viewMaxShortSide + 0.0f) / (FxConfig.viewMaxLongSide + 0.0f);
            // Example with a 720 short side: a 1080x1920 view (ratio 0.5625) becomes 720x1280.
            if (view_aspect_ratio <= 1.0) {
                nViewMaxWidth = FxConfig.viewMaxShortSide;
                nViewMaxHeight = (int) ((nViewMaxWidth + 0.0f) / view_aspect_ratio) / 8 * 8;
            }
            else {
                nViewMaxHeight = FxConfig.viewMaxShortSide;
                nViewMaxWidth = (int) ((nViewMaxHeight + 0.0f) * view_aspect_ratio) / 8 * 8;
            }
            //限制最大尺寸
            if (view_aspect_ratio < 1.0 && view_aspect_ratio < max_aspect_ratio) {
                // A view narrower than viewMaxShortSide:viewMaxLongSide is fitted by its long side
                // instead. Example with limits 720 and 1280: 1080x2340 (0.4615) becomes 584x1280.
                nViewMaxHeight = FxConfig.viewMaxLongSide;
                nViewMaxWidth = (int) ((nViewMaxHeight + 0.0f) * view_aspect_ratio) / 8 * 8;
            }
            else if(view_aspect_ratio > 1.0 && view_aspect_ratio > (1.0f/max_aspect_ratio))
            {
                nViewMaxWidth = FxConfig.viewMaxLongSide;
                nViewMaxHeight = (int) ((nViewMaxWidth + 0.0f) / view_aspect_ratio) / 8 * 8;
            }
        }
        else {
            // Without the GL engine, or with keepViewSize, the view size passes through unchanged
            // and is not rounded to 8.
            nViewMaxWidth = view_width;
            nViewMaxHeight = view_height;
        }

    }
    public static void setOutputQuality(int value) {
        outputQuality = value;
    }
    /**
     * Chooses the output size and returns {width, height, largestInputWidth, largestInputHeight}.
     * It fits the largest clip to the view's aspect and applies the view, output and quality caps.
     * It then rounds to multiples of 8 (16 with hardware encoding), caps at the largest input side
     * and snaps sizes near 360, 480, 640, 720, 1280, 1080 and 1920. It also writes the static view
     * and output fields and may turn off hardware encoding.
     */
    public static int []  getBestOutSize(final MediaDatabase mMediaDB, int view_width, int view_height) {
        LogUtil.debug("JNIMsg", "MyView.getBestOutSize is called~ view_width:"+view_width+" view_height:"+view_height);
        nScreenWidth = VideoEditorApplication.screenWidth;
        nScreenHeight = VideoEditorApplication.screenHeight;
        LogUtil.debug("JNIMsg", "ScreenMaxWidth:"+nScreenWidth+" ScreenMaxHeight:"+nScreenHeight);
        // The view aspect ratio computed from these limits drives every fit below.
        calculateViewSize(view_width, view_height);

        int InputVideoMaxWidth = 0, InputVideoMaxHeight = 0;
        try {
            double aspect_ratio = (nViewMaxWidth + 0.0f) / (nViewMaxHeight + 0.0f);
            LogUtil.debug("JNIMsg", "ViewMaxWidth:"+nViewMaxWidth+" ViewMaxHeight:"+nViewMaxHeight+" aspect_ratio:"+aspect_ratio);
            ArrayList<ClipEntity> mediaList = mMediaDB.getClipList();
            int iMediaListSize = mediaList.size();
            LogUtil.debug("JNIMsg", "clip totoal num = " + iMediaListSize);
            // The widest and tallest clips are tracked separately after rotation. The largest
            // input by area is tracked unrotated below.
            int maxWidth = 0, maxHeight = 0;
            for (int i = 0; i < iMediaListSize; i++) {
                int nVideoWidth = mediaList.get(i).width;
                int nVideoHeight = mediaList.get(i).height;
                int mediarotate  = mediaList.get(i).rotation;
                SourceType type = mediaList.get(i).type;
                LogUtil.debug("JNIMsg", " the "+i+"clip videoWidth = "+nVideoWidth + "clip videoHeight = "+nVideoHeight);
                LogUtil.debug("JNIMsg", " the "+i+"clip rotation = "+mediarotate);
                // A clip rotated by 90 or -90 degrees counts with its width and height swapped.
                if(mediarotate != 90 && mediarotate != -90){
                    if(nVideoWidth > maxWidth)
                        maxWidth = nVideoWidth;
                    if(nVideoHeight > maxHeight)
                        maxHeight = nVideoHeight;
                }
                else {
                    if(nVideoHeight > maxWidth)
                        maxWidth = nVideoHeight;
                    if(nVideoWidth > maxHeight)
                        maxHeight = nVideoWidth;
                }
                // The largest-area clip feeds checkEncodeSize and the final cap on the output's
                // long side.
                if(nVideoHeight*nVideoWidth>InputVideoMaxWidth*InputVideoMaxHeight){
                    InputVideoMaxHeight = nVideoHeight;
                    InputVideoMaxWidth = nVideoWidth;
                }
            }
            LogUtil.debug("JNIMsg", " the input video max width ="+InputVideoMaxWidth + "max height = " + InputVideoMaxHeight);
            // Example: clips of 1920x1080 and 1280x720 give 1920x1080, both already multiples of
            // 8.
            int inputVideoAspectRatioRomatainedWidth = maxWidth/8*8;
            int inputVideoAspectRatioRomatainedHeight = maxHeight/8*8;
            LogUtil.debug("JNIMsg", " the media clip max width ="+inputVideoAspectRatioRomatainedWidth + "max height = " + inputVideoAspectRatioRomatainedHeight);
            // An input larger than the hardware limit turns hardware encoding off before the
            // 16-alignment step reads the flag.
            checkEncodeSize(InputVideoMaxWidth, InputVideoMaxHeight);

            // the width, height should be divided by 8
            int WidthMaintainAspect = ((int)(((double)inputVideoAspectRatioRomatainedHeight*aspect_ratio) ))/8*8;
            // Example: 1920x1080 against a 0.5625 view gives a width of 600 for height 1080 and a
            // height of 3408 for width 1920. Since 1920 > 600, the output becomes 1920x3408.
            int HeightMaintainAspect =  (int)( (double)inputVideoAspectRatioRomatainedWidth/aspect_ratio )/8*8;
            LogUtil.debug("JNIMsg", " WidthMaintainAspect = "+WidthMaintainAspect);
            LogUtil.debug("JNIMsg", " HeightMaintainAspect = "+HeightMaintainAspect);
            int nOutPutMaxWidth = inputVideoAspectRatioRomatainedWidth;
            int nOutPutMaxHeight = inputVideoAspectRatioRomatainedHeight;
            // Only one dimension is replaced: the width is kept when it is wider than the aspect
            // allows, otherwise the width shrinks if the height is too tall.
            if(inputVideoAspectRatioRomatainedWidth > WidthMaintainAspect) {
                nOutPutMaxHeight = HeightMaintainAspect;
            }
            else
            {
                if(inputVideoAspectRatioRomatainedHeight > HeightMaintainAspect) {
                    nOutPutMaxWidth = WidthMaintainAspect;
                }
            }
            // A fitted size that does not fit inside the view limits is replaced by the view
            // limits themselves, as in the 1920x3408 example, which becomes the view size.
            if(nOutPutMaxWidth<=nViewMaxWidth && nOutPutMaxHeight <= nViewMaxHeight)
            {
                videoOutWidth =nOutPutMaxWidth;
                videoOutHeight =nOutPutMaxHeight;
            }
            else {
                videoOutWidth = nViewMaxWidth;
                videoOutHeight = nViewMaxHeight;
            }
            int maxOutWidth;
            int maxOutHeight;

            // The output limits follow the view's orientation: portrait uses short by long,
            // landscape uses long by short.
            if(aspect_ratio <= 1.0) {
                maxOutWidth = FxConfig.maxOutputShortSide;
                maxOutHeight = FxConfig.maxOutputLongSide;
            }
            else {
                maxOutWidth = FxConfig.maxOutputLongSide;
                maxOutHeight = FxConfig.maxOutputShortSide;
            }
            double min_aspect_ratio = (FxConfig.maxOutputShortSide+0.0f)/(FxConfig.maxOutputLongSide+0.0f);
            double max_aspect_ratio = (FxConfig.maxOutputLongSide+0.0f)/(FxConfig.maxOutputShortSide+0.0f);
            LogUtil.debug("JNIMsg", " aspect_ratio = "+aspect_ratio);
            LogUtil.debug("JNIMsg", " min_aspect_ratio = "+min_aspect_ratio);
            LogUtil.debug("JNIMsg", " max_aspect_ratio = "+max_aspect_ratio);
            int limitWidth;
            int limitHeight;
            // Each of the four cases fits the limits to the aspect ratio, one side fixed and the
            // other derived and rounded down to 8. The final else covers only an aspect ratio that
            // is not a number.
            if (aspect_ratio <= 1.0 && aspect_ratio >= min_aspect_ratio) {
                limitHeight = (int)(maxOutWidth/aspect_ratio)/8*8;
                limitWidth = maxOutWidth;
            }
            else if (aspect_ratio <= 1.0 && aspect_ratio < min_aspect_ratio)
            {
                limitWidth = (int)(maxOutHeight*aspect_ratio)/8*8;
                limitHeight = maxOutHeight;
            }
            else if (aspect_ratio > 1.0 && aspect_ratio >= max_aspect_ratio) {
                limitHeight = (int)(maxOutWidth/aspect_ratio)/8*8;
                limitWidth = maxOutWidth;
            }
            else if (aspect_ratio > 1.0 && aspect_ratio < max_aspect_ratio)
            {
                limitWidth = (int)(maxOutHeight*aspect_ratio)/8*8;
                limitHeight = maxOutHeight;
            }
            else {
                limitWidth = 0;
                limitHeight = 0;
            }
            // Clamps the derived limits so they never exceed the orientation's maximum.
            if(limitHeight>maxOutHeight)
                limitHeight = maxOutHeight;
            if(limitWidth<=maxOutWidth)
                maxOutWidth = limitWidth;

            int MaxOutputWidthMaintainAspect =  maxOutWidth;
            int MaxOutputHeightMaintainAspect =  limitHeight;
            LogUtil.debug("JNIMsg", " MaxOutputWidthMaintainAspect = "+MaxOutputWidthMaintainAspect);
            LogUtil.debug("JNIMsg", " MaxOutputHeightMaintainAspect = "+MaxOutputHeightMaintainAspect);
            // If the chosen output is still too large in either dimension, it is replaced by the
            // aspect-fitted maximum.
            if(videoOutWidth>MaxOutputWidthMaintainAspect){
                videoOutWidth = MaxOutputWidthMaintainAspect;
                videoOutHeight = MaxOutputHeightMaintainAspect;
            }
            else if(videoOutHeight>MaxOutputHeightMaintainAspect){
                videoOutHeight = MaxOutputHeightMaintainAspect;
                videoOutWidth = MaxOutputWidthMaintainAspect;
            }
            // With outputQuality 1, a short side above the bin is scaled down to the bin, keeping
            // the ratio. Example: 720x1280 with a bin of 480 gives 480x853, then 480x848 after
            // rounding to 8.
            int quality_bin_value = chooseAspectBin(videoOutWidth, videoOutHeight);
            LogUtil.debug("JNIMsg", "outPutQuality = "+outputQuality);
            if(outputQuality == 1)
            {
                if (videoOutWidth <= videoOutHeight && videoOutWidth > quality_bin_value) {
                    double ratio = (videoOutHeight+0.0f) / (videoOutWidth+0.0f);
                    videoOutWidth = quality_bin_value;

                    videoOutHeight = (int) (videoOutWidth * ratio);

                }
                else if (videoOutHeight <= videoOutWidth && videoOutHeight > quality_bin_value)
                {
                    double ratio = (videoOutWidth+0.0f) / (videoOutHeight+0.0f);
                    videoOutHeight = quality_bin_value;
                    videoOutWidth=(int)(videoOutHeight*ratio);
                }

            }
            // Every path leaves here with both sides rounded down to a multiple of 8.
            videoOutWidth = videoOutWidth/8*8;
            videoOutHeight = videoOutHeight/8*8;

        }catch(Exception e){
            // Any exception in the fit, such as a null clip list, falls back to the view limits
            // rounded down to 8.
            videoOutWidth = nViewMaxWidth/8*8;
            videoOutHeight = nViewMaxHeight/8*8;
        }

        // The output's long side never exceeds the largest input's long side. Example: a 1280x720
        // output with a 960x540 largest input gives 960x536.
        if( InputVideoMaxWidth > 0 && InputVideoMaxHeight >  0 && Math.max(videoOutWidth, videoOutHeight) >  Math.max(InputVideoMaxWidth, InputVideoMaxHeight))
        {

            if(videoOutWidth > videoOutHeight ) {
                videoOutHeight = videoOutHeight * Math.max(InputVideoMaxWidth, InputVideoMaxHeight)/videoOutWidth;
                videoOutHeight = videoOutHeight / 8 * 8;
                videoOutWidth =  Math.max(InputVideoMaxWidth, InputVideoMaxHeight);
                videoOutWidth = videoOutWidth / 8 * 8;
            }
            else if(videoOutHeight > videoOutWidth)
            {
                videoOutWidth = videoOutWidth * Math.max(InputVideoMaxWidth, InputVideoMaxHeight)/videoOutHeight;
                videoOutWidth = videoOutWidth / 8 * 8;
                videoOutHeight =  Math.max(InputVideoMaxWidth, InputVideoMaxHeight);
                videoOutHeight = videoOutHeight / 8 * 8;
            }

            LogUtil.debug("JNIMsg", "max(outputWidth, outputHeight) > max(maxInputVideoWidth, maxInputVideoHeight)" + "the video output is adjusted by outputWidth ="+
                    videoOutWidth + "outputHeight = " +videoOutHeight);
        }


        // A short side within 16 of 360 or 480 snaps to that value, so 472 becomes 480. A square
        // output snaps both sides.
        if (videoOutWidth < videoOutHeight) {
            if (Math.abs(videoOutWidth - 360) <= 16) {
                videoOutWidth = 360;
            }
            else if(Math.abs(videoOutWidth - 480) <= 16) {
                videoOutWidth = 480;
            }
        }
        else if(videoOutHeight < videoOutWidth){
            if (Math.abs(videoOutHeight - 360) <= 16) {
                videoOutHeight = 360;
            }
            else if(Math.abs(videoOutHeight - 480) <= 16) {
                videoOutHeight = 480;
            }
        }
        else {
            if (Math.abs(videoOutWidth - 360) <= 16)
                videoOutWidth = videoOutHeight = 360;
            else if(Math.abs(videoOutWidth - 480) <= 16)
                videoOutWidth = videoOutHeight = 480;
        }
        // The common pairs 360x640, 480x640 and 720x1280 (and their landscape forms) are snapped
        // only when the requested view is at least that large.
        if (Math.abs(videoOutWidth - 360) <= 16 && Math.abs(videoOutHeight - 640) <= 16 && view_width >= 360 && view_height >= 640) {
            videoOutWidth = 360;
            videoOutHeight = 640;
        }
        else if (Math.abs(videoOutHeight - 360) <= 16 && Math.abs(videoOutWidth - 640) <= 16 && view_width >= 640 && view_height >= 360) {
            videoOutWidth = 640;
            videoOutHeight = 360;
        }

        if (Math.abs(videoOutWidth - 480) <= 16 && Math.abs(videoOutHeight - 640) <= 16 && view_width >= 480 && view_height >= 640) {
            videoOutWidth = 480;
            videoOutHeight = 640;
        }
        else if (Math.abs(videoOutHeight - 480) <= 16 && Math.abs(videoOutWidth - 640) <= 16 && view_width >= 640 && view_height >= 480) {
            videoOutWidth = 640;
            videoOutHeight = 480;
        }

        if ( Math.abs(videoOutWidth - 720) <= 16 && Math.abs(videoOutHeight - 1280) <= 16 && view_width >= 720 && view_height >= 1280) {
            videoOutWidth = 720;
            videoOutHeight = 1280;
        }
        else if (Math.abs(videoOutHeight - 720) <= 16 && Math.abs(videoOutWidth - 1280) <= 16 && view_width >= 1280 && view_height >= 720){
            videoOutWidth = 1280;
            videoOutHeight = 720;
        }

        // The view limits cap each side again, since the snaps above can round a side up.
        if( videoOutWidth> nViewMaxWidth)
        {
            videoOutWidth=nViewMaxWidth/8*8;
        }
        if(videoOutHeight>nViewMaxHeight)
        {
            videoOutHeight=nViewMaxHeight/8*8;
        }
        // Hardware encoding needs sides in multiples of 16: 536 becomes 528, and 1080 becomes
        // 1072.
        if (FxConfig.hwEncodeEnabled)
        {
            videoOutWidth = videoOutWidth/16*16;
            videoOutHeight = videoOutHeight/16*16;
        }

        // Runs after the 16-alignment so that 1072x1920 can return to 1080x1920 when the view is
        // at least that large.
        if (Math.abs(videoOutWidth - 1080) <= 16 && Math.abs(videoOutHeight - 1920) <= 16 && view_width >= 1080 && view_height >= 1920) {
            videoOutWidth = 1080;
            videoOutHeight = 1920;
        }
        else if (Math.abs(videoOutHeight - 1080) <= 16 && Math.abs(videoOutWidth - 1920) <= 16 && view_width >= 1920 && view_height >= 1080) {
            videoOutWidth = 1920;
            videoOutHeight = 1080;
        }

        LogUtil.debug("JNIMsg", " the video output is set by outputWidth ="+videoOutWidth + "outputHeight = "+videoOutHeight);

        // The last two values are the largest input by area, which setOutputSize uses to size the
        // software encode buffer.
        return new int[] {videoOutWidth, videoOutHeight, InputVideoMaxWidth, InputVideoMaxHeight};
    }

    /**
     * Stores the capture area, then renders one frame of the view size into a reusable offscreen
     * FrameBuffer and queues it for processCapture. While a capture is still queued, only the area
     * values change and nothing is rendered.
     */
    void setCaptureParams(int bw, int bh, int cw, int ch, int off)
    {
        captureWidth = cw;
        captureHeight = ch;
        captureOffset = off;

        // Only one capture is in the queue at a time; processCapture removes it once the last
        // strip is read.
        if (captureQueue.size() > 0)
            return;

        if (captureRenderBuffer == null) {
            captureRenderBuffer = new FrameBuffer();
            captureRenderBuffer.create();
        }

        // The buffer is created once and only resized later, so each capture reuses the same GL
        // object.
        captureRenderBuffer.setSize(bw, bh);
        FrameBuffer dstTexture = captureRenderBuffer;
        dstTexture.bind(true);
        FrameBuffer.activeBuffer = dstTexture;
        renderer.renderFrame(true);
        FrameBuffer.activeBuffer = null;
        dstTexture.unbind();
        // Setting activeBuffer around renderFrame sends this render into the offscreen buffer
        // rather than the view.
        captureQueue.add(dstTexture);
    }

    /**
     * Called by the renderer before each frame. In camera mode it only sets up the camera effect.
     * Otherwise it waits for the fx at this time to finish building, gathers the active items and
     * prepares their pins. In preview it also controls video playback, handles the end of the
     * project, keeps the render clock in step with the decoder, posts time updates and sets the
     * video volume. Finally it uploads any pending overlay bitmaps.
     */
    @Override
    public void onBeginRender(float time)
    {
        LogUtil.debug("MyView", "MyView.BeginRender ----begin~"+" this:"+this+" myView.isRenderBlock:"+renderBlockedFlag);
        LogUtil.debug("MyView", "MyView.BeginRender ----1 time:" + time);

        // Cleared on entry; isFxInited sets it again if the fx at this time is still being built.
        renderBlockedFlag = false;
        // Camera mode returns after setup, whether or not the camera pin is on, so none of the
        // timeline work below runs.
        if(CameraActivity.recordMode == 1)
        {
            // The effect comes from the recorded picture-in-picture path, built at the view size.
            // Without a path it comes from the recorded filter id, or fx 0 when the id is not
            // positive.
            if (cameraPinOn) {
                if (cameraPinPath == null) {
                    if (cameraFilterId <= 0) {
                        cameraEffect = FxManager.getFxInstance(appContext, 0);
                    } else {
                        cameraEffect = FxManager.getFxInstance(appContext, cameraFilterId);
                    }
                } else {
                    cameraEffect = FxManager.getFxByPath(cameraPinPath, getRenderView().getWidth(), getRenderView().getHeight());
                }
                cameraRenderer.setSourceType(SourceType.Camera);
                cameraRenderer.prepareFromMode(RenderMode.Preview, 0.0f, null);
                if (cameraEffect != null) {
                    renderer.setCameraEffect(cameraEffect);
                }

                cameraHelper.setRenderer(renderer);
                if (cameraEffect != null)
                    cameraEffect.setTexture(0, cameraRenderer.getRenderer());
            }
            // The camera texture is attached only when an effect was found.
            return;
        }
        // Blocks this render callback, polling every 50 ms, until no unfinished 3D fx covers the
        // frame time. isFxInited lets a preview frame near the last seek pass, so a seek stays
        // responsive.
        while(!isFxInited((int) (time * 1000)))
        {
            try{
                LogUtil.debug("MyView", "MyView.BeginRender ---- initFxU3D initFxEntity isRenderBlock:"+renderBlockedFlag);
                Thread.sleep(50);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        LogUtil.debug("MyView", "MyView.BeginRender ----3");

        // After the export's final frame nothing more is prepared until resetPlayState clears
        // exportEnded.
        if(exportEnded){
            return;
        }

        LogUtil.debug("MyView", "MyView.BeginRender ----4");

        // During export, frames are prepared only while ExportStateManager reports state 3 or 4,
        // matching the same gate in onEndRender.
        if(isExporting && ExportStateManager.getExportState() != 3 && ExportStateManager.getExportState() != 4) {
            return;
        }

        LogUtil.debug("MyView", "MyView.BeginRender ----5");
        if (projectProvider == null) {
            LogUtil.debug("MyView", "testClass == null return");
            return;
        }
        LogUtil.debug("MyView", "MyView.BeginRender ----6");
        // Both lists are cleared before the null checks, so an early return leaves them empty
        // rather than stale.
        videoEffects.clear();
        audioEffects.clear();
        VideoTrack tl = getTimeline();
        if(tl == null)
            return;
        LogUtil.debug("MyView", "MyView.BeginRender ----7");
        // collectItems fills the lists with every item whose span covers this time; only the video
        // list is used below.
        tl.collectItems(time, videoEffects, audioEffects);

        // The same lazy duration load as getTotalOutputTime, including message 4 with the
        // duration.
        if (outputVideoTime == 0) {
            outputVideoTime = projectProvider.getMediaDatabase().getTotalDuration();
            Message msg = new Message();
            msg.what = 4;
            msg.obj = outputVideoTime;
            uiHandler.sendMessage(msg);
        }

        // A clear asked for by requestClear runs here, inside the render callback, before any pin
        // is prepared.
        if (pendingClear) {
            clearBuffers();
            pendingClear = false;
        }
        LogUtil.debug("MyView", "MyView.BeginRender ----8");
        try {

            int videoItemCount = videoEffects.size();
            for (int i = 0; i < videoItemCount; i++) {
                FxItem mVFX = videoEffects.get(i);
                do {
                    Texture sourceTex0 = mVFX.getTexture(0);
                    Texture sourceTex1 = mVFX.getTexture(1);
                    MediaPin pin0 = clipManager.getPinForTexture(sourceTex0);
                    MediaPin pin1 = clipManager.getPinForTexture(sourceTex1);
                    // When both textures of an item come from video pins, only the second is
                    // prepared here, and it is prepared with no partner.
                    boolean ignoreImage = pin0 != null && pin1 != null &&
                            pin0.getSourceType() == SourceType.Video && pin1.getSourceType() == SourceType.Video;
                    if (pin0 != null && !ignoreImage) {
                        boolean bitmapNotSet = pin0.bitmapUpdated ? false : true;
                        limitImageCache(pin0, isExporting);
                        // isPreparing keeps the result of the last pin prepared this frame;
                        // onEndRender encodes during export only when it is true.
                        isPreparing = pin0.prepareFromMode(renderer.getRenderMode(), time, pin1);

                        // A pin that just decoded its bitmap joins the image cache;
                        // limitImageCache evicts from this list.
                        if (pin0.getSourceType() == SourceType.Image && bitmapNotSet && pin0.bitmapUpdated) {
                            clipManager.imagePins.add(pin0);
                        }
                    }
                    if (pin1 != null) {
                        boolean bitmapNotSet = pin1.bitmapUpdated ? false : true;
                        limitImageCache(pin1, isExporting);
                        isPreparing = pin1.prepareFromMode(renderer.getRenderMode(), time, null);

                        if (pin1.getSourceType() == SourceType.Image && bitmapNotSet && pin1.bitmapUpdated) {
                            clipManager.imagePins.add(pin1);
                        }
                    }
                    // Cleared for each item, then set again below whenever the preview is paused.
                    isSeeking = false;

                    // In preview while playing, video pins already playing are paused once
                    // MediaPin.hasVideoDataTimes exceeds 1, and are otherwise kept muted. Pins not
                    // yet playing are started muted while it is below 2.
                    if (!isExporting) {
                        if (this.isPlaying()) {
                            if (pin0 != null && pin0.getSourceType() == SourceType.Video) {
                                if (pin0.isVideoPlaying() == true) {
                                    // The same rule is applied to the second pin of the item.
                                    if (MediaPin.hasVideoDataTimes > 1) {
                                        pin0.pauseVideo();
                                    }else{
                                        setVideoMute(true, true);
                                    }
                                } else {
                                    if(MediaPin.hasVideoDataTimes<2) {
                                        setVideoMute(true, true);
                                        pin0.playVideo();
                                    }
                                }
                            }
                            if (pin1 != null && pin1.getSourceType() == SourceType.Video) {
                                if (pin1.isVideoPlaying() == true) {
                                    if (MediaPin.hasVideoDataTimes > 1) {
                                        pin1.pauseVideo();
                                    }else{
                                        setVideoMute(true, true);
                                    }
                                } else {
                                    if(MediaPin.hasVideoDataTimes<2) {
                                        setVideoMute(true, true);
                                        pin1.playVideo();
                                    }
                                }
                            }
                        }else {
                            // While paused, video pins are played so a seek decodes frames, and
                            // are unmuted unless play mode 7 asks for muted video.
                            isSeeking = true;
                            if( pin0 != null && pin0.getSourceType() == SourceType.Video && (pin1 == null ||(pin1 != null && pin1.getSourceType() == SourceType.Video ))) {

                                if (pin0.isVideoPlaying() == false) {

                                    LogUtil.debug("Seek", "seek BeginRender: pin1.playVideo");
                                    pin0.playVideo();
                                }
                                // Play mode 7 keeps the video muted during seeks too.
                                if(playState != 7)
                                    setVideoMute(false, false);
                            }
                            if(pin1 != null && pin1.getSourceType() == SourceType.Video )
                            {
                                if (pin1.isVideoPlaying() == false) {

                                    LogUtil.debug("Seek", "seek BeginRender: pin2.playVideo");
                                    pin1.playVideo();
                                }
                                if(playState != 7)
                                setVideoMute(false, false);
                            }
                        }
                    }
                } while (false);
            }
            LogUtil.debug("MyView", "MyView.BeginRender ----9 outPutMode:"+isExporting);
            // Preview only: past this point the code handles reaching the end, holding still while
            // paused, and keeping time in step while playing.
            if (!isExporting) {
                // At or past the project end: while running, mode 2 pauses and posts message 3
                // with the current and total time. Any other mode stops, posts an empty message 0,
                // clears the buffers and then posts message 3. Either way the callback returns.
                if (outputVideoTime > 0 && renderer.getRenderTime() >= outputVideoTime)
                {
                    FxConfig.videoBuffering = false;
                    lastRenderTime = 0;
                    //如果当前是播放状态
                    if (isRenderRunning()) {
                        // Pausing keeps the renderer's time at the end, whereas stopRender ends
                        // playback.
                        if (2 == playState)
                        {
                            pausePlayer();
                            Message m = new Message();
                            Bundle data;
                            m.what = 3;
                            data = new Bundle();
                            data.putFloat("cur_time", renderer.getRenderTime());
                            data.putFloat("total_time", outputVideoTime);
                            m.setData(data);
                            uiHandler.sendMessage(m);
                        }
                        else {
                            // clearBuffers runs only when playback stopped at the end, so the
                            // stopped video pins hold no stale frames.
                            stopRender();
                            uiHandler.sendEmptyMessage(0);
                            clearBuffers();
                            Message m = new Message();
                            Bundle data;
                            m.what = 3;
                            data = new Bundle();
                            data.putFloat("cur_time", renderer.getRenderTime());
                            data.putFloat("total_time", outputVideoTime);
                            m.setData(data);
                            uiHandler.sendMessage(m);
                        }
                        return;
                    }
                    // When stopped at the end, the seek to the last clip happens once per
                    // needRefresh.
                    if(!needRefresh)
                        return;
                    needRefresh = false;
                    ArrayList<ClipEntity> videoArr = mediaDatabase.getClipList();

                    // seek to the start of the last clip
                    float time1 = 0;
                    // The start of the last clip is the sum of all earlier clip durations, plus
                    // the effect time of image clips after the first that have an effect. Example:
                    // clips of 4 s, 5 s (an image with a 1 s effect) and 6 s give 4 + 1 + 5 = 10.
                    if (videoArr != null) {
                        int size = videoArr.size();
                        if (size > 1) {
                            for (int i = 0; i < size; i++) {
                                ClipEntity tVideo = videoArr.get(i);
                                if (i > 0) {
                                    if (tVideo.hasEffect && (SourceType.Image == tVideo.type)) {
                                        time1 += tVideo.effectDuration;
                                    }
                                }
                                if (i != size - 1) {
                                    time1 += tVideo.duration;
                                }
                            }
                        }
                    }
                    seekTo(time1);
                } else if(!needRefresh && !isRenderRunning()){
                    FxConfig.videoBuffering = false;
                } else {
                    boolean updateCurrentTime;
                    boolean canUpdate;
                    // Keeps the preview clock in step with the video decoder. For a video clip it
                    // computes the render time implied by the decoder position, jumps to it only
                    // under the conditions below, and decides whether a UI time update may be
                    // sent.
                    float curRenderTimeLocal = renderer.getRenderTime();

                    int index_1 = Integer.valueOf(projectProvider.getClipIndex(curRenderTimeLocal));
                    LogUtil.debug("MyView", "@@@@@@@ index:" + index_1);
                    ArrayList<ClipEntity> tMArr = projectProvider.getMediaDatabase().getClipList();
                    ClipEntity mc = tMArr.get(index_1);
                    // needTimeUpdate is never changed in this class, so every video clip takes
                    // this branch.
                    if (mc.type == SourceType.Video&&needTimeUpdate) {
                        float currentVideoTime = MediaPin.currentPosition() / 1000.0f;
                        // Example: a clip placed at 10 s and trimmed from 2 s, with the decoder at
                        // 5.5 s, gives a newTime of 13.5.
                        float newTime = mc.gVideoClipStartTime + currentVideoTime - mc.trimStartTime;
                        float gap = newTime - curRenderTimeLocal;
                        LogUtil.debug("MyView", "@@@@@@@interval:" + gap + " newTime:" + newTime + " currentVideoTime:" + currentVideoTime + " gVideoClipStartTime:" + mc.gVideoClipStartTime + " hasVideoDataTimes:" + MediaPin.hasVideoDataTimes);
                        // Before the decoder has reported any data, the last reported time is held
                        // at the clip start.
                        if (MediaPin.hasVideoDataTimes == 0) {
                            lastRenderTime = mc.gVideoClipStartTime;
                        }
                        LogUtil.debug("MyView", "isSeekMoving---222:" + isSeekMoving + " lastRenderTime:" + lastRenderTime + "--" + curRenderTimeLocal);

                        // While the user drags the seek bar, the last reported time follows the
                        // render time, so updates are not held back.
                        if (isSeekMoving)
                            lastRenderTime = curRenderTimeLocal;

                        LogUtil.debug("MyView", "isSeekMoving---555:" + isSeekMoving + " lastRenderTime:" + lastRenderTime + "--" + curRenderTimeLocal);
                        LogUtil.debug("MyView", "@@@@@@@ curRenderTimeLocal:" + curRenderTimeLocal + " gVideoEffectStartTime:" + mc.gVideoEffectStartTime + " gVideoEffectEndTime:" + mc.gVideoEffectEndTime);

                        // Inside a clip's transition effect the render clock is left alone, and
                        // updates are allowed.
                        boolean inEffect = mc.hasEffect&&curRenderTimeLocal >= mc.gVideoEffectStartTime && curRenderTimeLocal <= mc.gVideoEffectEndTime;

                        // Only a newTime past the clip start, outside the effect, can move the
                        // render clock.
                        if (!inEffect && newTime >= 0 && newTime > mc.gVideoClipStartTime ) {
                            LogUtil.debug("TIME_SYNC", "@@@@@@@real update rendertime 111" + " newTime:" + newTime + " renderTime:" + curRenderTimeLocal);
                            // With no decoder data yet, the render clock jumps to newTime unless
                            // the transition has not ended. With keepRenderTimeWhenPaused set and
                            // the renderer stopped, the current time is kept instead.
                            if (MediaPin.hasVideoDataTimes == 0) {
                                if ( mc.hasEffect && (newTime <= mc.gVideoEffectEndTime)) {
                                    canUpdate = true;
                                } else {
                                    LogUtil.debug("TIME_SYNC", "@@@@@@@real update rendertime setRenderTime 222"+ " newTime:" + newTime + " renderTime:" + curRenderTimeLocal);
                                    LogUtil.debug("MyView", "isSeekMoving---333:" + isSeekMoving);
                                    if (isSeekMoving)
                                        lastRenderTime = newTime;

                                    // Either way, canUpdate turns false, so the jump itself does
                                    // not post a time update.
                                    if (FxConfig.keepRenderTimeWhenPaused&&  !isRenderRunning()) {
                                        renderer.setRenderTime(curRenderTimeLocal);
                                    }
                                    else {
                                        renderer.setRenderTime(newTime);
                                    }

                                    canUpdate = false;
                                }
                            } else {
                                // With decoder data, a jump needs a gap of at least 0.1 s and no
                                // more than the clip length minus 1 s, outside the transition.
                                // Example: for a 10 s clip, a 0.5 s gap jumps, while a 9.5 s gap
                                // is left alone.
                                LogUtil.debug("TIME_SYNC", "@@@@@@@real update rendertime 333"+" gap:"+Math.abs(gap)+" gap2:"+Math.abs(gap)+" gap3:"+(mc.gVideoClipEndTime - mc.gVideoClipStartTime - 1.0f));

                                //decide whether the render time needs to jump to the video time
                                if (!(Math.abs(gap) >= 0.1f)
                                        || !(Math.abs(gap) <= mc.gVideoClipEndTime - mc.gVideoClipStartTime - 1.0f)
                                        || (mc.hasEffect && newTime <= mc.gVideoEffectEndTime)) {
                                    // Gaps that are too small or too large are treated as in step,
                                    // and the update is allowed.
                                    canUpdate = true;
                                } else {
                                    LogUtil.debug("TIME_SYNC", "@@@@@@@real update rendertime setRenderTime 444"+ " newTime:" + newTime + " renderTime:" + curRenderTimeLocal);
                                    LogUtil.debug("MyView", "isSeekMoving---444:" + isSeekMoving);
                                    if (isSeekMoving)
                                        lastRenderTime = newTime;

                                    if (FxConfig.keepRenderTimeWhenPaused&& !isRenderRunning()) {
                                        renderer.setRenderTime(curRenderTimeLocal);
                                    }
                                    else {
                                        renderer.setRenderTime(newTime);
                                    }
                                    canUpdate = false;
                                }
                            }
                        } else {
                            canUpdate = true;
                        }

                        // Fewer than 2 decoder data events block updates. While running, fewer
                        // than 5 mark the video as buffering.
                        if (MediaPin.hasVideoDataTimes < 2) {
                            canUpdate = false;
                        }
                        // FxConfig.videoBuffering is written here each frame for a video clip and
                        // cleared for other clips.
                        if (MediaPin.hasVideoDataTimes < 5 && isRenderRunning()) {
                            FxConfig.videoBuffering = true;
                        } else {
                            FxConfig.videoBuffering = false;
                        }
                        updateCurrentTime = false;
                    } else {
                        // For image and other clips the render clock is used as is, and an update
                        // is always sent.
                        lastRenderTime = renderer.getRenderTime();
                        FxConfig.videoBuffering = false;
                        updateCurrentTime = true;
                        canUpdate = true;
                    }

                    LogUtil.debug("MyView", "@@@@@@@ lastRenderTime:" + lastRenderTime + " renderTime:" + renderer.getRenderTime());

                    // Playing consumes a pending refresh as a forced update, while a paused
                    // preview keeps needRefresh set so the next frame refreshes again.
                    if (this.isPlaying()) {
                        if (needRefresh) {
                            updateCurrentTime = true;
                        }
                        needRefresh = false;
                    } else {
                        needRefresh = true;
                    }
                    LogUtil.debug("MyView", "UPDATE_CURRENT_TIME   " + updateCurrentTime + "   " + canUpdate + "   " + lastRenderTime + "   " + renderer.getRenderTime()+"\n");

                    // Posts message 3 with the current and total time when the update is forced,
                    // or when the render time has not fallen behind the last reported time. This
                    // keeps the UI time from stepping backward. A non-forced update also records
                    // the reported time.
                    if (updateCurrentTime || (canUpdate && lastRenderTime <= renderer.getRenderTime())  ) {
                        if(!updateCurrentTime)
                            lastRenderTime = renderer.getRenderTime();
                        Message m = new Message();
                        Bundle data;
                        m.what = 3;
                        data = new Bundle();
                        data.putFloat("cur_time", renderer.getRenderTime());
                        data.putFloat("total_time", outputVideoTime);
                        m.setData(data);
                        uiHandler.sendMessage(m);
                    }

                    // Once pins are no longer preparing, muting is applied without force.
                    if (!isPreparing)
                        setVideoMute(true, false);
                    if (FxConfig.soundMixEnabled) {
                        if (playState != 7) {
                            // The video volume at the current millisecond comes from MusicManager
                            // for track 1. Its last argument is 0 when the video is muted outside
                            // sound areas, and 50 otherwise. volumeDirty is passed once after a
                            // rebuild and then cleared.
                            if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                MediaPin.getInstance().setVideoVolume(MusicManager.getInstance().getVolumeAt((int) (renderer.getRenderTime() * 1000), 1, 0),volumeDirty);
                            } else {
                                MediaPin.getInstance().setVideoVolume(MusicManager.getInstance().getVolumeAt((int) (renderer.getRenderTime() * 1000), 1, 50),volumeDirty);
                            }

                        }
                        // Cleared even in mode 7, so a rebuild's forced volume is used only by the
                        // first eligible frame.
                        volumeDirty = false;

                    }
                }
            }

            // A pending theme overlay is uploaded into a new texture and attached as texture 0 of
            // its theme item; the flag is cleared first so this runs once per update.
            if(themeBitmapOverlay!=null &&themeBitmapOverlay.needUpdate) {
                themeBitmapOverlay.needUpdate = false;
                overlayBuffer = new Texture();
                overlayBuffer.create();
                overlayBuffer.setBitmap(themeBitmapOverlay.bitmap, false);
                themeBitmapOverlay.item.setTexture(0, overlayBuffer);
            }
            LogUtil.debug("MyView", "MyView.BeginRender ----2");
            // The sticker overlay may set two textures: the image as texture 0 and the watermark
            // as texture 1, each only when present.
            if(stickerBitmapOverlay!=null &&stickerBitmapOverlay.needUpdate) {
                stickerBitmapOverlay.needUpdate = false;
                if (stickerBitmapOverlay.bitmap != null) {
                    overlayBuffer = new Texture();
                    overlayBuffer.create();
                    overlayBuffer.setBitmap(stickerBitmapOverlay.bitmap, false);
                    stickerBitmapOverlay.item.setTexture(0, overlayBuffer);
                }
                // The watermark gets its own texture, replacing overlayBuffer's reference to the
                // image texture made just above.
                if (stickerBitmapOverlay.waterMark  != null) {
                    overlayBuffer = new Texture();
                    overlayBuffer.create();
                    overlayBuffer.setBitmap(stickerBitmapOverlay.waterMark, false);
                    stickerBitmapOverlay.item.setTexture(1, overlayBuffer);
                }
           }

        } catch (Exception e) {
            LogUtil.debug("ClearVideoPath", "BeginRender MyView.resetVideoFilePath");
            e.printStackTrace();
            // Any failure during preparation clears the video file paths, but only outside export,
            // as resetVideoFilePath checks.
            resetVideoFilePath();
            LogUtil.debug("xxw3", "Error ArrayIndexOutOfBoundsException:报错");
        }

    }
    /**
     * Returns the width and height of the clip whose half-open span [start, end) contains the
     * time, or {0, 0} when none does or the database is null. progressHandler shows it in the
     * export info.
     */
    int []getClipSize(float PreviewTime)
    {
        int ret[]={0, 0};
        MediaDatabase mdb = projectProvider.getMediaDatabase();
        if(mdb == null) {
            return  ret;
        }
        ArrayList<ClipEntity> mcarr = mdb.getClipList();
        if(mcarr!= null && mcarr.size() > 0) {
            for(ClipEntity mc:mcarr)
            {
                // Half-open: a time equal to a clip's end belongs to the next clip.
                if (PreviewTime >= mc.gVideoClipStartTime && PreviewTime < mc.gVideoClipEndTime) {
                    ret[0]=mc.width;
                    ret[1]=mc.height;
                    return ret;
                }
            }
        }
        return ret;
    }
    /**
     * Passed on to the time sync in onBeginRender, which makes lastRenderTime follow the render
     * time while this is set.
     */
    public void setSeekMoving(boolean state)
    {
        isSeekMoving = state;
        LogUtil.debug("MyView", "isSeekMoving---111:"+state );
    }
    /**
     * The target position, in milliseconds, of the last seekVideo call; seek completions landing
     * exactly there are not reported.
     */
    private static int lastSeekTime = 0;
    /**
     * Posts message 27 with the player's position, in milliseconds, under
     * "cur_time_seek_complete". A completion that landed exactly on the last requested non-zero
     * target is dropped. If reading the position fails, 0 is used and the message is still sent.
     */
    public static void onVideoSeekComplete(MediaPlayer mp)
    {
        if(mp == null)
            return;

        int timeAfterSeek = 0;
        try
        {
            timeAfterSeek = mp.getCurrentPosition();
        }catch(Exception e)
        {

        }
        LogUtil.debug("Seek", "onVideoSeekComplete lastSeekTime:"+lastSeekTime+",timeAfterSeek:"+timeAfterSeek);
        // Example: seekVideo(5000) records 5000; a completion reporting 5000 is dropped, while
        // 5010 is posted.
        if( timeAfterSeek != 0 && timeAfterSeek == lastSeekTime)
            return;

        LogUtil.debug("Seek", "onVideoSeekComplete new time"+timeAfterSeek);

        Message m = new Message();
        m.what = 27;
        Bundle data = new Bundle();
        data.putInt("cur_time_seek_complete", timeAfterSeek);
        m.setData(data);
        uiHandler.sendMessage(m);

    }
    /**
     * Negative times are ignored. The stored target is the requested time, but the decoder seeks
     * 10 ms past it: seekVideo(5000) seeks to 5010.
     */
    public void seekVideo(int desTime)
    {
        LogUtil.debug("MyView", "MyView.seekVideo time:"+desTime);
        if(desTime >= 0) {
            lastSeekTime = desTime;
            MediaPin.seekVideoStatic(desTime + 10);
        }
    }

    /**
     * Sizes one flag per 0.04-second frame plus 10 spare and sets them all to true. The argument
     * is not read. A 12 s timeline gives 300 + 10 = 310 flags.
     */
    void initRenderFlags(FxBase[] vfxArray) {
        VideoTrack tl = getTimeline();
        if(tl == null)
            return;

        // The 0.04 step matches the 25 fps export clock in onEndRender.
        int len = (int) (tl.getDuration() / 0.04f) + 10;

        renderFlags = new boolean[len];
        for (int i = 0; i < len; i++) {
            renderFlags[i] = true;
        }
    }

    /**
     * Releases only the GL engine. Afterwards getTimeline and getRenderView return null in GL
     * mode, and initData rebuilds nothing.
     */
    public void releaseBackground()
    {
        if (true == FxConfig.glEngineEnabled&&glPlayer!=null) {
            glPlayer.release();
            glPlayer = null;
            LogUtil.debug("MyView","backgroundView is to be released!");
        }
    }
    /**
     * Lets callers reset the reference time that onBeginRender compares before posting a time
     * update.
     */
    public void setLastRenderTime(float time)
    {
        lastRenderTime = time;
    }
    /**
     * Called by the renderer after each frame. In camera mode it encodes a camera frame and
     * advances the capture readout. It skips the first two GL frames, performs a pending capture,
     * and during export encodes the frame. It then advances the output clock, repeats frames
     * marked as needing no render, and either finishes the export at the end or aborts when the
     * encoder stops.
     */
    @Override
    public void onEndRender(float time) {
        LogUtil.debug("MyView", "MyView.EndRender ----begin~");
        LogUtil.debug("MyView", "MyView.EndRender ----1 time:" + time + " openGLexportEnd:" + exportEnded);
        // The export's final frame sets exportEnded, so every later callback returns here until
        // resetPlayState.
        if(exportEnded)
            return;
        // In camera mode each frame is encoded by cameraHelper, and one capture strip is read.
        // Unless a capture is pending, nothing else runs.
        if(CameraActivity.recordMode == 1)
        {
            cameraHelper.encodeFrame();
            processCapture();
            if(needCaptureVideo == false)
                return;
        }
        LogUtil.debug("MyView", "MyView.EndRender ----2 outPutMode:" + isExporting);
        // The same export-state gate as onBeginRender: only states 3 and 4 continue.
        if (isExporting && ExportStateManager.getExportState() != 3 && ExportStateManager.getExportState() != 4) {
            return;
        }

        LogUtil.debug("MyView", "MyView.EndRender ----3 ENABLED:" + FxConfig.glEngineEnabled);
        // With the GL engine, the first two callbacks after a reset only count up, so they are
        // neither encoded nor captured.
        if (true == FxConfig.glEngineEnabled && beginCount < 2) {
            beginCount++;
            return;
        }
        LogUtil.debug("MyView", "MyView.EndRender ----4 needCaptureVideo:" + needCaptureVideo);
        // A pending capture renders the view into the offscreen buffer. processCapture then reads
        // it back strip by strip over the following camera-mode callbacks.
        if (needCaptureVideo && getRenderView()!=null) {

            int getWidth = getRenderView().getWidth();
            int getHeight = getRenderView().getHeight();
            // The buffer takes the view's size; the capture area's width, height and row offset
            // come from CameraActivity.
            setCaptureParams(getWidth, getHeight, CameraActivity.captureAreaWidth, CameraActivity.captureAreaHeight, CameraActivity.captureAreaOffset);

            LogUtil.debug("MyView", "needCaptureVideo---1");

            LogUtil.debug("MyView", "needCaptureVideo getWidth:" + getWidth+" getHeight:"+getHeight);

            int screenRgbaBytes = VideoEditorApplication.getScreenDimension(appContext, true) *
                    VideoEditorApplication.getScreenDimension(appContext, false) * 4;
            LogUtil.debug("MyView", "after adjust needCaptureVideo getWidth:" + getWidth/2*2+" getHeight:"+getHeight/2*2);
            LogUtil.debug("MyView", "needCaptureVideo---2");
            LogUtil.debug("MyView", "dooleSize = " + screenRgbaBytes);

            // Cleared at once, so each request renders a single frame.
            needCaptureVideo = false;

            // The read-back target is pointed at the buffer that savePicture later reads through
            // getFrameBuffer.
            if (!FxConfig.glEngineEnabled) {
                encodeBuffer.setBuffer(MediaPin.frameBuffer);
            }
            else {
                glPlayer.setBuffer(frameBuffer);
                encodeBuffer.setBuffer(frameBuffer);
                int pixel_format = Texture.pixelFormat;

             }
            // In camera mode the capture ends the callback, so no export work follows.
            if(CameraActivity.recordMode == 1)
                return;
        }

        // Only a frame whose pins prepared successfully in onBeginRender is encoded.
        LogUtil.debug("MyView", "MyView.EndRender ----5 outPutMode:" + isExporting +" isPrepareFromMode:"+isPreparing);
        //输出时
        if (isExporting && isPreparing) {

            LogUtil.debug("MyView", "MyView.EndRender ----6 output_video_time:" + outputVideoTime + " output_video_time:" + outputVideoTime);
            // After the output clock reaches the end, further frames are dropped.
            if (outputVideoTime > 0 && outputCurrentTime >= outputVideoTime) {
                return;
            }
            LogUtil.debug("MyView", "MyView.EndRender ----7 video_hw_encode_enable:" + FxConfig.hwEncodeEnabled);
            // The read and encoder sizes come from the renderer's output size, which setOutputSize
            // set.
            int vw = renderer.getOutputWidth(), vh = renderer.getOutputHeight();
            // Hardware encoding only records the output path, once per export; EncodeThread reads
            // the frames itself.
            if (FxConfig.hwEncodeEnabled) {//硬编
                LogUtil.debug("MyView", "MyView.EndRender ----7-1");
                if (false == encoderOpened) {
                    encoderOpened = true;
                    outputPath = FileManager.getCameraVideoPath();
                    LogUtil.debug("MyView", "MyView.EndRender ----7-1-1");
                }
            }
            else {//软编
                LogUtil.debug("MyView", "setBuffer begin: w = " + vw + " h = " + vh);
                LogUtil.debug("MyView", "MyView.EndRender ----7-2");
                // Without the GL engine, frames are read from MediaPin's static frame buffer.
                if(!FxConfig.glEngineEnabled) {
                    encodeBuffer.setBuffer(MediaPin.frameBuffer);

                    // When the output is landscape and wider than
                    // TransitionConfig.selectedTransition, the read size and the encoder size
                    // below are given with width and height swapped.
                    if (vw > vh && vw > TransitionConfig.selectedTransition) {
                        encodeBuffer.setReadSize(vh, vw);
                        LogUtil.debug("MyView", "MyView.EndRender ----7-2-1");
                    } else {
                        encodeBuffer.setReadSize(vw, vh);
                        LogUtil.debug("MyView", "MyView.EndRender ----7-2-2");
                    }
                }

                LogUtil.debug("MyView", "MyView.EndRender ----8 isExporting:" + encoderOpened);
                // The software encoder file is opened once per export. encoderOpened is cleared
                // again when the export ends or is aborted.
                if (false == encoderOpened) {
                    LogUtil.debug("MyView", "MyView.EndRender ----8-1");
                    encoderOpened = true;
                    outputPath = FileManager.getCameraVideoPath();
                    // The encoder file is created at the encode path; the camera video path
                    // recorded above is what startMux receives later.
                    VideoEncoder.newEncFile(FileManager.getEncodeVideoPath());
                    LogUtil.debug("MyView", "MyView.EndRender ----8-2");

                    if (vw > vh && vw > TransitionConfig.selectedTransition) {
                        VideoEncoder.setWidth(vh);
                        VideoEncoder.setHeight(vw);
                        LogUtil.debug("MyView", "MyView.EndRender ----8-2-1");
                    } else {
                        VideoEncoder.setWidth(vw);
                        VideoEncoder.setHeight(vh);
                        LogUtil.debug("MyView", "MyView.EndRender ----8-2-2");
                    }
                    // The encoder runs at a fixed 25 fps, matching the 0.04-second clock step.
                    VideoEncoder.setFPS(25.0f);
                    LogUtil.debug("MyView", "VideoEncoder setWidth " + vw);
                    LogUtil.debug("MyView", "VideoEncoder setHeight " + vh);
                    LogUtil.debug("MyView", "VideoEncoder setFPS 25.0");

                    LogUtil.debug("MyView", "MyView.EndRender ----8-3");
                    // The first argument of prepareEncode follows FxConfig.useAltEncodeProfile,
                    // and the second is 1 exactly when the dimensions were swapped.
                    if(FxConfig.useAltEncodeProfile) {
                        if (vw > vh && vw > TransitionConfig.selectedTransition) {
                            VideoEncoder.prepareEncode(1, 1);
                            LogUtil.debug("MyView", "MyView.EndRender ----8-3-1-1");
                        } else {
                            VideoEncoder.prepareEncode(1, 0);
                            LogUtil.debug("MyView", "MyView.EndRender ----8-3-1-2");
                        }
                    }  else {
                        if (vw > vh && vw > TransitionConfig.selectedTransition) {
                            VideoEncoder.prepareEncode(0, 1);
                            LogUtil.debug("MyView", "MyView.EndRender ----8-3-2-1");
                        } else {
                            VideoEncoder.prepareEncode(0, 0);
                            LogUtil.debug("MyView", "MyView.EndRender ----8-3-2-2");
                        }
                    }

                }
                LogUtil.debug("MyView", "MyView.EndRender ----9");

                // With frame dumping on, each exported frame is also saved as a JPEG through
                // captureFrame, using the possibly swapped size.
                ByteBuffer pixelBuffer = getFrameBuffer();
                LogUtil.debug("MyView", "MyView.EndRender ----A");
                // dump the exported frames as jpg files
                if(FxConfig.dumpExportFrames) {
                    if (vw > vh && vw > TransitionConfig.selectedTransition) {
                        captureFrame(vh, vw, pixelBuffer);
                    } else {
                        captureFrame(vw, vh, pixelBuffer);
                    }
                }
                LogUtil.debug("MyView", "MyView.EndRender ----B pixel_format:"+Texture.pixelFormat);
                // Pixel format 2 is encoded as 32-bit RGB; format 1 and every other value are
                // encoded as RGB565.
                switch (Texture.pixelFormat) {
                    case 1:
                        LogUtil.debug("EndRender", "encodeFramefromRgb565 called");
                        encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb565(pixelBuffer);
                        LogUtil.debug("MyView", "Set encodeFrameIsNotEnded----2 = " + encodeFrameIsNotEnded);
                        LogUtil.debug("MyView", "MyView.EndRender ----B-1");
                        break;

                    case 2:
                        LogUtil.debug("EndRender", "encodeFramefromRgb32 called");
                        encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb32(pixelBuffer);
                        LogUtil.debug("MyView", "Set encodeFrameIsNotEnded----3 = " + encodeFrameIsNotEnded);
                        LogUtil.debug("MyView", "MyView.EndRender ----B-2");
                        break;
                    default:
                        LogUtil.debug("EndRender", "encodeFramefromRgb default called");
                        encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb565(pixelBuffer);
                        LogUtil.debug("MyView", "Set encodeFrameIsNotEnded----4 = " + encodeFrameIsNotEnded);
                        LogUtil.debug("MyView", "MyView.EndRender ----B-3");
                        break;
                }
            }
            LogUtil.debug("MyView", "MyView.EndRender ----C");
            // Every encoded frame advances the count and the clock by one 0.04-second step, so
            // frame 25 brings the clock to 1.0.
            outputFrameCount++;
            LogUtil.debug("JNIMsg", "EndRender output_frameCnt:" + outputFrameCount + " output_current_time1:" + outputCurrentTime + " renderTime:" + time);
            outputCurrentTime += 0.04f;
            outputCurrentTime = NumberUtils.round(outputCurrentTime, 2, 4);
            LogUtil.debug("JNIMsg", "EndRender output_current_time2:" + outputCurrentTime + " renderFlags.length:" + renderFlags.length);
            // Repeat frames apply only to software encoding: while the next frame's flag is false
            // and time remains, the same buffer is encoded again and the count and clock advance.
            if (renderFlags != null && FxConfig.hwEncodeEnabled==false) {

                ByteBuffer pixelBuffer = getFrameBuffer();
                LogUtil.debug("MyView", "MyView.EndRender ----C-1 output_frameCnt:" + outputFrameCount + " renderFlags.length:" + renderFlags.length);

                // A count past the flags array skips the repeat loop entirely.
                if (renderFlags.length > outputFrameCount) {
                    LogUtil.debug("JNIMsg", "MyView.EndRender ----C-1-1 renderFlags:" + !renderFlags[outputFrameCount] + " output_video_time:" + outputVideoTime);
                    // repeat the current frame for frames that need no rendering
                    while (!renderFlags[outputFrameCount] && outputCurrentTime <= outputVideoTime) {

                        switch (Texture.pixelFormat) {
                            case 1:

                                LogUtil.debug("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb565 called");
                                encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb565(pixelBuffer);
                                LogUtil.debug("MyView", "Set encodeFrameIsNotEnded----5 = " + encodeFrameIsNotEnded);
                                break;
                            case 2:
                                LogUtil.debug("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb32 called");
                                encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb32(pixelBuffer);
                                LogUtil.debug("MyView", "Set encodeFrameIsNotEnded----6 = " + encodeFrameIsNotEnded);
                                break;
                            default:
                                LogUtil.debug("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb default called");
                                encodeFrameIsNotEnded = VideoEncoder.encodeFramefromRgb565(pixelBuffer);
                                LogUtil.debug("MyView", "Set encodeFrameIsNotEnded----7 = " + encodeFrameIsNotEnded);
                                break;
                        }
                        outputFrameCount++;
                        LogUtil.debug("JNIMsg", "MyView.EndRender ----C-1-2 output_frameCnt =" + outputFrameCount);
                        this.outputCurrentTime += 0.04f;
                        this.outputCurrentTime = NumberUtils.round(this.outputCurrentTime, 2, 4);
                        LogUtil.debug("JNIMsg", "MyView.EndRender ----C-1-3 output_current_time2 =" + this.outputCurrentTime);
                        if (PreviewView.outputVideoTime > 0) {

                            // The percentage is the clock in milliseconds times 100, divided by
                            // the total in milliseconds. Example: 3.0 of 12.0 s gives 300000 /
                            // 12000 = 25.
                            int cur = (int) (outputCurrentTime * 1000) * 100;
                            int total = (int) (PreviewView.outputVideoTime * 1000);
                            if (total > 0) {
                                try {
                                    int nPercent = cur / total;
                                    progressHandler.sendEmptyMessage(nPercent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    LogUtil.error("EndRender", "Error by zero");
                                }
                            } else {
                                LogUtil.error("EndRender_total", "total=zero==================");
                            }

                        }

                        // The loop also stops when the count reaches the end of the flags array.
                        if ((renderFlags.length <= outputFrameCount)) {
                            LogUtil.error("JNIMsg", "output_frameCnt overflow");
                            break;
                        }
                        LogUtil.debug("JNIMsg", "MyView.EndRender ----C-1-4");
                    }

                }
            }

            LogUtil.debug("MyView", "MyView.EndRender ----D");
            // A total still unknown at this point is loaded from the project before it is
            // compared.
            if(PreviewView.outputVideoTime == 0)
            {
                PreviewView.outputVideoTime = projectProvider.getMediaDatabase().getTotalDuration();
                LogUtil.debug("JNIMsg", "MyView.EndRender ----D-1 output_video_time:"+ PreviewView.outputVideoTime);
            }
            // The next render uses the export clock, not wall time, so every output frame is 0.04
            // s after the previous one.
            renderer.setRenderTime(outputCurrentTime);
            LogUtil.debug("MyView", "MyView.EndRender ----E time:" + time +
                    " renderTime:" + renderer.getRenderTime() + " output_current_time:" + outputCurrentTime + " output_video_time:" + PreviewView.outputVideoTime);
            // Reaching the total duration finishes the export. Software encoding ends the encoder
            // file, stops decoding (through VideoProvider or MediaPin, depending on hardware
            // decoding), marks encoding finished and starts the mux with the frame count. Hardware
            // encoding only stops decoding and marks encoding finished.
            if (outputCurrentTime >= PreviewView.outputVideoTime) {

                // In both cases encoderOpened and exportEnded are set below, so progress
                // completion can be reported and later callbacks return at once.
                if (!FxConfig.hwEncodeEnabled) {
                    LogUtil.debug("MyView", "MyView.EndRender ----E-1");
                    LogUtil.debug("JNIMsg", "VideoEncoder.endEncode called");
                    VideoEncoder.endEncode();
                    LogUtil.debug("JNIMsg", "VideoProvider AbortEncoding");

                    // The decoder stopped depends on FxConfig.hwDecodeEnabled, for both encoder
                    // kinds.
                    if (!FxConfig.hwDecodeEnabled)
                        VideoProvider.AbortEncoding();
                    else
                        MediaPin.stopDecoder();
                    ExportStateManager.finishEncoding();

                    LogUtil.debug("JNIMsg", "Start audio/video mux");
                    // The mux combines the recorded output path with the encoded video, using the
                    // number of frames written.
                    ExportStateManager.startMux(PreviewView.appContext, outputPath, FileManager.getEncodeVideoPath(), outputFrameCount, getOutputName());
                } else {
                    LogUtil.debug("MyView", "MyView.EndRender ----E-2");
                    LogUtil.debug("JNIMsg", "VideoProvider AbortEncoding");

                    if (!FxConfig.hwDecodeEnabled)
                        VideoProvider.AbortEncoding();
                    else
                        MediaPin.stopDecoder();
                    ExportStateManager.finishEncoding();
                }
                // Cleared so progressHandler can report completion at 100 and a later export opens
                // a new encoder file.
                encoderOpened = false;
                exportEnded= true;
            } else {
                // An encoder that returns false before the end aborts the export. The flags clear,
                // decoding and encoding stop, the video paths, play state and clip timestamps
                // reset, and message 23 is posted.
                if (encodeFrameIsNotEnded == false) {
                    isExporting = false;
                    exportStarted = false;
                    LogUtil.debug("MyView", "Set MyView.outPutMode----D = " + isExporting);
                    LogUtil.debug("JNIMsg", "VideoEncoder.endEncode called");

                    LogUtil.debug("MyView", "MyView.EndRender ----E-3");

                    if (!FxConfig.hwEncodeEnabled) {
                        VideoEncoder.endEncode();
                        LogUtil.debug("JNIMsg", "VideoProvider AbortEncoding");

                        if (!FxConfig.hwDecodeEnabled)
                            VideoProvider.AbortEncoding();
                        else
                            MediaPin.stopDecoder();

                        LogUtil.debug(null, "Crash MyView.EndRender ----E-4");
                    } else {
                        LogUtil.debug("JNIMsg", "VideoProvider AbortEncoding");

                        if (!FxConfig.hwDecodeEnabled)
                            VideoProvider.AbortEncoding();
                        else
                            MediaPin.stopDecoder();
                        LogUtil.debug("JNIMsg", "EncodeThread.SetEncodingAbort");
                        // Hardware encoding also aborts EncodeThread.
                        EncodeThread.abortEncoding();
                        LogUtil.debug("MyView", "MyView.EndRender ----E-5");
                    }

                    LogUtil.debug("MyView", "MyView.EndRender ----E-6");
                    encoderOpened = false;
                    LogUtil.debug("JNIMsg", "resetVideoFilePath");
                    // resetPlayState below clears the video file path as well, after switching
                    // back to preview mode.
                    MediaPin.resetVideoFilePath();
                    resetPlayState();
                    clearClipTimestamps();
                    // Message 23 is sent only on this abort path.
                    Message m = new Message();
                    m.what = 23;
                    uiHandler.sendMessage(m);

                    LogUtil.debug("MyView", "MyView.EndRender ----E-7");
                }

            }
            LogUtil.debug("MyView", "MyView.EndRender ----F output_video_time:" + PreviewView.outputVideoTime);
            // Progress is sent after every exported frame; progressHandler drops repeats and
            // throttles to one update per 150 ms.
            if (PreviewView.outputVideoTime > 0) {

                int cur = (int) (outputCurrentTime * 1000) * 100;
                int total = (int) (PreviewView.outputVideoTime * 1000);
                if (total > 0) {
                    try {
                        int nPercent = cur / total;
                        progressHandler.sendEmptyMessage(nPercent);
                    } catch (Exception ex) {
                        LogUtil.error("EndRender", "Error:total by zero");
                        ex.printStackTrace();
                    }
                } else {
                    LogUtil.error("EndRender_total", "total=zero=====================");
                }
            }
            LogUtil.debug("MyView", "MyView.EndRender ----G");
        }

        LogUtil.debug("MyView", "MyView.EndRender ----end~");

    }

    /**
     * Reads the queued capture back into the frame buffer one strip of captureStep rows per call,
     * from captureOffset down to captureOffset plus captureHeight. After the last strip, it saves
     * the picture on a background thread and removes the capture from the queue.
     */
    void processCapture()
    {
        // The first queued capture becomes the target, and reading starts at the capture area's
        // top row.
        if (captureTarget == null && captureQueue.size() > 0) {
            captureTarget = captureQueue.get(0);
            captureRowPos = captureOffset;
        }
        if (captureTarget != null) {
            LogUtil.debug("MyView", "ProcessingCaptureFrame row_pos:"+captureRowPos+" step:"+captureStep+" captureHeight:"+captureHeight+" endPos:"+(captureHeight+captureOffset));
            int row_pos = captureRowPos;
            // read the capture area back in strips of captureStep rows
            if (captureRowPos + captureStep > (captureHeight+captureOffset)) {
                // Example: a height of 1920 at offset 0 with 200-row strips reads full strips at
                // rows 0 to 1600 over nine calls. The tenth call reads the final 120 rows from
                // 1800 and saves.
                int h = (captureHeight+captureOffset) - row_pos;
                LogUtil.debug("MyView", "ProcessingCaptureFrame h:" + h);
                captureTarget.bind(true);
                FrameBuffer.activeBuffer = captureTarget;
                // Source rows are in frame-buffer coordinates, and destination rows are relative
                // to the capture area, so the buffer holds the area starting at its first row.
                encodeBuffer.readPixels(row_pos, row_pos-captureOffset, captureWidth, h);
                FrameBuffer.activeBuffer = null;
                captureTarget.unbind();

                LogUtil.debug("MyView", "Save target to file:" + captureQueue.size());

                final int screenRgbaBytes = VideoEditorApplication.getScreenDimension(appContext, true) *
                VideoEditorApplication.getScreenDimension(appContext, false) * 4;
                final int captureW=captureWidth;
                final int captureH=captureHeight;

                LogUtil.debug("MyView", "needCaptureVideo---4");
                // Saving runs off the render thread; the width and height are copied first because
                // the fields may change with the next capture.
                Thread saveThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("MyView", "Save target to file needCaptureVideo---5");
                        try {
                            savePicture(screenRgbaBytes, captureW,captureH);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LogUtil.debug("MyView", "Save target to file needCaptureVideo---6");
                    }
                });
                saveThread.setPriority(Thread.NORM_PRIORITY);
                saveThread.start();
                // The capture is dequeued right after the save thread starts, which lets
                // setCaptureParams render a new one.
                captureQueue.remove(captureTarget);
                captureTarget = null;
            }
            else {
                // A full strip is read, and the next call continues captureStep rows lower.
                captureTarget.bind(true);
                FrameBuffer.activeBuffer = captureTarget;
                encodeBuffer.readPixels(row_pos, row_pos-captureOffset, captureWidth, captureStep);
                FrameBuffer.activeBuffer = null;
                captureTarget.unbind();
                captureRowPos += captureStep;
            }
        }
    }
    /**
     * Saves one exported frame as a numbered JPEG at quality 80 in the dump directory, creating
     * the directory for the first frame. The counter persists across exports for this instance.
     */
    void captureFrame(int w, int h, ByteBuffer buffer)
    {
        captureCount++;
        Bitmap bitMap = null;
        switch (Texture.pixelFormat) {
            case 1:

                bitMap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                break;
            case 2:

                bitMap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                break;

        }
        bitMap.copyPixelsFromBuffer(buffer);
        // The "%4d" format pads numbers to four characters with spaces, so frame 7 is saved as "
        // 7.jpg".
        String sIndex = String.format("%4d", captureCount);
        if(captureCount ==1)
            FileUtil.createDir(FileManager.getDumpDir());
        FileUtil.saveBitmap(bitMap,FileManager.getDumpDir()+sIndex+".jpg", 80);

        bitMap.recycle();
    }
    /**
     * Numbers the dumped frames; never reset here.
     */
    int captureCount;

    /**
     * Turns the captured pixels into a saved picture. The buffer is read from position 0 as a
     * bitmap of the capture size and flipped upright. It is then scaled and center-cropped to the
     * picture size (matched to the capture's orientation) and written to a content URI or a file
     * path. Event 5 is sent with the path, and the frame buffer is cleared.
     */
    void savePicture(int screenRgbaBytes, int w, int h)
    {
        LogUtil.debug("MyView", "savePicture begin~ w:" + w + " h:" + h);
        ByteBuffer buffer = getFrameBuffer();
        ((Buffer) buffer).position(0);
        // Only pixel formats 1 and 2 produce a bitmap; with any other format nothing is saved and
        // the frame buffer is left as is.
        if (buffer != null) {
            String picturePath = FileManager.getCameraPhotoPath();
            Bitmap bitmap = null;
            switch (Texture.pixelFormat) {
                case 1:
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    break;
                case 2:
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    break;
            }
            if (bitmap != null) {
                bitmap.copyPixelsFromBuffer(buffer);
                // the read-back image is upside down
                Matrix matrix = new Matrix();
                // A horizontal mirror followed by a 180-degree rotation amounts to a vertical
                // flip.
                matrix.postScale(-1.0f, 1.0f);
                matrix.postRotate(180.0f);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                int saveWidth = CameraActivity.pictureSize.getWidth();
                int saveHeight = CameraActivity.pictureSize.getHeight();
                LogUtil.debug("MyView", "MyView.EndRender saveBitmap saveWidth0:" + saveWidth + " saveHeight0:" + saveHeight);
                // The alternate picture size is used for one save only; the flag is cleared as it
                // is read.
                if (CameraActivity.useAlternatePictureSize) {
                    CameraActivity.useAlternatePictureSize = false;
                    saveWidth = CameraActivity.alternatePictureSize.getWidth();
                    saveHeight = CameraActivity.alternatePictureSize.getHeight();
                }
                LogUtil.debug("MyView", "MyView.EndRender saveBitmap saveWidth1:" + saveWidth + " saveHeight1:" + saveHeight + " w:" + w + " h:" + h);
                // The picture size is swapped to match the capture's orientation. Example: a
                // 1080x1920 capture with a 1920x1080 picture size saves at 1080x1920.
                if ((w > h && saveHeight > saveWidth) || (w < h && saveHeight < saveWidth)) {
                    int tmp = saveHeight;
                    saveHeight = saveWidth;
                    saveWidth = tmp;
                }
                LogUtil.debug("MyView", "MyView.EndRender saveBitmap saveWidth2:" + saveWidth + " saveHeight2:" + saveHeight);
                // The unrotated bitmap is recycled once the rotated copy exists.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // extractThumbnail scales the rotated image and center-crops it to exactly the
                // save size.
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(rotated, saveWidth, saveHeight, 2);
                if (thumbnail != null) {
                    Uri uri = Uri.parse(picturePath);
                    // A content URI is written through the content resolver as JPEG at quality
                    // 100, and any other path goes through FileUtil.saveBitmap. Errors on the
                    // content path are only logged.
                    if ("content".equals(uri.getScheme())) {
                        try (OutputStream stream = appContext.getContentResolver().openOutputStream(uri)) {
                            LogUtil.error("MyView", "saved:" + thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream));
                        } catch (Throwable e) {
                            LogUtil.logException("MyView", e);
                        }
                    } else {
                        FileUtil.saveBitmap(thumbnail, picturePath, 100);
                    }
                    // Event 5 is dispatched with the path whenever a thumbnail was produced,
                    // whether or not the write succeeded.
                    EventDispatcher.getInstance().dispatch(5, picturePath);
                    if (!thumbnail.isRecycled()) {
                        thumbnail.recycle();
                    }
                }
                // Resets the read-back buffer's position and limit before the next capture.
                clearFrameBuffer();
            }
        }
    }

    /**
     * Clears whichever buffer getFrameBuffer would return, resetting its position and limit
     * without erasing the bytes.
     */
    private void clearFrameBuffer()
    {
        if (!FxConfig.glEngineEnabled)
            ((Buffer) encodeBuffer.getByteBuffer()).clear();
        else
            ((Buffer) frameBuffer).clear();
    }

    /**
     * Turns off hardware encoding for the rest of the process when the largest input's pixel count
     * exceeds a fixed limit, unless FxConfig.allowLargeHwEncode is set. Nothing here turns it back
     * on.
     */
    public static void checkEncodeSize(int width, int height)
    {
        final int MAX_HW_ENCODE_SIZE = 8284160;
        // The check is by area, so the orientation of the input does not matter.
        if ( height*width > MAX_HW_ENCODE_SIZE && FxConfig.allowLargeHwEncode == false )
            FxConfig.hwEncodeEnabled = false;
    }

    // export progress: shows the export info and forwards the percentage to the ui handler
    Handler progressHandler = new Handler() {
        // Per-export state of the handler: the wall-clock start, whether completion has been
        // reported, the last percentage sent and the time of the last update.
        long startTime = 0;
        boolean isDone = false;
        int lastProgress = 0;
        long lastUpdate = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Percentages come in as the message code; anything outside 0 to 100 is ignored.
            if (msg.what > 100 || msg.what < 0)
                return;

            long time = TimeUtil.currentTimeMillis();
            long delta = time - lastUpdate;
            // Updates closer than 150 ms apart are dropped, except 0 and 100, which always pass
            // the throttle.
            if (delta <= 150 && msg.what != 100 && msg.what != 0)
                return;
            lastUpdate = time;

            // beginOutput resets progressTime to 0, so the first message of each export restarts
            // the clock and the completion state.
            if (progressTime == 0) {
                startTime = TimeUtil.currentTimeMillis();
                progressTime = 1.0f;
                isDone = false;
                lastProgress = 0;
            }
            // After completion is reported, nothing more is sent until the next export resets the
            // state.
            if (isDone)
                return;

            if(FxConfig.isShowExportInfo(appContext)|| FxConfig.isLogExportInfo(appContext)) {
                // playRate is wall milliseconds per output millisecond: 20 s spent on 10 s of
                // video gives 2.0, shown as "rate:1-2.0". It is 0 before any output time has
                // passed.
                playRate = NumberUtils.round(outputCurrentTime != 0 ? (TimeUtil.currentTimeMillis() - startTime) / (outputCurrentTime * 1000f) : 0.0f, 2, 0);
                passTime = (TimeUtil.currentTimeMillis() - startTime) / 1000;

                // The export info shows the size of the clip at the current render time.
                int []wh=getClipSize(renderer.getRenderTime());


                String tString;
                String isRom;
                int romType;
                if(VideoEditorApplication.isUseSecondaryStorage()){
                    isRom = "\nRomType:Internal Storage" + "\nRomType:External Storage";
                    romType = 2;
                } else {
                    isRom = "\nRomType:Internal Storage";
                    romType = 1;
                }
                try {
                    long romFreeSize = Tools.getSdCardFreeSize(romType);
                    // The displayed time drops one 0.04-second step when the clock has overshot
                    // the total.
                    tString = "progress:" + msg.what + "/100\n" + "Time/totalTime:" +
                            NumberUtils.round(outputCurrentTime > outputVideoTime ? outputCurrentTime - 0.04f : outputCurrentTime,2,0) +"/"+
                            NumberUtils.round(outputVideoTime,2,0) +"\n"+"passTime:"+passTime+ "\n" + "rate:1-" + playRate + "\n" + "frameCnt:" + outputFrameCount + "\nphoneScreen[w*h]:" +
                            nScreenWidth + "*" + nScreenHeight + "\nopenGLView[w*h]:" +
                            nViewMaxWidth + "*" + nViewMaxHeight + "\noutputVideo[w*h]:" +
                            videoOutWidth + "*" + videoOutHeight + "\nclip[w*h]:" +
                            wh[0]+"*"+wh[1]+ "\nRamAvaiMem:" + MemoryUtil.getAvailableMemory(appContext) + isRom +
                            "\nRomFreeSize:"+FileUtil.formatSize(romFreeSize,1073741824L) + "\nvideoDecFmtIsRGB24OrNot:"+OpenGLEnvVariables.videoDecFmtIsRGB24OrNot+
                            "\nisHardWareEncode:" +FxConfig.hwEncodeEnabled+"\nisHardWareDecode:" +FxConfig.hwDecodeEnabled +
                            "\nvideoMatrixIsNormalOrNot:"+FxConfig.matrixRotationValid + ":"+FxConfig.rotationCheckCount;
                } catch (Exception e) {
                    e.printStackTrace();
                    tString = "";
                }
                if(FxConfig.isShowExportInfo(appContext)) {
                    ToastHelper.showTextWithGravity(tString, 80);
                }
               LogUtil.debug("MyView",tString);
            }

            LogUtil.debug("MyView","lastProgress:" +lastProgress +" msg.what:" +msg.what);
            // A percentage equal to the last one sent is dropped, so each value reaches the UI at
            // most once in a row.
            if( lastProgress == msg.what)
                    return;
            lastProgress=msg.what;
            // Both branches post message 22 with state 0 and the percentage. 100 with the encoder
            // closed also marks completion, so later messages are ignored.
            if (msg.what == 100 && false == isDone && !encoderOpened) {
                isDone = true;
                Message m = Message.obtain();
                Bundle data;
                m.what = 22;
                data = new Bundle();
                data.putInt("state", 0);
                data.putInt("progress", msg.what);
                m.setData(data);
                uiHandler.sendMessage(m);
            }
            else {
                Message m = Message.obtain();
                Bundle data;
                m.what = 22;
                data = new Bundle();
                data.putInt("state", 0);
                data.putInt("progress", msg.what);
                m.setData(data);
                uiHandler.sendMessage(m);
            }
        }
    };

    /**
     * Guards initData against reentry. resetMediaList ignores calls while it is set.
     */
    private boolean initDataRunning;

    public boolean isInitDataRunning() {
        return initDataRunning;
    }

    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    /**
     * Set by the three-argument constructor; it makes resetMediaList build with type 9.
     */
    private boolean useCamera;


    public void setUseCamera(boolean tempUseCamera)
    {
        useCamera = tempUseCamera;
    }

    /**
     * Replaces the database and, when refresh is set, rebuilds the timeline: type 9 with the
     * camera flag, else the given type. The cached total duration is reset first. The whole call
     * is ignored while initData is running.
     */
    public void resetMediaList(MediaDatabase mediaDb, boolean refresh, int type, boolean isThread)
    {
        LogUtil.debug("MainActivity", "resetMediaList refresh:" + refresh + " mutex_init_data:" + initDataRunning + " isThread:" + isThread);
        // While initData runs, even the database is not replaced.
        if (!initDataRunning) {
            mediaDatabase = mediaDb;
            if (mediaDatabase == null) {
                LogUtil.debug("MainActivity", "mMediaDatabase ==null ");
            } else {
                LogUtil.debug("MainActivity", "mMediaDatabase !=null ");
            }
            // Without refresh, only the database changes, and the timeline keeps its current
            // items.
            if (refresh) {
                outputVideoTime = 0;
                LogUtil.debug("", "INITDATA--DO");
                if (useCamera) {
                    initData(9, isThread);
                } else {
                    initData(type, isThread);
                }
                needRefresh = true;
            } else {
                initDataRunning = false;
            }
        }
    }

    /**
     * Rebuilds the timeline from a snapshot of mediaDatabase for a change type. The type selects
     * which item groups to remove and which builders run; it then refreshes the timeline, posts
     * messages and starts a full reload if addEffects asked for one. Concurrent calls return
     * immediately.
     */
    public void initData(int type, boolean isThread)
    {
        LogUtil.debug("MyView", "initData begin~");
        LogUtil.debug("MyView", "initData(int type, boolean isThread) | type=" + type + " isThread:" + isThread);
        // The running flag is cleared on every return path below.
        if (initDataRunning) {
            LogUtil.debug("MyView", "MyView.initData return-1");
            return;
        }
        initDataRunning = true;
        if (mediaDatabase == null) {
            LogUtil.debug("MyView", "MyView.initData return-2");
            initDataRunning = false;
            return;
        }
        // Builders work on a snapshot, so edits to the live database during a build do not reach
        // this pass.
        MediaDatabase mediaDb = mediaDatabase.getSnapshot();
        if (mediaDb == null) {
            LogUtil.debug("MyView", "MyView.initData return-3");
            initDataRunning = false;
            return;
        }
        VideoTrack tl = getTimeline();
        // Without a timeline or renderer nothing is built, and the running flag stays set on that
        // path.
        if (tl != null && renderer != null) {
            // The listener is set here as well, which gives the PlayerCore renderer its listener.
            renderer.setRenderListener(this);
            // Types 0 and any unknown value clear everything. Types 1, 4, 6, 7, 11 and 12 remove
            // only their own group. Type 5 removes nothing, and types 8 and 10 remove every
            // overlay group and the effects. Type 9 also clears everything.
            switch (type) {
                case 0:
                    tl.clearAll();
                    break;
                case 1:
                    tl.removeClipItems(4);
                    tl.removeItems(4);
                    break;
                case 4:
                    tl.removeClipItems(5);
                    tl.removeItems(5);
                    break;
                case 5:
                    break;
                case 6:
                    tl.removeClipItems(20);
                    tl.removeItems(20);
                    break;
                case 7:
                    tl.removeClipItems(21);
                    tl.removeItems(21);
                    break;
                // Types 8 and 10 also clear the video file paths, outside export only.
                case 8:
                case 10:
                    tl.removeClipItems(4);
                    tl.removeItems(4);
                    tl.removeClipItems(2016);
                    tl.removeItems(2016);
                    tl.removeClipItems(5);
                    tl.removeItems(5);
                    tl.removeClipItems(20);
                    tl.removeItems(20);
                    tl.removeClipItems(46);
                    tl.removeItems(46);
                    tl.removeClipItems(21);
                    tl.removeItems(21);
                    tl.removeClipItems(22);
                    tl.removeItems(22);
                    tl.clearEffects();
                    resetVideoFilePath();
                    break;
                case 11:
                    tl.removeClipItems(2016);
                    tl.removeItems(2016);
                    break;
                case 12:
                    tl.removeClipItems(47);
                    tl.removeItems(47);
                    break;
                default:
                    tl.clearAll();
                    break;
            }
            LogUtil.debug("MYVEIW", "WEATHERCANVAS");
            // Each builder runs only for the types that removed its group, plus 0 and, except for
            // audio, 9.
            if (type == 0 || 9 == type || 6 == type || 10 == type || 8 == type) {
                addSticker(tl, mediaDb, 20);
            }
            if (type == 0 || 9 == type || 4 == type || 10 == type || 8 == type) {
                addSticker(tl, mediaDb, 5);
            }
            if (type == 0 || 9 == type || 11 == type || 10 == type || 8 == type) {
                addSubtitleStyleText(tl, mediaDb, 2016);
            }
            if (type == 0 || 9 == type || 1 == type || 10 == type || 8 == type) {
                addText(tl, mediaDb);
            }
            // Audio is rebuilt for types 5, 12, 0 and 10, and never for 9.
            if (5 == type || 12 == type || type == 0 || 10 == type) {
                addVolume(tl, mediaDb, type);
            }
            // The 3D fx are built on a worker thread; rendering waits in isFxInited until the fx
            // covering the frame time are built.
            if (type == 0 || 9 == type || 12 == type) {
                initFxU3D(tl, mediaDb, 47);
            }
            if (type == 0 || 9 == type || 8 == type || 10 == type) {
                addTheme(tl, mediaDb, 22);
            }
            if (type == 0 || 9 == type || 10 == type || 8 == type) {
                addThemeU3D(tl, mediaDb);
            }
            if (type == 0 || 9 == type || 7 == type || 8 == type || 10 == type) {
                addSticker(tl, mediaDb, 21);
            }
            // Clip items are built last; addEffects may set needReload, which is checked just
            // below.
            if (type == 0 || 9 == type || 2 == type || 8 == type || 10 == type) {
                addEffects(tl, mediaDb, type);
            }
            // One refresh applies all the builders' changes to the timeline.
            tl.refresh();
            // Threaded callers are told the type was rebuilt with message 54, which carries the
            // type as its object.
            if (isThread) {
                LogUtil.debug("MyView", "initData() handle FX_STATE_PLAY_REFRESH_REST_THREAD_COMPLETE isThread");
                Message m = new Message();
                m.what = 54;
                m.obj = type;
                uiHandler.sendMessage(m);
            }
            boolean startReload = false;
            // When a reload is pending, the window is cleared and reloadClips is started. Message
            // 52 is posted only when no reload is needed.
            if (needReload && reloadStartIndex != -1 && reloadEndIndex != -1) {
                LogUtil.debug("MyView", "MyView.initData need reload clips~ isThread:" + isThread);
                initDataRunning = false;
                needReload = false;
                reloadStartIndex = -1;
                reloadEndIndex = -1;
                startReload = true;
            } else {
                LogUtil.debug("MyView", "MyView.initData reload clips finished~ isThread:" + isThread);
                initDataRunning = false;
                Message m = new Message();
                m.what = 52;
                uiHandler.sendMessage(m);
            }
            // The flag must be clear before reloadClips starts, since its thread calls initData
            // again.
            initDataRunning = false;
            if (startReload)
                reloadClips();
            // Runs for every build, including one that is about to reload.
            ExportStateManager.onProjectLoaded(mediaDb, uiHandler);
            LogUtil.debug("MyView", "initData end~");
            return;
        }
        LogUtil.debug("MyView", "MyView.initData return-4");
    }

    /**
     * Volatile, since the fx worker threads and isFxInited read these fields outside fxLock.
     */
    private volatile boolean fxAborted;
    /**
     * Replaced, never edited, by initFxU3D, so isFxInited iterates whichever list was current when
     * it started.
     */
    private volatile ArrayList<FxInitEntity> fxEntities = new ArrayList<FxInitEntity>();
    /**
     * Serializes the fx workers started by initFxU3D.
     */
    private final Object fxLock = new Object();
    /**
     * The effect type last given to setTimelineType; reloadClips applies it again after a reload.
     */
    public int current_effect_type = -1;


    /**
     * The result of the last pin prepare in onBeginRender; onEndRender encodes only when it is
     * true.
     */
    boolean isPreparing;
    /**
     * Set by requestClear and consumed in onBeginRender.
     */
    boolean pendingClear;
    /**
     * Set when addVolume rebuilds the audio, and consumed by the next volume update in
     * onBeginRender.
     */
    private boolean volumeDirty;
    /**
     * Never written in this class, so the time-sync branch for video clips always runs.
     */
    private boolean needTimeUpdate = true;

    /**
     * Clears the renderer buffer of every video pin, skipping null and non-video pins.
     */
    public void clearBuffers() {
        int size = clipManager.getPinCount();
        for (int i = 0; i < size; i++) {
            MediaPin pin = clipManager.getPin(i);
            if (pin == null)
                continue;
            if (pin.getSourceType() != SourceType.Video)
                continue;
            pin.getRenderer().clearBuffer();
            LogUtil.debug("MyView", "clear buffer!!!!!!!");
        }
    }
    /**
     * Set by setSeekMoving while the user drags; see the time sync in onBeginRender.
     */
    boolean isSeekMoving;
    /**
     * The last time reported to the UI. A non-forced update is sent only when the render time is
     * at or past it.
     */
    float lastRenderTime;
    // blocks rendering while the fx covering the current time is still being built
    private boolean isFxInited(int currentTime) {
        // The first pending fx whose start-to-end span (bounds inclusive) contains the time
        // decides. A finished fx passes. An unfinished one passes in preview when the time is
        // within 200 ms of the last seek, and otherwise fails. A time covered by no pending fx
        // passes.
        LogUtil.debug("MyView", "isFxInited is called~  curRenderTime:"+currentTime);
        if(fxEntities.size() > 0) {
            try
            {
                for(FxInitEntity fxEntity:fxEntities)
                {
                    LogUtil.debug("MyView", "initFxU3D initFxEntity startTime:"+fxEntity.gVideoStartTime+" EndTime:"+fxEntity.gVideoEndTime+" currentTime:"+currentTime+" initFinished:"+fxEntity.initFinished);
                    // The time is in whole milliseconds, the unit onBeginRender converts to.
                    if(fxEntity.gVideoStartTime <= currentTime && currentTime <= fxEntity.gVideoEndTime)
                    {
                        if(fxEntity.initFinished)
                        {
                            LogUtil.debug("MyView", "isFxInited initFinished:true");
                            renderBlockedFlag = false;
                            return true;
                        }
                        LogUtil.debug("MyView", "isFxInited initFinished:false curRenderTime:"+currentTime+" setRenderTime:"+renderTime);
                        // Example: after seekTo(12.3), a frame at 12,450 ms passes (a gap of 150
                        // ms), while one at 12,600 ms waits. During export nothing unfinished
                        // passes.
                        if (isExporting == false && Math.abs(currentTime - renderTime * 1000.0f) <= 200) {
                            renderBlockedFlag = true;
                            return true;
                        }
                        renderBlockedFlag = true;
                        return false;
                    }
                }
            }catch (Exception e)
            {
                // An exception while iterating ends the search and counts as ready.
                e.printStackTrace();
            }
        }
        LogUtil.debug("MyView", "isFxInited initFinished:true");
        renderBlockedFlag = false;
        return true;
    }
    /**
     * Remembers the type even without a timeline, so a later reload can apply it.
     */
    public void setTimelineType(int type)
    {
        current_effect_type = type;
        VideoTrack tl = getTimeline();
        if(tl != null)
            tl.setEffectType(appContext, type);
    }
    /**
     * The time in seconds of the last seekTo, used by isFxInited.
     */
    float renderTime;
    /**
     * Rebuilds the whole timeline on a new thread: it clears the reload window so addEffects
     * builds every entry, runs initData with reloadType and no thread message, then applies the
     * remembered effect type again.
     */
    void reloadClips()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("MyView", "MyView.reloadClips reloadType:" + reloadType);
                LogUtil.debug("MyView", "Init TestClass MyView.reloadClips reloadType:" + reloadType);
                reloadStartIndex = -1;
                reloadEndIndex = -1;
                initData(reloadType, false);
                setTimelineType(current_effect_type);
            }
        }).start();

    }
    @Override
    public void onRenderReady() {
    }
    /**
     * Abandons any export by returning to preview and starts playback from 0.
     */
    public void stopAndRelease()
    {
        resetPlayState();
        renderer.play();

    }
    /**
     * Returns the active engine's view, which may be null after releaseBackground.
     */
    public View getRenderView()
    {
        View v=null;
        if(!FxConfig.glEngineEnabled)
            v = videoPlayer;
        else
            v = glPlayer;
        return v;
    }

    /**
     * Sets the window of effect entries that the next build processes. An end not after the start
     * becomes start + 1, so (4, 4) builds entry 4 alone.
     */
    public void setSeekRange(int start, int end){
        if(end<=start)
            end=start + 1;
        reloadStartIndex=start;
        reloadEndIndex=end;

    }

    /**
     * Camera pin settings recorded by addEffects with type 9. onBeginRender builds the camera
     * effect from them in camera mode.
     */
    boolean  cameraPinOn=true;
    String cameraPinPath;
    int cameraFilterId;
    /**
     * The pin that feeds the camera frames; onBeginRender sets its source type and prepares it in
     * Preview mode.
     */
    MediaPin cameraRenderer = new MediaPin();
    FxBase cameraEffect = null;

    /**
     * Pending offscreen captures. setCaptureParams adds them, and processCapture reads and removes
     * the current target.
     */
    Vector<FrameBuffer> captureQueue = new Vector<FrameBuffer>();
    FrameBuffer captureTarget;
    FrameBuffer captureRenderBuffer;
    int captureRowPos;
    /**
     * Rows read back per processCapture call. The height, width and offset defaults hold only
     * until setCaptureParams runs.
     */
    int captureStep = 200;
    int captureHeight = 1920;
    int captureWidth = 1080;
    int captureOffset = 0;
}
