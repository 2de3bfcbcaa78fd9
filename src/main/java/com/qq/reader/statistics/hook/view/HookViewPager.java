/*
 * A ViewPager that reports to EventTrackAgent in the same way as HookView: one call on window
 * attach, one on detach and one per visibility change, plus forced reports through
 * forceDispatchViewVisible.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.IDispatchVisibility;

/** ViewPager that reports attach, detach and visibility changes to EventTrackAgent. */
public class HookViewPager extends ViewPager implements IDispatchVisibility {
    /**
     * These are the only two constructors ViewPager itself offers; inflation from XML uses the one
     * that takes attrs.
     */
    public HookViewPager(@NonNull Context context) {
        super(context);
    }

    public HookViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void forceDispatchViewVisible() {
        EventTrackAgent.trackViewVisibilityChanged(this, true, getVisibility());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The report comes after super, so the pager's own attach handling has already run by the
        // time it is sent.
        EventTrackAgent.trackViewAttach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventTrackAgent.trackViewDetach(this);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        EventTrackAgent.trackViewVisibilityChanged(this, false, visibility);
    }
}
