/*
 * Records the host of each URL opened under "network", then opens the connection; the path and
 * query are not recorded.
 */
package com.tencent.qmethod.pandoraex.monitor;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/** HttpURLConnection opens, recorded. */
public class NetHttpMonitor {
    public static URLConnection openConnection(URL url) throws IOException {
        ApiCallRecorder.record("network", url.getHost());
        return url.openConnection();
    }
}
