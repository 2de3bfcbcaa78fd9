/*
 * CheckBox whose framework callbacks are each passed to EventTrackAgent once the superclass has
 * run, plus an on-demand visibility push through IDispatchVisibility.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.IDispatchVisibility;
import android.widget.CheckBox;

/**
 * CheckBox that reports attach, detach and visibility changes to EventTrackAgent.
 */
public class HookCheckBox extends CheckBox implements IDispatchVisibility {
    /**
     * Constructors follow CheckBox; XML inflation calls the one taking attrs.
     */
    public HookCheckBox(Context context) {
        super(context);
    }

    public HookCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HookCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void forceDispatchViewVisible() {
        // Reports getVisibility() with true; onVisibilityChanged uses false instead.
        EventTrackAgent.trackViewVisibilityChanged(this, true, getVisibility());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The report comes after the superclass attach.
        EventTrackAgent.trackViewAttach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The report comes after the superclass detach.
        EventTrackAgent.trackViewDetach(this);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When an ancestor's visibility changes, the value passed is that ancestor's, but this
        // view is what gets reported.
        EventTrackAgent.trackViewVisibilityChanged(this, false, visibility);
    }
}
