/*
 * Binds a category entry to a grid cell, showing its name and formatted book count, and opens the
 * entry's qurl when the cell is clicked.
 */
package com.xx.reader.category.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;
import com.xx.reader.category.XXBookCategoryResponse;

public class ViewHolderCategory extends ViewHolder<XXBookCategoryResponse.Category> {

    private final TextView countView;

    public ViewHolderCategory(View itemView) {
        super(itemView);
        this.countView = itemView.findViewById(R.id.tv_item_num);
    }

    @Override
    public void handleClick(Context context) {
        // URLCenter.excuteURL needs an Activity, so clicks from any other Context are ignored; the
        // null item check covers a click before setItem has run.
        if (!(context instanceof Activity)) {
            return;
        }
        if (item == null) {
            return;
        }
        try {
            URLCenter.excuteURL((Activity) context, item.getQurl());
        } catch (Exception e) {
            // Failures are only printed, so a bad qurl does not stop the click tracking that
            // ViewHolder runs afterwards.
            e.printStackTrace();
        }
    }

    @Override
    public void setItem(XXBookCategoryResponse.Category item) {
        super.setItem(item);
        titleView.setText(item.getCategoryName());
        // The count is StringFormatUtil.formatCount of getBookCount followed by the fixed suffix
        // 部.
        countView.setText(String.format("%s%s", StringFormatUtil.formatCount(item.getBookCount()), "部"));
        // The collector captures this call's item, so the reported did is the action id of the
        // category bound here.
        StatisticsBinder.bindStatistical(itemView, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("cl", "29775");
                dataSet.put("dt", "label_id");
                dataSet.put("did", String.valueOf(item.getActionId()));
                dataSet.put("x2", "3");
            }
        });
    }
}
