/*
 * Records microphone audio to a PCM file on a background AsyncTask and converts it to WAV when
 * recording ends. init must run before start: it sets the target file and builds an AudioRecord
 * sized to the platform minimum buffer, a size the task's read buffer copies. While recording, the
 * task mutes background music, writes each read to the file and stops itself after 60 seconds; an
 * optional thread publishes volume levels through onLoading. onPostExecute unmutes, releases the
 * recorder, rejects recordings under one second and reports the WAV path and length in whole
 * seconds.
 */
package com.elvano.h5sdklib.speech.audio;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.elvano.h5sdklib.speech.ErrorCode;
import com.elvano.h5sdklib.speech.SpeechSdk;
import com.elvano.h5sdklib.speech.callback.SAudioCallBack;
import com.elvano.h5sdklib.speech.util.PcmToWavUtil;
import com.elvano.h5sdklib.utils.H5SDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SAudioHandler {

    private File file = null;
    private AudioRecord audioRecord = null;
    private int bufferSize = 0;
    /**
     * Thresholds in milliseconds: shorter recordings are discarded, longer ones are stopped by
     * checkTime.
     */
    private static int CACHE_MIN = 1000;//最小录音时长
    private static int CACHE_MAX = 60 * 1000;//最大录音时长
    /**
     * startTime is set in start and stopTime in the task's stop; their difference is the reported
     * duration.
     */
    private long startTime = 0l;
    private long stopTime = 0l;
    private Context context = null;
    private IAudioAsync audioAsync = null;

    public void init(int channel, int audioRate, int encoder, String path) {
        file = new File(path);
        // The same size is used for the AudioRecord buffer, each read and the task's byte array.
        bufferSize = AudioRecord.getMinBufferSize(audioRate, channel, encoder);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, audioRate, channel, encoder, bufferSize);
    }

    public void start(Context context, SAudioCallBack callback) {
        H5SDKLog.d("SAudioHandler:start|startRecord");
        this.context = context;
        audioRecord.startRecording();
        audioAsync = new IAudioAsync(callback);
        startTime = System.currentTimeMillis();
        // The buffer size passed here reaches writeDataToFile as param[0].
        audioAsync.execute(bufferSize);
    }

    public void stop() {
        H5SDKLog.d("SAudioHandler:start|stopRecord");
        // Does nothing unless start has created a task; stopping only clears a flag, and cleanup
        // happens later in onPostExecute.
        if (audioRecord != null && audioAsync != null) {
            audioAsync.stop();
        }
    }

    public void releaseAudioRecord() {
        if (audioRecord != null) {
            int state = audioRecord.getState();
            // stop and release are called only on a recorder that initialized; the field is
            // cleared either way, which lets a new recording begin.
            if (AudioRecord.STATE_INITIALIZED == state) {
                audioRecord.stop();
                audioRecord.release();
            }
            audioRecord = null;
        }
    }

    public AudioRecord getAudioRecord() {
        return audioRecord;
    }

    /*
        录音异步线程
     */
    private class IAudioAsync extends AsyncTask<Integer, Double, String> {

        private SAudioCallBack callback = null;
        /**
         * Cleared by stop from the caller's thread and read by the recording loop and the volume
         * thread, hence volatile.
         */
        private volatile boolean isRecord = true;
        /**
         * Set by checkTime when the 60-second limit ends the recording, choosing SUCCESS_AUTO over
         * SUCCESS_BY_USER.
         */
        private boolean isAuto = false;
        /**
         * buffer and len are shared with the volume thread, which reads the last filled bytes
         * without locking.
         */
        byte[] buffer = new byte[bufferSize];
        int len = 0;

        public IAudioAsync(SAudioCallBack callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Integer... param) {
            if (context != null) {
                // Mutes music on the worker thread before capture; onPostExecute unmutes it.
                SPlayManager.getInstance().lowVoice(SAudioHandler.this.context);
            }
            return writeDataToFile(param[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (context != null) {
                SPlayManager.getInstance().lagerVoice(SAudioHandler.this.context);
            }

            releaseAudioRecord();

            // A null path means the file could not be opened or written.
            if (result == null) {
                callback.onCompleted(ErrorCode.SDK_FAILED, "the SDK internal error", 0, result);
                return;
            }

            int time = (int) (stopTime - startTime);
            H5SDKLog.d("SAudioHandler:onPostExecute|时长为：" + time);

            if (time < CACHE_MIN) {
                H5SDKLog.d("SAudioHandler:onPostExecute|录音时间" + (stopTime - startTime) + "ms不超过1秒，不要。" + result);
                if (new File(result).exists()) {
                    new File(result).delete();
                }
                callback.onCompleted(ErrorCode.RECORD_SMALL, "the recording time is too short", 0, null);
            } else {
                // Rounds up to whole seconds and caps at 60, e.g. 2300 ms gives 3 and 2000 ms
                // gives 2; an auto-stop at 60,020 ms gives 61, clipped to 60.
                int second = time % 1000 != 0 ? time / 1000 + 1 : time / 1000;
                if(second > 60){
                    second = 60;
                }
                //转换格式
                String outPath = result.replace(".pcm", ".wav");
                // Together the two replaces map .../speech/pcm/<name>.pcm to
                // .../speech/wav/<name>.wav; the PCM file is kept and left to FileManager's
                // pruning.
                outPath = outPath.replace("/pcm/", "/wav/");
                H5SDKLog.d("SAudioHandler:onPostExecute|开始格式转换输出路径为：" + outPath);
                PcmToWavUtil pcmToWavUtil = new PcmToWavUtil();
                pcmToWavUtil.pcmToWav(result, outPath);
                H5SDKLog.d("SAudioHandler:onPostExecute|格式转换结束");
                if (isAuto) {
                    //达到最大录音时长
                    callback.onCompleted(ErrorCode.SUCCESS_AUTO, "", second, outPath);
                } else {
                    callback.onCompleted(ErrorCode.SUCCESS_BY_USER, "", second, outPath);
                }
            }
        }

        /*
            写入PCM文件，并更新音量
         */
        private String writeDataToFile(int bufferSize) {
            H5SDKLog.d("SAudioHandler:writeDataToFile");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                H5SDKLog.d("SAudioHandler:writeDataToFile|开始读取数据");
                // The volume thread starts before the first read and ends once isRecord is
                // cleared.
                loadVolume();
                // Ends when stop() clears isRecord. Only the bytes a read returns are written; a read
                // that returns an error code writes nothing.
                while (isRecord && audioRecord != null) {
                    len = audioRecord.read(buffer, 0, bufferSize);
                    checkTime();
                    if (len > 0) {
                        fos.write(buffer, 0, len);
                    }
                }
                H5SDKLog.d("SAudioHandler:writeDataToFile|读取数据完毕");
                return file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        //实时更新音量
        private void loadVolume() {
            if (!SpeechSdk.volumeable) {
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRecord) {
                        try {
                            Thread.sleep(SpeechSdk.volumeTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        int read = len;
                        if (read <= 0) {
                            continue;
                        }
                        long v = 0;
                        // The samples are 16-bit little-endian.
                        for (int i = 0; i + 1 < read; i += 2) {
                            int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
                            v += sample * sample;
                        }
                        double mean = v / (double) (read / 2);
                        // Volume is 10*log10 of the mean squared sample value, e.g. a mean of 100
                        // gives 20.
                        double volume = 10 * Math.log10(mean);
                        publishProgress(volume);
                    }
                }
            }).start();
        }

        //检查时间是否达到最大时长
        private void checkTime() {
            // Exceeding 60,000 ms since start marks the stop as automatic and ends the loop after
            // the current write.
            if (System.currentTimeMillis() - startTime > CACHE_MAX) {
                isAuto = true;
                stop();
            }
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread with the volume computed by loadVolume.
            callback.onLoading(values[0]);
        }

        public void stop() {
            // stopTime is recorded here, not when the loop exits, so the duration ends at the stop
            // request.
            stopTime = System.currentTimeMillis();
            isRecord = false;
        }
    }
}
