/*
 * Returns the app channel, cached in Version.cachedVersionName after the first call. The first
 * call reads the stored channel id. If that is null or empty, it generates one with
 * ChannelGenerator and stores it. synchronized keeps concurrent first calls from generating twice.
 */
package com.qq.reader.common.utils;

import android.content.Context;

import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.utils.channel.ChannelGenerator;
import com.xx.reader.appconfig.Version;

public class ChannelUtil {

    public synchronized static String getChannel(Context context) {
        if (Version.cachedVersionName != null) {
            return Version.cachedVersionName;
        }
        String channel = CommonConfig.SysConfig.getChannelId(context);
        if (channel != null && channel.length() > 0) {
            Version.cachedVersionName = channel;
        } else {
            channel = ChannelGenerator.getInstance().getChannel(context);
            CommonConfig.SysConfig.setChannelId(context, channel);
            Version.cachedVersionName = channel;
        }

        return Version.cachedVersionName;
    }

}
