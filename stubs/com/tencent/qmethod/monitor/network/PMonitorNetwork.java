// Stand-in for the privacy monitor (com.tencent.qmethod monitor, no registry serves it): the address of its report server. No
// server is configured, so the address is empty and no https host is accepted.
package com.tencent.qmethod.monitor.network;

public class PMonitorNetwork {
    public static String attainHost() {
        return "";
    }
}
