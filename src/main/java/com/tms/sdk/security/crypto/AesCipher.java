package com.tms.sdk.security.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's AES scheme, shared with the push server; this class decrypts, Encryptor encrypts.
 * <ul>
 * <li>Key: the UTF-8 bytes of the key string, used as they are; 16, 24 or 32 bytes (AES-128/192/256).</li>
 * <li>Cipher: AES/CBC/PKCS5Padding; IV = the first 16 key bytes. The IV is fixed per key, so one
 * text under one key always gives one cipher text (ApiClient's duplicate-request check compares
 * cipher texts).</li>
 * <li>Text: plain text is UTF-8; cipher text is standard Base64 (RFC 4648 alphabet with "+", "/",
 * "=" padding) on one line.</li>
 * </ul>
 */
public class AesCipher {

    static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Base64 cipher text back to the plain text. Throws when the text is not Base64, the key has a
     * wrong length, or the key does not match (bad padding).
     */
    public static String decrypt(String cipherText, String key) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.decode(cipherText, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not Base64", e);
        }
        byte[] plain = init(Cipher.DECRYPT_MODE, key).doFinal(data);
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** A cipher of this scheme, initialised with the key for the given mode. */
    static Cipher init(int mode, String key) throws GeneralSecurityException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
        return cipher;
    }
}
