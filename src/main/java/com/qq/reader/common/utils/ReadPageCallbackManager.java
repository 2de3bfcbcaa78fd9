/*
 * Keeps one process-wide list of weakly held ReadPageCallback screens. The singleton is created
 * lazily with double-checked locking, and addCallback registers each screen once. While it scans,
 * it drops entries whose screens have already been collected.
 */
package com.qq.reader.common.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The reading screens open now (weakly held), for the helpers that call back into them.
 */
public class ReadPageCallbackManager {
    /**
     * The field is volatile so the double-checked creation in getInstance never hands out a partly
     * built instance.
     */
    private static volatile ReadPageCallbackManager instance;
    private final List<WeakReference<ReadPageCallback>> callbacks = new ArrayList<WeakReference<ReadPageCallback>>();

    public static ReadPageCallbackManager getInstance() {
        if (instance == null) {
            synchronized (ReadPageCallbackManager.class) {
                if (instance == null) {
                    instance = new ReadPageCallbackManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addCallback(ReadPageCallback callback) {
        if (callback == null) {
            return;
        }
        Iterator<WeakReference<ReadPageCallback>> it = callbacks.iterator();
        while (it.hasNext()) {
            ReadPageCallback c = it.next().get();
            // Cleared references are removed during the scan, so closed screens do not pile up in
            // the list.
            if (c == null) {
                it.remove();
            } else if (c == callback) {
                return;
            }
        }
        callbacks.add(new WeakReference<ReadPageCallback>(callback));
    }
}
