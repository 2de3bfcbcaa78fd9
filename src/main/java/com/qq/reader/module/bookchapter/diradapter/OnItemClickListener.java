package com.qq.reader.module.bookchapter.diradapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Item click and long-click of a CommonRecycleViewAdapter; T is the adapter's item type.
 */
public interface OnItemClickListener<T>
{
    void onItemClick(ViewGroup parent, View view, T item, int position);

    boolean onItemLongClick(ViewGroup parent, View view, T item, int position);
}
