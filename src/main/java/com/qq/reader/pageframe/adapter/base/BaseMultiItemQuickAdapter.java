package com.qq.reader.pageframe.adapter.base;

import android.util.SparseIntArray;

import com.qq.reader.pageframe.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A quick adapter of several row kinds: each item's type (MultiItemEntity.getItemType) picks the
 * row layout registered for it with addItemType.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    // item type -> row layout
    private SparseIntArray layouts;

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        return item != null ? item.getItemType() : 0;
    }

    @Override
    protected int getLayoutIdOfType(int viewType) {
        return layouts != null ? layouts.get(viewType) : 0;
    }
}
