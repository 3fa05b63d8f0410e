/*
 * Defines twenty-two distinct int codes, numbered 0 through 21 with no gaps or repeats, naming
 * actions such as loading a URL, sharing, picking or cropping images, recording, paying and
 * closing. Because each value is unique, a switch over them picks exactly one action, and a new
 * code would need 22 or above to stay unique.
 */
package com.elvano.h5sdklib.WebActivity;

public class HandleConstant {
    public static final int WEBVIEW_LOADURL = 0;
    public static final int PLAY_VIDEO = 1;
    public static final int SHARE = 2;
    public static final int SHOW_DIALOG = 3;
    public static final int PICK_IMAGE = 4;
    public static final int OPEN_CAMERA = 5;
    public static final int PAY = 6;
    public static final int CLOSE = 7;

    public static final int GET_INFO = 8;
    public static final int UPLOAD_IMAGE = 9;
    public static final int START_RECORD = 10;
    public static final int STOP_RECORD = 11;
    public static final int PLAY_RECORD_START = 12;
    public static final int PLAY_RECORD_PAUSE = 13;
    public static final int PLAY_RECORD_STOP = 14;
    public static final int UP_LOAD_RECORD = 15;
    public static final int CROP_IMAGE = 16;

    public static final int SHOW_MEUN = 17;
    public static final int HIDE_MEUN = 18;
    public static final int HIDE_ALL = 19;
    public static final int PAY_PROTOCOL = 20;
    public static final int COMMON_PROTOCOL = 21;
}
