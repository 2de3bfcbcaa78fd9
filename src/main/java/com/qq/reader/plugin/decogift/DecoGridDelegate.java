/*
 * Flattens a sequence of expandable grid sections into three flat lists: shown items, all items
 * and headers. A BaseAdapter reads these lists by position. addContent appends one section's
 * entries and remembers the section. refresh clears the lists, rebuilds them from the remembered
 * sections in insertion order and then notifies the adapter. DecoGridExpandContent calls refresh
 * after its expand header is clicked, so the rebuilt lists pick up that section's new visible
 * items.
 */
package com.qq.reader.plugin.decogift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xx.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

public class DecoGridDelegate<T> {
    private BaseAdapter adapter;
    private List<T> allItems = new ArrayList();
    private List<T> displayItems = new ArrayList();
    private List<DecoGridExpandContent<T>> expandContents = new ArrayList();
    private List<DecoGridHeader> headers = new ArrayList();

    /**
     * Each section adds its header, and adds its expand header only while its expanded flag is
     * set, which is while its items are cut to the limit. A section therefore adds up to two
     * header entries.
     */
    private void appendContent(DecoGridExpandContent<T> content) {
        if (content.getVisibleItems() != null) {
            this.displayItems.addAll(content.getVisibleItems());
        }
        if (content.getAllItems() != null) {
            this.allItems.addAll(content.getAllItems());
        }
        if (content.getHeader() != null) {
            this.headers.add(content.getHeader());
        }
        if (content.isExpanded() && content.getExpandHeader() != null) {
            this.headers.add(content.getExpandHeader());
        }
    }

    public void addContent(DecoGridExpandContent<T> content) {
        appendContent(content);
        this.expandContents.add(content);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public List<T> getDisplayItems() {
        return this.displayItems;
    }

    public List<T> getAllItems() {
        return this.allItems;
    }

    public int getDisplayCount() {
        List<T> list = this.displayItems;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public T getDisplayItem(int pos) {
        List<T> list = this.displayItems;
        if (list == null) {
            return null;
        }
        if (pos < 0 || pos >= list.size()) {
            return null;
        }
        return this.displayItems.get(pos);
    }

    public int getHeaderCount() {
        List<DecoGridHeader> list = this.headers;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    private DecoGridHeader getHeader(int pos) {
        if (pos >= getHeaderCount() || pos < 0) {
            return null;
        }
        return this.headers.get(pos);
    }

    /**
     * Returns the header's visible item count, not a layout id; a position out of range gives 0.
     */
    public int getHeaderType(int pos) {
        if (pos >= getHeaderCount() || pos < 0) {
            return 0;
        }
        return this.headers.get(pos).getVisibleCount();
    }

    /**
     * When the position is valid, a new view is inflated from the header's layout and convertView
     * is ignored, and the callback receives the header's fixed count. An invalid position returns
     * convertView unchanged.
     */
    public View getHeaderView(Context context, int pos, View convertView, ViewGroup parent) {
        Context ctx = context != null ? context : ReaderApplication.getApplicationImp();
        DecoGridHeader headerDesc = getHeader(pos);
        if (headerDesc != null) {
            convertView = LayoutInflater.from(ctx).inflate(headerDesc.getLayoutRes(), null);
            IGridCallback cb = headerDesc.getCallback();
            if (cb != null) {
                cb.onBind(convertView, headerDesc.getCount());
            }
        }
        return convertView;
    }

    /**
     * Counts sections, not items, so a section with no items still makes this false.
     */
    public boolean isEmpty() {
        return this.expandContents.isEmpty();
    }

    /**
     * Clearing first keeps repeated refreshes from duplicating entries.
     */
    public void refresh() {
        this.displayItems.clear();
        this.allItems.clear();
        this.headers.clear();
        for (DecoGridExpandContent<T> content : this.expandContents) {
            appendContent(content);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
