/*
 * Keeps the engine's per-view flags and names as view tags under fixed resource ids. Every method
 * accepts a null view and then does nothing or answers false, null or an empty string.
 */
package com.qq.reader.statistics;

import android.view.View;
import android.view.ViewParent;

import com.xx.reader.R;

/** State of the statistics engine kept on views as tags. */
public class TagBinder {

    /**
     * Only the tracked flag is cleared. The attach state, page id, page root, identity and layout
     * name tags stay.
     */
    public static void reset(View view) {
        if (view != null) {
            view.setTag(R.id.statistics_tag_tracked, null);
        }
    }

    public static boolean isTracked(View view) {
        // Boolean.TRUE.equals reads a missing (null) or non-Boolean tag as false.
        return view != null && Boolean.TRUE.equals(view.getTag(R.id.statistics_tag_tracked));
    }

    public static void markTracked(View view) {
        if (view != null) {
            view.setTag(R.id.statistics_tag_tracked, Boolean.TRUE);
        }
    }

    public static void setAttachState(View view, boolean attached) {
        if (view != null) {
            view.setTag(R.id.statistics_tag_attached, attached);
        }
    }

    public static boolean isAttached(View view) {
        return view != null && Boolean.TRUE.equals(view.getTag(R.id.statistics_tag_attached));
    }

    /** A tracked view that is on screen and has not yet been reported as attached. */
    public static boolean needsAttachEvent(View view) {
        // True only when both the tracked and the attached tags hold Boolean.TRUE. A view never
        // given setAttachState answers false.
        return isTracked(view) && isAttached(view);
    }

    public static OnClickEventListener getClickEventListener(View view) {
        // The listener is looked up under a string resource id, and any other type stored there
        // reads as null.
        Object l = view == null ? null : view.getTag(R.string.spd_view_event_listener);
        return l instanceof OnClickEventListener ? (OnClickEventListener) l : null;
    }

    public static void bindPageId(View view, String pageId) {
        if (view != null) {
            view.setTag(R.id.statistics_tag_page_id, pageId);
        }
    }

    public static String getPageId(View view) {
        Object id = view == null ? null : view.getTag(R.id.statistics_tag_page_id);
        return id instanceof String ? (String) id : null;
    }

    /**
     * PathUtil.buildViewPath stops its upward walk at a view marked here.
     */
    public static void markPageRoot(View view) {
        if (view != null) {
            view.setTag(R.id.statistics_tag_page_root, Boolean.TRUE);
        }
    }

    public static boolean isPageRoot(View view) {
        return view != null && Boolean.TRUE.equals(view.getTag(R.id.statistics_tag_page_root));
    }

    public static void setIdentity(View view, String identity) {
        if (view != null) {
            view.setTag(R.id.statistics_tag_identity, identity);
        }
    }

    /** The name given to the view (or, with searchParents, to its nearest named ancestor). */
    public static String getCustomLayoutName(View view, boolean searchParents) {
        View v = view;
        while (v != null) {
            Object id = v.getTag(R.id.statistics_tag_identity);
            // An empty identity counts as unnamed, so the walk goes on to the parent. For example,
            // a view with no identity under a parent named "banner" gives "banner" with
            // searchParents and null without it.
            if (id instanceof String && !((String) id).isEmpty()) {
                return (String) id;
            }
            if (!searchParents) {
                return null;
            }
            ViewParent p = v.getParent();
            // The walk ends at the first parent that is not a View, such as the window root, and
            // then answers null.
            v = p instanceof View ? (View) p : null;
        }
        return null;
    }

    public static void setLayoutName(View view, String name) {
        if (view != null) {
            view.setTag(R.id.statistics_tag_layout_name, name);
        }
    }

    /** The layout the view was inflated from, or its class name. */
    public static String getLayoutName(View view) {
        if (view == null) {
            return "";
        }
        Object name = view.getTag(R.id.statistics_tag_layout_name);
        // Falls back to the simple class name, so a TextView never given a layout name answers
        // "TextView".
        return name instanceof String ? (String) name : view.getClass().getSimpleName();
    }
}
