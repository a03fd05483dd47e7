package kr.ac.daldator.attendance.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kr.ac.daldator.attendance.SLog;

public class CryptoUtils {

    /**
     * 문자열을 복호화한다.
     */
    public static String decryptString(Context context, String encStr) {
        if (TextUtils.isEmpty(encStr)) {
            return "";
        }

        String decStr = "";

        try {
            byte[] decData = decrypt(context, HexCodec.decode(encStr));
            if (decData != null && decData.length > 0) {
                decStr = new String(decData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decStr;
    }

    /**
     * byte 배열을 복호화한다.
     */
    public static byte[] decrypt(Context context, byte[] encData) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        if (encData == null || encData.length == 0) return null;

        // AES암호화 Key값
        String UUID = CommonUtils.getDeviceUuid(context);

        if (TextUtils.isEmpty(UUID)) return null;

        Cipher encryptCipher = createDecryptCipher(new Md5Hasher().hash(UUID.replace("-", "")));

        //encData byte[]를 암호화된 Cipher(encryptCipher)통해  암호해제
        return decryptWithCipher(encryptCipher, encData);
    }

    private static byte[] decryptWithCipher(Cipher encryptCipher, byte[] encData) throws IOException {
        ByteArrayOutputStream baos;
        CipherOutputStream cos;

        //ByteArrayOutputStream 이용해 Byte[] 형태로 반환함.
        baos = new ByteArrayOutputStream();

        //CipherOutputStream 해독으로 사용
        cos = new CipherOutputStream(baos, encryptCipher);
        cos.write(encData);

        // 돌려주기전 객체 종료 및 메모리 해제
        cos.close();

        //ByteArrayOutputStream Byte[] 타입에 담겨진 정보를 decData 유입.
        return baos.toByteArray();
    }

    /**
     * 문자열을 암호화한다.
     */
    public static String encryptString(Context context, String decStr) {
        if (TextUtils.isEmpty(decStr)) {
            return "";
        }

        String encStr = "";

        try {
            encStr = HexCodec.encode(encrypt(context, decStr.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encStr;
    }

    /**
     * byte 배열을 암호화한다.
     */
    public static byte[] encrypt(Context context, byte[] decData) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        SLog.debug("FileUtils", "++ encrypt byte data : " + decData);
        if (decData == null || decData.length == 0) return null;

        // AES암호화 Key값
        String UUID = CommonUtils.getDeviceUuid(context);

        if (TextUtils.isEmpty(UUID)) return null;

        Md5Hasher md5Hasher = new Md5Hasher();

        String tmpKey = UUID.replace("-", "");

        SLog.debug("FileUtils", "++ encrypt UUID");

        String md5Key = md5Hasher.hash(tmpKey);

        SLog.debug("FileUtils", "++ encrypt encUUID");

        Cipher encryptCipher = createEncryptCipher(md5Key);

        //decData (byte[]) 에 encryptCipher 암호화 Cipher로 호출.
        return encryptWithCipher(encryptCipher, decData);
    }

    private static byte[] encryptWithCipher(Cipher encryptCipher, byte[] decData) throws IOException {
        CipherInputStream cis;
        ByteArrayInputStream bais;

        ByteArrayOutputStream baos;
        int result;
        byte[] encData;

        //ByteArrayInputStream 이용해 writer된 decData Byte[] inputStream 변환
        bais = new ByteArrayInputStream(decData);

        //inputStream (Byte[])를 암호화 CipherInoutStream 변환
        cis = new CipherInputStream(bais, encryptCipher);

        //ByteArrayOutputStream 이용해 Byte[] 형태로 반환함.
        baos = new ByteArrayOutputStream();

        //CipherInputStream에서 읽은 암호화된 데이터를 baos에 기록.
        result = cis.read();
        while (result >= 0) {
            baos.write(result);
            result = cis.read();
        }

        //reader Stream 모두 종료후 공간반환위한 close처리.
        baos.close();
        cis.close();

        //ByteArrayOutputStream Byte[] 타입에 담겨진 정보를 encData 유입.
        encData = baos.toByteArray();

        SLog.debug("FileUtils", "++ encrypt byte encData : " + encData);

        return encData;
    }

    private static Cipher createDecryptCipher(String password) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (TextUtils.isEmpty(password)) return null;

        //전달받은 키 문자열의 UTF-8 byte[]로 AES 키 생성
        SecretKeySpec secretKey = new SecretKeySpec(password.getBytes("UTF-8"), "AES");
        //복호화용 Cipher 생성
        Cipher encryptCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");

        encryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
        return encryptCipher;
    }

    private static Cipher createEncryptCipher(String password) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (TextUtils.isEmpty(password)) return null;

        //전달받은 키 문자열의 UTF-8 byte[]로 AES 키 생성
        SecretKeySpec secretKey = new SecretKeySpec(password.getBytes("UTF-8"), "AES");
        //encryptCipher 생성 : 이는 암호화처리를 이용하기위함.
        Cipher encryptCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");

        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return encryptCipher;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        if (Build.VERSION.SDK_INT >= 29) return true;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        if (Build.VERSION.SDK_INT >= 29) return true;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
}
