/*
 * Helpers that create folders and files or empty a folder. Null arguments return false or do
 * nothing, and items that already exist count as success.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import java.io.File;
import java.io.IOException;

/**
 * SD卡文件、文件夹操作
 */
public class SDFileOperate {

    /** 创建文件夹（含上级目录），已存在时不做操作 */
    public static boolean createFolder(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // A path that exists as a plain file fails mkdirs and returns false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 在dir下创建名为name的空文件，已存在时不做操作 */
    public static boolean createFile(String dir, String name) {
        if (dir == null || name == null) {
            return false;
        }
        File file = new File(dir, name);
        try {
            // exists is also true for a directory with that name, so that case returns true as
            // well.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 删除文件夹下的所有文件和子文件夹，保留该文件夹本身 */
    public static void deleteFilePathSubfile(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recursing first empties a subfolder so that its own delete can succeed.
                deleteFilePathSubfile(file);
            }
            file.delete();
        }
    }
}
