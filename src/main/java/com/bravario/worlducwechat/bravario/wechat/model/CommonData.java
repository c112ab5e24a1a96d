/*
 * Both fields are strings, so a success check compares flag with the text "1". A missing flag
 * reads null, not "0".
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 服务器返回的通用数据：{"flag":"1","data":"..."}
 * flag为"1"表示成功，"0"表示失败；data是一段JSON文本，由调用方再解析
 * （失败时其中含error_code）。
 */
public class CommonData {
    private String flag;
    private String data;

    public String getFlag() {
        return flag;
    }

    public String getData() {
        return data;
    }
}
