/*
 * Feeds a grid of tag cells from a list of StatckTagGridItem. getView reuses or inflates the cell
 * layout that getItemLayoutId names, then bindItem fills it; subclasses change cells by overriding
 * either hook. bindItem sets the name, shows the icon only for a non-empty icon URL and hides the
 * hot mark, so an override that calls super first can show the mark again. setTagItems swaps in a
 * whole new list.
 */
package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.component.imageloader.YWImageLoader;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.StatckTagGridItem;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag grid of a book-stack tag card: one cell a tag (its icon when it has one, and its name).
 * pageKey names the page the grid is on.
 */
public class StackTagGridAdapter extends BaseAdapter {
    protected final Context context;
    protected final String pageKey;
    protected List<StatckTagGridItem> tagItems = new ArrayList<>();

    public StackTagGridAdapter(Context context, List<StatckTagGridItem> items, String pageKey) {
        this.context = context;
        this.pageKey = pageKey;
        if (items != null) {
            // The caller's list itself is held, not a copy; a null list leaves the empty one in
            // place.
            tagItems = items;
        }
    }

    /** Shows these tags instead (the card hands over its full list when it is expanded). */
    public void setTagItems(List<StatckTagGridItem> items) {
        // Null becomes an empty list so getCount and getItem never meet null; notifyDataSetChanged
        // makes the grid redraw its cells.
        tagItems = items != null ? items : new ArrayList<StatckTagGridItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tagItems.size();
    }

    @Override
    public StatckTagGridItem getItem(int position) {
        return tagItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected int getItemLayoutId() {
        return R.layout.stack_tag_grid_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a new cell is inflated; a recycled cell keeps its layout, so each cell of one
        // adapter uses the same layout.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);
        }
        bindItem(view, getItem(position));
        return view;
    }

    protected void bindItem(View view, StatckTagGridItem item) {
        TextView name = ViewHolder.findCachedView(view, R.id.tv_tag_name);
        name.setText(item.getTagName());
        ImageView icon = ViewHolder.findCachedView(view, R.id.iv_tag_icon);
        if (icon != null) {
            boolean hasIcon = !TextUtils.isEmpty(item.getIconUrl());
            // Visibility is set both ways because a recycled cell may still show the previous
            // tag's icon.
            icon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
            if (hasIcon) {
                YWImageLoader.displayImage(icon, item.getIconUrl());
            }
        }
        View hot = ViewHolder.findCachedView(view, R.id.iv_hot_flag);
        if (hot != null) {
            // Reset on every bind because cells are reused; StackTagGridHotAdapter shows the mark
            // again after calling this.
            hot.setVisibility(View.GONE);
        }
    }
}
