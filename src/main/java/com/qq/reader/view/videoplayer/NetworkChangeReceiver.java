package com.qq.reader.view.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.ReaderApplication;

/**
 * Watches connectivity for the video lists: tells its listener whether the device is on Wi-Fi, on
 * a mobile network or offline, so that videos auto-play only where they should.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void onNetworkChange(VideoPlayerView.NetworkStatus status);
    }

    private NetworkChangeListener listener;
    private Context context;
    private boolean registered;

    public NetworkChangeReceiver() {
    }

    public NetworkChangeReceiver(NetworkChangeListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void register() {
        if (registered || context == null) {
            return;
        }
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    public void unregister() {
        if (!registered || context == null) {
            return;
        }
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && intent != null
                && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            listener.onNetworkChange(getNetworkStatus(context));
        }
    }

    public static VideoPlayerView.NetworkStatus getNetworkStatus(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return VideoPlayerView.NetworkStatus.NOT_CONNECTED;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return VideoPlayerView.NetworkStatus.CONNECTED_WIFI;
        }
        return VideoPlayerView.NetworkStatus.CONNECTED_4G;
    }

    public static boolean isNetworkUnavailable() {
        return getNetworkStatus(ReaderApplication.getApplicationImp()) == VideoPlayerView.NetworkStatus.NOT_CONNECTED;
    }

    public static boolean isMobileNetwork() {
        return getNetworkStatus(ReaderApplication.getApplicationImp()) == VideoPlayerView.NetworkStatus.CONNECTED_4G;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
