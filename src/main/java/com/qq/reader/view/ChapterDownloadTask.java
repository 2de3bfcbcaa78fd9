package com.qq.reader.view;

import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.api.bean.BookAuthResult;
import com.xx.reader.api.bean.ChapterAuthResult;
import com.xx.reader.bookdownload.task.XXOnlineChapterDownLoadListener;
import com.xx.reader.bookdownload.task.XXOnlineChapterTxtDownloadTask;

import java.util.Collections;
import java.util.List;

/**
 * Downloads one chapter of a book for the reader page that shows it (the page keeps its running
 * downloads in its paint's list) through the chapter download protocol
 * (XXOnlineChapterTxtDownloadTask): the server's check of the chapter decides, a chapter that must
 * be bought first is not downloaded. The download starts when the task is made; the listener hears
 * the outcome as a text to show, also when it came before the listener was set.
 */
public class ChapterDownloadTask implements XXOnlineChapterDownLoadListener {

    private static final String TAG = "ChapterDownloadTask";

    /** The outcome of the download. */
    public interface Listener {
        void onSuccess(String message);

        void onFailure(String message);
    }

    private final int chapterId;
    private final long bookId;
    private Listener listener;
    /** The outcome that came while no listener was set: null, or {success, message}. */
    private Object[] pendingResult;

    public ChapterDownloadTask(Context context, int chapterId, long bookId) {
        this.chapterId = chapterId;
        this.bookId = bookId;
        List<Long> chapters = Collections.singletonList((long) chapterId);
        ReaderTaskHandler.getInstance().addTask(
                new XXOnlineChapterTxtDownloadTask(String.valueOf(bookId), chapters, this, false));
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null && pendingResult != null) {
            Object[] result = pendingResult;
            pendingResult = null;
            deliver((Boolean) result[0], (String) result[1]);
        }
    }

    @Override
    public void onSuccess(String bookId, List<Long> chapterIdList, BookAuthResult result,
            List<ChapterAuthResult> chapterAuthResultList, XXOnlineChapterTxtDownloadTask task) {
        ChapterAuthResult chapter = null;
        if (chapterAuthResultList != null) {
            for (ChapterAuthResult item : chapterAuthResultList) {
                if (String.valueOf(chapterId).equals(item.getChapterId())) {
                    chapter = item;
                }
            }
        }
        if (chapter != null && ChapterAuthResult.ChapterAuthCode.PASS.getValue().equals(chapter.getCode())) {
            report(true, "章节下载完成");
        } else if (chapter != null && (ChapterAuthResult.ChapterAuthCode.CHAPTER_NO_PASS.getValue().equals(chapter.getCode())
                || ChapterAuthResult.ChapterAuthCode.OPEN_VIP.getValue().equals(chapter.getCode()))) {
            report(false, "本章需购买后才能下载");
        } else {
            String message = chapter != null ? chapter.getMessage() : null;
            report(false, TextUtils.isEmpty(message) ? "章节下载失败" : message);
        }
    }

    @Override
    public void onError(String bookId, List<Long> chapterIdList, BookAuthResult result, int code, String msg,
            XXOnlineChapterTxtDownloadTask task) {
        Logger.e(TAG, "download " + this.bookId + "/" + chapterId + " failed " + code + " " + msg);
        report(false, TextUtils.isEmpty(msg) ? "章节下载失败" : msg);
    }

    private synchronized void report(boolean success, String message) {
        if (listener == null) {
            pendingResult = new Object[]{success, message};
            return;
        }
        deliver(success, message);
    }

    private void deliver(boolean success, String message) {
        if (success) {
            listener.onSuccess(message);
        } else {
            listener.onFailure(message);
        }
    }
}
