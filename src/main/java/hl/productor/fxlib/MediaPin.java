/*
 * Feeds one timeline source (a still image, a video file or the camera preview) into a GL texture
 * renderer, one call of prepareFromMode at a time; that call returns false when nothing could be
 * drawn yet. Images are decoded and downsampled to a size bounded by the screen and the maximum
 * texture size, optionally cropped or squared, uploaded once and then freed. In preview, video
 * plays through a shared MediaPlayer rendering into a SurfaceTexture. During export, video is
 * decoded on a 0.040 s output clock, either by a hardware MediaCodecDecoder drawn from its texture
 * or by a VideoProvider filling the shared direct ByteBuffer. The player, decoder, surface
 * textures, shaders and clip-timing counters are static, so all instances share them, and the
 * static helpers act through the default instance from getInstance. clear() drops that instance
 * and allocates the frame buffer; resetState() zeroes the export counters.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.obsavel.videoeditor.OutputStats;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.TransitionConfig;
import com.obsavel.videoeditor.entity.TrimSettings;
import com.obsavel.videoeditor.filemanager.MediaPlayerHelper;
import com.obsavel.videoeditor.image.ImageUtils;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AppConfigUtil;
import com.obsavel.videoeditor.util.ClipTracker;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import app.media.MediaCodecDecoder;
import app.preview.PreviewView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Implements the SurfaceTexture frame listener and all the MediaPlayer callbacks itself, so one
 * object receives both the frame-ready signals of the camera or video SurfaceTexture and the
 * lifecycle events of the preview player it created.
 */
@SuppressLint("NewApi")
public class MediaPin implements GLObject, SurfaceTexture.OnFrameAvailableListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    /**
     * Selects the branch taken by prepareFromMode and initShaders; with Unknown, initShaders only
     * marks the texture ready and prepareFromMode draws nothing.
     */
    SourceType sourceType = SourceType.Unknown;
    String sourcePath = "";
    /**
     * Decoded image waiting for upload; once the renderer accepts it, prepareFromMode recycles it
     * and sets it back to null, so holding it costs memory only between decode and upload.
     */
    Bitmap previewBitmap = null;
    Texture renderer = null;
    /**
     * Reported through isTextureReady; set by either shader setup or by loadPreviewImage, even
     * when the image decode itself failed.
     */
    boolean textureReady = false;
    /**
     * Becomes true once the image (and the blurred background, if enabled) has reached the
     * renderer; while true, later image calls skip the whole decode and upload work until it is
     * reset at timeline time 0.
     */
    public boolean bitmapUpdated = false;
    /**
     * Column-major 4x4 texture transform read from a SurfaceTexture on every drawn frame; the
     * rotation logic may replace it with a clone of one of the fixed matrices below, which is why
     * those are cloned rather than shared.
     */
    float videoMatrix[] = new float[16];
    /**
     * Set by onFrameAvailable on the callback thread and cleared by the preview draw once the
     * frame is consumed; both sides touch it only inside frameLock.
     */
    boolean isFrameUpdated = false;
    /**
     * Applied to the renderer by applyRotation; loadPreviewImage overwrites it with the image's
     * own rotation only while isRotationLocked is false.
     */
    int rotateDegree = 0;
    boolean isRotationLocked = false;
    /**
     * Size of the clip being exported, taken from the decoder or provider when the clip loads; the
     * software path may align and halve it.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    float videoVolume = 1f;
    /**
     * Seconds per source frame for the software-decoded clip, from 1/fps; at 30 fps this is about
     * 0.0333.
     */
    double videoTimeStep;
    /**
     * Becomes true when the decoder reports the end of the clip; export calls then skip decoding
     * and the renderer keeps its last frame until a new clip is loaded.
     */
    boolean outputEnd = false;
    /**
     * Output frame index within the current export clip; the target time is 0.040 s times this
     * value, so the counter is set to 1 on a new clip and incremented on each later call.
     */
    public int frameCounter = 0;
    /**
     * Counts preview calls since the video was last (re)loaded; it is reset on each reload.
     */
    public int previewFrameCounter = 0;
    public TrimSettings trimSettings = null;
    /**
     * Single player shared by every instance; every method that creates, stops or replaces it
     * first takes playerLock or runs from a player callback.
     */
    static MediaPlayer mediaPlayer = null;
    static SurfaceTexture cameraSurfaceTexture = null;
    static Texture cameraFrame = null;
    static ShaderProgram cameraShader = null;
    static SurfaceTexture videoSurfaceTexture = null;
    static Texture videoTexture = null;
    static ShaderProgram imageShader = null;
    static VideoProvider videoProvider = null;
    /**
     * Direct, native-ordered buffer allocated once by clear() and filled by
     * VideoProvider.nextFrame in the software export path; its size must cover the largest frame
     * that path will decode.
     */
    public static ByteBuffer frameBuffer = null;
    /**
     * Holds the blurred backdrop for images; outside record mode 1, prepareFromMode refuses to
     * draw until both this texture and the renderer report ready.
     */
    Texture backgroundFrame = new Texture();
    Integer frameLock = 0, playerLock = 0;
    /**
     * Path of the clip currently loaded; it is compared with sourcePath by reference (!=), so only
     * the same String object counts as the same clip and anything else triggers a reload.
     */
    private static String currentVideoFile = "";
    /**
     * Timeline time, in seconds, at which the current video clip was loaded; preview and export
     * subtract it from the timeline time to get the position inside the clip.
     */
    private static float currentVideoStartTime = 0f;
    /**
     * Trimmed length of the current export clip minus the accumulated output delay; the previous
     * value is kept so the delay can be recomputed when the next clip starts.
     */
    static float clipDuration, prevClipDuration;
    /**
     * Area limit for the software export path: a clip whose width times height exceeds maxWidth
     * times maxHeight is decoded at half size.
     */
    static int maxWidth = FxConfig.defaultMaxWidth;
    static int maxHeight = FxConfig.defaultMaxHeight;
    /**
     * Presentation time, in seconds, of the last frame decoded for export; reset to 0 on each new
     * clip and at clip end so the next clip's catch-up loop starts from zero.
     */
    public float videoDecTimeStamp = 0f;
    public static MediaPin instance = null;
    public static boolean isVideoOnPrepared = false;
    /**
     * Number of image frames output since the last resetState; each one accounts for 0.040 s when
     * the delay is recomputed at the next video clip.
     */
    public static int latestPicOutputCount = 0;
    /**
     * Hardware decoder for export; loadVideo creates it only when it is null, so stopDecoder must
     * run before a different clip can be opened.
     */
    public static MediaCodecDecoder mediaCodecDecoder = null;
    /**
     * Crop rectangle in source pixels (top-left corner and size) relative to a picWidth by
     * picHeight source, plus the requested rotation; all four crop values at zero mean "no crop",
     * and canRenderDirect checks exactly that.
     */
    public int topLeftX=0, topLeftY=0, adjustWidth=0, adjustHeight=0, picWidth=0, picHeight=0, rotation=0, rotationOffset=0;
    /**
     * Offscreen render target used for camera frames in record mode 1; the renderer texture is
     * then re-pointed at its texture.
     */
    GlFrameHolder glRenderer = new GlFrameHolder();

    /**
     * Column-major transform that maps texture coordinate (u, v) to (u, 1 - v); for example (0.2,
     * 0.3) becomes (0.2, 0.7).
     */
    public static final float[] flipYMatrix = new float[]{
            1.0f,  0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f,
            0.0f,  0.0f, 1.0f, 0.0f,
            0.0f,  1.0f, 0.0f, 1.0f
    };

    /**
     * Column-major transform that swaps the axes, mapping (u, v) to (v, u); for example (0.2, 0.3)
     * becomes (0.3, 0.2).
     */
    public static final float[] rotate90Matrix = new float[]{
            0.0f, 1.0f, 0.0f, 0.0f,
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    /**
     * Column-major transform that maps (u, v) to (1 - u, v); for example (0.2, 0.3) becomes (0.8,
     * 0.3).
     */
    public static final float[] flipXMatrix = new float[]{
            -1.0f,  0.0f, 0.0f, 0.0f,
            0.0f,   1.0f, 0.0f, 0.0f,
            0.0f,   0.0f, 1.0f, 0.0f,
            1.0f,   0.0f, 0.0f, 1.0f
    };
    /**
     * Column-major transform that maps (u, v) to (1 - v, 1 - u); for example (0.2, 0.3) becomes
     * (0.7, 0.8).
     */
    public static final float[] rotate270Matrix = new float[]{
            0.0f, -1.0f, 0.0f, 0.0f,
            -1.0f, 0.0f, 0.0f, 0.0f,
            0.0f,  0.0f, 1.0f, 0.0f,
            1.0f,  1.0f, 0.0f, 1.0f
    };

    /**
     * Set to true after each hardware-decoded frame; stopDecoder reads it and turns hardware
     * decoding off for later exports when it is false.
     */
    public static boolean isDecoderReady = true;
    /**
     * Counts preview frames drawn since the last load; once it passes 1, the player is considered
     * to be delivering data and the no-data counter is cleared.
     */
    public static int hasVideoDataTimes = 0;
    /**
     * Counts repeated volume requests with an unchanged value, so that only every fifth one is
     * pushed to the player.
     */
    private static int muteCounter = 0;
    /**
     * Set by playVideo when it asks PreviewView to start playback and cleared by playVideoForce
     * once start() has been issued; while set, playVideo does not notify again.
     */
    private static boolean isPreparePlay = false;

    /**
     * Consecutive preview calls with no usable frame while the player is starting; when it reaches
     * 100, the player is rebuilt.
     */
    int noVideoDataTimes = 0;
    /**
     * Video size read from the player the first time a preview frame is drawn; it is zeroed on
     * each load so the next clip's size is read again.
     */
    public int curVideoWidth = 0;
    public int curVideoHeight = 0;
    /**
     * True from a load until the second drawn preview frame; while true, missing frames count
     * toward a reload.
     */
    boolean isVideoFirstPlay = false;
    /**
     * Mute requested from outside through setVideoMuteExt; while true, it forces every
     * setVideoMute call to mute.
     */
    boolean isMuteExt = false;
    private boolean isVideoMute = false;

    /**
     * Stops and releases the shared player. If stop() throws, the exception is printed and the
     * remaining steps are skipped.
     */
    static public void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                isVideoOnPrepared = false;
                mediaPlayer = null;
                LogUtil.debug("MediaPin", "SET_PLAYER_NULL releaseMediaPlayer");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty path never equals a real source path, so the next preview call reloads the player
     * and the next export call loads a new clip.
     */
    static public void resetVideoFilePath() {
        LogUtil.debug("ClearVideoPath", "MediaPin.resetVideoFilePath");
        currentVideoFile = "";
        isVideoOnPrepared = false;
    }

    /**
     * Releases the shared player under playerLock. The reference is dropped even when stop or
     * release throws, so later calls see no player and the preview path can build a new one.
     */
    private void stopVideo() {
        synchronized (playerLock) {
            LogUtil.debug("MediaPin", "BlackScreen-MediaPin.stopVideo entry player1:" + mediaPlayer);
            if (mediaPlayer != null) {
                LogUtil.debug("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:" + mediaPlayer);
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    isVideoOnPrepared = false;
                    mediaPlayer = null;
                    LogUtil.debug("MediaPin", "SET_PLAYER_NULL stopVideo---1");
                } catch (Exception e) {
                    LogUtil.debug("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:" + mediaPlayer);
                    e.printStackTrace();
                    mediaPlayer = null;
                    LogUtil.debug("MediaPin", "SET_PLAYER_NULL stopVideo---2");
                }
            }
        }
    }

    /**
     * Goes through getInstance, so calling it after clear() creates and registers a fresh
     * instance.
     */
    static public void stopVideoStatic() {
        LogUtil.debug("MediaPin", "BlackScreen-MediaPin.stopVideoStatic entry player1:" + mediaPlayer);
        getInstance().stopVideo();
    }

    /**
     * Releases the hardware decoder and nulls it so the next loadVideo opens a new one. If the
     * last decode never set isDecoderReady, hardware decoding is switched off through FxConfig for
     * later exports.
     */
    public static void stopDecoder() {
        if (mediaCodecDecoder != null) {
            mediaCodecDecoder.release();
            LogUtil.debug("MediaPin", "mMediaCodecDecoder stop begin");
            mediaCodecDecoder = null;
        }
        if(!isDecoderReady) {
            FxConfig.hwDecodeEnabled = false;
            HashMap<String, String> event = new HashMap<String, String>();
            event.put("model", AppConfigUtil.getDeviceModel());
            event.put("gpu", OpenGLEnvVariables.gpuVendor + "_" + OpenGLEnvVariables.gpuModel);
        }
    }

    /**
     * Resets the shared preview state and drops the default instance, then lazily creates the
     * VideoProvider and the frame buffer. The buffer is kept once allocated, so its size is fixed
     * by the values read here on the first call.
     */
    public static void clear() {
        resetVideoFilePath();
        LogUtil.debug("ClearVideoPath", "MediaPin.clear");
        releasePlayer();
        instance = null;
        if (videoProvider == null) {
            videoProvider = new VideoProvider();
        }
        if (frameBuffer == null) {
            // A saved RGB-format flag other than -1 overrides the current decode format before the
            // buffer is sized.
            int saveEnvFlag = VideoEditorPrefs.getRgbFormatFlag(VideoEditorApplication.getInstance(), -1);
            if (saveEnvFlag != -1) {
                OpenGLEnvVariables.videoDecFmtIsRGB24OrNot = saveEnvFlag;
            }
            LogUtil.debug("MediaPin", "clear OpenGLEnvVariables.videoDecFmtIsRGB24OrNot =" + OpenGLEnvVariables.videoDecFmtIsRGB24OrNot);
            int width = VideoEditorApplication.getVideoBufferSize(VideoEditorApplication.getInstance(), true);
            int height = VideoEditorApplication.getVideoBufferSize(VideoEditorApplication.getInstance(), false);
            // Height is the larger of the camera preview height and the configured buffer height;
            // pixel format 1 uses 2 bytes per pixel, any other 4, plus 128 spare bytes. For
            // example, 1920 by 1080 at 2 bytes gives 1080 * 1920 * 2 + 128 = 4,147,328 bytes.
            int buffSize = (CameraActivity.maxPreviewHeight > height ? CameraActivity.maxPreviewHeight : height) * width * (Texture.pixelFormat == 1 ? 2 : 4) + 128;
            frameBuffer = ByteBuffer.allocateDirect(buffSize).order(
                    ByteOrder.nativeOrder());
        }
    }

    /**
     * Resets the export counters kept across clips, so the next export starts from its first clip.
     */
    public static void resetState() {
        currentVideoStartTime = 0f;
        clipDuration = 0f;
        prevClipDuration = 0f;
        latestPicOutputCount = 0;
        hasVideoDataTimes = 0;
    }

    /**
     * Creates the default instance lazily; the constructor registers it with GlUtils, so a new
     * registered object appears after each clear().
     */
    public static MediaPin getInstance() {
        if (instance == null)
            instance = new MediaPin();
        return instance;
    }

    /**
     * Returns the player position in milliseconds, or 0 when there is no player or the query
     * throws (for example in a state where the position is not available).
     */
    public static int currentPosition() {
        if (mediaPlayer == null)
            return 0;
        int playPos = 0;
        try {
            playPos = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playPos;
    }

    /**
     * Direct rendering needs the global flag and an all-zero crop rectangle; any crop sends the
     * frame through the region-drawing paths instead.
     */
    private boolean canRenderDirect() {
        return (FxConfig.directRender && topLeftX == 0
                && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0);
    }

    static public void pauseVideoStatic() {
        LogUtil.debug("MediaPin", "BlackScreen-MediaPin.pauseVideoStatic entry ");
        getInstance().pauseVideo();
    }

    static public void playVideoStaticForce() {
        LogUtil.debug("MediaPin", "BlackScreen-MediaPin.playVideoStaticForce entry ");
        getInstance().playVideoForce();
    }

    /**
     * Each construction registers a new object with GlUtils.
     */
    public MediaPin() {
        LogUtil.debug("MediaPin", "MediaPin construct");
        LogUtil.debug("TimeTag", "GLObjectManager.AddObject MediaPin()");
        GlUtils.registerObject(this);
    }

    public void setTrimSettings(TrimSettings s) {
        trimSettings = s;
    }

    /**
     * Pulls decoder output until the decoder says a frame should be shown, latches it into the
     * SurfaceTexture and draws the crop rectangle (topLeftX, topLeftY, adjustWidth, adjustHeight)
     * of a width by height frame. It is used for export frames with a non-empty crop.
     */
    public void updateFrame(int width, int height, int rotation) {
        mediaCodecDecoder.decodeNextFrame();
        while(!mediaCodecDecoder.shouldRender()) {
            mediaCodecDecoder.decodeNextFrame();
        }
        SurfaceTexture st = mediaCodecDecoder.getSurfaceTexture();
        st.updateTexImage();
        st.getTransformMatrix(videoMatrix);
        isDecoderReady = true;
        LogUtil.debug("MediaPin", "mMediaCodecDecoder.rotation = "+MediaCodecDecoder.videoRotation);
        // Java's % keeps the sign, so -450 becomes -90 and 450 becomes 90; both signs are listed
        // in the branches. An angle that is not a multiple of 90, such as 45, matches no branch
        // and leaves the renderer at 0 with the SurfaceTexture matrix unchanged.
        rotation = rotation % 360;
        LogUtil.debug("MediaPin", "mMediaCodecDecoder.rotation = "+MediaCodecDecoder.videoRotation +"rotation1="+ rotation );
        // The renderer rotation is reset first, so each frame starts from 0 and only the chosen
        // branch applies a rotation.
        renderer.setRotation(0);
        if(rotation ==0 ){
            // When the stream carries a rotation and checkRotation finds the SurfaceTexture matrix
            // consistent with it, a fixed matrix replaces that matrix and the renderer stays at 0.
            // Otherwise the renderer itself is rotated by the requested angle.
            if (checkRotation() && (MediaCodecDecoder.videoRotation != 0))
                videoMatrix = flipYMatrix.clone();
            else
                renderer.setRotation(0);
        }else if (rotation ==90 || rotation == -270){
            if (checkRotation() && (MediaCodecDecoder.videoRotation != 0))
                videoMatrix = rotate90Matrix.clone();
            else
                renderer.setRotation(90);
        }else if (rotation == 180 || rotation == -180){
            if (checkRotation() && (MediaCodecDecoder.videoRotation != 0))
                videoMatrix = flipXMatrix.clone();
            else
                renderer.setRotation(180);
        }else if (rotation == -90 || rotation == 270){
            if (checkRotation() && (MediaCodecDecoder.videoRotation != 0))
                videoMatrix = rotate270Matrix.clone();
            else
                renderer.setRotation(270);
        }
        // The decoder's texture is drawn with the possibly replaced matrix; the renderer crops to
        // the given rectangle.
        Texture vft = mediaCodecDecoder.getVideoTexture();
        renderer.drawTexture(vft, videoMatrix, width,
                height, topLeftX, topLeftY, adjustWidth, adjustHeight);
        // Hands the output buffer back to the decoder after drawing; the next decodeNextFrame
        // depends on it being returned.
        mediaCodecDecoder.releaseOutput();

    }

    /**
     * Builds the shader and external texture for camera frames; it must run on a thread with a
     * current GL context.
     */
    void initCameraShader() {
        String vertexShader;
        // Flips v (1 - v), then applies video_matrix, so the per-frame SurfaceTexture transform
        // (or a fixed replacement) decides the final orientation; z is scaled by 0.001 to flatten
        // depth.
        vertexShader = "uniform mat4 video_matrix;" + " void main(){\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "float uvx=hlv_texcoord.x;\n" +
                "float uvy=hlv_texcoord.y;\n" +
                "gl_Position=pos;\n" +
                "vec4 uv=vec4(uvx,uvy,0,1);\n" +
                "uv.y=1.0-uv.y;\n" +
                "uv=video_matrix*uv;" +
                "hlf_texcoord=uv.xy;\n" +
                "}\n";
        cameraShader = new ShaderProgram(vertexShader, "");
        // Samples the external OES texture that a SurfaceTexture fills, which is why the extension
        // directive and samplerExternalOES are required.
        String fragmentShader = "#version 100\n#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 hlf_texcoord;\n" +
                "uniform samplerExternalOES sTexture1;\n" +
                "uniform mat4 texture_matrix;\n" +
                "void main() {\n" +
                " vec4 uv=vec4(hlf_texcoord.xy,0,0);\n" +
                "  gl_FragColor = texture2D(sTexture1, uv.xy);\n" +
                "}\n";
        cameraShader.setFragmentSource(fragmentShader);
        new Quad(2, 2);
        // Creates the texture name and sets linear filtering on the external target; a
        // SurfaceTexture is later built on the same name.
        int[] t = new int[1];
        GLES20.glGenTextures(1, t, 0);
        int cameraID = t[0];
        cameraFrame = new Texture(cameraID);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraID);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        textureReady = true;
    }

    /**
     * Same setup as the camera shader, but stores its results in imageShader and videoTexture for
     * video sources.
     */
    void initVideoShader() {
        String vertexShader;
        vertexShader = "uniform mat4 video_matrix;" + " void main(){\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "float uvx=hlv_texcoord.x;\n" +
                "float uvy=hlv_texcoord.y;\n" +
                "gl_Position=pos;\n" +
                "vec4 uv=vec4(uvx,uvy,0,1);\n" +
                "uv.y=1.0-uv.y;\n" +
                "uv=video_matrix*uv;" +
                "hlf_texcoord=uv.xy;\n" +
                "}\n";
        imageShader = new ShaderProgram(vertexShader, "");
        String fragmentShader = "#version 100\n#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 hlf_texcoord;\n" +
                "uniform samplerExternalOES sTexture1;\n" +
                "uniform mat4 texture_matrix;\n" +
                "void main() {\n" +
                "\tvec4 uv=vec4(hlf_texcoord.xy,0,0);\n" +
                "  gl_FragColor = texture2D(sTexture1, uv.xy);\n" +
                "}\n";
        imageShader.setFragmentSource(fragmentShader);
        new Quad(2, 2);
        int[] t = new int[1];
        GLES20.glGenTextures(1, t, 0);
        int videoID = t[0];
        videoTexture = new Texture(videoID);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoID);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        textureReady = true;
    }

    /**
     * Decodes and draws one whole frame at the decoder's output size. When the stream is rotated
     * by plus or minus 90 and checkRotation reports that the matrix does not already rotate, the
     * renderer rotates and width and height are swapped. For example, 1920x1080 output with
     * rotation 90 is drawn as 1080x1920 with renderer rotation 90.
     */
    public void decodeVideoFrame() {
        int width = mediaCodecDecoder.outputWidth;
        int height = mediaCodecDecoder.outputHeight;
        mediaCodecDecoder.decodeNextFrame();

        while(!mediaCodecDecoder.shouldRender()) {
            mediaCodecDecoder.decodeNextFrame();
        }
        SurfaceTexture st = mediaCodecDecoder.getSurfaceTexture();
        st.updateTexImage();
        st.getTransformMatrix(videoMatrix);
        LogUtil.debug("MediaPin", "mMediaCodecDecoder.rotation = "+MediaCodecDecoder.videoRotation);
        isDecoderReady = true;
        renderer.setRotation(0);
        if (!checkRotation() && MediaCodecDecoder.videoRotation == -90){
            renderer.setRotation(270);
            width = mediaCodecDecoder.outputHeight;
            height = mediaCodecDecoder.outputWidth;
        }else if (!checkRotation() && MediaCodecDecoder.videoRotation == 90)
        {
            renderer.setRotation(90);
            width = mediaCodecDecoder.outputHeight;
            height = mediaCodecDecoder.outputWidth;
        }
        else if (MediaCodecDecoder.videoRotation == 180){
            if (!checkRotation()){
                renderer.setRotation(180);
            }else {
                videoMatrix = flipXMatrix.clone();
            }
        }
        LogUtil.debug("MediaPin", "videoMatrix =" + videoMatrix[0] + ",      " + videoMatrix[1]+
                                            ",     " + videoMatrix[2] + ",     " + videoMatrix[3]+
                                            "\n               " + videoMatrix[4] + ",         " + videoMatrix[5]+
                                            ",         " + videoMatrix[6] + ",         " + videoMatrix[7]+
                "\n               " + videoMatrix[8] + ",         " + videoMatrix[9]+
                ",         " + videoMatrix[10] + ",        " + videoMatrix[11]+
                "\n               " + videoMatrix[12] + ",        " + videoMatrix[13]+
                ",        " + videoMatrix[14] + ",        " + videoMatrix[15]);


        // Draws the full frame, then returns the output buffer to the decoder.
        Texture vft = mediaCodecDecoder.getVideoTexture();
        renderer.drawTexture(vft, videoMatrix, width, height);
        mediaCodecDecoder.releaseOutput();
    }

    /**
     * Creates a fresh external texture and SurfaceTexture for the camera, releasing any previous
     * SurfaceTexture, and hands it to CameraActivity. New frames then arrive through
     * onFrameAvailable. Exceptions are only logged, so the camera may remain unready and
     * prepareFromMode keeps calling this.
     */
    public void loadPreviewCamera() {
        try {
            LogUtil.debug("MediaPin", "LoadForPreviewCamera is begin~");
            int[] t = new int[1];
            GLES20.glGenTextures(1, t, 0);
            int cameraID = t[0];
            cameraFrame = new Texture(cameraID);
            LogUtil.debug("MediaPin", "LoadForPreviewCamera is begin~ cameraFrame:" + cameraFrame);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraID);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            if (cameraSurfaceTexture != null)
                cameraSurfaceTexture.release();
            cameraSurfaceTexture = new SurfaceTexture(cameraID);
            LogUtil.debug("MediaPin", "LoadForPreviewCamera is begin~ cameraSurfaceTexture:" + cameraSurfaceTexture);

            cameraSurfaceTexture.setOnFrameAvailableListener(this);
            CameraActivity.setPreviewTexture(cameraSurfaceTexture);
            LogUtil.debug("MediaPin", "LoadForPreviewCamera is end~");
        } catch (Exception ex) {
            LogUtil.debug("MediaPin", "LoadForPreviewCamera is exception~  " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Decodes the image at sourcePath once, downsampled by computeSampleSizes and rescaled to the
     * exact target width. For a 4000x3000 image on a 1920x1080 screen with a 4096 texture limit,
     * the sample size is 3; the decoder rounds that down to a power of two and yields 2000x1500,
     * which is then scaled to 1333x999.
     */
    public void loadPreviewImage() {
        LogUtil.debug("MediaPin", "LoadForPreviewImage entry");
        LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage begin");
        if (previewBitmap == null) {
            int w = 0, h = 0;
            TimeUtil.markStart();
            try {
                // Image info is read as {width, height, rotation}; on failure width and height
                // stay 0 and the rotation falls back to 0 unless it is locked.
                int[] imgInfo = ImageUtils.readImageInfo(sourcePath);
                int rotation = imgInfo[2];
                LogUtil.debug("MediaPin", "rotation:" + rotation + " * " + sourcePath);
                w = imgInfo[0];
                h = imgInfo[1];
                if (!isRotationLocked) rotateDegree = rotation;
            } catch (Exception ex) {
                ex.printStackTrace();
                if (!isRotationLocked) rotateDegree = 0;
            }
            LogUtil.debug("MediaPin", "mRotateDegree=" + rotateDegree);

            LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage begin-decode bitmap");
            if (previewBitmap == null) {
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = false;
                    int[] arr = computeSampleSizes(w, h);
                    opt.inSampleSize = arr[0];
                    LogUtil.debug("MediaPin", "opt.inSampleSize=" + opt.inSampleSize);
                    LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage w1:" + w + " h1:" + h + " rot:" + rotateDegree + " inSampleSize:" + opt.inSampleSize);
                    previewBitmap = BitmapFactory.decodeFile(sourcePath, opt);
                    LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage w2:" + previewBitmap.getWidth() + " h2:" + previewBitmap.getHeight());
                    LogUtil.debug("MediaPin", "decode time=" + TimeUtil.elapsedSinceStart());
                    // Scaling happens only when the decoded width differs from the target, and the
                    // intermediate bitmap is recycled at once to free its memory.
                    if (previewBitmap != null && previewBitmap.getWidth() != arr[1]) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(previewBitmap, arr[1], arr[2], true);
                        if (!previewBitmap.isRecycled()) {
                            previewBitmap.recycle();
                        }
                        previewBitmap = scaledBitmap;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The texture is marked ready even if decoding failed; prepareFromMode then finds no
            // bitmap and uploads nothing.
            textureReady = true;
            if (!isRotationLocked) applyRotation();
        }
        LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage end");
    }

    /**
     * Rebuilds the shared preview player under playerLock: the old one is stopped and released, a
     * new texture and SurfaceTexture are created, the player is wired to them and to this object's
     * callbacks, and prepare() runs synchronously. The cached video size is zeroed so the next
     * drawn frame reads it again.
     */
    public void loadPreviewVideo() {
        synchronized (playerLock) {
            try {
                LogUtil.debug("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player1:" + mediaPlayer);
                curVideoWidth = 0;
                curVideoHeight = 0;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        isVideoOnPrepared = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaPlayer = null;
                    LogUtil.debug("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---1");
                }
                // Also clears hasVideoDataTimes, so the new player is treated as not yet
                // delivering frames.
                mediaPlayer = new MediaPlayer();
                hasVideoDataTimes = 0;
                LogUtil.debug("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player2:" + mediaPlayer);
                // A new GL texture is generated on each load, so this must run on the GL thread.
                int[] t = new int[1];
                GLES20.glGenTextures(1, t, 0);
                int videoID = t[0];
                videoTexture = new Texture(videoID);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoID);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                if (videoSurfaceTexture != null)
                    videoSurfaceTexture.release();
                videoSurfaceTexture = new SurfaceTexture(videoID);
                // The player renders into videoSurfaceTexture through this Surface; the local
                // Surface wrapper is released right after being handed over.
                Surface surface = new Surface(videoSurfaceTexture);
                mediaPlayer.setSurface(surface);
                surface.release();
                // The helper is applied before the data source is set; the listeners are attached
                // before prepare() so no callback is missed.
                MediaPlayerHelper.prepareMediaPlayer(mediaPlayer);
                mediaPlayer.setDataSource(sourcePath);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnErrorListener(this);
                videoSurfaceTexture.setOnFrameAvailableListener(this);
                // Cleared before prepare() so onPrepared, when it arrives, passes its guard and
                // performs the mute and notify step.
                isVideoOnPrepared = false;
                mediaPlayer.prepare();
                LogUtil.debug("MediaPin", "MediaPin.LoadForPreviewVideo onVideoPrepared");
            } catch (Exception e) {
                LogUtil.error("MediaPin", "MediaPin.LoadForPreviewVideo player start failed.");
                e.printStackTrace();
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    isVideoOnPrepared = false;
                    mediaPlayer = null;
                    LogUtil.debug("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---2");
                }
            }
        }
    }

    /**
     * Tests whether the SurfaceTexture matrix already contains the stream's rotation. For plus or
     * minus 90 the axis-swap term at index 1 must have a magnitude of at least 0.1; for 180 the
     * term at index 0 must be at most -0.7, so an identity matrix (value 1) fails. Each failure
     * clears FxConfig.matrixRotationValid and increments the check counter; any other rotation
     * passes.
     */
    boolean checkRotation() {
        if (MediaCodecDecoder.videoRotation == -90 && (Math.abs(videoMatrix[1]) <0.1f)) {
            FxConfig.matrixRotationValid = false;
            FxConfig.rotationCheckCount += 1;
            return false;
        } else if (MediaCodecDecoder.videoRotation == 90 && (Math.abs(videoMatrix[1])<0.1f)) {
            FxConfig.matrixRotationValid = false;
            FxConfig.rotationCheckCount += 1;
            return false;
        } else if (MediaCodecDecoder.videoRotation == 180 && (videoMatrix[0]>(-0.7f))) {
            FxConfig.matrixRotationValid = false;
            FxConfig.rotationCheckCount += 1;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets the decoded-time clock back to 0 so the next clip's catch-up loop measures from its own
     * start.
     */
    public void resetTimestamp() {
        videoDecTimeStamp = 0;
    }

    /**
     * Releases the renderer's resources when one is set; the reference itself is kept.
     */
    public void clearRenderer() {
        if (renderer != null)
            renderer.release();
    }

    public Texture getRenderer() {
        return renderer;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    /**
     * If the player is in a state where isPlaying throws IllegalStateException, the reference is
     * dropped and a fresh player is built, and false is returned.
     */
    public boolean isVideoPlaying() {
        if (mediaPlayer == null) return false;
        boolean isPlaying = false;
        try {
            isPlaying = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer = null;
            LogUtil.debug("MediaPin", "SET_PLAYER_NULL isVideoPlaying");
            LogUtil.debug("MediaPin", "BlackScreen-MediaPin.isVideoPlaying entry player3:" + mediaPlayer);
            loadPreviewVideo();
        }
        return isPlaying;
    }

    /**
     * Pauses the shared player; when pause throws, the reference is dropped without a release call
     * and the exception is printed.
     */
    public void pauseVideo() {
        LogUtil.debug("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player:" + mediaPlayer);
        if (mediaPlayer == null) return;
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
            LogUtil.debug("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player2:" + mediaPlayer);
            mediaPlayer = null;
            LogUtil.debug("MediaPin", "SET_PLAYER_NULL pauseVideo");
            e.printStackTrace();
        }
    }

    /**
     * End of playback stops and releases the player; the next preview frame then finds no player
     * and reloads it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.debug("MediaPin", "BlackScreen-MediaPin.onCompletion entry player:" + mediaPlayer + " mp:" + mp);
        isVideoOnPrepared = false;
        stopVideo();
    }

    /**
     * Maps the error code to a name for logging; only a dead media server resets the player.
     * Returning true marks the error as handled, so MediaPlayer does not follow it with
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String errorInfo = null;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                errorInfo = "MEDIA_ERROR_SERVER_DIED";
                mp.reset();
                break;
            }
            case MediaPlayer.MEDIA_ERROR_MALFORMED: {
                errorInfo = "MEDIA_ERROR_MALFORMED";
                break;
            }
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT: {
                errorInfo = "MEDIA_ERROR_TIMED_OUT";
                break;
            }
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                errorInfo = "MEDIA_ERROR_UNKNOWN";
                break;
            }
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: {
                errorInfo = "MEDIA_ERROR_UNSUPPORTED";
                break;
            }
            case MediaPlayer.MEDIA_ERROR_IO: {
                errorInfo = "MEDIA_ERROR_IO";
                break;
            }
            default:
                break;
        }
        LogUtil.debug("MediaPin", "MediaPin.onError entry player:" + mediaPlayer + " mp:" + mp + " err:" + errorInfo);
        isVideoOnPrepared = false;
        return true;
    }

    /**
     * May run on any thread; it only raises the flag under frameLock, and the GL thread latches
     * the frame on its next preview call.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture changedTexture) {
        synchronized (frameLock) {
            isFrameUpdated = true;
        }
    }


    /**
     * Only logs the info code by name; returning false leaves default handling to MediaPlayer.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        String infoInfo = null;
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
                infoInfo = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                break;
            }
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                infoInfo = "MEDIA_INFO_VIDEO_RENDERING_START";
                break;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                infoInfo = "MEDIA_INFO_BUFFERING_START";
                break;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                infoInfo = "MEDIA_INFO_BUFFERING_END";
                break;
            }
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
                infoInfo = "MEDIA_INFO_BAD_INTERLEAVING";
                break;
            }
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
                infoInfo = "MEDIA_INFO_NOT_SEEKABLE";
                break;
            }
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
                infoInfo = "MEDIA_INFO_METADATA_UPDATE";
                break;
            }
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE: {
                infoInfo = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
                break;
            }
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT: {
                infoInfo = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
                break;
            }
            case MediaPlayer.MEDIA_INFO_UNKNOWN: {
                infoInfo = "MEDIA_INFO_UNKNOWN";
                break;
            }
            default:
                break;
        }

        LogUtil.debug("MediaPin", "MediaPin.onInfo entry player:" + mediaPlayer + " mp:" + mp + " info:" + infoInfo);
        return false;
    }


    /**
     * Runs once per prepared player: the guard ignores repeat calls until isVideoOnPrepared is
     * cleared again. A player that is not yet playing is force-muted and PreviewView is notified
     * with false.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.debug("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared isVideoOnPrepared:" + isVideoOnPrepared + " entry player1:" + mediaPlayer);
        LogUtil.debug(null, "TEST_DEBUG onPrepared isVideoOnPrepared:" + isVideoOnPrepared);
        try {
            if (isVideoOnPrepared) {
                return;
            }
            isVideoOnPrepared = true;
            LogUtil.debug(null, "TEST_DEBUG onPrepared player:" + mediaPlayer);
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                LogUtil.debug(null, "TEST_DEBUG onPrepared 111");
                LogUtil.debug("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared entry player2:" + mediaPlayer);
                setVideoMute(true, true);
                PreviewView.notifyVideoPrepared(false);
            } else {
                LogUtil.debug(null, "TEST_DEBUG onPrepared 222");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes seek completion straight to PreviewView.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        PreviewView.onVideoSeekComplete(mp);
    }

    /**
     * Does not start playback: when the player is idle and no start is pending, it sets the
     * pending flag, marks the player prepared and notifies PreviewView with true. The actual
     * start() happens in playVideoForce.
     */
    public void playVideo() {
        synchronized (playerLock) {
            LogUtil.debug("MediaPin", "BlackScreen-MediaPin.playVideo entry player1:" + mediaPlayer);
            if (mediaPlayer == null) return;

            try {
                boolean isPlaying = mediaPlayer.isPlaying();
                LogUtil.debug("MediaPin", "BlackScreen-MediaPin.playVideo entry player2:" + mediaPlayer + " isPreparePlay:" + isPreparePlay + " isPlaying:" + isPlaying);
                if (!isPreparePlay && !isPlaying) {
                    setPrepareFlag(true);
                    isVideoOnPrepared = true;
                    PreviewView.notifyVideoPrepared(true);
                }
            } catch (Exception e) {
                LogUtil.debug("MediaPin", "BlackScreen-MediaPin.playVideo entry player3:" + mediaPlayer);
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the player if it is not already playing and clears the pending flag; with no player,
     * it only clears the flag so a later playVideo can notify again.
     */
    public void playVideoForce() {
        LogUtil.debug(null, "TEST_DEBUG playVideoForce entry~ ");
        synchronized (playerLock) {
            LogUtil.debug(null, "TEST_DEBUG playVideoForce player:" + mediaPlayer);
            if (mediaPlayer == null) {
                setPrepareFlag(false);
                return;
            }
            try {
                if (!mediaPlayer.isPlaying()) {
                    LogUtil.debug(null, "TEST_DEBUG playVideoForce player.start()");
                    mediaPlayer.start();
                }
                setPrepareFlag(false);
                isVideoOnPrepared = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mode 1 clears to white and modes 2 and 3 to black; any other mode clears with whatever clear
     * color is already set.
     */
    public void clearScreen() {
        if (FxConfig.clearColorMode == 1) {
            GLES20.glClearColor(1, 1, 1, 1f);
        } else if (FxConfig.clearColorMode == 2) {
            GLES20.glClearColor(0, 0, 0, 1f);
        } else if (FxConfig.clearColorMode == 3) {
            GLES20.glClearColor(0, 0, 0, 1f);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Pushes rotateDegree to the renderer; the renderer must already be set, or this throws a
     * NullPointerException.
     */
    public void applyRotation() {
        getRenderer().setRotation(rotateDegree);
    }

    public void setSourcePath(String path) {
        sourcePath = path;
    }

    public void setSourceType(SourceType srcType) {
        sourceType = srcType;
    }

    public void setRenderer(Texture t) {
        renderer = t;
    }

    /**
     * Setting the lock stops loadPreviewImage from replacing this rotation with the image's own
     * metadata.
     */
    public void setRotation(boolean isLocked, int rotation) {
        isRotationLocked = isLocked;
        rotateDegree = rotation;
        applyRotation();
    }

    /**
     * Same decode and rotation steps as updateFrame, but draws a centered square cut from the
     * frame. For 1080x1920 the square starts at (0, (1920 - 1080) / 2 = 420) with side 1080; for
     * 1920x1080 it starts at (420, 0).
     */
    public void renderFrameCentered(int width, int height, int rotation) {
        mediaCodecDecoder.decodeNextFrame();
        while(!mediaCodecDecoder.shouldRender()) {
            mediaCodecDecoder.decodeNextFrame();
        }
        SurfaceTexture st = mediaCodecDecoder.getSurfaceTexture();
        st.updateTexImage();
        st.getTransformMatrix(videoMatrix);
        isDecoderReady = true;

        rotation = rotation % 360;
        LogUtil.debug("MediaPin", "mMediaCodecDecoder.rotation = "+MediaCodecDecoder.videoRotation +"rotation1="+ rotation );
        renderer.setRotation(0);
        if(rotation ==0 ){
            if (checkRotation() && (MediaCodecDecoder.videoRotation != 0))
                videoMatrix = flipYMatrix.clone();
            else
                renderer.setRotation(0);
        }else if (rotation ==90 || rotation == -270){
            if (checkRotation() && (MediaCodecDecoder.videoRotation != 0))
                videoMatrix = rotate90Matrix.clone();
            else
                renderer.setRotation(90);
        }else if (rotation == 180 || rotation == -180){
            if (checkRotation() && (MediaCodecDecoder.videoRotation != 0))
                videoMatrix = flipXMatrix.clone();
            else
                renderer.setRotation(180);
        }else if (rotation == -90 || rotation == 270){
            if (checkRotation() && (MediaCodecDecoder.videoRotation != 0))
                videoMatrix = rotate270Matrix.clone();
            else
                renderer.setRotation(270);
        }
        Texture vft = mediaCodecDecoder.getVideoTexture();
        // The shorter side becomes the square's side and the offset is half the difference,
        // keeping the crop centered on the longer axis.
        if (height >= width) {
            renderer.drawTexture(vft,videoMatrix,
                    width , height , 0 , (height-width)/2, width , width);
        }
        else {
            renderer.drawTexture(vft,videoMatrix,
                    width , height , (width-height)/2 , 0, height , height);
        }
        mediaCodecDecoder.releaseOutput();
    }

    /**
     * Opens a hardware decoder for the path only when none exists; an existing decoder is kept, so
     * callers switching clips must call stopDecoder first.
     */
    static public void loadVideo(String path) {
        if (mediaCodecDecoder == null) {
            mediaCodecDecoder = new MediaCodecDecoder();
            LogUtil.debug("MediaPin", "mMediaCodecDecoder LoadVideo begin");
            mediaCodecDecoder.setHandler(PreviewView.uiHandler);
            mediaCodecDecoder.open(path);
        }
    }
    /**
     * Seeks the open decoder; callers pass microseconds (the trim start in seconds times
     * 1,000,000). With no decoder the call does nothing.
     */
    static public void setStartTime(long startTimeMs) {
        if (mediaCodecDecoder != null) {
            mediaCodecDecoder.seekTo(startTimeMs);
            LogUtil.debug("MediaPin", "mMediaCodecDecoder setStartTime okay");
        }
    }
    /**
     * Sets the decoder's end point in the same units as the start time; ignored when no decoder is
     * open.
     */
    static public void setEndTime(long endTimeMs) {
        if (mediaCodecDecoder != null) {
            mediaCodecDecoder.setEndTime(endTimeMs);
            LogUtil.debug("MediaPin", "mMediaCodecDecoder setEndTime okay");
        }
    }
    @Override
    public boolean isTextureReady() {
        return textureReady;
    }

    /**
     * The external mute is recorded only while a player exists; with no player the request is
     * dropped entirely.
     */
    public void setVideoMuteExt(boolean mute, boolean force) {
        LogUtil.debug("setVideoVol", "MediaPin.setVideoMuteExt entry player:" + mediaPlayer + " mute:" + mute + " force:" + force);
        if (mediaPlayer != null) {
            isMuteExt = mute;
            setVideoMute(mute, force);
        }
    }

    /**
     * Draws this source's frame for timeline time timelineTime into the renderer. It returns false
     * when the frame is not ready yet (missing textures, failed upload, no video data, camera not
     * ready) and true otherwise. prevPin is the preceding pin; an image there delays starting a
     * preview video, and a non-null one suppresses duration-based reloads in export.
     */
    public boolean prepareFromMode(RenderMode renderMode, float timelineTime, MediaPin prevPin) {
        // Outside record mode 1 the screen is cleared first, and both textures must be ready
        // before any source is processed.
        if (CameraActivity.recordMode != 1) {
            clearScreen();
            if(!(backgroundFrame.isReady() && renderer.isReady())) return false;
        }

        if (sourceType == SourceType.Image) { //IMAGE
            TimeUtil.markStart();
            // At timeline time 0, a pending render sync forces the image to be decoded and
            // uploaded again.
            if(RenderSync.isPending() && timelineTime==0f) {
                LogUtil.debug("MediaPin", "the PrepareFromMode output state need to be synced");
                bitmapUpdated = false;
            }
            FxConfig.setTimelineType(1);
            // Decoding happens only when no upload has succeeded and no bitmap is waiting, so one
            // decode serves all later calls.
            if (!bitmapUpdated && previewBitmap == null) {
                LogUtil.debug("MediaPin", "PrepareFromMode bitmap_updated:" + bitmapUpdated + " previewBitmap:" + previewBitmap);
                if (renderMode == RenderMode.Output) {
                    ClipTracker.getInstance().record(sourcePath, "clip_image");
                }
                loadPreviewImage();
                LogUtil.debug("MediaPin", "PrepareFromMode rotation:" + rotateDegree);
                LogUtil.debug("MediaPin", "PrepareFromMode timeGap:" + TimeUtil.elapsedSinceStart());
            }
            // Counts every image frame output during export, including frames that reuse an
            // already uploaded texture.
            if (renderMode == RenderMode.Output) {
                latestPicOutputCount ++;
            }
            // Upload step: runs once per decode and ends by recycling the bitmap when the renderer
            // accepted it.
            if (!bitmapUpdated && previewBitmap != null) {
                Bitmap bkBitmap = null;
                    // The blurred backdrop is built from a 30x30 thumbnail; with that thumbnail,
                    // the size passed to resizeBitmap is 30 / 20 = 1. The result is then adjusted
                    // and merged with the transparency bitmap.
                    if(FxConfig.useBlurBackground && FxConfig.blurBackgroundReady ){
                      Bitmap src = ThumbnailUtils.extractThumbnail(previewBitmap, 30, 30);
                        Bitmap bitmap = ImageUtils.resizeBitmap(src, src.getWidth() / 20, true);
                        Bitmap out = ImageUtils.adjustBitmap(bitmap, 0.8f, 1f, 0.5f, 0, true);

                        bkBitmap = FileUtil.mergeBitmaps(out, TransitionConfig.getTransparencyBitmap(), true);

                        // If the backdrop upload fails, the merged bitmap is freed and false is
                        // returned so the next call tries again with the decoded image still held.
                        bitmapUpdated = backgroundFrame.loadBitmap(bkBitmap, false);
                        if (!bitmapUpdated) {
                            if (!bkBitmap.isRecycled()) {
                                bkBitmap.recycle();
                                LogUtil.debug("MediaPin", "PrepareFromMode bkBitmap.isRecycled()~");
                            }
                            System.gc();
                            return false;//we should wait for next update
                        }
                        renderer.setBackground(backgroundFrame);
                    }
                // Bitmaps with a known config are uploaded directly; the other branch first copies
                // into ARGB_8888.
                if (previewBitmap.getConfig() != null) {
                    if (canRenderDirect()) {
                        if (renderMode == RenderMode.Output) {
                            LogUtil.debug("MediaPin", "updateFromBitmap renderTime =" + timelineTime);
                        }
                        bitmapUpdated = renderer.loadBitmap(
                                previewBitmap, true);
                    } else {
                        // Ratio between the decoded bitmap and the source the crop was defined on,
                        // taken from the shorter sides. For a 1333x999 bitmap and a 4000x3000
                        // source it is 999 / 3000 = 0.333, so a crop starting at x = 600 maps to
                        // 199.
                        float scaleForX = (float) ((Math.min(previewBitmap.getHeight(), previewBitmap.getWidth()) + 0.0d) / (Math
                                .min(picHeight, picWidth) + 0.0d));
                        LogUtil.debug("MediaPin", "Bitmap scaleFactor = " + scaleForX);
                        LogUtil.debug("MediaPin", "bitmap size:" + previewBitmap.getWidth() + "x" + previewBitmap.getHeight());
                        LogUtil.debug("MediaPin", "topleftXLoc=" + topLeftX  + "topleftYLoc=" + topLeftY  + "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight);
                        LogUtil.debug("MediaPin", "picWidth=" + picWidth + "picHeight=" + picHeight
                                + "previewBmp width = " + previewBitmap.getWidth()
                                + "previewBmp width = " + previewBitmap.getHeight());
                        // update to new texture
                        LogUtil.debug("MediaPin:","Rotate pic "+rotation);
                        renderer.setRotation(rotation);
                        LogUtil.debug("MediaPin:","set pic rotation "+rotation);
                        // For 0 or 180 degrees the crop axes match the bitmap. With cropToSquare
                        // and no crop set, a landscape 1333x999 bitmap uploads the square at
                        // ((1333 - 999) / 2 = 167, 0) with side 999.
                        if(rotation%180 == 0){
                            //旋转角度为0或者180的时候
                            if (previewBitmap.getWidth() > previewBitmap.getHeight()) {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.cropToSquare) {
                                        bitmapUpdated = renderer.loadBitmap(
                                                previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                previewBitmap
                                                , (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2
                                                , 0
                                                , previewBitmap.getHeight()
                                                , previewBitmap.getHeight());
                                    }
                                } else {
                                    // A crop that covers the whole source is treated as no crop
                                    // and uploads the full bitmap without scaling the rectangle.
                                    if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight ==picHeight) {
                                        bitmapUpdated = renderer.loadBitmap(
                                                previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                previewBitmap
                                                , (int) ((topLeftX + 0f) * scaleForX)
                                                , (int) ((topLeftY + 0f) * scaleForX)
                                                , (int) ((adjustWidth + 0f) * scaleForX)
                                                , (int) ((adjustHeight + 0f)  * scaleForX));
                                    }
                                }
                            } else {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.cropToSquare)
                                        bitmapUpdated = renderer.loadBitmap(
                                                previewBitmap, true);
                                    else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                previewBitmap
                                                , 0
                                                , (previewBitmap.getHeight() - previewBitmap.getWidth()) / 2
                                                , previewBitmap.getWidth()
                                                , previewBitmap.getWidth());
                                    }
                                } else {
                                    if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight ==picHeight) {
                                        bitmapUpdated = renderer.loadBitmap(
                                                previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                previewBitmap
                                                , (int) ((topLeftX + 0f) * scaleForX)
                                                , (int) ((topLeftY + 0f) * scaleForX)
                                                , (int) ((adjustWidth + 0f)  * scaleForX)
                                                , (int) ((adjustHeight + 0f)  * scaleForX));
                                    }
                                }
                            }
                        }else{
                            //旋转角度为90或者270的时候
                            if (previewBitmap.getWidth() > previewBitmap.getHeight())
                            {
                                // For 90 or 270 degrees the crop is expressed on the rotated
                                // image, so the full-frame test compares adjustHeight with
                                // picWidth and adjustWidth with picHeight.
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.cropToSquare) {
                                        bitmapUpdated = renderer.loadBitmap(
                                                previewBitmap, true);
                                    } else {
                                        bitmapUpdated =  renderer.loadBitmapRegion(
                                                previewBitmap
                                                , 0
                                                , (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2
                                                , previewBitmap.getHeight()
                                                , previewBitmap.getHeight());
                                    }
                                } else {
                                    // Swapped comparison: a full-frame crop on the rotated image
                                    // has its width equal to picHeight and its height equal to
                                    // picWidth.
                                    if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth ==picHeight) {
                                        bitmapUpdated = renderer.loadBitmap(
                                                previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                previewBitmap
                                                , (int) ((topLeftX + 0f) * scaleForX)
                                                , (int) ((topLeftY + 0f) * scaleForX)
                                                , (int) ((adjustWidth + 0f)  * scaleForX)
                                                , (int) ((adjustHeight + 0f)  * scaleForX));
                                    }
                                }
                            } else {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.cropToSquare)
                                        bitmapUpdated = renderer.loadBitmap(
                                                previewBitmap, true);
                                    else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                previewBitmap
                                                , (previewBitmap.getHeight() - previewBitmap.getWidth()) / 2
                                                , 0
                                                , previewBitmap.getWidth()
                                                , previewBitmap.getWidth());
                                    }
                                } else {
                                    if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth ==picHeight) {
                                        bitmapUpdated = renderer.loadBitmap(
                                                previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                previewBitmap
                                                , (int) ((topLeftX + 0f) * scaleForX)
                                                , (int) ((topLeftY + 0f) * scaleForX)
                                                , (int) ((adjustWidth + 0f)  * scaleForX)
                                                , (int) ((adjustHeight + 0f)  * scaleForX));
                                    }
                                }
                            }

                        }

                    }
                } else {
                    // Copy made for a bitmap whose config is unknown; it is used for the crop
                    // uploads and recycled at the end of this branch.
                    Bitmap rotateprevewBitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (canRenderDirect()) {
                        bitmapUpdated = renderer.loadBitmap(
                                previewBitmap, true);
                    } else {
                        float scaleForX = (float) ((Math.min(rotateprevewBitmap.getHeight(), rotateprevewBitmap.getWidth()) + 0.0d) / (Math
                                .min(picHeight, picWidth) + 0.0d));
                        LogUtil.debug("MediaPin", "Bitmap scaleFactor = " + scaleForX);
                        renderer.setRotation(rotation);
                        LogUtil.debug("MediaPin:","set pic rotation "+rotation);
                        if(rotation%180 == 0){
                            if (rotateprevewBitmap.getWidth() > rotateprevewBitmap.getHeight()) {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.cropToSquare) {
                                        bitmapUpdated = renderer.loadBitmap(
                                                rotateprevewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                rotateprevewBitmap
                                                , (rotateprevewBitmap.getWidth() - rotateprevewBitmap.getHeight()) / 2
                                                , 0
                                                , rotateprevewBitmap.getHeight()
                                                , rotateprevewBitmap.getHeight());
                                    }
                                } else {
                                    if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight ==picHeight) {
                                        bitmapUpdated = renderer.loadBitmap(
                                                rotateprevewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                rotateprevewBitmap
                                                , (int) ((topLeftX + 0f) * scaleForX)
                                                , (int) ((topLeftY + 0f) * scaleForX)
                                                , (int) ((adjustWidth + 0f) * scaleForX)
                                                , (int) ((adjustHeight + 0f) * scaleForX));
                                    }
                                }
                            } else {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.cropToSquare)
                                        bitmapUpdated = renderer.loadBitmap(
                                                rotateprevewBitmap, true);
                                    else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                rotateprevewBitmap
                                                , (rotateprevewBitmap.getHeight() - rotateprevewBitmap.getWidth()) / 2
                                                , 0
                                                , rotateprevewBitmap.getWidth()
                                                , rotateprevewBitmap.getWidth());
                                    }
                                } else {
                                    if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight ==picHeight) {
                                        bitmapUpdated = renderer.loadBitmap(
                                                rotateprevewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                rotateprevewBitmap
                                                , (int) ((topLeftX + 0f) * scaleForX)
                                                , (int) ((topLeftY + 0f) * scaleForX)
                                                , (int) ((adjustWidth + 0f) * scaleForX)
                                                , (int) ((adjustHeight + 0f) * scaleForX));
                                    }
                                }
                            }
                        }else{

                            if(rotateprevewBitmap.getWidth() > rotateprevewBitmap.getHeight())
                            {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.cropToSquare) {
                                        bitmapUpdated = renderer.loadBitmap(
                                                rotateprevewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                rotateprevewBitmap
                                                , 0
                                                , (rotateprevewBitmap.getWidth() - rotateprevewBitmap.getHeight()) / 2
                                                , rotateprevewBitmap.getHeight()
                                                , rotateprevewBitmap.getHeight());
                                    }
                                } else {
                                    if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth ==picHeight) {
                                        bitmapUpdated = renderer.loadBitmap(
                                                rotateprevewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                rotateprevewBitmap
                                                , (int) ((topLeftX + 0f) * scaleForX)
                                                , (int) ((topLeftY + 0f) * scaleForX)
                                                , (int) ((adjustWidth + 0f) * scaleForX)
                                                , (int) ((adjustHeight + 0f) * scaleForX));
                                    }
                                }
                            }
                            else{
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.cropToSquare)
                                        bitmapUpdated = renderer.loadBitmap(
                                                rotateprevewBitmap, true);
                                    else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                rotateprevewBitmap
                                                , 0
                                                , (rotateprevewBitmap.getHeight() - rotateprevewBitmap.getWidth()) / 2
                                                , rotateprevewBitmap.getWidth()
                                                , rotateprevewBitmap.getWidth());
                                    }
                                } else {
                                    if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth ==picHeight) {
                                        bitmapUpdated = renderer.loadBitmap(
                                                rotateprevewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.loadBitmapRegion(
                                                rotateprevewBitmap
                                                , (int) ((topLeftX + 0f) * scaleForX)
                                                , (int) ((topLeftY + 0f) * scaleForX)
                                                , (int) ((adjustWidth + 0f) * scaleForX)
                                                , (int) ((adjustHeight + 0f) * scaleForX));
                                    }
                                }
                            }
                        }
                    }
                    // Only the temporary copy is freed here; previewBitmap is handled after the
                    // backdrop.
                    if (!rotateprevewBitmap.isRecycled())
                        rotateprevewBitmap.recycle();
                }
                LogUtil.debug("MediaPin", "PrepareFromMode path:" + sourcePath);
                LogUtil.debug("MediaPin", "PrepareFromMode updateFromBitmap~");
                // The backdrop bitmap is recycled after its upload, since the texture now holds
                // its pixels.
                if (FxConfig.useBlurBackground && FxConfig.blurBackgroundReady &&!bkBitmap.isRecycled()) {
                    bkBitmap.recycle();
                    LogUtil.debug("MediaPin", "PrepareFromMode bkBitmap.isRecycled()~");
                }
                // Once the renderer holds the image, the decoded bitmap is no longer needed; a
                // failed upload keeps it for the next attempt.
                if (bitmapUpdated) {
                    if (!previewBitmap.isRecycled()) {
                        previewBitmap.recycle();
                        LogUtil.debug("MediaPin", "PrepareFromMode previewBitmap.isRecycled()~");
                    }
                    previewBitmap = null;
                }
                System.gc();
            }
            // Export at timeline time 0 clears the upload state and any bitmap, so every export
            // decodes its images fresh.
            if (renderMode == RenderMode.Output && timelineTime==0f) {
                bitmapUpdated = false;
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    previewBitmap.recycle();
                    LogUtil.debug("MediaPin", "PrepareFromMode previewBitmap.isRecycled()~");
                }
                previewBitmap = null;
            }
        } else if (sourceType == SourceType.Video) { //VIDEO
            // Preview draws video from the shared MediaPlayer through videoSurfaceTexture. The
            // player is (re)loaded on a clip change, a trim end, a long run without frames, or a
            // missing player.
            if (renderMode == RenderMode.Preview) {
                FxConfig.setTimelineType(FxConfig.videoTimelineType);
                // A trim end of 0 means untrimmed, so the full duration is used. For example, trim
                // 1.0 to 5.0 gives 4.0, and at start time 0 a timeline time of 4.04 makes playNext
                // true.
                float playDuration = trimSettings.trimEndTime == 0 ?
                        trimSettings.duration : (trimSettings.trimEndTime - trimSettings.trimStartTime);
                LogUtil.debug(null, "test===duration:" + playDuration + " renderTime:(" + timelineTime + "-" + currentVideoStartTime + ")=" + (timelineTime - currentVideoStartTime));
                boolean playNext = (timelineTime - currentVideoStartTime) > playDuration;
                // Playback is held back when the previous pin is an image, so the image's frames
                // are not replaced by video loading.
                boolean playNow = prevPin==null || !(prevPin.sourceType == SourceType.Image);
                // The path comparison is by reference, so any path object other than the stored
                // one reloads the player.
                if(playNow && (sourcePath != currentVideoFile || playNext)) {
                    currentVideoStartTime = timelineTime;
                    isVideoFirstPlay = true;
                    hasVideoDataTimes = 0;
                    noVideoDataTimes = 0;
                    previewFrameCounter = 0;
                    TimeUtil.currentTimeMillis();
                    LogUtil.debug("MediaPin", "test===duration2 video source2:" + sourcePath + " currentVideoFile2:" + currentVideoFile);
                    currentVideoFile = sourcePath;
                    loadPreviewVideo();
                    // Clears the renderer's frame after the reload.
                    renderer.resetFrame();
                }

                previewFrameCounter++;
                synchronized (frameLock) {
                    LogUtil.debug("MediaPin", "BlackScreen-MediaPin.PrepareFromMode isUpdated:" + isFrameUpdated + " isVideoFirstPlay:" + isVideoFirstPlay + " noVideoDataTimes:" + noVideoDataTimes + " hasVideoDataTimes:" + hasVideoDataTimes);
                    // A frame is drawn when the SurfaceTexture signalled a new image or, with
                    // seeking enabled, whenever no seek is in progress, in which case the last
                    // latched frame is redrawn.
                    boolean isValidFrame = isFrameUpdated || (FxConfig.seekEnabled && !PreviewView.isSeeking);
                    if (!isValidFrame) {
                        if (playNow && (isVideoFirstPlay || hasVideoDataTimes == 0)) {
                            // reload the player after too many frames without video data
                            if (noVideoDataTimes++ >= 100) {
                                noVideoDataTimes = 0;
                                hasVideoDataTimes = 0;
                                isVideoFirstPlay = false;
                                loadPreviewVideo();
                                previewFrameCounter = 0;
                            }
                            // Returns false while waiting for the first frames, so the caller does
                            // not treat this pin as drawn.
                            return false;
                        }
                    } else {
                        // A frame signal with no player (for example after onCompletion or an
                        // error) rebuilds the player before drawing the already latched
                        // SurfaceTexture content.
                        if (playNow && mediaPlayer == null) {
                            noVideoDataTimes = 0;
                            hasVideoDataTimes = 0;
                            isVideoFirstPlay = false;
                            loadPreviewVideo();
                            previewFrameCounter = 0;
                        }

                        // Latches the newest frame into the external texture and reads its
                        // transform; this must run on the thread owning the GL context of that
                        // texture.
                        videoSurfaceTexture.updateTexImage();
                        videoSurfaceTexture.getTransformMatrix(videoMatrix);
                        // The video size is read once per load, on the first drawn frame, because
                        // the player reports it only after preparation.
                        if (mediaPlayer != null && (curVideoHeight == 0 || curVideoWidth == 0)) {
                            curVideoWidth = mediaPlayer.getVideoWidth();
                            curVideoHeight = mediaPlayer.getVideoHeight();
                        }
                        int curWidth = curVideoWidth;
                        int curHeight = curVideoHeight;
                        LogUtil.debug("MediaPin", "curVideoWidth = " + curVideoWidth + "curVideoHeight = " + curVideoHeight);
                        renderer.setRotation(0);
                        if (canRenderDirect()) {
                            renderer.drawTexture(videoTexture, videoMatrix,
                                    curWidth, curHeight);
                        } else {
                            int rotationOrient = 0;
                            // The effective angle is rotation minus rotationOffset; for example
                            // 270 minus 90 gives 180, so no size swap happens, while 90 minus 0
                            // swaps 1920x1080 to 1080x1920.
                            rotationOrient = rotation - rotationOffset;
                            renderer.setRotation(rotationOrient);
                            LogUtil.debug("MediaPin","rotation = "+rotation+" tmpRotation = "+rotationOrient);
                            if(rotationOrient%180 != 0){
                                int tmep=0;
                                //if rotation is 90 or 270
                                tmep = curHeight;
                                curHeight = curWidth;
                                curWidth = tmep;
                            }
                            LogUtil.debug("MediaPin", "video size:  " + curWidth + "x" + curHeight);
                            LogUtil.debug("MediaPin", "topleftXloc =" + topLeftX + "topleftYloc =" + topLeftY);
                            LogUtil.debug("MediaPin", "adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
                            LogUtil.debug("MediaPin", "picWidth =" + picWidth + "picHeight =" + picHeight);
                            LogUtil.debug("MediaPin", "rotation =" + rotation);
                            if (topLeftX == 0 && topLeftY == 0
                                    && adjustWidth == 0 && adjustHeight == 0) {
                                if (!FxConfig.cropToSquare)
                                    renderer
                                            .drawTexture(videoTexture,videoMatrix,
                                                    curWidth , curHeight );


                                else {

                                    // Centered square: 1080x1920 draws from (0, 420) with side
                                    // 1080, and 1920x1080 from (420, 0) with side 1080.
                                    if (curHeight >= curWidth) {
                                        renderer.drawTexture(videoTexture,videoMatrix,
                                                curWidth , curHeight , 0 , (curHeight-curWidth)/2, curWidth , curWidth);
                                    }
                                    else {
                                        renderer.drawTexture(videoTexture,videoMatrix,
                                                curWidth , curHeight , (curWidth-curHeight)/2 , 0, curHeight , curHeight);

                                    }
                                }
                                }
                            else
                            {
                                LogUtil.debug("MediaPin", "CaptureFromSubVideo begin");
                                // Draws only the crop rectangle of the rotated-size frame.
                                renderer.drawTexture(videoTexture,videoMatrix, curWidth, curHeight, topLeftX, topLeftY, adjustWidth, adjustHeight);
                            }
                        }

                        // The frame is consumed; after the second drawn frame the start-up phase
                        // ends and the no-data counter is cleared.
                        isFrameUpdated = false;
                        if ((++hasVideoDataTimes) > 1) {
                            isVideoFirstPlay = false;
                            noVideoDataTimes = 0;
                        }

                    }

                }

            } else if (renderMode == RenderMode.Output) {
                // Hardware export: the MediaCodec decoder draws straight from its texture, with no
                // CPU copy.
                if(FxConfig.hwDecodeEnabled) {
                    frameCounter++;
                    LogUtil.debug("MediaPin", "OutPut Mode, topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY + "adjustWidth=" +
                            adjustWidth + "adjustHeight=" + adjustHeight + "picWidth=" + picWidth + "picHeight=" + picHeight);
                    // Incremented on every export call for a video pin, not once per clip, so only
                    // the very first load takes the prepare-only branch below.
                    OutputStats.clipCount++;
                    prevClipDuration = clipDuration;
                    LogUtil.debug("MediaPin", "prevVidClipDuration = " + prevClipDuration + "ms");

                    // Trimmed length minus the delay carried over from earlier clips. For example,
                    // a 4.0 s clip with a 0.04 s delay gives 3.96.
                    clipDuration = trimSettings.trimEndTime == 0 ?
                            trimSettings.duration : (trimSettings.trimEndTime - trimSettings.trimStartTime);
                    clipDuration -= PreviewView.outputDurationDelay;
                    LogUtil.debug("MediaPin", "frame_counter = " + frameCounter + " source:" + sourcePath + " currentVideoFile:" + currentVideoFile + " outputend:" + outputEnd + "duration = " + clipDuration);
                    // With a start time of 0 and a duration of 3.96, a timeline time of 4.0 counts
                    // as a new clip; it reloads only when prevPin is null.
                    boolean differentClip = (timelineTime - currentVideoStartTime) > clipDuration;
                    LogUtil.debug("MediaPin", "differentClip = " + differentClip);
                    // A new clip is loaded on a path change, on overrunning the duration with no
                    // previous pin, or when PreviewView has blocked rendering.
                    if (sourcePath != currentVideoFile
                            || (differentClip && prevPin == null)
                            || PreviewView.renderBlocked) {

                        if (PreviewView.outputVideoClipCount > 0) {
                            // The delay is the time this clip ran beyond its predicted length,
                            // minus 0.040 s per image frame output in between. For example, 10.2 -
                            // 5.0 - 5.0 - 3 * 0.04 = 0.08.
                            PreviewView.outputDurationDelay = timelineTime - currentVideoStartTime
                                    - prevClipDuration - latestPicOutputCount * 0.040f;
                            LogUtil.debug("MediaPin", "renderTime :" + timelineTime + "currentVideoStartTime : " +
                                    currentVideoStartTime + "prevVidClipDuration :" + prevClipDuration + "latestPicOuputCntr :"
                                    + latestPicOutputCount);

                            LogUtil.debug("MediaPin", " meet the next video clip, " +
                                    "MyView.outputDurDelayAdjustVal = " + PreviewView.outputDurationDelay);
                        }
                        PreviewView.outputVideoClipCount++;
                        // A blocked render on the same file empties the stored path and unblocks,
                        // so the reload below really reopens the file.
                        if (PreviewView.renderBlocked && sourcePath == currentVideoFile) {
                            LogUtil.debug("MediaPin", "OutputIsReset, need clear currentVideoFile");
                            currentVideoFile = "";
                            PreviewView.unblockRender();

                        }
                        currentVideoStartTime = timelineTime;
                        frameCounter = 1;
                        if (outputEnd)
                            outputEnd = false;
                        // The old decoder must be released and nulled before loadVideo, which does
                        // nothing while a decoder exists; the decoded-time clock is reset with it.
                        if (mediaCodecDecoder != null) {
                            stopDecoder();
                            resetTimestamp();
                        }
                        ClipTracker.getInstance().record(sourcePath, "clip_video");
                        LogUtil.debug("MediaPin", "LoadFileByHwDecoder begin");
                        loadVideo(sourcePath);
                        currentVideoFile = sourcePath;
                        LogUtil.debug("MediaPin", "trimStartTime = " + trimSettings.trimStartTime + " second");

                        // The first export call only prepares the stats clip; later loads release
                        // the previous one first.
                        if (OutputStats.clipCount <= 1)
                            OutputStats.prepareClip();
                        else {
                            OutputStats.releaseClip();
                            OutputStats.prepareClip();
                        }
                        if (trimSettings.trimStartTime > 0f) {
                            // Trim times are in seconds and the decoder takes microseconds: 2.5 s
                            // becomes 2,500,000.
                            long startTime = (long) (trimSettings.trimStartTime * 1000000);
                            LogUtil.debug("MediaPin", "mediaExtractor SetStartTime to " + startTime + " us");
                            setStartTime(startTime);
                        }
                        if (trimSettings.trimEndTime > 0f) {
                            long endTime = (long) (trimSettings.trimEndTime * 1000000);
                            LogUtil.debug("MediaPin", "mediaExtractor SetStartTime to " + endTime + " us");
                            setEndTime(endTime);
                        }
                        // The decoder's video size drives the crop and rotation choices in the
                        // frame loop below.
                        videoWidth = mediaCodecDecoder.videoWidth;
                        videoHeight = mediaCodecDecoder.videoHeight;
                    }

                    // After the clip has ended, no decoding happens and true is returned with the
                    // renderer keeping its last frame.
                    if (!outputEnd) {
                        if (PreviewView.renderBlocked) {
                            PreviewView.unblockRender();
                        }
                        // Output runs on a 0.040 s clock: frame counter 1 targets 0.04 s and
                        // counter 25 targets 1.0 s.
                        float OutputTimeStamp = 0.040f * frameCounter;
                        LogUtil.debug("MediaPin", "OutputTimeStamp = " + OutputTimeStamp + " second");
                        // When the decoder is already at or past the target, nothing is decoded
                        // and the previous frame is reused, so a slower source frame rate repeats
                        // frames.
                        if (videoDecTimeStamp < OutputTimeStamp) {
                            boolean frameReady = false;
                            // Decodes and draws frames until one reaches the target time or the
                            // clip ends; earlier frames are drawn too, but later draws replace
                            // them.
                            do {
                                LogUtil.debug("MediaPin", "VideoTimeTest 1111 videoDecTimeStamp:" + videoDecTimeStamp + " OutputTimeStamp:" + OutputTimeStamp);
                                if (canRenderDirect()) {
                                    decodeVideoFrame();
                                } else {
                                    int curWidth = videoWidth;
                                    int curHeight = videoHeight;
                                    LogUtil.debug("MediaPin", "rotation = " + rotation);
                                    // For 90 or 270 degrees, width and height are swapped before
                                    // they are passed to the crop-aware draws.
                                    if (rotation % 180 != 0) {
                                        curHeight = videoWidth;
                                        curWidth = videoHeight;
                                    }
                                    LogUtil.debug("MediaPin", "video size:  " + curWidth + "x" + curHeight);
                                    LogUtil.debug("MediaPin", "topleftXloc =" + topLeftX + "topleftYloc =" + topLeftY);
                                    LogUtil.debug("MediaPin", "adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
                                    LogUtil.debug("MediaPin", "picWidth =" + picWidth + "picHeight =" + picHeight);
                                    LogUtil.debug("MediaPin", "rotation =" + rotation);

                                    if (topLeftX == 0 && topLeftY == 0
                                            && adjustWidth == 0 && adjustHeight == 0) {
                                        if (!FxConfig.cropToSquare) {
                                            LogUtil.debug("MediaPin", "HwVideoDecodeOneFrame begin haha");
                                            decodeVideoFrame();

                                        } else {
                                            LogUtil.debug("MediaPin", "HwVideoDecodeOneCutDefaultFrame begin haha");
                                            renderFrameCentered(curWidth, curHeight, rotation);

                                        }
                                    } else {
                                        LogUtil.debug("MediaPin", "HwVideoDecodeOneCutFrame begin");
                                        updateFrame(curWidth, curHeight, rotation);

                                    }

                                }
                                // Elapsed time is in microseconds, so 1,240,000 becomes 1.24 s; a
                                // negative value means the stream has ended.
                                long videopts = mediaCodecDecoder.getElapsedTime();
                                LogUtil.debug("MediaPin", "videopts = " + videopts);
                                if (videopts >= 0) {
                                    videoDecTimeStamp = (videopts + 0.0f) / 1000000;
                                    LogUtil.debug("MediaPin", "videoDecTimeStamp = " + videoDecTimeStamp + "second");
                                    if (!frameReady) {
                                        if (videoDecTimeStamp >= OutputTimeStamp) {
                                            frameReady = true;
                                        }
                                    }

                                } else {
                                    outputEnd = true;
                                    resetTimestamp();
                                    LogUtil.debug("MediaPin", "outputend is set to be true!");
                                    LogUtil.debug("MediaPin", "meet output end videoDecTimeStamp = " + videoDecTimeStamp);
                                }
                            } while ((!frameReady) && (!(outputEnd)));
                            // Returns true even when the loop stopped at the clip end, so the
                            // caller keeps the last drawn frame.
                            return true;
                        }

                    }
                }else {
                    // Software export: VideoProvider decodes into frameBuffer and the renderer
                    // uploads from that buffer.
                    frameCounter++;
                    LogUtil.debug("MediaPin", "OutPut Mode, topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY + "adjustWidth=" +
                            adjustWidth + "adjustHeight=" + adjustHeight + "picWidth=" + picWidth + "picHeight=" + picHeight);

                    OutputStats.clipCount++;
                    prevClipDuration = clipDuration;
                    LogUtil.debug("JNIMsg", "prevVidClipDuration = " + prevClipDuration + "ms");

                    clipDuration = trimSettings.trimEndTime == 0 ?
                            trimSettings.duration : (trimSettings.trimEndTime - trimSettings.trimStartTime);
                    clipDuration -= PreviewView.outputDurationDelay;

                    LogUtil.debug("JNIMsg", "frame_counter = " + frameCounter + " source:" + sourcePath + " currentVideoFile:" + currentVideoFile + " outputend:" + outputEnd + "duration = " + clipDuration);
                    if (sourcePath != currentVideoFile
                            || (timelineTime - currentVideoStartTime > clipDuration && prevPin == null)
                            || PreviewView.renderBlocked) {

                        if (PreviewView.outputVideoClipCount > 0) {
                            PreviewView.outputDurationDelay = timelineTime - currentVideoStartTime
                                    - prevClipDuration - latestPicOutputCount * 0.040f;
                            LogUtil.debug("JNIMsg", "renderTime :" + timelineTime + "currentVideoStartTime : " +
                                    currentVideoStartTime + "prevVidClipDuration :" + prevClipDuration + "latestPicOuputCntr :" +
                                    latestPicOutputCount);

                            LogUtil.debug("JNIMsg", " meet the next video clip, " +
                                    "MyView.outputDurDelayAdjustVal = " + PreviewView.outputDurationDelay);
                        }
                        PreviewView.outputVideoClipCount++;
                        if (PreviewView.renderBlocked && sourcePath == currentVideoFile) {
                            LogUtil.debug("MediaPin", "OutputIsReset, need clear currentVideoFile");
                            currentVideoFile = "";
                            PreviewView.unblockRender();

                        }
                        currentVideoStartTime = timelineTime;
                        frameCounter = 1;
                        if (outputEnd)
                            outputEnd = false;
                        // When a clip was already loaded, its encoding is aborted and the
                        // decoded-time clock reset before the next file is opened.
                        if (currentVideoFile != "") {
                            VideoProvider.AbortEncoding();
                            resetTimestamp();
                        }
                        ClipTracker.getInstance().record(sourcePath, "clip_video");
                        LogUtil.debug("JNIMsg", "ggg loadFromFile begin");
                        VideoProvider.loadFromFile(sourcePath);
                        currentVideoFile = sourcePath;
                        LogUtil.debug("JNIMsg", "trimStartTime = " + trimSettings.trimStartTime + " second");

                        if (OutputStats.clipCount <= 1)
                            OutputStats.prepareClip();
                        else {
                            OutputStats.releaseClip();
                            OutputStats.prepareClip();
                        }
                        if (trimSettings.trimStartTime > 0f) {
                            LogUtil.debug("JNIMsg", "SetStartTime to " + trimSettings.trimStartTime + " second");
                            videoProvider.SetStartTime(trimSettings.trimStartTime);
                        }
                        if (trimSettings.trimEndTime > 0f)
                            videoProvider.SetEndTime(trimSettings.trimEndTime);
                        videoWidth = videoProvider.getWidth();
                        // Width is rounded down to a multiple of 8 for the RGB24 format and to a
                        // multiple of 4 otherwise, so 1366 becomes 1360 or 1364.
                        if (OpenGLEnvVariables.videoDecFmtIsRGB24OrNot == 1) {
                            videoWidth = videoWidth / 8 * 8;
                        } else {
                            videoWidth = videoWidth / 4 * 4;
                        }
                        videoHeight = videoProvider.getHeight();
                        // Over the area limit, the video size and the crop rectangle are halved
                        // together, so the crop still matches the smaller frame; 3840x2160 becomes
                        // 1920x1080.
                        if (videoWidth * videoHeight > maxWidth * maxHeight) {
                            videoWidth = videoWidth / 2;
                            videoHeight = videoHeight / 2;
                            adjustWidth = adjustWidth / 2;
                            adjustHeight = adjustHeight / 2;

                            topLeftX = topLeftX / 2;
                            topLeftY = topLeftY / 2;
                        }
                        videoTimeStep = 1.0d / VideoProvider.getFPS();
                        LogUtil.debug("JNIMsg", "videoTimeStep = " + videoTimeStep);
                        int videoRotation = videoProvider.getVideoRotation();
                        LogUtil.debug("JNIMsg", "outputend = " + outputEnd);
                        // Applies the stream's own rotation; the frame loop replaces it with the
                        // requested rotation whenever a frame is not drawn directly.
                        renderer.setRotation(videoRotation);

                        System.gc();
                    }
                    if (!outputEnd) {
                        if (PreviewView.renderBlocked) {
                            PreviewView.unblockRender();
                        }
                        // Same 0.040 s output clock as the hardware path.
                        float OutputTimeStamp = 0.040f * frameCounter;
                        LogUtil.debug("JNIMsg", "OutputTimeStamp = " + OutputTimeStamp + " second");
                        if (videoDecTimeStamp < OutputTimeStamp) {
                            boolean frameReady = false;

                            do {
                                LogUtil.debug(null, "VideoTimeTest 1111 videoDecTimeStamp:" + videoDecTimeStamp + " OutputTimeStamp:" + OutputTimeStamp);
                                int[] result = null;
                                // Repeats while the provider's second result is 0; a value of -1
                                // is only logged, and the first result decides between a frame and
                                // the end of the clip.
                                do {
                                    result = videoProvider
                                            .nextFrame(frameBuffer, OpenGLEnvVariables.videoDecFmtIsRGB24OrNot);
                                    LogUtil.debug(null, "VideoTimeTest 2222");
                                } while (result[1] == 0);

                                if (result[1] == -1)
                                    LogUtil.error("MediaPin", "decode video file error, just skip !");
                                if (result[0] == 1) {
                                    // A frame's timestamp arrives in milliseconds: 1240 becomes
                                    // 1.24 s.
                                    videoDecTimeStamp = (float) ((result[1] + 0.0f) / 1000.0);
                                    LogUtil.debug("JNIMsg", "videoDecTimeStamp = " + videoDecTimeStamp + "second");
                                    if (!frameReady) {
                                        if (videoDecTimeStamp >= OutputTimeStamp) {
                                            // Only the first frame that reaches the target is
                                            // uploaded from the buffer; frames before it are
                                            // decoded and dropped.
                                            if (canRenderDirect()) {
                                                renderer.updateFromBuffer(
                                                        videoWidth, videoHeight,
                                                        frameBuffer);
                                            } else {
                                                renderer.setRotation(rotation);
                                                LogUtil.debug("MediaPin", "video size:" + videoWidth + "x" + videoHeight);

                                                if (rotation % 180 == 0) {
                                                    if (topLeftX == 0 && topLeftY == 0
                                                            && adjustWidth == 0 && adjustHeight == 0) {
                                                        if (!FxConfig.cropToSquare)
                                                            renderer.updateFromBuffer(
                                                                    videoWidth, videoHeight,
                                                                    frameBuffer);


                                                        else {

                                                            // With cropToSquare, a 1080x1920 frame uploads the
                                                            // square at (0, 420) with side 1080, and a 1920x1080
                                                            // frame uploads it at (420, 0).
                                                            if (videoHeight >= videoWidth) {
                                                                renderer.updateFromBufferRegion(
                                                                        frameBuffer, videoWidth
                                                                        , videoHeight, 0
                                                                        , (videoHeight - videoWidth) / 2
                                                                        , videoWidth, videoWidth
                                                                );
                                                            }
                                                            else {
                                                                renderer.updateFromBufferRegion(
                                                                        frameBuffer, videoWidth
                                                                        , videoHeight
                                                                        , (videoWidth - videoHeight) / 2
                                                                        , 0
                                                                        , videoHeight, videoHeight
                                                                );

                                                            }
                                                        }
                                                    } else {
                                                        // The crop rectangle is taken in buffer pixels,
                                                        // after the halving above has been applied.
                                                        LogUtil.debug("MediaPin", "updateFromSubBuffer 0 or 180 degree");
                                                        renderer.updateFromBufferRegion(
                                                                frameBuffer, videoWidth, videoHeight, topLeftX, topLeftY, adjustWidth, adjustHeight);
                                                    }
                                                } else {
                                                    if (topLeftX == 0 && topLeftY == 0
                                                            && adjustWidth == 0 && adjustHeight == 0) {
                                                        if (!FxConfig.cropToSquare)
                                                            renderer.updateFromBuffer(
                                                                    videoWidth, videoHeight,
                                                                    frameBuffer);
                                                        else {

                                                            if (videoHeight >= videoWidth) {
                                                                renderer.updateFromBufferRegion(
                                                                        frameBuffer, videoWidth
                                                                        , videoHeight, 0
                                                                        , (videoHeight - videoWidth) / 2
                                                                        , videoWidth, videoWidth
                                                                );
                                                            }
                                                            else {
                                                                renderer.updateFromBufferRegion(
                                                                        frameBuffer, videoWidth
                                                                        , videoHeight
                                                                        , 0
                                                                        , (videoWidth - videoHeight) / 2

                                                                        , videoHeight, videoHeight
                                                                );

                                                            }
                                                        }
                                                    } else {
                                                        LogUtil.debug("MediaPin", "updateFromSubBuffer 90 or 270 degree ");
                                                        renderer.updateFromBufferRegion(
                                                                frameBuffer, videoWidth, videoHeight, topLeftX, topLeftY, adjustWidth, adjustHeight);
                                                    }
                                                }
                                            }
                                            // Marks the target as met, which ends the loop after
                                            // this iteration.
                                            frameReady = true;
                                        }
                                    }

                                } else {
                                    // A non-frame result ends the clip; the clock is reset and
                                    // later calls skip decoding until a new clip loads.
                                    outputEnd = true;
                                    resetTimestamp();
                                    LogUtil.debug("JNIMsg", "outputend is set to be true!");
                                    LogUtil.debug("JNIMsg", "meet output end videoDecTimeStamp = " + videoDecTimeStamp);
                                }
                            } while ((!frameReady) && (!(outputEnd)));
                            return true;
                        }

                    }
                }
            }

        } else if (sourceType == SourceType.Camera) { //CAMERA
            // Camera preview returns false until CameraActivity reports the camera ready, calling
            // loadPreviewCamera on each of those calls.
            if (renderMode==RenderMode.Preview) {
                if(!CameraActivity.isCameraReady) {
                    // One specific device model gets the video timeline type; all others get type
                    // 1.
                    if( AppConfigUtil.getDeviceModel().equalsIgnoreCase("GT-N7100")) {
                        FxConfig.setTimelineType(FxConfig.videoTimelineType);
                    } else {
                        FxConfig.setTimelineType(1);
                    }
                    loadPreviewCamera();
                    return false;
                }

                // Without a preview size there are no frame dimensions to draw, so the call
                // returns false.
                if(CameraActivity.previewSize == null) return false;

                // Runs under frameLock, the same lock onFrameAvailable takes, while latching and
                // drawing the camera frame.
                synchronized (frameLock) {
                    if(renderer == null) {
                        renderer = new Texture(glRenderer.getTextureId());
                    }

                    // Points the renderer at glRenderer's texture before the camera frame is
                    // latched.
                    renderer.setSourceTexture(glRenderer.getTextureId(), 4,4);
                    cameraSurfaceTexture.updateTexImage();
                    cameraSurfaceTexture.getTransformMatrix(videoMatrix);
                    int tmpWidth = CameraActivity.previewSize.getWidth();
                    int tmpHeight = CameraActivity.previewSize.getHeight();

                    // Outside record mode 1 the camera frame is drawn through the renderer; in
                    // mode 1 it goes into glRenderer, whose texture then becomes the renderer's
                    // source at the camera size.
                    if(CameraActivity.recordMode!=1) {
                        renderer.drawTexture(cameraFrame, videoMatrix, tmpWidth, tmpHeight);
                    }
                    else{
                        glRenderer.drawTexture(cameraFrame, videoMatrix, tmpWidth, tmpHeight);
                        if(renderer == null)
                            renderer = new Texture(glRenderer.getTextureId());
                        renderer.setSourceTexture(glRenderer.getTextureId(), tmpWidth, tmpHeight);
                        LogUtil.warn("MediaPin", "LoadForPreviewCamera Camera frame is updated"+" w:" +tmpWidth +" h:"
                                + tmpHeight + " textureID:" + glRenderer.getTextureId());
                    }

                }
            }
        }
        // Reached after any successful draw, and also when export had nothing new to decode.
        return true;
    }

    /**
     * Goes through getInstance, so it acts on the default instance and creates one if none exists.
     */
    public static void seekVideoStatic(int seekTime) {
        LogUtil.debug("MediaPin", "seekVideo MediaPin.seekVideoStatic(int) entry player:" + mediaPlayer);
        getInstance().seekVideo(seekTime);
    }

    /**
     * Returns {sample size, target width, target height} for a w by h image, bounded by both the
     * screen and the maximum texture size on each axis. For 8000x1000 on a 1920x1080 screen with a
     * 4096 limit, the folds are 4 and 1, so the sample size is 4; 8000 / 4 = 2000 exceeds 1920,
     * giving a 1920x240 target.
     */
    public static int[] computeSampleSizes(int w, int h) {
        int large = Math.max(w, h);
        int small = Math.min(w, h);
        int screenLarge = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
        int screenSmall = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
        int ret[] = new int[]{1, 1, 1};
        int maxTexSize = Math.max(FxConfig.maxTextureWidth, FxConfig.maxTextureHeight);
        int minTexSize = Math.min(FxConfig.maxTextureWidth, FxConfig.maxTextureHeight);
        int upLimitW = Math.min(maxTexSize, screenLarge);
        int upLimitH = Math.min(minTexSize, screenSmall);
        int wFold = 1, hFold = 1;
        if (upLimitW > 0) {
            // Adding 0.5 before truncating rounds the fold to the nearest integer: 4000 / 1920 =
            // 2.08 gives 2, and 3000 / 1080 = 2.78 gives 3.
            float ratio = (large * 1.0f / upLimitW) + 0.5f;
            wFold = (int) ratio;
        }
        if (wFold == 0) wFold = 1;
        if (upLimitH > 0) {
            float ratio = (small * 1.0f / upLimitH) + 0.5f;
            hFold = (int) ratio;
        }
        if (hFold == 0) hFold = 1;
        // The larger fold wins, so neither axis stays over its limit after sampling; a fold of 0
        // for a tiny image has already been raised to 1.
        ret[0] = Math.max(wFold, hFold);
        // When the sampled long side still reaches the limit, the long side is pinned to the limit
        // and the short side follows the aspect ratio; otherwise the short side is tested the same
        // way, and if neither limit is reached the sampled size is used as is.
        if (upLimitW <= (large / ret[0])) {
            ret[1] = upLimitW;
            ret[2] = ret[1] * small / large;
        } else if (upLimitH <= (small / ret[0])) {
            ret[2] = upLimitH;
            ret[1] = ret[2] * large / small;
        } else {
            if (upLimitW > (large / ret[0])) {
                ret[1] = large / ret[0];
                ret[2] = ret[1] * small / large;
            }
        }
        // The result is computed as long side by short side; for a portrait input it is swapped
        // back, so 3000x4000 yields {3, 999, 1333}.
        if (w < h) {
            int tmp = ret[1];
            ret[1] = ret[2];
            ret[2] = tmp;
        }
        return ret;
    }

    /**
     * Sets up GL resources for the source type; it needs a current GL context. Images need no
     * shader here because prepareFromMode uploads them as bitmaps.
     */
    @Override
    public void initShaders() {
        if (sourceType == SourceType.Image) {
            // images are uploaded as bitmaps in prepareFromMode
        } else if (sourceType == SourceType.Video) {
            initVideoShader();
        } else if (sourceType == SourceType.Camera) {
            initCameraShader();
        } else {
            textureReady = true;
        }
    }

    /**
     * Values outside 0 to 1 are ignored and leave the stored volume unchanged; otherwise the
     * volume is stored and pushed to the player only when needReset is true and a player exists.
     */
    public void setVideoVolume(float volume, boolean needReset) {
        LogUtil.debug("MediaPin", "setVideoVolume videoVolume:" + volume + " refresh:" + needReset);
        if (volume < 0 || volume > 1) return;
        videoVolume = volume;
        if(needReset ){
            if (mediaPlayer != null) {
                try {
                    LogUtil.debug("MediaPin", "player.setVolume-111 videoVolume:" + volume);
                    mediaPlayer.setVolume(volume, volume);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes a percentage (80 becomes 0.8). A changed value is always applied, while an unchanged
     * one is re-applied only on every fifth call, and nothing is applied while muted internally or
     * externally.
     */
    public void setVideoMultiVolume(int videoVolume, boolean isNeedResetVideoVolume) {
        float volume = videoVolume * 1.0f / 100;
        LogUtil.debug("MediaPin", "muteErrDebug videoVolume:" + videoVolume + " isNeedResetVideoVolume:" + isNeedResetVideoVolume);
        boolean needRefresh = false;
        if (this.videoVolume == volume) {
            // The counter is shared by all instances; repeats 1, 6, 11 and so on refresh the
            // volume.
            if (++muteCounter % 5 == 1) {
                needRefresh = true;
            }
        } else {
            needRefresh = true;
        }
        LogUtil.debug("MediaPin", "muteErrDebug setVideoMultiVolume voluem:" + volume + " this.videoVolume:" + this.videoVolume + " needRefresh:" + needRefresh + " isVideoMute:" + isVideoMute + " muteExt:" + isMuteExt);
        if (!(isVideoMute || isMuteExt)) {
            if (isNeedResetVideoVolume || needRefresh) {
                // A real change restarts the repeat counter so the next refresh is counted from
                // this change.
                if (this.videoVolume != volume) {
                    muteCounter = 0;
                }
                setVideoVolume(volume, true);
            }
        }
    }

    /**
     * Does nothing without a player, and the external mute turns any request into a mute.
     */
    public void setVideoMute(boolean mute, boolean force) {
        LogUtil.debug("setVideoVol", "MediaPin.setVideoMute entry player:" + mediaPlayer);
        if (mediaPlayer == null) return;
        LogUtil.debug("setVideoVol", "MediaPin.setVideoMute force:" + force + " muteExt:" + isMuteExt + " mute:" + mute + " isVideoMute:" + isVideoMute);
        if (isMuteExt) mute = isMuteExt;
        // Without force, a call returns when the player is already muted or already in the
        // requested state, so only a forced call can unmute. onPrepared uses a forced mute, so new
        // players start silent.
        if (!force && (isVideoMute || isVideoMute == mute)) return;
        isVideoMute = mute;
        try {
            if (mute) {
                LogUtil.debug("MediaPin", "player.setVolume-333-1 videoVolume:0");
                mediaPlayer.setVolume(0, 0);
            } else {
                LogUtil.debug("MediaPin", "player.setVolume-333-2 videoVolume:" + videoVolume);
                // Unmuting restores the stored volume on both channels.
                mediaPlayer.setVolume(videoVolume, videoVolume);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared across instances; playVideo sets it to suppress repeat start notifications and
     * playVideoForce clears it.
     */
    public static void setPrepareFlag(boolean prepareFlag) {
        isPreparePlay = prepareFlag;
    }

    /**
     * Seeks only a prepared player; times of 0 or below are ignored, so this never seeks back to
     * the very start.
     */
    private void seekVideo(int seekTime) {
        if (mediaPlayer != null && isVideoOnPrepared) {
            if (seekTime <= 0) return;
            try {
                LogUtil.debug("MediaPin", "prepared: MediaPin.seekVideo2 player2:" + mediaPlayer + " seekTime:" + seekTime);
                // Seeks only when the target is more than 50 ms from the current position; for
                // example, 1000 ms against a position of 1030 ms is skipped.
                if (Math.abs(seekTime - mediaPlayer.getCurrentPosition()) > 50)
                    mediaPlayer.seekTo(seekTime);
            } catch (Exception e) {
                LogUtil.debug("MediaPin", "MediaPin.seekVideo2 player3:" + mediaPlayer);
                e.printStackTrace();
            }
        }
    }
}
