/*
 * Declares the device-info source that a Location is read from.
 */
package com.ixlefen.cooperate.adsdk.config.interf;

import com.ixlefen.cooperate.adsdk.model.Location;

public interface IDeviceInfo {

    /***
     * 获取定位
     */
    Location getLocation();
}
