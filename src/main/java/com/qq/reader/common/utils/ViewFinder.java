package com.qq.reader.common.utils;

import android.view.View;

/**
 * Looks up a child view by id, null when the root is null or has no such child.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        return root == null ? null : (T) root.findViewById(id);
    }

    public static <T extends View> T findView(View root, int id) {
        return find(root, id);
    }
}
