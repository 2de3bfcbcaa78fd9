package com.qq.reader.view.classifyview.simple;

import android.view.View;
import android.view.ViewGroup;

/**
 * The shelf's adapter of groups (entries) and their sub items: a group that can hold others
 * (CanMergeView) asks it for the view of each sub item.
 */
public abstract class PrimitiveSimpleAdapter<T, VH extends PrimitiveSimpleAdapter.ViewHolder> {

    /** The view of the sub item childPosition of the group parentPosition, reusing convertView when given. */
    public abstract View getSubView(ViewGroup parent, View convertView, int parentPosition, int childPosition);

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
