// Stand-in for the GL frame recorder of the camera screen (app.media.CameraRecorder, MediaCodec
// in the engine, not served). No codec: while recording, each rendered frame handed to it is
// written to the output file as one record (frame number and render time), and the background
// music path is only kept.
package app.media;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import hl.productor.fxlib.Renderer;

public class CameraRecorder {
    private Renderer renderer;
    private String outputPath;
    private DataOutputStream out;
    private int frameCount;
    private boolean musicEnabled;
    private String musicPath;

    public void setRenderer(Renderer r) {
        renderer = r;
    }

    public synchronized boolean isRecording() {
        return out != null;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public synchronized void startRecording() {
        try {
            out = new DataOutputStream(new FileOutputStream(outputPath));
            frameCount = 0;
        } catch (IOException e) {
            e.printStackTrace();
            out = null;
        }
    }

    public synchronized void stopRecording() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }

    public synchronized void encodeFrame() {
        if (out == null || renderer == null)
            return;
        try {
            out.writeInt(frameCount++);
            out.writeFloat(renderer.getRenderTime());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearBackgroundMusic() {
        musicEnabled = false;
        musicPath = null;
    }

    public void enableBackgroundMusic() {
        musicEnabled = true;
    }

    public void setBackgroundMusicPath(String path) {
        musicPath = path;
    }
}
