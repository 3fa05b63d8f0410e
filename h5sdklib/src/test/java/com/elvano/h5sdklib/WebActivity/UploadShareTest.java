package com.elvano.h5sdklib.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvano.h5sdklib.bean.JSWebObject;
import com.elvano.h5sdklib.utils.BitmapUpload;
import com.elvano.h5sdklib.utils.Config;
import com.elvano.h5sdklib.utils.H5SDKLog;
import com.elvano.h5sdklib.utils.JSCache;
import com.elvano.h5sdklib.view.ProgressView;
import com.elvano.upload.UploadServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Uploads over HTTPS through the upload server stand-in (reached as the HTTPS proxy), sharing
 * through the share stand-in, and the library parts used alone.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadShareTest {

    private static final String PARAMETER = "{\"title\":\"T\",\"text\":\"hi\",\"imageUrl\":\"\",\"url\":\"\"}";

    private Activity activity;
    private WebView webView;
    private JSWebObject page;
    private UploadServer server;
    private final HashMap<String, String> userInfo = new HashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        Config.isShareSDKInit = false;
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = UploadServer.start(0);
        server.useAsProxy();
    }

    @After
    public void tearDown() {
        H5SDK.getInstance().closeView();
        server.stop();
        H5SDKLog.internalRevert();
    }

    private void open() {
        H5SDK.getInstance().open(userInfo, "http://game.test/page", activity);
        webView = H5SDKTest.find(H5SDKTest.findPage(activity), WebView.class);
        page = (JSWebObject) shadowOf(webView).getJavascriptInterface("H5SDK");
    }

    private String awaitLoad(String start) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url.startsWith(start)) {
                return url;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + start + " but " + shadowOf(webView).getLastLoadedUrl());
    }

    /** images as the picker leaves them: files whose paths JSCache keeps under their keys, image i (200 + i)x100 of colour(i) */
    private JSONArray images(int count) throws Exception {
        JSONArray keys = new JSONArray();
        for (int i = 0; i < count; i++) {
            File file = MediaTest.image("img" + i + ".png", 200 + i, 100, colour(i));
            JSCache.imagePathMap.put("key" + i, file.getPath());
            keys.put("key" + i);
        }
        return keys;
    }

    // ---- uploads

    @Test
    public void uploadImageGivesAUrlPerImageKeyEvenForNineImages() throws Exception {
        H5SDKLog.internalOpen();
        open();
        page.uploadImage(images(9).toString(), "onUp", "onProg", "onFail");

        String escaped = awaitLoad("javascript:onUp(");
        StringBuilder plain = new StringBuilder();
        for (int i = "javascript:onUp('".length(); i < escaped.length() - 2; i++) {
            boolean code = escaped.startsWith("\\u", i);
            plain.append(code ? (char) Integer.parseInt(escaped.substring(i + 2, i + 6), 16) : escaped.charAt(i));
            i += code ? 5 : 0;
        }
        JSONArray urls = new JSONArray(plain.toString());
        assertEquals(9, urls.length());
        assertEquals(9, server.getDirectory().list().length);
        for (int j = 0; j < urls.length(); j++) {
            String url = urls.getJSONObject(j).getString("url");
            assertTrue(url, url.startsWith("https://upload-service.example/files/"));
            int i = Integer.parseInt(urls.getJSONObject(j).getString("imageKey").substring(3));
            Bitmap stored = BitmapFactory.decodeFile(new File(server.getDirectory(), url.substring(url.lastIndexOf('/') + 1)).getPath());
            MediaTest.assertPicture(stored, 200 + i, 100, colour(i));
        }
        // the progress on the way is a fraction of the whole
        assertTrue(logged("javascript:onProg('0."));
    }

    private static int colour(int i) {
        return Color.rgb(28 * i, 255 - 28 * i, 128);
    }

    @Test
    public void uploadRecordGivesItsUrl() throws Exception {
        H5SDKLog.internalOpen();
        open();
        File record = new File(activity.getCacheDir(), "voice.wav");
        FileOutputStream out = new FileOutputStream(record);
        out.write(new byte[20000]);
        out.close();
        page.uploadRecord(record.getPath(), "onUp", "onProg", "onFail");

        assertEquals("javascript:onUp('https:\\u002f\\u002fsdkcgi.example\\u002ffiles\\u002fvoice.wav')", awaitLoad("javascript:onUp("));
        assertEquals(20000, new File(server.getDirectory(), "voice.wav").length());
        assertTrue(logged("javascript:onProg('0."));
    }

    @Test
    public void aRefusingOrUnreachableServerOrAMissingImageGivesTheFailCallback() throws Exception {
        open();
        server.answerWith("{\"status\":\"2\"}");
        page.uploadImage(images(1).toString(), "onUp", "onProg", "onFail");
        assertEquals("javascript:onFail('\\u4e0a\\u4f20\\u5931\\u8d25')", awaitLoad("javascript:onFail("));

        page.uploadImage("[\"noSuchKey\"]", "onUp", "onProg", "onFail2");
        assertEquals("javascript:onFail2('\\u4e0a\\u4f20\\u5931\\u8d25')", awaitLoad("javascript:onFail2("));

        server.stop();
        page.uploadRecord(new File(JSCache.imagePathMap.get("key0")).getPath(), "onUp", "onProg", "onFail3");
        assertTrue(awaitLoad("javascript:onFail3(").startsWith("javascript:onFail3('\\u4e0a\\u4f20\\u5931\\u8d25:"));
    }

    // ---- share

    private static View withText(View view, String text) {
        if (text.equals(view.getTag()) || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void share(String types, String parameter) {
        page.share(types, parameter, "onShare");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneChannelSharesAtOnce() throws Exception {
        open();
        share("[3]", PARAMETER);

        assertEquals("javascript:onShare('{\"type\":\"3\",\"success\":\"1\",\"desc\":\"\u5206\u4eab\u6210\u529f\"}')", awaitLoad("javascript:onShare("));
        assertTrue(H5SDKTest.windows(activity).isEmpty());
    }

    @Test
    public void severalChannelsShowTheSharePageWithTheValidOnes() throws Exception {
        open();
        share("[9,3,\"x\",5]", PARAMETER);

        View sharePage = H5SDKTest.windows(activity).get(0);
        assertEquals(View.VISIBLE, withText(sharePage, "QQ\u597d\u53cb").getVisibility());
        assertTrue(withText(sharePage, "\u5fae\u4fe1\u597d\u53cb") == null);
        ImageView icon = (ImageView) ((ViewGroup) withText(sharePage, "\u65b0\u6d6a\u5fae\u535a").getParent()).getChildAt(0);
        assertTrue(icon.getBackground() != null);
        withText(sharePage, "\u65b0\u6d6a\u5fae\u535a").performClick();

        assertEquals("javascript:onShare('{\"type\":\"5\",\"success\":\"1\",\"desc\":\"\u5206\u4eab\u6210\u529f\"}')", awaitLoad("javascript:onShare("));
        assertTrue(H5SDKTest.windows(activity).isEmpty());
    }

    @Test
    public void closeButtonAndBackdropCancel() throws Exception {
        open();
        for (String tag : new String[]{"close", "backframelayout"}) {
            share("[1,2]", PARAMETER);
            View sharePage = H5SDKTest.windows(activity).get(0);
            assertTrue(withText(sharePage, "close").getBackground() != null);
            (tag.equals("close") ? withText(sharePage, tag) : sharePage).performClick();

            assertEquals("javascript:onShare('{\"type\":\"\",\"success\":\"0\",\"desc\":\"\u5206\u4eab\u53d6\u6d88\"}')", awaitLoad("javascript:onShare("));
            assertTrue(H5SDKTest.windows(activity).isEmpty());
            webView.loadUrl("about:blank");
        }
    }

    @Test
    public void aParameterThatDoesNotParseFails() throws Exception {
        open();
        share("[4]", "not json");

        assertTrue(awaitLoad("javascript:onShare(").contains("\"success\":\"-1\""));
    }

    @Test
    public void anUnknownSingleChannelSharesNothingAndAListThatDoesNotParseFails() throws Exception {
        open();
        share("[9]", PARAMETER);

        assertEquals("http://game.test/page", shadowOf(webView).getLastLoadedUrl());
        assertTrue(H5SDKTest.windows(activity).isEmpty());
        share("oops", PARAMETER);
        assertTrue(awaitLoad("javascript:onShare(").contains("\"success\":\"-1\""));
    }

    @Test
    public void keyAndSecretChooseTheThreeXInitElseTwoX() {
        H5SDKLog.internalOpen();
        userInfo.put("mobAppKey", "k");
        open();
        H5SDK.getInstance().closeView();
        assertTrue(Config.isShareSDKInit);
        assertTrue(logged("\u9ed8\u8ba4\u4e3a2.x\u7248\u672c"));

        Config.isShareSDKInit = false;
        userInfo.put("mobAppSecret", "s");
        open();
        assertTrue(Config.isShareSDKInit);
        assertTrue(logged("\u8ba4\u4e3a\u662f3.x\u7248\u672c"));
        H5SDKLog.internalRevert();
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutShareInitNothingIsShared() throws Exception {
        open();
        Config.isShareSDKInit = false;
        share("[3]", PARAMETER);

        assertEquals("http://game.test/page", shadowOf(webView).getLastLoadedUrl());
    }

    // ---- library parts used alone

    @Test
    public void progressViewClampsItsProgressAndText() {
        ProgressView progress = new ProgressView(activity, null);
        progress.layout(0, 0, 200, 100);
        TextView text = H5SDKTest.find(progress, TextView.class);
        ImageView foreground = (ImageView) progress.getChildAt(1);
        assertTrue(foreground.getDrawable() != null);

        progress.setProgress(150);
        assertEquals("100%", text.getText().toString());
        assertEquals(200, foreground.getLayoutParams().width);
        progress.setProgress(-5);
        assertEquals("0%", text.getText().toString());
        assertEquals(0, foreground.getLayoutParams().width);
        progress.setProgress(40);
        assertEquals("40%", text.getText().toString());
        assertEquals(80, foreground.getLayoutParams().width);
    }

    /** the host's log control provider, answering "d" */
    public static class LogProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"bcore_log"});
            cursor.addRow(new Object[]{"d"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void initClientLogTakesTheLevelsTheProviderGives() {
        Robolectric.buildContentProvider(LogProvider.class).create("com.elvano.bcore.control");
        H5SDKLog.initClientLog(activity);
        H5SDKLog.d("after provider");
        H5SDKLog.setOpenLog(true);
        H5SDKLog.i("still quiet");

        assertTrue(logged("after provider"));
        assertTrue(!logged("still quiet"));
    }

    @Test
    public void theDeviceCookieIsKept() {
        String cookie = BitmapUpload.getDeviceCookie(activity);

        assertTrue(cookie.matches("[A-Za-z]{8}"));
        assertEquals(cookie, BitmapUpload.getDeviceCookie(activity));
    }
}
