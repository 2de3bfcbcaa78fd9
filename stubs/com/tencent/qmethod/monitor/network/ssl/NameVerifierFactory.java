// Stand-in for the privacy monitor (com.tencent.qmethod monitor, no registry serves it): the host name check of its uploads.
package com.tencent.qmethod.monitor.network.ssl;

import javax.net.ssl.HostnameVerifier;

public class NameVerifierFactory {
    public static HostnameVerifier getNameVerifier() {
        return new DefaultNameVerifier();
    }
}
