/*
 * Abstract splash ad item that holds the countdown state which CountdownRunnable reads and
 * decrements once per second.
 */
package com.ixlefen.cooperate.adsdk.dataitem;

import android.os.Handler;

import com.ixlefen.cooperate.adsdk.model.ProguardKeeper;

/**
 * @description:开屏广告
 */
public abstract class BaseDataSplashItemAdv<T extends ProguardKeeper> extends BaseDataItemAdv<T> {

    /**
     * Static, so every splash item shares this handler; CountdownRunnable posts itself to it and
     * needs it set before running.
     */
    static Handler handler;


    /**
     * Remaining countdown in milliseconds, lowered by 1000 on each tick.
     */
    long countdownMillis;


}
