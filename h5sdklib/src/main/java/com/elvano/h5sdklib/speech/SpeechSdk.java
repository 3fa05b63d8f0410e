/*
 * Public entry point of the speech SDK: a singleton that checks arguments and forwards calls to
 * SpeechControl. A null Activity or recording callback throws NullPointerException, a null
 * playback callback throws IllegalArgumentException, and an empty voice id is reported to the
 * callback as VALUES_IN_FAILED instead of reaching playback. volumeable is checked once when a
 * recording starts, while volumeTime, in milliseconds, is reread before every volume sample, so
 * changing it takes effect mid-recording.
 */
package com.elvano.h5sdklib.speech;

import android.app.Activity;
import android.text.TextUtils;

import com.elvano.h5sdklib.speech.callback.SAudioCallBack;
import com.elvano.h5sdklib.speech.callback.SPlayCallBack;

public class SpeechSdk {


    //是否需要获取音量
    public static boolean volumeable = true;

    //获取音量的频率
    public static int volumeTime = 500;

    private SpeechSdk() {
    }

    private static SpeechSdk instance;

    public static synchronized SpeechSdk getInstance() {
        if (instance == null) {
            instance = new SpeechSdk();
        }
        return instance;
    }

    /*
        初始化SDK
     */
    public void init(Activity activity) {
        init(activity,null);
    }

    public void init(Activity activity, String saveDirect) {
        if (activity == null) {
            throw new NullPointerException("'context' can't be null");
        }

        SpeechControl.getInstance().init(activity,saveDirect);
    }

    /*
        开始录音
     */
    public void startRecord(SAudioCallBack callback) {
        if (callback == null) {
            throw new NullPointerException("'callback' can't be null");
        }

        SpeechControl.getInstance().startRecord(callback);
    }

    /*
        停止录音
     */
    public void stopRecord() {
        SpeechControl.getInstance().stopRecord();
    }

    /*
        开始播放
     */
    public void startPlay(String voiceId, SPlayCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback can't be null");
        }

        // Empty or null ids stop here with a null message, so SpeechControl never sees them.
        if(TextUtils.isEmpty(voiceId)){
            callback.onCompleted(ErrorCode.VALUES_IN_FAILED,null);
            return;
        }

        SpeechControl.getInstance().startPlay(voiceId, callback);
    }

    /*
        继续播放
     */
    public void rePlay() {
        SpeechControl.getInstance().rePlay();
    }

    /*
        暂停播放
     */
    public void pausePlay() {
        SpeechControl.getInstance().pausePlay();
    }

    /*
        停止播放
     */
    public void stopPlay() {
        SpeechControl.getInstance().stopPlay();
    }

}
