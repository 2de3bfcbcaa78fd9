package com.qq.reader.module.batDownload.callback;

import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.charge.voucher.model.PayReward;
import com.qq.reader.cservice.buy.base.AutoBuyResult;
import com.qq.reader.cservice.buy.chapter.ChapterPayResult;

/**
 * What the batch download tells the reading page; each screen overrides what it shows. Progress
 * values run to 100 (done).
 */
public interface BatDownloadCallback {

    /** The user started a batch download. */
    default void onStartDownload() {
    }

    /** A download started by itself (the chapters after a purchase). */
    default void onStartAutoDownload() {
    }

    /** A message of the download for the user. */
    default void onMessage(String message) {
    }

    default void onDownloadFailed() {
    }

    default void onDownloadStopped() {
    }

    /** A tip worth a dialog (e.g. that chapters can be bought in a batch). */
    default void onShowTipDialog(String message) {
    }

    /** The chapter data and the user's balance arrived; the chapter batch panel can show. */
    default void onVoucher(UserBalance balance) {
    }

    /** The chapter data arrived; the buy view can show. */
    default void onShowBuyView() {
    }

    default void updateChapterDownloadProgress(int task, int chapters, boolean isFirstChapter,
                                               boolean isDownloadFinish, String bookId, int fromId,
                                               boolean isPremium) {
    }

    default void updateBookDownloadProgress(int task, boolean allDownloaded, String bookId, int fromId,
                                            boolean isPremium) {
    }

    /** Buying the chapters failed; cancelDialog: the buy dialog should close. */
    default void onError(String error, boolean cancelDialog) {
    }

    /** The answer of buying the chapters. */
    default void onChapterPayResult(ChapterPayResult payResult) {
    }

    /** The vouchers the batch purchase offers arrived. */
    default void onVoucherLoaded(PayReward voucher) {
    }

    /** The vouchers chosen for the batch purchase changed. */
    default void onVoucherChanged(PayReward voucher) {
    }

    /** The answer of buying the next chapters automatically after the batch. */
    default void onAutoBuyResult(AutoBuyResult buyResult) {
    }
}
