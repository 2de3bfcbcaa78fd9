package com.qq.reader.module.bookchapter.online;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

import java.util.List;

/**
 * Loads and holds the chapter data of one online book (book info and chapter list, from the
 * chapter list request) for the reading page: tells the page where the book stands for a
 * download, sends it message {@link #MESSAGE_LOADED} (obj the {@link OnlineChapterHelper}) or
 * {@link #MESSAGE_LOAD_FAILED} after each load, and answers its questions about the book.
 */
public class OnlineBookManager {

    private static final String TAG = "OnlineBookManager";

    public static final int MESSAGE_LOADED = 21104;
    public static final int MESSAGE_LOAD_FAILED = 21105;

    /** checkState(): a load runs; ask again when it is done. */
    public static final int STATE_LOADING = -2;
    /** checkState(): the book was bought whole and can be downloaded. */
    public static final int STATE_WHOLE_BOOK = 1;
    /** checkState(): the book is sold by chapter. */
    public static final int STATE_CHAPTERS = 2;

    /** getDownloadMode(): nothing is fetched ahead. */
    public static final int DOWNLOAD_NONE = 0;
    /** getDownloadMode(): the next chapters are fetched ahead. */
    public static final int DOWNLOAD_PREFETCH = 1;
    /** getDownloadMode(): the book comes as one package. */
    public static final int DOWNLOAD_WHOLE = 2;

    private final Context context;
    private final String bookId;
    private final OnlineChapterHelper helper;
    private final OnlineBookOperator operator = new OnlineBookOperator();
    private Handler handler;
    private boolean loading;
    private boolean loaded;
    private int generation;
    private boolean prefetch;
    private boolean wifiPrefetch;
    private OnlineReadTask readTask;

    public OnlineBookManager(Context context, String bookId) {
        this.context = context == null ? null : context.getApplicationContext();
        this.bookId = bookId;
        this.helper = new OnlineChapterHelper(bookId);
        this.helper.getOnlineChapterList().setReloader(new Runnable() {
            @Override
            public void run() {
                load(null);
            }
        });
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Where the book stands: {@link #STATE_LOADING} while its data loads (a load is started when
     * there is none yet), {@link #STATE_WHOLE_BOOK} or {@link #STATE_CHAPTERS} once loaded.
     */
    public int checkState() {
        synchronized (this) {
            if (loading) {
                return STATE_LOADING;
            }
            if (!loaded) {
                load(null);
                return STATE_LOADING;
            }
        }
        return helper.getDownloadInfo().length() > 0 ? STATE_WHOLE_BOOK : STATE_CHAPTERS;
    }

    /** Forgets the loaded data; the next check loads it again. */
    public synchronized void clear() {
        loaded = false;
    }

    /** Drops a load that is running: its answer is ignored. */
    public synchronized void cancel() {
        generation++;
        loading = false;
    }

    public synchronized void release() {
        cancel();
        handler = null;
        if (readTask != null) {
            readTask.cancel();
            readTask = null;
        }
    }

    /** Loads the data again; the handler gets the outcome. */
    public void refresh(Handler handler) {
        setHandler(handler);
        load(null);
    }

    /** Loads the data again; the listener gets the raw answer after it was taken in. */
    public void fetchBookInfo(NetTaskListener listener) {
        load(listener);
    }

    private void load(final NetTaskListener listener) {
        final int myGeneration;
        synchronized (this) {
            loading = true;
            myGeneration = generation;
        }
        ReaderTaskHandler.getInstance().addTask(new ChapterListTask(bookId, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                synchronized (OnlineBookManager.this) {
                    if (myGeneration != generation) {
                        return;
                    }
                }
                boolean ok = false;
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.optInt("code", -1) == 0) {
                        JSONObject body = json.optJSONObject("data");
                        helper.parse(body != null ? body : json, false);
                        ok = true;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "parse chapter list of " + bookId + ": " + e.getMessage());
                }
                if (finish(myGeneration, ok) && listener != null) {
                    listener.onConnectionRecieveData(task, data, contentLength);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                if (finish(myGeneration, false) && listener != null) {
                    listener.onConnectionError(task, e);
                }
            }
        }));
    }

    /** Ends a load; false when it was cancelled meanwhile. */
    private boolean finish(int myGeneration, boolean ok) {
        Handler h;
        synchronized (this) {
            if (myGeneration != generation) {
                return false;
            }
            loading = false;
            if (ok) {
                loaded = true;
                operator.setBookInfo(helper.getBookInfo());
            }
            h = handler;
        }
        if (h != null) {
            Message msg = Message.obtain(h, ok ? MESSAGE_LOADED : MESSAGE_LOAD_FAILED, helper);
            h.sendMessage(msg);
        }
        return true;
    }

    public OnlineChapterHelper getChapterHelper() {
        return helper;
    }

    /** The data of the last load, or null before one succeeded. */
    public synchronized OnlineChapterHelper getResult() {
        return loaded ? helper : null;
    }

    public OnlineBookInfo getBookInfo() {
        return helper.getBookInfo();
    }

    public OnlineBookInfo getOnlineBookInfo() {
        return helper.getBookInfo();
    }

    public OnlineChapterList getChapterList() {
        return helper.getOnlineChapterList();
    }

    public OnlineBook getOnlineBook() {
        return helper.getOnlineBook();
    }

    /** The book being read, with its prices. */
    public OnlineBookInfo getCurrentBook() {
        return helper.getBookInfo();
    }

    /** The buy state of the chapter being read (a trial or not). */
    public OnlineBookInfo getBuyInfo() {
        return helper.getBookInfo();
    }

    /** What controls buying the book's file: its right to the file. */
    public OnlineBookOperator getController() {
        return operator;
    }

    public OnlineBookOperator getOnlineOperator() {
        return operator;
    }

    public OnlineTag getOnlineTag() {
        return new OnlineTag(bookId, "", System.currentTimeMillis());
    }

    /** The read task that fetches the book's chapters ahead, made on first use. */
    public synchronized OnlineReadTask getReadTask() {
        if (readTask == null && context != null) {
            readTask = new OnlineReadTask(context, getOnlineTag());
        }
        return readTask;
    }

    /** Fetching the next chapters ahead (on any network); it starts now when turned on. */
    public void enablePrefetch(boolean enable) {
        synchronized (this) {
            prefetch = enable;
        }
        startPrefetch(enable);
    }

    /** Fetching the next chapters ahead while on Wi-Fi; it starts now when turned on while on Wi-Fi. */
    public void enableWifiPrefetch(boolean enable) {
        synchronized (this) {
            wifiPrefetch = enable;
        }
        startPrefetch(enable && NetWorkUtil.isWifiConnected(context));
    }

    private void startPrefetch(boolean enable) {
        OnlineReadTask task = enable ? getReadTask() : null;
        if (task != null) {
            task.prefetch();
        }
    }

    public int getDownloadMode() {
        if (helper.canDownloadWhole()) {
            return DOWNLOAD_WHOLE;
        }
        synchronized (this) {
            return prefetch || wifiPrefetch ? DOWNLOAD_PREFETCH : DOWNLOAD_NONE;
        }
    }

    /** The price of the chapters from this one on that are not bought yet. */
    public int getUnBuyChapterPrice(long chapterId) {
        List<OnlineChapter> chapters = helper.getChapterList();
        int fromIndex = helper.getChapterIndex(chapterId);
        float total = 0;
        for (OnlineChapter chapter : chapters) {
            if (chapter.getIndex() >= fromIndex && !chapter.isPaid()) {
                total += chapter.getPrice();
            }
        }
        return Math.round(total);
    }

    private static class ChapterListTask extends ReaderProtocolJSONTask {
        ChapterListTask(String bookId, ReaderJSONNetTaskListener listener) {
            super(listener);
            mUrl = ServerUrl.ReadPage.chapterListUrl + bookId;
        }
    }
}
