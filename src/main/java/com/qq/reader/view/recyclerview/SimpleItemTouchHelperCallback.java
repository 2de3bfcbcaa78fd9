/*
 * ItemTouchHelper callback that turns long-press drags and swipes into calls on an
 * ItemTouchHelperAdapter, which decides per position what may move. It then forwards the same
 * events to an optional OnItemGestureListener. selectedHolder remembers the holder whose drag
 * began, so onDragEnd can be sent when the helper returns to idle.
 */
package com.qq.reader.view.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;
    private OnItemGestureListener gestureListener;
    private RecyclerView.ViewHolder selectedHolder;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, OnItemGestureListener gestureListener) {
        this.adapter = adapter;
        this.gestureListener = gestureListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // Grids allow dragging in all four directions and no swipe, whatever canSwipe says. Lists
        // drag vertically and swipe horizontally, each gated per position.
        if(recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int flags = adapter.canDrag(position) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
            return makeMovementFlags(flags, 0);
        } else {
            final int dragFlags = adapter.canDrag(position) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
            final int swipeFlags = adapter.canSwipe(position) ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * Swiping is enabled globally, but a row swipes only when getMovementFlags gave it swipe
     * directions.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The adapter reorders its data before the listener hears of the move. Returning true
        // tells ItemTouchHelper the move was accepted.
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        if(gestureListener != null) {
            gestureListener.onItemMoved(viewHolder, target);
        }
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if(gestureListener != null) {
            if(actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                selectedHolder = viewHolder;
                gestureListener.onDragStart(viewHolder);
            } else if(actionState == ItemTouchHelper.ACTION_STATE_IDLE && selectedHolder != null) {
                gestureListener.onDragEnd(selectedHolder);
                // At idle, ItemTouchHelper passes a null holder, so this clears the recorded drag.
                selectedHolder = viewHolder;
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swiped row is removed from the adapter first, then the listener is told.
        adapter.onItemRemove(viewHolder.getAdapterPosition());
        if(gestureListener != null) {
            gestureListener.onItemSwiped(viewHolder);
        }
    }

    public interface OnItemGestureListener {

        void onItemMoved(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder);

        void onItemSwiped(RecyclerView.ViewHolder swipedHolder);

        void onDragStart(RecyclerView.ViewHolder startHolder);

        void onDragEnd(RecyclerView.ViewHolder endHolder);

    }

}
