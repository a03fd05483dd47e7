package com.tms.sdk.security.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Encrypts request text in the scheme AesCipher describes (AES/CBC/PKCS5Padding, IV = first 16 key
 * bytes, UTF-8 in, one-line Base64 out).
 */
public class Encryptor {

    /**
     * The Base64 cipher text of the text under the key, or null when it cannot be encrypted (a
     * null text or key, or a key that is not 16, 24 or 32 bytes).
     */
    public static String encrypt(String plainText, String key) {
        if (plainText == null || key == null) return null;
        try {
            byte[] data = AesCipher.init(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
