// Stand-in for the privacy monitor (com.tencent.qmethod monitor, no registry serves it): the base of its report uploads.
package com.tencent.qmethod.monitor.network;

import java.net.URL;

public abstract class BaseUpload {
    /** 1 for https, 0 for any other protocol. */
    public int getProtocol(URL url) {
        return url != null && "https".equalsIgnoreCase(url.getProtocol()) ? 1 : 0;
    }
}
