package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;

/**
 * Shared base for fixed pages. It adds only a class-name field.
 */
public abstract class NativeCommonServerPage extends NativeFixedServerPage {

    public String className2=this.getClass().getSimpleName();

    public NativeCommonServerPage(Bundle args) {
        super(args);
    }

    /** Whether the page shows cards that the disk cache holds for its URL (kept when a reload fails). */
    public boolean isCacheValid() {
        return !isEmpty() && PageDataLoader.getInstance().getCacheData(getUrl()) != null;
    }
}
