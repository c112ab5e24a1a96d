/*
 * Unlike CommonData, data is parsed in one pass into T, while flag stays a string.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 服务器返回的通用数据，data直接解析为指定类型：{"flag":"1","data":T}
 */
public class CommonDataType<T> {
    private String flag;
    private T data;

    public String getFlag() {
        return flag;
    }

    public T getData() {
        return data;
    }
}
