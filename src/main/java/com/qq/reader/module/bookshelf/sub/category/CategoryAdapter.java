/*
 * Adapts a list of MetroItem entries into profile_list_item rows, each showing an icon picked by
 * position from iconIds and the item's display name. A null item list counts as empty, and getItem
 * returns null for positions out of range, in which case getView returns the row without filling
 * it.
 */
package com.qq.reader.module.bookshelf.sub.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.view.metro.MetroItem;
import com.xx.reader.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private int[] iconIds;
    private ArrayList<MetroItem> items;
    private Context context;

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < items.size())
            return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.profile_list_item, null);
        }

        MetroItem item = (MetroItem) getItem(position);
        if (item == null)
            return convertView;
        ImageView iconView = convertView.findViewById(R.id.profile_list_item_icon);
        // iconIds must be non-null once items has entries. A row past its end keeps its previous
        // icon: with 3 ids, the fourth row shows whatever the recycled or fresh layout already
        // shows.
        if (position < iconIds.length) {
            iconView.setImageResource(iconIds[position]);
        }

        TextView nameView = convertView.findViewById(R.id.profile_list_item_text);
        nameView.setText(item.getDisplayName());

        return convertView;
    }
}
