/*
 * Orders files newest first by last-modified time.
 */
package com.bravario.worlducwechat.bravario.wechat.base.filemanage;

import com.bravario.worlducwechat.bravario.wechat.model.FileInfo;

import java.util.Comparator;

/**
 * 文件按最后修改时间排序，最新的在前
 */
public class FileComparator implements Comparator<FileInfo> {

    @Override
    public int compare(FileInfo f1, FileInfo f2) {
        long t1 = f1.getLastModified();
        long t2 = f2.getLastModified();
        // Explicit comparison avoids overflow from subtracting longs: time 200 sorts before 100,
        // and equal times give 0.
        return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
    }
}
