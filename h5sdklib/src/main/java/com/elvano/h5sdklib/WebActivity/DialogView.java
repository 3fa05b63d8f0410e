/*
 * Shows a full-screen web page on top of a host activity's decor view and connects the page's
 * JavaScript to native features. Those features are image picking, camera, cropping, voice
 * recording and playback, sharing, payment and generic protocol hand-offs, and user info. Page
 * calls arrive through a JSWebObject registered under the name "H5SDK", which is given the Handler
 * built in initHandler; that handler dispatches on the message code. Most native results go back
 * to the page by posting WEBVIEW_LOADURL messages that load a "javascript:" URL, using callback
 * names the page sent earlier and this class kept in fields. Construct it, then call show() to
 * attach and load the page; remove() detaches it and destroys the WebView. The host must forward
 * onActivityResult, onResume and onPause to it.
 */
package com.elvano.h5sdklib.WebActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvano.h5sdklib.PlayerActivity.MyPlayer;
import com.elvano.h5sdklib.bean.JSWebObject;
import com.elvano.h5sdklib.imagepicker.AndroidImagePicker;
import com.elvano.h5sdklib.imagepicker.bean.ImageItem;
import com.elvano.h5sdklib.share.ShareName;
import com.elvano.h5sdklib.share.SharePage;
import com.elvano.h5sdklib.speech.ErrorCode;
import com.elvano.h5sdklib.speech.SpeechSdk;
import com.elvano.h5sdklib.speech.callback.SAudioCallBack;
import com.elvano.h5sdklib.speech.callback.SPlayCallBack;
import com.elvano.h5sdklib.utils.Base64Utils;
import com.elvano.h5sdklib.utils.BitmapBase64;
import com.elvano.h5sdklib.utils.BitmapUpload;
import com.elvano.h5sdklib.utils.Config;
import com.elvano.h5sdklib.utils.DialogUtil;
import com.elvano.h5sdklib.utils.FringeUtils;
import com.elvano.h5sdklib.utils.H5SDKLog;
import com.elvano.h5sdklib.utils.JSCache;
import com.elvano.h5sdklib.utils.OtherUtils;
import com.elvano.h5sdklib.utils.RecordUpload;
import com.elvano.h5sdklib.utils.ResourceKey;
import com.elvano.h5sdklib.view.H5SDKWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is its own container (mainView is this) and also acts as the click listener for the
 * back, forward, refresh and close buttons.
 */
public class DialogView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout mainView;
    private RelativeLayout notchView;
    private H5SDKWebView webView;
    private ProgressBar progressBar;
    private LinearLayout controlMenu;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private ImageView closeButton;
    private ImageView backToGame;
    /**
     * Player and session values copied from the constructor's map; in the shown code they are only
     * read when answering a GET_INFO request.
     */
    private String ticket;
    private String gameId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String level;
    private String opId;
    private String vipGrade;
    private String extend;
    private String url;
    private Activity activity;
    private FrameLayout decorView;
    private SpeechSdk speechSdk;
    private Handler handler;
    /**
     * Names of JavaScript functions the page supplied with its latest request of each kind. A
     * newer request overwrites the stored name, so only the most recent caller receives an
     * asynchronous result.
     */
    private String pickImageJSFunc = "";
    private String cameraJsFunc = "";
    private String cropImageJsFunc = "";
    private String recordFinishJsFuc = "";//录音回调js
    private String payProtocolJsFunc = "";//支付协议回调js
    private String commonProtocolJsFunc = "";//通用协议回调js
    /**
     * Pause and stop requests act only when their id equals this value, which PLAY_RECORD_START
     * sets.
     */
    private String currentRecordId = "";//正在播放录音id
    /**
     * Replaced by msg.arg1 on every PICK_IMAGE message before the picker opens.
     */
    private int imageCount = 9; //默认的图片选取数量为9
    /**
     * When true, the scroll callbacks leave the navigation bar as it is; HIDE_MEUN and HIDE_ALL
     * set it, and SHOW_MEUN clears it.
     */
    private boolean isMenuFixed = false; //导航栏是否固定
    private long exitTime = 0; //点击返回的时间
    /**
     * Set by the SHARE message and read afterwards by isShareNeedRequesetPermission and dealShare,
     * both of which return early while it is null.
     */
    private Map<String, String> shareParameter; //分享的参数

    /**
     * The notch strip is sized to the status bar only when the device has a notch and closeNotch
     * is false; otherwise the strip is hidden.
     */
    private boolean hasNotchInScreen;//是否包含刘海屏
    /**
     * The default of true is always overwritten in the constructor, where anything other than the
     * exact string "true" gives false.
     */
    private boolean closeNotch = true;//是否关闭刘海屏

    private String tag = "DialogView";

    public View.OnKeyListener mOnKeyListener = null;

    /**
     * Reads each value from userInfo by key, so a missing key leaves the field null; userInfo
     * itself must be non-null. If the decor view cannot be obtained as a FrameLayout, it logs and
     * returns before init(), and no child views, handler or WebView are created.
     */
    public DialogView(Map<String, String> userInfo, String url, Activity activity) {
        super(activity);
        ticket = userInfo.get("ticket");
        gameId = userInfo.get("gameId");
        opId = userInfo.get("opId");
        vipGrade = userInfo.get("vipGrade");
        serverId = userInfo.get("serverId");
        serverName = userInfo.get("serverName");
        roleId = userInfo.get("roleId");
        roleName = userInfo.get("roleName");
        level = userInfo.get("level");
        closeNotch = "true".equals(userInfo.get("closeNotch"));

        extend = userInfo.get("extend");
        this.url = url;
        this.activity = activity;

        try {
            decorView = (FrameLayout) activity.getWindow().getDecorView();
        } catch (Exception e) {
            H5SDKLog.d(tag+"|获取decorView的时候发生报错");
            return;
        }

        init();
    }

    /**
     * 初始化控件，语音SDK
     */
    private void init() {
        // Evaluated once per instance; rotating or moving windows does not refresh it.
        hasNotchInScreen = FringeUtils.hasNotchInScreen(activity);

        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A clickable view consumes the touches it receives, so taps on the overlay are not
        // handled by the game views beneath it in the decor view.
        setClickable(true);
        mainView = this; //容纳页面的是继承了RelativeLayout的

        //获取Web页面的布局，并且初始化webView
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // The layout and view ids are resolved by resource name at runtime, so the host app's
        // merged resources must contain these exact names.
        int layoutValue = ResourceKey.getLayoutIdentifier(activity, "h5sdk_webview_activity");
        View h5View = layoutInflater.inflate(layoutValue, null);

        int notchVale = ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_Notch");
        int webViewValue = ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_wv");
        int progressBarValue = ResourceKey.getIdIdentifier(activity, "webview_progress_bar");
        int controlMenuValue = ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_lLay_control");
        int backButtonValue = ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_backBt");
        int forwardButtonValue = ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_forwardBt");
        int refreshButtonValue = ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_refreshBt");
        int closeButtonValue = ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_closeBt");
        int backToGameValue = ResourceKey.getIdIdentifier(activity, "image_back_to_game");

        notchView = h5View.findViewById(notchVale);
        webView = h5View.findViewById(webViewValue);
        progressBar = h5View.findViewById(progressBarValue);
        controlMenu = h5View.findViewById(controlMenuValue);
        backButton = h5View.findViewById(backButtonValue);
        forwardButton = h5View.findViewById(forwardButtonValue);
        refreshButton = h5View.findViewById(refreshButtonValue);
        closeButton = h5View.findViewById(closeButtonValue);
        backToGame = h5View.findViewById(backToGameValue);

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The strip's LinearLayout params imply its parent in the inflated layout is a
        // LinearLayout; the height comes from the status bar height.
        if (hasNotchInScreen && !closeNotch) {
            int notchHeight = FringeUtils.getStatusBarHeight(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, notchHeight);
            notchView.setLayoutParams(layoutParams);
        } else {
            notchView.setVisibility(View.GONE);
        }

        mainView.addView(h5View);

        // SpeechSdk is a process-wide singleton, so recording and playback state is shared with
        // any other DialogView.
        speechSdk = SpeechSdk.getInstance();

        // Config.isSpeechInit is global, so the speech SDK is initialised once per process. A
        // failed init leaves the flag false, so the next DialogView tries again.
        if (!Config.isSpeechInit) {
            try {
                speechSdk.init(activity); //初始化语音SDK
                H5SDKLog.d(tag+":init|语音SDK初始化完成");
                Config.isSpeechInit = true; //语音SDK初始化给标记为true
            } catch (Exception e) {
                H5SDKLog.d(tag+":init|语音SDK初始化异常");
            }
        }

        // The order matters: initWebView hands the handler to JSWebObject, so the handler must
        // exist first.
        initHandler();
        initWebView();

    }

    /**
     * 将WebView添加到decorView并且加载URL
     */
    public void show() {
        // Width and height match the parent so the overlay covers the whole decor view.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        decorView.addView(mainView, params);

        // Right after loadUrl the history is still empty, so both buttons start disabled. They are
        // refreshed again when a page reaches 100% progress.
        webView.loadUrl(url);
        backButton.setEnabled(webView.canGoBack());
        forwardButton.setEnabled(webView.canGoForward());
        // The handler ignores every message while this flag is false, so page requests only take
        // effect between show() and remove().
        Config.isMainViewShowing = true;
    }

    /**
     * 移除页面
     * 1.从decorview中移除页面，移除mainView的所有的View
     * 2.释放WebView
     * 3.释放语音相关的资源
     * 4.clickTime重置为0，通知关闭监听
     */
    public void remove() {
        // The steps share one try block, so an exception skips the remaining cleanup in the block.
        // The clickTime reset and the close-listener call after the catch still run.
        try {
            // Cleared first so that messages still queued in the handler are dropped instead of
            // touching the WebView being destroyed.
            Config.isMainViewShowing = false;
            decorView.removeView(mainView);
            mainView.removeAllViews();
            webView.onPause();
            webView.destroy();
            // Nulling the field lets the handler's null checks skip late callback loads.
            webView = null;
            H5SDK.getInstance().view = null;
            speechSdk.stopRecord();
            speechSdk.stopPlay();
        } catch (Exception e) {
            H5SDKLog.d("remove,停止播放音频");
        }
        H5SDK.getInstance().clickTime = 0;
        // The close listener is called only when the host registered one, which
        // Config.isCloseListenerAvail records.
        if (Config.isCloseListenerAvail) {
            H5SDK.getInstance().closeListener.close();
        }
    }

    /**
     * 拿到订单号
     * 1.拼好字符串
     * 2.发送url
     */
    public void getOrderIdSuccess(String orderId) {
        // Meant to be called by the host after paymentBlock. The order id is sent to the function
        // named by the most recent PAY_PROTOCOL request, and the load is posted through the
        // handler so it runs on the handler's thread.
        String callBackFuc = JSCache.getCallBackUrl(payProtocolJsFunc, orderId);
        Message message = new Message();
        message.what = HandleConstant.WEBVIEW_LOADURL;
        message.obj = callBackFuc;
        handler.sendMessage(message);
    }

    /**
     * 调用协议回调
     */
    public void commonProtocolCallback(String json) {
        // The JSON is Base64-encoded so quotes in it cannot break the JavaScript call, for example
        // "{}" becomes "e30=". The regex then strips whitespace and '*' characters, which removes
        // any line breaks the encoder inserted.
        String base64Data = Base64Utils.encode(json.getBytes());
        base64Data = base64Data.replaceAll("[\\s*\t\n\r]", "");
        String callBackFuc = JSCache.getCallBackUrl(commonProtocolJsFunc, base64Data);
        Message message = new Message();
        message.what = HandleConstant.WEBVIEW_LOADURL;
        message.obj = callBackFuc;
        handler.sendMessage(message);
    }

    private void initHandler() {
        // Handler(Callback) binds to the Looper of the thread that constructs this view. Worker
        // threads and SDK callbacks post here so that WebView and UI calls run on that thread.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Returning false lets the Handler's own empty handleMessage run, so any message
                // arriving while the overlay is not showing is simply discarded.
                if (!Config.isMainViewShowing) {
                    return false;
                }

                if (activity == null) {
                    return true;
                }

                switch (msg.what) {

                    case HandleConstant.WEBVIEW_LOADURL: //加载js回调url
                        String url = (String) msg.obj;
                        if (webView == null) {
                            return true;
                        }
                        webView.loadUrl(url);
                        break;

                    case HandleConstant.PLAY_VIDEO: //播放视频
                        // Video playback leaves the overlay and starts MyPlayer with the address
                        // in the "URL" extra.
                        String videoUrl = (String) msg.obj;
                        Intent intent = new Intent(activity, MyPlayer.class);
                        intent.putExtra("URL", videoUrl);
                        activity.startActivity(intent);
                        break;

                    case HandleConstant.SHARE: //分享
                        // Sharing is skipped entirely when the share SDK did not initialise; the
                        // page receives no reply in that case.
                        if (!Config.isShareSDKInit) {
                            H5SDKLog.d(tag + ":initHandler|ShareSdk初始化失败,不调用");
                            break;
                        }
                        shareParameter = (Map<String, String>) msg.obj;
                        isShareNeedRequesetPermission();
                        break;

                    case HandleConstant.SHOW_DIALOG: //弹窗
                        // The map carries the dialog text under "msg" and the page callback under
                        // "jsFuc". When a button is pressed, the dialog is removed and its label
                        // is passed to the callback as one single-quoted string argument.
                        final Map<String, String> dialogMap = (Map<String, String>) msg.obj;
                        final String dialogMsg = dialogMap.get("msg");
                        final String dialogFuc = dialogMap.get("jsFuc");
                        final DialogUtil util = new DialogUtil(activity);
                        util.show(activity, dialogMsg, new OtherUtils.onButtonClickListener() {
                            @Override
                            public void onClick(String btnText) {
                                util.remove();
                                String jsFunc = "javascript:" + dialogFuc + "('" + btnText + "')";
                                if (webView != null) {
                                    webView.loadUrl(jsFunc);
                                }
                            }
                        });
                        break;

                    case HandleConstant.PICK_IMAGE: //选取图片
                        // The callback name is saved before dealPickImage runs, because the picked
                        // images come back later on a worker thread that reads this field.
                        pickImageJSFunc = (String) msg.obj;
                        imageCount = msg.arg1;
                        dealPickImage();
                        break;

                    case HandleConstant.OPEN_CAMERA: //拍照
                        cameraJsFunc = (String) msg.obj;
                        dealCamera();
                        break;

                    case HandleConstant.PAY: //支付
                        final Map<String, String> payParameter = (Map<String, String>) msg.obj;
                        dealPay(payParameter);
                        break;

                    case HandleConstant.PAY_PROTOCOL: //支付协议
                        H5SDKLog.d("Handler,HandleConstant.PAY_PROTOCOL");
                        Map<String, String> payProtocolParamter = (Map<String, String>) msg.obj;
                        // "msg" holds the product id passed to the host. "jsFuc" is kept so
                        // getOrderIdSuccess can answer the page later.
                        String productId = payProtocolParamter.get("msg");
                        payProtocolJsFunc = payProtocolParamter.get("jsFuc");
                        dealPayProtocol(productId);
                        break;

                    case HandleConstant.COMMON_PROTOCOL: //通用协议
                        H5SDKLog.d("Handler,HandleConstant.COMMON_PROTOCOL");
                        Map<String, String> commonProtocolParamter = (Map<String, String>) msg.obj;
                        String commonParamter = commonProtocolParamter.get("msg");
                        // The callback name is kept for commonProtocolCallback, which the host
                        // calls with its result.
                        commonProtocolJsFunc = commonProtocolParamter.get("jsFuc");
                        dealCommonProtocol(commonParamter);
                        break;

                    case HandleConstant.CLOSE: //关闭
                        remove();
                        break;

                    case HandleConstant.GET_INFO: //获取用户信息
                        String jsFunc = (String) msg.obj;
                        // serverId and serverName are written under both lower- and upper-case
                        // keys, so the page can read either spelling. JSONObject.put with a null
                        // value leaves the key out, so missing user-info entries are simply
                        // absent.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("ticket", ticket);
                            object.put("gameId", gameId);
                            object.put("serverId", serverId);
                            object.put("ServerId", serverId);
                            object.put("serverName", serverName);
                            object.put("ServerName", serverName);
                            object.put("roleId", roleId);
                            object.put("roleName", roleName);
                            object.put("level", level);
                            object.put("vipGrade", vipGrade);
                            object.put("opId", opId);
                            object.put("extend", extend);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Base64 keeps the JSON safe inside the JavaScript call, and the same
                        // whitespace strip as in commonProtocolCallback follows. This reply loads
                        // directly instead of being posted again, because the code is already on
                        // the handler's thread.
                        String base64Data = Base64Utils.encode(object.toString().getBytes());
                        base64Data = base64Data.replaceAll("[\\s*\t\n\r]", "");
                        String urlToLoad = JSCache.getCallBackUrl(jsFunc, base64Data);
                        if (webView != null) {
                            webView.loadUrl(urlToLoad);
                        }
                        break;

                    case HandleConstant.UPLOAD_IMAGE: //上传图片
                        Map<String, String> uploadParameter = (Map<String, String>) msg.obj;
                        // The current WebView is handed over so the uploader can report back to
                        // the page itself.
                        BitmapUpload upload = new BitmapUpload();
                        upload.upLoad(activity, uploadParameter, webView);
                        break;

                    case HandleConstant.START_RECORD: //录音
                        // The callback name is stored before recording starts, because
                        // dealRecord's completion callback reads it.
                        recordFinishJsFuc = (String) msg.obj;
                        dealRecord();
                        break;

                    case HandleConstant.STOP_RECORD: //停止录音
                        speechSdk.stopRecord();
                        break;

                    case HandleConstant.PLAY_RECORD_START: //播放录音

                        Map<String, String> playParameter = (Map<String, String>) msg.obj;

                        // The map carries "resId" and "jsFuc". currentRecordId is set before
                        // playback starts so later pause or stop requests for the same id match
                        // it. The page's callback receives resId only when playback reports
                        // SUCCESS.
                        final String resId = playParameter.get("resId");
                        final String jsFuc = playParameter.get("jsFuc");
                        currentRecordId = resId;
                        speechSdk.startPlay(resId, new SPlayCallBack() {
                            @Override
                            public void onCompleted(int code, String msg) {
                                if (code == ErrorCode.SUCCESS) {
                                    String callBackFuc = JSCache.getCallBackUrl(jsFuc, resId);
                                    Message message = new Message();
                                    message.what = HandleConstant.WEBVIEW_LOADURL;
                                    message.obj = callBackFuc;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                        break;

                    case HandleConstant.PLAY_RECORD_PAUSE: //暂停播放
                        // A pause request for any id other than the one currently playing is only
                        // logged.
                        String pauseRecordId = (String) msg.obj;
                        if (pauseRecordId.equals(currentRecordId)) {
                            speechSdk.pausePlay();
                        } else {
                            H5SDKLog.d("WebViewActivity：initHandler|要暂停的与正在播放的不一致,无操作");
                        }

                        break;

                    case HandleConstant.PLAY_RECORD_STOP: //停止播放
                        String stopRecordId = (String) msg.obj;
                        if (stopRecordId.equals(currentRecordId)) {
                            speechSdk.stopPlay();
                        } else {
                            H5SDKLog.d("WebViewActivity：initHandler|要停止的与正在播放的不一致,无操作");
                        }
                        break;

                    case HandleConstant.UP_LOAD_RECORD: //上传录音
                        // Like UPLOAD_IMAGE, the WebView is handed over so the uploader can reply
                        // to the page.
                        Map<String, String> uploadParamter = (Map<String, String>) msg.obj;
                        RecordUpload recordUpload = new RecordUpload();
                        recordUpload.startUpload(uploadParamter, activity, webView);
                        break;

                    case HandleConstant.CROP_IMAGE: //裁剪图片
                        cropImageJsFunc = (String) msg.obj;
                        dealCropImage();
                        break;

                    case HandleConstant.SHOW_MEUN: //显示导航栏
                        // Showing the bar also unfixes it, so scrolling may hide and show it again
                        // afterwards.
                        isMenuFixed = false;
                        controlMenu.setVisibility(View.VISIBLE);
                        break;

                    case HandleConstant.HIDE_MEUN: //隐藏导航栏
                        isMenuFixed = true;
                        controlMenu.setVisibility(View.GONE);
                        break;

                    // In the shown code this case has the same effect as HIDE_MEUN: the bar is
                    // fixed and hidden.
                    case HandleConstant.HIDE_ALL: //固定导航栏
                        isMenuFixed = true;
                        controlMenu.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
                // Every handled case falls through to false, which lets the Handler's default
                // handleMessage also run.
                return false;
            }
        });
    }

    private void initWebView() {
        //设置键盘点击
        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    H5SDKLog.d(" webView.setOnKeyListener");
                    remove();
                    return true;
                } else {
                    return false;
                }
            }
        });

        webView.setPadding(0, 0, 0, 0);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Hardware layers are used below API 21 and from API 24 on, and no layer on API 21–23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        } else {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }


        WebSettings settings = webView.getSettings();
        // JavaScript must be enabled for the "H5SDK" bridge and for the "javascript:" callback
        // URLs to work. LOAD_NO_CACHE makes every load go to the network.
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        // Single-column layout is applied only above API 18.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, HTTP sub-resources on an HTTPS page are blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.LOW);
        // The page reaches native code as window.H5SDK. WebView runs bridge methods on a
        // background thread, which is why JSWebObject is given the handler to post its requests
        // to.
        webView.addJavascriptInterface(new JSWebObject(handler, activity), "H5SDK");

        // The bar hides and shows with scrolling unless a page request has fixed it.
        webView.setOnScrollChangedCallback(new H5SDKWebView.OnScrollChangedCallback() {
            @Override
            public void hide() {
                if (isMenuFixed) {
                    return;
                }
                controlMenu.setVisibility(View.GONE);
            }

            @Override
            public void show() {
                if (isMenuFixed) {
                    return;
                }
                controlMenu.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // 拦截（特别是URI带有scheme为intent很有用）
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                H5SDKLog.d("shouldOverrideUrlLoading|加载的uri为：" + url);

                if (url.startsWith("intent://")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        List<ResolveInfo> resolves = activity.getPackageManager().queryIntentActivities(intent, 0);
                        if (resolves.size() > 0) {
                            activity.startActivityIfNeeded(intent, -1);
                        }
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        H5SDKLog.d("shouldOverrideUrlLoading|Exception：" + e.toString());
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Callback loads report progress under a "javascript:" address. Skipping them
                // keeps native replies from flashing the progress bar; an empty URL is ignored
                // too.
                String url = view.getUrl();
                H5SDKLog.d("WebViewActivity:setWebChromeClient|加载的URL为：" + url + ",进度为：" + newProgress);
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                // 拦截加载js操作
                if (!url.startsWith("javascript:")) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                    // Navigation buttons are refreshed only when a real page finishes loading,
                    // since history changes at that point.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                        backButton.setEnabled(webView.canGoBack());
                        forwardButton.setEnabled(webView.canGoForward());
                    }
                }
            }
        });
    }

    /**
     * 获取本地图集
     * 1.权限验证
     * 2.开始获取图片
     */
    public void dealPickImage() {
        H5SDKLog.d(tag+":dealPickImage");
        // From API 23 the storage permission is checked at runtime. If it is missing, the
        // permission screen is opened only when hasRequestMethod finds the support library's
        // requestPermissions, otherwise a toast appears; in both cases no picker is opened here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isWritePermissonAllow = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            if (!isWritePermissonAllow) {
                if (!hasRequestMethod()) {
                    Toast.makeText(activity, "缺少SD卡权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, PermissionActivity.class);
                intent.putExtra(PermissionConstant.REQUEST, PermissionConstant.REQUEST_CODE_PICK);
                activity.startActivityForResult(intent, PermissionConstant.REQUEST_CODE_PICK);
                return;
            }
        }

        try {
            // Clears the picker singleton's state from any previous session before applying the
            // new selection limit.
            AndroidImagePicker.getInstance().onDestroy();
            AndroidImagePicker.getInstance().setSelectLimit(imageCount);
            AndroidImagePicker.getInstance().pickMulti(activity, false, new AndroidImagePicker.OnImagePickCompleteListener() {
                @Override
                public void onImagePickComplete(final List<ImageItem> items) {
                    // Base64-encoding the images runs on a new thread, and the finished callback
                    // URL is posted back to the handler for loading.
                    new Thread() {
                        @Override
                        public void run() {
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < items.size(); i++) {
                                // The key is the current time in whole seconds, then the index,
                                // then a fixed suffix. For example, time 1234 with i = 2 gives
                                // "12342IMAGE_SELECT_PATH". The file path is recorded under that
                                // key in JSCache.imagePathMap.
                                String timeStamp = System.currentTimeMillis() / 1000 + "";
                                ImageItem item = items.get(i);
                                JSCache.imagePathMap.put(timeStamp + i + "IMAGE_SELECT_PATH", item.path);
                                String base64 = BitmapBase64.getImageBase64(item.path, true);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("imageKey", timeStamp + i + "IMAGE_SELECT_PATH");
                                    jsonObject.put("image", base64);
                                    jsonArray.put(i, jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The JSON array is passed as one single-quoted string. All whitespace
                            // is removed, then any literal backslash-n sequences that JSON
                            // escaping produced.
                            String callBackUrl = "javascript:"+pickImageJSFunc + "('" + jsonArray.toString() + "')";
                            callBackUrl = callBackUrl.replaceAll("\\s+", "");
                            callBackUrl = callBackUrl.replace("\\n", "");

                            Message message = new Message();
                            message.what = HandleConstant.WEBVIEW_LOADURL;
                            message.obj = callBackUrl;
                            handler.sendMessage(message);
                        }
                    }.start();
                }
            });

        } catch (Exception e) {
            H5SDKLog.d(tag+":dealPickImage|打开相册异常");
        }
    }

    /**
     * 是否需要请授权获取
     * 1.验证权限
     * 2.需要请求的话，调用系统请求
     * 3.不需要权限的话直接调用shareSDK
     */
    public void isShareNeedRequesetPermission() {
        // Below API 23, or when storage permission is already granted, sharing starts at once.
        // Otherwise permission is needed only when the "types" JSON array lists the WeChat or
        // WeChat-moment type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isWritePermissionAllow = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            if (!isWritePermissionAllow) {
                if (shareParameter == null) {
                    H5SDKLog.d("DialogView:dealShare|shareParameter参数为空");
                    return;
                }
                try {
                    String typesString = shareParameter.get("types");
                    // "types" must be a JSON array of integers. A missing or malformed value
                    // throws and takes the catch path below.
                    JSONArray types = new JSONArray(typesString);
                    boolean needPermission = false;
                    //查看是不是微信
                    for (int i = 0; i < types.length(); i++) {
                        if (types.getInt(i) == ShareName.WECHAT_TYEP || types.getInt(i) == ShareName.WECHAT_MOMENT_TYEP) {
                            H5SDKLog.d("DialogView:dealShare|分享需要请求权限");
                            needPermission = true;
                            break;
                        }
                    }
                    if (!needPermission) {
                        H5SDKLog.d("DialogView:dealShare|分享不需要请求权限");
                        dealShare();
                        return;
                    }
                } catch (Exception e) {
                    H5SDKLog.d("DialogView:dealShare|获取分享渠道列表json错误");
                    // SharePage tells the page of the bad list
                    dealShare();
                    return;
                }

                // WeChat sharing needs storage permission. Without the support-library request
                // method, the user is warned and sharing does not start.
                if (!hasRequestMethod()) {
                    Toast.makeText(activity, "缺少SD卡权限，微信分享会失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(activity, PermissionActivity.class);
                intent.putExtra(PermissionConstant.REQUEST, PermissionConstant.REQUEST_CODE_SHARE);
                activity.startActivityForResult(intent, PermissionConstant.REQUEST_CODE_SHARE);
                return;
            } else {
                dealShare();
            }
        } else {
            dealShare();
        }
    }

    /**
     * 分享
     * 1.交给SharePage处理，读取参数
     * 2.调用ShareSDK分享
     */
    public void dealShare() {
        if (shareParameter == null) {
            H5SDKLog.d("DialogView:dealShare|shareParameter参数为空");
            return;
        }

        // SharePage does the work in its constructor, reading the parameters and reporting through
        // the handler.
        new SharePage(shareParameter, activity, handler);
    }

    /**
     * 打开本地相机
     * 1.权限验证
     * 2.开始获取图片
     */
    public void dealCamera() {
        // Both storage and camera permission are required before the camera opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isWritePermissionAllow = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            boolean isCameraPermissionAllow = activity.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
            if (!isWritePermissionAllow || !isCameraPermissionAllow) {
                if (!hasRequestMethod()) {
                    Toast.makeText(activity, "缺少SD卡或者相机权限", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(activity, PermissionActivity.class);
                intent.putExtra(PermissionConstant.REQUEST, PermissionConstant.REQUEST_CODE_CAMERA);
                activity.startActivityForResult(intent, PermissionConstant.REQUEST_CODE_CAMERA);
                return;
            }
        }

        try {
            // The request code 1431 must match the value checked in onActivityResult, which the
            // host activity has to forward here.
            AndroidImagePicker.getInstance().takePicture(activity, 1431);
        } catch (IOException e) {
            H5SDKLog.d(tag+":dealCamera|打开相机异常");
        }
    }

    /**
     * 裁剪图片
     * 1.权限验证
     * 2.询问是否裁剪，和一些初始化
     * 3.点击裁剪后开始裁剪
     */
    public void dealCropImage() {

        // The same storage and camera check as dealCamera, since cropping may start from the
        // camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isWritePermissionAllow = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            boolean isCameraPermissionAllow = activity.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
            if (!isWritePermissionAllow || !isCameraPermissionAllow) {
                if (!hasRequestMethod()) {
                    Toast.makeText(activity, "缺少SD卡或者相机权限", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(activity, PermissionActivity.class);
                intent.putExtra(PermissionConstant.REQUEST, PermissionConstant.REQUEST_CODE_CROP_IMAGE);
                activity.startActivityForResult(intent, PermissionConstant.REQUEST_CODE_CROP_IMAGE);
                return;
            }
        }

        try {
            AndroidImagePicker.getInstance().onDestroy();
            // The picker is reset first so no earlier selection leaks into this crop.
            AndroidImagePicker.getInstance().pickAndCrop(activity, true, 800, new AndroidImagePicker.OnImageCropCompleteListener() {
                @Override
                public void onImageCropComplete(final Bitmap bmp, float ratio) {
                    H5SDKLog.d("WebViewActivity:dealCropImage|剪裁图片的回到");
                    new Thread() {
                        @Override
                        public void run() {
                            String base64 = BitmapBase64.compressImage(bmp);
                            // Unlike picked or camera images, the key here is the bare seconds
                            // value, and no path is recorded in JSCache.imagePathMap.
                            String timeStamp = System.currentTimeMillis() / 1000 + "";
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("imageKey", timeStamp);
                                jsonObject.put("image", base64);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The same string building and whitespace removal as the pick and
                            // camera callbacks.
                            String callBackUrl = "javascript:"+cropImageJsFunc + "('" + jsonObject.toString() + "')";
                            callBackUrl = callBackUrl.replaceAll("\\s+", "");
                            callBackUrl = callBackUrl.replace("\\n", "");
                            //跳转的线程
                            Message message = new Message();
                            message.what = HandleConstant.WEBVIEW_LOADURL;
                            message.obj = callBackUrl;
                            handler.sendMessage(message);

                            // The picker is reset again after the result is posted, on the worker
                            // thread.
                            AndroidImagePicker.getInstance().onDestroy();

                        }
                    }.start();

                }
            });

        } catch (Exception e) {
            H5SDKLog.d(tag+":dealCropImage|打开裁剪图片异常");
        }
    }

    /**
     * 处理支付信息
     * 该函数无效，只输出日志
     */
    private void dealPay(Map<String, String> payParameter) {
        H5SDKLog.d(tag + ":dealPay|再1.1版本中，这方法无效");
    }

    /**
     * 处理支付协议回调
     * 桥接h5SDKPayCallBack中的paymentBlock方法
     */
    private void dealPayProtocol(String productId) {
        // The product id reaches the host only when a pay callback is registered. The host answers
        // later through getOrderIdSuccess.
        if (Config.isPayCallBackAvail) {
            H5SDK.getInstance().h5SDKPayCallBack.paymentBlock(productId);
        }
    }

    /**
     * 处理通用协议回调
     * 桥接h5SDKProtocolCallBack中的commonProtocol方法
     */
    private void dealCommonProtocol(String payParameter) {
        // Forwarded only when a protocol callback is registered. The host answers through
        // commonProtocolCallback.
        if (Config.isProtocolCallBackAvail) {
            H5SDK.getInstance().h5SDKProtocolCallBack.commonProtocol(payParameter);
        }
    }

    /**
     * 录音功能实现
     * 1.权限判断
     * 2.回调录音相关
     */
    public void dealRecord() {
        // From API 23, recording requires RECORD_AUDIO, with the same request-or-toast handling as
        // the image features.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isRecordPermissionAllow = activity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
            if (!isRecordPermissionAllow) {
                if (!hasRequestMethod()) {
                    Toast.makeText(activity, "缺少录音权限", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(activity, PermissionActivity.class);
                intent.putExtra(PermissionConstant.REQUEST, PermissionConstant.REQUEST_CODE_RECORD_AUDIO);
                activity.startActivityForResult(intent, PermissionConstant.REQUEST_CODE_RECORD_AUDIO);
                return;
            }
        }

        try {
            speechSdk.startRecord(new SAudioCallBack() {
                @Override
                public void onLoading(Double power) {
                    H5SDKLog.d(tag+":dealRecord|录音中，音量大小为：" + power);
                }

                @Override
                public void onCompleted(int code, String msg, int recordTime, String filePath) {
                    H5SDKLog.d("WebViewActivity:dealRecord|录音结束,code:" + code + ",msg：" + msg + ",time" + recordTime + ",filePath=" + filePath);
                    // auto is 1 for SUCCESS_AUTO and 0 for SUCCESS_BY_USER. Any other code shows a
                    // toast and sends nothing to the page.
                    int isAuto = 1;
                    if (ErrorCode.SUCCESS_AUTO == code) {
                        isAuto = 1;
                    } else if (ErrorCode.SUCCESS_BY_USER == code) {
                        isAuto = 0;
                    } else {
                        H5SDKLog.d("WebViewActivity:dealRecord|录音异常:" + msg);
                        Toast.makeText(activity, "录音异常，请检查录音权限是否开启", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("localId", filePath);
                        jsonObject.put("auto", isAuto);

                        // The JSON with localId and auto is passed to the page as is, not
                        // Base64-encoded like the GET_INFO and protocol replies.
                        String callUrl = JSCache.getCallBackUrl(recordFinishJsFuc, jsonObject.toString());
                        //跳转的线程
                        Message message = new Message();
                        message.what = HandleConstant.WEBVIEW_LOADURL;
                        message.obj = callUrl;

                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            H5SDKLog.d(tag+":dealCropImage|打开录音异常");
        }
    }

    /**
     * 回调
     * 拍照完成后从这里回调回来
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        H5SDKLog.d("WebViewActivity:onActivityResult|requestCode:"+requestCode+",resultCode:"+resultCode);
        // Only a successful result for camera request 1431 with a known photo path is handled;
        // everything else is only logged.
        if (requestCode == 1431 && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(AndroidImagePicker.getInstance().getCurrentPhotoPath())) {
                // The photo is registered with the media gallery before it is encoded.
                AndroidImagePicker.galleryAddPic(activity, AndroidImagePicker.getInstance().getCurrentPhotoPath());
                new Thread() {
                    @Override
                    public void run() {
                        String base64 = BitmapBase64.getImageBase64(AndroidImagePicker.getInstance().getCurrentPhotoPath(), true);
                        File cameraFile = new File(AndroidImagePicker.getInstance().getCurrentPhotoPath());
                        String timeStamp = System.currentTimeMillis() / 1000 + "";
                        // The key is the time in seconds plus "CAMERA_SELECT_PATH", and the file's
                        // absolute path is stored under it.
                        JSCache.imagePathMap.put(timeStamp + "CAMERA_SELECT_PATH", cameraFile.getAbsolutePath());
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("imageKey", timeStamp + "CAMERA_SELECT_PATH");
                            jsonObject.put("image", base64);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reads cameraJsFunc when the worker runs, so a newer OPEN_CAMERA request
                        // could redirect this result.
                        String callBackUrl = "javascript:"+cameraJsFunc + "('" + jsonObject.toString() + "')";
                        callBackUrl = callBackUrl.replaceAll("\\s+", "");
                        callBackUrl = callBackUrl.replace("\\n", "");
                        Message message = new Message();
                        message.what = HandleConstant.WEBVIEW_LOADURL;
                        message.obj = callBackUrl;
                        handler.sendMessage(message);
                    }
                }.start();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on every click. Only four buttons have this listener, so the
        // final branch handles the close button.
        int id = view.getId();
        if (id == ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_backBt")) {
            webView.goBack();
        } else if (id == ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_forwardBt")) {
            webView.goForward();
        } else if (id == ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_refreshBt")) {
            webView.reload();
        } else {
            //closeButton
            remove();
        }
    }

    public void onResume() {
        H5SDKLog.d(tag + "onResume");
        // Resumes the WebView and any paused voice playback; the host must call this from its own
        // onResume.
        webView.onResume();
        speechSdk.rePlay();
    }

    public void onPause() {
        H5SDKLog.d(tag + ":onPause");
        // Calls the page's global stopAudio() first, while the WebView is still running, before
        // pausing it and voice playback.
        webView.loadUrl("javascript:stopAudio()");
        webView.onPause();
        speechSdk.pausePlay();
    }

    /**
     * 判断有无v4包
     */
    private boolean hasRequestMethod() {
        // Checks by reflection that the support library's ActivityCompat.requestPermissions is
        // present. The permission screen is launched only when this returns true; a missing class
        // or method gives false.
        try {
            Class clazz = Class.forName("android.support.v4.app.ActivityCompat");
            if (clazz == null) {
                return false;
            }
            Method method = clazz.getMethod("requestPermissions", Activity.class, String[].class, int.class);
            if (method == null) {
                return false;
            }
            return true;
        } catch (ClassNotFoundException e) {
            H5SDKLog.d(tag + "|hasRequestMethod,没找到这个类");
            return false;
        } catch (NoSuchMethodException e) {
            H5SDKLog.d(tag + "|hasRequestMethod,没找到这个方法");
            return false;
        }
    }
}
