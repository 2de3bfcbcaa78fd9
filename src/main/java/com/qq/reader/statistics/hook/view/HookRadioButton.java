/*
 * RadioButton that reports attach, detach and visibility changes to EventTrackAgent. It does not
 * implement IDispatchVisibility, so it offers no forced visibility report.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import com.qq.reader.statistics.EventTrackAgent;

public class HookRadioButton extends RadioButton {
    public HookRadioButton(Context context) {
        super(context);
    }

    public HookRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HookRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reported after the superclass attach, so the button is already in its window.
        EventTrackAgent.trackViewAttach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reported after the superclass has detached the button.
        EventTrackAgent.trackViewDetach(this);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Covers changes on this button or an ancestor. The button is reported with changedView's
        // visibility and the flag false.
        EventTrackAgent.trackViewVisibilityChanged(this, false, visibility);
    }
}
