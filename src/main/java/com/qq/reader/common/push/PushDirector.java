/*
 * Acts as a static front for push handling, forwarding lifecycle calls to one IPusher held in a
 * static field that starts as the YWPushImpl instance. init does nothing unless
 * Config.isPushEnabled() is true. A failing pusher init is caught and printed, and the
 * PUSH_SDK_INIT stat is still sent. reportRegistration collects the registration fields from
 * PushConstant.pushInfo plus the installed package's version and sends them as a PUSH_SDK_REGIST
 * stat. notifyInitialized tells the rest of the app through a broadcast.
 */
package com.qq.reader.common.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.push.common.YWPushLogger;
import com.qq.reader.common.push.platform.IPusher;
import com.qq.reader.common.push.platform.ywpush.YWPushImpl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

public class PushDirector {
    private static IPusher pusher = YWPushImpl.getInstance();

    public static String defaultTag = "";

    /**
     * This can return null; start, init and attachContext check for null before forwarding, but
     * callers of getPusher must check it themselves.
     */
    public static IPusher getPusher() {
        return pusher;
    }

    public static void start() {
        IPusher iPusher = pusher;
        if (iPusher != null) {
            iPusher.start();
        }
    }

    public static void init(Context context) {
        if (Config.isPushEnabled()) {
            try {
                IPusher iPusher = pusher;
                if (iPusher != null) {
                    iPusher.init();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after the try block, so the init stat is recorded even when pusher.init
            // threw.
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("platform", PushConstant.pushInfo.platform.toString());
            RDM.stat("PUSH_SDK_INIT", hashMap, ReaderApplication.getApplicationImp());
        }
    }

    public static void attachContext(Context context) {
        IPusher iPusher = pusher;
        if (iPusher != null) {
            iPusher.attachContext(context);
        }
    }

    public static void reportRegistration() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("qrsn", PushConstant.pushInfo.qrsn);
        hashMap.put("token", PushConstant.pushInfo.token);
        hashMap.put("platform", PushConstant.pushInfo.platform.toString());
        // This is a fixed version label, sent beside the name and code read from the package
        // manager below.
        hashMap.put("version", "xxreader_1.9.00.888_android");
        hashMap.put("uin", PushConstant.pushInfo.uin);
        try {
            // If the package lookup fails, getVersionInfo logs the error and returns empty strings
            // instead of throwing. Both keys are then still present in the report.
            String[] versionInfo = getVersionInfo(ReaderApplication.getApplicationImp());
            hashMap.put("version_name", versionInfo[0]);
            hashMap.put("version_code", versionInfo[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RDM.stat("PUSH_SDK_REGIST", hashMap, ReaderApplication.getApplicationImp());
    }

    /**
     * Returns a two-element array with the version name at index 0 and the version code at index 1
     * as decimal text; for example, a versionCode of 190 becomes "190".
     */
    private static String[] getVersionInfo(Context context) {
        String versionName = "";
        String versionCode = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            YWPushLogger.logError("VersionInfo", "Exception" + e.getMessage());
        }
        return new String[]{versionName, versionCode};
    }

    public static void notifyInitialized() {
        // Any receiver registered for this action string is notified.
        ReaderApplication.getApplicationImp().sendBroadcast(new Intent("BROADCAST_ACTION_PUSH_INITIALIZED"));
    }
}
