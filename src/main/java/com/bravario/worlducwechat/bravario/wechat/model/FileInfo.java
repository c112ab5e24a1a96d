/*
 * Mutable row in a file list. lastModified drives sorting and date is its display text; they are
 * kept in separate fields so sorting never has to parse a string. The caller must set both
 * together to keep them in step, because no setter derives one from the other.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 文件管理中的一个本地文件
 */
public class FileInfo {
    /**
     * 文件路径
     */
    private String path;
    /**
     * 文件名（小写）
     */
    private String file_name;
    /**
     * 最后修改时间（毫秒），用于排序
     */
    private long lastModified;
    /**
     * 显示用的修改日期
     */
    private String date;
    /**
     * 文件大小（字节）
     */
    private long file_size;
    /**
     * 是否被勾选
     */
    private boolean checxk_box_state;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getFile_size() {
        return file_size;
    }

    /**
     * The size is a long in bytes, so files larger than 2147483647 bytes (about 2 GB) still fit.
     */
    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public boolean isChecxk_box_state() {
        return checxk_box_state;
    }

    /**
     * Holds whether the row is selected; it starts false for a new instance.
     */
    public void setChecxk_box_state(boolean checxk_box_state) {
        this.checxk_box_state = checxk_box_state;
    }
}
