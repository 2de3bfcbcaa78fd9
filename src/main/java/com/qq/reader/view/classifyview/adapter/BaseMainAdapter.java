package com.qq.reader.view.classifyview.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter of the classify view's main grid: one cell for each group (a single item or a
 * category holding several). The classify view asks it whether a cell may be dragged, moved or
 * merged into another one and reports the drag to it.
 */
public abstract class BaseMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Item views made ahead of time, by view type; onCreateViewHolder takes them from here. */
    private final SparseArray<View> viewCache = new SparseArray<>();

    public SparseArray<View> getViewCache() {
        return viewCache;
    }

    /** A position that holds no group cell (no position, or past the groups). */
    public boolean isSpecialPosition(int position) {
        return position < 0 || position >= getItemCount();
    }

    public abstract int getSpanSize(RecyclerView.LayoutManager layoutManager, int position);

    public abstract boolean canDragItem(int position);

    public abstract boolean canMoveTo(int selectedPosition, int targetPosition);

    public abstract boolean canMergeItem(int selectedPosition, int targetPosition);

    public abstract void onItemLongClick(RecyclerView.ViewHolder holder, int position);

    public abstract void onDragStart(RecyclerView.ViewHolder holder, int position);

    public abstract void onDragEnd(RecyclerView.ViewHolder holder, int position);

    public abstract void onMergeStart(RecyclerView.ViewHolder holder, int position);

    public abstract void onMergeCancel(RecyclerView.ViewHolder holder, int position);

    public abstract void onMove(int selectedPosition, int targetPosition);

    public abstract void onMerged(int selectedPosition, int targetPosition);
}
