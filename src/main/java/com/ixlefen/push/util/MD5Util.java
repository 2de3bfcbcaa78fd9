/*
 * Turns a string into its lowercase hex MD5 digest, hashing its UTF-8 bytes and treating null as
 * the empty string.
 */
package com.ixlefen.push.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /** 小写十六进制的 MD5；null 按空串计算。 */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
                // "ff" and not "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
