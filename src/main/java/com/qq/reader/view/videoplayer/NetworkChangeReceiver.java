/*
 * Turns connectivity broadcasts into one of three NetworkStatus values for a
 * NetworkChangeListener, and offers the same check as static helpers. register and unregister keep
 * a flag, so repeated calls don't register twice or unregister a receiver that isn't registered.
 * The owner should pair them, since the receiver stays registered with the context until
 * unregister is called.
 */
package com.qq.reader.view.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixlefen.baseutil.YWNetUtil;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.ReaderApplication;

/**
 * Watches connectivity for the video pages: while registered, each change is reported to the
 * listener as Wi-Fi, mobile or no connection.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void onNetworkChange(VideoPlayerView.NetworkStatus status);
    }

    private final NetworkChangeListener listener;
    private final Context context;
    private boolean registered;

    public NetworkChangeReceiver(NetworkChangeListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void register() {
        // With a null context nothing is registered and the flag stays false, so a later
        // unregister does nothing.
        if (!registered && context != null) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Uses the context delivered with the broadcast, not the one passed to the
            // constructor.
            listener.onNetworkChange(getNetworkStatus(context));
        }
    }

    public static VideoPlayerView.NetworkStatus getNetworkStatus(Context context) {
        if (!YWNetUtil.isNetworkAvailable(context)) {
            return VideoPlayerView.NetworkStatus.NOT_CONNECTED;
        }
        // Any available connection that isn't mobile is reported as CONNECTED_WIFI.
        return YWNetUtil.isMobileNetwork(context) ? VideoPlayerView.NetworkStatus.CONNECTED_4G
                : VideoPlayerView.NetworkStatus.CONNECTED_WIFI;
    }

    public static boolean isNetworkUnavailable() {
        // Checked through the application context, so these helpers need no context from the
        // caller.
        return !YWNetUtil.isNetworkAvailable(ReaderApplication.getApplicationImp());
    }

    public static boolean isMobileNetwork() {
        return YWNetUtil.isMobileNetwork(ReaderApplication.getApplicationImp());
    }
}
