/*
 * Keeps one process-wide picker whose fields carry a request to ImagePickActivity and back.
 * pickMulti or pickAndCrop stores a listener and its settings, then starts that activity, which
 * reads selectLimit and later calls onPicked with file paths. onPicked either crops the first
 * image or wraps every path, depending on which listener is set. takePicture is separate: it
 * launches a camera app and records the target file for the caller to read once the result
 * returns.
 */
package com.elvano.h5sdklib.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elvano.h5sdklib.imagepicker.bean.ImageItem;
import com.elvano.h5sdklib.utils.BitmapUtils;
import com.elvano.h5sdklib.utils.H5SDKLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图、裁剪和拍照：选图交给系统的图片选择器（见 ImagePickActivity），结果交给监听
 */
public class AndroidImagePicker {

    /**
     * Read by ImagePickActivity both to request multi-select and to cap how many paths it returns.
     */
    private int selectLimit = 9;
    private int cropSize;
    private String currentPhotoPath;
    private OnImagePickCompleteListener pickListener;
    private OnImageCropCompleteListener cropListener;

    private static AndroidImagePicker instance = null;

    public static synchronized AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    /**
     * 选取多张图片，最多 selectLimit 张
     */
    public void pickMulti(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        pickListener = listener;
        // Only one listener is kept at a time; onPicked tests cropListener first, so a stale one
        // must be cleared here.
        cropListener = null;
        activity.startActivity(new Intent(activity, ImagePickActivity.class));
    }

    /**
     * 选取一张图片，居中裁成正方形并缩放为 cropSize
     */
    public void pickAndCrop(Activity activity, boolean showCamera, int cropSize, OnImageCropCompleteListener listener) {
        this.cropSize = cropSize;
        cropListener = listener;
        pickListener = null;
        // The limit stays at 1 after this call and pickMulti does not reset it, so a later
        // multi-pick returns one image unless setSelectLimit is called first.
        selectLimit = 1;
        activity.startActivity(new Intent(activity, ImagePickActivity.class));
    }

    /**
     * 拍照，照片保存在 getCurrentPhotoPath
     */
    public void takePicture(Activity activity, int requestCode) throws IOException {
        // getExternalFilesDir returns null when external storage is unavailable, hence the
        // fallback to the internal files directory.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        // createTempFile adds random characters after the prefix, so names stay unique within one
        // millisecond; the empty file exists before the camera runs.
        File photo = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
        currentPhotoPath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        activity.startActivityForResult(intent, requestCode);
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /**
     * 通知媒体库扫描新照片
     */
    public static void galleryAddPic(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public void onDestroy() {
        pickListener = null;
        cropListener = null;
    }

    /**
     * ImagePickActivity 选好图片后调用
     */
    void onPicked(List<String> paths) {
        H5SDKLog.d("AndroidImagePicker:onPicked|选中图片数：" + paths.size());
        // With an empty path list the crop branch is skipped, and because pickAndCrop cleared
        // pickListener, nothing is delivered.
        if (cropListener != null && !paths.isEmpty()) {
            // Decodes at reduced resolution near cropSize; if decoding returns null, no callback
            // is made at all.
            Bitmap source = BitmapUtils.decodeSampledBitmapFromFd(paths.get(0), cropSize, cropSize);
            if (source == null) {
                return;
            }
            int side = Math.min(source.getWidth(), source.getHeight());
            // Cuts the centred square: for a decoded 800x600 bitmap, side is 600, the left offset
            // (800-600)/2 = 100 and the top offset 0.
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
            // The ratio is output size over source square side, so cropSize 300 from side 600
            // gives 0.5.
            cropListener.onImageCropComplete(Bitmap.createScaledBitmap(square, cropSize, cropSize, true), cropSize / (float) side);
        } else if (pickListener != null) {
            List<ImageItem> items = new ArrayList<ImageItem>();
            for (String path : paths) {
                items.add(new ImageItem(path));
            }
            pickListener.onImagePickComplete(items);
        }
    }

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }

    public interface OnImageCropCompleteListener {
        void onImageCropComplete(Bitmap bmp, float ratio);
    }
}
