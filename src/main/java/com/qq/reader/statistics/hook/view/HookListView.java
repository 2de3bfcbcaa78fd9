/*
 * ListView that reports attach, detach and visibility changes to EventTrackAgent, and sends forced
 * visibility reports through IDispatchVisibility. Adding child rows is passed straight to ListView
 * without extra tracking.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.IDispatchVisibility;

public class HookListView extends ListView implements IDispatchVisibility {
    public HookListView(Context context) {
        super(context);
    }

    public HookListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HookListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void forceDispatchViewVisible() {
        EventTrackAgent.trackViewVisibilityChanged(this, true, getVisibility());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The attach is reported after ListView has attached, so the list is in a window when the
        // tracker hears of it.
        EventTrackAgent.trackViewAttach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventTrackAgent.trackViewDetach(this);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Fires when the list or an ancestor changes visibility. The list is reported with
        // changedView's visibility and the flag false.
        super.onVisibilityChanged(changedView, visibility);
        EventTrackAgent.trackViewVisibilityChanged(this,  false, visibility);
    }
}
