/*
 * Reads a whole input stream through StreamTool and decodes the bytes as a UTF-8 string.
 */
package com.bravario.worlducwechat.bravario.wechat.base.fk;

import com.bravario.worlducwechat.bravario.util.StreamTool;

import java.io.IOException;
import java.io.InputStream;

/**
 * 把输入流读成字符串
 */
public class StreamTools {

    /** 按 UTF-8 读出全部文本，读完后关闭流 */
    public static String readFromStream(InputStream is) throws IOException {
        return new String(StreamTool.read(is), "UTF-8");
    }
}
