/*
 * Launches the system content picker for images. When the user confirms, it resolves the returned
 * URIs into local file paths, capped at the picker's selectLimit, hands them to
 * AndroidImagePicker.onPicked and finishes. On cancel nothing is delivered. Non-file URIs are
 * copied into the cache directory so the receiver gets a readable path.
 */
package com.elvano.h5sdklib.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elvano.h5sdklib.utils.H5SDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开系统图片选择器，把选中的图片路径交给 AndroidImagePicker
 */
public class ImagePickActivity extends Activity {

    /**
     * Request code checked in onActivityResult; results under any other code are ignored apart
     * from finishing.
     */
    private static final int REQUEST_PICK = 1433;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity was recreated while the picker was already open;
        // starting it again would show a second picker, and the pending result still arrives in
        // onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multi-select is requested only when the limit exceeds one; providers may ignore the
        // extra, so the limit is enforced again when results arrive.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, AndroidImagePicker.getInstance().getSelectLimit() > 1);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<Uri>();
            // Multi-selection returns ClipData, while a single pick may return only getData, so
            // both are checked.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            List<String> paths = new ArrayList<String>();
            int limit = AndroidImagePicker.getInstance().getSelectLimit();
            // A URI that fails to read is logged and skipped without using up the limit: with
            // limit 2 and three URIs where the second fails, the first and third are kept.
            for (int i = 0; i < uris.size() && paths.size() < limit; i++) {
                try {
                    paths.add(toPath(uris.get(i), i));
                } catch (IOException e) {
                    H5SDKLog.d("ImagePickActivity:onActivityResult|读取图片失败：" + uris.get(i));
                }
            }
            AndroidImagePicker.getInstance().onPicked(paths);
        }
        // Finishing on every result, including cancel, removes this blank activity.
        finish();
    }

    /**
     * file:// 直接取路径，其它的复制到缓存目录
     */
    private String toPath(Uri uri, int index) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The index keeps names distinct when several copies are made in the same millisecond.
        File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + index + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }
}
