/*
 * Exposes bridge methods that page JavaScript can call, and turns each call into a Message on the
 * handler given to the constructor, so the work runs on that handler's thread rather than on the
 * WebView bridge thread that invokes these methods. Every method picks a HandleConstant code. A
 * single argument travels as the message's obj, and several arguments travel as a String-to-String
 * map built by map. pickImage also uses arg1. The receiving handler must read the exact map keys
 * used here.
 */
package com.elvano.h5sdklib.bean;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.elvano.h5sdklib.WebActivity.HandleConstant;
import com.elvano.h5sdklib.utils.H5SDKLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面中名为 H5SDK 的 JS 对象，每个方法把消息交给 DialogView 的 handler 处理
 */
public class JSWebObject {

    /**
     * Receives every message; it must be non-null before any bridge call, since send and pickImage
     * dereference it directly.
     */
    private Handler handler;
    private Activity activity;

    public JSWebObject(Handler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * Obtains a pooled Message carrying what and obj and queues it; delivery is asynchronous, so
     * the bridge call returns before the handler acts.
     */
    private void send(int what, Object obj) {
        H5SDKLog.d("JSWebObject:send|what:" + what);
        Message message = handler.obtainMessage(what, obj);
        handler.sendMessage(message);
    }

    /**
     * Pairs arguments as key, value, key, value. With an odd count the last key is dropped, a
     * repeated key keeps its later value, and null values are stored as null; map("msg", "hi",
     * "jsFuc") yields {msg=hi}.
     */
    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @JavascriptInterface
    public void playVideo(String url) {
        send(HandleConstant.PLAY_VIDEO, url);
    }

    @JavascriptInterface
    public void share(String types, String parameter, String jsFunc) {
        // The callback name goes under "jsFunc" here, whereas showDialog, playRecord, payProtocol
        // and commonProtocol store theirs under the key "jsFuc".
        send(HandleConstant.SHARE, map("types", types, "parameter", parameter, "jsFunc", jsFunc));
    }

    @JavascriptInterface
    public void showDialog(String msg, String jsFunc) {
        send(HandleConstant.SHOW_DIALOG, map("msg", msg, "jsFuc", jsFunc));
    }

    @JavascriptInterface
    public void pickImage(String jsFunc, int count) {
        // Built by hand rather than through send because the image count rides in arg1 alongside
        // the callback name in obj.
        Message message = handler.obtainMessage(HandleConstant.PICK_IMAGE, jsFunc);
        message.arg1 = count;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void openCamera(String jsFunc) {
        send(HandleConstant.OPEN_CAMERA, jsFunc);
    }

    /**
     * 1.1版本中只输出日志
     */
    @JavascriptInterface
    public void pay(String msg) {
        send(HandleConstant.PAY, map("msg", msg));
    }

    @JavascriptInterface
    public void close() {
        // Calls without arguments send a null obj, so the handler must not read obj for these
        // codes.
        send(HandleConstant.CLOSE, null);
    }

    @JavascriptInterface
    public void getInfo(String jsFunc) {
        send(HandleConstant.GET_INFO, jsFunc);
    }

    @JavascriptInterface
    public void uploadImage(String keys, String resultCallBack, String progressCallBack, String failCallback) {
        send(HandleConstant.UPLOAD_IMAGE, map("keys", keys, "resultCallBack", resultCallBack,
                "progressCallBack", progressCallBack, "failCallback", failCallback));
    }

    @JavascriptInterface
    public void startRecord(String jsFunc) {
        send(HandleConstant.START_RECORD, jsFunc);
    }

    @JavascriptInterface
    public void stopRecord() {
        send(HandleConstant.STOP_RECORD, null);
    }

    @JavascriptInterface
    public void playRecord(String resId, String jsFunc) {
        send(HandleConstant.PLAY_RECORD_START, map("resId", resId, "jsFuc", jsFunc));
    }

    @JavascriptInterface
    public void pauseRecord(String resId) {
        send(HandleConstant.PLAY_RECORD_PAUSE, resId);
    }

    @JavascriptInterface
    public void stopPlayRecord(String resId) {
        send(HandleConstant.PLAY_RECORD_STOP, resId);
    }

    @JavascriptInterface
    public void uploadRecord(String resId, String resultCallBack, String progressCallBack, String failCallback) {
        send(HandleConstant.UP_LOAD_RECORD, map("resId", resId, "resultCallBack", resultCallBack,
                "progressCallBack", progressCallBack, "failCallback", failCallback));
    }

    @JavascriptInterface
    public void cropImage(String jsFunc) {
        send(HandleConstant.CROP_IMAGE, jsFunc);
    }

    @JavascriptInterface
    public void showMenu() {
        send(HandleConstant.SHOW_MEUN, null);
    }

    @JavascriptInterface
    public void hideMenu() {
        send(HandleConstant.HIDE_MEUN, null);
    }

    @JavascriptInterface
    public void hideAll() {
        send(HandleConstant.HIDE_ALL, null);
    }

    @JavascriptInterface
    public void payProtocol(String productId, String jsFunc) {
        // The product id is stored under the key "msg", the same key commonProtocol uses for its
        // message.
        send(HandleConstant.PAY_PROTOCOL, map("msg", productId, "jsFuc", jsFunc));
    }

    @JavascriptInterface
    public void commonProtocol(String msg, String jsFunc) {
        send(HandleConstant.COMMON_PROTOCOL, map("msg", msg, "jsFuc", jsFunc));
    }
}
