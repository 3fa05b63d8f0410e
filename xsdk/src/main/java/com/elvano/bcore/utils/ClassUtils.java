/*
 * Calls a function by its name: it looks up a public one-Map method on the target's class, invokes
 * it by reflection, and turns each failure into a logged warning and -1.
 */
package com.elvano.bcore.utils;

import android.text.TextUtils;

import com.elvano.bcore.base.BCoreLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ClassUtils {

    private static final int SUCCESS = 1;
    private static final int FAILED = -1;

    /**
     * 反射调用 target 的 public 方法 functionName(Map)。map 为 null 时照样调用，由方法自己处理。
     *
     * @return 调用完成返回 1，方法名为空或找不到该方法返回 -1
     */
    public static Object invoke(Object target, String moduleName, String functionName, Map params) {
        if (target == null || TextUtils.isEmpty(functionName)) {
            BCoreLog.w("ClassUtils:invoke|" + moduleName + "的方法名为空");
            return FAILED;
        }
        try {
            // getMethod also finds inherited public methods, but only ones whose single parameter
            // is declared exactly as Map; a method taking HashMap is not matched.
            Method method = target.getClass().getMethod(functionName, Map.class);
            method.invoke(target, params);
            // The invoked method's own return value is dropped, so 1 only means the call finished
            // without throwing.
            return SUCCESS;
        } catch (NoSuchMethodException e) {
            BCoreLog.w("ClassUtils:invoke|" + moduleName + "没有方法：" + functionName);
        } catch (IllegalAccessException e) {
            BCoreLog.w("ClassUtils:invoke|" + moduleName + "无法调用方法：" + functionName);
        } catch (InvocationTargetException e) {
            // getCause is the exception the target method itself threw.
            BCoreLog.w("ClassUtils:invoke|" + moduleName + "." + functionName + "异常：" + e.getCause());
        }
        return FAILED;
    }

}
