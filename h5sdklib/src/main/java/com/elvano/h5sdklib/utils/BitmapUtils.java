/*
 * Decodes an image file at reduced size in two passes over the same path. The first pass reads
 * only the bounds, a power-of-two sample size is picked from them, and the second pass decodes
 * pixels with that size.
 */
package com.elvano.h5sdklib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 按目标宽高的2的幂次采样解码图片，失败返回 null
     */
    public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
            int sampleSize = 1;
            // The size doubles while the next halving still meets both targets; a 4000×3000 image
            // with a 1000×700 target goes 1 → 2 → 4 and stops, because 4000 / 8 = 500 < 1000,
            // giving a 1000×750 bitmap.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            // 第二次解码从文件开头重新读取
            in.close();
            in = new FileInputStream(path);
            // BitmapFactory returns null here when the data cannot be decoded, so callers get null
            // from both that and the IOException branch.
            return BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
        } catch (IOException e) {
            H5SDKLog.d("BitmapUtils:decodeSampledBitmapFromFd|读取图片失败：" + path);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
