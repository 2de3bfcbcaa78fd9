/*
 * Static logging entry points whose bodies do nothing, so calls produce no output.
 */
package com.qq.reader.common.log;

public class QRLogger {
    public static void info(String msg) {
    }

    public static void warn(String msg) {
    }

    public static void error(String msg) {
    }

    public static void log(Object msg) {
    }
}
