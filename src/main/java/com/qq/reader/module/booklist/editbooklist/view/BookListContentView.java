/*
 * Linear layout that fills itself with booklist_edit_content_view_layout when constructed. The
 * shorter constructors chain to the three-argument one, so every creation path inflates the
 * layout.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

public class BookListContentView extends HookLinearLayout {

    public BookListContentView(Context context) {
        this(context, null);
    }

    public BookListContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookListContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attachToRoot is true, so the layout's views become children of this view.
        LayoutInflater.from(context).inflate(R.layout.booklist_edit_content_view_layout, this, true);

        initView();
    }


    private void initView() {


    }
}
