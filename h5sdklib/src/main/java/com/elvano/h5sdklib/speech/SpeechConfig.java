/*
 * Holds one process-wide speech setting, a local path that stays null until set; getInstance
 * creates the single instance lazily under the class lock, so concurrent first calls share it.
 */
package com.elvano.h5sdklib.speech;

/**
 * 语音文件的保存目录，设置后优先于默认目录
 */
public class SpeechConfig {

    private String mLocalPath;

    private SpeechConfig() {
    }

    private static SpeechConfig instance = null;

    public static synchronized SpeechConfig getInstance() {
        if (instance == null) {
            instance = new SpeechConfig();
        }
        return instance;
    }

    public String getmLocalPath() {
        return mLocalPath;
    }

    public void setmLocalPath(String mLocalPath) {
        this.mLocalPath = mLocalPath;
    }
}
