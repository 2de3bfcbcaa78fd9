package com.qq.reader.common.utils.crypto;

import java.nio.charset.StandardCharsets;

/**
 * RC4 for the audio book's chapter files (downloaded and stored encrypted).
 */
public class Rc4Util {

    /** The key of a book's chapter: its book id and chapter id. */
    public static byte[] generateKey(String bookId, String chapterId) {
        return (bookId + chapterId).getBytes(StandardCharsets.UTF_8);
    }

    /** RC4 over len bytes of data from offset; the result has len bytes. */
    public static byte[] decrypt(byte[] data, int offset, int len, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[len];
        for (int k = 0, i = 0, j = 0; k < len; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[offset + k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
