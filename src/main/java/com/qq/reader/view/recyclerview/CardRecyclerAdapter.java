/*
 * Multi-type RecyclerView adapter where itemViewTypes gives the view type for each position of
 * items, so the two lists must stay index-aligned. On every create and every bind it asks
 * ViewModelFactory afresh for an IViewModel of that type. The model inflates the view, then fills
 * it with the item, context and handler. A null model leaves the row unbound.
 */
package com.qq.reader.view.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardRecyclerAdapter<T> extends RecyclerView.Adapter {

    List<T> items;
    Context context;
    LayoutInflater inflater;
    List<Integer> itemViewTypes;
    Handler handler;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewTypes.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        int viewType = getItemViewType(position);
        IViewModel model = ViewModelFactory.createViewModel(viewType);
        if (model != null) {
            model.bindView(context, (BaseRecyclerViewHolder) holder, item, position, handler);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        IViewModel model = ViewModelFactory.createViewModel(viewType);
        View view = null;
        if (model != null) {
            view = model.createView(inflater);
        }
        return new BaseRecyclerViewHolder(view);
    }

}
