package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.common.stat.newstat.StatManager;

/**
 * The page of the user's collected ("my collection") book lists. Its book list cards are of type
 * "from_my_collection", and a tap on one reports the click through this page.
 */
public class NativeServerFavouritePage extends NativeServerPage {

    public NativeServerFavouritePage(Bundle bundle) {
        super(bundle);
    }

    /** Reports a click on one of the page's items, under the page's stat name and page id. */
    public void reportItemClick(String dataType) {
        StatManager.reportClickWithoutColumn(getStatPageName(), pageId, null, dataType, null, null);
    }
}
