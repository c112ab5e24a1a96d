/*
 * Drains an input stream into a byte array in 4 KB chunks.
 */
package com.bravario.worlducwechat.bravario.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具类
 */
public class StreamTool {

    /** 读出输入流的全部数据，读完后关闭流 */
    public static byte[] read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The stream is closed even when a read fails, so callers must not reuse it
            // afterwards.
            inputStream.close();
        }
        return out.toByteArray();
    }
}
