package com.qq.reader.common.conn.ipstrategy;

import com.qq.reader.appconfig.FlavorConfig;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The online server's address entries. The primary entry is the host of the configured API server
 * (FlavorConfig.serverUrl; no address is fixed here) and never expires; other entries are usable
 * until they expire (OnlineTgwIp.isUsable).
 */
public class OnlineTgwIpProvider {
    private static volatile OnlineTgwIpProvider instance;

    private final List<OnlineTgwIp> ips = new CopyOnWriteArrayList<>();

    private OnlineTgwIpProvider() {
        String primary = getPrimaryHost();
        ips.add(new OnlineTgwIp(primary, "", primary));
    }

    public static OnlineTgwIpProvider getInstance() {
        if (instance == null) {
            synchronized (OnlineTgwIpProvider.class) {
                if (instance == null) {
                    instance = new OnlineTgwIpProvider();
                }
            }
        }
        return instance;
    }

    /** The configured API server's host; empty when none is configured. */
    public static String getPrimaryHost() {
        try {
            String host = URI.create(FlavorConfig.serverUrl).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Puts the hosts a push names (separated by "," or ";") before the others, each usable for
     * its entry's time; the primary entry stays last as the fallback.
     */
    public void setOnlineIps(String ipStr) {
        if (ipStr == null) {
            return;
        }
        String[] hosts = ipStr.split("[,;]");
        for (int i = hosts.length - 1; i >= 0; i--) {
            String host = hosts[i].trim();
            if (!host.isEmpty()) {
                ips.add(0, new OnlineTgwIp(host, "", host));
            }
        }
    }

    /** The host of the first usable entry; the primary host when none is. */
    public String getIp() {
        for (OnlineTgwIp ip : ips) {
            if (ip.isUsable()) {
                return ip.getHost();
            }
        }
        return getPrimaryHost();
    }
}
