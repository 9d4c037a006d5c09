// Stand-in for CameraView's CheckPermission: probes whether the microphone records and the camera opens.
package com.cjt2325.cameralibrary.util;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class CheckPermission {

    private static final int STATE_RECORDING = -1;
    private static final int STATE_NO_PERMISSION = -2;
    private static final int STATE_SUCCESS = 1;

    /** 1 when a short recording reads audio; -1 when recording cannot start, -2 when nothing can be read. */
    public static int getRecordState() {
        int minBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer <= 0) return STATE_NO_PERMISSION;
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer * 10);
        short[] buffer = new short[minBuffer];
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            record.release();
            return STATE_RECORDING;
        }
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            return STATE_RECORDING;
        }
        int read = record.read(buffer, 0, buffer.length);
        record.stop();
        record.release();
        return read < 0 ? STATE_NO_PERMISSION : STATE_SUCCESS;
    }

    public static synchronized boolean isCameraUseable() {
        Camera camera = null;
        try {
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) camera.release();
        }
    }
}
