/*
 * Receives the page's free-form protocol message; the game supplies it.
 */
package com.elvano.h5sdklib.view;

/**
 * 通用协议回调，由游戏传入
 */
public interface H5SDKProtocolCallBack {
    void commonProtocol(String msg);
}
