/*
 * List adapter for search history rows: each row shows one SearchHistory's word in book_name_txt
 * with text2 hidden, and an item's id is simply its position.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.xx.reader.R;

import java.util.ArrayList;

/**
 * 搜索历史
 */
public class HistoryAdapter extends BaseAdapter {
    /**
     * Backing list read by getCount, getItem and getView; a row's position is its index here.
     */
    private ArrayList<SearchHistory> histories = new ArrayList<SearchHistory>();
    private Context context;

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise inflates search_keyword_item using
        // parent for layout params without attaching it.
        View contentView = convertView;
        if (contentView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.search_keyword_item, parent,
                    false);
        }
        ImageView iv = (ImageView) contentView.findViewById(com.xx.pay.R.id.icon);
        SearchHistory history = histories.get(position);
        TextView tv = (TextView) contentView.findViewById(com.xx.pay.R.id.text2);
        TextView txtName = (TextView) ViewHolder.findCachedView(contentView, R.id.book_name_txt);
        txtName.setText(history.getWord());

        // Hidden on each bind, recycled rows included.
        tv.setVisibility(View.GONE);

        return contentView;
    }
}
