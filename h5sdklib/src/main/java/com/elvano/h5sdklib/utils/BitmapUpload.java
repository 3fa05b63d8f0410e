/*
 * Uploads images that were selected earlier and reports the result to the web page through
 * JavaScript callbacks. upLoad looks up each requested key in JSCache.imagePathMap and re-encodes
 * that image as a JPEG under the app's external files directory. It names each copy from a
 * timestamp, the per-install id from getDeviceCookie and the loop index, then attaches it as a
 * multipart part. An RSA-encrypted token listing the file names goes with the request, and
 * progress, success and failure are sent by loading javascript: URLs in the given web view. The
 * instance field imagePathMapNew carries key-to-name pairs from the loop into the success
 * callback.
 */
package com.elvano.h5sdklib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.h5sdklib.view.H5SDKWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 图片的上传
 */
public class BitmapUpload {
    private static final String IMAGE_UPLOAD_URL = "https://upload-service.example/Api/upload/h5sdk";


    //开辟一个私有文件给文件夹用来存储压缩好的缩略图

    public static final String ZIP_DIR = "/H5SDK/resource/";

    /**
     * Filled in upLoad and read in onSuccess to build result URLs. Nothing in this class clears
     * it, so an instance that is reused carries keys from earlier calls into later results.
     */
    public Map<String,String> imagePathMapNew = new HashMap<String,String>();

    /**
     * 图片的上传
     *
     * @param activity   当前地Activity
     * @param parameters 参数的Map
     * @param webView    当前最顶层的View
     */
    public void upLoad(final Activity activity, final Map<String, String> parameters, final H5SDKWebView webView) {

        try {
            // The keys value must be JSON array text whose entries are keys into
            // JSCache.imagePathMap. Malformed text throws JSONException, and the outer catch turns
            // that into a failCallback call.
            String keys = parameters.get("keys");
            final String resultCallBack = parameters.get("resultCallBack");
            final String progressCallBack = parameters.get("progressCallBack");
            final String failCallback = parameters.get("failCallback");

            //拿到key的列表
            JSONArray keysArray = new JSONArray(keys);
            // Copies go under the app-specific external files directory followed by ZIP_DIR, for
            // example <files dir>/H5SDK/resource/.
            String baseDir = activity.getExternalFilesDir(null) + ZIP_DIR;

            //创建文件
            creatImageDir(baseDir);

            //拿到token中的list所需的JSonArray
            JSONObject tokenObject = new JSONObject();
            JSONArray dataArray = new JSONArray();

            //拿到上传的参数
            RequestParams param = new RequestParams();
            for (int i = 0; i < keysArray.length(); i++) {
                // Seconds since the epoch, truncated to int. With the device id and loop index it
                // makes each name distinct within one call; for example, timestamp T, id C and
                // index 2 give the name T + C + "2.jpg".
                int timeStamp = (int) (System.currentTimeMillis() / 1000);
                String key = keysArray.getString(i);
                String imagePath = JSCache.imagePathMap.get(key);

                H5SDKLog.d( "BitmapUpload:upLoad|图片路径为：" + imagePath);

                String imageName = timeStamp + getDeviceCookie(activity) + i + ".jpg";
                String newPath = baseDir + imageName;
                H5SDKLog.d( "BitmapUpload:upLoad|目标图片路径：" + newPath);
                // The re-encoded copy is written before it is attached, so the File part points at
                // that copy and not at the original image.
                compressImage(imagePath, newPath);
                dataArray.put(i, imageName);
                // Part names run file0, file1 and so on, matching the positions of the same names
                // in dataArray.
                param.addBodyParameter("file" + i, new File(newPath), "image/jpg");
                imagePathMapNew.put(key,imageName);
            }

            //拿到token所需的参数
            int count = keysArray.length();
            int timeStamp = (int) (System.currentTimeMillis() / 1000);
            tokenObject.put("count", count);
            tokenObject.put("data", dataArray);
            tokenObject.put("ts", timeStamp);
            // The token is the JSON object {count, data, ts}, encrypted with the RSA public key
            // stored in the app assets and then Base64-encoded. The ts value here is taken after
            // all images are compressed, so it can differ from the timestamps in the file names.
            InputStream inPublic = activity.getResources().getAssets().open("rsa_public_key.pem");

            PublicKey publicKey = RSAUtils.loadPublicKey(inPublic);
            byte[] encryptByte = RSAUtils.encryptData(tokenObject.toString().getBytes(), publicKey);
            String token = Base64Utils.encode(encryptByte);
            param.addBodyParameter("token", token);

            //开始上传
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, IMAGE_UPLOAD_URL, param, new RequestCallBack<String>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // Only upload progress is reported. The fraction current/total goes to
                    // progressCallBack as text; for example, 512 of 2048 bytes gives "0.25".
                    if (isUploading) {
                        H5SDKLog.d( "BitmapUpload:upLoad|上传中，进度为：" + (float) current / total);
                        //开启进度回调
                        String callBackFuc = JSCache.getCallBackUrl(progressCallBack, (float) current / total + "");
                        webView.loadUrl(callBackFuc);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    H5SDKLog.d( "BitmapUpload:upLoad|响应为：" + response);
                    try {
                        JSONObject responeseObject = new JSONObject(response);
                        String code = responeseObject.getString("status");
                        // status is read as a string, and any value other than "0" goes to
                        // failCallback.
                        if (!code.equals("0")) {
                            String callBackFuc = JSCache.getCallBackUrl(failCallback, "上传失败");
                            webView.loadUrl(callBackFuc);
                        }
                        else {
                            JSONObject data = responeseObject.getJSONObject("data");
                            String urlPrefix = data.getString("url");

                            JSONArray urlArray = new JSONArray();
                            // Each result joins the server's url prefix with the generated name;
                            // for example, prefix P and name N.jpg give P + "N.jpg". HashMap
                            // iteration order applies, so the results are not guaranteed to follow
                            // upload order.
                            for (String key : imagePathMapNew.keySet()) {
                                String name = imagePathMapNew.get(key);
                                String url = urlPrefix + name;

                                //开始添加结果
                                JSONObject object = new JSONObject();
                                object.put("imageKey", key);
                                object.put("url", url);
                                urlArray.put(object);
                            }

                            String callBackFuc = JSCache.getCallBackUrl(resultCallBack, urlArray.toString());
                            webView.loadUrl(callBackFuc);
                        }
                    }
                    catch (JSONException e) {
                        // A response that lacks status, data or url, or is not JSON at all, ends
                        // up here and is reported through failCallback.
                        e.printStackTrace();
                        webView.loadUrl(JSCache.getCallBackUrl(failCallback, "上传失败"));
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    H5SDKLog.d( "BitmapUpload:upLoad|失败：" + msg + ",code:" + error.getExceptionCode());
                    // The library's message is appended after the fixed failure text, and
                    // getCallBackUrl escapes it.
                    String callBackFuc = JSCache.getCallBackUrl(failCallback, "上传失败:" + msg);
                    webView.loadUrl(callBackFuc);
                }
            });
        }
        catch (JSONException e) {
            // The callback name is read again from parameters because the local copy exists only
            // inside the try block. This also covers failures before the request is sent, such as
            // asset loading or encryption errors.
            e.printStackTrace();
            webView.loadUrl(JSCache.getCallBackUrl(parameters.get("failCallback"), "上传失败"));
        }
        catch (Exception e) {
            e.printStackTrace();
            webView.loadUrl(JSCache.getCallBackUrl(parameters.get("failCallback"), "上传失败"));
        }
    }

    /**
     * Decodes with a 1920x1920 target and re-encodes at JPEG quality 100 into memory, then writes
     * the bytes only if targetPath does not exist yet; an existing file is left untouched. IO
     * errors are printed and swallowed, so the caller attaches the path either way.
     */
    public static void compressImage(String imagePath, String targetPath) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(imagePath, 1920, 1920);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        File targetFile = new File(targetPath);
        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(targetPath)) {
                    fos.write(os.toByteArray());
                    fos.flush();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    private static final String PREFERENCE_NAME = "H5SDK_JSDISK_CACHE";

    /**
     * Returns an eight-letter id kept in preferences and creates it on first use. The file name
     * equals JSCache.PREFERENCE_NAME, so both classes read and write the same preferences file.
     */
    public static String getDeviceCookie(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String deviceCookie = preferences.getString("device_cookie", "");
        if (!TextUtils.isEmpty(deviceCookie))
            return deviceCookie;
        else {
            Random random = new Random();
            char[] keys = new char[8];
            for (int i = 0; i < keys.length; i++) {
                // Upper or lower case is picked with equal odds, then one of 26 letters is added.
                // Since 65 is 'A' and 97 is 'a' in ASCII, every character falls in A-Z or a-z.
                keys[i] = (char) ((random.nextInt(2) % 2 == 0 ? 65 : 97) + random.nextInt(26));
            }
            String newCookie = String.valueOf(keys);
            // commit writes synchronously, so the id is stored before it is returned and later
            // calls reuse it.
            preferences.edit().putString("device_cookie", newCookie).commit();
            return newCookie;
        }
    }

    /**
     * 创建图片文件夹
     * @param baseDir
     */
    public static void creatImageDir(String baseDir) {
        File dir = new File(baseDir);
        if (!dir.exists()) {
            H5SDKLog.d( "BitmapUpload:creatImageDir|创建文件夹：" + dir.getAbsolutePath());
            // mkdirs also creates missing parent folders; its boolean result is not checked.
            dir.mkdirs();
        }
    }

    /**
     * 删除缓存的文件
     */
    public static void deleteCacheFile() {
        // Deletes the elvano folder at the root of shared external storage and everything under
        // it. That is a different location from the ZIP_DIR copies, which sit under
        // getExternalFilesDir.
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String elvanoDir = "/elvano/";
        File file = new File(basePath + elvanoDir);
        RecursionDeleteFile(file);
    }

    /**
     * Deletes depth-first: files are deleted directly, and a directory only after its children,
     * because a non-empty directory cannot be removed. A path that does not exist is neither a
     * file nor a directory and is skipped. A null from listFiles is treated like an empty
     * directory.
     */
    private static void RecursionDeleteFile( File file){
        if(file.isFile()){
            file.delete();
            return;
        }

        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            if(childFile == null || childFile.length == 0){
                file.delete();
                return;
            }

            for(File f : childFile){
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }
}
