/*
 * Holds two global switches for HTTP logging, both off by default.
 */
package com.qq.reader.common.log;

public class HttpLogUtil {
    public static boolean httpLogEnabled = false;
    public static boolean httpDetailLogEnabled = false;
}
