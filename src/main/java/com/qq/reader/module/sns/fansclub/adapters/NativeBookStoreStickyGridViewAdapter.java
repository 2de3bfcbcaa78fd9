/*
 * Serves book-store list data to a sticky-header grid by reusing the NativeBookStroeAdapter
 * behaviour and adding the header callbacks of StickyGridHeadersBaseAdapter.
 */
package com.qq.reader.module.sns.fansclub.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersBaseAdapter;

public class NativeBookStoreStickyGridViewAdapter extends NativeBookStroeAdapter implements StickyGridHeadersBaseAdapter {
 
 
    public NativeBookStoreStickyGridViewAdapter(Context context) {
        super(context);
    }
 

    /**
     * The three header callbacks return null, 0 and 0, so the grid is given no header view and no
     * sections.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getHeaderId(int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return 0;
    }
}
