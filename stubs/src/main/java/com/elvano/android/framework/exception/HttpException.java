/*
 * Stand-in for the outside HTTP framework (can't be had). See README.
 */
package com.elvano.android.framework.exception;

public class HttpException extends Exception {

    /** the HTTP status, or 0 when no answer came */
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
