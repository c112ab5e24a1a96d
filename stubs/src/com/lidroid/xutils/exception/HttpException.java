// Stand-in for xUtils 2's HttpException, written for this project: only the members the app calls.
package com.lidroid.xutils.exception;

/** A failed request: an HTTP status of 300 or more (its code is kept) or an I/O error (code 0). */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
