/*
 * Adapts a list of MetroItem entries into rows of icon, display name and count for the category
 * index, recycling each row's CategoryIndexListItem holder through the view tag. getCount and
 * getItem treat a null list as empty, and getItem returns null for positions outside the list,
 * which getView then leaves unbound.
 */
package com.qq.reader.module.bookshelf.sub.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.reader.view.metro.MetroItem;
import com.xx.reader.R;

import java.util.ArrayList;

public class CategoryIndexAdapter extends BaseAdapter
{

    private ArrayList<MetroItem> items;
    private Context context;

    @Override
    public int getCount()
    {
        if (items != null)
        {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        if (items != null && position >= 0 && position < items.size())
        {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        CategoryIndexListItem item;
        if (convertView == null)
        {
            // Inflated with no parent only when nothing is recycled; the holder stored as the tag
            // is reused afterwards.
            convertView = LayoutInflater.from(context).inflate(R.layout.category_index_list_item, null);
            item = new CategoryIndexListItem(convertView);
            convertView.setTag(item);
        }
        else
        {
            item = (CategoryIndexListItem) convertView.getTag();
        }

        // Goes through getItem so a bad position yields null rather than an exception.
        MetroItem metroItem = (MetroItem) getItem(position);
        if (metroItem != null)
        {
            // 10001: cloud books, 10002: local books
            if (metroItem.getId() == 10001)
            {
                item.setIcon(R.drawable.skin_category_icon_cloud);
            }
            else if (metroItem.getId() == 10002)
            {
                item.setIcon(R.drawable.skin_category_icon_local);
            }
            else
            {
                // Every id other than the two above falls back to the default icon.
                item.setIcon(R.drawable.skin_category_icon_default);
            }
            item.setName(metroItem.getDisplayName());
            item.setCount(metroItem.getCount());
        }

        return convertView;
    }
}
