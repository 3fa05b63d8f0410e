package com.elvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.VideoView;

import com.elvano.h5sdklib.PlayerActivity.MyPlayer;
import com.elvano.h5sdklib.imagepicker.ImagePickActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part in the game example: the system picker, the camera, the microphone and the
 * players. Sound runs at 8000 Hz, 16-bit mono, as fast as a real microphone gives it.
 */
class Device {

    private static final int BYTES_PER_SECOND = 8000 * 2;

    /** the system picker answers ImagePickActivity's request with the given files */
    static void answerPicker(Intent pickerStart, String[] files) {
        ImagePickActivity picker = Robolectric.buildActivity(ImagePickActivity.class, pickerStart).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        System.out.println("  system picker: " + request.intent.getType() + " " + request.intent.getExtras());
        Intent data = new Intent().setData(Uri.fromFile(new File(files[0]).getAbsoluteFile()));
        ClipData clip = ClipData.newRawUri("images", data.getData());
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(new File(files[i]).getAbsoluteFile())));
        }
        data.setClipData(clip);
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** the camera writes the photo where the SDK asked, and the game gets RESULT_OK */
    static void answerCamera(Activity game, ShadowActivity.IntentForResult request, String photo) throws IOException {
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(photo).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** feeds the microphone from a file ("tone" for a 440 Hz tone, "silence"); a WAV's header is skipped */
    static void microphone(String source) throws IOException {
        final byte[] sound = "tone".equals(source) ? tone() : "silence".equals(source) ? new byte[2]
                : Files.readAllBytes(new File(source).toPath());
        final int start = sound.length > 44 && new String(sound, 0, 4, "US-ASCII").equals("RIFF") ? 44 : 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int position = start;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = sound[position];
                    position = position + 1 < sound.length ? position + 1 : start;
                }
                try {
                    Thread.sleep(1000L * size / BYTES_PER_SECOND);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** a silent microphone, and a player that knows a WAV's length from its data size */
    static void install() throws IOException {
        microphone("silence");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            File file = new File(ReflectionHelpers.<String>getField(dataSource, "dataSource"));
            int millis = (int) (1000L * Math.max(0, file.length() - 44) / BYTES_PER_SECOND);
            return new ShadowMediaPlayer.MediaInfo(millis, 0);
        });
    }

    private static byte[] tone() {
        byte[] tone = new byte[BYTES_PER_SECOND];
        for (int i = 0; i < tone.length / 2; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            tone[2 * i] = (byte) sample;
            tone[2 * i + 1] = (byte) (sample >> 8);
        }
        return tone;
    }

    /** starts MyPlayer as the system would and tells what its video view plays */
    static String playVideo(Intent intent) {
        MyPlayer player = Robolectric.buildActivity(MyPlayer.class, intent).setup().get();
        VideoView video = player.findViewById(player.getResources().getIdentifier("jc_video", "id", player.getPackageName()));
        return shadowOf(video).getVideoURIString() + (shadowOf(video).getCurrentVideoState() == ShadowVideoView.START ? " (started)" : "");
    }
}
