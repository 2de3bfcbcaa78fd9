/*
 * Turns the scroll position of an AbsListView into a progress value and passes it to
 * TitleChangeWrapper.setProgress. An empty list gives 0, being past the first row gives 1, and
 * otherwise the first child's top offset relative to the header's height decides it. The wrapper
 * field is set by TitleChangeWrapper's constructor before the listener is handed out.
 */
package com.qq.reader.widget.titler;

import android.view.View;
import android.widget.AbsListView;

class ScrollProgressListener implements AbsListView.OnScrollListener {

    TitleChangeWrapper wrapper;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view == null) {
            return;
        }
        float progress;
        View child;
        if (view.getCount() == 0) {
            progress = 0;
        } else if (view.getChildCount() > 0) {
            if (firstVisibleItem > 0) {
                progress = 1f;
            } else {
                child = view.getChildAt(0);
                if (child == null) {
                    return;
                }
                int top = child.getTop();
                int headerHeight = wrapper.headerView.getHeight();
                if (top > headerHeight) {
                    progress = 1f;
                } else if (top == 0) {
                    progress = 0;
                } else {
                    // Scrolling up makes top negative, e.g. top -50 with a 100px header gives 0.5;
                    // beyond -100 the result passes 1, which setProgress clamps.
                    progress = Math.abs((float) top / headerHeight);
                }
            }
        } else {
            // No children are laid out yet, so the last progress is kept.
            return;
        }
        wrapper.setProgress(progress);
    }
}
