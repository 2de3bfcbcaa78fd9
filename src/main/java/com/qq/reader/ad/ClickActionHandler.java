package com.qq.reader.ad;

import android.os.Handler;

/**
 * The reading page's taps that turn the page: the chapter the tap turns in becomes the ad state's
 * current chapter, and the turn runs on
 * the page's handler after the touch has been handled.
 */
public class ClickActionHandler {
    private long lastBookId = -1;
    private long lastChapterId = -1;

    public void handlePageClick(Handler handler, long bookId, long chapterId, Runnable turn) {
        if (bookId != lastBookId || chapterId != lastChapterId) {
            lastBookId = bookId;
            lastChapterId = chapterId;
            AdConfigManager.getInstance().setCurrentChapterId((int) chapterId);
        }
        if (turn == null) {
            return;
        }
        if (handler != null) {
            handler.post(turn);
        } else {
            turn.run();
        }
    }
}
