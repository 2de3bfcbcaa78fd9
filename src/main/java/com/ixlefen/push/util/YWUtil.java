/*
 * Small helpers for the push SDK: closing a stream while ignoring errors, reading an installed
 * app's version name, naming the current network type, and encoding a string with null treated as
 * no bytes.
 */
package com.ixlefen.push.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;

public class YWUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Any exception from close, checked or runtime, is dropped, so this can run in finally
            // blocks without hiding an earlier error.
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /** 已安装应用 packageName 的版本名，未安装时为空串。 */
    public static String getAppVersionName(Context context, String packageName) {
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // A package that has no version name gives the same empty string as one that isn't
            // installed.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 当前网络类型："wifi"、"mobile"、其他类型名，无网络为 "none"。 */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but isn't connected also counts as "none"; missing permission
            // to read the network state gives "unknown" through the catch below.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Other network types come back under the platform's own type name, not one of the
            // fixed words.
            return info.getTypeName();
        } catch (SecurityException e) {
            return "unknown";
        }
    }

    public static byte[] toBytes(String s, String charset) throws UnsupportedEncodingException {
        return s == null ? new byte[0] : s.getBytes(charset);
    }
}
