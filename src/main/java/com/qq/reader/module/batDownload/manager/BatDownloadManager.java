package com.qq.reader.module.batDownload.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.batDownload.callback.BatDownloadCallback;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.bookshelf.model.Mark;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.lang.ref.WeakReference;

/**
 * The batch download of the book on the reading page: it loads the book's chapter data (an
 * online tag, or one made from a local mark's book id) from the chapter the user starts at, tells
 * the page through its {@link BatDownloadCallback} when the buy view can show, and shows the
 * download's messages. Type 0 is the chapter batch.
 */
public class BatDownloadManager {

    public static final int TYPE_BATCH = 0;

    private final WeakReference<Activity> activityRef;
    private BatDownloadCallback callback;
    private OnlineBookManager bookManager;
    private OnlineTag onlineTag;
    private Mark mark;
    private int type = TYPE_BATCH;
    private int startChapter;

    public BatDownloadManager(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setCallback(BatDownloadCallback callback) {
        this.callback = callback;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The chapter index the batch starts at. */
    public void setStartChapter(int startChapter) {
        this.startChapter = Math.max(0, startChapter);
    }


    public OnlineTag getOnlineTag() {
        return onlineTag;
    }

    public int getStartChapter() {
        return startChapter;
    }

    /** The chapter data of the book, null before it loaded. */
    public OnlineChapterHelper getChapterHelper() {
        return bookManager == null ? null : bookManager.getResult();
    }

    /** The local book's mark, null for a book read online. */
    public Mark getMark() {
        return mark;
    }

    /** Loads the chapter data of the book; the buy view shows once it is there. */
    public void init(OnlineTag tag, Mark mark) {
        load(tag, mark, false, false);
    }

    /**
     * Loads the chapter data of the book, and with withBalance the user's balance for it; the
     * callback hears {@link BatDownloadCallback#onVoucher} (with the balance) or
     * {@link BatDownloadCallback#onShowBuyView()} when all is there, or a message on failure.
     */
    public void load(OnlineTag tag, Mark mark, boolean withBalance) {
        load(tag, mark, true, withBalance);
    }

    private void load(OnlineTag tag, Mark mark, boolean refresh, final boolean withBalance) {
        if (tag == null) {
            return;
        }
        this.mark = mark;
        boolean sameBook = onlineTag != null && TextUtils.equals(onlineTag.getId(), tag.getId());
        this.onlineTag = tag;
        Activity activity = activityRef.get();
        if (bookManager == null || !sameBook) {
            if (bookManager != null) {
                bookManager.release();
            }
            bookManager = new OnlineBookManager(activity, tag.getId());
        } else if (!refresh && bookManager.getResult() != null) {
            loaded(withBalance);
            return;
        }
        bookManager.fetchBookInfo(new NetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                if (bookManager != null && bookManager.getResult() != null) {
                    loaded(withBalance);
                } else {
                    failed("章节信息获取失败");
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                failed("网络异常，请稍后重试");
            }
        });
    }

    private void loaded(boolean withBalance) {
        if (!withBalance) {
            showBuyView();
            return;
        }
        OnlineTag tag = onlineTag;
        ReaderTaskHandler.getInstance().addTask(new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
            @Override
            public void onBalance(UserBalance balance) {
                BatDownloadCallback cb = callback;
                if (cb != null) {
                    cb.onVoucher(balance);
                }
            }

            @Override
            public void onFail() {
                failed("余额获取失败，请稍后重试");
            }
        }, tag == null ? "" : tag.getId(), 0));
    }

    private void showBuyView() {
        BatDownloadCallback cb = callback;
        if (cb != null) {
            cb.onShowBuyView();
        }
    }

    private void failed(String message) {
        BatDownloadCallback cb = callback;
        if (cb != null) {
            cb.onMessage(message);
            cb.onDownloadFailed();
        }
    }

    /** Shows a message of the download to the user (on the UI thread). */
    public void handleMessage(String message) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(message)) {
            return;
        }
        ReaderToast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /** The page went to the background: a chapter load still running is dropped. */
    public void onPause() {
        if (bookManager != null) {
            bookManager.cancel();
        }
    }

    /** The batch is downloaded: it ends, and the chapter data is loaded anew next time. */
    public void onDownloadComplete() {
        if (bookManager != null) {
            bookManager.clear();
        }
        BatDownloadCallback cb = callback;
        if (cb != null) {
            cb.onDownloadStopped();
        }
    }
}
