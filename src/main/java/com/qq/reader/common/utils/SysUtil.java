package com.qq.reader.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.qq.reader.common.Init;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Device facts: the storage root, CPU and SIM serials, system description and user agents.
 */
public class SysUtil {

    /** The app's external storage root, or the shared one before the app context is set. */
    public static String getStoragePath() {
        Context ctx = Init.applicationContext;
        if (ctx != null) {
            File dir = ctx.getExternalFilesDir(null);
            return (dir != null ? dir : ctx.getFilesDir()).getPath();
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The "Serial" line of /proc/cpuinfo, or "" when the kernel does not show it. */
    public static String getCpuSerial() {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("Serial")) {
                    int i = line.indexOf(':');
                    return i < 0 ? "" : line.substring(i + 1).trim();
                }
            }
        } catch (Exception ignored) {
            // not readable
        }
        return "";
    }

    /** The SIM serial where the app may read it (older systems, with phone permission), else "". */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimSerial(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String s = tm == null ? null : tm.getSimSerialNumber();
            return s == null ? "" : s;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** "brand_model_release_sdk". */
    public static String getSystemInfo() {
        return Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
    }

    public static String getSystemUserAgent() {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    public static String getWebViewUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return getSystemUserAgent();
        }
    }
}
