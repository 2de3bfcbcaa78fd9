/*
 * Decides, for a PagerSnapHelper, which page to settle on and how far to scroll to it. distance
 * gives a child's signed offset from the chosen edge; findSnapView takes the child with the
 * smallest offset; calculateDistanceToFinalSnap returns that offset on the one axis in use.
 */
package com.qq.reader.view.videoplayer.view;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a paged video list one page per fling, lining the page up with the list's start edge
 * (Gravity.TOP / Gravity.START) or its end edge (any other gravity), vertically or horizontally.
 */
public class ScrollPageHelper extends PagerSnapHelper {

    private final boolean snapToStart;
    private final boolean vertical;

    public ScrollPageHelper(int gravity, boolean vertical) {
        // LEFT also counts as a start edge; every other gravity, CENTER included, snaps to the end
        // edge.
        this.snapToStart = gravity == Gravity.TOP || gravity == Gravity.START || gravity == Gravity.LEFT;
        this.vertical = vertical;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Only the axis in use is filled; the other stays 0, so the list never scrolls across.
        int[] out = new int[2];
        if (vertical) {
            out[1] = distance(layoutManager, targetView);
        } else {
            out[0] = distance(layoutManager, targetView);
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View closest = null;
        int best = Integer.MAX_VALUE;
        // Only attached children are checked, and with none the result is null. Ties keep the
        // first child found.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null) {
                continue;
            }
            int d = Math.abs(distance(layoutManager, child));
            if (d < best) {
                best = d;
                closest = child;
            }
        }
        return closest;
    }

    private int distance(RecyclerView.LayoutManager lm, View view) {
        if (vertical) {
            // The result is the scroll that lines the child up with the edge; e.g. with padding 0,
            // a child whose top is at 250 gives 250, and scrolling 250 brings it to the top.
            return snapToStart ? lm.getDecoratedTop(view) - lm.getPaddingTop()
                    : lm.getDecoratedBottom(view) - (lm.getHeight() - lm.getPaddingBottom());
        }
        return snapToStart ? lm.getDecoratedLeft(view) - lm.getPaddingLeft()
                : lm.getDecoratedRight(view) - (lm.getWidth() - lm.getPaddingRight());
    }
}
