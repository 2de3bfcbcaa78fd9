/*
 * Click listener that passes a click to onNoDoubleClick only when more than MIN_CLICK_DELAY_TIME
 * ms have passed since the last accepted click, while reporting every click to the tracking agent.
 */
package com.xx.reader.inter;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

public abstract class INoDoubleOnClickListener implements View.OnClickListener{

    /**
     * 最小点击的间隔时间,可自行调整
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // With lastClickTime 0 the first click passes; later clicks at t, t+800 and t+1200 give
        // accepted, dropped, accepted, since only accepted clicks reset the time.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
        EventTrackAgent.onClick(v);
    }
    public abstract void onNoDoubleClick(View v);
}
