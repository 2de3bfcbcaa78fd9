package com.qq.reader.utils;

import com.qq.reader.module.readpage.business.paypage.PayInfo;
import com.qq.reader.module.readpage.business.paypage.PayPageController;

/**
 * Builds the pay page a chapter shows when it could not be fetched: status 1001 (failed), the
 * error code and the message to show, and whether the failed page offers sharing.
 */
public class ErrorInfoBuilder {

    /** The pay page status of a chapter that failed to load. */
    public static final int STATUS_FAILED = 1001;

    public static PayPageController.PayPage build(int errorCode, String message, boolean shareEnabled) {
        PayInfo payInfo = new PayInfo();
        payInfo.setStatus(STATUS_FAILED);
        payInfo.setErrorCode(errorCode);
        payInfo.setMessage(message);
        payInfo.setShareEnabled(shareEnabled);
        PayPageController.PayPage page = new PayPageController.PayPage(payInfo);
        page.setPayType(STATUS_FAILED);
        page.setStatusText(message);
        return page;
    }
}
