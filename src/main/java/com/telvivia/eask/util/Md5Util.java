package com.telvivia.eask.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * Returns the MD5 digest of src's bytes, in the platform default charset, as 32 lowercase hex
     * characters.
     */
    public static String md5Hex(String src) {
        try {

            MessageDigest md5 = MessageDigest.getInstance("md5");
            byte[] digest = md5.digest(src.getBytes());
            // Signum 1 keeps the number positive; toString drops leading zeros, so a digest
            // beginning 0x0a gives 31 digits and the loop adds one zero back.
            BigInteger bigInteger = new BigInteger(1, digest);
            String hex = bigInteger.toString(16);

            // 不足32位时在前面补零
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有md5这个算法！");
        }
    }
}
