/*
 * handleEvent routes each event type: a click passes the view's path to a callback, view events
 * start or end an exposure, and an activity pause or destroy ends it for every tracked view whose
 * context leads to that activity. Exposure state lives in a weak map from view to ExposureInfo,
 * and disappear removes the record and reports it once with its visible time and path digests.
 * buildPathInfo walks up to the page root and digests the paths with MD5.
 */
package com.qq.reader.statistics.analyze;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewParent;

import com.qq.reader.statistics.Event;
import com.qq.reader.statistics.EventReporterProxiedWrapper;
import com.qq.reader.statistics.PathUtil;
import com.qq.reader.statistics.StatisticsTracker;
import com.qq.reader.statistics.TagBinder;
import com.qq.reader.statistics.analyze.entity.ViewPathInfo;
import com.qq.reader.statistics.analyze.event.ExposureEventType;
import com.qq.reader.statistics.exposurable.ExposureInfo;
import com.qq.reader.statistics.utils.LogUtil;
import com.qq.reader.statistics.utils.PathInfoCallback;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Turns lifecycle and view events into statistics: a click gets the clicked view's path; a
 * tracked view is exposed from attach/show until detach/hide (or its activity pausing), and one
 * exposure event with the visible time is reported per appearance.
 */
public class StatEventHandler {
    private static final String TAG = "StatEventHandler";
    /**
     * Weak keys let views be collected; a view collected without a detach or hide loses its record
     * and is never reported.
     */
    private final Map<View, ExposureInfo> exposures = new WeakHashMap<>();

    /**
     * The target is an Object[] of view and PathInfoCallback for clicks, a View for view events,
     * and an Activity for pause and destroy; any exception, such as one from a wrong shape, is
     * only logged.
     */
    public void handleEvent(Object target, ExposureEventType type) {
        try {
            switch (type) {
                case VIEW_CLICK:
                    Object[] args = (Object[]) target;
                    View view = (View) args[0];
                    PathInfoCallback callback = (PathInfoCallback) args[1];
                    if (view != null && callback != null) {
                        callback.onPathInfo(buildPathInfo(view));
                    }
                    break;
                case VIEW_ATTACH:
                case VIEW_SHOW:
                    // An INVISIBLE or GONE view starts no exposure until a show event finds it
                    // visible.
                    if (target instanceof View && ((View) target).getVisibility() == View.VISIBLE) {
                        appear((View) target);
                    }
                    break;
                case VIEW_DETACH:
                case VIEW_HIDE:
                    if (target instanceof View) {
                        disappear((View) target);
                    }
                    break;
                case ACT_PAUSE:
                case ACT_DESTROY:
                    if (target instanceof Activity) {
                        // Iterates a copy, because disappear removes entries during the loop.
                        for (View v : new ArrayList<>(exposures.keySet())) {
                            if (activityOf(v) == target) {
                                disappear(v);
                            }
                        }
                    }
                    break;
                default:
                    LogUtil.debug(TAG, type + " " + target);
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, "handle " + type + ": " + e);
        }
    }

    private void appear(View view) {
        // Repeated attach or show events reuse one record.
        ExposureInfo info = exposures.get(view);
        if (info == null) {
            info = new ExposureInfo(view);
            exposures.put(view, info);
        }
        info.onAppear();
    }

    private void disappear(View view) {
        // The record is removed first, so a detach after a hide finds nothing and one appearance
        // reports at most once.
        ExposureInfo info = exposures.remove(view);
        if (info == null || !info.claimOnce()) {
            return;
        }
        info.onDisappear();
        // Without an event or a current reporter the exposure is dropped, and its record is
        // already gone.
        Event event = StatisticsTracker.buildEvent(view);
        EventReporterProxiedWrapper wrapper = EventReporterProxiedWrapper.current();
        if (event != null && wrapper != null) {
            event.setAction("exposed");
            event.getDataSet().put("duration", String.valueOf(info.takeVisibleTime(true)));
            ViewPathInfo path = buildPathInfo(view);
            event.setDigestViewPath(path.digestViewPath);
            event.setDigestPagePath(path.digestPagePath);
            event.setOwnerName(path.ownerName);
            wrapper.report(event);
        }
    }

    /**
     * Activity is itself a ContextWrapper, so it is tested before unwrapping; a chain ending in a
     * non-wrapper context gives null.
     */
    private static Activity activityOf(View view) {
        Context c = view.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private static String digest(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // %032x restores the leading zeros BigInteger drops: a digest starting with byte 0x0a
            // would otherwise print 31 hex digits.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // On failure the fallback is the hex String.hashCode, at most 8 digits.
            return Integer.toHexString(s.hashCode());
        }
    }

    /** Path of the view up to its marked page root (else the window content). */
    public static ViewPathInfo buildPathInfo(View view) {
        ViewPathInfo info = new ViewPathInfo();
        View root = view;
        boolean marked = false;
        View v = view;
        // The walk ends at a marked page root, at the window content view, or at the topmost View;
        // the mark is tested first, so a marked content view counts as marked.
        while (v != null) {
            root = v;
            if (TagBinder.isPageRoot(v)) {
                marked = true;
                break;
            }
            if (v.getId() == android.R.id.content) {
                break;
            }
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        info.viewPath = PathUtil.buildViewPath(view);
        String pageId = TagBinder.getPageId(root);
        info.pagePath = pageId != null ? pageId : TagBinder.getLayoutName(root);
        Activity activity = activityOf(view);
        info.ownerName = activity != null ? activity.getClass().getName() : "";
        info.indexInParent = PathUtil.indexInParent(view);
        info.fakePageRoot = !marked;
        info.digestViewPath = digest(info.viewPath);
        // Owner a.MainActivity with page path home digests a.MainActivity/home; without an
        // activity the input starts with /.
        info.digestPagePath = digest(info.ownerName + "/" + info.pagePath);
        return info;
    }
}
