/*
 * Keeps what the host passes to init (the Activity, the argument map and the result listener) for
 * subclasses to read later. Each init call replaces all three, nulls included.
 */
package com.elvano.bcore.base;

import android.app.Activity;

import java.util.Map;

/**
 * 模块基类，保存宿主在 init 时传入的 Activity、参数和监听
 */
public class BCoreModule {

    private Activity activity;
    private Map<String, String> initArgs;
    private OnModuleListener moduleListener;

    public void init(Activity activity, Map<String, String> initArgs, OnModuleListener moduleListener) {
        this.activity = activity;
        this.initArgs = initArgs;
        this.moduleListener = moduleListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public OnModuleListener getModuleListener() {
        return moduleListener;
    }

}
