/*
 * Base for chapter list adapters that holds the row layout subclasses inflate; it defaults to
 * chapterlistitem and setLayoutId replaces it.
 */
package com.qq.reader.module.bookchapter;

import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;

import com.xx.reader.R;

public abstract class ChapterListAdapter extends BaseAdapter {

    @LayoutRes
    protected int layoutId = R.layout.chapterlistitem;

    public void setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }
}
