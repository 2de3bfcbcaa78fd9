package com.qq.reader.login.client.impl;

import com.qq.reader.ReaderLoginDelegate;

/**
 * Sets the login client up once before a login screen is opened: the login SDK is initialised
 * and the reader's delegate is kept for the login client.
 */
public class LoginClientInitializer {

    /** True once {@link #init} has run to the end. */
    public static boolean initialized;

    private static ReaderLoginDelegate sDelegate;

    public static synchronized void init(ReaderLoginDelegate delegate) {
        if (initialized) {
            return;
        }
        sDelegate = delegate;
        LoginClientManager.getInstance().initYWLoginSDK();
        initialized = true;
    }
}
