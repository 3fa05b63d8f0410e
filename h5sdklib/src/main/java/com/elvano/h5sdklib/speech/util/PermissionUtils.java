/*
 * Reports whether external storage may be written: devices before API 23 always answer true, newer
 * ones ask the Activity for the runtime grant.
 */
package com.elvano.h5sdklib.speech.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    /**
     * 是否有SD卡写权限（6.0以下安装时已授予）
     */
    public static boolean checkWriteExternalStorage(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }
}
