/*
 * Runs as a reader IO task that, after the base run, clears Glide's disk cache for the stored
 * context; Glide expects this call off the main thread.
 */
package com.qq.reader.common.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

class ClearGlideDiskCacheTask extends ReaderIOTask {
    final ReaderDiskCacheManager manager;
    final Context context;

    ClearGlideDiskCacheTask(ReaderDiskCacheManager readerDiskCacheManager, Context context) {
        this.manager = readerDiskCacheManager;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        Glide.get(this.context).clearDiskCache();
    }
}
