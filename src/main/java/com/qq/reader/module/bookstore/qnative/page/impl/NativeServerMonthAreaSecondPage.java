/*
 * Month-area page variant that keeps the parent's request building and card parsing and only tags
 * its statistics with the page name "pn_month_area".
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;

public class NativeServerMonthAreaSecondPage extends NativeServerMonthAreaPage {
    public NativeServerMonthAreaSecondPage(Bundle bundle) {
        super(bundle);
    }
    @Override
    protected IStatInfo createStatInfo(Bundle bundle) {
        // Builds a new PageStatInfo from the given bundle on each call, as the parent does, then
        // sets the name.
        PageStatInfo statInfo = new PageStatInfo(bundle);
        statInfo.setPageName("pn_month_area");
        return statInfo;
    }

    @Override
    public  Class  getFragmentClass() {
        return null;
    }
}
