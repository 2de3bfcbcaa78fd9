package com.qq.reader.ad;

import com.qq.reader.ad.config.QRAppInfo;
import com.qq.reader.ad.config.QRUserInfo;

/**
 * The user and app descriptions that the app sends with its ad requests (the logged-in user, the
 * device and the app's ids), as the ad SDK takes them.
 */
public class AdRequestHelper {

    public static QRUserInfo getUserInfo() {
        return new QRUserInfo();
    }

    public static QRAppInfo getAppInfo() {
        return new QRAppInfo();
    }
}
