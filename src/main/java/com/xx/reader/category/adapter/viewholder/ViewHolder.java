/*
 * Provides the base for the child cells of a category grid. createViewHolder picks a layout and
 * subclass from an int type, and the constructor finds the shared title view. Every click on the
 * cell goes through handleClick and then click tracking. Subclasses fill their views in setItem
 * and read the stored item when the cell is clicked.
 */
package com.xx.reader.category.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

public abstract class ViewHolder<T> {
    protected final TextView titleView;
    public View itemView;
    public T item;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
        this.titleView = itemView.findViewById(R.id.tv_item_text);
        // The listener is set once here, so rebinding with setItem only changes which item a later
        // click acts on.
        itemView.setOnClickListener(this::onViewClick);
    }

    private void onViewClick(View v) {
        // handleClick runs before tracking; the subclasses here catch URL errors, so the click is
        // still reported.
        handleClick(v.getContext());
        EventTrackAgent.onClick(v);
    }

    public abstract void handleClick(Context context);

    /**
     * Inflates the child layout for the given type (1 = hot tag, 2 = category, else plain tag)
     * and stores the holder as the view's tag.
     */
    public static ViewHolder<?> createViewHolder(ViewGroup parent, int type) {
        ViewHolder<?> viewHolder;
        View view;
        if (type  == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xx_book_category_item_child_hot, parent, false);
            viewHolder = new ViewHolderHot(view);
        } else if (type == 2){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xx_book_category_item_child_category, parent, false);
            viewHolder = new ViewHolderCategory(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xx_book_category_item_child, parent, false);
            viewHolder = new ViewHolderDefault(view);
        }
        // Stored as the view's tag so code holding only the view can get its holder back with
        // getTag.
        view.setTag(viewHolder);
        return viewHolder;
    }

    public View getItemView() {
        return itemView;
    }

    public void setItem(T item) {
        this.item = item;
    }
}
