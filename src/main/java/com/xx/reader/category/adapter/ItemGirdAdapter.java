/*
 * Grid adapter that picks one cell type from the class of the first item and can cap how many
 * cells it shows. With a column count it reports at most columns times lines cells; without one it
 * shows the whole list. getView reuses a recycled view only when it carries a tag; otherwise it
 * makes a ViewHolder for the type. It then binds the item through that holder.
 */
package com.xx.reader.category.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xx.reader.category.XXBookCategoryResponse;
import com.xx.reader.category.adapter.viewholder.ViewHolder;

import java.util.List;

public class ItemGirdAdapter<T> extends BaseAdapter {
    public int itemViewType;
    /**
     * -1 means no cap; getCount then uses the full list size.
     */
    private int columnCount = -1;
    private int limitedCount;
    private List<T> items;

    public ItemGirdAdapter(List<T> items) {
        setItems(items);
    }

    /**
     * The list must hold at least one item, since its first element fixes itemViewType for every
     * cell.
     */
    private void setItems(List<T> items) {
        this.items = items;
        T item = items.get(0);
        if (item instanceof XXBookCategoryResponse.Category) {
            itemViewType = 2;
        }else if (item instanceof XXBookCategoryResponse.HotTag){
            itemViewType = 1;
        }else if (item instanceof XXBookCategoryResponse.TagInner){
            itemViewType = 0;
        }else {
            itemViewType = -1;
        }
    }

    public ItemGirdAdapter(List<T> items, int firstLinesCount, int columnCount) {
        setItems(items);
        this.columnCount = columnCount;
        if (columnCount != -1) {
            // Example: 4 columns and 2 lines over 10 items give 8 cells; over 5 items, 5.
            limitedCount = Math.min(columnCount * firstLinesCount, items.size());
        }
    }


    @Override
    public int getCount() {
        if (columnCount != -1) {
            return limitedCount;
        }
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A view without a tag is replaced by a new holder's item view.
        if (v == null || v.getTag() == null) {
            ViewHolder holder = ViewHolder.createViewHolder(parent, itemViewType);
            v = holder.getItemView();
        }
        Object tag = v.getTag();
        T item = getItem(position);
        if (tag instanceof ViewHolder) {
            ((ViewHolder) tag).setItem(getItem(position));
        }
        return v;
    }
}
