/*
 * Adapts one data set of groups and their sub items to the two RecyclerView adapters the classify
 * view uses. MainAdapter shows one cell per group; SubAdapter shows the items of the group at its
 * getParentPosition. Both wrap the holder from onCreateViewHolder in a Holder and unwrap it with
 * inner before each hook. Classify-view callbacks are forwarded to overridable hooks here, most of
 * them empty by default, and moves and merges also notify the grids. A tap on a main cell opens
 * the sub dialog when canOpenSubDialog allows it, and otherwise reports onItemClick.
 */
package com.qq.reader.view.classifyview.simple;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.view.SubDialog;
import com.qq.reader.view.classifyview.adapter.BaseMainAdapter;
import com.qq.reader.view.classifyview.adapter.BaseSubAdapter;
import com.qq.reader.view.classifyview.simple.widget.CanMergeView;

/**
 * The shelf's adapter of groups (entries) and their sub items: a group that can hold others
 * (CanMergeView) asks it for the view of each sub item. It feeds the classify view's main grid
 * (one cell per group) and its sub grid (the items of the group the sub dialog shows), and gets
 * the clicks, drags, moves and merges of both.
 */
public abstract class PrimitiveSimpleAdapter<T, VH extends PrimitiveSimpleAdapter.ViewHolder> {

    /** View type of a cell in a one-column (list) grid. */
    private static final int VIEW_TYPE_LIST = 1;
    /** View type of a cell in a grid of several columns. */
    private static final int VIEW_TYPE_GRID = 2;

    /**
     * Created with this adapter and handed out unchanged by getMainAdapter and getSubAdapter, so
     * the classify view always works with these two instances.
     */
    private final MainAdapter mainAdapter = new MainAdapter();
    private final SubAdapter subAdapter = new SubAdapter();

    /** The view of the sub item childPosition of the group parentPosition, reusing convertView when given. */
    public abstract View getSubView(ViewGroup parent, View convertView, int parentPosition, int childPosition);

    /**
     * Makes holders for both grids. viewType is VIEW_TYPE_LIST or VIEW_TYPE_GRID, or for sub items
     * whatever getSubItemViewType returns.
     */
    protected abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    protected abstract int getGroupCount();

    /**
     * Also decides whether a tap on a group opens the sub dialog, through canOpenSubDialog.
     */
    protected abstract int getSubItemCount(int parentPosition);

    protected abstract T getGroupItem(int parentPosition);

    /**
     * Called on each main-grid bind, just before bindItemView.
     */
    protected void onBindViewHolder(VH viewHolder, int position) {
    }

    /**
     * Gets the group's position, then the sub item's place in it; bindSubItemView runs right
     * after.
     */
    protected void onBindSubViewHolder(VH viewHolder, int position, int childPosition) {
    }

    /** Binds the cell of the group position. */
    protected void bindItemView(VH holder, int position) {
    }

    /** Binds the cell of the sub item index of the group parentIndex. */
    protected void bindSubItemView(VH holder, int parentIndex, int index) {
    }

    /** The view of a group (index -1: the given view) or of one of its sub items. */
    public View getItemView(ViewGroup parent, View view, int parentIndex, int index) {
        // A negative index stands for the group itself, so the caller's view is returned
        // untouched.
        if (index < 0) {
            return view;
        }
        return getSubView(parent, view, parentIndex, index);
    }

    protected int getSubItemViewType(int position, T group, int viewType) {
        // By default sub items keep the grid's own type, so they share holder types with main
        // cells.
        return viewType;
    }

    /**
     * Called when a drag starts: before onDragStart in the main grid, and before onItemLongClick
     * in the sub grid.
     */
    protected void onItemSelected(VH viewHolder, int position, int childPosition) {
    }

    /**
     * Main grid: called with childPosition -1 once canDragItem passes, before the drag starts. Sub
     * grid: called at drag start with the group's position and the item's place in it.
     */
    protected void onItemLongClick(VH viewHolder, int position, int childPosition) {
    }

    /** childPosition is -1 for a cell of the main grid, else the item's place in its group. */
    protected void onItemClick(VH viewHolder, int position, int childPosition) {
    }

    protected void onMergeStart(VH viewHolder, int selectedPosition) {
    }

    protected void onMergeCancel(VH viewHolder, int selectedPosition) {
    }

    /**
     * The main grid is fully rebound right after, so the data may change freely here.
     */
    protected void onMerged(int selectedPosition, int targetPosition) {
    }

    /**
     * Should reorder the data; notifyItemMoved with the same two positions follows at once.
     */
    protected void onMove(int selectedPosition, int targetPosition) {
    }

    /**
     * group is the group the sub dialog shows, and both positions are places within it.
     */
    protected void onSubMove(T group, int selectedPosition, int targetPosition) {
    }

    protected void onDragStart(VH viewHolder, int selectedPosition) {
    }

    /**
     * Main grid only; a sub-grid drag end rebinds its group's main cell instead.
     */
    protected void onDragEnd(VH viewHolder, int selectedPosition) {
    }

    protected void onSubDialogShow(SubDialog subDialog, int parentPosition) {
    }

    protected boolean isItemFixed(int selectedPosition) {
        // By default no cell is fixed, so every cell can be dragged and moved onto.
        return false;
    }

    /**
     * From the main grid both arguments are the same position.
     */
    protected boolean canDragItem(int selectedPosition, int targetPosition) {
        return !isItemFixed(selectedPosition);
    }

    /**
     * Looks only at the target: a fixed cell is never moved onto, but canMergeItem does not
     * consult isItemFixed.
     */
    protected boolean canMoveTo(int selectedPosition, int targetPosition) {
        return !isItemFixed(targetPosition);
    }

    protected boolean canMergeItem(int selectedPosition, int targetPosition) {
        return true;
    }

    protected boolean canOpenSubDialog(int selectedPosition, View v) {
        // A group with sub items opens the dialog on a tap; an empty one reports onItemClick
        // instead.
        return getSubItemCount(selectedPosition) > 0;
    }

    protected int getSpanSize(RecyclerView.LayoutManager layoutManager, int adapterPosition, int parentPosition) {
        // From the main grid both positions are the cell's position; ClassifyView caps the result
        // at the grid's span count.
        return 1;
    }

    protected int getSubSpanSize(RecyclerView.LayoutManager layoutManager, int adapterPosition, int parentPosition) {
        // parentPosition is the group the sub grid shows, and adapterPosition is the item's place
        // in it.
        return 1;
    }

    public BaseMainAdapter getMainAdapter() {
        return mainAdapter;
    }

    public BaseSubAdapter getSubAdapter() {
        return subAdapter;
    }

    /**
     * Rebinds both grids; refresh does exactly the same.
     */
    public void notifyDataSetChanged() {
        mainAdapter.notifyDataSetChanged();
        subAdapter.notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshSubDialog() {
        subAdapter.notifyDataSetChanged();
    }

    /** Redraws count group cells from parentPosition on. */
    public void notifyGroupChanged(int parentPosition, int count) {
        // Positions are main-grid positions; with count 1 only that one cell is rebound.
        mainAdapter.notifyItemRangeChanged(parentPosition, count);
    }

    /** Drops the views made ahead of time. */
    public void release() {
        // Clears only the main adapter's cache of views made ahead of time; bound holders are left
        // alone.
        mainAdapter.getViewCache().clear();
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Carries the adapter's own holder through the RecyclerView. */
    static class Holder extends RecyclerView.ViewHolder {
        final ViewHolder holder;

        Holder(ViewHolder holder) {
            super(holder.itemView);
            this.holder = holder;
        }
    }

    @SuppressWarnings("unchecked")
    private VH inner(RecyclerView.ViewHolder holder) {
        // Every holder in either grid is a Holder made by an inner onCreateViewHolder, so the cast
        // holds.
        return (VH) ((Holder) holder).holder;
    }

    private static CanMergeView findMergeView(View view) {
        if (view instanceof CanMergeView) {
            return (CanMergeView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CanMergeView found = findMergeView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The grid's column count, or 1 when there is no grid yet or its manager is not a
     * GridLayoutManager.
     */
    private static int spanCountOf(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        }
        return 1;
    }

    private class MainAdapter extends BaseMainAdapter {
        /**
         * Set on attach; while it is null, cells count as one-column list cells.
         */
        private RecyclerView recyclerView;

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @Override
        public int getItemViewType(int position) {
            // Span count 1 gives list cells; any other count, such as the classify view's default
            // of 6, gives grid cells.
            return spanCountOf(recyclerView) == 1 ? VIEW_TYPE_LIST : VIEW_TYPE_GRID;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(PrimitiveSimpleAdapter.this.onCreateViewHolder(parent, viewType));
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final VH viewHolder = inner(holder);
            // The cell's merge view, if any, gets this adapter again on every bind.
            CanMergeView mergeView = findMergeView(holder.itemView);
            if (mergeView != null) {
                mergeView.setAdapter(PrimitiveSimpleAdapter.this);
            }
            // Replaced on every bind, the listener reads the holder's position when clicked, so
            // cells shifted by drags report their current position; a click while the position is
            // pending is ignored.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (canOpenSubDialog(adapterPosition, v)) {
                        subAdapter.openSubDialog(adapterPosition, v);
                    } else {
                        onItemClick(viewHolder, adapterPosition, -1);
                    }
                }
            });
            // The generic bind hook runs before bindItemView.
            PrimitiveSimpleAdapter.this.onBindViewHolder(viewHolder, position);
            bindItemView(viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return getGroupCount();
        }

        @Override
        public int getSpanSize(RecyclerView.LayoutManager layoutManager, int position) {
            // Main cells pass their own position as both the adapter position and the parent
            // position.
            return PrimitiveSimpleAdapter.this.getSpanSize(layoutManager, position, position);
        }

        @Override
        public boolean canDragItem(int position) {
            return PrimitiveSimpleAdapter.this.canDragItem(position, position);
        }

        @Override
        public boolean canMoveTo(int selectedPosition, int targetPosition) {
            return PrimitiveSimpleAdapter.this.canMoveTo(selectedPosition, targetPosition);
        }

        @Override
        public boolean canMergeItem(int selectedPosition, int targetPosition) {
            return PrimitiveSimpleAdapter.this.canMergeItem(selectedPosition, targetPosition);
        }

        @Override
        public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
            PrimitiveSimpleAdapter.this.onItemLongClick(inner(holder), position, -1);
        }

        @Override
        public void onDragStart(RecyclerView.ViewHolder holder, int position) {
            PrimitiveSimpleAdapter.this.onItemSelected(inner(holder), position, -1);
            PrimitiveSimpleAdapter.this.onDragStart(inner(holder), position);
        }

        @Override
        public void onDragEnd(RecyclerView.ViewHolder holder, int position) {
            PrimitiveSimpleAdapter.this.onDragEnd(inner(holder), position);
        }

        @Override
        public void onMergeStart(RecyclerView.ViewHolder holder, int position) {
            PrimitiveSimpleAdapter.this.onMergeStart(inner(holder), position);
        }

        @Override
        public void onMergeCancel(RecyclerView.ViewHolder holder, int position) {
            PrimitiveSimpleAdapter.this.onMergeCancel(inner(holder), position);
        }

        @Override
        public void onMove(int selectedPosition, int targetPosition) {
            PrimitiveSimpleAdapter.this.onMove(selectedPosition, targetPosition);
            // The hook reorders the data first; the grid then animates that single move.
            notifyItemMoved(selectedPosition, targetPosition);
        }

        @Override
        public void onMerged(int selectedPosition, int targetPosition) {
            PrimitiveSimpleAdapter.this.onMerged(selectedPosition, targetPosition);
            // A merge can remove a cell and change the target's content, so the whole main grid is
            // rebound.
            notifyDataSetChanged();
        }
    }

    private class SubAdapter extends BaseSubAdapter {
        private RecyclerView recyclerView;

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        /**
         * True only while the parent position names an existing group. Before any dialog opens
         * (-1), or after the group count shrinks below it, it is false: the sub grid is empty and
         * nothing can be dragged.
         */
        private boolean hasGroup() {
            int parentPosition = getParentPosition();
            return parentPosition >= 0 && parentPosition < getGroupCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Makes the same list or grid choice as the main grid, then lets getSubItemViewType
            // refine it using the shown group.
            int mainType = spanCountOf(recyclerView) == 1 ? VIEW_TYPE_LIST : VIEW_TYPE_GRID;
            if (!hasGroup()) {
                return mainType;
            }
            return getSubItemViewType(position, getGroupItem(getParentPosition()), mainType);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(PrimitiveSimpleAdapter.this.onCreateViewHolder(parent, viewType));
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final VH viewHolder = inner(holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        // Reports the group's position and the item's current place in it.
                        onItemClick(viewHolder, getParentPosition(), adapterPosition);
                    }
                }
            });
            PrimitiveSimpleAdapter.this.onBindSubViewHolder(viewHolder, getParentPosition(), position);
            bindSubItemView(viewHolder, getParentPosition(), position);
        }

        @Override
        public int getItemCount() {
            return hasGroup() ? getSubItemCount(getParentPosition()) : 0;
        }

        @Override
        public int getSpanSize(RecyclerView.LayoutManager layoutManager, int position) {
            return getSubSpanSize(layoutManager, position, getParentPosition());
        }

        @Override
        public boolean canDragItem(int position) {
            // Any item may be dragged while a group is shown; isItemFixed is not consulted here.
            return hasGroup();
        }

        @Override
        public void onMove(int selectedPosition, int targetPosition) {
            // With no group shown, neither the data nor the grid changes, so the two stay in step.
            if (hasGroup()) {
                onSubMove(getGroupItem(getParentPosition()), selectedPosition, targetPosition);
                notifyItemMoved(selectedPosition, targetPosition);
            }
        }

        @Override
        public void onDragStart(RecyclerView.ViewHolder holder, int position) {
            // Selection first, then the long-click hook, both with the group's position and the
            // item's place.
            onItemSelected(inner(holder), getParentPosition(), position);
            onItemLongClick(inner(holder), getParentPosition(), position);
        }

        @Override
        public void onSubDialogShow(SubDialog subDialog, int parentPosition) {
            PrimitiveSimpleAdapter.this.onSubDialogShow(subDialog, parentPosition);
        }

        @Override
        public void onDragEnd(RecyclerView.ViewHolder holder, int position) {
            // Moving a sub item changes its group's cell on the main grid.
            notifyGroupChanged(getParentPosition(), 1);
        }
    }
}
