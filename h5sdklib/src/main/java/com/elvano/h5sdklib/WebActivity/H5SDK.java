/*
 * Single shared entry point that checks a URL and a user-info map, initialises ShareSDK through
 * reflection once, and opens a DialogView that shows the page. The host registers pay, protocol
 * and close callbacks first. Whether each callback is registered is recorded in a static Config
 * flag, while the callback objects are kept on this instance. Lifecycle, activity-result and page
 * messages are passed on to the current view only while Config.isMainViewShowing is true, which
 * keeps these calls from reaching a view that was never created. The view reference is set by
 * open, or replaced through setView.
 */
package com.elvano.h5sdklib.WebActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvano.h5sdklib.utils.Config;
import com.elvano.h5sdklib.utils.H5SDKLog;
import com.elvano.h5sdklib.view.CloseListener;
import com.elvano.h5sdklib.view.H5SDKPayCallBack;
import com.elvano.h5sdklib.view.H5SDKProtocolCallBack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Description:  提供跳转H5界面时的操作
 * see {@link DialogView}
 */

public class H5SDK {
    /**
     * Counts calls to open that passed the null and URL checks. Open goes on only when the count
     * becomes 1, and nothing in this class resets it, so later calls return early until some other
     * code sets it back to 0.
     */
    public int clickTime = 0; //点击的次数
    /**
     * Whether a pay callback is registered is read from Config.isPayCallBackAvail, not from this
     * field being null.
     */
    protected H5SDKPayCallBack h5SDKPayCallBack;//充值约定回调
    protected H5SDKProtocolCallBack h5SDKProtocolCallBack;
    protected CloseListener closeListener;//h5界面close的回调接口
    /**
     * Null until open or setView assigns it; the forwarding methods rely on the
     * Config.isMainViewShowing check rather than a null check.
     */
    protected DialogView view;//实际的view
    private String tag = "H5SDK";//打印日志的需要

    /**
     * Holder idiom: the Instance class is loaded and the singleton is built on the first call, and
     * JVM class initialisation runs that construction once, even across threads.
     */
    public static H5SDK getInstance() {
        return Instance.instance;
    }

    /**
     * 打开H5界面
     * @param userInfo 传递的参数
     * @param url  域名
     * @param activity 当前上下文
     */
    public void open(Map<String,String> userInfo,String url,Activity activity ) {
        // A null activity or map is only logged and no toast is shown, because a null activity
        // gives no context for one.
        if(activity == null || userInfo == null) {
            H5SDKLog.d("H5SDK\uff1aopen|activity,userInfo\u5176\u4e2d\u6709\u4e00\u4e2a\u4e3a\u7a7a");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(activity, "\u94fe\u63a5\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!url.startsWith("http")) {
            Toast.makeText(activity, "\u94fe\u63a5\u6ca1\u6709\u4ee5http\u5f00\u5934", Toast.LENGTH_SHORT).show();
            return;
        }
        // The count is raised after validation, so rejected URLs do not use up the single allowed
        // open: the first valid call makes it 1 and goes on, and the second makes it 2 and
        // returns.
        clickTime++;
        if (clickTime > 1) {
            return;
        }

        // The secret is logged as *** when present, while every other value, including the app
        // key, is logged as given; an absent key is printed as null by string concatenation.
        H5SDKLog.d("H5SDK\uff1aopen|\u6253\u5f00\u94fe\u63a5\u4f20\u9012\u7684\u53c2\u6570\u4e3a,ticket:"
                + userInfo.get("ticket")
                +",gameId:"+ userInfo.get("gameId")
                + ",opId:"+ userInfo.get("opId")
                + ",vipGrade:"+ userInfo.get("vipGrade")
                + ",serverId:"+ userInfo.get("serverId")
                + ",serverName:"+ userInfo.get("serverName")
                + ",roleId:"+ userInfo.get("roleId")
                + ",roleName:"+ userInfo.get("roleName")
                + ",level:"+ userInfo.get("level")
                + ",extend:"+ userInfo.get("extend")
                + ",closeNotch:"+ userInfo.get("closeNotch")
                + ",mobAppKey:"+ userInfo.get("mobAppKey")
                + ",mobAppSecret:"+ (TextUtils.isEmpty(userInfo.get("mobAppSecret")) ? "" : "***")
                + ",url:" + url);

        //初始化shareSDK，已经初始化过则在initShareSDK中直接返回
        initShareSDK(activity,userInfo.get("mobAppKey"),userInfo.get("mobAppSecret"));
        //展示H5界面
        view = new DialogView(userInfo,url, activity);
        // The new DialogView replaces any earlier reference in view, and a failed initShareSDK
        // above is only logged and does not stop the show.
        view.show();
    }

    /**
     * 处理h5界面中充值成功后的回调
     * @param h5SDKPayCallBack 回调接口
     */
    public void payProtocol(H5SDKPayCallBack h5SDKPayCallBack) {
        // Passing null only clears the flag; the previously stored callback object stays in the
        // field.
        if (h5SDKPayCallBack != null) {
            this.h5SDKPayCallBack = h5SDKPayCallBack;
            Config.isPayCallBackAvail = true;
        } else {
            Config.isPayCallBackAvail = false;
        }
    }

    /**
     * 调用handler中充值成功的回调函数
     * @param cpOrderId cp订单号
     */
    public void getOrderIdSuccess(String cpOrderId) {
        // Dropped silently when no main view is showing, for example when a result arrives before
        // open or after close.
        if (!Config.isMainViewShowing) return;
        view.getOrderIdSuccess(cpOrderId);
    }

    /**
     * Follows the same pattern as payProtocol for the general protocol callback: a null argument
     * clears only Config.isProtocolCallBackAvail.
     */
    public  void commonProtocol(H5SDKProtocolCallBack h5SDKProtocolCallBack) {
        if (h5SDKProtocolCallBack != null) {
            this.h5SDKProtocolCallBack = h5SDKProtocolCallBack;
            Config.isProtocolCallBackAvail = true;
        } else {
            Config.isProtocolCallBackAvail = false;
        }
    }

    public void commonProtocolCallback(String msg) {
        // A message that arrives while no main view is showing is discarded, not queued.
        if (!Config.isMainViewShowing) return;
        view.commonProtocolCallback(msg);
    }

    /**
     *
     * @param listener 当关闭h5界面的时候调用
     */
    public void viewCloseListener(CloseListener listener) {
        // A null listener clears only Config.isCloseListenerAvail, and any earlier listener object
        // stays stored.
        if (listener != null) {
            closeListener = listener;
            Config.isCloseListenerAvail = true;
        } else {
            Config.isCloseListenerAvail = false;
        }
    }

    /**
     *
     * @param requestCode 当申请权限的时候传递过来的值
     * @param resultCode 当申请权限的时候传递过来的值
     * @param data intent 传值 RESULT RESULT_SUCCESS RESULT_FAILED
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch below dereferences view, so this guard is what keeps a result from reaching
        // a view that was never set.
        if (!Config.isMainViewShowing) return;
        H5SDKLog.d(tag + ":onActivityResult|requestCode:"
                +requestCode+",resultCode:"
                +resultCode);
        switch (requestCode) {
            // This code goes straight to the view with no check of resultCode or data; the view
            // decides what they mean.
            case 1431:
                view.onActivityResult(requestCode,resultCode,data);
                break;
            case PermissionConstant.REQUEST_CODE_CROP_IMAGE:
                // PermissionActivity finishes with the request code as its result code, so a match
                // means the result came from it. A missing RESULT extra reads as RESULT_FAILED.
                if (resultCode == requestCode && data != null) {
                    int result = data.getIntExtra(PermissionConstant.RESULT, PermissionConstant.RESULT_FAILED);
                    // Example: request 5196 that comes back with result code 5196 and RESULT 11
                    // runs dealCropImage, while RESULT 10 or a missing extra shows the permission
                    // toast and returns.
                    if (result != PermissionConstant.RESULT_SUCCESS) {
                        Toast.makeText(view.getContext(), "\u7f3a\u5c11SD\u5361\u6216\u8005\u76f8\u673a\u6743\u9650", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    view.dealCropImage();
                } else {
                    H5SDKLog.d(tag
                            + ":onActivityResult|\u8bf7\u6c42\u6743\u9650\u8fd4\u56de\u7684\u503c\u4e0d\u5bf9\u6216\u8005data\u4e3anull\uff0c\u5f53\u505a\u6ca1\u6709SD\u5361\u6743\u9650");
                    Toast.makeText(view.getContext(), "\u7f3a\u5c11SD\u5361\u6216\u8005\u76f8\u673a\u6743\u9650", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            // Unlike the other permission cases, a granted permission here calls nothing on the
            // view.
            case PermissionConstant.REQUEST_CODE_RECORD_AUDIO:
                if (resultCode == requestCode && data != null) {
                    int result = data.getIntExtra(PermissionConstant.RESULT, PermissionConstant.RESULT_FAILED);
                    if (result != PermissionConstant.RESULT_SUCCESS) {
                        Toast.makeText(view.getContext(), "\u7f3a\u5c11\u5f55\u97f3\u6743\u9650", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //权限申请成功后提示用户重新点击开始录音
                    Toast.makeText(view.getContext(), "\u518d\u6b21\u70b9\u51fb\u5f00\u59cb\u5f55\u97f3", Toast.LENGTH_SHORT).show();
                } else {
                    H5SDKLog.d(tag
                            + ":onActivityResult|\u8bf7\u6c42\u6743\u9650\u8fd4\u56de\u7684\u503c\u4e0d\u5bf9\u6216\u8005data\u4e3anull\uff0c\u5f53\u505a\u6ca1\u6709\u5f55\u97f3\u6743\u9650");
                    Toast.makeText(view.getContext(), "\u7f3a\u5c11\u5f55\u97f3\u6743\u9650", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case PermissionConstant.REQUEST_CODE_CAMERA:
                if (resultCode == requestCode && data != null) {
                    int result = data.getIntExtra(PermissionConstant.RESULT, PermissionConstant.RESULT_FAILED);
                    if (result != PermissionConstant.RESULT_SUCCESS) {
                        Toast.makeText(view.getContext(), "\u7f3a\u5c11SD\u5361\u6216\u8005\u76f8\u673a\u6743\u9650", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only reached when the permission result was RESULT_SUCCESS; the view then
                    // carries on with the camera action.
                    view.dealCamera();
                } else {
                    H5SDKLog.d(tag
                            + ":onActivityResult|\u8bf7\u6c42\u6743\u9650\u8fd4\u56de\u7684\u503c\u4e0d\u5bf9\u6216\u8005data\u4e3anull\uff0c\u5f53\u505a\u6ca1\u6709SD\u5361\u6743\u9650");
                    Toast.makeText(view.getContext(), "\u7f3a\u5c11SD\u5361\u6216\u8005\u76f8\u673a\u6743\u9650", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case PermissionConstant.REQUEST_CODE_PICK:
                if (resultCode == requestCode && data != null) {
                    int result = data.getIntExtra(PermissionConstant.RESULT, PermissionConstant.RESULT_FAILED);
                    if (result != PermissionConstant.RESULT_SUCCESS) {
                        Toast.makeText(view.getContext(), "\u7f3a\u5c11SD\u5361\u6743\u9650", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Same check as the camera case, with a storage-only permission toast on
                    // failure.
                    view.dealPickImage();
                } else {
                    H5SDKLog.d(tag
                            + ":onActivityResult|\u8bf7\u6c42\u6743\u9650\u8fd4\u56de\u7684\u503c\u4e0d\u5bf9\u6216\u8005data\u4e3anull\uff0c\u5f53\u505a\u6ca1\u6709SD\u5361\u6743\u9650");
                    Toast.makeText(view.getContext(), "\u7f3a\u5c11SD\u5361\u6743\u9650", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            // Sharing is not blocked by a denied permission: the failed-result path and the
            // mismatched path both warn by toast and still call dealShare.
            case PermissionConstant.REQUEST_CODE_SHARE:
                if (resultCode == requestCode && data != null) {
                    int result = data.getIntExtra(PermissionConstant.RESULT, PermissionConstant.RESULT_FAILED);
                    if (result != PermissionConstant.RESULT_SUCCESS) {
                        Toast.makeText(view.getContext(), "\u7f3a\u5c11SD\u5361\u6743\u9650\uff0c\u5fae\u4fe1\u5206\u4eab\u4f1a\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                    view.dealShare();
                } else {
                    H5SDKLog.d(tag
                            + ":onActivityResult|\u8bf7\u6c42\u6743\u9650\u8fd4\u56de\u7684\u503c\u4e0d\u5bf9\u6216\u8005data\u4e3anull\uff0c\u5f53\u505a\u6ca1\u6709\u5206\u4eab\u6743\u9650");
                    Toast.makeText(view.getContext(), "\u7f3a\u5c11SD\u5361\u6743\u9650\uff0c\u5fae\u4fe1\u5206\u4eab\u4f1a\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    // dealShare runs even when the result did not match or data was null, so the
                    // share is tried without the permission.
                    view.dealShare();
                    return;
                }
                break;
            // Unlisted codes, REQUEST_CODE_DEFAULT among them, are ignored after the log line.
            default:
                break;
        }
    }

    public void onResume() {
        // The host's resume is passed on only while the main view is showing, and is skipped
        // otherwise.
        if (!Config.isMainViewShowing) return;
        H5SDKLog.d(tag + "|onResume");
        view.onResume();
    }

    public void onPause() {
        // Pause follows the same guard as onResume, so a pause before open or after close never
        // reaches the view.
        if (!Config.isMainViewShowing) return;
        H5SDKLog.d(tag + "|onPause");
        view.onPause();
    }

    /**
     * 接收WebViewActivity生成的view
     */
    public void setView(DialogView view) {
        // Replaces the reference without closing or checking any existing view, and later
        // forwarding calls go to this one.
        this.view = view;
    }

    /**
     * 关闭h5界面
     */
    public void closeView() {
        // Without this guard, closing before anything was opened would dereference an unset view.
        if (!Config.isMainViewShowing) return;
        view.remove();
    }

    /**
     *
     * @param mobAppKey 分享appkey
     * @param mobAppSecret 分享appsecret
     * 根据传递过来的appKey和appSecret的有无决定使用shareSDK的版本：
     *  两者都不为空按照3.x初始化
     *  只要mobAppKey或者mobAppSecret有一个为空就按照初始化2.x的处理
     *  初始化成功后 Config.isShareSDKInit = true
     */
    private void initShareSDK(Activity activity,String mobAppKey,String mobAppSecret) {
        // Once either branch succeeds, later opens skip init entirely, even if they pass a
        // different key or secret.
        if (Config.isShareSDKInit) {    //已经初始化过的
            return;
        }
        // The ShareSDK class and method are looked up by name, so the library only has to be
        // present at runtime; if it is absent, this path ends in the ClassNotFoundException
        // branch.
        if(TextUtils.isEmpty(mobAppKey) || TextUtils.isEmpty(mobAppSecret)) {
            //按照2.x处理,参数为空
            H5SDKLog.d("\u4f20\u9012\u7684\u53c2\u6570\u4e3a\u7a7a\uff0c\u9ed8\u8ba4\u4e3a2.x\u7248\u672c\u7684sharesdk");
            try {
                Class<?> shareSdkClass = Class.forName("cn.sharesdk.framework.ShareSDK");
                if(shareSdkClass != null) {
                    Method method = shareSdkClass.getMethod("initSDK",Context.class);
                    // The receiver is null because initSDK is invoked as a static method, and any
                    // exception it throws arrives wrapped as InvocationTargetException.
                    method.invoke(null,activity);
                    Config.isShareSDKInit = true;
                    H5SDKLog.d(tag +":initShareSDK,\u521d\u59cb\u5316ShareSdk\u6210\u529f");
                }
            } catch (IllegalAccessException e) {
                // Each failure leaves the flag false, so the next successful open tries init
                // again.
                Config.isShareSDKInit = false;
                H5SDKLog.d(tag +":initShareSDK,\u521d\u59cb\u5316ShareSdk\u5931\u8d25:IllegalAccessException");
            } catch (InvocationTargetException e) {
                Config.isShareSDKInit = false;
                H5SDKLog.d(tag +":initShareSDK,\u521d\u59cb\u5316ShareSdk\u5931\u8d25:InvocationTargetException");
            } catch (ClassNotFoundException e) {
                Config.isShareSDKInit = false;
                H5SDKLog.d(tag +":initShareSDK,\u521d\u59cb\u5316ShareSdk\u5931\u8d25:ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Config.isShareSDKInit = false;
                H5SDKLog.d(tag +":initShareSDK,\u521d\u59cb\u5316ShareSdk\u5931\u8d25:NoSuchMethodException");
            }
            return;
        }
        // Reached only with both values non-empty; MobSDK.init(Context, String, String) is invoked
        // statically with the activity, key and secret.
        if(!TextUtils.isEmpty(mobAppKey) && !TextUtils.isEmpty(mobAppSecret)) {
            //按照3.x来处理，获取到mobSDK来处理
            H5SDKLog.d("\u4f20\u9012\u7684\u53c2\u6570\u4e0d\u4e3a\u7a7a,\u8ba4\u4e3a\u662f3.x\u7248\u672c\u7684sharesdk");
            try {
                Class<?> shareSdkClass = Class.forName("com.mob.MobSDK");
                if(shareSdkClass != null) {
                    Method method = shareSdkClass.getMethod("init",Context.class,String.class,String.class);
                    method.invoke(null,activity,mobAppKey,mobAppSecret);
                    Config.isShareSDKInit = true;
                    H5SDKLog.d(tag +":initShareSDK,\u521d\u59cb\u5316ShareSdk\u6210\u529f");
                }
            } catch (IllegalAccessException e) {
                // As on the other path, a failure here leaves init to be tried again on the next
                // open.
                Config.isShareSDKInit = false;
                H5SDKLog.d(tag +":initShareSDK,\u521d\u59cb\u5316ShareSdk\u5931\u8d25:IllegalAccessException");
            } catch (InvocationTargetException e) {
                Config.isShareSDKInit = false;
                H5SDKLog.d(tag +":initShareSDK,\u521d\u59cb\u5316ShareSdk\u5931\u8d25:InvocationTargetException");
            } catch (ClassNotFoundException e) {
                Config.isShareSDKInit = false;
                H5SDKLog.d(tag +":initShareSDK,\u521d\u59cb\u5316ShareSdk\u5931\u8d25:ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Config.isShareSDKInit = false;
                H5SDKLog.d(tag +":initShareSDK,\u521d\u59cb\u5316ShareSdk\u5931\u8d25:NoSuchMethodException");
            }
        }
    }

    //单例
    private static class Instance {
        static H5SDK instance = new H5SDK();
    }
}
