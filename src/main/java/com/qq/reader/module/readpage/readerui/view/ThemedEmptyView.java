/*
 * An empty-page view that overrides the layout resource EmptyView asks for with a themed one, and
 * returns its content and title views typed as ThemeTextView.
 */
package com.qq.reader.module.readpage.readerui.view;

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
        return R.layout.empty_page_container_themed;
    }

    @Override
    public ThemeTextView getContentView() {
        // The cast holds only if the layout's content view is a ThemeTextView; any other type
        // throws ClassCastException when this getter is called.
        return (ThemeTextView) contentView;
    }

    @Override
    public ThemeTextView getContentTitleView() {
        return (ThemeTextView) contentTitleView;
    }
}
