package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListItem;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of a rank board list in a PinnedHeaderListView: one row per book item of the card, and
 * a header pinned at the top that names the year block (yearPositions: year to the position its
 * first book has) the first visible row belongs to.
 */
public class NativeBookStoreRankBStickHeaderAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
    private final Context context;
    private final ListCardCommon card;
    private final List<Item> items;
    private final LinkedHashMap<Integer, Integer> yearPositions;
    private IEventListener eventListener;

    public NativeBookStoreRankBStickHeaderAdapter(Context context, ListCardCommon card, List<Item> items,
                                                  LinkedHashMap<Integer, Integer> yearPositions) {
        this.context = context;
        this.card = card;
        this.items = items != null ? items : new ArrayList<Item>();
        this.yearPositions = yearPositions != null ? yearPositions : new LinkedHashMap<Integer, Integer>();
    }

    public void bindEventListener(IEventListener listener) {
        this.eventListener = listener;
        if (listener != null) {
            card.setEventListener(listener);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(card.getItemLayoutId(position), parent, false);
        }
        Item item = items.get(position);
        if (item instanceof ListItem) {
            ((ListItem) item).attachView(card, row, position, false);
        }
        return row;
    }

    /** The year of the block holding the position; 0 without blocks. */
    private int yearAt(int position) {
        int year = 0;
        for (Map.Entry<Integer, Integer> entry : yearPositions.entrySet()) {
            if (entry.getValue() <= position) {
                year = entry.getKey();
            }
        }
        return year;
    }

    /** 0: no header (no year blocks), 2: the next block starts below, pushing it up, 1: shown. */
    @Override
    public int getHeaderState(int position) {
        if (yearPositions.isEmpty() || position < 0 || position >= getCount()) {
            return 0;
        }
        if (yearPositions.containsValue(position + 1)) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        if (header instanceof TextView) {
            int year = yearAt(position);
            ((TextView) header).setText(year > 0 ? String.valueOf(year) : "");
        }
    }
}
