package com.qq.reader.view.classifyview.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.view.SubDialog;
import com.qq.reader.view.classifyview.ClassifyView;

/**
 * The adapter of the classify view's sub grid: the items of the group at getParentPosition(),
 * shown in the sub dialog that openSubDialog opens.
 */
public abstract class BaseSubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int parentPosition = -1;
    private ClassifyView classifyView;

    public void setClassifyView(ClassifyView classifyView) {
        this.classifyView = classifyView;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    /**
     * Shows the items of the group at parentPosition in the sub dialog (the view is the cell that
     * was tapped, or null).
     */
    public void openSubDialog(int parentPosition, View view) {
        this.parentPosition = parentPosition;
        notifyDataSetChanged();
        if (classifyView != null && parentPosition >= 0) {
            classifyView.showSubDialog(parentPosition);
        }
    }

    public abstract int getSpanSize(RecyclerView.LayoutManager layoutManager, int position);

    public abstract boolean canDragItem(int position);

    public abstract void onMove(int selectedPosition, int targetPosition);

    public abstract void onDragStart(RecyclerView.ViewHolder holder, int position);

    public abstract void onDragEnd(RecyclerView.ViewHolder holder, int position);

    /** The sub dialog is about to show the group at parentPosition. */
    public abstract void onSubDialogShow(SubDialog subDialog, int parentPosition);
}
