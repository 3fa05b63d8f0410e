package com.elvano.h5sdklib.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: JS缓存列表
 */
public class JSCache {

    public static final String URL_PREFIX = "javascript:";

    public static final String PREFERENCE_NAME = "H5SDK_JSDISK_CACHE";


    /**
     * 图片的另一个保存之处
     */
    public final static String IMAGE_PATH = "IMAGE_SELECT_PATH";

    public final static String CAMERA_PATH = "CAMERA_SELECT_PATH";

    /**
     * 获取订单号成功的回调名
     */
    public static final String GET_ORDER_ID_SUCCESS = "getOrderIdSuccess";

    /**
     * 从SDK带回来的通用返回,如果需要进行相应的操作的话
     */
    public static final String PROTOCOL_CALL_BACK = "commonProtocolCallback";

    /**
     * 全局参数配置Map
     */
    public static Map<String, String> cacheMap = new HashMap<String, String>();

    /**
     * 用于存储上传的键-地址的对应关系
     */
    public static Map<String, String> imagePathMap = new HashMap<String, String>();

    /**
     * 拼接以字符串为参数的JS回调地址
     */
    public static String getCallBackUrl(String callBackName, String value) {
        return URL_PREFIX + callBackName + "('" + escapeJsString(String.valueOf(value)) + "')";
    }

    /**
     * 将字符串转义为JS字符串字面量的内容
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '_' || c == '.' || c == ',' || c == ':' || c == '-') {
                sb.append(c);
            }
            else {
                // Four hex digits cover any char, because a char is at most 0xffff. Characters
                // outside the basic plane arrive as two surrogate chars, each escaped separately,
                // and JavaScript rebuilds the same string from them.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 拼接以整数为参数的JS回调地址
     */
    public static String getCallBackUrlWithInt(String callBackName, int value) {
        // The int is written as a bare numeric literal; for example, (cb, -3) gives
        // javascript:cb(-3).
        return URL_PREFIX + callBackName + "(" + value + ")";
    }
}
