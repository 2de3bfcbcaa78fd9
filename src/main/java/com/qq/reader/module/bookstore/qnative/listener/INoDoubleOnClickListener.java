/*
 * View click listener that calls onNoDoubleClick at most once per second, timed from the last
 * click it let through, while still reporting every click to tracking.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

import java.util.Calendar;

/**
 * 双击时间管理
 */
public abstract class INoDoubleOnClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }

        // Runs for suppressed clicks too, so tracking counts every tap.
        EventTrackAgent.onClick(v);
    }

    public abstract void onNoDoubleClick(View v);

}
