package com.qq.reader.module.bookchapter.loader;

import android.content.Context;
import android.os.Handler;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.online.OnlineBookInfo;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineBookOperator;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;

/**
 * Loads the online chapter data of a book that is read from a local file or a download mark
 * (the book's net id in the online tag), for the reading page: the page's handler and task
 * listener hear about each load. The loading itself is an {@link OnlineBookManager}'s.
 */
public class ChapterLoader {

    private final OnlineBookManager manager;
    private NetTaskListener taskListener;

    public ChapterLoader(Context context, OnlineTag onlineTag) {
        this.manager = new OnlineBookManager(context, onlineTag.getId());
    }

    public void setHandler(Handler handler) {
        manager.setHandler(handler);
    }

    /** The listener that gets the raw answer of each load started by loadChapters(). */
    public void setTaskListener(NetTaskListener listener) {
        this.taskListener = listener;
    }

    public void loadChapters() {
        manager.fetchBookInfo(taskListener);
    }

    /** See {@link OnlineBookManager#checkState()}. */
    public int checkState() {
        return manager.checkState();
    }

    public void clear() {
        manager.clear();
    }

    /** The book info of the last load, or null before one succeeded. */
    public OnlineBookInfo getBookInfo() {
        OnlineChapterHelper result = manager.getResult();
        return result == null ? null : result.getBookInfo();
    }

    public OnlineChapterHelper getChapterHelper() {
        return manager.getChapterHelper();
    }

    public OnlineBookOperator getOnlineOperator() {
        return manager.getOnlineOperator();
    }
}
