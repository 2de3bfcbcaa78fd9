/*
 * Supplies the row of tab title views for a multi-tab card in a RecyclerView. The style passed at
 * construction picks which title view class each new holder wraps. onBindViewHolder marks the
 * position equal to selectedIndex as selected, fills the view from the matching SingleTabModel,
 * wires the click listener and binds per-position statistics. setSelectedIndex moves the highlight
 * by rebinding every row.
 */
package com.qq.reader.module.feed.multitab.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.module.feed.card.view.MultiTabTitleView;
import com.qq.reader.module.feed.card.view.RoundMultiTabTitleView;
import com.qq.reader.module.feed.card.view.SourceHanMultiTabTitleView;
import com.qq.reader.module.feed.multitab.model.SingleTabModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.IStatistical;

import java.util.List;

public class MultiTabCardTitleAdapter<T>
        extends RecyclerView.Adapter<MultiTabCardTitleAdapter<T>.HorizontalListViewHolder> {
    /**
     * Tab models in display order; item count and click data both come from this list, and a null
     * list means zero items.
     */
    private final List<SingleTabModel<T>> tabs;
    /**
     * Position shown as selected; it starts at the first tab.
     */
    private int selectedIndex = 0;
    private OnItemClickListener itemClickListener;
    private List<IStatistical> statistics;
    private Activity activity;
    private int style = 0;

    public MultiTabCardTitleAdapter(
            Activity activity, List<SingleTabModel<T>> tabs, int style) {
        this.activity = activity;
        this.tabs = tabs;
        this.style = style;
    }

    @NonNull
    @Override
    public HorizontalListViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        // Styles 1, 2 and 5 get a round view told the tab count, 3 and 4 a round view given -1, 6
        // a SourceHan view, and any other value, including the default 0, the plain
        // MultiTabTitleView.
        switch (style) {
            case 1:
            case 2:
            case 5:
                RoundMultiTabTitleView roundMultiTabTitleView =
                        new RoundMultiTabTitleView(activity);
                // The count is read once at creation, so a recycled holder keeps the count from
                // when it was built.
                roundMultiTabTitleView.setCount(getItemCount());
                roundMultiTabTitleView.setStyle(style);
                return new HorizontalListViewHolder(roundMultiTabTitleView);
            case 3:
            case 4:
                RoundMultiTabTitleView roundMultiTabTitleView2 =
                        new RoundMultiTabTitleView(activity);
                // set count -1
                roundMultiTabTitleView2.setCount(-1);
                roundMultiTabTitleView2.setStyle(style);
                return new HorizontalListViewHolder(roundMultiTabTitleView2);
            case 6:
                SourceHanMultiTabTitleView sourceHanMultiTabTitleView =
                        new SourceHanMultiTabTitleView(activity);
                return new HorizontalListViewHolder(sourceHanMultiTabTitleView);
            default:
                MultiTabTitleView title = new MultiTabTitleView(activity);
                return new HorizontalListViewHolder(title);
        }
    }

    @Override
    public int getItemCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public void onBindViewHolder(
            @NonNull final HorizontalListViewHolder holder, final int position) {
        // For example, with selectedIndex 2 only the row at position 2 is selected and every other
        // row is cleared, which also resets recycled views.
        if (position == selectedIndex) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }

        // Null or empty tabs or an out-of-range position skip the data and click setup, but the
        // selection state above is still applied.
        if (tabs != null && tabs.size() > 0 && position < tabs.size()) {
            // The cast below works for every style because the holder constructor accepts only
            // MultiTabTitleView instances.
            final SingleTabModel<T> tab = tabs.get(position);

            ((MultiTabTitleView) holder.itemView).setViewData(tab);
            // 数据
            final List<T> items = tab.items;
            // The listener is attached only if it was set before this row binds; setting it later
            // takes effect on the next rebind, such as after setSelectedIndex.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The callback gets the tab's item list captured at bind time,
                                // then the click is reported to EventTrackAgent.
                                itemClickListener.onItemClick(v, holder, position, items);
                                EventTrackAgent.onClick(v);
                            }
                        });
            }
        }

        // Statistics are matched to tabs by position; positions beyond its size get no binding.
        if (statistics != null && position < statistics.size()) {
            StatisticsBinder.bindStatistical(holder.itemView, statistics.get(position));
        }
    }

    /**
     * notifyDataSetChanged rebinds all rows so both the old and the new selected views update; an
     * index outside the list leaves no row selected.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the clicked view, its holder, the position and that tab's item list.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(
                View view,
                RecyclerView.ViewHolder holder,
                int position,
                List<T> itemDatas);
    }

    /**
     * Inner, non-static class so the holder type is tied to the adapter's T.
     */
    public class HorizontalListViewHolder extends RecyclerView.ViewHolder {
        public HorizontalListViewHolder(MultiTabTitleView itemView) {
            super(itemView);
        }
    }
}
