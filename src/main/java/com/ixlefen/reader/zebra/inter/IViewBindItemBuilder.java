package com.ixlefen.reader.zebra.inter;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.zebra.BaseViewBindItem;

import java.util.List;

/** Turns a parsed server response into the rows of the list. */
public interface IViewBindItemBuilder<T> {
    List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> buildViewBindItem(T data);
}
