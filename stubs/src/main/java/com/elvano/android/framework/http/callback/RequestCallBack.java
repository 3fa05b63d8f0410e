/*
 * Stand-in for the outside HTTP framework (can't be had). See README.
 */
package com.elvano.android.framework.http.callback;

import com.elvano.android.framework.exception.HttpException;

public abstract class RequestCallBack<T> {

    public abstract void onLoading(long total, long current, boolean isUploading);

    public abstract void onSuccess(T result);

    public abstract void onFailure(HttpException error, String msg);
}
