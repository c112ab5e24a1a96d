/*
 * Records microphone audio on its own thread into a WAV file. The thread blocks on mutex until
 * setRecording(true), then writes raw 16-bit samples to disk for as long as the volatile flag
 * stays true. When recording ends it seeks back to fill in the 44-byte header, since only then is
 * the data length known. setRecording is the only control and may be called from any thread. The
 * flag is checked once per buffer, so stopping takes effect after the current read returns.
 */
package com.bravario.worlducwechat.bravario.wechat.base.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音线程（SpeexRecordHelper 使用）：等到 setRecording(true) 后开始从麦克风录音，
 * 直到 setRecording(false)。没有 Speex 编码库，数据以 8kHz 16 位单声道 PCM 写成 WAV 文件。
 */
public class SpeexRecorder implements Runnable {

    private static final int SAMPLE_RATE = 8000;

    private final String fileName;
    private final Object mutex = new Object();
    private volatile boolean recording = false;

    /**
     * @param quality Speex 的编码质量；这里写的是未编码的 PCM，用不到
     */
    public SpeexRecorder(String fileName, int quality) {
        this.fileName = fileName;
    }

    public void setRecording(boolean recording) {
        synchronized (mutex) {
            this.recording = recording;
            // notifyAll wakes run() from its wait. Setting false also ends the capture loop at its
            // next check.
            mutex.notifyAll();
        }
    }

    @Override
    public void run() {
        // 线程先于 setRecording(true) 启动，等待开始的信号
        synchronized (mutex) {
            while (!recording) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    // An interrupt before recording starts ends the thread without creating or
                    // touching the file; a thread that is never told to record stays blocked here.
                    return;
                }
            }
        }
        // At least 1600 bytes, which at 8000 two-byte samples per second is 0.1 s of audio per
        // read.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 1600);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(fileName, "rw");
            // Truncates any earlier recording with the same name before the placeholder header is
            // written.
            out.setLength(0);
            out.write(new byte[44]); // WAV 头，结束时填写
            byte[] buffer = new byte[bufferSize];
            int dataLength = 0;
            audioRecord.startRecording();
            while (recording) {
                int len = audioRecord.read(buffer, 0, buffer.length);
                if (len > 0) {
                    out.write(buffer, 0, len);
                    dataLength += len;
                }
            }
            out.seek(0);
            // Example: two seconds of audio is 32000 data bytes, which gives a RIFF size of 32036.
            out.write(wavHeader(dataLength));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // stop() throws IllegalStateException when the recorder never started, for example
                // after a failure before startRecording, so that case is ignored and release still
                // runs.
                audioRecord.stop();
            } catch (IllegalStateException ignore) {
            }
            audioRecord.release();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private static byte[] wavHeader(int dataLength) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLength);
        return b.array();
    }
}
