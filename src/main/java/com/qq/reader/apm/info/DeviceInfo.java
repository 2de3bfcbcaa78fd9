/*
 * Holds device ids and decides whether this device is sampled today. The isSampledAt methods pick
 * a percentage from YAPMInfo.environmentType and pass it to isSampleHit. Type 2 always gives 100.
 * Type 1 gives 100, except 20 in isSampledAtDefault and 50 in isSampledAtMixed. Any other type
 * gives the rate in the method name, or 1 for Default and 5 for Mixed. getUsedMemoryMb reports the
 * Java heap in use.
 */
package com.qq.reader.apm.info;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.apm.log.YAPMLog;
import com.qq.reader.apm.sampling.HashUtil;

public class DeviceInfo {

    /**
     * The primary sampling id. When it is empty, isSampleHit uses fallbackQimei instead.
     */
    public static volatile String qimei = "";
    public static String fallbackQimei;
    private static String qimeiPrimary = "";
    private static String qimeiSecondary = "";

    public static String getQimeiPrimary() {
        return qimeiPrimary;
    }

    public static String getQimeiSecondary() {
        return qimeiSecondary;
    }

    public static long getUsedMemoryMb(Context context) {
        try {
            Runtime runtime = Runtime.getRuntime();
            long total = runtime.totalMemory();
            long free = runtime.freeMemory();
            // Rounds down to whole MiB. Example: 50 MiB total with 20 MiB free gives 30.
            return (total - free) / (1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
            // -1 signals that the measurement failed.
            return -1;
        }
    }

    public static boolean isSampledAt50() {
        int sampleRate;

        switch (YAPMInfo.environmentType) {
            case 1:
                sampleRate = 100;
                break;
            case 2:
                sampleRate = 100;
                break;
            default:
                sampleRate = 50;
        }

        return isSampleHit(sampleRate);
    }

    public static boolean isSampledAt1() {
        int sampleRate;

        switch (YAPMInfo.environmentType) {
            case 1:
                sampleRate = 100;
                break;
            case 2:
                sampleRate = 100;
                break;
            default:
                sampleRate = 1;
        }

        return isSampleHit(sampleRate);
    }

    public static boolean isSampledAt5() {
        int sampleRate;

        switch (YAPMInfo.environmentType) {
            case 1:
                sampleRate = 100;
                break;
            case 2:
                sampleRate = 100;
                break;
            default:
                sampleRate = 5;
        }

        return isSampleHit(sampleRate);
    }

    public static boolean isSampledAt20() {
        int sampleRate;

        switch (YAPMInfo.environmentType) {
            case 1:
                sampleRate = 100;
                break;
            case 2:
                sampleRate = 100;
                break;
            default:
                sampleRate = 20;
        }

        return isSampleHit(sampleRate);
    }

    public static boolean isSampledAtDefault() {
        int sampleRate;

        switch (YAPMInfo.environmentType) {
            case 1:
                sampleRate = 20;
                break;
            case 2:
                sampleRate = 100;
                break;
            default:
                sampleRate = 1;
        }

        return isSampleHit(sampleRate);
    }

    public static boolean isSampledAtMixed() {
        int sampleRate;

        switch (YAPMInfo.environmentType) {
            case 1:
                sampleRate = 50;
                break;
            case 2:
                sampleRate = 100;
                break;
            default:
                sampleRate = 5;
        }

        return isSampleHit(sampleRate);
    }

    // A device is sampled on the days whose index matches the bucket of its id hash.
    private static boolean isSampleHit(int sampleRate) {
        String realID = TextUtils.isEmpty(qimei) ? fallbackQimei : qimei;
        // Rejects an empty id and any rate outside 1..100. A rate of 0 would otherwise cause a
        // division by zero below.
        if(TextUtils.isEmpty(realID) || sampleRate <= 0 || sampleRate > 100){
            return false;
        }

        int hashValue = HashUtil.hash(realID.getBytes());
        int absHash = Math.abs(hashValue);
        boolean isSampleHit;
        // 100 / sampleRate is integer division and gives the number of buckets. Rates 50, 20, 5
        // and 1 give 2, 5, 20 and 100 buckets, and a rate of 100 gives one bucket, which always
        // hits.
        int id_index = absHash % (100 / sampleRate);
        // Whole UTC days since the epoch, taken modulo the bucket count. Example at rate 20: a
        // device whose absHash is 12 falls in bucket 2 and is sampled on days where days % 5 == 2,
        // which is one day in five.
        long time_index = (System.currentTimeMillis() / 1000) / (60 * 60 * 24) % (100 / sampleRate);
        isSampleHit = id_index == time_index;
        YAPMLog.debug("YAPM.DeviceInfo", "qimeiHash:%1s,isSampleHit:%2s,sampleRate:%3s,id_index:%4s,time_index:%5s", hashValue,isSampleHit,sampleRate,id_index,time_index);

        return isSampleHit;
    }

}
