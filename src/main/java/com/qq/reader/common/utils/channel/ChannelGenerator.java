package com.qq.reader.common.utils.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Finds the distribution channel the app was built for: the manifest's "CHANNEL" meta-data. */
public class ChannelGenerator {
    /** The channel of a build that names none. */
    public static final String DEFAULT_CHANNEL = "00000";
    private static final ChannelGenerator instance = new ChannelGenerator();

    private ChannelGenerator() {
    }

    public static ChannelGenerator getInstance() {
        return instance;
    }

    public String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("CHANNEL") != null) {
                String channel = String.valueOf(meta.get("CHANNEL"));
                if (channel.length() > 0) {
                    return channel;
                }
            }
        } catch (Exception ignored) {
        }
        return DEFAULT_CHANNEL;
    }
}
