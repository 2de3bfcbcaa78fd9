/*
 * Empty-state view that inflates a themed layout instead of the base one and narrows the title and
 * content getters to ThemeTextView.
 */
package com.qq.reader.module.readerui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.view.EmptyView;
import com.xx.reader.R;

public class ThemedEmptyView extends EmptyView {
    public ThemedEmptyView(Context context) {
        this(context, null);
    }

    public ThemedEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemedEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        // This layout must use ThemeTextView for the title and content views, or the casts in the
        // getters below throw ClassCastException.
        return R.layout.empty_page_container_themed;
    }

    @Override
    public ThemeTextView getContentTitleView() {
        // The cast relies on the themed layout inflated above.
        return (ThemeTextView) contentTitleView;
    }

    @Override
    public ThemeTextView getContentView() {
        return (ThemeTextView) contentView;
    }
}
