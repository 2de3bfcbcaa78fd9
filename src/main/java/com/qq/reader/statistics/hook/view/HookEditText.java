/*
 * EditText that reports attach, detach and visibility changes to EventTrackAgent, and sends a
 * forced visibility report on request through IDispatchVisibility.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.IDispatchVisibility;

public class HookEditText extends EditText implements IDispatchVisibility{
    public HookEditText(Context context) {
        super(context);
    }

    public HookEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HookEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Passes true as the forced flag together with the current visibility; onVisibilityChanged
     * passes false.
     */
    @Override
    public void forceDispatchViewVisible() {
        EventTrackAgent.trackViewVisibilityChanged(this, true, getVisibility());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reported only after the superclass has attached the view.
        EventTrackAgent.trackViewAttach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventTrackAgent.trackViewDetach(this);
    }

    /**
     * Called when this view or an ancestor changes visibility. The report always names this view,
     * using the visibility the framework passed for changedView.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        EventTrackAgent.trackViewVisibilityChanged(this,  false, visibility);
    }
}
