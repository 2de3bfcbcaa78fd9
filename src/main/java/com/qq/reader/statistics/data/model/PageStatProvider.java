package com.qq.reader.statistics.data.model;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.statistics.ExposureStatistics;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

import java.lang.ref.WeakReference;

/**
 * The page statistics of a screen: its dynamic page id ("pdid", asked when an event is built) and
 * the page's source ("source") as it stood when the page stat was last set or updated (see
 * ExposureStatistics).
 */
public abstract class PageStatProvider implements IStatistical, DynamicPageIdProvider {

    private final WeakReference<Activity> activityRef;
    private String source;

    public PageStatProvider(Activity activity) {
        activityRef = new WeakReference<>(activity);
        update();
    }

    /** Takes the page's source again. */
    public void update() {
        source = ExposureStatistics.getPageSource(activityRef.get());
    }

    @Override
    public void collect(DataSet data) {
        String pdid = getDynamicPageId();
        if (!TextUtils.isEmpty(pdid)) {
            data.put("pdid", pdid);
        }
        if (!TextUtils.isEmpty(source)) {
            data.put("source", source);
        }
    }

    @Override
    public abstract String getDynamicPageId();
}
