package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;

/**
 * Same loading and card layout as the month-area page, reported under its own stat page name.
 */
public class NativeServerMonthAreaSecondPage extends NativeServerMonthAreaPage {
    public NativeServerMonthAreaSecondPage(Bundle paramBundle) {
        super(paramBundle);
    }
    @Override
    protected IStatInfo createStatInfo(Bundle paramBundle) {
        PageStatInfo localPageStatInfo = new PageStatInfo(paramBundle);
        // Fixed page name for stats, in place of the default PageStatInfo built from the bundle.
        localPageStatInfo.setPageName("pn_month_area");
        return localPageStatInfo;
    }

    @Override
    public  Class  getFragmentClass() {
        return null;
    }
}
