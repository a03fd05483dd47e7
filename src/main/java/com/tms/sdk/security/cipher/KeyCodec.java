package com.tms.sdk.security.cipher;

/**
 * Turns the SDK's stored key material into the cipher key string. The material is handed on as it
 * stands: nothing is decoded.
 */
public class KeyCodec {

    public static String decode(String keyMaterial) {
        return keyMaterial;
    }
}
