package com.ixlefen.reader.zebra;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of a zebra list: its data, the layout it is shown with (also its view type) and how it
 * binds its view holder.
 */
public abstract class BaseViewBindItem<T, VH extends RecyclerView.ViewHolder> {
    protected T itemData;

    public BaseViewBindItem() {
    }

    public BaseViewBindItem(T data) {
        this.itemData = data;
    }

    public T getItemData() {
        return itemData;
    }

    public void setItemData(T data) {
        this.itemData = data;
    }

    /** The row's data, as getItemData. */
    public T getData() {
        return itemData;
    }

    public void setData(T data) {
        this.itemData = data;
    }

    /** The row's data, as getItemData (the name the user center items read it by). */
    public T getViewData() {
        return itemData;
    }

    /** Layout resource of the row; rows with the same layout share view holders. */
    public abstract int getLayoutId();

    public int getViewType() {
        return getLayoutId();
    }

    /** Binds the row; false when there was nothing to show. */
    public abstract boolean bindView(VH holder, Activity activity) throws Exception;
}
