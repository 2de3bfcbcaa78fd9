/*
 * Binds a hot tag to a grid cell with its name, a background image loaded from its icon URL and
 * click-through to its qurl. The title's width depends on the length of the name.
 */
package com.xx.reader.category.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;
import com.xx.reader.category.XXBookCategoryResponse;
import com.ixlefen.component.imageloader.YWImageLoader;

public class ViewHolderHot extends ViewHolder<XXBookCategoryResponse.HotTag>{
    public ImageView iconView;

    public ViewHolderHot(View itemView) {
        super(itemView);
        this.iconView = itemView.findViewById(R.id.img_item_bg);
    }

    @Override
    public void handleClick(Context context) {
        // Clicks are ignored unless the context is an Activity and an item has been bound, since
        // URLCenter.excuteURL takes an Activity.
        if (!(context instanceof Activity)) {
            return;
        }
        if (item == null) {
            return;
        }
        try {
            URLCenter.excuteURL((Activity) context, item.getQurl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setItem(XXBookCategoryResponse.HotTag item) {
        super.setItem(item);
        titleView.setText(item.getTagName());
        // longer names wrap over two columns of characters
        if (item.getTagName().length() > 2) {
            titleView.setEms(2);
        } else {
            titleView.setEms(1);
        }
        // The image is loaded from the item's icon URL on every bind.
        YWImageLoader.displayImage(iconView, item.getIconUrl());
        StatisticsBinder.bindStatistical(itemView, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("cl", "29775");
                dataSet.put("dt", "label_id");
                // did here is the tag id of the item captured by this call.
                dataSet.put("did", String.valueOf(item.getTagId()));
                dataSet.put("x2", "3");
            }

        });
    }
}
