// Stand-in for xUtils 2's ResponseInfo, written for this project: only the members the app calls.
package com.lidroid.xutils.http;

/** The outcome of a successful request: the body read as a String, or the downloaded File. */
public class ResponseInfo<T> {

    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
