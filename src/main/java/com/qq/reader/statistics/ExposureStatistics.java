package com.qq.reader.statistics;

import android.app.Activity;
import android.view.View;

import com.qq.reader.statistics.data.model.PageStatProvider;
import com.xx.reader.R;

/**
 * A screen's page statistics: set binds them to the screen's content (StatisticsBinder), update
 * has them take the page's source again after it changed (AudioPageStat).
 */
public class ExposureStatistics {

    public static void setPageStat(Activity activity, PageStatProvider provider) {
        StatisticsBinder.bindPageStat(activity, provider);
    }

    public static void updatePageStat(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        Object stat = content == null ? null : content.getTag(R.string.statistics_page);
        if (stat instanceof PageStatProvider) {
            ((PageStatProvider) stat).update();
        }
    }

    public static String getPageSource(Activity activity) {
        return activity == null ? null : AudioPageStat.getSource(activity);
    }
}
