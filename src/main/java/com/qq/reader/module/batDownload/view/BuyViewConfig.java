package com.qq.reader.module.batDownload.view;

import android.app.Activity;

import com.qq.reader.module.batDownload.manager.BatDownloadManager;

/**
 * How the batch buy view shows for a download started from the reading page: its type (0 the
 * chapter batch, 4 with the book download notice), the page, the download, the chapter it starts
 * at and where the purchase comes from.
 */
public class BuyViewConfig {

    public static final int TYPE_BATCH = 0;
    public static final int TYPE_BOOK_DOWN_NOTICE = 4;

    private final int type;
    private Activity activity;
    private BatDownloadManager downloadManager;
    private boolean enabled;
    private long chapterUuid;
    private int source;

    public BuyViewConfig(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public BatDownloadManager getDownloadManager() {
        return downloadManager;
    }

    public void setDownloadManager(BatDownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getChapterUuid() {
        return chapterUuid;
    }

    public void setChapterUuid(long chapterUuid) {
        this.chapterUuid = chapterUuid;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
