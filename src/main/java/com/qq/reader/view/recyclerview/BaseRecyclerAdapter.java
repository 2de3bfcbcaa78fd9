/*
 * Single-layout RecyclerView adapter over a list of T. Every row is inflated from one layout
 * resource, and both the new view and each bind go to an IBindViewHolder callback. It is also the
 * ItemTouchHelperAdapter: drag moves and swipe removals change the backing list in place, notify
 * RecyclerView, then report to an optional OnDataChangedListener. Dragging and swiping are off
 * here, since canDrag and canSwipe return false.
 */
package com.qq.reader.view.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Held by reference. setData stores the caller's list, so later moves and removals change that
     * same list.
     */
    private List<T> data = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private int layoutResId;
    private IBindViewHolder<T> bindViewHolder;
    private OnDataChangedListener<T> dataChangedListener;

    public BaseRecyclerAdapter(Context context, int layoutResId, IBindViewHolder<T> bindViewHolder) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.bindViewHolder = bindViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        T obj = data.get(position);
        if(bindViewHolder != null) {
            bindViewHolder.bindView(holder, obj, position);
        }
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout root's own layout_ attributes are not applied. The parent's
        // width, or 0 with no parent, is passed to onViewCreated instead.
        View view = inflater.inflate(layoutResId, null);
        int width = 0;
        if(parent != null) {
            width = parent.getWidth();
        }
        if(bindViewHolder != null) {
            bindViewHolder.onViewCreated(view, width);
        }
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Only the target position is checked. With canDrag returning false here, every move
        // returns before the list is touched.
        if(!canDrag(toPosition)) {
            return;
        }
        // Adjacent swaps shift a single item. A move from 1 to 4 swaps (1,2), (2,3) and (3,4), so
        // the item at 1 ends at 4 and items 2 to 4 each move up one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        if(dataChangedListener != null) {
            dataChangedListener.onItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemRemove(int position) {
        T removedObj = data.remove(position);
        notifyItemRemoved(position);
        if(dataChangedListener != null) {
            dataChangedListener.onItemRemoved(removedObj);
        }
    }

    @Override
    public boolean canSwipe(int position) {
        return false;
    }

    @Override
    public boolean canDrag(int position) {
        return false;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public interface OnDataChangedListener<T> {

        void onItemMoved(int fromPosition, int toPosition);

        void onItemRemoved(T removedObj);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
