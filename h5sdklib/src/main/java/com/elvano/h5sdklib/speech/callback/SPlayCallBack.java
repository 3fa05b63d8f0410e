package com.elvano.h5sdklib.speech.callback;

/**
 * 播放回调（code 见 ErrorCode）
 */
public interface SPlayCallBack {

    void onCompleted(int code, String msg);
}
