/*
 * FloatingActionButton that reports attach, detach and visibility changes to EventTrackAgent. It
 * does not implement IDispatchVisibility, so it has no forced visibility report.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qq.reader.statistics.EventTrackAgent;

public class HookFloatingActionButton extends FloatingActionButton {
    public HookFloatingActionButton(Context context) {
        super(context);
    }

    public HookFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HookFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        // The tracker is told only after the superclass has finished attaching.
        super.onAttachedToWindow();
        EventTrackAgent.trackViewAttach(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventTrackAgent.trackViewDetach(this);
    }

    /**
     * The false flag marks a change driven by the framework. The visibility is the one given for
     * changedView, which can be an ancestor.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        EventTrackAgent.trackViewVisibilityChanged(this, false, visibility);
    }
}
