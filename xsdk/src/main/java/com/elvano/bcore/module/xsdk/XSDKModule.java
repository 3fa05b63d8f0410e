/*
 * Bridges XSDKHandler into the BCore module framework as a singleton. attachBaseContext parses the
 * JSON config for the app id and key, and any parse error clears isInitSuccess. init then hands
 * those credentials to the handler, and callFunction forwards each function name and parameter map
 * to it through ClassUtils.invoke. After a config error, init returns right after the superclass
 * call and callFunction returns null.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSDKModule extends BCoreModule {

    private String appId;
    private String appKey;
    /**
     * Starts true, so if attachBaseContext never runs, init passes null credentials; only a JSON
     * error sets it false, and nothing resets it.
     */
    private boolean isInitSuccess = true;

    private static class InstanceImpl {
        /**
         * The holder class defers creating the instance until getInstance first runs, and JVM
         * class initialization makes that thread-safe.
         */
        private static final XSDKModule mInstance = new XSDKModule();
    }

    private XSDKModule() {
    }

    public static XSDKModule getInstance() {
        return InstanceImpl.mInstance;
    }

    public String getModuleName() {
        return XSDKConstant.MODULE_NAME;
    }

    public String getModuleVersion() {
        return "1.1.3";
    }

    public void attachBaseContext(Application app, Context context, String config) {
        BCoreLog.d("XSDKModule:attachBaseContext|config为：" + config);
        try {
            // App credentials come from the first entry of "sdk_list", under "extr"
            JSONObject jsonObject = new JSONObject(config);
            JSONArray sdkList = jsonObject.getJSONArray("sdk_list");
            // An empty sdk_list throws JSONException here, disabling the module.
            JSONObject parameter = sdkList.getJSONObject(0);
            JSONObject extra = parameter.getJSONObject("extr");
            appId = extra.getString(XSDKConstant.KEY_APP_ID);
            appKey = extra.getString(XSDKConstant.KEY_APP_KEY);
        } catch (JSONException e) {
            isInitSuccess = false;
            BCoreLog.d("XSDKModule:attachBaseContext|获取参数失败");
            e.printStackTrace();
        }
    }

    @Override
    public void init(Activity activity, Map<String, String> initArgs, OnModuleListener moduleListener) {
        BCoreLog.d("XSDKModule:init");
        super.init(activity, initArgs, moduleListener);
        if (!isInitSuccess) {
            return;
        }
        XSDKHandler.getInstance().init(appId, appKey);
    }

    public Object callFunction(final String functionName, Map<String, Object> paramMap) {
        BCoreLog.d("XSDKModule:callFunction|方法名为：" + functionName);
        if (!isInitSuccess) {
            return null;
        }
        return ClassUtils.invoke(XSDKHandler.getInstance(), XSDKConstant.MODULE_NAME, functionName, paramMap);
    }

}
