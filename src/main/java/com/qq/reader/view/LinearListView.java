package com.qq.reader.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical list that lays out every row of its adapter as a child (no scrolling, no recycling),
 * for short lists such as the rank board's left tabs. Rows are rebuilt when the adapter's data
 * changes; a tap on a row reaches the item click listener.
 */
public class LinearListView extends LinearLayout {

    /** Told when a row is tapped. */
    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        setupChildren();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** The row view shown for the position; null outside the list. */
    public View getItemView(int position) {
        return getChildAt(position);
    }

    private void setupChildren() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            final int position = i;
            child.setOnClickListener(v -> {
                if (onItemClickListener != null && adapter != null) {
                    onItemClickListener.onItemClick(LinearListView.this, v, position, adapter.getItemId(position));
                }
            });
            addView(child);
        }
    }
}
