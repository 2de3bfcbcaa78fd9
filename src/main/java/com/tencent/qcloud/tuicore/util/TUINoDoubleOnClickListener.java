/*
 * Wraps click handling so that onNoDoubleClick runs only when more than 500 ms have passed since
 * the last accepted click, while every click is still sent to EventTrackAgent.
 */
package com.tencent.qcloud.tuicore.util;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

import java.util.Calendar;

public abstract class TUINoDoubleOnClickListener implements View.OnClickListener {
  public static final int MIN_CLICK_DELAY_TIME = 500;
  private long lastClickTime = 0;

  public abstract void onNoDoubleClick(View v);

  @Override
  public void onClick(View v) {
    long currentTime = Calendar.getInstance().getTimeInMillis();
    // With clicks at 1000 and 1400 ms, the second is dropped because 400 is not over 500, and
    // lastClickTime stays 1000.
    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
      lastClickTime = currentTime;
      onNoDoubleClick(v);
    }
    EventTrackAgent.onClick(v);
  }
}
