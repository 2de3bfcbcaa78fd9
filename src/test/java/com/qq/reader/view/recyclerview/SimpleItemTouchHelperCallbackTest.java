/*
 * Drives the callback through the calls of one swipe, with a listener that records what it hears.
 * Only the swipe callback may fire. Selecting a holder for a swipe is not a drag start, and going
 * idle afterwards is not a drag end.
 */
package com.qq.reader.view.recyclerview;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A swipe in a linear list reaches the gesture listener as a swipe only, never as the end of a drag. */
@RunWith(RobolectricTestRunner.class)
public class SimpleItemTouchHelperCallbackTest {

    @Test
    public void aSwipeDoesNotEndADrag() {
        final List<String> heard = new ArrayList<>();
        // Every position may be swiped and dragged, so neither adapter check blocks the gesture.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(new ItemTouchHelperAdapter() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
            }

            @Override
            public void onItemRemove(int position) {
            }

            @Override
            public boolean canSwipe(int position) {
                return true;
            }

            @Override
            public boolean canDrag(int position) {
                return true;
            }
        }, new SimpleItemTouchHelperCallback.OnItemGestureListener() {
            @Override
            public void onItemMoved(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder) {
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder swipedHolder) {
                heard.add("swiped");
            }

            @Override
            public void onDragStart(RecyclerView.ViewHolder startHolder) {
                heard.add("dragStart");
            }

            // The idle call below passes a null holder, so a stray drag-end call here would also
            // throw on itemView.
            @Override
            public void onDragEnd(RecyclerView.ViewHolder endHolder) {
                // Like the listeners in the app, this reads the holder's view.
                heard.add("dragEnd " + endHolder.itemView.getId());
            }
        });
        // ViewHolder is abstract, hence the empty anonymous subclass.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) {
        };

        // The calls ItemTouchHelper makes for one swipe.
        callback.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_SWIPE);
        callback.onSwiped(holder, ItemTouchHelper.LEFT);
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);

        List<String> expected = new ArrayList<>();
        expected.add("swiped");
        // Exactly one event, swiped, is expected; a dragStart from the swipe selection or a
        // dragEnd from the idle call would add a second entry.
        assertEquals(expected, heard);
    }
}
