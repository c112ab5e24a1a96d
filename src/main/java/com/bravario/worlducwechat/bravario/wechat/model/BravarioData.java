/*
 * Generic reply envelope in which flag is an int, unlike CommonData's string flag, and data is
 * already parsed into the element type T.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 接口返回的数据包装：{"flag":1,"data":T}，flag为1表示成功
 */
public class BravarioData<T> {
    private int flag;
    private T data;

    public int getFlag() {
        return flag;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BravarioData{flag=" + flag + ", data=" + data + "}";
    }
}
