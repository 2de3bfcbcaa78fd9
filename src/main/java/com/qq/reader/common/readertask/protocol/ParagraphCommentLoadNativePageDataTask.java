/*
 * Loads a native paragraph-comment page by overriding the parent's download step. It builds a
 * ParagraphNoteListPageTask for the page's URL and carries over the page index and priority. It
 * then registers itself as listener, records the start time and queues the task.
 */
package com.qq.reader.common.readertask.protocol;

import android.content.Context;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.storage.task.LoadNativePageDataTask;
import com.ixlefen.component.task.ReaderTaskHandler;

public class ParagraphCommentLoadNativePageDataTask extends LoadNativePageDataTask {
    /**
     * Set once in the constructor and passed on to every download task this loader creates.
     */
    private int mPageIndex;

    public ParagraphCommentLoadNativePageDataTask(Context context, NativeBasePage nativeBasePage, int pageIndex) {
        super(context, nativeBasePage);
        this.mPageIndex = pageIndex;
    }

    @Override
    protected void tryDownloadPage() {
        ParagraphNoteListPageTask paragraphNoteListPageTask = new ParagraphNoteListPageTask();
        // Registering this loader as listener routes the network result back to it.
        paragraphNoteListPageTask.registerNetTaskListener(this);
        paragraphNoteListPageTask.setPage(this.mPage);
        paragraphNoteListPageTask.setPageIndex(this.mPageIndex);
        paragraphNoteListPageTask.setUrl(this.mPage.getUrl());
        paragraphNoteListPageTask.setPriority(getPriority());
        // The start time is keyed by URL, so this line must come after setUrl. Two requests for
        // the same URL share one entry.
        this.mPageRequestStartTimeList.put(paragraphNoteListPageTask.getUrl(), Long.valueOf(System.currentTimeMillis()));
        ReaderTaskHandler.getInstance().addTask(paragraphNoteListPageTask);
    }
}
