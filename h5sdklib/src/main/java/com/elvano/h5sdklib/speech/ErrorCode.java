/*
 * Holds the integer result codes that the recording and playback callbacks report: positive values
 * mean success and say how a recording ended, while failures are negative offsets from BASE_CODE
 * grouped by area, e.g. RECORD_SMALL is -1000 - 21 = -1021.
 */
package com.elvano.h5sdklib.speech;

public class ErrorCode {

    public final static int SUCCESS = 1; //成功

    public final static int SUCCESS_AUTO = 2; //成功-自动结束

    public final static int SUCCESS_BY_USER = 3; //成功-用户主动结束

    /**
     * Failure codes subtract from this base, so every failure code is below -1000.
     */
    private final static int BASE_CODE = -1000;

    //========== initial ==========
    public final static int INIT_FAILED = BASE_CODE - 10; //初始化失败

    //========== exception ==========
    public static final int SDK_FAILED = BASE_CODE - 50; //SDK内部异常

    public static final int VALUES_IN_FAILED = BASE_CODE - 51; //传入参数异常

    public static final int FILE_NOT_FOUND = BASE_CODE - 52; //文件找不到

    //========== record ==========
    public static final int RECORD_FAILED = BASE_CODE - 20; //录音失败

    public static final int RECORD_SMALL = BASE_CODE - 21; //录音的时间太短,小于1秒

    public static final int RECORD_REPEAT = BASE_CODE - 22; //正在录音

    //========== play ==========
    public static final int PLAY_FAILED = BASE_CODE - 60; //播放失败

    public static final int PLAY_INTERRUPT = BASE_CODE - 61; //播放中断
}
