/*
 * Maps each configured host name to a holder pairing its IPv4 and IPv6 names, and rebuilds
 * requests onto either name. The static initializer fills the table once from OldFlavorConfig, and
 * afterwards it is only read. Both names of a pair map to the same holder object, so state stored
 * on it, such as the IPv4 expire time, is shared whichever name a request used.
 * IPV6HostInterceptor picks requests with isRedirectHost and getHolder, then switches hosts with
 * buildRedirectRequest.
 */
package com.qq.reader.common.conn.http.ipv6;

import android.text.TextUtils;

import com.xx.reader.appconfig.OldFlavorConfig;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class IPV6HostRedirector {

    /**
     * Keyed by both the IPv4 and the IPv6 name of every pair.
     */
    private static Map<String, IPV6HostHolder> holders = new HashMap<>();

    static {
        initHolders();
    }

    /**
     * 初始化当前的host的ipv4和ipv6的对应的域名
     */
    private static void initHolders() {
        String host = "";
        String host1 = "";
        String host2 = "";
        String host3 = "";

        host = OldFlavorConfig.selectHost;
        host1 = OldFlavorConfig.newMinervaHost;
        host2 = OldFlavorConfig.detailAdrHost;
        host3 = OldFlavorConfig.cartoonHost;

        String linList0 = OldFlavorConfig.bookshelfHost;
        String linList1 = OldFlavorConfig.androidTgwHost;
        String linList2 = OldFlavorConfig.commonTgwHost;
        String linList3 = OldFlavorConfig.newAdrHost;
        String linList4 = OldFlavorConfig.recHost;
        String linList5 = OldFlavorConfig.logHost;
        String linList6 = OldFlavorConfig.bookCommonHost;

        // For newMinervaHost, recHost and logHost the same config value is used on both sides.
        // Those pairs have equal names, and their second put replaces the same key with the same
        // holder.
        String host6 = OldFlavorConfig.select6Host;
        String host16 = OldFlavorConfig.newMinervaHost;
        String host26 = OldFlavorConfig.detailAdr6Host;
        String host36 = OldFlavorConfig.cartoon6Host;

        String linList06 = OldFlavorConfig.bookshelf6Host;
        String linList16 = OldFlavorConfig.androidTgw6Host;
        String linList26 = OldFlavorConfig.commonTgw6Host;
        String linList36 = OldFlavorConfig.newAdr6Host;
        String linList46 = OldFlavorConfig.recHost;
        String linList56 = OldFlavorConfig.logHost;
        String linList66 = OldFlavorConfig.bookCommon6Host;

        // Each block creates one holder and registers it under both of its names.
        IPV6HostHolder hostHolder = new IPV6HostHolder();
        hostHolder.setIpv4Host(host);
        hostHolder.setIpv6Host(host6);
        holders.put(host, hostHolder);
        holders.put(host6, hostHolder);

        hostHolder = new IPV6HostHolder();
        hostHolder.setIpv4Host(host1);
        hostHolder.setIpv6Host(host16);
        holders.put(host1, hostHolder);
        holders.put(host16, hostHolder);

        hostHolder = new IPV6HostHolder();
        hostHolder.setIpv4Host(host2);
        hostHolder.setIpv6Host(host26);
        holders.put(host2, hostHolder);
        holders.put(host26, hostHolder);

        hostHolder = new IPV6HostHolder();
        hostHolder.setIpv4Host(host3);
        hostHolder.setIpv6Host(host36);
        holders.put(host3, hostHolder);
        holders.put(host36, hostHolder);

        hostHolder = new IPV6HostHolder();
        hostHolder.setIpv4Host(linList0);
        hostHolder.setIpv6Host(linList06);
        holders.put(linList0, hostHolder);
        holders.put(linList06, hostHolder);

        hostHolder = new IPV6HostHolder();
        hostHolder.setIpv4Host(linList1);
        hostHolder.setIpv6Host(linList16);
        holders.put(linList1, hostHolder);
        holders.put(linList16, hostHolder);

        hostHolder = new IPV6HostHolder();
        hostHolder.setIpv4Host(linList2);
        hostHolder.setIpv6Host(linList26);
        holders.put(linList2, hostHolder);
        holders.put(linList26, hostHolder);

        hostHolder = new IPV6HostHolder();
        hostHolder.setIpv4Host(linList3);
        hostHolder.setIpv6Host(linList36);
        holders.put(linList3, hostHolder);
        holders.put(linList36, hostHolder);

        hostHolder = new IPV6HostHolder();
        hostHolder.setIpv4Host(linList4);
        hostHolder.setIpv6Host(linList46);
        holders.put(linList4, hostHolder);
        holders.put(linList46, hostHolder);

        hostHolder = new IPV6HostHolder();
        hostHolder.setIpv4Host(linList5);
        hostHolder.setIpv6Host(linList56);
        holders.put(linList5, hostHolder);
        holders.put(linList56, hostHolder);

        hostHolder = new IPV6HostHolder();
        hostHolder.setIpv4Host(linList6);
        hostHolder.setIpv6Host(linList66);
        holders.put(linList6, hostHolder);
        holders.put(linList66, hostHolder);
    }

    /**
     * Returns null for a host that was never registered, which is why the interceptor checks
     * isRedirectHost first.
     */
    public static IPV6HostHolder getHolder(String host) {
        return holders.get(host);
    }

    public static boolean isRedirectHost(String host) {
        return holders.containsKey(host);
    }

    public static Request buildRedirectRequest(Request original, IPV6HostHolder hostHolder, boolean usingIPV6) {
        HttpUrl httpUrl = original.url();
        String scheme = httpUrl.scheme();
        String host = httpUrl.host();
        String path = httpUrl.encodedPath();
        String queryString = httpUrl.encodedQuery();

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(scheme);
        urlBuilder.append("://");
        if (usingIPV6) {
            urlBuilder.append(hostHolder.getIpv6Host());
        } else {
            urlBuilder.append(hostHolder.getIpv4Host());
        }
        urlBuilder.append(path);
        // An empty or absent query adds no "?".
        if (!TextUtils.isEmpty(queryString)) {
            urlBuilder.append("?");
            urlBuilder.append(queryString);
        }

        String url = urlBuilder.toString();
        Request.Builder requestBuilder = original.newBuilder();
        Request finalRequest = requestBuilder.url(url).build();

        return finalRequest;
    }

}
