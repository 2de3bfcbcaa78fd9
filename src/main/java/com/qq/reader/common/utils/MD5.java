package com.qq.reader.common.utils;

import com.qq.reader.common.utils.crypto.MD5Coding;

import java.nio.charset.StandardCharsets;

/**
 * MD5 of a string (its UTF-8 bytes) as lower-case hex, used for file names.
 */
public class MD5 {

    public static String toMD5(String text) {
        return MD5Coding.encode(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }
}
