package com.qq.reader.module.batDownload.imp;

import com.qq.reader.common.charge.voucher.entity.UserBalance;

/**
 * What the batch download's controllers tell the buy view (called on the main thread).
 */
public interface IBatDownloadBuyViewCallback {

    /** The user's balance came; the panel shows with it. */
    void onBalanceLoaded(UserBalance userBalance);

    /** A message for the user; cancel: the panel closes. */
    void showMessage(String message, boolean cancel);
}
