/*
 * Process-wide holder of one AudioDownloadManager used for chapter preloads. release prunes the
 * download cache once per process, then stops all downloads and resets their retry counts.
 */
package com.qq.reader.wxtts.request;

import android.content.Context;

import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.request.net.IDownloadManager;
import com.qq.reader.wxtts.util.LongVoicePathUtil;
import com.qq.reader.wxtts.util.Utils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class PreloadManager {
    private final static PreloadManager instance = new PreloadManager();

    final IDownloadManager downloadManager;
    /**
     * Set by the first cleanOldCache call; every later call skips pruning.
     */
    private final AtomicBoolean cleanDone = new AtomicBoolean(false);

    private PreloadManager() {
        this.downloadManager = new AudioDownloadManager();
    }

    /**
     * E.g. "b1" and "7" give "b1_7", the key AudioDownloadManager uses to reject duplicate
     * downloads.
     */
    final String buildUniqueId(String bookId, String chapterId) {
        return bookId + "_" + chapterId;
    }

    private void cleanOldCache(File cacheDir) {
        if (!cleanDone.getAndSet(true)) {
            File downloadDir = new File(cacheDir, LongVoicePathUtil.downloadDir);
            if (downloadDir.exists() && downloadDir.isDirectory()) {
                File[] files = downloadDir.listFiles();
                // Every subdirectory is removed; plain files survive only when their path ends
                // with LongVoicePathUtil.dateDir.
                for (File file : files) {
                    if (file.isDirectory()) {
                        Utils.deleteRecursive(file);
                    } else {
                        // 除了今天的文件都删除
                        if (!file.getAbsolutePath().endsWith(LongVoicePathUtil.dateDir)) {
                            Utils.forceDeleteFile(file);
                            Log.debug("PreloadManager", "del not today cache " + file.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    public static PreloadManager getInstance() {
        return instance;
    }

    public void release(Context context) {
        cleanOldCache(context.getCacheDir());
        downloadManager.stop();
    }
}
