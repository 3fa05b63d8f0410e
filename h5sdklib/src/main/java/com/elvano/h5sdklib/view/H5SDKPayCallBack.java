/*
 * Receives the product id the page wants to pay for; the game supplies it.
 */
package com.elvano.h5sdklib.view;

/**
 * 充值约定回调，由游戏传入
 */
public interface H5SDKPayCallBack {
    void paymentBlock(String productId);
}
