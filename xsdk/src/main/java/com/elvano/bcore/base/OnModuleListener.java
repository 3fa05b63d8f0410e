/*
 * Callback that the host framework supplies to receive a module's result text for a named
 * function.
 */
package com.elvano.bcore.base;

/**
 * 模块结果回调，由宿主框架传入
 */
public interface OnModuleListener {

    void onModule(String module, String function, String result);

}
