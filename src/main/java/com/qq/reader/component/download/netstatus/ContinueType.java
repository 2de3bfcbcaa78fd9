package com.qq.reader.component.download.netstatus;

/**
 * When a stopped download may go on: only on Wi-Fi, or on mobile data too.
 */
public enum ContinueType {
    ON_WIFI,
    ON_4G
}
