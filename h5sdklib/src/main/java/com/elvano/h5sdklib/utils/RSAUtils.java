/*
 * RSA public-key helpers. loadPublicKey turns PEM text into a PublicKey, and encryptData encrypts
 * with it using PKCS#1 v1.5 padding, splitting input longer than one RSA block into chunks.
 */
package com.elvano.h5sdklib.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    /**
     * PKCS#1 v1.5 padding takes 11 bytes of every block, which is where the 11 in encryptData
     * comes from.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 从PEM格式的输入流读取公钥
     */
    public static PublicKey loadPublicKey(InputStream in) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The stream is closed even when reading fails, so the caller hands over ownership of
            // it.
            in.close();
        }
        // Removes the armour lines and all whitespace, leaving bare Base64 of a DER X.509
        // SubjectPublicKeyInfo; PKCS#1-only key text fails in generatePublic.
        String pem = out.toString("UTF-8").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64.decode(pem, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /**
     * 用公钥加密，数据超过一块时逐块加密后拼接
     */
    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The cast expects an RSA key. A 2048-bit key gives 256 − 11 = 245 bytes per chunk, so 500
        // bytes are encrypted as 245, 245 and 10, and each chunk yields 256 bytes, 768 in all.
        int block = ((RSAPublicKey) publicKey).getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty input never enters the loop and returns an empty array.
        for (int offset = 0; offset < data.length; offset += block) {
            byte[] encrypted = cipher.doFinal(data, offset, Math.min(block, data.length - offset));
            out.write(encrypted, 0, encrypted.length);
        }
        return out.toByteArray();
    }
}
