/*
 * Page view whose createContentView adds nothing, so it holds only what BasePageView itself
 * provides.
 */
package com.ixlefen.reader.framework.view.pager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.config.ReaderSetting;

public class InsertLayerPage extends BasePageView {

    public InsertLayerPage(Context context, int viewType, @NonNull ReaderSetting readerSetting) {
        super(context, viewType, readerSetting);
    }

    @Override
    protected void createContentView() {
    }
}
