package com.tms.sdk.security.cipher;

/**
 * Encrypts values the SDK keeps on the device (the server's encKey) with the same AES scheme as
 * the requests, see com.tms.sdk.security.crypto.AesCipher.
 */
public class Encryptor {

    /** Base64 cipher text, or null when the value or key is null or the key has a wrong length. */
    public static String encrypt(String plainText, String key) {
        return com.tms.sdk.security.crypto.Encryptor.encrypt(plainText, key);
    }
}
