package com.qq.reader.appconfig;

import com.ixlefen.component.kvstorage.KVStorage;

/**
 * Feature switches of the older app modules, kept like {@link Config} in their own preference
 * file. A switch that was never written stays at its default.
 */
public class AppSwitch extends KVStorage {

    /** Hardware acceleration of the read page; on unless it was switched off. */
    public static boolean isHardwareAccelerated() {
        return getPreferences("APPSWITCH").getBoolean("hardwareAccelerated", true);
    }
}
