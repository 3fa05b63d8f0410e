/*
 * A static logging facade over android.util.Log. Each level has its own flag; by default only
 * warnings and errors print. initClientLog can read a level string from a content provider, and
 * setDebugLog then turns levels on and sets isControl. Once isControl is set, setOpenLog is
 * ignored and tags name the class and method instead of the file. Every public method checks its
 * level flag, replaces a null message, and builds a tag from a fixed stack-trace depth that points
 * at the calling code. When isLogUp is set, v and d calls are sent to the i path instead.
 */
package com.elvano.h5sdklib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * 统一使用此日志
 */
public class H5SDKLog {
    /** 日志 tag 前缀 */
    private static final String TAG = "bcore:H5SDK";
    // 通过provider 获取 log 控制信息的字段
    private static final String PROVIDER_COL = "bcore_log";
    // 通过ContentProvider获取客户端日志信息
    private static final String PROVIDER_URI = "content://com.elvano.bcore.control/info/1";
    private static boolean allowV = false;
    private static boolean allowD = false;
    private static boolean allowI = false;
    private static boolean allowW = true;
    private static boolean allowE = true;
    // 由 provider 配置控制后，setOpenLog 不再生效
    private static boolean isControl = false;
    
    // 开启后 v/d 日志以 i 级别输出
    private static boolean isLogUp = false;
    
    /**
     * Only the first row's bcore_log column is read. If the query throws, the warning is logged
     * and cursor stays null, so no flag changes. The cursor is closed whether or not it has rows.
     */
    public  static void initClientLog(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(Uri.parse(PROVIDER_URI), null, null, null, null);
        } catch (Exception e) {
            H5SDKLog.w("init client log Exception: " + e.toString());
        }
        if (cursor != null && cursor.getCount() > 0) {
            String value = null;
            if (cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex(PROVIDER_COL));
                //bcore_log 获取的信息
            }
            cursor.close();
            H5SDKLog.i("client logcontrol info: " + value);
            // An empty or null value leaves the default flags and isControl untouched, so
            // setOpenLog keeps working.
            if (TextUtils.isEmpty(value)) {
                return;
            }
            setDebugLog(value);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    // 内部编译调研打开日志
    public static void internalOpen() {
        // Neither internalOpen nor internalRevert touches isControl or isLogUp, so provider-driven
        // tag formatting and v/d redirection survive them.
        allowV = true;
        allowD = true;
        allowI = true;
        allowW = true;
        allowE = true;
    }

    // 内部编译调研关闭日志
    public static void internalRevert() {
        // These are the same values as the field defaults: verbose, debug and info off; warn and
        // error on.
        allowV = false;
        allowD = false;
        allowI = false;
        allowW = true;
        allowE = true;
    }

    /**
     * Matching is by substring, and flags are only ever set true, never cleared. For example,
     * "debug" contains "d" and "e", so it enables D and E, while W keeps its default of true.
     */
    private static void setDebugLog(String value) {
        if (value.contains("all")) {
            allowV = true;
            allowD = true;
            allowI = true;
            allowW = true;
            allowE = true;
        } else {
            if (value.contains("v"))
                allowV = true;
            if (value.contains("d"))
                allowD = true;
            if (value.contains("i"))
                allowI = true;
            if (value.contains("w"))
                allowW = true;
            if (value.contains("e"))
                allowE = true;
        }
        // "up" contains none of the level letters, so "up" alone enables no level. The redirected
        // v/d output then still depends on allowI.
        if(value.contains("up")){
            isLogUp = true;
        }
        isControl = true;
    }

    /**
     * 未被 provider 配置控制时，设置是否输出 i 级日志
     */
    public static void setOpenLog(boolean openLog) {
        // After provider control, this setting stays fixed for the life of the process, because no
        // method resets isControl.
        if(isControl){
            return;
        }
        allowI = openLog;
    }

    /**
     * 默认不允许
     */
    public static void v(String msg) {
        // While redirected, the message prints only if allowI is true, whatever allowV is.
        if(isLogUp){
            i(msg);
            return;
        }
        if (allowV) {
            // A null message is swapped for a placeholder so that Log always gets a non-null
            // string.
            msg = (msg == null ? "msg is empty" : msg);
            Log.v(genTag(), msg);
        }
    }

    /**
     * 默认不允许
     */
    public static void d(String msg) {
        if(isLogUp){
            i(msg);
            return;
        }
        if (allowD) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.d(genTag(), msg);
        }
    }

    /**
     * 默认不允许
     */
    public static void i(String msg) {

        if (allowI) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.i(genTag(), msg);
        }
    }

    /**
     * 默认允许
     */
    public static void w(String msg) {

        if (allowW) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.w(genTag(), msg);
        }
    }

    /**
     * 默认允许
     */
    public static void e(String msg) {
        if (allowE) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.e(genTag(), msg);
        }
    }

    /**
     * 同时打印调用者上一级的位置
     */
    public static void vp(String msg) {
        // The p variants write the same message twice: first tagged with the frame above the
        // caller, then tagged with the caller itself.
        if(isLogUp){
            ip(msg);
            return;
        }
        if (allowV) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.v(genTagPre(), msg);
            Log.v(genTag(), msg);
        }
    }

    public static void dp(String msg) {
        if(isLogUp){
            ip(msg);
            return;
        }
        if (allowD) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.d(genTagPre(), msg);
            Log.d(genTag(), msg);
        }
    }

    public static void ip(String msg) {
        if (allowI) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.i(genTagPre(), msg);
            Log.i(genTag(), msg);
        }
    }

    public static void wp(String msg) {
        if (allowW) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.w(genTagPre(), msg);
            Log.w(genTag(), msg);
        }
    }
    
    public static void ep(String msg) {
        if (allowE) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.e(genTagPre(), msg);
            Log.e(genTag(), msg);
        }
    }
    
    /**
     * 
     * tag 为具体的类名或者为空字符串
     */
    @Deprecated
    public static void v(String tag, String msg) {
        
        if(isLogUp){
            i(tag, msg);
            return;
        }

        if (allowV) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.v(genTag(tag), msg);
        }
    }

    /**
     * 
     * tag 为具体的类名或者为空字符串
     */
    @Deprecated
    public static void d(String tag, String msg) {
        
        if(isLogUp){
            i(tag, msg);
            return;
        }

        if (allowD) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.d(genTag(tag), msg);
        }
    }

    /**
     * tag 为具体的类名或者为空字符串
     */
    @Deprecated
    public static void i(String tag, String msg) {
        if (allowI) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.i(genTag(tag), msg);
        }
    }
    
    /**
     * tag 为具体的类名或者为空字符串
     */
    @Deprecated
    public static void w(String tag, String msg) {
        if (allowW) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.w(genTag(tag), msg);
        }
    }
    
    /**
     * tag 为具体的类名或者为空字符串
     */
    @Deprecated
    public static void e(String tag, String msg) {
        if (allowE) {
            msg = (msg == null ? "msg is empty" : msg);
            Log.e(genTag(tag), msg);
        }
    }

    private static String genTag() {
        // Index 4 is read as the caller of the public logging method. Frames 0 to 3 are taken to
        // be the stack-trace machinery, genTag and the logging method itself.
        StackTraceElement ele = Thread.currentThread().getStackTrace()[4];
        StringBuffer sb = new StringBuffer(TAG);
        control(sb, ele);
        return sb.toString();
    }

    private static String genTagPre() {
        StackTraceElement[] eles = Thread.currentThread().getStackTrace();
        // A stack shorter than six frames has no frame above the caller, so a fixed tag is used
        // and no array index goes out of range.
        if (eles.length < 6) {
            return TAG + ": no previous";
        }
        // Index 5 is one frame deeper than genTag uses: the code that called the caller.
        StackTraceElement ele = Thread.currentThread().getStackTrace()[5];
        StringBuffer sb = new StringBuffer(TAG);
        control(sb, ele);
        return sb.toString();
    }

    private static String genTag(String tag) {
        // Index 4, as in genTag(): the caller of the tagged logging method.
        StackTraceElement ele = Thread.currentThread().getStackTrace()[4];
        StringBuffer sb = new StringBuffer(TAG);
        control(sb, ele);
        // The supplied tag is added after the location, for example "bcore:H5SDK: Foo.java(L:42):
        // MyTag".
        sb.append(": " + tag);
        return sb.toString();
    }
    /**
     * 日志内容拼装
     * @param sb
     * @param ele
     */
    private static void control(StringBuffer sb, StackTraceElement ele) {
        // Under provider control the tag reads like "bcore:H5SDK: com.x.Foo.bar(L:42)". Otherwise
        // it gives only the file name and line, like "bcore:H5SDK: Foo.java(L:42)".
        if (ele == null) {
            sb.append("no ele");
            return;
        } else if (isControl) {
            sb.append(": " + ele.getClassName());
            sb.append("." + ele.getMethodName());
            sb.append("(L:" + ele.getLineNumber() + ")");
        } else {
            sb.append(": " + ele.getFileName());
            sb.append("(L:" + ele.getLineNumber() + ")");
        }
    }

}
