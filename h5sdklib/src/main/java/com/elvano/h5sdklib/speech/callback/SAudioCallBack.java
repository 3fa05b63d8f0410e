/*
 * Receives recording progress as power values, then the result: code, message, recorded time and
 * file path.
 */
package com.elvano.h5sdklib.speech.callback;

/**
 * 录音回调：录音中的音量，录音结束的结果（code 见 ErrorCode）
 */
public interface SAudioCallBack {

    void onLoading(Double power);

    void onCompleted(int code, String msg, int recordTime, String filePath);
}
