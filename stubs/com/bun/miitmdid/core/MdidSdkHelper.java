// Stand-in for the MSA device-id SDK (com.bun.miitmdid): not rebuilt; it answers "device not supported".
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20220520;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private static long sTimeout;

    /** No certificate can be loaded without the SDK. */
    public static boolean InitCert(Context context, String cert) { return false; }

    public static void setGlobalTimeout(long timeoutMs) { sTimeout = timeoutMs; }

    public static int InitSdk(Context context, boolean isLogEnabled, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
