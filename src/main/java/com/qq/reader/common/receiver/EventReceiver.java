/*
 * Defines a generic observer callback and a helper that keeps observers by weak reference in a
 * list and sends events to them in insertion order. Observers whose referents have been collected
 * are pruned during sendEvent. Every list operation catches and logs exceptions instead of passing
 * them on.
 */
package com.qq.reader.common.receiver;

import android.util.Log;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 一个简单的观察者模式的接口
 */

public interface EventReceiver<T> {

    /**
     * 收到事件
     * @param eventCode 事件码
     * @param t 事件参数 可能为null
     */
    void onEvent(int eventCode, @Nullable T t);

    class ReceiverHelper<T> {
        private final LinkedList<WeakReference<EventReceiver<T>>> receivers = new LinkedList<>();

        /**
         * Null is ignored. Adding the same receiver twice stores two references, so it is notified
         * twice per event.
         */
        public void addReceiver(@Nullable EventReceiver<T> receiver) {
            if (receiver == null) return;
            try {
                receivers.add(new WeakReference<>(receiver));
            } catch (Throwable e) {
                Log.e("ReceiverHelper", "addReceiver: " + e.getMessage());
            }
        }

        public void removeReceiver(@Nullable EventReceiver<T> receiver) {
            if (receiver == null) return;
            try {
                Iterator<WeakReference<EventReceiver<T>>> iterator = receivers.iterator();
                while (iterator.hasNext()) {
                    EventReceiver<T> temp = iterator.next().get();
                    // Matches by identity and removes every matching entry; cleared references are
                    // not removed here.
                    if (temp == receiver) iterator.remove();
                }
            } catch (Throwable e) {
                Log.e("ReceiverHelper", "removeReceiver: " + e.getMessage());
            }
        }

        public void sendEvent(int eventCode, @Nullable T t) {
            try {
                Iterator<WeakReference<EventReceiver<T>>> iterator = receivers.iterator();
                while (iterator.hasNext()) {
                    EventReceiver<T> receiver = iterator.next().get();
                    // The referent has been collected, so its entry is removed through the
                    // iterator during the same pass.
                    if (receiver == null) {
                        iterator.remove();
                    } else {
                        // If a receiver throws, the catch ends the loop, and receivers later in
                        // the list miss this event.
                        receiver.onEvent(eventCode, t);
                    }
                }
            } catch (Throwable e) {
                Log.e("ReceiverHelper", "sendEvent: " + e.getMessage());
            }
        }
    }
}
