/*
 * Hosts an H5 page: the activity reads a user-info map and a URL from its launching intent, wraps
 * them in a DialogView, shows it and registers it with the H5SDK singleton. Resume, pause and
 * activity results are forwarded to that singleton, and the view is removed on back press and on
 * destroy.
 */
package com.elvano.h5sdklib.WebActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elvano.h5sdklib.utils.H5SDKLog;

import java.util.Map;

/**
 * 显示加载WebView的类
 */

public class WebViewActivity extends Activity {

    /**
     * Set only when DialogView construction succeeds; it stays null if showView throws first, so
     * the teardown methods check for null.
     */
    private DialogView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showView();
    }

    @SuppressWarnings("unchecked")
    private void showView() {
        try {
            Intent intent = getIntent();
            // Raw unchecked cast; an extra of another type throws here, and the catch below leaves
            // no view shown.
            Map<String, String> userInfo = (Map) intent.getSerializableExtra("userInfo");
            String url = intent.getStringExtra("url");
            // 只记录参数名，避免把 ticket、密钥等写入日志
            H5SDKLog.d("userInfo===" + (userInfo == null ? null : userInfo.keySet()));
            H5SDKLog.d("url===" + url);
            view = new DialogView(userInfo, url, this);
            view.show();
            // Runs only after show() returns; if anything above throws, H5SDK never receives a
            // view.
            H5SDK.getInstance().setView(view);            //接收生成的view
        } catch (Exception e){
            e.printStackTrace();
        }
     }

    @Override
    protected void onResume() {
        super.onResume();
        H5SDK.getInstance().onResume();
        H5SDKLog.d("onResume===");
    }

    @Override
    protected void onPause() {
        super.onPause();
        H5SDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        H5SDKLog.d("onDestroy===");
        try {
            if (null != view) {
                // Errors during removal are caught and printed, so onDestroy still completes.
                view.remove();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        H5SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity first; the view is then removed here, and
        // onDestroy later calls remove() again on the same field.
        super.onBackPressed();
        Log.d("h5sdk", "onBackPressed===");
        try {
            if (null != view) {
                view.remove();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
