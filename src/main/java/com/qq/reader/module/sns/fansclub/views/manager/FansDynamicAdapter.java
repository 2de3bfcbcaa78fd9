/*
 * Feeds a list of fan-activity records into a RecyclerView. Each row is a new FansProfileView,
 * bound through FansDynamicVH, and setData swaps the whole list and redraws every row.
 */
package com.qq.reader.module.sns.fansclub.views.manager;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.module.sns.fansclub.views.FansProfileView;

import java.util.List;

public class FansDynamicAdapter extends RecyclerView.Adapter<FansDynamicVH> {
    private List<FansDynamicData> data;

    @Override
    public void onBindViewHolder(FansDynamicVH holder, int position) {
        if (data != null) {
            holder.bindData(data.get(position));
        }
    }

    @Override
    public FansDynamicVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FansDynamicVH(new FansProfileView(parent.getContext()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no position is bound while data is null.
        return data != null ? data.size() : 0;
    }

    public void setData(List<FansDynamicData> data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
