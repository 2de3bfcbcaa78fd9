/*
 * Adapts a list of tag models into SingleBookItemButtonTagsView items for a horizontal
 * RecyclerView. Each bind simply hands the model at that position to its view, and no click
 * handling is wired here.
 */
package com.qq.reader.module.feed.card.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.module.bookstore.qnative.card.model.BaseSingleTagItemModel;
import com.qq.reader.module.feed.card.view.SingleBookItemButtonTagsView;

import java.util.List;

public class SigleBookViewBottomTagsAdapter extends RecyclerView.Adapter<SigleBookViewBottomTagsAdapter.HorizontalListViewHolder> {
    public interface OnItemClickListener {
    }


    private List<BaseSingleTagItemModel> tags;
    private Context context;


    public SigleBookViewBottomTagsAdapter(Context context, List<BaseSingleTagItemModel> tags) {
        this.context = context;
        this.tags = tags;
    }


    public class HorizontalListViewHolder extends RecyclerView.ViewHolder {

        public HorizontalListViewHolder(SingleBookItemButtonTagsView itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(HorizontalListViewHolder holder, int position) {
        // A null or empty list, or a position past the end, returns early without touching the
        // view.
        if (tags == null || tags.size() <= 0 || position >= tags.size()) {
            return;
        }
        BaseSingleTagItemModel model = tags.get(position);
        ((SingleBookItemButtonTagsView) holder.itemView).setViewData(model);
    }

    @Override
    public HorizontalListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Item views are created from the context stored in the constructor, and viewType is
        // ignored.
        HorizontalListViewHolder HorizontalListViewHolder = new HorizontalListViewHolder(new SingleBookItemButtonTagsView(context));

        return HorizontalListViewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, which keeps the guard in onBindViewHolder from ever
        // seeing a null list for a real position.
        return tags == null ? 0 : tags.size();
    }
}
