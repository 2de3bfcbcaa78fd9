package com.qq.reader.module.readpage.business.paypage;

/**
 * Helpers of the chapter pay page. The reader screen imports it; no member of it is called yet.
 */
public final class PayPageHelper {

    private PayPageHelper() {
    }
}
