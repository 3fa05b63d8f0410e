/*
 * Drives h5sdklib's H5SDK through a scripted session inside a Robolectric test. run installs the
 * fake device and an upload server used as proxy, then opens the page from a game activity. It
 * then looks up the WebView and its "H5SDK" JavaScript interface object. Each later argument group
 * is sized by arity, has its placeholders filled, and is dispatched by call, either to a device
 * action or by reflection into H5SDK or the bridge. After each call, the main looper is idled and
 * report prints what changed. report also queues activities started for result, so later answer-*
 * commands can reply to them. Cursors into the log and toast counts, the last recording id and
 * image keys, and that queue carry state from one call to the next.
 */
package com.elvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import android.provider.MediaStore;

import com.elvano.h5sdklib.PlayerActivity.MyPlayer;
import com.elvano.h5sdklib.WebActivity.H5SDK;
import com.elvano.h5sdklib.WebActivity.PermissionActivity;
import com.elvano.h5sdklib.WebActivity.PermissionConstant;
import com.elvano.h5sdklib.imagepicker.ImagePickActivity;
import com.elvano.h5sdklib.utils.H5SDKLog;
import com.elvano.upload.UploadServer;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A game that uses h5sdklib: it registers the pay, protocol and close callbacks, then opens the
 * page with the userInfo and url of the file named first. Every following argument group is one
 * call, run in order, the main looper idled after each; see the README for the commands.
 */
public class GameExample {

    public static void main(String[] args) {
        ExampleRunner.run(Game.class, args);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Game {

        /**
         * Prefix of the SDK debug lines that report a loaded URL; report takes the text after it
         * as the URL.
         */
        private static final String LOADED = "H5SDKWebView:loadUrl|\u52a0\u8f7d\u7684url\u4e3a";

        private Activity activity;
        private WebView webView;
        private Object bridge;
        /**
         * Index of the first log entry report has not yet scanned, so each report prints only new
         * page loads.
         */
        private int logsSeen;
        /**
         * Toast count already reported, compared with the shadow's running total.
         */
        private int toastsSeen;
        /**
         * Replaces LAST_LOCAL_ID in later arguments; remember updates it from loaded URLs.
         */
        private String lastLocalId = "";
        /**
         * Its JSON text replaces LAST_IMAGE_KEYS; it starts as an empty array.
         */
        private JSONArray lastImageKeys = new JSONArray();
        /**
         * Started-for-result intents waiting for an answer-* command; takeRequest removes each one
         * it hands out.
         */
        private final List<ShadowActivity.IntentForResult> requests = new ArrayList<ShadowActivity.IntentForResult>();

        @Test
        public void run() throws Exception {
            String[] args = ExampleRunner.args();
            // The first file must hold a userInfo object and a url string, or getJSONObject or
            // getString throws.
            JSONObject start = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
            H5SDKLog.internalOpen();
            Device.install();
            UploadServer uploads = UploadServer.start(0);
            uploads.useAsProxy();
            System.out.println("upload server on loopback port " + uploads.getPort() + ", files in " + uploads.getDirectory());
            // GameActivity forwards results, onResume and onPause to H5SDK, so receiveResult on
            // this activity reaches H5SDK.onActivityResult.
            activity = Robolectric.buildActivity(GameActivity.class).setup().get();

            H5SDK sdk = H5SDK.getInstance();
            sdk.payProtocol(productId -> System.out.println("game: paymentBlock(" + productId + ")"));
            sdk.commonProtocol(msg -> System.out.println("game: commonProtocol(" + msg + ")"));
            sdk.viewCloseListener(() -> System.out.println("game: close()"));
            sdk.open(toMap(start.getJSONObject("userInfo")), start.getString("url"), activity);
            webView = findWebView((ViewGroup) activity.getWindow().getDecorView());
            // The bridge is the object the page reaches as H5SDK; method() looks up its public
            // methods by call name.
            bridge = webView == null ? null : shadowOf(webView).getJavascriptInterface("H5SDK");
            // This first report shows the initial page load and any window the open added.
            report("open");

            // i advances inside the body, past the name and then past its values. For [start.json,
            // press, OK, H5SDK.closeView]: press takes one value and i becomes 3; closeView has no
            // parameters, so i becomes 4 and the loop ends.
            for (int i = 1; i < args.length; ) {
                String name = args[i++];
                int count = arity(name, args, i);
                String[] values = new String[count];
                for (int k = 0; k < count; k++) {
                    // Substitution is plain text, so LAST_IMAGE_KEYS becomes a JSON array literal
                    // such as ["a","b"] inside the value.
                    values[k] = args[i + k].replace("LAST_LOCAL_ID", lastLocalId).replace("LAST_IMAGE_KEYS", lastImageKeys.toString());
                }
                i += count;
                call(name, values);
                // Ten rounds of idle and 30 ms sleeps, about 300 ms in all, let tasks posted from
                // other threads during the sleeps run on the main looper.
                for (int round = 0; round < 10; round++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(30);
                }
                // A last idle runs whatever was posted during the final sleep, before report reads
                // the results.
                shadowOf(Looper.getMainLooper()).idle();
                report(name + " " + String.join(" ", values));
            }
        }

        /** how many of the following arguments belong to the call */
        private int arity(String name, String[] args, int from) {
            // These built-in commands each take exactly one value.
            if (name.equals("press") || name.equals("link") || name.equals("answer-permission")
                    || name.equals("answer-camera") || name.equals("mic") || name.equals("wait")) {
                return 1;
            }
            // answer-picker takes every following argument that names an existing file. The first
            // non-file argument starts the next command, and the count may be zero.
            if (name.equals("answer-picker")) {
                int count = 0;
                while (from + count < args.length && new File(args[from + count]).isFile()) {
                    count++;
                }
                return count;
            }
            // Any other name takes as many values as the reflected method has parameters. An
            // unknown name stops the script here.
            Method method = method(name);
            if (method == null) {
                throw new IllegalArgumentException("no such call: " + name);
            }
            return method.getParameterTypes().length;
        }

        private Method method(String name) {
            // The "H5SDK." prefix, six characters long, selects H5SDK's public methods with the
            // prefix stripped; any other name is looked up on the bridge's class.
            Class<?> type = name.startsWith("H5SDK.") ? H5SDK.class : bridge.getClass();
            String methodName = name.startsWith("H5SDK.") ? name.substring(6) : name;
            for (Method method : type.getMethods()) {
                // Methods declared by Object, such as hashCode, are not callable. Among overloads,
                // whichever getMethods lists first is used, and that order is not specified.
                if (method.getName().equals(methodName) && method.getDeclaringClass() != Object.class) {
                    return method;
                }
            }
            return null;
        }

        private void call(String name, String[] values) throws Exception {
            switch (name) {
                case "press":
                    press(values[0]);
                    return;
                case "link":
                    // Hands the URL straight to the SDK's WebViewClient, as if the page had
                    // navigated to it; the boolean says whether the SDK took over the load.
                    boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, values[0]);
                    System.out.println("link handled by the SDK: " + handled);
                    return;
                case "answer-permission":
                    answerPermission("granted".equals(values[0]));
                    return;
                case "answer-picker":
                    Device.answerPicker(takeRequest(ImagePickActivity.class.getName()).intent, values);
                    return;
                case "answer-camera":
                    // The camera request is found by its action, since report queued it and it may
                    // carry no component.
                    Device.answerCamera(activity, takeRequest(MediaStore.ACTION_IMAGE_CAPTURE), values[0]);
                    return;
                case "mic":
                    Device.microphone(values[0]);
                    return;
                case "wait":
                    // Sleeps in real time for other threads, then advances the looper clock by the
                    // same span so delayed main-thread tasks come due.
                    Thread.sleep(Long.parseLong(values[0]));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(values[0])));
                    return;
                // Takes three values: requestCode, resultCode, and either a RESULT extra or "null"
                // for no Intent. With no Intent, H5SDK's permission cases take their failure
                // branch.
                case "H5SDK.onActivityResult":
                    Intent data = null;
                    if (!"null".equals(values[2])) {
                        data = new Intent().putExtra(PermissionConstant.RESULT, Integer.parseInt(values[2]));
                    }
                    H5SDK.getInstance().onActivityResult(Integer.parseInt(values[0]), Integer.parseInt(values[1]), data);
                    return;
                default:
                    Method method = method(name);
                    Object[] arguments = new Object[values.length];
                    for (int k = 0; k < values.length; k++) {
                        // Only int and String parameters are supported. An int is parsed with
                        // Integer.valueOf, which throws on non-numeric text, and every other
                        // parameter gets the raw string.
                        arguments[k] = method.getParameterTypes()[k] == int.class ? Integer.valueOf(values[k]) : values[k];
                    }
                    // Exceptions thrown by the target arrive wrapped in InvocationTargetException
                    // and fail the test.
                    method.invoke(name.startsWith("H5SDK.") ? H5SDK.getInstance() : bridge, arguments);
            }
        }

        /** the device's part of PermissionActivity: the user grants or refuses, the game gets the result */
        private void answerPermission(boolean granted) {
            ShadowActivity.IntentForResult request = takeRequest(PermissionActivity.class.getName());
            // The queued intent starts PermissionActivity the way the system would, and its setup
            // makes the permission request read next.
            PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, request.intent).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(permission).getLastRequestedPermission();
            int[] results = new int[asked.requestedPermissions.length];
            // Every asked permission gets the same answer.
            java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (granted) {
                // Granting in the application shadow too makes later permission checks see the
                // grant, not just this one callback.
                shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            }
            permission.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            // PermissionActivity's finishing result code and intent go back to the game activity,
            // which forwards them to H5SDK.
            shadowOf(activity).receiveResult(request.intent, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        }

        private ShadowActivity.IntentForResult takeRequest(String classNameOrAction) {
            for (ShadowActivity.IntentForResult request : requests) {
                // Matches by action, as for the camera, or by the explicit component's class name;
                // && binds tighter than ||, so getComponent is checked for null before it is read.
                if (classNameOrAction.equals(request.intent.getAction()) || request.intent.getComponent() != null
                        && classNameOrAction.equals(request.intent.getComponent().getClassName())) {
                    // Removing inside the for-each is followed at once by return, so the iterator
                    // is never advanced after the change.
                    requests.remove(request);
                    return request;
                }
            }
            // An answer-* command with no matching earlier start fails the script.
            throw new IllegalStateException("nothing started " + classNameOrAction);
        }

        /** clicks the view on screen, topmost window first, whose text, tag or description is the given one */
        private void press(String text) {
            List<View> windows = windows();
            // windows() lists the activity's decor view first, so reversing searches later-added
            // windows first and the activity last.
            java.util.Collections.reverse(windows);
            for (View root : windows) {
                View view = find(root, text);
                if (view != null) {
                    // The first match in depth-first order is clicked, and no other.
                    view.performClick();
                    return;
                }
            }
            throw new IllegalArgumentException("nothing to press: " + text);
        }

        private List<View> windows() {
            List<View> windows = new ArrayList<View>();
            windows.add(activity.getWindow().getDecorView());
            WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
                // Views whose class name ends in DecorView are left out, so only other views added
                // through the window manager follow the activity's decor.
                if (!view.getClass().getName().endsWith("DecorView")) {
                    windows.add(view);
                }
            }
            return windows;
        }

        private static View find(View view, String text) {
            // Hidden views never match. A view matches by tag, content description or, for a
            // TextView, its text.
            if (view.isShown() && (text.equals(view.getTag()) || text.equals(String.valueOf(view.getContentDescription()))
                    || (view instanceof TextView && text.equals(((TextView) view).getText().toString())))) {
                return view;
            }
            // Depth-first: a group is tested before its children, children in index order.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** prints what the call brought: loaded URLs, toasts, windows on screen, started activities */
        private void report(String call) {
            System.out.println("> " + call);
            // The shadow log keeps every entry since start, so logsSeen skips those already
            // scanned.
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (int i = logsSeen; i < logs.size(); i++) {
                if (logs.get(i).msg != null && logs.get(i).msg.startsWith(LOADED)) {
                    // The URL is printed as logged, and only the unescaped copy goes to remember.
                    String url = logs.get(i).msg.substring(LOADED.length());
                    System.out.println("  page loads: " + url);
                    remember(unescape(url));
                }
            }
            logsSeen = logs.size();
            // Only the latest toast's text is printed, even if several were shown since the last
            // report.
            if (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            List<View> windows = windows();
            // subList(1, ...) skips the activity's decor view and prints the visible texts of
            // every other window.
            for (View window : windows.subList(1, windows.size())) {
                List<String> texts = new ArrayList<String>();
                collectTexts(window, texts);
                System.out.println("  window: " + texts);
            }
            ShadowActivity.IntentForResult started;
            // Drains the shadow's queue of activities started for result, so each start is
            // reported once.
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                // Permission requests made through requestPermissions are dropped;
                // answer-permission reads them from PermissionActivity instead.
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                    continue;
                }
                requests.add(started);
                System.out.println("  started: " + (started.intent.getComponent() != null
                        ? started.intent.getComponent().getShortClassName() : started.intent.getAction())
                        + " " + started.intent.getExtras() + " requestCode " + started.requestCode);
                // A MyPlayer start is launched at once, as the system would, and what its video
                // view plays is printed.
                if (started.intent.getComponent() != null && MyPlayer.class.getName().equals(started.intent.getComponent().getClassName())) {
                    System.out.println("  video plays: " + Device.playVideo(started.intent));
                }
            }
        }

        /** keeps the last recording's localId and the last image keys, for LAST_LOCAL_ID and LAST_IMAGE_KEYS */
        private void remember(String url) {
            // Regexes read the URL text as JSON-like pairs. A "\/" in the captured id is turned
            // back into "/".
            Matcher localId = Pattern.compile("\"localId\":\"([^\"]+)\"").matcher(url);
            if (localId.find()) {
                lastLocalId = localId.group(1).replace("\\/", "/");
            }
            Matcher imageKey = Pattern.compile("\"imageKey\":\"([^\"]+)\"").matcher(url);
            // The keys are replaced only when the URL holds at least one imageKey, and then all of
            // them are kept in order. For "imageKey":"a" followed by "imageKey":"b", the result is
            // ["a","b"].
            if (imageKey.find()) {
                lastImageKeys = new JSONArray();
                do {
                    lastImageKeys.put(imageKey.group(1));
                } while (imageKey.find());
            }
        }

        private static String unescape(String url) {
            Matcher escaped = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(url);
            StringBuffer plain = new StringBuffer();
            while (escaped.find()) {
                // quoteReplacement is needed because the decoded character may be $ or \, which
                // appendReplacement would otherwise treat as special.
                escaped.appendReplacement(plain, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escaped.group(1), 16))));
            }
            return escaped.appendTail(plain).toString();
        }

        private static void collectTexts(View view, List<String> texts) {
            // Only shown TextViews count, Button included, in depth-first order.
            if (view instanceof TextView && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }

        /**
         * Returns the first WebView among the descendants, searched depth-first in child order;
         * the group passed in is not itself tested.
         */
        private static WebView findWebView(ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof WebView) {
                    return (WebView) child;
                }
                if (child instanceof ViewGroup) {
                    WebView found = findWebView((ViewGroup) child);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static Map<String, String> toMap(JSONObject object) {
            Map<String, String> map = new HashMap<String, String>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns every value into a string, so numbers reach userInfo as their
                // text.
                map.put(key, object.optString(key));
            }
            return map;
        }
    }
}
