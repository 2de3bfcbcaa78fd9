package com.qq.reader.cservice.adv;

import com.ixlefen.component.task.ordinal.ReaderDBTask;

/**
 * Background task that fills the helper's memory cache from the database.
 */
class FixBottomAdvCacheHelper$1 extends ReaderDBTask {

    final FixBottomAdvCacheHelper helper;

    FixBottomAdvCacheHelper$1(FixBottomAdvCacheHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public void run() {
        super.run();
        helper.loadCacheFromDatabase();
    }
}
