package com.qq.reader.module.bookshelf;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid of the older shelf's classify view: the main grid of groups and a category's sub grid
 * (QRClassifyView makes both with its span counts).
 */
public class QRBookshelfGridLayoutManager extends GridLayoutManager {

    public QRBookshelfGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
