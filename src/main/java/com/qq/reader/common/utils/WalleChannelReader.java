/*
 * Reads the distribution channel that the Walle library writes into the installed APK. It takes
 * the APK path from the context's ApplicationInfo and hands that file to Walle's ChannelReader.
 * getChannel and getChannelOrDefault both go through readChannelInfo and return the fallback when
 * the path or the channel info is unavailable.
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import java.io.File;

public final class WalleChannelReader {

    private WalleChannelReader() {

    }

    @Nullable
    private static String getSourceDir(@NonNull Context context) {
        // Any Throwable while reading the application info is swallowed and yields null, so
        // callers only see a missing path.
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            if (ai == null) {
                return null;
            }
            return ai.sourceDir;
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * 获取通道信息。
     *
     * @param context 上下文
     * @return 通道信息。
     */
    @Nullable
    public static String getChannel(@NonNull Context context) {
        // Null is passed as the fallback, so a missing channel comes back as null.
        return getChannelOrDefault(context, null);
    }

    /**
     * 获取带默认值的通道信息。
     *
     * @param context        上下文
     * @param defaultChannel 默认通道信息。
     * @return 通道信息，非法时返回默认值。
     */
    @Nullable
    public static String getChannelOrDefault(@NonNull Context context, @NonNull String defaultChannel) {
        ChannelInfo channelInfo = readChannelInfo(context);
        if (channelInfo == null) {
            return defaultChannel;
        }
        // Once channel info exists, its channel is returned without applying the fallback.
        return channelInfo.getChannel();
    }

    /**
     * 读取通道信息
     *
     * @param context 上下文
     * @return apk通道信息
     */
    @Nullable
    public static ChannelInfo readChannelInfo(@NonNull Context context) {
        String apkPath = getSourceDir(context);
        // A null or empty source path skips the file read entirely.
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        return ChannelReader.get(new File(apkPath));
    }
}
