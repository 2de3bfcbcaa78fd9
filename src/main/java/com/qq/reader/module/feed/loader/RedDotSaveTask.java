/*
 * Hands the dot passed to handleRedDot to RedDotManager.saveDot when the queued task runs, instead
 * of on the caller's path.
 */
package com.qq.reader.module.feed.loader;

import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.common.reddot.RedDotManager;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

class RedDotSaveTask extends ReaderShortTask {

    private final FeedTabInfoHandler owner;
    private final RedDot redDot;

    RedDotSaveTask(FeedTabInfoHandler owner, RedDot redDot) {
        this.owner = owner;
        this.redDot = redDot;
    }

    @Override
    public void run() {
        super.run();
        RedDotManager.getInstance().saveDot(redDot);
    }
}
