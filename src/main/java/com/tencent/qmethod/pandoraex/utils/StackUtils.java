/*
 * Formats a Throwable's stack frames as newline-separated text, taking up to max frames from
 * startIndex. One variant prefixes extra text fetched for a ReportItem and prints each frame with
 * its line number. The other prints only class, method and file.
 */
package com.tencent.qmethod.pandoraex.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.qmethod.pandoraex.core.PLog;
import com.tencent.qmethod.pandoraex.core.Utils;
import com.tencent.qmethod.pandoraex.core.data.ReportItem;

public class StackUtils {
    public final static String TAG = "StackUtils";

    /**
     * 获取上报信息中StackTrace之外的额外信息
     *
     * @param reportItem reportItem
     * @return 所获取的额外信息，非空时结尾追加一个换行符
     */
    private static String getExtraStackInfo(@Nullable ReportItem reportItem) {
        // Provider errors are logged and swallowed, so this falls back to "" and the stack text is
        // still built.
        String extraStackTraceInfo = "";
        try {
            extraStackTraceInfo = Utils.getStackInfoFromProvider(reportItem);
        } catch (Throwable e) {
            PLog.e(TAG, "Error while getting extra stack info for reportItem", e);
        }
        // The trailing newline makes the first frame start on its own line; an empty result adds
        // nothing.
        if (!TextUtils.isEmpty(extraStackTraceInfo)) {
            extraStackTraceInfo = extraStackTraceInfo + "\n";
        }
        return extraStackTraceInfo;
    }

    /**
     * Gives the parenthesised location without a line number, e.g. "(Foo.java)". It gives "(Native
     * Method)" for native frames and "(Unknown Source)" when no file name is recorded.
     */
    private static String getLocationInfo(StackTraceElement stackTraceElement) {
        if (stackTraceElement.isNativeMethod()) {
            return "(Native Method)";
        }
        if (stackTraceElement.getFileName() != null) {
            return "(" + stackTraceElement.getFileName() + ")";
        }
        return "(Unknown Source)";
    }

    public static String stackToStringByIndex(Throwable ex, int startIndex, int max) {
        return stackToStringByIndex(ex, startIndex, max, null);
    }

    public static String stackToStringWithoutLineNumberByIndex(Throwable ex, int startIndex,
                                                               int max) {
        if (ex == null) return "";

        StackTraceElement[] stackElements = ex.getStackTrace();
        StringBuilder sb = new StringBuilder();

        // The end is clamped to the stack length: startIndex 2 and max 5 on a 4-frame stack print
        // frames 2 and 3 only.
        int end = Math.min(max + startIndex, stackElements.length);
        for (int index = startIndex; index < end; index++) {
            StackTraceElement ele = stackElements[index];
            sb.append(ele.getClassName()).append(".");
            sb.append(ele.getMethodName());
            sb.append(getLocationInfo(ele));
            sb.append("\n");
        }

        return sb.toString();
    }

    public static String stackToStringByIndex(Throwable ex, int startIndex, int max,
                                              @Nullable ReportItem reportItem) {
        if (null == ex) {
            return "";
        }
        StackTraceElement[] track = ex.getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append(getExtraStackInfo(reportItem));
        for (int index = startIndex, end = Math.min(max + startIndex, track.length); index < end;
             index++) {
            // StackTraceElement.toString includes the line number when one is known.
            sb.append(track[index]).append("\n");
        }
        return sb.toString();
    }
}
