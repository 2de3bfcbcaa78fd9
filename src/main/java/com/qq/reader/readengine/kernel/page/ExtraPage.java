package com.qq.reader.readengine.kernel.page;

import com.ixlefen.readbase.page.ReadPage;
import com.qq.reader.module.readpage.business.paypage.PayPageController;

import java.util.Collections;

/**
 * A page the reader shows between the book's text pages that is no text of the book (an ad, the
 * end page, a notice): it has no lines and is of the type of a page that still loads.
 */
public class ExtraPage extends ReadPage {

    public ExtraPage(int chapterIndex, long at) {
        super(chapterIndex, at, at, Collections.<String>emptyList(), Collections.<Integer>emptyList());
    }

    @Override
    public int getPageType() {
        return PayPageController.STATE_LOADING;
    }
}
