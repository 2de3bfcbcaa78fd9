/*
 * Binds a list of tag models into a horizontal RecyclerView, with one FeedWindVaneTagItemView per
 * item. Each bind passes the model to its view. When the adapter was built highlighted, the bind
 * also recolors the text and arrow red. Every item then gets a new rounded background whose fill
 * follows the same flag, and the optional click listener is attached. Because the flag is fixed in
 * the constructor, all items share one look. A listener only reaches items bound after it is set.
 */
package com.qq.reader.module.feed.card.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.module.bookstore.qnative.card.model.BaseSingleTagItemModel;
import com.qq.reader.module.bookstore.qnative.card.model.WindVaneTagItemModel;
import com.qq.reader.module.feed.card.view.FeedWindVaneTagItemView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.List;

public class FeedWindVaneCardTitleAdapter extends RecyclerView.Adapter<FeedWindVaneCardTitleAdapter.HorizontalListViewHolder> {

    private List<WindVaneTagItemModel> tagList;
    private Activity activity;
    private int selectedPosition;
    private OnItemClickListener itemClickListener;

    /**
     * Assigned from a primitive in the constructor, so it is never null and can be unboxed safely
     * in onBindViewHolder.
     */
    private Boolean highlighted;

    public FeedWindVaneCardTitleAdapter(Activity activity, List<WindVaneTagItemModel> tagList, boolean highlighted) {
        this.activity = activity;
        this.tagList = tagList;
        this.highlighted = highlighted;
    }

    /**
     * Builds a new drawable on every call. The 8dp radius is converted to pixels, and the fill
     * color comes from the activity's resources: red50 when highlighted, gray100 otherwise.
     */
    private Drawable createBackground(boolean isHighlighted) {
        int radius = YWCommonUtil.dpToPx(8f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        if(isHighlighted) {
            gradientDrawable.setColor(this.activity.getResources().getColor(R.color.common_color_red50));
        } else {
            gradientDrawable.setColor(this.activity.getResources().getColor(R.color.common_color_gray100));
        }
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position);
    }

    /**
     * notifyDataSetChanged rebinds every visible item, so each one goes through onBindViewHolder
     * again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public class HorizontalListViewHolder extends RecyclerView.ViewHolder {

        public HorizontalListViewHolder(FeedWindVaneTagItemView itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(HorizontalListViewHolder holder, int position) {
        // A null or empty list, or a position past the end, returns early and leaves the holder
        // showing whatever it last displayed.
        if (tagList == null || tagList.size() <= 0 || position >= tagList.size()) {
            return;
        }
        BaseSingleTagItemModel model = tagList.get(position);
        ((FeedWindVaneTagItemView) holder.itemView).setViewData(model);
        // Colors are overridden only when highlighted. Otherwise the view keeps its own colors.
        if(this.highlighted) {
            ((FeedWindVaneTagItemView) holder.itemView).setTextColor(R.color.common_color_red500);
            ((FeedWindVaneTagItemView) holder.itemView).setArrColor(R.color.common_color_red500);
        }
        ((FeedWindVaneTagItemView) holder.itemView).setBackground(createBackground(this.highlighted));
        // The listener is read at bind time, and the click handler captures the position it was
        // bound at.
        if(itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, holder, position);
                    // The listener is notified first, then the click is reported for tracking.
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    @Override
    public HorizontalListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item view is built from the stored activity, not from the parent. viewType is
        // ignored because there is only one kind of item.
        HorizontalListViewHolder HorizontalListViewHolder = new HorizontalListViewHolder(new FeedWindVaneTagItemView(activity));

        return HorizontalListViewHolder;
    }

    @Override
    public int getItemCount() {
        return tagList == null ? 0 : tagList.size();
    }
}
