/*
 * Turns an image file into a Base64 JPEG string. getImageBase64 decodes the file through
 * BitmapUtils, using a 500x500 target for a thumbnail and 1920x1920 otherwise, then hands the
 * bitmap to compressImage, which re-encodes it as JPEG and Base64-encodes the bytes. It also logs
 * whether the call runs on the main thread.
 */
package com.elvano.h5sdklib.utils;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * @Description: Bitmap转base64的工具类
 */
public class BitmapBase64 {

    /**
     * 获取base64
     *
     * @param imagePath   图片路径
     * @param isThumbnail 是否生成缩略图
     * @return 返回压缩后的base64
     */
    public static String getImageBase64(String imagePath, boolean isThumbnail) {
        H5SDKLog.d( "获取图片的base64,|图片路径为：" + imagePath);
        H5SDKLog.d( "获取图片的base64,判断当前线程是否为主线程 :" + (Looper.myLooper() == Looper.getMainLooper()));


        Bitmap bitmap = null;
        // The flag only picks the decode target size; both paths go through the same BitmapUtils
        // decode and the same compression.
        if (isThumbnail) {
            bitmap = getImageThumbnail(imagePath);
        }
        else {
            bitmap = BitmapUtils.decodeSampledBitmapFromFd(imagePath, 1920, 1920);
        }
        H5SDKLog.d( "获取图片的base64：获取bitmap完毕");
        return compressImage(bitmap);
    }

    /*
     * 压缩比例为500x500
     * 创建指定大小的缩略图
     */
    private static Bitmap getImageThumbnail(final String imgPath) {
        H5SDKLog.d( "压缩照片开始根据数据源来获取bitmap,进行缩略图处理");
        return BitmapUtils.decodeSampledBitmapFromFd(imgPath, 500, 500);
    }

    /**
     * 压缩图片并转为base64
     */
    public static String compressImage(Bitmap image) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // Quality is 40 of 100. A null bitmap makes this call throw, and the catch swallows
            // it, so nothing is written and the method returns the encoding of an empty array.
            image.compress(Bitmap.CompressFormat.JPEG, 40, os);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        byte[] bitmapBytes = os.toByteArray();
        // Base64.DEFAULT wraps long output with line breaks, so callers get a multi-line string
        // for any sizable image.
        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
    }

}
