/*
 * Chooses where speech recordings live and keeps those folders small. init picks external storage
 * under im/speech when write permission is granted and media is mounted, otherwise the app's files
 * directory under speech. It then creates the pcm and wav folders, deletes files last modified
 * more than two days ago and trims each folder to at most its ten newest files. getPcmDirectory,
 * getWavDirectory and getFileName build the paths SpeechControl records into, and they read the
 * Activity stored by init, so init must run first.
 */
package com.elvano.h5sdklib.speech;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.elvano.h5sdklib.speech.util.PermissionUtils;
import com.elvano.h5sdklib.utils.BitmapUpload;
import com.elvano.h5sdklib.utils.H5SDKLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

    /**
     * Two days in milliseconds: 2 * 24 * 3600 * 1000 = 172,800,000, which fits in int arithmetic
     * before widening to long.
     */
    private static final long TWO_DAY = 2 * 24 * 3600 * 1000;

    /**
     * Upper bound on files kept per folder by initFiles; COUNT_PCM applies to the pcm folder and
     * COUNT_WAV to the wav folder.
     */
    private static final int COUNT_PCM = 10;

    private static final int COUNT_WAV = 10;

    private Activity activity;

    private FileManager() {
    }


    private static FileManager instance = null;

    /**
     * Lazily created single instance; the Activity stored by init is shared by every caller.
     */
    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        H5SDKLog.d("FileManager:init|check file");

        boolean canWrite = PermissionUtils.checkWriteExternalStorage(activity);
        if (canWrite && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            initDirect(Environment.getExternalStorageDirectory() + "/im/speech/pcm");
            initDirect(Environment.getExternalStorageDirectory() + "/im/speech/wav");
            // Age pruning runs before the count trim, so the trim only considers files that
            // survived the two-day cutoff.
            DeleteFileTwoDayAgo(Environment.getExternalStorageDirectory() + "/im/speech/pcm");
            DeleteFileTwoDayAgo(Environment.getExternalStorageDirectory() + "/im/speech/wav");
            initFiles(Environment.getExternalStorageDirectory() + "/im/speech/pcm", COUNT_PCM);
            initFiles(Environment.getExternalStorageDirectory() + "/im/speech/wav", COUNT_WAV);
        } else {
            initDirect(activity.getFilesDir().getAbsolutePath() + "/speech/pcm");
            initDirect(activity.getFilesDir().getAbsolutePath() + "/speech/wav");
            DeleteFileTwoDayAgo(activity.getFilesDir().getAbsolutePath() + "/speech/pcm");
            DeleteFileTwoDayAgo(activity.getFilesDir().getAbsolutePath() + "/speech/wav");
            initFiles(activity.getFilesDir().getAbsolutePath() + "/speech/pcm", COUNT_PCM);
            initFiles(activity.getFilesDir().getAbsolutePath() + "/speech/wav", COUNT_WAV);
        }

        H5SDKLog.d("FileManager:init|check complete");
    }

    private void initDirect(String fileDirect) {
        File file = new File(fileDirect);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void DeleteFileTwoDayAgo(String fileDirect) {
        File directory = new File(fileDirect);
        if (!directory.isDirectory()) return;
        File[] files = new File(fileDirect).listFiles();
        H5SDKLog.d("FileManager:DeleteFileTwoDayAgo|check direct:" + fileDirect);
        for (int i = 0; i < files.length; i++) {
            // Compares modification time with now; a file touched 49 hours ago (176,400,000 ms)
            // exceeds TWO_DAY and is deleted.
            if (System.currentTimeMillis() - files[i].lastModified() > TWO_DAY) {
                H5SDKLog.d("FileManager:DeleteFileTwoDayAgo|超过两天的文件删除:" + files[i].getAbsolutePath());
                files[i].delete();
            }
        }
    }

    private void initFiles(String fileDirect, int count) {
        File directory = new File(fileDirect);
        if (!directory.isDirectory()) return;
        File[] files = new File(fileDirect).listFiles();
        H5SDKLog.d("FileManager:initFiles|check direct:" + fileDirect);
        if (files.length > count) {
            List<File> list = new ArrayList<>();
            File old = null;
            // Selection pass: each round picks the newest file not yet in list, so list ends up
            // ordered newest first; among equal times the earlier array entry wins because the
            // comparison is strict.
            for (int i = 0; i < files.length; i++) {
                for (int n = 0; n < files.length; n++) {
                    if (!list.contains(files[n])) {
                        old = files[n];
                        break;
                    }
                }
                for (int j = 0; j < files.length; j++) {
                    if (files[j].lastModified() - old.lastModified() > 0 && !list.contains(files[j])) {
                        old = files[j];
                    }
                }
                list.add(old);
            }

            // Everything after the first count entries is deleted, e.g. 12 files with count 10
            // lose the two oldest.
            for (int j = count; j < list.size(); j++) {
                H5SDKLog.d("FileManager:initFiles|delete：" + list.get(j).getName());
                list.get(j).delete();
            }
        }
    }

    public String getPcmDirectory() {
        return getDirectory() + "/pcm";
    }

    public String getWavDirectory() {
        return getDirectory() + "/wav";
    }

    private String getDirectory() {
        // A non-empty path from SpeechConfig takes precedence over both default locations and is
        // returned unchanged.
        String path = SpeechConfig.getInstance().getmLocalPath();

        if (!TextUtils.isEmpty(path)) {
            return path;
        }

        File file;
        boolean canWrite = PermissionUtils.checkWriteExternalStorage(activity);
        if (canWrite && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStorageDirectory() + "/im/speech");
        } else {
            file = new File(activity.getFilesDir().getAbsolutePath() + "/speech");
        }
        return file.getAbsolutePath();
    }

    public String getFileName() {
        // The name is the Unix time in seconds followed by the device cookie, so two recordings in
        // the same second on one device get the same name.
        int now = (int) (System.currentTimeMillis() / 1000);
        String cookie = BitmapUpload.getDeviceCookie(activity);
        return now + cookie;
    }
}
