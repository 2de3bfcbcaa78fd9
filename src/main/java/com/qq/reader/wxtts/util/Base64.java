package com.qq.reader.wxtts.util;

public class Base64 {

    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /** Translates the specified byte array into Base64 string.
     A space is inserted after every 15 encoded groups.
     @param buf the byte array (not null)
     @return the translated Base64 string (not null)
     */
    public static String encode(byte[] buf) {
        int size = buf.length;
        StringBuilder sb = new StringBuilder(size * 3 / 2);
        int end = size - 3;
        int i = 0;
        int groups = 0;
        while (i <= end) {
            int n = ((buf[i] & 0xFF) << 16) | ((buf[i + 1] & 0xFF) << 8) | (buf[i + 2] & 0xFF);
            sb.append(alphabet[(n >> 18) & 0x3F]);
            sb.append(alphabet[(n >> 12) & 0x3F]);
            sb.append(alphabet[(n >> 6) & 0x3F]);
            sb.append(alphabet[n & 0x3F]);
            i += 3;
            if (groups++ >= 14) {
                groups = 0;
                sb.append(" ");
            }
        }
        if (i == size - 2) {
            int n = ((buf[i] & 0xFF) << 16) | ((buf[i + 1] & 0xFF) << 8);
            sb.append(alphabet[(n >> 18) & 0x3F]);
            sb.append(alphabet[(n >> 12) & 0x3F]);
            sb.append(alphabet[(n >> 6) & 0x3F]);
            sb.append("=");
        } else if (i == size - 1) {
            int n = (buf[i] & 0xFF) << 16;
            sb.append(alphabet[(n >> 18) & 0x3F]);
            sb.append(alphabet[(n >> 12) & 0x3F]);
            sb.append("==");
        }
        return sb.toString();
    }
}
