/*
 * Coordinates recording and playback behind the public SDK. init stores the application context,
 * applies an optional save directory to SpeechConfig, prepares storage through FileManager and
 * creates the SAudioHandler. Recording calls check that setup and reject a second recording while
 * one is active. Playback calls resolve a voice id to a file and hand control to the shared
 * SPlayManager, whose pause state and playing id are consulted here.
 */
package com.elvano.h5sdklib.speech;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.text.TextUtils;

import com.elvano.h5sdklib.speech.audio.SAudioHandler;
import com.elvano.h5sdklib.speech.audio.SPlayManager;
import com.elvano.h5sdklib.speech.callback.SAudioCallBack;
import com.elvano.h5sdklib.speech.callback.SPlayCallBack;
import com.elvano.h5sdklib.utils.H5SDKLog;

import java.io.File;

public class SpeechControl {

    private SAudioHandler audio;

    private Context context;

    private SpeechControl() {
    }

    private static SpeechControl instance = null;

    public static synchronized SpeechControl getInstance() {
        if (instance == null) {
            instance = new SpeechControl();
        }
        return instance;
    }

    public void init(Activity activity) {
        init(activity,null);
    }

    public void init(Activity activity, String saveDirect) {
        if (activity == null) {
            throw new NullPointerException("'context' can't be null");
        }

        // Only the application context is kept, so this object does not retain the Activity.
        context = activity.getApplicationContext();

        if (!TextUtils.isEmpty(saveDirect)) {
            SpeechConfig.getInstance().setmLocalPath(saveDirect);
        }

        // A failure here is only printed; audio then stays null and startRecord reports
        // INIT_FAILED.
        try {
            FileManager.getInstance().init(activity);
            audio = new SAudioHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //开始录音
    public void startRecord(SAudioCallBack callback) {
        if (context == null) {
            callback.onCompleted(ErrorCode.INIT_FAILED, "uninitialized,'context' can't be null", 0, null);
            return;
        }
        if (audio == null) {
            callback.onCompleted(ErrorCode.INIT_FAILED, "uninitialized,'audio' can't be null", 0, null);
            return;
        }
        // A non-null recorder means a recording is still running; SAudioHandler releases it when
        // the recording finishes.
        if (audio.getAudioRecord() != null) {
            callback.onCompleted(ErrorCode.RECORD_REPEAT, "is the tape,please don't repeat", 0, null);
            return;
        }

        try {
            String filePath = FileManager.getInstance().getPcmDirectory() + "/" + FileManager.getInstance().getFileName() + ".pcm";
            // Records mono 16-bit PCM at 8000 Hz into pcm/<time><cookie>.pcm.
            audio.init(AudioFormat.CHANNEL_IN_MONO, 8000, AudioFormat.ENCODING_PCM_16BIT, filePath);
            audio.start(context, callback);
        } catch (Exception e) {
            // Releasing here clears the recorder so the next startRecord is not refused as
            // RECORD_REPEAT.
            audio.releaseAudioRecord();
            callback.onCompleted(ErrorCode.SDK_FAILED, "the SDK internal exception", 0, null);
        }
    }

    //结束录音
    public void stopRecord() {
        if (audio != null) {
            audio.stop();
        }
    }

    //开始播放
    public void startPlay(String voiceId, SPlayCallBack callback) {

        // playingId holds the resolved file path, so this branch is taken only when the caller
        // passes that same path; a paused match resumes, and any other match returns without
        // changing playback.
        if (SPlayManager.getInstance().playingId.equals(voiceId)) {
            if (SPlayManager.getInstance().isPause) {
                SPlayManager.getInstance().rePlay();
            } else {
                H5SDKLog.d("SpeechControl:startPlay|资源Id一样，停止播放");
            }
            return;
        }

        try {
            String filePath = voiceId;
            File file = new File(voiceId);
            // An id that is not an existing file is looked up as <wav dir>/<id>.amr, e.g. "abc"
            // becomes .../wav/abc.amr.
            if (!file.exists()) {
                filePath = FileManager.getInstance().getWavDirectory() + "/" + voiceId + ".amr";
            }
            SPlayManager.getInstance().startPlay(context, filePath, callback);
        } catch (Exception e) {
            callback.onCompleted(ErrorCode.SDK_FAILED, "the SDK internal exception");
        }
    }

    //暂停播放
    public void pausePlay() {
        SPlayManager.getInstance().pausePlay();
    }

    //停止播放
    public void stopPlay() {
        SPlayManager.getInstance().stopPlay();
    }

    //重新播放
    public void rePlay() {
        SPlayManager.getInstance().rePlay();
    }
}
