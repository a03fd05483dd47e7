/*
 * Computes MD5 digests of strings as lowercase hexadecimal text, with one MessageDigest kept per
 * instance across calls.
 */
package kr.ac.daldator.attendance.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    private MessageDigest digest = null;
    public Md5Hasher() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    public String hash(String s) {
        StringBuffer hexString = new StringBuffer();
        try {
            digest.update(s.getBytes("UTF-8"));
            // digest() also resets the MessageDigest, so the next hash call starts fresh.
            byte[] hash = digest.digest();
             for (int i = 0; i < hash.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // keeping the zero pad: 0x0a becomes "10a", then "0a"; 16 bytes give 32
                // characters.
                hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return hexString.toString();
    }

    // 검사 예외를 throws 선언 없이 그대로 다시 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
