/*
 * Integer codes for the kinds of file sent: default, recording, thumbnail and image.
 */
package com.bravario.worlducwechat.bravario.wechat.base.tools;

public class FileSendHelper {
    public static final int FILETYPE_DEFAULT = 0;
    public static final int FILETYPE_RECORDING = 1;
    public static final int FILETYPE_THUMBNAIL = 2;
    public static final int FILETYPE_IMAGE = 3;
}
