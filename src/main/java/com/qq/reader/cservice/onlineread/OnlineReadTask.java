package com.qq.reader.cservice.onlineread;

import android.content.Context;

import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.protocol.ReadOnline;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.xx.reader.bookshelf.db.OnlineTagHandle;

import format.epub.common.page.PageRangeTable;

import java.io.File;
import java.util.List;

/**
 * The reading page's controller of an online book: keeps the tag of the book as it is read, finds the
 * stored file of a chapter (fetching it through OnlineProvider when it is not stored), fetches the
 * next chapter ahead, and tells the page's OnlineReadListener how a fetch ended.
 */
public class OnlineReadTask implements OnlineListener {
    /** getChapterFile's index: the chapter after the tag's chapter. */
    public static final int CHAPTER_NEXT = -10;
    /** getChapterFile's index: the chapter before the tag's chapter. */
    public static final int CHAPTER_PREVIOUS = -11;
    /** getChapterFile's index: the tag's chapter. */
    public static final int CHAPTER_CURRENT = -12;

    /** The server's fail code of a fetch without a valid login (ChapterAuthCode.NO_LOGIN). */
    private static final int FAIL_NO_LOGIN = -1;

    private final OnlineProvider provider;
    /** The pages of the book's chapters as the layout counts them (an online EPUB's page numbers). */
    private final PageRangeTable pageRangeTable = new PageRangeTable();
    private volatile OnlineTag tag;
    private volatile OnlineReadListener listener;

    public OnlineReadTask(Context context, OnlineTag tag) {
        this.tag = tag;
        this.provider = new OnlineProvider(context, tag, this);
    }

    public void setListener(OnlineReadListener listener) {
        this.listener = listener;
    }

    /** The same as setListener (the page sets its listener again when it is recreated). */
    public void setOnlineListener(OnlineReadListener listener) {
        setListener(listener);
    }

    public OnlineTag getOnlineTag() {
        return tag;
    }

    /** The tag of the chapter being read: the controller's tag. */
    public OnlineTag getCurrentTag() {
        return tag;
    }

    /** The tag of the chapter being read: the controller's tag. */
    public OnlineTag getTag() {
        return tag;
    }

    /** Where the reading is (chapter, pay mode): the controller's tag. */
    public OnlineTag getReadInfo() {
        return tag;
    }

    /** Takes the tag as the book's tag from now on (a new chapter was chosen). */
    public void updateTag(OnlineTag newTag) {
        if (newTag == null) {
            return;
        }
        this.tag = newTag;
        provider.setCurrentTag(newTag);
    }

    /**
     * Stores the tag as the book's reading record (the online database, on the task handler's DB
     * thread), so that the book opens there again.
     */
    public void saveTag(final OnlineTag saved) {
        if (saved == null) {
            return;
        }
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                OnlineTagDbHelper.getInstance().saveOnlineTag(saved);
            }
        });
    }

    /** Fetches the chapter after the current one ahead of time. */
    public void prefetch() {
        OnlineTag current = tag;
        if (current != null) {
            provider.prefetchNextChapter(current.clone());
        }
    }

    /**
     * The file of the chapter: CHAPTER_NEXT, CHAPTER_PREVIOUS or CHAPTER_CURRENT relative to the tag's
     * chapter, else the chapter id itself. The tag's fetch chapter becomes that chapter; when its
     * file is not stored (or empty) it is fetched and the listener hears when it came. null for a
     * chapter outside the book.
     */
    public File getChapterFile(int index) {
        OnlineTag current = tag;
        if (current == null || current.getId() == null) {
            return null;
        }
        int chapterId;
        if (index == CHAPTER_NEXT) {
            chapterId = current.getCurChapterId() + 1;
        } else if (index == CHAPTER_PREVIOUS) {
            chapterId = current.getCurChapterId() - 1;
        } else if (index == CHAPTER_CURRENT) {
            chapterId = current.getCurChapterId();
        } else {
            chapterId = index;
        }
        if (chapterId < 1) {
            return null;
        }
        current.setFetchChapterId(chapterId);
        File file = new File(OnlineTagHandle.getChapterFilePath(current.getId(),
                OnlineTagHandle.getChapterFileName(current, chapterId)));
        if (!file.exists() || file.length() <= 0) {
            provider.fetchChapter(current);
        }
        return file;
    }

    /** The file of the chapter the book opens at (see getChapterFile). */
    public File getBookFile(int index) {
        return getChapterFile(index);
    }

    /** The book's pages by chapter; the layout sets each chapter's page count as it lays the chapter out. */
    public PageRangeTable getPageRangeTable() {
        return pageRangeTable;
    }

    /** The page closes: answers of fetches still under way are dropped. */
    public void cancel() {
        provider.cancel();
    }

    @Override
    public void onTagSuccess(OnlineTag tag, ReadOnline.ReadOnlineResult result) {
        OnlineReadListener l = listener;
        if (l != null && tag.getTotalChapterCount() > 0) {
            l.updateChapterCount(tag);
        }
    }

    @Override
    public void onTagFailure(OnlineTag tag, ReadOnline.ReadOnlineResult result, OnlineChapterDownloadTask task) {
        OnlineReadListener l = listener;
        if (l == null) {
            return;
        }
        if (result != null && result.getFailcode() == FAIL_NO_LOGIN) {
            l.loggingVip();
        }
        if (tag.getTotalChapterCount() > 0 && tag.getFetchChapterId() > tag.getTotalChapterCount()) {
            l.getBookIsSerialized(tag, result);
        } else {
            l.getBookFailed(tag, result, task);
        }
    }

    @Override
    public void onPayRequired(OnlineTag tag, ReadOnline.ReadOnlineResult result) {
        OnlineReadListener l = listener;
        if (l != null) {
            l.getBookNeedVIPOrPay(tag, result);
        }
    }

    @Override
    public void onFilesLoaded(List<ReadOnline.ReadOnlineFile> result) {
        OnlineReadListener l = listener;
        if (l != null && result != null && !result.isEmpty()) {
            l.updateChapterFileList(result);
        }
    }

    @Override
    public void onDownloadFinished() {
    }

    @Override
    public void onChapterComplete(OnlineTag tag, OnlineChapterDownloadTask task, ReadOnline.ReadOnlineResult result) {
        OnlineReadListener l = listener;
        if (l != null) {
            l.getBookSucces(tag, task, result);
        }
    }

    @Override
    public void onTagStart(OnlineTag tag) {
    }
}
