/*
 * Answers whether the app can record audio in two ways. hasPermission asks the permission system
 * through the support library's ContextCompat and logs the answer. canRecordAudio opens the
 * microphone with the shared static settings (44.1 kHz, stereo, 16-bit PCM) and checks that
 * recording really starts. The settings are public and mutable, so changing them affects every
 * later probe.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.obsavel.videoeditor.tool.LogUtil;

public class AudioPermissionUtil {
    public static String TAG = "PermissionUtil";
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSize = 0;


    public static boolean hasPermission(Context context, String permission) {
        boolean grant = android.support.v4.content.ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;

        LogUtil.debug(TAG, "permission:"+permission + " grant:"+grant);
        return grant;
    }

    public static boolean canRecordAudio(Context context) {

        bufferSize = 0;
        // The buffer size is recomputed on each probe from the current static settings.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        AudioRecord mic = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        // A failed start is only logged; the recording-state check below decides the result, so a
        // refused microphone gives false instead of an exception.
        try {
            mic.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();

        }
        if (mic.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            mic.release();
            return false;
        }
        // The recorder is released on both paths, which frees the microphone for later use.
        mic.stop();
        mic.release();
        return true;
    }
}
