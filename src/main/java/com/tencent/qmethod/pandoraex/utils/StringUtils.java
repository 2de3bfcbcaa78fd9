/*
 * Small string conversions: bytes to lowercase hex, a colon-separated MAC string to six bytes, and
 * a boolean to "1" or "0".
 */
package com.tencent.qmethod.pandoraex.utils;

import android.text.TextUtils;

import com.tencent.qmethod.pandoraex.core.PLog;

public class StringUtils {
    private final static char[] HEX_DIGITS_LOWER =
            new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
                    'd', 'e', 'f'};

    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) return "";
        int len = bytes.length;
        if (len == 0) return "";
        char[] chars = new char[len << 1];
        int i = 0;
        for (byte aByte : bytes) {
            // Masking before shifting keeps the index in 0..15 for negative bytes: 0xAB (-85)
            // gives 0xA0 >> 4 = 10 ('a'), then 0x0B = 11 ('b').
            chars[i++] = HEX_DIGITS_LOWER[(0xF0 & aByte) >> 4];
            chars[i++] = HEX_DIGITS_LOWER[0x0F & aByte];
        }
        return new String(chars);
    }

    /**
     * convert mac string (format  XX:XX:XX:XX:XX:XX) to bytes
     *
     * @param macString mac地址
     */
    public static byte[] convertMacStringToHex(String macString) {
        byte[] mac = new byte[6];
        try {

            if (TextUtils.isEmpty(macString)) {
                // Null or empty input is parsed as this default, giving {2, 0, 0, 0, 0, 0}.
                macString = "02:00:00:00:00:00";
            }
            macString = macString.replaceAll(":", "");

            for (int i = 0; i < 6; i++) {
                // Each pair of hex digits becomes one byte, so "FF" parses to 255 and byteValue
                // wraps it to -1. On malformed or short input the exception is logged, and the
                // bytes parsed so far come back with the rest left zero.
                mac[i] = Integer.valueOf(macString.substring(i * 2, i * 2 + 2), 16).byteValue();
            }
        } catch (Exception e) {
            PLog.e("Utils", "convertMacStringToHex error:", e);
        }

        return mac;
    }

    public static String booleanToString(boolean flag) {
        return flag ? "1" : "0";
    }
}
