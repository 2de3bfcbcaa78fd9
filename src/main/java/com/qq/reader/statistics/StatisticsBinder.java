/*
 * Attaches statistics data to views through view tags: item statistics under statistics_item, page
 * statistics under statistics_page, and a click listener under spd_view_event_listener.
 * StatisticsTracker.buildEvent reads the item and page tags while walking up from a clicked view,
 * so page data belongs on a container and item data on the view itself. The bind aliases all lead
 * to bindStatisticalInternal, which, when tracking is on, also resets the view's TagBinder state
 * and hands the view to the EventCollector.
 */
package com.qq.reader.statistics;

import com.xx.reader.R;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.data.model.DefaultPageStat;

public class StatisticsBinder {
    public static void setClickEventListener(View item, OnClickEventListener l) {
        if (item != null) {
            // A null listener clears any earlier one; a null view is ignored.
            item.setTag(R.string.spd_view_event_listener, l);
        }
    }

    /** Same as bindStatistical. */
    public static void bind(View item, IStatistical statistics) {
        bindStatistical(item, statistics);
    }

    public static void bindStatistical(View item, IStatistical statistics) {
        bindStatisticalWithTrack(item, statistics, true);
    }
    public static void bindStatisticalWithTrack(View item, IStatistical statistics, boolean track) {
        bindStatisticalInternal(item, statistics, track, false);
    }


    /**
     *  @param reattach true, need detach from parent view hierarchy，then reattach
     */
    public static void bindStatisticalInternal(View item, IStatistical statistics, boolean track,
            boolean reattach) {
        // The reset happens even when statistics is null; in that case no tag is written and the
        // collector is not notified.
        if (track) {
            TagBinder.reset(item);
        }
        if (statistics != null) {
            item.setTag(R.string.statistics_item, statistics);
            if (track) {
                // reattach forces a real remove and re-add in the parent, while the default path
                // only asks the collector whether the view needs picking up.
                if (reattach) {
                    reattachView(item);
                }else{
                    EventCollector.getInstance().onViewAttachedIfNeeded(item);
                }
            }

        }
    }

    /** Binds the page statistics to the view that holds the page (see bindPageStatistical). */
    public static void bindPageStat(View item, IStatistical pageStatistics) {
        bindPageStatistical(item, pageStatistics);
    }

    /** Binds the page statistics to the activity's content (see bindActivityPage). */
    public static void bindPageStat(Activity activity, IStatistical pageStatistics) {
        bindActivityPage(activity, pageStatistics);
    }

    /** Binds the statistics of a button (see bindStatistical). */
    public static void bindButtonStat(View item, IStatistical statistics) {
        bindStatistical(item, statistics);
    }

    /** Same as bindStatistical. */
    public static void bindStat(View item, IStatistical statistics) {
        bindStatistical(item, statistics);
    }

    public static void bindActivityPage(Activity activity, IStatistical pageStatistics) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                // The page tag goes on the android.R.id.content view, which is also where
                // buildEvent stops its upward walk when no page tag is found earlier.
                bindPageStatistical(decor.findViewById(android.R.id.content), pageStatistics);
            }
        }
    }

    public static void bindPageStatistical(View item, IStatistical pageStatistics) {
        // A null view or null statistics leaves any existing page tag untouched.
        if (pageStatistics != null && item != null) {
            item.setTag(R.string.statistics_page, pageStatistics);
        }
    }

    public static void bindPageName(View item, String pageStatistics) {
        // Wraps the page name in a DefaultPageStat and stores it under the same page tag as
        // bindPageStatistical; a null name leaves the view unchanged.
        if (pageStatistics != null) {
            DefaultPageStat s = new DefaultPageStat(pageStatistics);
            item.setTag(R.string.statistics_page, s);
        }
    }

    private static void reattachView(View v) {
        ViewParent parent = v.getParent();
        // Only views inside a ViewGroup are reattached; the index and layout params are captured
        // before removeView so addView restores the same position and layout.
        if (parent instanceof ViewGroup) {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            ViewGroup viewGroup = ((ViewGroup) parent);
            int index = viewGroup.indexOfChild(v);
            viewGroup.removeView(v);
            viewGroup.addView(v, index, layoutParams);
        }
    }

    public static void collectEventTarget(Object o) {
        // Dispatches by type to the collector's fragment-resume, activity-resume or view-attach
        // hook; other objects, including null, are ignored.
        if (o instanceof Fragment) {
            EventCollector.getInstance().trackFragmentResume(o);
        } else if (o instanceof Activity) {
            EventCollector.getInstance().trackActivityResume(o);
        } else if(o instanceof View){
            EventCollector.getInstance().onViewAttachedIfNeeded((View) o);
        }
    }

    public static void trackClick(View view) {
        StatisticsManager.getInstance().trackViewClick(view);
    }
}
