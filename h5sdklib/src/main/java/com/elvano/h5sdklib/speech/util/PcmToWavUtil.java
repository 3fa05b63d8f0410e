/*
 * Wraps a raw PCM file in a WAV container. pcmToWav measures the input's size, writes the 44-byte
 * header that header builds, then copies the samples unchanged in 4 KB chunks. The header's format
 * fields are fixed at 8000 Hz, mono, 16-bit, so the input must already hold samples in that
 * format. An IOException is logged and not rethrown, so the output file may be left partial.
 */
package com.elvano.h5sdklib.speech.util;

import com.elvano.h5sdklib.utils.H5SDKLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PCM 转 WAV：8000Hz、单声道、16位
 */
public class PcmToWavUtil {

    private static final int SAMPLE_RATE = 8000;
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;

    public void pcmToWav(String inFilename, String outFilename) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            // The size is read before copying because the header, which records it, has to be
            // written first.
            long dataLength = in.getChannel().size();
            out.write(header(dataLength));
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            H5SDKLog.d("PcmToWavUtil:pcmToWav|转换失败：" + e);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 44字节的 RIFF/WAVE 文件头
     */
    private byte[] header(long dataLength) {
        // Bytes per second for these constants: 8000 × 1 × 16 / 8 = 16000; the block align written
        // at offset 32 comes to 2.
        int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        byte[] h = new byte[44];
        putString(h, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes, which is the 36 remaining header
        // bytes plus the data; 16000 data bytes give 16036.
        putInt(h, 4, dataLength + 36);
        putString(h, 8, "WAVE");
        putString(h, 12, "fmt ");
        // Size of the fmt chunk body that follows, 16 bytes for plain PCM.
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = (byte) CHANNELS;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        h[32] = (byte) (CHANNELS * BITS_PER_SAMPLE / 8);
        h[34] = (byte) BITS_PER_SAMPLE;
        putString(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    /**
     * Copies exactly four chars, each cast to one byte, so every tag passed in must be four ASCII
     * characters.
     */
    private static void putString(byte[] h, int offset, String s) {
        for (int i = 0; i < 4; i++) {
            h[offset + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Writes the low four bytes least-significant first, as RIFF requires; 16036 (0x3EA4) becomes
     * A4 3E 00 00.
     */
    private static void putInt(byte[] h, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            h[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
