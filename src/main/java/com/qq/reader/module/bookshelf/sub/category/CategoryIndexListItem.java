package com.qq.reader.module.bookshelf.sub.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xx.reader.R;

/**
 * The row holder of the category index list (CategoryIndexAdapter): the category's icon, name and
 * book count, found once in the inflated category_index_list_item row.
 */
public class CategoryIndexListItem {

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView countView;

    public CategoryIndexListItem(View contentView) {
        iconView = contentView.findViewById(R.id.category_index_icon);
        nameView = contentView.findViewById(R.id.category_index_name);
        countView = contentView.findViewById(R.id.category_index_count);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setCount(int count) {
        countView.setText(String.valueOf(count));
    }
}
