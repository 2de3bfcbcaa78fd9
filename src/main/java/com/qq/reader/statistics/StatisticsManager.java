/*
 * Process-wide singleton that holds the statistics configuration and turns view clicks into
 * reported events. init stores the application and configuration once and registers the collector
 * for activity lifecycles, and most other methods forward fragment, view and visibility signals to
 * EventCollector. A click goes through trackViewClick: it is debounced, StatisticsTracker builds
 * an event from the view's tags, and the collector supplies the view path. In the callback the
 * event is completed, sent to the configured reporter and then handed to any click listener bound
 * on the view.
 */
package com.qq.reader.statistics;

import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.Fragment;

import com.qq.reader.statistics.analyze.entity.ViewPathInfo;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.hook.IDispatchVisibility;
import com.qq.reader.statistics.utils.PathInfoCallback;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class StatisticsManager {

    /**
     * Starts as a fresh Configuration, so getEndpoint and trackViewClick read an object even
     * before init replaces it.
     */
    Configuration configuration = new Configuration();
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public boolean enabled = false;
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public IEventLifecycleListener eventLifecycleListener;

    Application application;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static StatisticsManager getInstance() {
        // The instance is created when HOLDER is first initialized, which the JVM does once and
        // thread-safely.
        return HOLDER.instance;
    }

    /** The statistics server's address (Configuration.setEndpoint), or null when none is set. */
    public String getEndpoint() {
        return configuration.endpoint;
    }

    public void getViewPathInfo(View view, PathInfoCallback callback) {
        EventCollector.getInstance().trackViewClick(view, callback);
    }

    /**
     * Starts the engine once with the app's configuration (its formatters and reporters): from then on clickable
     * views are tracked and the activities' lifecycles followed.
     */
    public void init(Application app, Configuration config) {
        // Only the first call takes effect; later calls keep the first application and
        // configuration.
        if (enabled) {
            return;
        }
        application = app;
        configuration = config;
        enabled = true;
        registerActivityLifecycle();
    }

    @RequiresApi(api = 11)
    public void registerActivityLifecycle() {
        EventCollector.getInstance().register(application);
    }

    void unbindView(View view) {
        EventCollector.getInstance().onViewDetached(view);
    }

    public void collectViewEvents(View view) {
        EventCollector.getInstance().onViewAttached(view);
    }

    public void registerTarget(Object fragment) {
        EventCollector.getInstance().onFragmentDestroy(fragment);
    }

    public void unregisterTarget(Object fragment) {
        EventCollector.getInstance().onFragmentPause(fragment);
    }

    public void attachFragment(Object o) {
        EventCollector.getInstance().trackFragmentResume(o);
    }

    public void detachTarget(Object o) {
        EventCollector.getInstance().onFragmentCreate(o);
    }

    public static class HOLDER {
        static StatisticsManager instance = new StatisticsManager();
    }

    private StatisticsManager() {
    }

    /**
     * Time of the last click accepted by trackViewClick. It is shared by all views, so a click on
     * any view within 200 ms of an accepted one is dropped.
     */
    private long lastClickTime;

    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        trackViewClick(view);
    }

    public void onAdapterItemClick(Object adapter, AdapterView<?> adapterView, View view,
            int position, long id) {
        trackViewClick(view);
    }

    public void bindStatisticalTag(View view, Object statistical) {
        try {
            StatisticsBinder.bindStatistical(view, (IStatistical) statistical);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackViewClick(final View v) {
        if (v == null) {
            if (Constants.debugEnabled) {
                // With debug on, a null view raises a toast as a warning; otherwise it is silently
                // ignored.
                Toast.makeText(application, " onclick view 是空的 ,检查一下", Toast.LENGTH_SHORT)
                        .show();
            }
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Example: clicks at 1000 and 1150 ms drop the second. A click at 1250 is accepted because
        // the dropped click did not move lastClickTime (1250 - 1000 = 250).
        if (currentTimeMillis - lastClickTime < 200) {
            return;
        }
        lastClickTime = currentTimeMillis;

        // lastClickTime has already moved at this point, so a click still counts for the debounce
        // even when no reporter is configured or no event is built.
        if (configuration.reporterWrapper != null) {
            final Event event = StatisticsTracker.buildEvent(v);
            if (event == null) {
                // buildEvent returns null when its walk ran off the view tree without reaching a
                // page tag or the content view.
                return;
            }
            getInstance().getViewPathInfo(v, new PathInfoCallback() {
                @Override
                public void onPathInfo(ViewPathInfo info) {
                    // Every field is filled in before report, because the reporter receives this
                    // same Event object.
                    try {
                        event.setDigestViewPath(info.digestViewPath);
                        event.setDigestPagePath(info.digestPagePath);
                        event.setOwnerName(info.ownerName);
                        // The readable page and view paths are added only in debug mode; the
                        // digested forms are always set.
                        if (Constants.debugEnabled) {
                            event.setPagePath(info.pagePath);
                            event.setViewPath(info.viewPath);
                            if (!TextUtils.isEmpty(info.locationPath)) {
                                event.setLocationPath(info.locationPath);
                            }
                        }
                        event.setIndexInParent(info.indexInParent);
                        event.setVersion("1.1.4.18");
                        event.setAction("clicked");
                        if (!TextUtils.isEmpty(info.digestLocationPath)) {
                            event.setDigestLocationPath(info.digestLocationPath);
                        }
                        if (info.fakePageRoot) {
                            event.markFakePage();
                        }
                        configuration.reporterWrapper.report(event);
                        OnClickEventListener clickEventListener =
                                TagBinder.getClickEventListener(v);
                        if (clickEventListener != null) {
                            // The listener gets event.clone() rather than the instance that was
                            // just reported.
                            clickEventListener.onClickEvent(v, event.clone());
                        }
                    } catch (Throwable t) {
                        // Any failure, including one thrown by the reporter or the listener, is
                        // printed here and does not escape the path callback.
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    public void setViewTrackable(View view, boolean trackable) {
        EventCollector.getInstance().onViewVisibilityChanged(view, trackable);
    }

    public void dispatchVisibility(Object target, boolean visible) {
        EventCollector.getInstance().trackFragmentVisibility(target, visible);
        // After the collector is told, a visible fragment whose root view implements
        // IDispatchVisibility is asked to push that visibility down to its own views.
        if (visible && target instanceof Fragment) {
            View view = ((Fragment) target).getView();
            if (view instanceof IDispatchVisibility) {
                ((IDispatchVisibility) view).forceDispatchViewVisible();
            }
        }
    }

}
