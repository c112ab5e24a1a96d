/*
 * A generic envelope in which T is the payload type the caller expects. Check getStatus before
 * trusting getContent, since content may be null on failure.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;


/**
 * Wrapper of every class work reply: {"status":"ok","content":...}. Any status other than "ok"
 * means the call failed, and content then holds no usable data.
 */
public class ClassWorkData<T> {

    private String status;
    private T content;

    public String getStatus() {
        return status;
    }

    public T getContent() {
        return content;
    }
}
