/*
 * A network task whose run() does nothing at all.
 */
package com.ixlefen.cooperate.adsdk.async.task.sub;

import com.ixlefen.cooperate.adsdk.async.task.basic.AdNetTask;

public class AdNetEmptyTask extends AdNetTask {

    @Override
    public void run() {

    }
}
