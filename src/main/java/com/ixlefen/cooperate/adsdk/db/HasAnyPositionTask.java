/*
 * Carries the inputs of hasAnyPositionAsync into a queued short task. When run, it calls
 * hasAnyPosition and passes the boolean to the listener through ThreadUtil.runOnUiThread.
 */
package com.ixlefen.cooperate.adsdk.db;

import com.ixlefen.cooperate.adsdk.async.task.basic.AdShortTask;
import com.ixlefen.cooperate.adsdk.interf.IAdConfigListener;
import com.ixlefen.cooperate.adsdk.util.ThreadUtil;

class HasAnyPositionTask extends AdShortTask {
    long[] ids;
    IAdConfigListener listener;
    AdDBHandler dbHandler;

    @Override
    public void run() {
        final boolean success = dbHandler.hasAnyPosition(ids);

        ThreadUtil.runOnUiThread(new ThreadUtil.RunOnUiThread() {
            @Override
            public void onRun() {
                // A null listener drops the result.
                if (listener != null) {
                    listener.onSuccess(success);
                }
            }
        });
    }
}
