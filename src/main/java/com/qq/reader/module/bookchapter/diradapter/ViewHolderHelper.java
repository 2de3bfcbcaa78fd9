/*
 * RecyclerView holder that list adapters can also use. create either inflates a new row or reuses
 * convertView. The constructor stores the holder as the row's tag so that later calls can recover
 * it from the view.
 */
package com.qq.reader.module.bookchapter.diradapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderHelper extends RecyclerView.ViewHolder
{
    private final Context context;

    private int position;

    protected ViewHolderHelper(Context context, View itemView, ViewGroup parent, int position)
    {
        super(itemView);
        this.context = context;
        this.position = position;
        itemView.setTag(this);
    }

    /**
     * Reuses convertView when there is one, else inflates layoutId into parent (not attached).
     */
    public static ViewHolderHelper create(Context context, View convertView, ViewGroup parent, int layoutId, int position)
    {
        // convertView must carry a ViewHolderHelper tag, which views built here always have; a
        // reused holder only has its position updated.
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            return new ViewHolderHelper(context, itemView, parent, position);
        }
        ViewHolderHelper helper = (ViewHolderHelper) convertView.getTag();
        helper.position = position;
        return helper;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public View getItemView()
    {
        return itemView;
    }
}
