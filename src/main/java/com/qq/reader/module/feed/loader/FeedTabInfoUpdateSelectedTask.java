/*
 * Queued by onPause. It stores the selected tab id the handler holds when the task runs, then
 * rebuilds the preload cache.
 */
package com.qq.reader.module.feed.loader;

import com.ixlefen.component.task.ordinal.ReaderIOTask;

class FeedTabInfoUpdateSelectedTask extends ReaderIOTask {

    private final FeedTabInfoHandler owner;

    FeedTabInfoUpdateSelectedTask(FeedTabInfoHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        super.run();
        FeedTabFragmentInfoDBHelper.getInstance().updateLastSelectedId(owner.getTabOrder(), owner.cacheKey);
        owner.refreshPreloadCache();
    }
}
