/*
 * Stand-in for the outside share service (can't be had): plain, no network. See README.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context context;

    /** the 2.x init */
    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        if (context == null) {
            throw new IllegalStateException("ShareSDK is not initialised");
        }
        return new Platform(name);
    }
}
