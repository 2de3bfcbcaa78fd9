package com.qq.reader.module.readpage.listener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the broadcast receivers a reading screen registers while it is shown (each delivered on the screen's
 * handler), so that the screen drops them all at once when it pauses.
 */
public final class ReadPageListenerHelper {

    private static final Map<Activity, List<BroadcastReceiver>> RECEIVERS = new WeakHashMap<>();

    private ReadPageListenerHelper() {
    }

    /** Registers the receiver for the screen, delivered on its handler. */
    public static void register(Handler handler, Activity activity, BroadcastReceiver receiver, IntentFilter filter) {
        if (activity == null || receiver == null || filter == null) {
            return;
        }
        activity.registerReceiver(receiver, filter, null, handler);
        synchronized (RECEIVERS) {
            List<BroadcastReceiver> list = RECEIVERS.get(activity);
            if (list == null) {
                list = new ArrayList<>();
                RECEIVERS.put(activity, list);
            }
            list.add(receiver);
        }
    }

    /** Unregisters every receiver the screen registered here. */
    public static void unregister(Handler handler, Activity activity) {
        if (activity == null) {
            return;
        }
        List<BroadcastReceiver> list;
        synchronized (RECEIVERS) {
            list = RECEIVERS.remove(activity);
        }
        if (list == null) {
            return;
        }
        for (BroadcastReceiver receiver : list) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
        }
    }
}
