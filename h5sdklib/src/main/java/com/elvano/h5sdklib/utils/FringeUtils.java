/*
 * Detects a display notch through vendor-specific probes and estimates its size. hasNotchInScreen
 * returns false in landscape. Otherwise it tries, in order, a Huawei utility class loaded by
 * reflection, an OPPO system feature flag, a vivo FtFeature call and the MIUI ro.miui.notch
 * property. It stops at the first positive answer and records that vendor in phoneFactory. Each
 * probe swallows its own exceptions, so a device without one vendor's API falls through to the
 * next. The size helpers return {width, height} in pixels, from the Huawei API or from fixed
 * screen ratios for vivo and OPPO.
 */
package com.elvano.h5sdklib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * @Description:判断是否是刘海屏机型
 */
public class FringeUtils {

    private static final String TAG = "FringeUtils";

    private static final String HUAWEI = "huawei";
    private static final String XIAOMI = "xiaomi";
    private static final String VIVO = "vivo";
    private static final String OPPO = "oppo";

    /**
     * 刘海屏的厂商
     */
    private static String phoneFactory;

    /**
     * 32 0x00000020 是否有凹口屏
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;

    /**
     * Only portrait orientation is probed. Order matters because the first vendor that reports a
     * notch wins and later probes are skipped. phoneFactory is written only on a positive result,
     * so a false result leaves whatever value it held before.
     */
    public static boolean hasNotchInScreen(Activity context) {

        boolean hasNotch = false;

        //横屏，返回false
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }

        try {
            H5SDKLog.d("FringeUtils" + "hasNotchInScreen,进入华为判断");
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // A static method is invoked with the Class object as receiver, which reflection
            // ignores for static methods.
            hasNotch = (boolean) get.invoke(HwNotchSizeUtil);
            H5SDKLog.d("FringeUtils" + "华为的判断结束：" + hasNotch);
        }
        catch (Exception e) {
            H5SDKLog.d("FringeUtils" + "华为：hasNotchInScreen Exception");
        }
        if (hasNotch) {
            phoneFactory = HUAWEI;
            return hasNotch;
        }

        try {

            H5SDKLog.d("FringeUtils" + "hasNotchInScreen" + ",进入了oppo的判断");
            // A plain feature-flag lookup. It returns false when the flag is absent, so on other
            // devices this step does not throw.
            hasNotch = context.getPackageManager()
                    .hasSystemFeature("com.oppo.feature.screen.heteromorphism");

            H5SDKLog.d("FringeUtils" + "hasNotchInScreen" + ",oppo的判断结束：" + hasNotch);
        }
        catch (Exception e) {
            H5SDKLog.d("FringeUtils" + "hasNotchInScreen" + " oppo" + " hasNotchInScreen Exception");
        }

        if (hasNotch) {
            phoneFactory = OPPO;
            return hasNotch;
        }

        try {
            H5SDKLog.d("FringeUtils" + "hasNotchInScreen" + ",进入了Vivo的判断");
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // The queried feature mask is NOTCH_IN_SCREEN_VOIO, and the boolean result is used as
            // is.
            hasNotch = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
            H5SDKLog.d("FringeUtils" + "hasNotchInScreen" + ",vivo" + "判断结束：" + hasNotch);

        }
        catch (Exception e) {
            H5SDKLog.d("FringeUtils" + "hasNotchInScreen" + ",vivo" + " hasNotchInScreen Exception");

        }

        if (hasNotch) {
            phoneFactory = VIVO;
            return hasNotch;
        }

        try {
            H5SDKLog.d("FringeUtils" + "hasNotchInScreen" + ",进入了小米的判断");
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);

            // Hidden SystemProperties.getInt with a default of 0; only a value of exactly 1 counts
            // as a notch.
            int ret = (int) get.invoke(SystemProperties, "ro.miui.notch", 0);
            hasNotch = ret == 1;
            H5SDKLog.d("FringeUtils" + "hasNotchInScreen" + ",小米判断结束：" + hasNotch);

        }
        catch (Exception e) {
            // This probe logs through Log.e with its own tag instead of H5SDKLog.
            Log.e("Tools", "hasNotchInXiaomi Exception");
        }

        if (hasNotch)
            phoneFactory = XIAOMI;

        return hasNotch;
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return 像素
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // getIdentifier returns 0 for a missing resource, and the result then stays 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                result = context.getResources().getDimensionPixelSize(resourceId);
        }
        catch (Exception e) {

            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取华为机型的凹槽尺寸
     */
    public static int[] getHuaWeiNotchSize(Context context) {

        // Defaults to {0, 0}. The return inside finally hands back whatever ret holds, which is
        // the default on any failure, and it also discards any exception raised in this method.
        int[] ret = new int[]{0, 0};

        try {

            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);

        }
        catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        }
        catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        }
        catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        }
        finally {
            return ret;
        }
    }


    //------------------------------Vivo--------------------------------------//

    private static float vivoX = 0.09259259f;

    /**
     * The ratios scale the screen sides; for example, a 1000x2000 portrait screen gives
     * (int)(1000*0.0926) = 92 wide and (int)(2000*0.0118) = 23 high.
     */
    private static float vivoY = 0.011842106f;

    /**
     * 按屏幕比例估算vivo机型的凹槽尺寸
     */
    public static int[] getViVoNotchSize(Context context) {

        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // Portrait and landscape swap which ratio is applied, while the first element always
        // scales the width and the second the height.
        if (height > width) {

            return new int[]{(int) (width * vivoX), (int) (height * vivoY)};
        }

        else {
            return new int[]{(int) (width * vivoY), (int) (height * vivoX)};
        }
    }

    //------------------------------Oppo--------------------------------------//

    private static float oppoX = 0.3f;

    /**
     * The short-side ratio is 80/2280. On a 1000-wide portrait screen the width comes out at
     * (int)(1000*0.3) = 300, and on a 2280-high screen the height is about 80 px; truncation can
     * drop it by one.
     */
    private static float oppoY = 80f / 2280f;

    /**
     * 按屏幕比例估算oppo机型的凹槽尺寸
     */
    public static int[] getOppoNotchSize(Context context) {
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        if (height > width) {

            return new int[]{(int) (width * oppoX), (int) (height * oppoY)};
        }

        else {
            return new int[]{(int) (width * oppoY), (int) (height * oppoX)};
        }
    }
}
