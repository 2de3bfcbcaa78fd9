package com.qq.reader.common.utils;

/**
 * Where the listen-book countdown timers report their ticks and their end: the player sets the
 * callback while it is shown.
 */
public class TimerCounterHandler {
    public static volatile ListenBookCountDownTimer.ListenBookTimerCallback timerCallback;
}
