package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;

import com.qq.reader.module.bookstore.qnative.card.model.StatckTagGridItem;
import com.xx.reader.R;

import java.util.List;

/**
 * The tag grid of the other tag cards. Style 2 (the normal tag card) draws plain text cells; any
 * other style draws the cells with their icons.
 */
public class StackTagGridOtherAdapter extends StackTagGridAdapter {
    private final int style;

    public StackTagGridOtherAdapter(Context context, List<StatckTagGridItem> items, String pageKey, int style) {
        super(context, items, pageKey);
        this.style = style;
    }

    @Override
    protected int getItemLayoutId() {
        return style == 2 ? R.layout.stack_tag_grid_item_text : R.layout.stack_tag_grid_item;
    }
}
