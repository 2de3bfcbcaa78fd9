/*
 * Chapter row with the base behaviour unchanged; its init override only calls the base init, so it
 * binds the same child views.
 */
package com.qq.reader.module.bookchapter;

import android.content.Context;
import android.util.AttributeSet;

public class ReadPageChapterAdapterItem extends BaseChapterAdapterItem {

    public ReadPageChapterAdapterItem(Context context) {
        super(context);
    }

    public ReadPageChapterAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {

        super.init();

    }
}
