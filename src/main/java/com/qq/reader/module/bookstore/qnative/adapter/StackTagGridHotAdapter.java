package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;
import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.StatckTagGridItem;
import com.xx.reader.R;

import java.util.List;

/** The tag grid of the hot-tags card: a tag the server flags as hot (hotFlag 1) shows the hot mark. */
public class StackTagGridHotAdapter extends StackTagGridAdapter {

    public StackTagGridHotAdapter(Context context, List<StatckTagGridItem> items, String pageKey) {
        super(context, items, pageKey);
    }

    @Override
    protected void bindItem(View view, StatckTagGridItem item) {
        super.bindItem(view, item);
        View hot = ViewHolder.findCachedView(view, R.id.iv_hot_flag);
        if (hot != null) {
            hot.setVisibility(item.getHotFlag() == 1 ? View.VISIBLE : View.GONE);
        }
    }
}
