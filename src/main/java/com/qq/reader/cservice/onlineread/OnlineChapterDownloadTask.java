/*
 * Runs as a network task that fetches one chapter of an online book, the tag's fetch chapter, and
 * turns the protocol's per-chapter auth codes into OnlineListener events. run reports the start,
 * then runs XXOnlineChapterTxtDownloadTask directly on the same thread with this object as its
 * listener. onSuccess first reports every passed chapter as a file, then routes on the fetch
 * chapter's own code: a pass completes the chapter, the three pay codes ask for payment, and
 * anything else fails. onError passes the protocol's error code on as a failure.
 */
package com.qq.reader.cservice.onlineread;

import com.qq.reader.common.protocol.ReadOnline;
import com.xx.reader.api.bean.BookAuthResult;
import com.xx.reader.api.bean.ChapterAuthResult;
import com.xx.reader.bookdownload.task.XXOnlineChapterDownLoadListener;
import com.xx.reader.bookdownload.task.XXOnlineChapterTxtDownloadTask;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.ixlefen.component.task.ordinal.ReaderNetTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fetches the chapter an online book's tag is about to read (its fetch chapter) through the chapter download
 * protocol (XXOnlineChapterTxtDownloadTask, with the tag's auto-pay choice) and tells the listener: the chapter
 * came, it must be bought first, or it failed (the result's fail code).
 */
public class OnlineChapterDownloadTask extends ReaderNetTask implements XXOnlineChapterDownLoadListener {

    private final OnlineTag tag;
    private final OnlineListener listener;
    private boolean backgroundRun;
    private String scene = OnlineTag.P_SCENE_ONLINE;

    public OnlineChapterDownloadTask(OnlineTag tag, OnlineListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public boolean isBackgroundRun() {
        return backgroundRun;
    }

    public void setBackgroundRun(boolean backgroundRun) {
        this.backgroundRun = backgroundRun;
    }

    /** OnlineTag.P_SCENE_ONLINE (reading) or P_SCENE_DOWNLOAD. */
    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getScene() {
        return scene;
    }

    /** Deletes the stored (bad) file of the fetch chapter; true when none is left, so it may be fetched again. */
    public boolean tryDelPerOnlineChapter() {
        File file = OnlineTagHandle.getInstance().getOnlineFile(tag);
        // A null file gives false, and a file that is already missing counts as deleted, so it
        // gives true.
        return file != null && (!file.exists() || file.delete());
    }

    @Override
    public void run() {
        super.run();
        listener.onTagStart(tag);
        // The protocol takes a list of ids; here it holds only the fetch chapter, widened from int
        // to long.
        List<Long> ids = Collections.singletonList((long) tag.getFetchChapterId());
        // Because run() is called directly, the chapter download happens on this task's own thread
        // instead of being queued.
        new XXOnlineChapterTxtDownloadTask(tag.getId(), ids, this, tag.getAutoPay(), false).run();
    }

    @Override
    public void onSuccess(String bookId, List<Long> chapterIdList, BookAuthResult result,
            List<ChapterAuthResult> chapterAuthResultList, XXOnlineChapterTxtDownloadTask task) {
        ReadOnline.ReadOnlineResult readOnlineResult = new ReadOnline.ReadOnlineResult();
        String code = null;
        List<ReadOnline.ReadOnlineFile> files = new ArrayList<>();
        // The answer may cover more chapters than the one asked for. Each passed chapter with an
        // id becomes a file entry, while code keeps only the fetch chapter's own result; for
        // example, fetch chapter 7 passing gives files [7] and code PASS.
        if (chapterAuthResultList != null) {
            for (ChapterAuthResult chapter : chapterAuthResultList) {
                if (ChapterAuthResult.ChapterAuthCode.PASS.getValue().equals(chapter.getCode())
                        && chapter.getChapterId() != null) {
                    files.add(new ReadOnline.ReadOnlineFile(Long.parseLong(chapter.getChapterId())));
                }
                if (String.valueOf(tag.getFetchChapterId()).equals(chapter.getChapterId())) {
                    code = chapter.getCode();
                }
            }
        }
        if (!files.isEmpty()) {
            listener.onFilesLoaded(files);
        }
        // If the fetch chapter is missing from the answer, code stays null and the chapter fails
        // with fail code -1 through toFailcode.
        if (ChapterAuthResult.ChapterAuthCode.PASS.getValue().equals(code)) {
            listener.onChapterComplete(tag, this, readOnlineResult);
        } else if (ChapterAuthResult.ChapterAuthCode.CHAPTER_NO_PASS.getValue().equals(code)
                || ChapterAuthResult.ChapterAuthCode.OPEN_VIP.getValue().equals(code)
                || ChapterAuthResult.ChapterAuthCode.READ_48_HOUR_LIMIT.getValue().equals(code)) {
            // The pay code becomes the fail code, which records whether purchase, VIP or the
            // 48-hour limit blocked the chapter.
            readOnlineResult.setFailcode(Integer.parseInt(code));
            listener.onPayRequired(tag, readOnlineResult);
        } else {
            readOnlineResult.setFailcode(toFailcode(code));
            listener.onTagFailure(tag, readOnlineResult, this);
        }
    }

    @Override
    public void onError(String bookId, List<Long> chapterIdList, BookAuthResult result, int code, String msg,
            XXOnlineChapterTxtDownloadTask task) {
        ReadOnline.ReadOnlineResult readOnlineResult = new ReadOnline.ReadOnlineResult();
        // The protocol's error code is used as the fail code unchanged.
        readOnlineResult.setFailcode(code);
        listener.onTagFailure(tag, readOnlineResult, this);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
     * both map to -1.
     */
    private static int toFailcode(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
