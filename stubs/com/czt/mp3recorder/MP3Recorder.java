// Stand-in for the MP3Recorder of the GSYRecordWave library: records the microphone with AudioRecord; with no LAME encoder it writes 16-bit mono WAV data to the given file, which MediaPlayer plays the same way.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int ERROR_TYPE = 22;

    private final File mFile;
    private AudioRecord mAudioRecord;
    private Thread mThread;
    private volatile boolean mRecording, mPause;
    private Handler mErrorHandler;
    private ArrayList<Short> mDataList;
    private int mMaxSize;

    public MP3Recorder(File file) {
        mFile = file;
    }

    public void setErrorHandler(Handler errorHandler) {
        mErrorHandler = errorHandler;
    }

    /** The recorder appends one amplitude per buffer read to the list, keeping at most maxSize values. */
    public void setDataList(ArrayList<Short> dataList, int maxSize) {
        mDataList = dataList;
        mMaxSize = maxSize;
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void setPause(boolean pause) {
        mPause = pause;
    }

    public void start() throws IOException {
        if (mRecording) return;
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) bufferSize = SAMPLE_RATE / 10 * 2;
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final FileOutputStream out = new FileOutputStream(mFile);
        // Reserves 44 zero bytes for the WAV header, which writeWavHeader fills in once the data
        // length is known; the library writes MP3 frames instead, with no such header.
        out.write(new byte[44]);
        try {
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            out.close();
            mAudioRecord.release();
            throw new IOException(e);
        }
        mRecording = true;
        final short[] buffer = new short[bufferSize / 2];
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long dataLength = 0, samplesRead = 0;
                long startNanos = System.nanoTime();
                try {
                    while (mRecording) {
                        int read = mAudioRecord.read(buffer, 0, buffer.length);
                        if (read < 0) {
                            if (mErrorHandler != null) mErrorHandler.sendEmptyMessage(ERROR_TYPE);
                            break;
                        }
                        // a source that does not block (no real microphone) is paced to the sample rate
                        samplesRead += read;
                        long aheadMs = samplesRead * 1000 / SAMPLE_RATE - (System.nanoTime() - startNanos) / 1000000;
                        if (aheadMs > 0) {
                            try {
                                Thread.sleep(aheadMs);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                        if (read == 0 || mPause) continue;
                        // Samples go out as 16-bit little-endian PCM, low byte first, as WAV
                        // expects, where the library passes them to its MP3 encoder.
                        byte[] bytes = new byte[read * 2];
                        int peak = 0;
                        for (int i = 0; i < read; i++) {
                            bytes[i * 2] = (byte) buffer[i];
                            bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                            peak = Math.max(peak, Math.abs(buffer[i]));
                        }
                        out.write(bytes);
                        dataLength += bytes.length;
                        addData((short) Math.min(peak, Short.MAX_VALUE));
                    }
                    out.close();
                    writeWavHeader(dataLength);
                } catch (IOException e) {
                    if (mErrorHandler != null) mErrorHandler.sendEmptyMessage(ERROR_TYPE);
                } finally {
                    mRecording = false;
                    mAudioRecord.stop();
                    mAudioRecord.release();
                }
            }
        });
        mThread.start();
    }

    private void addData(short value) {
        if (mDataList == null) return;
        synchronized (mDataList) {
            mDataList.add(value);
            while (mDataList.size() > mMaxSize) mDataList.remove(0);
        }
    }

    private void writeWavHeader(long dataLength) throws IOException {
        RandomAccessFile file = new RandomAccessFile(mFile, "rw");
        try {
            file.writeBytes("RIFF");
            // Header values for 16-bit mono at 44100 Hz: the RIFF size is the data length + 36,
            // the byte rate is 44100 × 2 = 88200, and the block align is 2; each value is
            // byte-reversed because RandomAccessFile writes big-endian.
            file.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
            file.writeBytes("WAVEfmt ");
            file.writeInt(Integer.reverseBytes(16));
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            file.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            file.writeShort(Short.reverseBytes((short) 2));
            file.writeShort(Short.reverseBytes((short) 16));
            file.writeBytes("data");
            file.writeInt(Integer.reverseBytes((int) dataLength));
        } finally {
            file.close();
        }
    }

    /** Ends the recording and waits until the file is complete. */
    public void stop() {
        mRecording = false;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }
}
