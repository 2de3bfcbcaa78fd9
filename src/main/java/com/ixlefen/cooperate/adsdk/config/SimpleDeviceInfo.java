/*
 * Default IDeviceInfo that offers no location: getLocation always returns null, so callers must
 * handle null.
 */
package com.ixlefen.cooperate.adsdk.config;

import com.ixlefen.cooperate.adsdk.config.interf.IDeviceInfo;
import com.ixlefen.cooperate.adsdk.model.Location;

/***
 * 默认是不提供位置信息
 */
public class SimpleDeviceInfo implements IDeviceInfo {
    @Override
    public Location getLocation() {
        return null;
    }
}
