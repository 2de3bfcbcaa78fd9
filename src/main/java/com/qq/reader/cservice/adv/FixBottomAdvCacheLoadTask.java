/*
 * Database task that fills the helper's cache on a task thread; once the cache is loaded, repeat
 * runs return at once.
 */
package com.qq.reader.cservice.adv;

import com.ixlefen.component.task.ordinal.ReaderDBTask;

class FixBottomAdvCacheLoadTask extends ReaderDBTask {

    final FixBottomAdvCacheHelper helper;

    FixBottomAdvCacheLoadTask(FixBottomAdvCacheHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public void run() {
        super.run();
        helper.loadCacheFromDatabase();
    }
}
