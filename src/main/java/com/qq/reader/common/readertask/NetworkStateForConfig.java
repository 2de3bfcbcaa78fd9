/*
 * Listens for connectivity-change broadcasts and tells registered listeners whether the network is
 * available. The availability check runs when the broadcast arrives, but the listener calls happen
 * later, inside a short task queued on ReaderTaskHandler rather than in the receive callback.
 * Listeners live in a static list shared by every receiver instance. notifyObservers copies that
 * list while holding its monitor and then calls each listener after the lock is released.
 */
package com.qq.reader.common.readertask;

import android.content.Context;
import android.content.Intent;

import com.qq.reader.common.receiver.BaseBroadcastReceiver;
import com.qq.reader.common.utils.DeviceNetWorkUtil;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateForConfig extends BaseBroadcastReceiver {
    private static Object lock = new Object();
    private Context context;
    /**
     * Static, so one list serves all receiver instances; notifyObservers synchronizes on the list
     * object itself when copying it.
     */
    private static List<NetworkStateListener> listeners = new ArrayList();

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean isConnected);
    }

    public NetworkStateForConfig() {
        this.context = null;
        // The application context is stored rather than any caller's context.
        this.context = ReaderApplication.getApplicationImp();
    }

    private void notifyObservers(boolean isConnected) {
        int size;
        NetworkStateListener[] ls;
        Logger.d("NETWORK_STATUS", "notifyObservers : " + listeners.toString());
        // Snapshot the listeners under the lock, notify outside of it
        synchronized (listeners) {
            // Size and copy are taken under the same lock, so the array matches the list at one
            // moment and needs no null slots.
            size = listeners.size();
            ls = new NetworkStateListener[size];
            listeners.toArray(ls);
        }
        // Listeners are called on the task's thread with no lock held, so a listener can change
        // the list without deadlocking this loop.
        for (NetworkStateListener l : ls) {
            l.onNetworkStateChanged(isConnected);
        }
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        // compareTo returning 0 means an exact match on the action string; any other action is
        // ignored.
        if (intent.getAction().compareTo("android.net.conn.CONNECTIVITY_CHANGE") == 0) {
            // Availability is sampled here and captured as a final value, so the queued task
            // reports the state at broadcast time even if it runs later.
            final boolean isConnected = DeviceNetWorkUtil.isNetworkAvailable(context);
            ReaderShortTask task = new ReaderShortTask() {
                @Override
                public void run() {
                    // The parent run goes first, and the listeners are notified only after it
                    // returns.
                    super.run();
                    NetworkStateForConfig.this.notifyObservers(isConnected);
                }
            };
            ReaderTaskHandler.getInstance().addTask(task);
        }
    }
}
