/*
 * Defines the share target codes 1 to 5 and their display labels, plus result codes and the prefix
 * for icon names, with getTypeName mapping a code to its label.
 */
package com.elvano.h5sdklib.share;

public class ShareName {

    public static final int WECHAT_TYEP = 1;
    public static final int WECHAT_MOMENT_TYEP = 2;
    public static final int QQ_TYEP = 3;
    public static final int QZONE_TYEP = 4;
    public static final int SINA_TYEP = 5;

    public static final String WECHAT_NAME = "微信好友";
    public static final String WECHAT_MOMENT_NAME = "微信朋友圈";
    public static final String QQ_NAME = "QQ好友";
    public static final String QZONE_NAME = "QQ空间";
    public static final String SINA_NAME = "新浪微博";

    public static final String CLOSE = "close";
    public static final String BACKFRAMELAYOUT = "backframelayout";

    /**
     * Result codes: success is 1, cancel is 0 and failure is -1.
     */
    public static int SUCCESS = 1;
    public static int CANCEL = 0;
    public static int FAILED = -1;

    /**
     * The full drawable name is this prefix joined with a type code.
     */
    public static final String DRAWABLE_PREFIX = "h5sdk_shareicon_";

    /**
     * Returns the label for a code; any code outside 1..5 gives an empty string, so ShareAdapter's
     * range filter keeps every label non-empty.
     */
    public static String getTypeName(int key) {
        switch (key) {
            case WECHAT_TYEP:
                return WECHAT_NAME;
            case WECHAT_MOMENT_TYEP:
                return WECHAT_MOMENT_NAME;
            case QQ_TYEP:
                return QQ_NAME;
            case QZONE_TYEP:
                return QZONE_NAME;
            case SINA_TYEP:
                return SINA_NAME;
            default:
                return "";
        }
    }
}
