/*
 * Supplies the statistics for a search-history tag click: the data type, device id and click
 * location, plus optional extra params.
 */
package com.qq.reader.module.bookstore.search.stat;

import android.text.TextUtils;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

import java.net.URLEncoder;

/**
 * 该类用于统计搜索历史的点击数据。
 *
 */

public class SearchHistoryTagStatItem implements IStatistical {

    private String dataType;
    private String deviceId;
    private String clickLocation;
    private String params;

    public SearchHistoryTagStatItem(String dataType, String deviceId, String clickLocation, String params) {
        this.dataType = dataType;
        this.deviceId = deviceId;
        this.clickLocation = clickLocation;
        this.params = params;
    }

    @Override
    public void collect(DataSet dataSet) {
        dataSet.put("dt",dataType);
        dataSet.put("did",deviceId);
        dataSet.put("cl",clickLocation);
        // Null or empty params leave the "param" key out.
        if (!TextUtils.isEmpty(params)) {
            // The prefix is encoded together with params, so "a=b" becomes "stat_params%3Da%3Db".
            // The one-argument encode uses the platform's default charset.
            dataSet.put("param", URLEncoder.encode("stat_params=" + params));
        }
    }
}
