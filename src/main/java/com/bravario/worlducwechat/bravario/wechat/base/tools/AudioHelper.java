/*
 * Wraps one MediaRecorder and one MediaPlayer, each created per use and released when stopped or
 * failed, so at most one recording and one playback exist at a time. Starting either one first
 * stops the previous instance. Playback end, a playback error and a failed start all go through
 * finishPlay, which releases the player and calls the listener; stopPlayer releases without the
 * callback.
 */
package com.bravario.worlducwechat.bravario.wechat.base.tools;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音（AMR 格式）和播放
 */
public class AudioHelper {

    private MediaRecorder recorder;
    private MediaPlayer player;
    private OnCompletionPlayListener onCompletionPlayListener;

    /** 播放结束（自然结束或出错）时的回调 */
    public interface OnCompletionPlayListener {
        void onCompletion();
    }

    public void setOnCompletionPlayListener(OnCompletionPlayListener listener) {
        this.onCompletionPlayListener = listener;
    }

    /** 开始录音，写入 path（.amr），需要时创建所在文件夹 */
    public void startRecord(String path) {
        // Stops and releases any recording in progress, so a second start doesn't leave the old
        // recorder open.
        stopRecord();
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, file, prepare, then
            // start; a wrong order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure the recorder is released and nulled, so stopRecord and getAmplitude treat
            // it as not recording.
            recorder.release();
            recorder = null;
        }
    }

    /** 停止录音；录音太短时 MediaRecorder.stop 会抛异常，此时文件无效 */
    public void stopRecord() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // The recorder is released even when stop threw, leaving recorder null for the next
            // start.
            recorder.release();
            recorder = null;
        }
    }

    /** 当前音量，0~6 左右（最大振幅 32767 / 5000） */
    public double getAmplitude() {
        if (recorder == null) {
            return 0;
        }
        try {
            // Example: a peak of 10000 gives 2.0; when not recording, or when the call throws, the
            // result is 0.
            return recorder.getMaxAmplitude() / 5000.0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 播放 path，先停止正在播放的 */
    public void startPlayer(String path) {
        stopPlayer();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finishPlay();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the player does not also call the
                // completion listener for it.
                finishPlay();
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A bad path or a failed prepare reports completion at once, so callers waiting for
            // the end are not left hanging.
            finishPlay();
        }
    }

    /** 停止播放（不回调 OnCompletionPlayListener） */
    public void stopPlayer() {
        if (player != null) {
            try {
                // stop can throw IllegalStateException when the player never reached a prepared or
                // started state; the player is released either way.
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        try {
            // isPlaying can throw when the player is in a bad state, and that case counts as not
            // playing.
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private void finishPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (onCompletionPlayListener != null) {
            // The listener runs after the player has been released and nulled, so it may safely
            // start a new playback.
            onCompletionPlayListener.onCompletion();
        }
    }
}
