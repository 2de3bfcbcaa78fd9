package com.qq.reader.module.readpage;

/**
 * Helpers of the reading time. The reader screen imports it; no member of it is called yet.
 */
public final class ReadTimeHelper {

    private ReadTimeHelper() {
    }
}
