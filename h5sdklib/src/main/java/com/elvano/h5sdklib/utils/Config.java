/*
 * Process-wide flags kept as plain static fields that other code reads and writes; open sets
 * isMainViewShowing and closeView clears it.
 */
package com.elvano.h5sdklib.utils;

/**
 * 全局状态标记，启动时都为 false
 */
public class Config {
    public static boolean isMainViewShowing = false;    //H5界面是否正在显示
    public static boolean isShareSDKInit = false;       //ShareSDK是否初始化成功
    public static boolean isPayCallBackAvail = false;   //充值约定回调是否可用
    public static boolean isProtocolCallBackAvail = false; //通用协议回调是否可用
    public static boolean isCloseListenerAvail = false; //关闭回调是否可用
    public static boolean isSpeechInit = false;         //语音SDK是否初始化
}
