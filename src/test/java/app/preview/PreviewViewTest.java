/*
 * Each test loads the project built in setUp into a fresh PreviewView. It then advances the engine
 * by calling renderer.step() itself and drains the main looper with idle(), so the messages the
 * engine posted reach the recording Handler. Assertions read the latest message of a given code
 * through last(), the items the video track holds at a time, and static fields on PreviewView,
 * MediaPin and the export state. Configuration lives in static fields shared by every test in the
 * process, so setUp and tearDown put them back to known values.
 */
package app.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.obsavel.videoeditor.ExportStateManager;
import com.obsavel.videoeditor.ProjectProvider;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.EffectClip;
import com.obsavel.videoeditor.entity.FxEntity;
import com.obsavel.videoeditor.entity.MediaClip2;
import com.obsavel.videoeditor.entity.MediaDatabase;
import com.obsavel.videoeditor.entity.TextEntity;
import com.obsavel.videoeditor.filemanager.MusicManager;
import com.obsavel.videoeditor.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxItem;
import hl.productor.fxlib.GLEngine;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.Renderer;
import hl.productor.fxlib.SourceType;
import hl.productor.fxlib.VideoEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The preview and export engine on a project of two image clips (0-2 s, 2-4 s) and one video clip
 * (4-7 s), driven frame by frame through its renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every message posted to ui, in arrival order; last() walks the whole list and keeps the
     * final match, or null if none.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler ui = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a Message once handleMessage returns, so a copy is stored rather
            // than the original.
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };
    private MediaDatabase project;
    private ClipEntity video;
    private PreviewView view;

    @Before
    public void setUp() throws Exception {
        // These flags are static and persist between tests, so each is reset before the project is
        // built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraActivity.recordMode = 0;
        FxConfig.glEngineEnabled = true;
        FxConfig.hwDecodeEnabled = true;
        FxConfig.seekEnabled = true;
        FxConfig.cropToSquare = false;
        PreviewView.isSeeking = false;
        MediaPin.setPrepareFlag(false);
        project = new MediaDatabase();
        addClip(SourceType.Image, image("a.png", Color.RED), 0, 2);
        addClip(SourceType.Image, image("b.png", Color.GREEN), 2, 4);
        File mp4 = new File(context.getFilesDir(), "c.mp4");
        // An empty file is enough, because the shadow player is told below that this path lasts
        // 3000 ms with no preparation delay, matching the 4-7 s span.
        new FileOutputStream(mp4).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp4.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        video = addClip(SourceType.Video, mp4.getPath(), 4, 7);
    }

    @After
    public void tearDown() {
        FxConfig.hwEncodeEnabled = true;
        FxConfig.keepViewSize = false;
        CameraActivity.recordMode = 0;
        PreviewView.needCaptureVideo = false;
        Renderer.setRenderMode(RenderMode.Preview);
        MediaPin.clear();
    }

    private String image(String name, int color) throws Exception {
        File f = new File(context.getFilesDir(), name);
        // A solid-colour 64x48 PNG, so a pixel read back from an export shows which image clip the
        // frame came from.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /**
     * Adds the clip and an effect entry over the same span. Clips must be appended in time order
     * because getClipIndex scans them from the start.
     */
    private ClipEntity addClip(SourceType type, String path, float start, float end) {
        ClipEntity clip = new ClipEntity();
        clip.type = type;
        clip.path = path;
        // 640x360 matches the output dimensions the provider reports.
        clip.width = 640;
        clip.height = 360;
        clip.duration = end - start;
        clip.gVideoClipStartTime = start;
        clip.gVideoClipEndTime = end;
        project.getClipList().add(clip);
        EffectClip effect = new EffectClip();
        effect.clipEntity0 = clip;
        effect.startTime = start;
        effect.endTime = end;
        project.getEffectList().add(effect);
        return clip;
    }

    /** Builds the engine for the project and loads it (type 0, everything). */
    private PreviewView load(boolean camera) {
        view = new PreviewView(context, ui, camera);
        view.setProjectProvider(new ProjectProvider() {
            @Override
            public MediaDatabase getMediaDatabase() {
                return project;
            }

            @Override
            public int getOutputDimension(boolean width) {
                return width ? 640 : 360;
            }

            // Returns the first clip ending after t, so a boundary belongs to the later clip: t =
            // 2 gives index 1 because 2 < 2 fails, and any t from 7 s on gives the last index.
            @Override
            public int getClipIndex(float t) {
                List<ClipEntity> clips = project.getClipList();
                for (int i = 0; i < clips.size(); i++) {
                    if (t < clips.get(i).gVideoClipEndTime)
                        return i;
                }
                return clips.size() - 1;
            }
        });
        // Idling here records the messages posted during loading before the caller asserts.
        view.resetMediaList(project, true, 0, true);
        idle();
        return view;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Message last(int what) {
        Message found = null;
        for (Message m : messages)
            if (m.what == what)
                found = m;
        return found;
    }

    /** The one MediaPlayer all video pins share. */
    private static MediaPlayer player() throws Exception {
        // The field is static, hence get(null); the test needs that exact player to read its
        // shadow's volume.
        Field f = MediaPin.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(null);
    }

    private List<FxItem> itemsAt(float t) {
        // Collects the video-track items active at t; only the first vector is returned, and the
        // second one passed alongside is dropped.
        Vector<FxItem> items = new Vector<FxItem>();
        ((GLEngine) view.getRenderView()).getVideoTrack().collectItems(t, items, new Vector<FxItem>());
        return items;
    }

    private MediaPin pinAt(float t) {
        // Maps the first item's first texture back to the media pin feeding it; an
        // IndexOutOfBoundsException results if nothing is active at t.
        return view.clipManager.getPinForTexture(itemsAt(t).get(0).getTexture(0));
    }

    @Test
    public void createsGlEngineViewAndStartsItsRenderLoop() {
        // Built without a provider or a load, the engine already reports its render loop running,
        // playing, and the clock at zero.
        view = new PreviewView(context, ui);
        assertTrue(view.getRenderView() instanceof GLEngine);
        assertTrue(view.isRenderRunning());
        assertTrue(view.isPlaying());
        assertEquals(0f, view.getRenderTime(), 0f);
        assertNotNull(view.getFrameBuffer());
    }

    @Test
    public void loadBuildsOneClipItemPerClipAndReportsIt() {
        TextEntity text = new TextEntity();
        text.startTime = 1;
        text.endTime = 3;
        text.content = "hi";
        project.getTextList().add(text);
        load(false);
        assertEquals(0, last(54).obj);
        assertNotNull(last(52));
        // The track lasts 7 s, the end of the video clip.
        assertEquals(7f, ((GLEngine) view.getRenderView()).getVideoTrack().getDuration(), 0f);
        // At 1.5 s the red image and the text spanning 1-3 s overlap, giving two items.
        assertEquals(2, itemsAt(1.5f).size());
        assertSame(SourceType.Image, pinAt(1.5f).getSourceType());
        assertSame(view.clipManager.getPinForClip(video), pinAt(5f));
        // type 8 rebuilds the texts with the overlays
        view.resetMediaList(project, true, 8, false);
        assertEquals(2, itemsAt(1.5f).size());
        // type 1 rebuilds only the texts
        project.getTextList().clear();
        view.resetMediaList(project, true, 1, false);
        // With the text list emptied and reloaded as type 1, only the image item remains at 1.5 s.
        assertEquals(1, itemsAt(1.5f).size());
    }

    @Test
    public void playingStepsTheClockReportsTimeAndStopsAtTheEnd() {
        load(false);
        // The video is removed after loading, and the first step then reports 4 s in message 4,
        // the end of the remaining image clips.
        project.getClipList().remove(video);
        view.renderer.step();
        idle();
        assertEquals(4f, (Float) last(4).obj, 0f);
        // Thirty more steps make 31 in all, so at 0.04 s a frame the clock reads 31 x 0.04 = 1.24
        // s, while the last cur_time in message 3 is 1.2 s, one frame behind.
        for (int i = 0; i < 30; i++)
            view.renderer.step();
        idle();
        assertEquals(1.24f, view.getRenderTime(), 0.001f);
        assertEquals(1.2f, last(3).getData().getFloat("cur_time"), 0.001f);
        assertTrue(pinAt(1f).bitmapUpdated);
        // Reaching 4 s takes 100 frames, 69 after the 31 already stepped; the loop quits once
        // rendering halts, after which message 0 and a total_time of 4 in message 3 are expected.
        for (int i = 0; i < 80 && view.isRenderRunning(); i++)
            view.renderer.step();
        idle();
        assertFalse(view.isRenderRunning());
        assertNotNull(last(0));
        assertEquals(4f, last(3).getData().getFloat("total_time"), 0f);
    }

    @Test
    public void seekMovesTheClockAndTheVideoReportsPrepareAndSeek() {
        load(false);
        // Pausing right after the seek makes the step render the 2.5 s frame without moving the
        // clock on.
        view.seekTo(2.5f);
        view.pausePlayer();
        view.renderer.step();
        idle();
        assertEquals(2.5f, view.getRenderTime(), 0f);
        assertEquals(2.5f, last(3).getData().getFloat("cur_time"), 0f);
        assertTrue(pinAt(2.5f).bitmapUpdated);

        // 5 s lies 1 s into the video clip; after this step message 26 carries state true.
        view.seekTo(5f);
        view.renderer.step();
        idle();
        assertTrue(last(26).getData().getBoolean("state"));
        MediaPin.playVideoStaticForce();
        // After seeking to 1500, both message 27 and the player report 1510 ms.
        view.seekVideo(1500);
        idle();
        assertEquals(1510, last(27).getData().getInt("cur_time_seek_complete"));
        assertEquals(1510, MediaPin.currentPosition());
    }

    @Test
    public void muteSilencesTheVideoOfTheFrameAndMuteStateSuspendsTheEngine() throws Exception {
        load(false);
        view.seekTo(5f);
        view.pausePlayer();
        view.renderer.step();
        // Muting acts on the single shared player, checked through its shadow's left volume: 0
        // when muted, 1 when not.
        view.setVideoMute(true, true);
        assertEquals(0f, shadowOf(player()).getLeftVolume(), 0f);
        view.setVideoMute(false, true);
        assertEquals(1f, shadowOf(player()).getLeftVolume(), 0f);

        GLEngine engine = (GLEngine) view.getRenderView();
        view.setMuteState(false);
        assertTrue(engine.isSuspended());
        view.setMuteState(true);
        assertFalse(engine.isSuspended());
    }

    @Test
    public void videoSoundGapsGetSilentMusicInTheLoadedCopyOnly() {
        MediaClip2 sound = new MediaClip2();
        sound.gVideoStartTime = 4;
        sound.gVideoEndTime = 7;
        project.getVideoAudioList().add(sound);
        load(false);
        view.closeAddMusic = true;
        // After the type 5 reload the music volume reads 1 at 1000 ms and 0 at 5000 ms, inside the
        // 4-7 s video sound, while the project's own music list stays empty.
        view.resetMediaList(project, true, 5, false);
        MusicManager music = MusicManager.getInstance();
        assertEquals(1f, music.getVolumeAt(1000, 2, 0), 0f);
        assertEquals(0f, music.getVolumeAt(5000, 2, 0), 0f);
        assertTrue(project.getMusicList().isEmpty());
    }

    /** Exports at a 160x90 view, frame by frame; the hardware encoder and muxer run on their own threads. */
    private File export(boolean hardware) throws Exception {
        // Stepping is capped at 400 frames, well above the 175 an export takes. Waiting for export
        // state 4 is capped at 250 x 20 ms = 5 s, because encoding and muxing finish on other
        // threads.
        FxConfig.hwEncodeEnabled = hardware;
        FxConfig.keepViewSize = true;
        load(false);
        view.beginOutput(1, 160, 90);
        for (int i = 0; i < 400 && !PreviewView.exportEnded && PreviewView.isExporting; i++)
            view.renderer.step();
        for (int i = 0; i < 250 && ExportStateManager.getExportState() != 4; i++)
            Thread.sleep(20);
        idle();
        return new File(ExportStateManager.exportFilePath);
    }

    @Test
    public void exportEncodesEveryFrameOfTheClipsAndMuxesTheFile() throws Exception {
        File out = export(false);
        assertTrue(PreviewView.exportEnded);
        assertEquals(4, ExportStateManager.getExportState());
        // 7 s at 0.04 s a frame gives 175 frames. The requested height of 90 comes out as 88 here
        // and as 80 in the hardware export.
        assertEquals(175, PreviewView.outputFrameCount);
        assertEquals(160, PreviewView.videoOutWidth);
        assertEquals(88, PreviewView.videoOutHeight);
        // The file holds only raw 4-byte pixels, 175 frames of 160 x 88, so frame n starts at byte
        // n x 160 x 88 x 4.
        assertEquals(175L * 160 * 88 * 4, out.length());
        // frames of 0.04 s: red image, green image, then the video
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, (byte) 255}, pixel(out, 0, 160 * 88 * 4));
        assertArrayEquals(new byte[]{0, (byte) 255, 0, (byte) 255}, pixel(out, 60, 160 * 88 * 4));
        assertArrayEquals(new byte[]{0, 0, 0, 0}, pixel(out, 120, 160 * 88 * 4));
        assertEquals(100, last(22).getData().getInt("progress"));
        assertEquals(1, PreviewView.outputVideoClipCount);
    }

    private static byte[] pixel(File file, int frame, int frameBytes) throws Exception {
        byte[] px = new byte[4];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // The long cast keeps frame x frameBytes from overflowing int.
            in.seek((long) frame * frameBytes);
            in.readFully(px);
        }
        return px;
    }

    @Test
    public void exportGoesOnPastAU3dFxWhoseFileIsMissing() throws Exception {
        // An fx whose u3d file does not exist on disk, ending at 7 s.
        FxEntity fx = new FxEntity();
        fx.fxType = 1;
        fx.u3dFxPath = new File(context.getFilesDir(), "missing.u3d").getPath();
        fx.endTime = 7;
        fx.gVideoEndTime = 7000;
        project.getFxList().add(fx);
        FxConfig.hwEncodeEnabled = false;
        FxConfig.keepViewSize = true;
        load(false);
        view.beginOutput(1, 160, 90);
        // the render thread waits in onBeginRender until the fx's entry is marked built
        Thread render = new Thread(new Runnable() {
            @Override
            public void run() {
                view.renderer.step();
            }
        });
        // As a daemon, a step that never returns cannot keep the JVM alive; join waits 5 s and the
        // test fails if the thread is still running.
        render.setDaemon(true);
        render.start();
        render.join(5000);
        assertFalse(render.isAlive());
    }

    @Test
    public void hardwareExportHandsTheRenderedFramesToTheEncoderThread() throws Exception {
        File out = export(true);
        assertEquals(4, ExportStateManager.getExportState());
        assertTrue(ExportStateManager.muxSucceeded);
        assertEquals(160, PreviewView.videoOutWidth);
        // The hardware path turns the 90 request into 80, so each frame is 160 x 80 x 4 bytes;
        // frame 60 at 2.4 s is still green.
        assertEquals(80, PreviewView.videoOutHeight);
        assertEquals(175L * 160 * 80 * 4, out.length());
        assertArrayEquals(new byte[]{0, (byte) 255, 0, (byte) 255}, pixel(out, 60, 160 * 80 * 4));
    }

    @Test
    public void anEncoderFailureAbortsTheExport() {
        FxConfig.hwEncodeEnabled = false;
        FxConfig.keepViewSize = true;
        load(false);
        view.beginOutput(1, 160, 90);
        for (int i = 0; i < 10; i++)
            view.renderer.step();
        // Ten frames in, the encoder is aborted; the next step posts message 23, clears both
        // export flags and returns the engine to preview at time 0.
        VideoEncoder.AbortEncode();
        view.renderer.step();
        idle();
        assertNotNull(last(23));
        assertFalse(PreviewView.isExporting);
        assertFalse(PreviewView.exportEnded);
        assertSame(RenderMode.Preview, view.renderer.getRenderMode());
        assertEquals(0f, view.getRenderTime(), 0f);
    }

    @Test
    public void outputSizeKeepsTheViewRatioWithinInputAndSixteenPixelSteps() {
        // For 1280x720 the output becomes 640x352, with 360 rounded down to 16 x 22, while slots 2
        // and 3 keep 640x360.
        int[] sizes = PreviewView.getBestOutSize(project, 1280, 720);
        assertEquals(640, PreviewView.videoOutWidth);
        assertEquals(352, PreviewView.videoOutHeight);
        assertEquals(640, sizes[2]);
        assertEquals(360, sizes[3]);
        // A 3840x2160 size turns hardware encoding off; tearDown turns it back on for later tests.
        PreviewView.checkEncodeSize(3840, 2160);
        assertFalse(FxConfig.hwEncodeEnabled);
    }

    @Test
    public void cameraModeHandsTheCameraTextureAndFramesToTheRecorder() throws Exception {
        CameraActivity.recordMode = 1;
        CameraActivity.isCameraReady = false;
        load(true);
        // The first camera-mode step marks the camera ready; the two steps taken while recording
        // then give a 16-byte file.
        view.renderer.step();
        assertTrue(CameraActivity.isCameraReady);
        File rec = new File(context.getFilesDir(), "rec.bin");
        PreviewView.cameraHelper.setOutputPath(rec.getPath());
        PreviewView.cameraHelper.startRecording();
        view.renderer.step();
        view.renderer.step();
        PreviewView.cameraHelper.stopRecording();
        assertEquals(16, rec.length());
    }

    @Test
    public void aPhotoRequestSavesTheRenderedViewAsJpeg() throws Exception {
        CameraActivity.recordMode = 1;
        CameraActivity.pictureSize = new Size(32, 24);
        CameraActivity.captureAreaWidth = 32;
        CameraActivity.captureAreaHeight = 24;
        CameraActivity.presetOutputPath = new File(context.getFilesDir(), "photo.jpg").getPath();
        load(true);
        // The flag asks the coming frames for a photo. The JPEG is written on another thread, so
        // the file is polled for up to 100 x 20 ms = 2 s, and the engine is expected to clear the
        // flag.
        PreviewView.needCaptureVideo = true;
        for (int i = 0; i < 5; i++)
            view.renderer.step();
        File photo = new File(CameraActivity.presetOutputPath);
        for (int i = 0; i < 100 && photo.length() == 0; i++)
            Thread.sleep(20);
        // Reset before asserting, so this static cannot leak into later tests even when an
        // assertion below fails.
        CameraActivity.presetOutputPath = null;
        assertTrue(photo.length() > 0);
        assertFalse(PreviewView.needCaptureVideo);
    }

    @Test
    public void releaseDropsTheEngineAndResetRewindsToPreview() {
        load(false);
        view.seekTo(3f);
        // Puts the engine into export state by hand so resetPlayState has something to undo.
        Renderer.setRenderMode(RenderMode.Output);
        PreviewView.isExporting = true;
        view.resetPlayState();
        assertFalse(PreviewView.isExporting);
        assertSame(RenderMode.Preview, view.renderer.getRenderMode());
        assertEquals(0f, view.getRenderTime(), 0f);
        assertFalse(view.isRenderRunning());
        // After release the engine holds no render view.
        view.releaseBackground();
        assertNull(view.getRenderView());
    }
}
