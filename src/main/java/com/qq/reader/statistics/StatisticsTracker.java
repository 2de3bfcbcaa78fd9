/*
 * Builds events from the statistics tags bound by StatisticsBinder. buildEvent starts at a clicked
 * view and climbs its parents, merging each item tag into the event's DataSet until a page tag or
 * the android content view is reached. It then adds a short text sample from the clicked view.
 * buildPageEvent climbs only to collect the nearest page tag.
 */
package com.qq.reader.statistics;

import com.xx.reader.R;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.data.IStatistical;

public class StatisticsTracker {
    @Nullable
    public static Event buildEvent(View v) {
        Event event = new Event();
        event.setTimestamp(System.currentTimeMillis());
        // The full view path is recorded only in debug mode.
        if (v != null && StatisticsManager.getInstance().configuration.debugMode) {
            event.setFullPath(PathUtil.buildViewPath(v));
        }
        // the clicked view itself; v walks up towards the page root
        View target = v;
        // Example: a button inside a list item inside a page-tagged root. The walk collects the
        // button's item tag, then the list item's, then the root's item tag and page tag, and then
        // stops.
        while (v != null) {
            try {
                IStatistical statistics = (IStatistical) v.getTag(R.string.statistics_item);
                if (statistics != null) {
                    statistics.collect(event.getDataSet());
                }
                if (v instanceof CompoundButton) {
                    boolean checked = ((CompoundButton) v).isChecked();
                    event.getDataSet().put("checked", String.valueOf(checked));
                }

                IStatistical pageStatistical = (IStatistical) v.getTag(R.string.statistics_page);
                if (pageStatistical != null) {
                    pageStatistical.collect(event.getDataSet());
                    // Ending on a page tag leaves v non-null, so the event is returned.
                    break;
                } else {
                    if (v.getId() == android.R.id.content) {
                        break;
                    }
                    ViewParent viewParent = v.getParent();
                    if (viewParent instanceof View) {
                        v = (View) viewParent;
                    } else {
                        // Reaching the top of the tree without a page tag or the content view
                        // leaves v null, so the method returns null. An exception also stops the
                        // walk, but v stays non-null and the partial event is returned.
                        v = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        if (v == null) {
            Log.i("statistics", "track: view is null");
            return null;
        }

        try {
            if (target instanceof TextView) {
                CharSequence text = ((TextView) target).getText();
                String text2 = text.toString();
                event.getDataSet().put("dt", "text");
                // "did" keeps at most the first four characters of the clicked TextView's text,
                // e.g. "Subscribe" gives "Subs"; empty text gives "".
                event.getDataSet().put("did", text2.substring(0, Math.min(4, text2.length())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }

    public static Event buildPageEvent(View v) {
        Event event = new Event();
        if (v != null) {
            event.setTimestamp(System.currentTimeMillis());
            while (v != null) {
                try {
                    IStatistical pageStatistical = (IStatistical) v.getTag(R.string.statistics_page);
                    if (pageStatistical != null) {
                        pageStatistical.collect(event.getDataSet());
                        // Unlike buildEvent, this never returns null. With no page tag found, the
                        // event carries only the timestamp, and a null view gives a bare event
                        // without one.
                        return event;
                    }
                    ViewParent viewParent = v.getParent();
                    if (viewParent instanceof View) {
                        v = (View) viewParent;
                    } else {
                        v = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return event;
    }
}
