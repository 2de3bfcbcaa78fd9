package com.yw.game.sdk.login.util.network;

import java.io.Closeable;

/**
 * Helpers of the login SDK's HTTP client.
 */
public class HttpUtils {
    /** Closes, ignoring null and any failure. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
