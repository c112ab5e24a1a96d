/*
 * Starts and stops one background Speex recording to a file, keeping the running recorder in a
 * field until it is stopped.
 */
package com.bravario.worlducwechat.bravario.wechat.base.tools;

import java.io.File;

public class SpeexRecordHelper {
    private SpeexRecorder recorderInstance = null;

    /**
     * 启动录音，将数据流以Spx的形式写入到指定的文件
     *
     * @param outputPath
     */
    public void startRecordSpx(String outputPath) {
        File file = new File(outputPath);
        File fileDir = new File(file.getParent());
        if (!fileDir.exists())
            fileDir.mkdirs();

        // A second start while a recorder is still held only sets its flag again, and the new path
        // is not used.
        if (recorderInstance == null) {
            recorderInstance = new SpeexRecorder(outputPath,
                    4);
            Thread thread = new Thread(recorderInstance);
            thread.start();
        }
        recorderInstance.setRecording(true);
    }

    public void stopRecord() {
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
            // Dropping the reference lets the next start build a fresh recorder and thread.
            recorderInstance = null;
        }
    }
}
