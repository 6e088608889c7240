// Stand-in for the native (JNI) muxer/transcoder of the video engine (not served): only the abort
// entry point the moment player calls; no transcode runs here, so there is nothing to abort.
package org.melvetor.danmaku.player;

public class VideoMuxer {

    public static void nativeAbortTranscodingRunningInfo() {
    }
}
