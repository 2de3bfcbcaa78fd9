/*
 * Holds the URL prefix black list and white list used to decide which requests are monitored,
 * filled in through the nested Builder. Each setter parses a semicolon-separated string into a
 * set. build then logs which mode applies and returns the config. A list that was never set, or
 * was set from a null or empty string, stays null, so callers of the getters must check for null.
 */
package com.qq.reader.apm.netmonitor.config;

import android.text.TextUtils;

import com.tencent.matrix.util.MatrixLog;

import java.util.HashSet;
import java.util.Set;

public final class NetMonitorConfig {
    private Set<String> urlPrefixWhiteListSet;
    private Set<String> urlPrefixBlackListSet;

    private NetMonitorConfig() {
    }

    public Set<String> getUrlPrefixBlackListSet() {
        return urlPrefixBlackListSet;
    }

    public Set<String> getUrlPrefixWhiteListSet() {
        return urlPrefixWhiteListSet;
    }

    @Override
    public String toString() {
        return "urlPrefixBlackListSet: "
                + urlPrefixBlackListSet + "; urlPrefixWhiteListSet: " + urlPrefixWhiteListSet;
    }

    public final static class Builder {
        private final NetMonitorConfig config;

        public Builder() {
            this.config = new NetMonitorConfig();
        }

        /**
         * A null or empty argument leaves any earlier black list untouched. A non-empty one
         * replaces the whole set rather than merging into it.
         */
        public Builder setUrlPrefixBlackList(String urlPrefixBlackList) {
            if (!TextUtils.isEmpty(urlPrefixBlackList)) {
                config.urlPrefixBlackListSet = parseUrlSet(urlPrefixBlackList);
                MatrixLog.i("YAPM.NetMonitorConfig", "urlPrefixBlackListSet : " + config.urlPrefixBlackListSet.toString());
            }

            return this;
        }

        public Builder setUrlPrefixWhiteList(String urlPrefixWhiteList) {
            if (!TextUtils.isEmpty(urlPrefixWhiteList)) {
                config.urlPrefixWhiteListSet = parseUrlSet(urlPrefixWhiteList);
                MatrixLog.i("YAPM.NetMonitorConfig", "urlPrefixWhiteListSet : " + config.urlPrefixWhiteListSet.toString());
            }

            return this;
        }

        /**
         * Splits on semicolons, trims each piece and drops blank ones, so " a.com/x ; ;b.com"
         * yields {a.com/x, b.com}. Repeated entries collapse in the set.
         */
        private HashSet<String> parseUrlSet(String urlListStr) {
            HashSet<String> urlSet = new HashSet<>();
            String[] urlArray = urlListStr.split(";");
            for (String s : urlArray) {
                String str = s.trim();
                if (str.length() > 0) {
                    urlSet.add(str);
                }
            }
            return urlSet;
        }

        /**
         * The black list wins when both lists are set. The builder's own instance is returned, so
         * setters called after build still change it.
         */
        public NetMonitorConfig build() {
            if (config.urlPrefixBlackListSet != null) {
                MatrixLog.i("YAPM.NetMonitorConfig", "blackList mode will be enable, any url which start with blackList will not be tracked");
            } else if (config.urlPrefixWhiteListSet != null) {
                MatrixLog.i("YAPM.NetMonitorConfig", "whiteList mode will be enable, any url which start with whiteList will be tracked");
            } else {
                MatrixLog.i("YAPM.NetMonitorConfig", "none mode will be enable, all url will be tracked");
            }

            return config;
        }
    }
}
