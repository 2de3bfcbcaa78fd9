/*
 * Holds a mutable, process-wide default language type, initially 100.
 */
package com.qq.reader.wxtts.sdk;

public class BookLangType {
    public static int defaultLangType = 100;
}
