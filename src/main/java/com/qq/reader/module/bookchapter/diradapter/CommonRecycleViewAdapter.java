/*
 * Generic RecyclerView adapter over a synchronized list, in which every row uses one layout and
 * subclasses fill it in convert. onCreateViewHolder builds the holder and wires click and
 * long-click listeners that look up the item when clicked. onBindViewHolder records the position
 * on the holder and passes convert the matching item. addData and removeData change the list and
 * refresh the whole view.
 */
package com.qq.reader.module.bookchapter.diradapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.module.bookchapter.diradapter.animation.AlphaInAnimation;
import com.qq.reader.statistics.EventTrackAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CommonRecycleViewAdapter<T> extends RecyclerView.Adapter<ViewHolderHelper> implements DataIO<T> {
    /**
     * Synchronized, so single calls such as get, size and addAll are atomic, but sequences of
     * calls are not.
     */
    protected List<T> data = Collections.synchronizedList(new ArrayList<T>());

    private OnItemClickListener itemClickListener;
    protected int layoutId;
    protected Context context;

    public CommonRecycleViewAdapter(Context context, int layoutId) {
        new LinearInterpolator();
        new AlphaInAnimation();
        this.context = context;
        LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolderHelper helper, T item, int position);

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderHelper helper = ViewHolderHelper.create(context, null, parent, layoutId, -1);
        // Listeners are attached once per holder, not on every bind, so they read the position at
        // click time.
        setItemClickListeners(parent, helper, viewType);
        return helper;
    }

    protected int getViewHolderPosition(RecyclerView.ViewHolder holder) {
        // The adapter position takes already-notified inserts and removals into account, unlike
        // the position stored at bind time.
        return holder.getAdapterPosition();
    }

    @Override
    public void onBindViewHolder(final ViewHolderHelper helper, int position) {
        helper.setPosition(position);
        convert(helper, data.get(position), position);
    }


    /**
     * Subclasses can return false for a view type to leave its rows without click listeners.
     */
    protected boolean isItemClickable(int viewType) {
        return true;
    }

    protected void setItemClickListeners(final ViewGroup parent, final ViewHolderHelper helper, int viewType) {
        if (!isItemClickable(viewType)) {
            return;
        }
        // setOnItemClickListener
        helper.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click is still logged.
                if (itemClickListener != null) {
                    int adapterPosition = getViewHolderPosition(helper);
                    itemClickListener.onItemClick(parent, v, data.get(adapterPosition), adapterPosition);
                }
                EventTrackAgent.onClick(v);
            }
        });

        // setOnItemLongClickListener
        helper.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    int adapterPosition = getViewHolderPosition(helper);
                    return itemClickListener.onItemLongClick(parent, v, data.get(adapterPosition), adapterPosition);
                }
                // Returning false leaves the long press unconsumed when no listener is set.
                return false;
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addData(int position, List<T> cList) {
        // Inserts before position, and List.addAll throws if position is negative or greater than
        // the size. The whole list is refreshed, not only the inserted range.
        data.addAll(position, cList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void removeData(List<T> cList) {
        // removeAll drops every element equal to one in cList, duplicates included.
        data.removeAll(cList);
        notifyDataSetChanged();
    }

}
