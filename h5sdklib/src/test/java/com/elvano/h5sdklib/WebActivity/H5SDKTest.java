/*
 * Robolectric tests that drive the H5SDK singleton as a game and a loaded page would. The game
 * opens the page on an Activity; the tests then find the DialogView added to the decor view, with
 * its WebView, and call the JSWebObject registered as "H5SDK" the way page script does. Work from
 * bridge calls is checked only after the main looper is idled, by looking at the WebView's last
 * loaded URL, toasts, started activities and the game callbacks recorded in heard. setUp registers
 * the three game callbacks before each test, and tearDown closes the page after it.
 */
package com.elvano.h5sdklib.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvano.h5sdklib.bean.JSWebObject;
import com.elvano.h5sdklib.utils.Config;
import com.elvano.h5sdklib.view.CloseListener;
import com.elvano.h5sdklib.view.H5SDKPayCallBack;
import com.elvano.h5sdklib.view.H5SDKProtocolCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opening, closing and the page's calls through H5SDK and the page's H5SDK bridge, as the game and the page call
 * them; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class H5SDKTest {

    /**
     * Plain HTTP on purpose: open accepts URLs that start with http, and tests compare the
     * WebView's last loaded URL with this string.
     */
    private static final String URL = "http://game.test/page";

    private Activity activity;
    private Map<String, String> userInfo;
    /**
     * Each game callback appends one entry such as "pay p100", "protocol {...}" or "close", so
     * tests check both count and order through its toString; JUnit makes a new instance, and so a
     * new empty list, for every test.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() {
        // A fully set-up Activity whose window and decor view exist, since open attaches the page
        // there.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        userInfo = new HashMap<String, String>();
        // getInfo is expected to hand these two entries back to the page.
        userInfo.put("ticket", "t1");
        userInfo.put("roleName", "hero");
        H5SDK.getInstance().payProtocol(new H5SDKPayCallBack() {
            @Override
            public void paymentBlock(String productId) {
                heard.add("pay " + productId);
            }
        });
        H5SDK.getInstance().commonProtocol(new H5SDKProtocolCallBack() {
            @Override
            public void commonProtocol(String msg) {
                heard.add("protocol " + msg);
            }
        });
        H5SDK.getInstance().viewCloseListener(new CloseListener() {
            @Override
            public void close() {
                heard.add("close");
            }
        });
    }

    @After
    public void tearDown() {
        // closeView with no page shown does nothing (see gameCallsWhileNoPageIsShownDoNothing), so
        // tests that already closed are unaffected; a page left shown would make the next test's
        // open be ignored.
        H5SDK.getInstance().closeView();
    }

    // ---- helpers

    static DialogView findPage(Activity activity) {
        // Only direct children of the decor view are searched, which is where open puts the page;
        // null means no page is shown.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof DialogView) {
                return (DialogView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first, pre-order search that includes the view itself; a null view returns null, so
     * find(findPage(...), ...) is null when no page is shown.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View byName(Activity activity, String idName) {
        // Resolves the id by name in the activity's package, as ResourceKey does, then searches
        // within the page; with no page shown this throws NullPointerException.
        return findPage(activity).findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    private WebView open() {
        // Returns null when open refuses, because findPage then finds nothing.
        H5SDK.getInstance().open(userInfo, URL, activity);
        return find(findPage(activity), WebView.class);
    }

    private static JSWebObject bridge(WebView webView) {
        // The object that page script reaches under the name H5SDK; the tests call it directly on
        // the test thread.
        return (JSWebObject) shadowOf(webView).getJavascriptInterface("H5SDK");
    }

    private static void idle() {
        // Runs everything posted to the main looper, so the UI work a bridge call posts has
        // finished before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<View> windows(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        List<View> windows = new ArrayList<View>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Skips decor views, keeping only views added to the WindowManager directly; the
            // window that showDialog adds is expected among these.
            if (!view.getClass().getName().endsWith("DecorView")) {
                windows.add(view);
            }
        }
        return windows;
    }

    private static void texts(View view, List<String> texts) {
        // Buttons extend TextView, so their labels are collected too, in tree order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void pressText(View view, String text) {
        // Clicks every TextView whose text matches exactly, not just the first one.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pressText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    // ---- open

    @Test
    public void openPutsThePageOnTheDecorViewAndLoadsTheUrl() {
        WebView webView = open();

        // open sets the global showing flag and loads the URL unchanged.
        assertTrue(Config.isMainViewShowing);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // an HTTPS page loads no script over plain HTTP, which could reach the bridge
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void openWithAnEmptyOrNonHttpUrlShowsAToastInstead() {
        // An empty URL is refused with a toast and no page is added; the expected toast text is
        // compared literally.
        H5SDK.getInstance().open(userInfo, "", activity);
        assertNull(findPage(activity));
        assertEquals("\u94fe\u63a5\u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());

        // A non-http scheme gets a different toast and still adds no page.
        H5SDK.getInstance().open(userInfo, "ftp://game.test", activity);
        assertNull(findPage(activity));
        assertEquals("\u94fe\u63a5\u6ca1\u6709\u4ee5http\u5f00\u5934", ShadowToast.getTextOfLatestToast());
        // Refused opens leave clickTime at zero.
        assertEquals(0, H5SDK.getInstance().clickTime);
    }

    @Test
    public void openWithoutActivityOrUserInfoDoesNothing() {
        // A missing Activity or missing user info is rejected silently, before the URL is checked,
        // so no toast appears at all.
        H5SDK.getInstance().open(userInfo, URL, null);
        H5SDK.getInstance().open(null, URL, activity);

        assertNull(findPage(activity));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, H5SDK.getInstance().clickTime);
    }

    @Test
    public void aSecondOpenWhileShownIsIgnored() {
        open();
        // While a page is shown a second open is dropped: only one DialogView remains and it still
        // shows the first URL.
        H5SDK.getInstance().open(userInfo, "http://game.test/other", activity);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int pages = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            pages += decor.getChildAt(i) instanceof DialogView ? 1 : 0;
        }
        assertEquals(1, pages);
        assertEquals(URL, shadowOf(find(findPage(activity), WebView.class)).getLastLoadedUrl());
    }

    // ---- WebViewActivity

    @Test
    public void webViewActivityShowsThePageAndHandsItsViewToH5SDK() {
        // WebViewActivity reads a Serializable user-info map from "userInfo" and the address from
        // "url", then shows the page on itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("userInfo", (Serializable) new HashMap<String, String>(userInfo));
        intent.putExtra("url", URL);
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals(URL, shadowOf(find(findPage(page), WebView.class)).getLastLoadedUrl());
        // closeView also reaches a page shown by WebViewActivity, and the close listener fires
        // exactly once.
        H5SDK.getInstance().closeView();
        assertNull(findPage(page));
        assertEquals(1, heard.size());
    }

    // ---- closing

    @Test
    public void closeViewRemovesThePageResetsClickTimeAndTellsTheGame() {
        WebView webView = open();
        // Closing removes the page, clears the flag, resets clickTime, destroys the WebView and
        // tells the game once.
        H5SDK.getInstance().closeView();

        assertNull(findPage(activity));
        assertFalse(Config.isMainViewShowing);
        assertEquals(0, H5SDK.getInstance().clickTime);
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals("[close]", heard.toString());
    }

    @Test
    public void closeButtonBackKeyAndThePagesCloseEachRemoveThePage() {
        open();
        // The page's own close button is the first of three close paths.
        byName(activity, "h5sdk_webAc_closeBt").performClick();
        assertNull(findPage(activity));

        WebView webView = open();
        // View has no getter for its key listener, so it is read through the mListenerInfo field;
        // returning true means the back key was consumed.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(findPage(activity));

        // The page can close itself through the bridge; the close takes effect only after idling.
        bridge(open()).close();
        idle();
        assertNull(findPage(activity));
        // Each path calls the game's close listener once, giving three in order.
        assertEquals("[close, close, close]", heard.toString());
    }

    @Test
    public void aNullCloseListenerIsNotCalled() {
        // Registering null turns the close notice off without failing.
        H5SDK.getInstance().viewCloseListener(null);
        open();
        H5SDK.getInstance().closeView();

        assertTrue(heard.isEmpty());
    }

    // ---- resume and pause

    @Test
    public void resumeAndPauseReachTheWebView() {
        WebView webView = open();
        // Pausing pauses the WebView and calls the page's stopAudio() function.
        H5SDK.getInstance().onPause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        assertEquals("javascript:stopAudio()", shadowOf(webView).getLastLoadedUrl());

        H5SDK.getInstance().onResume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
    }

    @Test
    public void gameCallsWhileNoPageIsShownDoNothing() {
        // Every game call is made with no page shown; none may toast or reach a callback.
        H5SDK.getInstance().onPause();
        H5SDK.getInstance().onResume();
        H5SDK.getInstance().getOrderIdSuccess("o1");
        H5SDK.getInstance().commonProtocolCallback("{}");
        H5SDK.getInstance().onActivityResult(PermissionConstant.REQUEST_CODE_PICK, PermissionConstant.REQUEST_CODE_PICK, null);
        H5SDK.getInstance().closeView();

        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(heard.isEmpty());
    }

    // ---- navigation bar

    @Test
    public void barButtonsDriveTheWebView() {
        WebView webView = open();
        // Two history entries are pushed before the clicks, and each button is expected to call
        // its WebView method exactly once.
        shadowOf(webView).pushEntryToHistory("http://game.test/a");
        shadowOf(webView).pushEntryToHistory("http://game.test/b");
        byName(activity, "h5sdk_webAc_backBt").performClick();
        byName(activity, "h5sdk_webAc_forwardBt").performClick();
        byName(activity, "h5sdk_webAc_refreshBt").performClick();

        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void scrollHidesAndShowsTheBarUntilThePageFixesIt() {
        WebView webView = open();
        View bar = byName(activity, "h5sdk_webAc_lLay_control");
        // Moving the finger up by 20 px hides the bar, and moving it down by 20 shows it again.
        scroll(webView, -20);
        assertEquals(View.GONE, bar.getVisibility());
        scroll(webView, 20);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // After hideMenu, scrolling no longer shows the bar.
        bridge(webView).hideMenu();
        idle();
        scroll(webView, 20);
        assertEquals(View.GONE, bar.getVisibility());

        // showMenu shows the bar at once and lets scrolling show it again, until hideAll hides it
        // for good as well.
        bridge(webView).showMenu();
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        bridge(webView).hideAll();
        idle();
        scroll(webView, 20);
        assertEquals(View.GONE, bar.getVisibility());
    }

    private static void scroll(WebView webView, float dy) {
        // Sends a DOWN at y = 100 and a MOVE to y = 100 + dy straight into onTouchEvent, with x
        // fixed at 0, so only the vertical distance differs.
        long now = SystemClock.uptimeMillis();
        webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 100, 0));
        webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 100 + dy, 0));
    }

    // ---- getInfo

    @Test
    public void getInfoGivesTheUserInfoInBase64() throws Exception {
        WebView webView = open();
        // getInfo takes the name of the page function to call back.
        bridge(webView).getInfo("onInfo");
        idle();

        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:onInfo('"));
        String payload = url.substring("javascript:onInfo('".length(), url.length() - 2).replace("\\u003d", "=");
        // The decoded payload is UTF-8 JSON holding the user-info entries.
        JSONObject info = new JSONObject(new String(Base64.decode(payload, Base64.DEFAULT), "UTF-8"));
        assertEquals("t1", info.getString("ticket"));
        assertEquals("hero", info.getString("roleName"));
    }

    // ---- dialog

    @Test
    public void showDialogShowsTheButtonsAndAButtonCallsThePage() {
        WebView webView = open();
        // The dialog JSON carries title, message and a buttons array; "onBtn" names the page
        // function that receives the pressed label.
        bridge(webView).showDialog("{\"title\":\"T\",\"message\":\"M\",\"buttons\":[\"OK\",\"No\"]}", "onBtn");
        idle();

        View dialog = windows(activity).get(0);
        List<String> texts = new ArrayList<String>();
        texts(dialog, texts);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("T", "M", "OK", "No")));
        // Pressing a button passes its label to the page and closes the window.
        pressText(dialog, "No");
        assertEquals("javascript:onBtn('No')", shadowOf(webView).getLastLoadedUrl());
        assertTrue(windows(activity).isEmpty());
    }

    @Test
    public void aDialogWithoutButtonsIsAToast() {
        WebView webView = open();
        // With no buttons array there is no window; title and message are joined with a newline
        // and shown as a toast.
        bridge(webView).showDialog("{\"title\":\"T\",\"message\":\"M\"}", "onBtn");
        idle();

        assertEquals("T\nM", ShadowToast.getTextOfLatestToast());
        assertTrue(windows(activity).isEmpty());
    }

    // ---- pay, protocol

    @Test
    public void payProtocolReachesTheGameAndTheOrderIdReachesThePage() {
        WebView webView = open();
        // The product id goes to the game unchanged, and "onOrder" is kept as the page function
        // for the order id.
        bridge(webView).payProtocol("p100", "onOrder");
        idle();
        assertEquals("[pay p100]", heard.toString());

        // The game answers later through getOrderIdSuccess, and the id reaches the function named
        // in payProtocol.
        H5SDK.getInstance().getOrderIdSuccess("ord-1");
        idle();
        assertEquals("javascript:onOrder('ord-1')", shadowOf(webView).getLastLoadedUrl());

        // pay with an empty JSON object loads no new URL on this page.
        bridge(webView).pay("{}");
        idle();
        assertEquals("javascript:onOrder('ord-1')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void commonProtocolReachesTheGameAndItsAnswerReachesThePageInBase64() {
        WebView webView = open();
        // The page's message reaches the game unchanged, and "onProto" is kept for the answer.
        bridge(webView).commonProtocol("{\"a\":1}", "onProto");
        idle();
        assertEquals("[protocol {\"a\":1}]", heard.toString());

        H5SDK.getInstance().commonProtocolCallback("{\"b\":2}");
        idle();
        assertEquals("javascript:onProto('eyJiIjoyfQ\\u003d\\u003d')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void nullCallbacksAreNotCalled() {
        // Callbacks are cleared before open, so the page's later calls have no game callback to
        // reach.
        H5SDK.getInstance().payProtocol(null);
        H5SDK.getInstance().commonProtocol(null);
        WebView webView = open();
        bridge(webView).payProtocol("p1", "onOrder");
        bridge(webView).commonProtocol("m", "onProto");
        idle();

        assertTrue(heard.isEmpty());
    }

    // ---- permissions

    @Test
    public void pickingWithoutStorageStartsThePermissionActivityAndItsAnswerResumes() {
        WebView webView = open();
        // With no storage permission granted, picking asks PermissionActivity first, using the
        // pick request code.
        bridge(webView).pickImage("onPick", 2);
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(PermissionConstant.REQUEST_CODE_PICK, request.requestCode);

        // The permission screen's result intent reports success when every permission is granted.
        Intent result = answer(request.intent, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionConstant.RESULT_SUCCESS, result.getIntExtra(PermissionConstant.RESULT, 0));
        // The result code equals the request code, as answer checks; with success, H5SDK goes on
        // to start the image picker.
        H5SDK.getInstance().onActivityResult(PermissionConstant.REQUEST_CODE_PICK, PermissionConstant.REQUEST_CODE_PICK, result);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elvano.h5sdklib.imagepicker.ImagePickActivity", next.getComponent().getClassName());
    }

    /** plays PermissionActivity: the user answers every asked permission with grant */
    private Intent answer(Intent request, int grant) {
        // PermissionActivity asks for its permissions while it is being set up, from the request
        // code in the intent.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(permission).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, grant);
        if (grant == PackageManager.PERMISSION_GRANTED) {
            // Grants are recorded in the application as well, so later permission checks agree
            // with the reported result.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        permission.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // The screen finishes at once, with the request code as its result code.
        assertTrue(permission.isFinishing());
        assertEquals(asked.requestCode, shadowOf(permission).getResultCode());
        return shadowOf(permission).getResultIntent();
    }

    @Test
    public void permissionActivityAsksWhatEachRequestNeeds() {
        // codes and asked are paired by index: crop and camera ask for storage and camera, pick
        // and share for storage only, and record audio for the microphone only.
        int[] codes = {PermissionConstant.REQUEST_CODE_CROP_IMAGE, PermissionConstant.REQUEST_CODE_CAMERA,
                PermissionConstant.REQUEST_CODE_PICK, PermissionConstant.REQUEST_CODE_RECORD_AUDIO, PermissionConstant.REQUEST_CODE_SHARE};
        String[] asked = {"[android.permission.WRITE_EXTERNAL_STORAGE, android.permission.CAMERA]",
                "[android.permission.WRITE_EXTERNAL_STORAGE, android.permission.CAMERA]",
                "[android.permission.WRITE_EXTERNAL_STORAGE]", "[android.permission.RECORD_AUDIO]",
                "[android.permission.WRITE_EXTERNAL_STORAGE]"};
        for (int i = 0; i < codes.length; i++) {
            Intent intent = new Intent(activity, PermissionActivity.class).putExtra(PermissionConstant.REQUEST, codes[i]);
            PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
            assertEquals(codes[i], request.requestCode);
            assertEquals(asked[i], java.util.Arrays.toString(request.requestedPermissions));
            // An empty results array, as Android sends when a request is cancelled, counts as
            // failure.
            permission.onRequestPermissionsResult(codes[i], request.requestedPermissions, new int[0]);
            assertEquals(PermissionConstant.RESULT_FAILED, shadowOf(permission).getResultIntent().getIntExtra(PermissionConstant.RESULT, 0));
        }
    }

    @Test
    public void refusedMissingOrWrongPermissionResultsToastAndShareGoesOnAnyway() {
        open();
        // toasts and codes are paired by index; crop and camera expect the same text.
        String[] toasts = {"\u7f3a\u5c11SD\u5361\u6216\u8005\u76f8\u673a\u6743\u9650", "\u7f3a\u5c11\u5f55\u97f3\u6743\u9650",
                "\u7f3a\u5c11SD\u5361\u6216\u8005\u76f8\u673a\u6743\u9650", "\u7f3a\u5c11SD\u5361\u6743\u9650",
                "\u7f3a\u5c11SD\u5361\u6743\u9650\uff0c\u5fae\u4fe1\u5206\u4eab\u4f1a\u5931\u8d25"};
        int[] codes = {PermissionConstant.REQUEST_CODE_CROP_IMAGE, PermissionConstant.REQUEST_CODE_RECORD_AUDIO,
                PermissionConstant.REQUEST_CODE_CAMERA, PermissionConstant.REQUEST_CODE_PICK, PermissionConstant.REQUEST_CODE_SHARE};
        // Three bad answers are tried for each code: an explicit RESULT_FAILED, a null intent, and
        // an intent with no result extra; each one shows a toast.
        Intent refused = new Intent().putExtra(PermissionConstant.RESULT, PermissionConstant.RESULT_FAILED);
        for (int i = 0; i < codes.length; i++) {
            int shown = ShadowToast.shownToastCount();
            H5SDK.getInstance().onActivityResult(codes[i], codes[i], refused);
            H5SDK.getInstance().onActivityResult(codes[i], codes[i], null);
            H5SDK.getInstance().onActivityResult(codes[i], Activity.RESULT_OK, new Intent());
            assertEquals(shown + 3, ShadowToast.shownToastCount());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // No refused or broken answer starts an activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void aGrantedRecordPermissionAsksToTapAgain() {
        open();
        Intent granted = new Intent().putExtra(PermissionConstant.RESULT, PermissionConstant.RESULT_SUCCESS);
        // A granted record-audio result shows a toast, whose text is compared literally.
        H5SDK.getInstance().onActivityResult(PermissionConstant.REQUEST_CODE_RECORD_AUDIO, PermissionConstant.REQUEST_CODE_RECORD_AUDIO, granted);

        assertEquals("\u518d\u6b21\u70b9\u51fb\u5f00\u59cb\u5f55\u97f3", ShadowToast.getTextOfLatestToast());
    }

    // ---- intent links

    /** a game Activity that notes what it opens through startActivityIfNeeded */
    public static class LinkActivity extends Activity {
        /**
         * The last intent handed to startActivityIfNeeded; it stays null when nothing was opened.
         */
        Intent opened;

        /**
         * Returns true without starting anything, as if the target had started.
         */
        @Override
        public boolean startActivityIfNeeded(Intent intent, int requestCode) {
            opened = intent;
            return true;
        }
    }

    @Test
    public void intentLinksOpenTheMatchingAppOnlyWhenThereIsOne() throws Exception {
        LinkActivity game = Robolectric.buildActivity(LinkActivity.class).setup().get();
        // open() uses this field, so the page is hosted by LinkActivity.
        activity = game;
        WebView webView = open();
        String link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        // An intent: link is handled (true) even when no app resolves it, so the WebView does not
        // load it, and nothing is opened.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertNull(game.opened);

        // The registration mirrors the intent the client resolves: parsed from the link, BROWSABLE
        // added, component and selector cleared.
        Intent target = Intent.parseUri(link, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
        target.setComponent(null);
        target.setSelector(null);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.scanner";
        info.activityInfo.name = "com.example.scanner.Scan";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(target, info);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertNotNull(game.opened);
        assertEquals("zxing", game.opened.getScheme());
        // An http link is not taken over, so the WebView loads it itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://game.test/next"));
    }
}
