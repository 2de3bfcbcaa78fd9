/*
 * FrameLayout that reports attach, detach and visibility changes to EventTrackAgent, and sends
 * forced visibility reports through IDispatchVisibility.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.IDispatchVisibility;

public class HookFrameLayout extends FrameLayout implements IDispatchVisibility {
    public HookFrameLayout(Context context) {
        super(context);
    }

    public HookFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HookFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * FrameLayout offers this four-argument constructor only from API 21.
     */
    public HookFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Lets callers re-announce the current visibility with the forced flag set, even when nothing
     * has changed.
     */
    @Override
    public void forceDispatchViewVisible() {
        EventTrackAgent.trackViewVisibilityChanged(this, true, getVisibility());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventTrackAgent.trackViewAttach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detach is reported after the superclass has detached this layout and its children.
        super.onDetachedFromWindow();
        EventTrackAgent.trackViewDetach(this);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Fires for changes on this layout or any ancestor. The report names this layout with the
        // visibility given for changedView, so hiding a parent is reported as a change of this
        // layout.
        super.onVisibilityChanged(changedView, visibility);
        EventTrackAgent.trackViewVisibilityChanged(this, false, visibility);
    }


}
