/*
 * Tests whether a path ends in pag, ignoring case, and turns a string into the lowercase hex MD5
 * digest used as cache key and file name.
 */
package com.qq.reader.pagloader;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Pag动画的工具类。
 */
public class PagAnimUtils {

    /**
     * 是否是一个pag的path
     * @param path 要检测的路径
     * @return true 代表是一个pag的path,false代表不是pag的path
     */
    public static boolean isPagUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // regionMatches returns false for a negative offset, so paths shorter than three
        // characters are rejected; anim.PAG matches through the case-insensitive check.
        return path.endsWith("pag") || path.regionMatches(true, path.length() - 3, "pag", 0, 3);
    }

    /**
     * Hashes str's bytes in the platform default charset; each digest byte is masked to 0..255 and
     * written as two hex digits, e.g. 10 becomes 0a, giving 32 characters. Returns an empty string
     * if MD5 is unavailable.
     */
    public static String toMd5(String str) {
        StringBuilder hexString;
        try {
            MessageDigest md5 = MessageDigest.getInstance("md5");
            md5.update(str.getBytes());
            byte[] digest = md5.digest();
            hexString = new StringBuilder();
            for (byte b : digest) {
                int IntB = b & 0xff;
                String digestStr = Integer.toHexString(IntB);
                if (digestStr.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(digestStr);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return hexString.toString();
    }
}
