package com.elvano.h5sdklib.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.VideoView;

import com.elvano.h5sdklib.PlayerActivity.MyPlayer;
import com.elvano.h5sdklib.bean.JSWebObject;
import com.elvano.h5sdklib.imagepicker.ImagePickActivity;
import com.elvano.h5sdklib.speech.FileManager;
import com.elvano.h5sdklib.speech.audio.SPlayManager;
import com.elvano.h5sdklib.speech.util.PcmToWavUtil;
import com.elvano.h5sdklib.utils.Config;
import com.elvano.h5sdklib.utils.JSCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pictures, recording, playback and video through the page's bridge, with the device's part played here.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private Activity activity;
    private WebView webView;
    private JSWebObject page;

    @Before
    public void setUp() {
        Config.isSpeechInit = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> userInfo = new HashMap<String, String>();
        H5SDK.getInstance().open(userInfo, "http://game.test/page", activity);
        webView = H5SDKTest.find(H5SDKTest.findPage(activity), WebView.class);
        page = (JSWebObject) shadowOf(webView).getJavascriptInterface("H5SDK");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                sleep(1000L * size / 16000);
                return size;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) ((new File(ReflectionHelpers.<String>getField(source, "dataSource")).length() - 44) / 16), 0));
    }

    @After
    public void tearDown() {
        H5SDK.getInstance().closeView();
    }

    private static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** idles the main looper until the page loaded a URL with that start, or five seconds passed */
    private String awaitLoad(String start) throws Exception {
        return await(() -> {
            String url = shadowOf(webView).getLastLoadedUrl();
            return url != null && url.startsWith(start) ? url : null;
        });
    }

    private static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
            sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** a PNG of one solid colour */
    static File image(String name, int width, int height, int color) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** the system picker answers ImagePickActivity with these files; returns its request */
    private Intent answerPicker(File... files) {
        Intent start = shadowOf(activity).getNextStartedActivity();
        ImagePickActivity picker = Robolectric.buildActivity(ImagePickActivity.class, start).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        Intent data = new Intent().setData(Uri.fromFile(files[0]));
        ClipData clip = ClipData.newRawUri("images", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        data.setClipData(clip);
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, data);
        return request.intent;
    }

    private static Bitmap decodeImage(JSONObject item) throws Exception {
        byte[] jpeg = Base64.decode(item.getString("image"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** the picture has that size and, near enough for a JPEG, that colour at its centre */
    static void assertPicture(Bitmap picture, int width, int height, int color) {
        assertEquals(width + "x" + height, picture.getWidth() + "x" + picture.getHeight());
        int centre = picture.getPixel(width / 2, height / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(centre), Math.abs((centre >> shift & 0xff) - (color >> shift & 0xff)) < 16);
        }
    }

    // ---- pictures

    @Test
    public void pickImageGivesThePickedImagesUpToTheLimit() throws Exception {
        grant(STORAGE);
        page.pickImage("onPick", 2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = answerPicker(image("a.png", 40, 30, Color.RED), image("b.png", 30, 40, Color.GREEN), image("c.png", 10, 10, Color.BLUE));

        assertEquals("image/*", request.getType());
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        String url = awaitLoad("javascript:onPick(");
        JSONArray images = new JSONArray(url.substring("javascript:onPick('".length(), url.length() - 2));
        assertEquals(2, images.length());
        assertPicture(decodeImage(images.getJSONObject(0)), 40, 30, Color.RED);
        assertPicture(decodeImage(images.getJSONObject(1)), 30, 40, Color.GREEN);
        assertTrue(JSCache.imagePathMap.get(images.getJSONObject(0).getString("imageKey")).endsWith("a.png"));
    }

    @Test
    public void openCameraGivesThePhotoTheCameraTook() throws Exception {
        grant(STORAGE, "android.permission.CAMERA");
        page.openCamera("onCam");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        assertEquals(1431, request.requestCode);

        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(image("photo.png", 64, 48, Color.BLUE).toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        H5SDK.getInstance().onActivityResult(1431, Activity.RESULT_OK, null);

        String url = awaitLoad("javascript:onCam(");
        JSONObject photo = new JSONObject(url.substring("javascript:onCam('".length(), url.length() - 2));
        assertPicture(decodeImage(photo), 64, 48, Color.BLUE);
        assertEquals(output.getPath(), JSCache.imagePathMap.get(photo.getString("imageKey")));
    }

    @Test
    public void cropImageGivesOneCentreCroppedImageOfTheAskedSize() throws Exception {
        grant(STORAGE, "android.permission.CAMERA");
        page.cropImage("onCrop");
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = answerPicker(image("wide.png", 1600, 1000, Color.YELLOW), image("other.png", 10, 10, Color.BLUE));

        assertFalse(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        String url = awaitLoad("javascript:onCrop(");
        Bitmap cropped = decodeImage(new JSONObject(url.substring("javascript:onCrop('".length(), url.length() - 2)));
        assertPicture(cropped, 800, 800, Color.YELLOW);
    }

    @Test
    public void missingPermissionsStartThePermissionActivityWithTheirCode() {
        page.cropImage("onCrop");
        page.openCamera("onCam");
        page.startRecord("onRec");
        shadowOf(Looper.getMainLooper()).idle();

        // the newest start comes first
        int[] codes = {PermissionConstant.REQUEST_CODE_RECORD_AUDIO, PermissionConstant.REQUEST_CODE_CAMERA, PermissionConstant.REQUEST_CODE_CROP_IMAGE};
        for (int code : codes) {
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(PermissionActivity.class.getName(), request.intent.getComponent().getClassName());
            assertEquals(code, request.requestCode);
            assertEquals(code, request.intent.getIntExtra(PermissionConstant.REQUEST, 0));
        }
    }

    // ---- recording and playback

    private String record(long millis) throws Exception {
        grant("android.permission.RECORD_AUDIO");
        page.startRecord("onRec");
        shadowOf(Looper.getMainLooper()).idle();
        sleep(millis);
        page.stopRecord();
        String url = awaitLoad("javascript:onRec(");
        String json = url.substring("javascript:onRec('".length(), url.length() - 2).replaceAll("\\\\u([0-9a-f]{4})", "%$1");
        JSONObject result = new JSONObject(decode(json));
        assertEquals(0, result.getInt("auto"));
        return result.getString("localId");
    }

    private static String decode(String escaped) {
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < escaped.length(); i++) {
            if (escaped.charAt(i) == '%') {
                plain.append((char) Integer.parseInt(escaped.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                plain.append(escaped.charAt(i));
            }
        }
        return plain.toString();
    }

    @Test
    public void aRecordingBecomesAWavFile() throws Exception {
        File wav = new File(record(1300));

        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals(8000, header.getInt(24));
        assertEquals(1, header.getShort(22));
        assertEquals(16, header.getShort(34));
        assertEquals(bytes.length - 44, header.getInt(40));
        assertTrue(bytes.length - 44 > 16000);
    }

    @Test
    public void aShortOrSecondRecordingGivesNoCallback() throws Exception {
        grant("android.permission.RECORD_AUDIO");
        page.startRecord("onRec");
        page.startRecord("onRec2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u5f55\u97f3\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u5f55\u97f3\u6743\u9650\u662f\u5426\u5f00\u542f", ShadowToast.getTextOfLatestToast());

        page.stopRecord();
        int toasts = ShadowToast.shownToastCount();
        await(() -> ShadowToast.shownToastCount() > toasts ? true : null);
        assertEquals("http://game.test/page", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void playRecordPlaysToTheEndAndPauseOrStopActOnlyOnThePlayingId() throws Exception {
        String localId = record(1100);
        page.playRecord(localId, "onPlayed");
        page.pauseRecord("other");
        page.stopPlayRecord("other");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("javascript:onPlayed('" + localId.replace("/", "\\u002f") + "')", shadowOf(webView).getLastLoadedUrl());

        page.playRecord(localId, "onAgain");
        page.pauseRecord(localId);
        page.playRecord(localId, "onIgnored");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onAgain("));

        File other = new File(activity.getCacheDir(), "other.wav");
        Files.copy(new File(localId).toPath(), other.toPath());
        AudioManager audio = ReflectionHelpers.getField(SPlayManager.getInstance(), "audioManager");
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        page.playRecord(localId, "onAgain");
        page.playRecord(other.getPath(), "onOther");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other.getPath(), SPlayManager.getInstance().playingId);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        page.stopPlayRecord(other.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        // stopping brings back the music that playback muted
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        page.playRecord(localId, "onFresh");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onFresh("));
    }

    @Test
    public void aFileThatCannotPlayIsLetGoSoItCanBeAskedAgain() throws Exception {
        File bad = new File(activity.getCacheDir(), "bad.wav");
        bad.createNewFile();
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("unreadable"));
        page.playRecord(bad.getPath(), "onBad");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", SPlayManager.getInstance().playingId);
    }

    // ---- video

    @Test
    public void playVideoStartsMyPlayerWhichPlaysTheUrl() {
        page.playVideo("http://video.test/a.mp4");
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPlayer.class.getName(), intent.getComponent().getClassName());
        MyPlayer player = Robolectric.buildActivity(MyPlayer.class, intent).setup().get();
        VideoView video = H5SDKTest.find(player.getWindow().getDecorView(), VideoView.class);
        assertEquals("http://video.test/a.mp4", shadowOf(video).getVideoURIString());
    }

    // ---- the speech files

    @Test
    public void fileManagerDropsFilesOlderThanTwoDaysAndKeepsTheNewestTen() throws Exception {
        File pcm = new File(activity.getFilesDir(), "speech/pcm");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 13; i++) {
            File file = new File(pcm, "f" + i + ".pcm");
            file.createNewFile();
            file.setLastModified(i == 0 ? now - 3L * 24 * 3600 * 1000 : now - i * 60000L);
        }
        FileManager.getInstance().init(activity);

        String[] left = pcm.list();
        java.util.Arrays.sort(left);
        assertEquals("[f1.pcm, f10.pcm, f2.pcm, f3.pcm, f4.pcm, f5.pcm, f6.pcm, f7.pcm, f8.pcm, f9.pcm]", java.util.Arrays.toString(left));
    }

    @Test
    public void pcmToWavWritesTheHeaderBeforeTheSamples() throws Exception {
        File pcm = new File(activity.getCacheDir(), "s.pcm");
        Files.write(pcm.toPath(), new byte[]{1, 2, 3, 4});
        File wav = new File(activity.getCacheDir(), "s.wav");
        new PcmToWavUtil().pcmToWav(pcm.getPath(), wav.getPath());

        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFFWAVEfmt data", new String(bytes, 0, 4, "US-ASCII") + new String(bytes, 8, 8, "US-ASCII") + new String(bytes, 36, 4, "US-ASCII"));
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(16000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(4, header.getInt(40));
        assertEquals(48, bytes.length);
        assertEquals(4, bytes[47]);
    }
}
