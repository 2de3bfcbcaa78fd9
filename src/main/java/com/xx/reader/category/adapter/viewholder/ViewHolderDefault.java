/*
 * Binds a plain tag to a grid cell by name only and opens its qurl on click, skipping clicks that
 * have no Activity context or no item yet.
 */
package com.xx.reader.category.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.category.XXBookCategoryResponse;

public class ViewHolderDefault extends ViewHolder<XXBookCategoryResponse.TagInner> {

    public ViewHolderDefault(View itemView) {
        super(itemView);
    }

    @Override
    public void handleClick(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        if (item == null) {
            return;
        }
        try {
            // Exceptions from opening the URL are printed and swallowed so click tracking in
            // ViewHolder still runs.
            URLCenter.excuteURL((Activity) context, item.getQurl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setItem(XXBookCategoryResponse.TagInner item) {
        super.setItem(item);
        titleView.setText(item.getTagName());
        // did is taken from the tag id of the item captured by this call.
        StatisticsBinder.bindStatistical(itemView, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("cl", "29776");
                dataSet.put("dt", "label_id");
                dataSet.put("did", String.valueOf(item.getTagId()));
                dataSet.put("x2", "3");
            }
        });
    }
}
