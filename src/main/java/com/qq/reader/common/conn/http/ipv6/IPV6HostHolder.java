package com.qq.reader.common.conn.http.ipv6;

/**
 * A pair of server names for one service, the IPv4 one and its IPv6 partner, and until when
 * requests must stay on IPv4 (after an IPv6 failure).
 */
public class IPV6HostHolder {

    private String ipv4Host;
    private String ipv6Host;
    private volatile long ipv4ExpireTime;

    public String getIpv4Host() {
        return ipv4Host;
    }

    public void setIpv4Host(String ipv4Host) {
        this.ipv4Host = ipv4Host;
    }

    public String getIpv6Host() {
        return ipv6Host;
    }

    public void setIpv6Host(String ipv6Host) {
        this.ipv6Host = ipv6Host;
    }

    public long getIpv4ExpireTime() {
        return ipv4ExpireTime;
    }

    public void setIpv4ExpireTime(long ipv4ExpireTime) {
        this.ipv4ExpireTime = ipv4ExpireTime;
    }

    public boolean isIpv4Host(String host) {
        return host != null && host.equalsIgnoreCase(ipv4Host);
    }

    public boolean isIpv6Host(String host) {
        return host != null && host.equalsIgnoreCase(ipv6Host);
    }
}
