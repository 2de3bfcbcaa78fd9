package com.qq.reader.statistics;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

/** Paths of views inside their page, for statistics. */
public class PathUtil {

    /** "Class[index]/..." from the page root (or window content) down to the view. */
    public static String buildViewPath(View view) {
        StringBuilder sb = new StringBuilder();
        View v = view;
        while (v != null) {
            ViewParent parent = v.getParent();
            String part = v.getClass().getSimpleName();
            if (parent instanceof ViewGroup) {
                part += "[" + ((ViewGroup) parent).indexOfChild(v) + "]";
            }
            sb.insert(0, sb.length() == 0 ? part : part + "/");
            if (TagBinder.isPageRoot(v) || v.getId() == android.R.id.content) {
                break;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        return sb.toString();
    }

    /** Index of the view among its parent's children, -1 without a parent. */
    public static int indexInParent(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        return parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(view) : -1;
    }

    /** The row view of an adapter position in a list, null when it is not on screen. */
    public static View findItemView(int position, ListView listView) {
        int index = position - listView.getFirstVisiblePosition();
        return index >= 0 && index < listView.getChildCount() ? listView.getChildAt(index) : null;
    }
}
