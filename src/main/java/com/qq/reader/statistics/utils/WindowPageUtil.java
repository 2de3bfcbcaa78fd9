package com.qq.reader.statistics.utils;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** Helpers to identify the content of dialogs and popups as statistics pages. */
public class WindowPageUtil {

    /** The dialog's content view (android.R.id.content's first child), or the content frame. */
    public static View findContentView(Dialog dialog) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return null;
        }
        View content = window.getDecorView().findViewById(android.R.id.content);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            return ((ViewGroup) content).getChildAt(0);
        }
        return content;
    }

    /**
     * Appends the class names of the view tree (depth first, children in brackets), a stable
     * fingerprint of a window's layout when it has no name of its own.
     */
    public static void appendViewStructure(View view, StringBuilder sb) {
        if (view == null) {
            return;
        }
        sb.append(view.getClass().getSimpleName());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() > 0) {
                sb.append('[');
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    appendViewStructure(group.getChildAt(i), sb);
                }
                sb.append(']');
            }
        }
    }
}
