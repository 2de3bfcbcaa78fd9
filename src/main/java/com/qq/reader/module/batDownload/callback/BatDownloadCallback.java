package com.qq.reader.module.batDownload.callback;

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
}
