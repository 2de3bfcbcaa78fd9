/*
 * Drops repeat clicks: a click runs onDebouncedClick only if more than 1000 ms have passed since
 * the last accepted click, and every click is still reported to the tracking agent.
 */
package com.xx.reader.read.ui;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

import java.util.Calendar;

public abstract class INoDoubleOnClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
        // Only accepted clicks move lastClickTime, so with clicks at 0, 800 and 1200 ms the first
        // and third run and the second is dropped.
        if (currentTimeStamp - lastClickTime > 1000) {
            lastClickTime = currentTimeStamp;
            onDebouncedClick(v);
        }
        EventTrackAgent.onClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
