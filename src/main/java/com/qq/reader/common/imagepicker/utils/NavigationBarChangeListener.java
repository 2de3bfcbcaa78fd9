/*
 * On each global layout, measures how much of the content view's height, or width in landscape,
 * lies outside the visible window frame. When that gap is at least one navigation bar height and
 * under two, it reports a shown state to OnSoftInputStateChangeListener; otherwise it reports
 * hidden. A keyboardShown flag makes each report fire only when the state changes. The attach
 * helpers create the listener and register it on the view's ViewTreeObserver.
 */
package com.qq.reader.common.imagepicker.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class NavigationBarChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnSoftInputStateChangeListener {
        void onSoftInputShown(int direction, int height);

        void onSoftInputHidden(int direction);
    }

    private View contentView;
    private Rect visibleFrame;
    private boolean keyboardShown = false;
    private OnSoftInputStateChangeListener listener;
    private int direction;

    public NavigationBarChangeListener(View view, int direction) {
        contentView = view;
        this.direction = direction;
        visibleFrame = new Rect();
    }

    public static NavigationBarChangeListener attachToActivity(Activity activity) {
        // Uses the activity's content root and treats it as portrait.
        return attachToView(activity.findViewById(android.R.id.content), Configuration.ORIENTATION_PORTRAIT);
    }

    public static NavigationBarChangeListener attachToActivityWithDirection(Activity activity, int direction) {
        return attachToView(activity.findViewById(android.R.id.content), direction);
    }

    public static NavigationBarChangeListener attachToView(View view, int direction) {
        NavigationBarChangeListener listener = new NavigationBarChangeListener(view, direction);
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return listener;
    }

    /**
     * Without a listener the flag still tracks state, so a listener set later hears only the next
     * change.
     */
    public void setListener(OnSoftInputStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        // Example in portrait: content height 2000, visible frame 0 to 1874 and a bar of 126 give
        // a gap of 126, inside [126, 252), so the state is shown. With no navigation bar the
        // height is 0 and the range [0, 0) is empty, so the state is always hidden. A direction
        // that is neither orientation leaves the gap at 0, which also always gives hidden.
        visibleFrame.setEmpty();
        int showedNavigationBarHeight = 0;
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        if (direction == Configuration.ORIENTATION_PORTRAIT) {
            showedNavigationBarHeight = contentView.getHeight() - (visibleFrame.bottom - visibleFrame.top);
        } else if (direction == Configuration.ORIENTATION_LANDSCAPE) {
            showedNavigationBarHeight = contentView.getWidth() - (visibleFrame.right - visibleFrame.left);
        }
        boolean hasNavBar = Utils.hasNavigationBar(contentView.getContext());
        int navigationBarHeight = 0;
        if (hasNavBar) {
            navigationBarHeight = Utils.getNavigationBarHeight(contentView.getContext());
        }
        if (showedNavigationBarHeight >= 1 * navigationBarHeight &&
                showedNavigationBarHeight < 2 * navigationBarHeight) {
            // Reported only on the change from hidden to shown, while the flag is set either way.
            if (!keyboardShown) {
                if (listener != null) {
                    listener.onSoftInputShown(direction, showedNavigationBarHeight);
                }
            }
            keyboardShown = true;
        } else {
            if (keyboardShown) {
                if (listener != null) {
                    listener.onSoftInputHidden(direction);
                }
            }
            keyboardShown = false;
        }
    }
}
