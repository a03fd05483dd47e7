package com.tms.sdk.security.cipher;

import com.tms.sdk.security.crypto.AesCipher;

/**
 * Decrypts what cipher.Encryptor stored on the device (AES scheme of com.tms.sdk.security.crypto.AesCipher).
 */
public class Decryptor {

    /**
     * The plain text, or null when there is nothing stored or it cannot be decrypted with this key.
     */
    public static String decrypt(String cipherText, String key) {
        if (cipherText == null || cipherText.length() == 0 || key == null) return null;
        try {
            return AesCipher.decrypt(cipherText, key);
        } catch (Exception e) {
            return null;
        }
    }
}
