// Stand-in for the maker's IPv6 routing library (com.yunwen.ipv6): not rebuilt; requests go on to their own host.
package com.yunwen.ipv6;

import java.util.Map;

public class YWIPv6 {
    private static String sMode;

    public static void init(String mode) { sMode = mode; }

    public static IPV6HostInterceptor createInterceptor(Map<String, String> hostMap) { return new IPV6HostInterceptor(hostMap); }
}
