/*
 * Stand-in for the outside share service (can't be had): plain, no network. See README.
 */
package com.mob;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

public class MobSDK {

    /** the 3.x init, with the app's key and secret */
    public static void init(Context context, String appKey, String appSecret) {
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            throw new IllegalArgumentException("appKey and appSecret are required");
        }
        ShareSDK.initSDK(context);
    }
}
