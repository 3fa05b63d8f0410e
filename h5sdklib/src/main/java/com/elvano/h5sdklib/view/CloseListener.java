/*
 * Called by the SDK when the H5 page closes; the game supplies it.
 */
package com.elvano.h5sdklib.view;

/**
 * h5界面关闭时的回调，由游戏传入
 */
public interface CloseListener {
    void close();
}
