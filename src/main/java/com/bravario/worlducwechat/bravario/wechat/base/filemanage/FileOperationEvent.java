/*
 * Immutable record of one file being checked or unchecked, holding its path, its size and a type
 * string that decides which subscribers act on it.
 */
package com.bravario.worlducwechat.bravario.wechat.base.filemanage;

/**
 * 管理模式下勾选/取消一个文件的 EventBus 事件。
 * 各页发出的类型为"all"，由文件管理界面统计已选文件；
 * 类型为"picture"、"video"、"other"时只由对应页同步勾选状态。
 */
public class FileOperationEvent {

    private boolean checked;
    private String filePath;
    private long fileSize;
    /**
     * The management screen compares this with equals against "all".
     */
    private String type;

    public FileOperationEvent(boolean checked, String filePath, long fileSize, String type) {
        this.checked = checked;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getType() {
        return type;
    }
}
