package com.qq.reader.statistics.data.model;

import android.text.TextUtils;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

/** Page statistics of a page known only by its name: its id (pdid). */
public class DefaultPageStat implements IStatistical {
    private final String pageId;

    public DefaultPageStat(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public void collect(DataSet dataSet) {
        if (!TextUtils.isEmpty(pageId)) {
            dataSet.put("pdid", pageId);
        }
    }
}
