/*
 * Encrypts and decrypts strings with Triple DES in ECB mode with PKCS5 padding, using KEY_CODE as
 * the key and Base64 for the text form. The two methods are inverses as long as both sides use the
 * same key and default charset.
 */
package com.telvivia.eask.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesUtil {

    /**
     * 密钥
     */
    private static final String KEY_CODE = "YOUR_DESEDE_KEY_PLACEHOLDER_AT_LEAST_24_BYTES";

    /**
     * 加密
     *
     * @param value 加密字串
     */
    public static String encrypt(String value) {
        String code = null;
        try {
            // DESedeKeySpec uses the first 24 bytes of the key and throws if fewer are given,
            // which would make every call return null.
            DESedeKeySpec dks = new DESedeKeySpec(KEY_CODE.getBytes("UTF-8"));
            SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // NO_WRAP keeps the result on one line; the plaintext is encoded with the platform
            // default charset, matching new String in decrypt.
            code = Base64.encodeToString(cipher.doFinal(value.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {

        }
        // Any failure, including a null value, is swallowed silently and null is returned.
        return code;
    }

    /**
     * 解密
     *
     * @param value 解密字串
     */
    public static String decrypt(String value) {
        String code = null;
        try {
            // DEFAULT decoding also accepts wrapped input, so encrypt's output decodes as well.
            byte[] bytesrc = Base64.decode(value, Base64.DEFAULT);
            DESedeKeySpec dks = new DESedeKeySpec(KEY_CODE.getBytes("UTF-8"));
            SecretKey secretkey = SecretKeyFactory.getInstance("DESede").generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretkey);
            byte[] retByte = cipher.doFinal(bytesrc);
            code = new String(retByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any failure, such as bad Base64, a wrong key or bad padding.
        return code;
    }
}
