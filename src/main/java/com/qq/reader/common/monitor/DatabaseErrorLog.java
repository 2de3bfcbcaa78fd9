package com.qq.reader.common.monitor;

/**
 * Holds only a private constructor, so it can never be instantiated.
 */
public class DatabaseErrorLog {
    private DatabaseErrorLog() {
    }
}
