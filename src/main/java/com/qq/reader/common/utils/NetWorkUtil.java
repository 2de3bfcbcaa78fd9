package com.qq.reader.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;

import java.net.InetSocketAddress;

/**
 * Network state of the device, from the connectivity service.
 */
public class NetWorkUtil {

    private static NetworkCapabilities capabilities(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    /** true when the active network reaches the internet. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities nc = capabilities(context);
        return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** true when there is an active network connection. */
    public static boolean isNetworkConnected(Context context) {
        return capabilities(context) != null;
    }

    /** true when the active network is Wi-Fi. */
    public static boolean isWifiConnected(Context context) {
        NetworkCapabilities nc = capabilities(context);
        return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean c(Context context) {
        return isNetworkAvailable(context);
    }

    /** The HTTP proxy of the active network, or null when there is none. */
    public static InetSocketAddress getProxyAddress(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ProxyInfo proxy = cm == null ? null : cm.getDefaultProxy();
        if (proxy == null || proxy.getHost() == null || proxy.getPort() <= 0) {
            return null;
        }
        return InetSocketAddress.createUnresolved(proxy.getHost(), proxy.getPort());
    }
}
