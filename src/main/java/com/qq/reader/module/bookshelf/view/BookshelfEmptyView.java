/*
 * Bookshelf empty-state view that measures with the spec it is given, deferring to EmptyView's
 * getMeasureSpec only after setTransferHeight(true).
 */
package com.qq.reader.module.bookshelf.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.view.EmptyView;

public class BookshelfEmptyView extends EmptyView {

    /**
     * Defaults to false, so a freshly built view keeps the incoming spec until the flag is set.
     */
    private boolean transferHeight;

    public BookshelfEmptyView(Context context) {
        super(context);
    }

    // Passes the spec through unchanged unless height transfer is enabled.
    @Override
    protected int getMeasureSpec(int measureSpec) {
        return transferHeight ? super.getMeasureSpec(measureSpec) : measureSpec;
    }

    public void setTransferHeight(boolean transferHeight) {
        this.transferHeight = transferHeight;
    }


    public BookshelfEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public BookshelfEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
