// Stand-in for xUtils 2's RequestCallBack, written for this project: only the members the app calls.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Callbacks of one request, all run on the main thread. */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** total is -1 while the length is unknown; current counts the bytes moved so far. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
