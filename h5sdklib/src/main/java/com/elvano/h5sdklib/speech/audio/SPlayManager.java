/*
 * Plays one audio file at a time through a single MediaPlayer and mutes background music while it
 * plays. startPlay interrupts any current playback, telling the previous callback PLAY_INTERRUPT,
 * then prepares and starts the new file; completion or stopPlay releases the player and clears
 * playingId. isPause and playingId are public so SpeechControl can choose between resuming and
 * starting anew. lowVoice and lagerVoice are also used by SAudioHandler to silence music during
 * recording.
 */
package com.elvano.h5sdklib.speech.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.elvano.h5sdklib.speech.ErrorCode;
import com.elvano.h5sdklib.speech.callback.SPlayCallBack;
import com.elvano.h5sdklib.utils.H5SDKLog;

import java.io.IOException;

public class SPlayManager {

    private SPlayManager() {
    }

    private MediaPlayer mediaPlayer = null;
    private SPlayCallBack callback = null;
    public boolean isPause = false;
    public String playingId = "";
    /**
     * Fetched lazily from the first Context passed in and reused afterwards.
     */
    private AudioManager audioManager = null;

    private static SPlayManager instance = null;

    public static SPlayManager getInstance() {
        if (instance == null) {
            instance = new SPlayManager();
        }
        return instance;
    }

    //降低背景音乐
    public void lowVoice(Context mContext) {
        if (audioManager == null)
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Mutes only when the music stream is audible; lagerVoice unmutes without that check.
        if (0 != currentVolume) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    //恢复背景音乐
    public void lagerVoice(Context mContext) {
        if (audioManager == null)
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    //开始播放
    public void startPlay(final Context context, String filePath, final SPlayCallBack callback) {
        //记录正在播放的音频
        playingId = filePath;
        if (filePath != null) {
            if (mediaPlayer != null) {
                //停止播放
                H5SDKLog.d("SPlayManager:startPlay|已经有音频在播放了,停止播放");
                stopPlay();
                // stopPlay cleared playingId; it names the new file again.
                playingId = filePath;
                // this.callback still refers to the previous request here; it is replaced just
                // below.
                this.callback.onCompleted(ErrorCode.PLAY_INTERRUPT, "play the interrupt");
            }

            // The new player and callback replace the old ones before the file is opened.
            mediaPlayer = new MediaPlayer();
            this.callback = callback;
            // Played on the ring stream, so muting STREAM_MUSIC does not silence it.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Uses the callback passed to this call, not the field, so a later startPlay
                    // cannot redirect this completion.
                    lagerVoice(context);
                    H5SDKLog.d("SPlayManager:startPlay|播放完毕");
                    playingId = "";
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = null;
                    //播放完毕
                    callback.onCompleted(ErrorCode.SUCCESS, "success");
                }
            });

            H5SDKLog.d("SPlayManager:startPlay|filePath=" + filePath);
            try {
                mediaPlayer.setDataSource(filePath);
                // prepare is synchronous, so an unreadable or missing file fails here and lands in
                // the catch.
                mediaPlayer.prepare();
                mediaPlayer.setVolume(1, 1);

                lowVoice(context);
                mediaPlayer.start();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                // The failed player is released and playingId cleared, so nothing waits on it.
                stopPlay();
                callback.onCompleted(ErrorCode.SDK_FAILED, "the SDK internal error");
            }

        } else {
            //文件不存在
            callback.onCompleted(ErrorCode.FILE_NOT_FOUND, "file does not exist");
        }
    }

    public void pausePlay() {
        // Only a player that is actually playing is paused, so isPause stays unchanged otherwise.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            H5SDKLog.d("SPlayManager:pausePlay|暂停播放");
            mediaPlayer.pause();
            isPause = true;
        }
    }

    public void rePlay() {
        // Resumes whatever player exists and clears isPause, even if it was not paused.
        if (mediaPlayer != null) {
            H5SDKLog.d("SPlayManager:rePlay|从中断点开始播放");
            mediaPlayer.start();
            isPause = false;
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            H5SDKLog.d("SPlayManager:stopPlay|停止播放");
            // Clears pause state and playingId, so the next startPlay with the same id starts
            // anew, and unmutes the music as the end of playback does. No callback is sent from
            // here.
            isPause = false;
            playingId = "";
            mediaPlayer.release();
            mediaPlayer = null;
            if (audioManager != null) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }
}
