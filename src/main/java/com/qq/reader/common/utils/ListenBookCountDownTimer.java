/*
 * Runs an Android countdown that passes each tick and the finish to a list of weakly held
 * callbacks, and then to the shared static TimerCounterHandler.timerCallback. Callers register
 * with addCallback and unregister with removeCallback; callbacks whose owners were collected are
 * dropped during dispatch. millisRemaining mirrors the last tick and is zeroed on finish, while
 * active is set by callers and cleared on finish.
 */
package com.qq.reader.common.utils;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListenBookCountDownTimer extends CountDownTimer {
    /**
     * Weak references mean registration does not keep a callback's owner alive; cleared entries
     * are pruned only while onTick or onFinish iterate.
     */
    private List<WeakReference<ListenBookTimerCallback>> callbacks;
    private long millisRemaining;
    public final int timerId;
    private int type;
    private boolean active = false;

    /**
     * The identity check makes repeat registration a no-op; cleared entries are not pruned here.
     */
    public void addCallback(ListenBookTimerCallback listenBookTimerCallback) {
        for (WeakReference<ListenBookTimerCallback> weakReference : callbacks) {
            if (listenBookTimerCallback == weakReference.get()) {
                return;
            }
        }
        callbacks.add(new WeakReference(listenBookTimerCallback));
    }

    public int getType() {
        return this.type;
    }

    public long getMillisRemaining() {
        return this.millisRemaining;
    }

    @Override
    public void onFinish() {
        // Remaining time and the active flag are reset before any callback runs, so a callback
        // reading getMillisRemaining sees 0.
        this.millisRemaining = 0L;
        this.active = false;
        Iterator<WeakReference<ListenBookTimerCallback>> iterator = this.callbacks.iterator();
        while (iterator.hasNext()) {
            ListenBookTimerCallback listenBookTimerCallback = iterator.next().get();
            if (listenBookTimerCallback == null) {
                iterator.remove();
            } else {
                listenBookTimerCallback.onFinish(this.timerId);
            }
        }
        // The shared static callback is notified after every registered one, and it is not
        // deduplicated against the list.
        ListenBookTimerCallback listenBookTimerCallback1 = TimerCounterHandler.timerCallback;
        if (listenBookTimerCallback1 != null) {
            listenBookTimerCallback1.onFinish(this.timerId);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Stored before dispatch so callbacks that query getMillisRemaining get the same value
        // they are passed.
        this.millisRemaining = millisUntilFinished;
        Iterator<WeakReference<ListenBookTimerCallback>> iterator = this.callbacks.iterator();
        while (iterator.hasNext()) {
            ListenBookTimerCallback listenBookTimerCallback = iterator.next().get();
            if (listenBookTimerCallback == null) {
                iterator.remove();
            } else {
                listenBookTimerCallback.onTimerTick(this.timerId, millisUntilFinished);
            }
        }
        ListenBookTimerCallback listenBookTimerCallback1 = TimerCounterHandler.timerCallback;
        if (listenBookTimerCallback1 != null) {
            listenBookTimerCallback1.onTimerTick(this.timerId, millisUntilFinished);
        }
    }

    public void removeCallback(ListenBookTimerCallback listenBookTimerCallback) {
        Iterator<WeakReference<ListenBookTimerCallback>> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            // Matching is by identity and removes every matching entry; passing null removes all
            // cleared references.
            if (listenBookTimerCallback == iterator.next().get()) {
                iterator.remove();
            }
        }
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    public interface ListenBookTimerCallback {
        void onFinish(int timerId);

        void onTimerTick(int timerId, long millisUntilFinished);
    }
    public ListenBookCountDownTimer(int timerId, long millisInFuture, long countDownInterval, int type) {
        super(millisInFuture, countDownInterval);
        this.callbacks = new ArrayList<>();
        // Until the first tick, getMillisRemaining returns 0 even though the timer has a nonzero
        // duration.
        this.millisRemaining = 0L;
        this.timerId = timerId;
        this.type = type;
    }
}
